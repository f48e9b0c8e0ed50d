/*
 * STAND-IN: the app's backend server (Constent.Urls.HOST_URL), which can't be had here.
 * A small working replacement on this machine: every endpoint of Constent.Urls that the app calls,
 * state kept in memory across calls, form fields in, a JSON array out whose last element is
 * {"code":N} (BaseController's codes). Uploaded images are served back under /images/.
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubserver.PaokeServer -Dexec.args="8080 2525"
 * (the second port is the mail server stand-in's, MailServer).
 * The request and reply fields of each endpoint are listed in the module that answers it
 * (AccountApi, WalletApi, CertApi, MiscApi, TaskApi, NewsApi, FriendApi, ChatRelay).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PaokeServer {
	public static final int OK = 10000, UNKNOWN = 10001, ALREADY = 10002, NO_DATA = 10008, BAD_ARGS = 10009;
	static final Gson GSON = new Gson();

	/** One endpoint: answers the request's fields with the reply array (see reply()). */
	public interface Endpoint {
		Object handle(Req req) throws Exception;
	}

	/** A request: form fields (query string and body), and the files of a multipart body. */
	public static class Req {
		public final Map<String, String> form = new HashMap<>();
		public final Map<String, List<byte[]>> files = new HashMap<>();
		public String method;

		public String get(String key) {
			return form.get(key);
		}

		public String get(String key, String dflt) {
			String v = form.get(key);
			return v == null ? dflt : v;
		}

		public int getInt(String key, int dflt) {
			try {
				return Integer.parseInt(form.get(key).trim());
			} catch (Exception e) {
				return dflt;
			}
		}

		public double getDouble(String key, double dflt) {
			try {
				return Double.parseDouble(form.get(key).trim());
			} catch (Exception e) {
				return dflt;
			}
		}
	}

	public final Store store = new Store();
	private final Map<String, Endpoint> routes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer http;
	private String base;

	public PaokeServer() {
		new AccountApi(this);
		new WalletApi(this);
		new CertApi(this);
		new MiscApi(this);
		new TaskApi(this);
		new NewsApi(this);
		new FriendApi(this);
		new ChatRelay(this);
		// the JPush stand-in's own: the pushes waiting for a registration id, handed over once
		route("/stub/pushes", r -> {
			List<JsonObject> waiting = store.pushes.remove(r.get("registration_id", ""));
			return reply(OK, waiting == null ? new Object[0] : waiting.toArray());
		});
	}

	/** Registers an endpoint under the path that follows HOST_URL, e.g. "/runners/userLoginAction!login.action". */
	public void route(String path, Endpoint e) {
		routes.put(path, e);
	}

	/** The reply array: the data elements, then {"code":code}. */
	public static JsonArray reply(int code, Object... data) {
		JsonArray ja = new JsonArray();
		for (Object o : data)
			ja.add(o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o));
		JsonObject c = new JsonObject();
		c.addProperty("code", code);
		ja.add(c);
		return ja;
	}

	/** Keeps a file (an uploaded image, a download) and gives the URL it is served back under. */
	public synchronized String putFile(String name, byte[] data) {
		files.put(name, data);
		return base + "/images/" + name;
	}

	public String baseUrl() {
		return base;
	}

	public synchronized PaokeServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			Endpoint e = routes.get(path);
			if (path.startsWith("/images/")) {
				synchronized (this) {
					out = files.get(path.substring(8));
				}
				type = "application/octet-stream";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else if (e == null) {
				status = 404;
				out = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				Req req = parse(ex);
				Object r;
				synchronized (store) {
					r = e.handle(req);
				}
				if (r instanceof byte[]) {
					out = (byte[]) r;
					type = "application/octet-stream";
				} else {
					out = (r instanceof String ? (String) r : GSON.toJson(r)).getBytes(StandardCharsets.UTF_8);
					if (r instanceof String && ((String) r).startsWith("<")) type = "text/xml; charset=utf-8";
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			out = GSON.toJson(reply(UNKNOWN)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.method = ex.getRequestMethod();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) parseForm(q, req.form);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", ""), req);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), req.form);
		}
		return req;
	}

	private static void parseForm(String s, Map<String, String> into) throws IOException {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // after CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) req.files.computeIfAbsent(name, k -> new ArrayList<>()).add(data);
			else req.form.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
		PaokeServer s = new PaokeServer().start(port);
		System.out.println("Paoke server stand-in at " + s.baseUrl() + " (run the app with -Dpaoke.host=" + s.baseUrl() + ")");
		MailServer mail = new MailServer(args.length > 1 ? Integer.parseInt(args[1]) : 2525).start();
		System.out.println("Mail server stand-in at 127.0.0.1:" + mail.port() + " (run the app with -Dpaoke.smtp.host=127.0.0.1 -Dpaoke.smtp.port="
				+ mail.port() + ")");
	}
}
