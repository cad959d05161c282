/*
 * Stand-in for the app's server (it can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver. Its state lives in memory, seeded from stubs/standin/seed.json; every
 * answer is computed from that state and the request. The app POSTs form fields (or multipart
 * bodies) to GET_API + <endpoint> and reads {"result": 0|-2|n, "message": ..., "query": ...}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	/** The port the manifest's URL meta-data names (-Dstandin.port moves it, for parallel runs). */
	public static final int PORT = Integer.getInteger("standin.port", 18080);
	public static final String SEED = "stubs/standin/seed.json";
	/**
	 * The outside hosts' key and certificate (password "standin"); the app's JVM trusts it as its
	 * trust store (-Djavax.net.ssl.trustStore, set by surefire and the README's start command).
	 */
	public static final String KEYSTORE = "stubs/standin/standin.p12";

	/** One request: its form fields and uploaded files, and the user its token belongs to. */
	public static class Req {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public JsonObject user;

		public String get(String name) {
			return fields.get(name);
		}

		public String get(String name, String def) {
			String v = fields.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name, String.valueOf(def)).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** An endpoint computes the reply from the state and the request. */
	public interface Endpoint {
		JsonObject handle(Req req) throws Exception;
	}

	/** Endpoints that answer without a logged-in user. */
	private final List<String> open = new ArrayList<String>();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	public final JsonObject state;
	/** token -> userid */
	public final Map<String, Long> tokens = new HashMap<String, Long>();
	/** Files kept by the stand-in (uploads), by the path they are served under, e.g. "img/u10001.jpg". */
	public final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	/** Log of what the stand-in "sent" (codes by SMS or mail, pushes), newest last. */
	public final List<String> outbox = new ArrayList<String>();
	private HttpServer server;
	private HttpServer outside;
	private HttpServer outsideSecure;

	public StandInServer(File seed) throws IOException {
		state = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		AccountEndpoints.register(this);
		HomeEndpoints.register(this);
		NoticeEndpoints.register(this);
		GrowthEndpoints.register(this);
		AlbumEndpoints.register(this);
		ContactEndpoints.register(this);
		ServiceEndpoints.register(this);
		VideoEndpoints.register(this);
		ShopEndpoints.register(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer(new File(args.length > 0 ? args[0] : SEED));
		s.start(PORT);
		System.out.println("server stand-in listening on http://127.0.0.1:" + PORT + "/");
	}

	public StandInServer start(int port) throws IOException {
		server = listen(port);
		try {
			// the fixed outside hosts the app names reach port 80 here through the hosts file
			// src/test/hosts; binding it needs root, as on CI
			outside = listen(80);
			outsideSecure = listen(443);
		} catch (IOException e) {
			System.err.println("server stand-in: port 80 or 443 not available, outside hosts not served: " + e);
		}
		return this;
	}

	/** An HTTP server on the port; on 443 an HTTPS one with the certificate in KEYSTORE. */
	private HttpServer listen(int port) throws IOException {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer s;
		if (port == 443) {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			s = https;
		} else {
			s = HttpServer.create(address, 0);
		}
		s.createContext("/", this::serve);
		s.setExecutor(Executors.newFixedThreadPool(4));
		s.start();
		return s;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		if (outside != null) {
			outside.stop(0);
		}
		if (outsideSecure != null) {
			outsideSecure.stop(0);
		}
	}

	private static SSLContext sslContext() throws IOException {
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Registers an endpoint under its HttpConstants path; open ones need no token. */
	public void on(String path, boolean needsUser, Endpoint e) {
		endpoints.put(path, e);
		if (!needsUser) {
			open.add(path);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		// no kept-alive connections: a test's next stand-in on the same port must not inherit them
		ex.getResponseHeaders().add("Connection", "close");
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		if ("GET".equals(ex.getRequestMethod()) && (path.isEmpty() || path.matches("(img|download|h5|mobile)(/.*)?") || path.endsWith(".mp4"))) {
			serveFile(ex, path);
			return;
		}
		JsonObject reply;
		int status = 200;
		try {
			Req req = parse(ex);
			Endpoint e = endpoints.get(path);
			if (e == null) {
				status = 404;
				reply = fail(404, "no such endpoint: " + path);
			} else {
				req.user = userOf(req.get("Token", req.get("token")));
				if (req.user == null && !open.contains(path)) {
					reply = fail(-2, "登录已失效，请重新登录");
				} else {
					synchronized (this) {
						reply = e.handle(req);
					}
				}
			}
		} catch (Exception e) {
			status = 500;
			reply = fail(500, String.valueOf(e));
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** GET of a file: a stored upload, else one made from the state (picture, update package, web page). */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] body;
		String type;
		synchronized (this) {
			body = stored.get(path);
			type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			try {
				if (body == null && path.startsWith("img/")) {
					body = ServedFiles.png(path);
					type = "image/png";
				} else if (body == null && path.startsWith("download/")) {
					body = ServedFiles.update(this, path);
					type = "application/vnd.android.package-archive";
				} else if (body == null && path.endsWith(".mp4")) {
					body = VideoEndpoints.video(this, path);
					type = "video/mp4";
				} else if (body == null) {
					String page = ServiceEndpoints.page(this, path, ex.getRequestURI().getRawQuery());
					body = (page != null ? page : ServedFiles.page(this, path)).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				}
			} catch (Exception e) {
				body = null;
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The address the app fetches a served path from, e.g. url("img/boot.png"). */
	public static String url(String path) {
		return "http://127.0.0.1:" + PORT + "/" + path.replaceFirst("^/+", "");
	}

	// ---- state helpers -------------------------------------------------------------------

	public JsonArray list(String name) {
		if (!state.has(name)) {
			state.add(name, new JsonArray());
		}
		return state.getAsJsonArray(name);
	}

	public JsonObject find(String list, String key, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	public JsonObject userOf(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : find("users", "userid", String.valueOf(id));
	}

	public String newToken(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.get("userid").getAsLong());
		return token;
	}

	public long nextId(String counter) {
		long id = state.has(counter) ? state.get(counter).getAsLong() + 1 : 10000;
		state.addProperty(counter, id);
		return id;
	}

	// ---- replies ---------------------------------------------------------------------------

	public static JsonObject ok(Object query) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 0);
		o.addProperty("message", "");
		if (query instanceof JsonElement) {
			o.add("query", (JsonElement) query);
		} else if (query != null) {
			o.add("query", new Gson().toJsonTree(query));
		}
		return o;
	}

	public static JsonObject fail(int result, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("message", message);
		return o;
	}

	// ---- request parsing -----------------------------------------------------------------

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			form(q, req);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
		} else if (type != null && type.toLowerCase().startsWith("application/json")) {
			// a JSON body: each member a field (objects and arrays as their JSON text)
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
					.getAsJsonObject().entrySet()) {
				req.fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			}
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), req);
		}
		return req;
	}

	private static void form(String s, Req req) throws IOException {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Req req) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, sep, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int from = headerEnd + 4, to = next - 2;
			byte[] data = new byte[Math.max(0, to - from)];
			System.arraycopy(body, from, data, 0, data.length);
			String name = headers.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				req.files.put(name, data);
				req.fileNames.put(name, headers.replaceFirst("(?s).*?filename=\"([^\"]*)\".*", "$1"));
			} else {
				req.fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
