/*
 * Stand-in for the statistics server that the analytics library reports to: a small HTTP server on
 * 127.0.0.1 that answers every GET with "ok" and keeps each query string it gets.
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatsCollector {

	public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public StatsCollector() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			byte[] body = "ok".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The address to report to, for Constant.notify_url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/log/index";
	}

	public void stop() {
		server.stop(0);
	}
}
