// Plain sign-in stand-in for the channel login-check server that xiyou.LoginCheck calls (not available here).
// GET /YiJie/XiaoMiLoginCheck.ashx?app=&sdk=&uin=&sess= answers "0" when all four are given, "1" otherwise.
// Run: java stubs/servers/stubservers/LoginCheckServer.java <port>   (listens on 127.0.0.1)
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginCheckServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/YiJie/XiaoMiLoginCheck.ashx", LoginCheckServer::check);
		server.start();
		return server;
	}

	private static void check(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		boolean ok = "GET".equals(ex.getRequestMethod());
		for (String k : new String[] {"app", "sdk", "uin", "sess"})
			ok &= q.get(k) != null && !q.get(k).isEmpty();
		byte[] body = (ok ? "0" : "1").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("LoginCheckServer on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
