package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the news portal's web host, which can't be had here: one HTTP server on this
 * machine's loopback, JDK only. It serves the files of a folder by their path (the article feed,
 * each post's comments feed, the images they name; 404 where a file is missing) and takes the
 * stories sent to the story page (test_emailPage.php) into an outbox folder, one file a story.
 * It answers proxy-form requests too, so that the app's fixed http addresses reach it once this
 * JVM's http.proxyHost and http.proxyPort point at it (useAsHttpProxy).
 */
public class PortalStub {
	private final File root;
	private final File outbox;
	private HttpServer server;
	private ExecutorService workers;
	private int stories;

	public PortalStub(File root, File outbox) {
		this.root = root;
		this.outbox = outbox;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		workers = Executors.newFixedThreadPool(4);
		server.setExecutor(workers);
		server.start();
	}

	public void stop() {
		server.stop(0);
		workers.shutdown();
	}

	/** The address of a path on this server, for clients that ignore the proxy settings. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Sends this JVM's plain http requests, to whatever host, through this server. */
	public void useAsHttpProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/test_emailPage.php")) {
			answer(exchange, 200, "text/html; charset=UTF-8",
					story(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(root, path);
		if (file.isDirectory()) {
			file = new File(file, "index.xml");
		}
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		answer(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	/** Writes a story into the outbox: "true" when it has an email and a text, else "false". */
	private synchronized String story(String query) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String email = decode(values.get("email"));
		String text = decode(values.get("text"));
		if (email.isEmpty() || text.isEmpty()) {
			return "false";
		}
		String story = "email: " + email + "\ntext: " + text + "\n"
				+ (values.containsKey("image") ? "image: " + decode(values.get("image")) + "\n" : "");
		outbox.mkdirs();
		Files.write(new File(outbox, "story-" + (++stories) + ".txt").toPath(), story.getBytes(StandardCharsets.UTF_8));
		return "true";
	}

	private static String decode(String value) {
		return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static String contentType(String name) {
		if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/atom+xml; charset=UTF-8";
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
