// Stand-in for the provider's web service and its activation (licence) server: a small HTTP server on
// 127.0.0.1. A command (the last part of the path) is answered for the username and password in the query
// from a data file of "password.<user>" and "<command>.<user>" properties; unknown users and wrong
// passwords are refused, and so is every activation.
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ProviderServer {

	private final Properties data = new Properties();
	private final HttpServer server;

	public ProviderServer(InputStream dataFile) throws IOException {
		data.load(dataFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address that the app's web service and activation settings are pointed at. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String command = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int split = pair.indexOf('=');
				if (split > 0) {
					query.put(pair.substring(0, split),
							URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String user = query.get("username");
		String password = user == null ? null : data.getProperty("password." + user);
		String body;
		int status;
		if (command.equals("activate") || password == null || !password.equals(query.get("password"))) {
			status = 403;
			body = "refused";
		} else {
			body = data.getProperty(command + "." + user);
			status = body == null ? 404 : 200;
			if (body == null) {
				body = "unknown command";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
