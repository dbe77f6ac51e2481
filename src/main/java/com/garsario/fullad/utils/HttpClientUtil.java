/*
 * HTTP helpers built around one shared, thread-safe Apache HttpClient that a static block
 * configures once: HTTP/1.1, UTF-8, 10-second connect and read timeouts, and plain and TLS schemes
 * on ports 80 and 443. The GET and form-POST wrappers return the raw response or read the whole
 * body into a String, JSONObject or JSONArray. The file variants send the file's bytes as the
 * request body. One postImage overload bypasses the shared client and builds a multipart upload by
 * hand over HttpURLConnection. Proxy settings change the shared client, so they apply to every
 * later request from any caller.
 */
package com.garsario.fullad.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientUtil {
	/**
	 * Charset used to read the reply of the hand-built multipart upload.
	 */
	private final static String ENCODING = HTTP.UTF_8;
	/**
	 * 10,000 ms, used for both the connection and the socket read timeout.
	 */
	private final static int TIME_OUT = 10 * 1000;
	private final static String TAG = "HttpClientUtil";

	/**
	 * Shared by all callers; its connection manager lets several threads run requests at the same
	 * time.
	 */
	public static final DefaultHttpClient httpClient;
	static {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, TIME_OUT);

		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUserAgent(params, "Apache-HttpClient/Android");

		// Sets the same timeouts again through raw parameter names and turns off stale-connection
		// checking, so a pooled connection is reused without being probed first.
		params.setParameter("http.socket.timeout", TIME_OUT);
		params.setParameter("http.connection.timeout", TIME_OUT);
		params.setParameter("http.connection.stalecheck", false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(manager, params);
	}



	/**
	 * The caller must consume the returned response's entity, as the string helpers do, so the
	 * pooled connection is released.
	 */
	public static HttpResponse get(String url) throws Exception {
		HttpGet get = new HttpGet(url);
		return httpClient.execute(get);
	}

	public static JSONObject getJSON(String url) throws Exception {
		return new JSONObject(getString(url));
	}

	public static JSONArray getJSONArray(String url) throws Exception {
		return new JSONArray(getString(url));
	}

	public static String getString(String url) throws Exception {
		// UTF-8 is used only when the response declares no charset of its own.
		return EntityUtils.toString(get(url).getEntity(), HTTP.UTF_8);
	}

	/**
	 * params is a raw List expected to hold NameValuePair items, which are form-encoded in UTF-8.
	 */
	public static HttpResponse post(String url, List params) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return httpClient.execute(post);
	}

	public static HttpResponse postImage(String url, final File file) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new FileEntity(file, "application/octet-stream"));
		return httpClient.execute(post);
	}

	/**
	 * Sends query parameters in the URL and the file as a single multipart part named
	 * "uploadedfile". Returns the reply parsed as JSON, or null if the upload, the read or the
	 * parse fails, because exceptions are printed rather than thrown.
	 */
	public static JSONObject postImage(String url, final File file, final List<BasicNameValuePair> params)
			throws Exception {
		// http地址
		int size = params.size();
		StringBuffer buffer = new StringBuffer(url);
		// For example, [(a,"1"),(b,"x y")] gives url?a=1&b=x+y; a null value still adds its ? or &
		// separator but not its name.
		for (int i = 0; i < size; i++) {
			if (i == 0)
				buffer.append("?");
			else
				buffer.append("&");
			BasicNameValuePair parameter = params.get(i);
			String name = parameter.getName();
			String value = parameter.getValue();
			if (value != null) {
				buffer.append(name).append("=").append(URLEncoder.encode(value));
			}
		}
		String urlStr = buffer.toString();
		String end = "\r\n";
		String twoHyphens = "--";
		// The boundary must match the one in the Content-Type header; it marks the start of the
		// part and, written as --boundary--, the end of the body.
		String boundary = "*****";
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;

		int totalSize = 0;
		int maxBufferSize = 1024 * 1024;
		HttpURLConnection httpURLConnection = null;
		try {
			// 得到文件
			fileInputStream = new FileInputStream(file);
			URL urlPost = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) urlPost.openConnection();

			// 允许输入流
			httpURLConnection.setDoInput(true);

			// 允许输出流
			httpURLConnection.setDoOutput(true);

			// 不允许使用缓存
			httpURLConnection.setUseCaches(false);

			// 请求方式
			httpURLConnection.setRequestMethod("POST");

			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			// 设置编码
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			dos = new DataOutputStream(httpURLConnection.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";" + "filename=\"" + file.getName()
					+ "\"" + end);
			dos.writeBytes(end);
			// On a file stream, available() gives the bytes left, so reads come in chunks of at
			// most 1 MB; a 2.5 MB file is read as 1 MB, 1 MB, then 0.5 MB, and an empty file sends
			// an empty part.
			totalSize = fileInputStream.available();
			int bufferSize = Math.min(totalSize, maxBufferSize);
			byte[] fileBuffer = new byte[bufferSize];

			// 读取上传文件
			int length = fileInputStream.read(fileBuffer, 0, bufferSize);
			while (length > 0) {
				dos.write(fileBuffer, 0, bufferSize);
				totalSize = fileInputStream.available();
				bufferSize = Math.min(totalSize, maxBufferSize);
				length = fileInputStream.read(fileBuffer, 0, bufferSize);
			}
			// Closing delimiter: CRLF after the data, then --boundary-- and CRLF.
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fileInputStream.close();
			dos.flush();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (dos != null) {
					dos.close();
				}
			} catch (Exception e) {
			}
		}
		JSONObject result = null;
		try {
			// Reading the response sends the request if it has not been sent yet; lines are joined
			// without their line breaks before JSON parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), ENCODING));
			String str = "";
			String line;
			while ((line = reader.readLine()) != null) {
				str += line;
			}
			reader.close();
			result = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * When the response declares no charset, the body is decoded with EntityUtils' default charset
	 * rather than the UTF-8 that getString uses; the same holds for the other file and form
	 * variants below.
	 */
	public static JSONObject postJSON(String url, File file) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new FileEntity(file, "application/octet-stream"));
		HttpResponse response = httpClient.execute(post);
		return new JSONObject(EntityUtils.toString(response.getEntity()));
	}

	public static JSONObject postJSON(String url, List params) throws Exception {
		return new JSONObject(postString(url, params));
	}

	public static JSONArray postJSONArray(String url, File file) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new FileEntity(file, "application/octet-stream"));
		HttpResponse response = httpClient.execute(post);
		return new JSONArray(EntityUtils.toString(response.getEntity()));
	}

	public static JSONArray postJSONArray(String url, List params) throws Exception {
		return new JSONArray(postString(url, params));
	}

	/**
	 * Shared by postJSON and postJSONArray for form posts.
	 */
	public static String postString(String url, List params) throws Exception {
		return EntityUtils.toString(post(url, params).getEntity());
	}



	/**
	 * Later requests from the shared client connect directly again.
	 */
	public static void removeProxy() {
		httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	/**
	 * Routes every later request of the shared client through host:port until removeProxy is
	 * called.
	 */
	public static void setProxy(String host, int port) {
		HttpHost proxy = new HttpHost(host, port);
		httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	}


}
