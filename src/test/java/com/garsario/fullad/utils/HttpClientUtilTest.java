/*
 * Tests HttpClientUtil's GET, form POST, file POST, multipart upload and proxy against a local JDK
 * HttpServer. The server echoes each request's method, URI, content type and body back as JSON.
 * Since the echo shows exactly what arrived, each assertion checks how the client encoded its
 * request, and the proxy test checks where it went.
 */
package com.garsario.fullad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {
	private HttpServer echo;
	private String url;

	/** A peer that answers each request with a JSON object of it; under /array, inside an array. */
	@Before
	public void startEcho() throws Exception {
		// Port 0 lets the system pick a free port; url is built from the port actually bound.
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				// The body is read to its end before the answer, so it is captured whole.
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				String answer;
				try {
					answer = new JSONObject().put("method", exchange.getRequestMethod())
							.put("uri", exchange.getRequestURI().toString())
							.put("type", exchange.getRequestHeaders().getFirst("Content-Type"))
							.put("body", body.toString("UTF-8")).toString();
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
				byte[] bytes = (exchange.getRequestURI().getPath().equals("/array") ? "[" + answer + "]" : answer).getBytes("UTF-8");
				// A fixed length equal to the bytes sent, so the client reads exactly one JSON
				// value.
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		echo.start();
		url = "http://127.0.0.1:" + echo.getAddress().getPort();
	}

	@After
	public void stopEcho() {
		// The proxy is kept in the client's shared static state, so it is cleared after every
		// test.
		HttpClientUtil.removeProxy();
		echo.stop(0);
	}

	@Test
	public void getsAndPostsAsTextJsonAndArrays() throws Exception {
		// getString returns the raw body; the path and query arrive unchanged.
		assertEquals("/games?page=2", new JSONObject(HttpClientUtil.getString(url + "/games?page=2")).getString("uri"));
		assertEquals("GET", HttpClientUtil.getJSON(url + "/games").getString("method"));
		assertEquals("GET", HttpClientUtil.getJSONArray(url + "/array").getJSONObject(0).getString("method"));

		List<BasicNameValuePair> form = Arrays.asList(new BasicNameValuePair("name", "小明 x"), new BasicNameValuePair("id", "7"));
		JSONObject posted = HttpClientUtil.postJSON(url + "/form", form);
		assertEquals("POST", posted.getString("method"));
		// Pairs are joined with & in list order; spaces become + and non-ASCII text is sent as
		// UTF-8 percent escapes.
		assertEquals("name=%E5%B0%8F%E6%98%8E+x&id=7", posted.getString("body"));
		assertTrue(posted.getString("type").startsWith("application/x-www-form-urlencoded"));
		assertEquals(posted.toString(), new JSONObject(HttpClientUtil.postString(url + "/form", form)).toString());
		assertEquals("name=%E5%B0%8F%E6%98%8E+x&id=7", HttpClientUtil.postJSONArray(url + "/array", form).getJSONObject(0).getString("body"));
	}

	@Test
	public void postsFilesAndMultipartImages() throws Exception {
		File file = File.createTempFile("shot", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write("pixels".getBytes());
		out.close();
		JSONObject posted = HttpClientUtil.postJSON(url + "/file", file);
		assertEquals("pixels", posted.getString("body"));
		// A File body is sent raw as application/octet-stream.
		assertEquals("application/octet-stream", posted.getString("type"));
		assertEquals("pixels", HttpClientUtil.postJSONArray(url + "/array", file).getJSONObject(0).getString("body"));
		// postImage without parameters returns the response itself rather than parsed JSON.
		assertEquals(200, HttpClientUtil.postImage(url + "/file", file).getStatusLine().getStatusCode());

		JSONObject uploaded = HttpClientUtil.postImage(url + "/upload", file,
				Arrays.asList(new BasicNameValuePair("user", "a b"), new BasicNameValuePair("id", "7")));
		// Here the parameters travel in the query string, not in the multipart body.
		assertEquals("/upload?user=a+b&id=7", uploaded.getString("uri"));
		assertEquals("multipart/form-data;boundary=*****", uploaded.getString("type"));
		// One part named uploadedfile with the file's name, framed by the ***** boundary and CRLF
		// line ends.
		assertEquals("--*****\r\nContent-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName()
				+ "\"\r\n\r\npixels\r\n--*****--\r\n", uploaded.getString("body"));
	}

	@Test
	public void proxySendsTheSharedClientsRequestsThroughIt() throws Exception {
		HttpClientUtil.setProxy("127.0.0.1", echo.getAddress().getPort());
		// Through a proxy, the request line carries the absolute URI. The echo reporting it shows
		// that the request went to the proxy and not to the named host.
		assertEquals("http://ads.example/config/ad", HttpClientUtil.getJSON("http://ads.example/config/ad").getString("uri"));
		HttpClientUtil.removeProxy();
		// After removeProxy, the request goes direct and carries only the path.
		assertEquals("/direct", HttpClientUtil.getJSON(url + "/direct").getString("uri"));
	}
}
