/*
 * Static helpers send form-encoded POST or plain GET requests over HttpURLConnection and return
 * the response body as a string. Each call opens its connection through openConnection, which sets
 * timeouts and common headers. The whole body is then read through readAll, unzipped first when
 * the server reports gzip encoding. A non-200 status gives null.
 */
package mobi.zendanix.integrate.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpClient {
	private static final int DEFAULT_READ_TIMEOUT = 15000;
	private static final int DEFAULT_CONNECT_TIMEOUT = 15000;

	/**
	 * Uses the 15-second defaults for both connect and read.
	 */
	public static String post(String url, String postData, String encoding)
			throws IOException {
		return postWithTimeout(url, postData, encoding,
				DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
	}

	/**
	 * IOExceptions while opening the connection or writing the body reach the caller. Those raised
	 * while reading the response are printed and turn into null, and the connection is
	 * disconnected once the response phase has begun.
	 */
	public static String postWithTimeout(String url, String postData,
			String encoding, int connectTimeout, int readTimeout)
			throws IOException {

		byte[] postDataBytes = postData.getBytes();
		HttpURLConnection httpCon = openConnection(url, "POST",
				connectTimeout, readTimeout);
		httpCon.setDoOutput(true);
		// Content-Length is the byte count of the body, not its character count.
		httpCon.setRequestProperty("Content-Length",
				String.valueOf(postDataBytes.length));
		OutputStream outputStream = httpCon.getOutputStream();
		outputStream.write(postDataBytes);
		outputStream.flush();
		outputStream.close();

		try {
			int responseCode = httpCon.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpCon.getInputStream();
				if ("gzip".equals(httpCon.getContentEncoding())) {
					GZIPInputStream gzipInputStream = new GZIPInputStream(
							inputStream);
					byte[] bytes = readAll(gzipInputStream);
					String result = new String(bytes);
					gzipInputStream.close();

					return result;
				} else {
					byte[] bytes = readAll(inputStream);
					String result = new String(bytes);
					inputStream.close();

					return result;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpCon != null) {
				try {
					httpCon.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	public static String postParamsWithCharset(String url,
			Map<String, String> params, String charset) throws IOException {
		// Joins pairs as key=value&... with both sides URL-encoded, in the map's iteration order,
		// then drops the trailing '&'. For example, {a=1, b=x y} gives a=1&b=x+y. A null or empty
		// map posts an empty body.
		StringBuilder sbParams = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sbParams.append(URLEncoder.encode(entry.getKey(), charset)).append("=")
						.append(URLEncoder.encode(entry.getValue(), charset)).append("&");
			}
			sbParams.deleteCharAt(sbParams.length() - 1);
		}
		String postData = sbParams.toString();

		return post(url, postData, charset);
	}

	public static String postEmpty(String url) throws IOException {
		return post(url, "", "UTF-8");
	}

	public static String postParams(String url, Map<String, String> params)
			throws IOException {
		return postParamsWithCharset(url, params, "UTF-8");
	}

	public static String postBody(String url, String postBody)
			throws IOException {
		return post(url, postBody, "UTF-8");
	}

	/**
	 * Any exception reaches the caller, and a non-200 status gives null.
	 */
	public static String get(String url) throws Exception {
		HttpURLConnection httpCon = openConnection(url, "GET",
				DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
		if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = httpCon.getInputStream();
			if ("gzip".equals(httpCon.getContentEncoding())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			byte[] bytes = readAll(inputStream);
			return new String(bytes);
		}

		return null;
	}

	private static HttpURLConnection openConnection(String url,
			String method, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection httpCon = (HttpURLConnection) new URL(url).openConnection();
		// A timeout of zero or less falls back to 15000 ms, so RequestTask timeouts left at 0
		// still get 15 seconds.
		httpCon.setConnectTimeout(connectTimeout > 0 ? connectTimeout
				: DEFAULT_CONNECT_TIMEOUT);
		httpCon.setReadTimeout(readTimeout > 0 ? readTimeout
				: DEFAULT_READ_TIMEOUT);
		httpCon.setRequestMethod(method);
		httpCon.setRequestProperty("Accept", "*/*");
		httpCon.setRequestProperty("Accept-Charset", "UTF-8,*;q=0.5");
		httpCon.setRequestProperty("Accept-Encoding", "gzip,deflate");
		httpCon.setRequestProperty("Accept-Language", "zh-CN");
		httpCon.setRequestProperty("User-Agent", "Android client");
		// Every request goes through here, so GET requests carry the form Content-Type too.
		httpCon.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		return httpCon;
	}

	private static void connectViaProxy(URL url) throws IOException {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
				url.getHost(), url.getPort()));
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection(proxy);
		connection.connect();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it. The whole body
	 * is held in memory.
	 */
	public static byte[] readAll(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		while ((len = inputStream.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
		inputStream.close();
		return output.toByteArray();
	}
}
