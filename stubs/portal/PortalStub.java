package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the portal, forum and image servers, which can't be had here. The app reaches it as
 * its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=its port), so no address in the code
 * changes. It answers each request with the file at data/host/path, plus "?query" where the request
 * has one, and 404 where there is none.
 */
public final class PortalStub {

	/** Serves the data folder on the port (0: any free one) until stopped, as this JVM's HTTP proxy. */
	public static HttpServer start(File data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
			File file = new File(data, exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath() + query);
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
