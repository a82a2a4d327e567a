// Stand-in for the app's two backends, which can't be had here: the SMS gateway (smsapi.aspx) and the push
// registration page (register.asp). It listens on 127.0.0.1:80; stubs/hosts points their host names here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {
	/** Messages the gateway accepted, by the number they are to be delivered to. */
	public static final Map<String, List<String>> messages = new ConcurrentHashMap<>();
	/** Registrations received: email, regid, contactno, type and appname. */
	public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/smsapi.aspx", exchange -> {
			Map<String, String> q = query(exchange);
			for (String name : new String[] { "username", "password", "sender", "to", "message", "route" }) {
				if (q.get(name) == null || q.get(name).isEmpty()) {
					answer(exchange, 400, "Missing " + name);
					return;
				}
			}
			messages.computeIfAbsent(q.get("to"), to -> new CopyOnWriteArrayList<>()).add(q.get("message"));
			answer(exchange, 200, "MessageId:" + UUID.randomUUID());
		});
		server.createContext("/website/android/register.asp", exchange -> {
			registrations.add(query(exchange));
			answer(exchange, 200, "Registered:" + registrations.size());
		});
		server.start();
	}

	/** Takes both backends off the network until the next start(). */
	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
