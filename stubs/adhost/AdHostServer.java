/*
 * Stand-in for the servers that the code names and that can't be had here: the ad server
 * (ads.example), the ad config and stats server (config.adhost.example) and the list server
 * (list.adhost.example). It is reached as an HTTP proxy, so requests come with absolute URIs:
 * point HttpURLConnection at it with http.proxyHost/http.proxyPort, and the shared client with
 * HttpClientUtil.setProxy. It answers from the data files beside it, logs every request and
 * counts the clicks that the stats report; anything else is 404.
 * Run alone: java -cp target/classes adhost.AdHostServer [port] from the project's root.
 */
package adhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdHostServer implements HttpHandler {
	private static final File DATA = new File("stubs/adhost");

	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Integer> clicks = new HashMap<String, Integer>();

	private AdHostServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts it on the port (0: any free one) of this machine's loopback. */
	public static AdHostServer start(int port) throws IOException {
		return new AdHostServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Each request so far: method, absolute URI and body. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String place = host + uri.getPath();
		String body = new String(read(exchange.getRequestBody()), "UTF-8");
		String line = exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body);
		synchronized (this) {
			requests.add(line);
		}
		System.out.println("[adhost] " + line);

		if (place.equals("ads.example/config/ad")) {
			answer(exchange, 200, "application/json", file("config_ad.json"));
		} else if (place.equals("ads.example/ad/data.json")) {
			answer(exchange, 200, "application/json", file("ad_data.json"));
		} else if (place.equals("ads.example/ad/click2_stats") && exchange.getRequestMethod().equals("POST")) {
			answer(exchange, 200, "application/json", "{\"result\":\"ok\"}".getBytes("UTF-8"));
		} else if (place.equals("ads.example/ad/data_stats")) {
			Map<String, String> query = query(uri.getRawQuery());
			String contentId = String.valueOf(query.get("content_id"));
			int count;
			synchronized (this) {
				Integer seen = clicks.get(contentId);
				count = (seen == null ? 0 : seen) + Integer.parseInt(query.get("num"));
				clicks.put(contentId, count);
			}
			answer(exchange, 200, "application/json",
					("{\"content_id\":\"" + contentId + "\",\"clicks\":" + count + "}").getBytes("UTF-8"));
		} else if (place.equals("config.adhost.example/pop/putstats")) {
			answer(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
		} else if (place.equals("config.adhost.example/pop/adconfig")) {
			answer(exchange, 200, "text/plain", file("joy_ad.properties"));
		} else if (place.equals("list.adhost.example/moregame/config.xml")) {
			answer(exchange, 200, "text/xml", file("moregame.xml"));
		} else if (place.startsWith("list.adhost.example/icons/")) {
			answer(exchange, 200, "image/png", file("icon.png"));
		} else {
			answer(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	private static byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(DATA, name).toPath());
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int length; (length = in.read(buffer)) != -1;) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		AdHostServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[adhost] listening on 127.0.0.1:" + server.getPort());
	}
}
