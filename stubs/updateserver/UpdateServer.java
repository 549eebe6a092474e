/*
 * Stand-in for the maker's update server (app.example/gonglue_xilie/ping.php), which can't be had:
 * it answers GET /gonglue_xilie/ping.php?id=...&version=... on 127.0.0.1 with the JSON object that
 * a file (one JSON object keyed by id) holds under that id, and {"status":0} for an id it doesn't
 * hold. The app reaches it as its http proxy (http.proxyHost/http.proxyPort), so the request line
 * holds the absolute URL; the file is read again on each request.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
	private final HttpServer server;

	private UpdateServer(HttpServer server) {
		this.server = server;
	}

	public static UpdateServer start(int port, final File file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gonglue_xilie/ping.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer = "{\"status\":0}";
				try {
					String id = param(exchange.getRequestURI().getRawQuery(), "id");
					JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
					if (id != null && all.has(id)) {
						answer = all.getJSONObject(id).toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return new UpdateServer(server);
	}

	private static String param(String query, String name) throws IOException {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}
}
