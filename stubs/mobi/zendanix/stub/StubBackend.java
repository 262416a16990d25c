/*
 * Stands in for the SDK's backend (the api, passport and pay services, their backup hosts and the
 * update APK download): a plain https server on 127.0.0.1:443 that answers from its own data and
 * the request. The JVM reaches it through stubs/hosts and trusts it through target/stub.p12
 * (see pom.xml: surefire argLine, antrun keytool/aapt).
 */
package mobi.zendanix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import mobi.zendanix.integrate.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {

	public static final String UPDATE_URL = "https://service-one.example/download/update.apk";
	public static final String OTHER_URL = "https://service-one.example/download/other.apk";
	public static final String PRIVACY_URL = "https://service-one.example/page/privacy.html";
	public static final String USER_URL = "https://service-one.example/page/user.html";

	/** One request as the server got it. */
	public static class Request {
		public final String method;
		public final String host;
		public final String path;
		/** the POST body after Base64 decoding ("" for none) */
		public final String body;
		/** the POST body as sent */
		public final String raw;

		Request(String method, String host, String path, String raw) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = decode(raw);
			this.raw = raw;
		}

		public JSONObject json() {
			try {
				return new JSONObject(body);
			} catch (Exception e) {
				return new JSONObject();
			}
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + body;
		}
	}

	private static HttpsServer server;
	private static ExecutorService executor;

	// behaviour
	private static final Set<String> downHosts = new HashSet<>();
	private static volatile long delayMillis;
	private static volatile boolean gzip;
	private static volatile int status;

	// data
	private static int privacyVersion = 1;
	private static int userVersion = 1;
	private static JSONObject update;
	private static final List<String[]> notices = new ArrayList<>();
	private static final Map<String, Integer> users = new HashMap<>();
	private static final Map<String, String> userMem = new HashMap<>();
	private static final AtomicInteger orderCount = new AtomicInteger();
	private static final List<Request> requests = new ArrayList<>();

	/** Binds port 443 of the address stubs/hosts gives the hosts, with the key in the trust store the JVM is given (default target/stub.p12). */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("service-one.example"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (InterruptedException e) {
					// stop() during a slow answer
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** Back to the default data and behaviour; forgets users, archives and recorded requests. */
	public static synchronized void reset() {
		downHosts.clear();
		delayMillis = 0;
		gzip = false;
		status = 0;
		privacyVersion = 1;
		userVersion = 1;
		update = null;
		notices.clear();
		users.clear();
		userMem.clear();
		requests.clear();
	}

	/** Versions 0 mean no agreement. */
	public static synchronized void setAgreement(int privacy, int user) {
		privacyVersion = privacy;
		userVersion = user;
	}

	/** updateType "1" forced, "2" weak; scene "1" start-up. url: UPDATE_URL, OTHER_URL or any. */
	public static synchronized void setUpdate(int versionCode, String url, String updateType, String content, String scene) {
		update = new JSONObject();
		try {
			update.put("version_code", versionCode);
			update.put("url", url);
			update.put("update_type", updateType);
			update.put("content", content);
			update.put("scene", scene);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void clearUpdate() {
		update = null;
	}

	public static synchronized void addNotice(String title, String content) {
		notices.add(new String[] { title, content });
	}

	public static synchronized void clearNotices() {
		notices.clear();
	}

	/** Requests whose Host is this host get HTTP 500. */
	public static synchronized void down(String host) {
		downHosts.add(host);
	}

	public static synchronized void up(String host) {
		downHosts.remove(host);
	}

	/** Every answer waits this long first (0: none). */
	public static void setDelay(long millis) {
		delayMillis = millis;
	}

	/** Answers of the api paths are gzip-encoded (Content-Encoding: gzip). */
	public static void setGzip(boolean on) {
		gzip = on;
	}

	/** Every request is answered with this HTTP status and an empty body (0: normal answers). */
	public static void setStatus(int httpStatus) {
		status = httpStatus;
	}

	public static synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	public static synchronized void clearRequests() {
		requests.clear();
	}

	private static void serve(HttpExchange exchange) throws Exception {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "";
		}
		if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(exchange.getRequestMethod(), host, path,
				new String(HttpClient.readAll(exchange.getRequestBody()), "UTF-8"));
		String body = request.body;
		boolean isDown;
		synchronized (StubBackend.class) {
			requests.add(request);
			isDown = downHosts.contains(host);
		}
		if (delayMillis > 0) {
			Thread.sleep(delayMillis);
		}
		if (isDown) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
			return;
		}
		if (status != 0) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}

		if (path.equals("/download/update.apk")) {
			sendFile(exchange, new File("target/stub-update.apk"));
			return;
		}
		if (path.equals("/download/other.apk")) {
			sendFile(exchange, new File("target/stub-other.apk"));
			return;
		}
		if (path.startsWith("/page/")) {
			send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes("UTF-8"), false);
			return;
		}

		JSONObject answer = answer(path, body);
		if (answer == null) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			return;
		}
		byte[] bytes = encode(answer.toString()).getBytes("UTF-8");
		send(exchange, HttpURLConnection.HTTP_OK, "text/plain; charset=utf-8", bytes, gzip);
	}

	private static synchronized JSONObject answer(String path, String body) throws Exception {
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (Exception e) {
			req = null;
		}
		JSONObject data = new JSONObject();
		if (path.equals("/rh_api/service/new_custom/get_agree")) {
			data.put("privacy_version", privacyVersion);
			data.put("user_version", userVersion);
			data.put("privacy_policy", PRIVACY_URL);
			data.put("user_agreement", USER_URL);
			return result(0, "success", data);
		}
		if (path.equals("/rh_api/service/update/update_app")) {
			if (update == null) {
				return result(1, "no update", data);
			}
			return result(0, "success", new JSONObject(update.toString()));
		}
		if (path.equals("/rh_api/service/message/channel_msg")) {
			JSONArray list = new JSONArray();
			for (String[] notice : notices) {
				list.put(new JSONObject().put("title", notice[0]).put("content", notice[1]));
			}
			data.put("list", list);
			return result(0, "success", data);
		}
		if (!path.equals("/rh_center/user_verify") && !path.equals("/rh_api/get_order_id")
				&& !path.equals("/rh_center/set_user_mem") && !path.equals("/rh_center/get_user_mem")) {
			return null;
		}
		if (req == null) {
			return result(1, "参数错误", data);
		}
		if (path.equals("/rh_center/user_verify")) {
			String otherOpenId = req.optString("other_open_id");
			if (otherOpenId.isEmpty()) {
				return result(1001, "用户标识为空", data);
			}
			boolean register = !users.containsKey(otherOpenId);
			if (register) {
				users.put(otherOpenId, 100000 + users.size() + 1);
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			String doubtableId = req.optString("doubtable_id");
			if (doubtableId.isEmpty()) {
				doubtableId = "dbt_" + Integer.toHexString((req.optString("android_id")
						+ req.optString("android_serial_number") + req.optString("device_key")).hashCode());
			}
			data.put("core_user", "core_" + otherOpenId);
			data.put("open_id", "open_" + otherOpenId);
			data.put("login_account", "account_" + otherOpenId);
			data.put("sdk_user_id", String.valueOf(users.get(otherOpenId)));
			data.put("sdk_session_id", session);
			data.put("session_id", session);
			data.put("doubtable_id", doubtableId);
			data.put("is_register", register);
			return result(0, "success", data);
		}
		if (path.equals("/rh_api/get_order_id")) {
			data.put("order_id", "SO" + System.currentTimeMillis() + orderCount.incrementAndGet());
			data.put("amount", req.opt("amount"));
			data.put("product_id", req.opt("product_id"));
			data.put("product_name", req.opt("product_name"));
			return result(0, "success", data);
		}
		// user archive, kept per "key" (the request's signature of android_id, serial and package)
		String key = req.optString("key");
		if (key.isEmpty()) {
			return result(1, "key 为空", data);
		}
		if (path.equals("/rh_center/set_user_mem")) {
			JSONObject mem = req.optJSONObject("data");
			userMem.put(key, mem == null ? req.optString("data") : mem.toString());
		}
		String content = userMem.get(key);
		data.put("content", content == null ? "" : content);
		return result(0, "success", data);
	}

	private static JSONObject result(int code, String msg, JSONObject data) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg).put("data", data);
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int code = HttpURLConnection.HTTP_OK;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			start = Long.parseLong(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				end = Math.min(Long.parseLong(parts[1].trim()), length - 1);
			}
			if (start >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			code = HttpURLConnection.HTTP_PARTIAL;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		byte[] bytes = new byte[(int) (end - start + 1)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			in.readFully(bytes);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(exchange, code, "application/vnd.android.package-archive", bytes, false);
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes, boolean zip) throws IOException {
		if (zip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(bytes);
			gz.close();
			bytes = out.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}


	/** As Codec.encode: Base64 of the UTF-8 bytes. */
	private static String encode(String text) throws IOException {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}

	/** As Codec.decode: "" for text that is not Base64. */
	private static String decode(String text) {
		try {
			return new String(Base64.getDecoder().decode(text.trim()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
