/*
 * Stand-in for the app's two JSON servers (KaZhuApi.API_SERVER, the PHP one, and API4_SERVER, the
 * Java one), which can't be had. It runs in the test's JVM on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) and answers under /php/ and /java/ from the handlers its areas register;
 * other paths serve the class path files apistub/seed/files/<path> (images and such).
 * Not part of the app.
 */
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiStub {

	/** The parts of the API (classes implementing Area with a no-arg constructor). */
	static final Class<?>[] AREAS = { AuthEndpoints.class, ComputeEndpoints.class, PostEndpoints.class, HotelShowEndpoints.class, MyEndpoints.class, GroupEndpoints.class, CardEndpoints.class, CouponEndpoints.class, PayEndpoints.class };

	/** One part of the API: registers its handlers; its state lives in its fields. */
	public interface Area {
		void register(ApiStub s);
	}

	/** Answers a request: a Map, List, POJO or JsonNode is written as JSON, a byte[] as it is. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static ApiStub sInstance;

	public final Accounts accounts = new Accounts();
	private final HttpServer mServer;
	private volatile List<Route> mRoutes = new CopyOnWriteArrayList<Route>();

	private ApiStub() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::serve);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "apistub");
			t.setDaemon(true);
			return t;
		}));
		mServer.start();
	}

	/**
	 * Starts the stand-in once per JVM (once per Robolectric sandbox, each with its own classes) and
	 * points the app's servers at it, as the app of this sandbox reads them at its first request.
	 */
	public static synchronized ApiStub start() {
		if (sInstance == null) {
			try {
				sInstance = new ApiStub();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			sInstance.reset();
		}
		System.setProperty("kazhu.api.server", sInstance.baseUrl() + "php/");
		System.setProperty("kazhu.api4.server", sInstance.baseUrl() + "java/");
		return sInstance;
	}

	public static ApiStub get() {
		return sInstance;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** All state back to the seed: the accounts are reloaded and every Area is created anew. */
	public synchronized void reset() {
		accounts.reset();
		mRoutes = new CopyOnWriteArrayList<Route>();
		for (Class<?> area : AREAS) {
			try {
				((Area) area.getDeclaredConstructor().newInstance()).register(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * @param method
	 *            "GET", "POST" or "*"
	 * @param pathRegex
	 *            matched against the whole path after /php/ or /java/, e.g. "2\\.3/user/login\\.json".
	 *            When several match, the one registered last wins (so a test can replace one).
	 */
	public void on(String method, String pathRegex, Handler h) {
		mRoutes.add(new Route(method, Pattern.compile(pathRegex), h));
	}

	public static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("error_code", 0);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static Map<String, Object> error(int code, String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("error_code", code);
		map.put("error_message", message);
		return map;
	}

	/** Parses the class path file apistub/seed/<name>.json (a fresh tree on every call). */
	public static JsonNode seed(String name) {
		InputStream in = ApiStub.class.getClassLoader().getResourceAsStream("apistub/seed/" + name + ".json");
		if (in == null) {
			throw new IllegalArgumentException("no seed " + name);
		}
		try (InputStream stream = in) {
			return MAPPER.readTree(stream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			if (path.startsWith("/php/") || path.startsWith("/java/")) {
				Request r = new Request(this, ex, path.substring(path.indexOf('/', 1) + 1));
				Route route = find(r);
				if (route == null) {
					status = 404;
					body = json(error(404, "no such api: " + path));
				} else {
					Object result = route.handler.handle(r);
					if (result instanceof byte[]) { // a file the stand-in keeps, e.g. an uploaded photo
						body = (byte[]) result;
						type = URLConnection.guessContentTypeFromName(path);
					} else {
						body = json(result);
					}
				}
			} else {
				InputStream in = ApiStub.class.getClassLoader().getResourceAsStream("apistub/seed/files" + path);
				if (in == null) {
					status = 404;
					body = json(error(404, "no such file: " + path));
				} else {
					body = readAll(in);
					type = URLConnection.guessContentTypeFromName(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = json(error(500, String.valueOf(e)));
		}
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Route find(Request r) {
		List<Route> routes = mRoutes;
		for (int i = routes.size() - 1; i >= 0; i--) {
			Route route = routes.get(i);
			Matcher m = route.pattern.matcher(r.path);
			if ((route.method.equals("*") || route.method.equals(r.method)) && m.matches()) {
				r.match = m;
				return route;
			}
		}
		return null;
	}

	/** A Map or object node without error_code gets "error_code": 0 first; null gives ok(). */
	@SuppressWarnings("unchecked")
	private static byte[] json(Object result) throws IOException {
		if (result == null) {
			result = ok();
		} else if (result instanceof Map && !((Map<String, Object>) result).containsKey("error_code")) {
			Map<String, Object> map = ok();
			map.putAll((Map<String, Object>) result);
			result = map;
		} else if (result instanceof ObjectNode && !((ObjectNode) result).has("error_code")) {
			ObjectNode node = MAPPER.createObjectNode();
			node.put("error_code", 0);
			node.putAll((ObjectNode) result);
			result = node;
		}
		return MAPPER.writeValueAsBytes(result);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toByteArray();
		}
	}

	private static class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;

		Route(String method, Pattern pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	public static class Request {
		public String method, path;
		/** The groups of the handler's pathRegex. */
		public Matcher match;
		/** Query, urlencoded form and multipart text parts. */
		public Map<String, String> params = new LinkedHashMap<String, String>();
		/** Multipart file parts by name ("img"). */
		public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		private final ApiStub mStub;

		Request(ApiStub stub, HttpExchange ex, String path) throws IOException {
			mStub = stub;
			this.method = ex.getRequestMethod();
			this.path = path;
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) {
					parseMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
				}
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** null when absent */
		public String param(String name) {
			return params.get(name);
		}

		/** The user of the token param, or null. */
		public Accounts.User user() {
			return mStub.accounts.byToken(param("token"));
		}

		private void parseForm(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, byte[] delimiter) {
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			Pattern filename = Pattern.compile("filename=\"([^\"]*)\"");
			int start = indexOf(body, delimiter, 0);
			while (start >= 0) {
				int partStart = start + delimiter.length + 2; // the CRLF after the delimiter
				int next = indexOf(body, delimiter, partStart);
				if (next < 0) {
					break; // "--" after the last delimiter
				}
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
				String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
				Matcher n = name.matcher(headers);
				if (n.find()) {
					if (filename.matcher(headers).find()) {
						files.put(n.group(1), content);
					} else {
						params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				start = next;
			}
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
