/*
 * Stand-in for the app's servers (app lists, icons, pictures, APKs and what the app posts back):
 * a small local HTTP server on 127.0.0.1 with no dependency beyond the JDK. A GET of /a/b answers
 * the file DATA_DIR/a/b (404 when there is none; "Range: bytes=N-" with If-Range and ETag resume
 * it); a POST or PUT to /a/b keeps its body as that file. It answers nothing that its data folder
 * does not hold, save the licence check: /license/ answers every request 403 "NOT_LICENSED"
 * (LicenceRefusal). The app reaches it through
 * mobi.ralvoto.utils.ServerSettings (SharedPreferences "server", key "base_url").
 *
 *   java stubs/server/StandInServer.java PORT DATA_DIR
 *
 * Tests start it in-process: new StandInServer(0, dir).start(), then baseUrl().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StandInServer implements HttpHandler {
	private final HttpServer server;
	private final File dataDir;

	public StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.createContext("/license/", new LicenceRefusal());
	}

	public StandInServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** "http://127.0.0.1:PORT", the value for the app's "base_url" setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
			String method = exchange.getRequestMethod();
			if (!file.getPath().startsWith(dataDir.getPath() + File.separator)) {
				exchange.sendResponseHeaders(403, -1);
			} else if ("POST".equals(method) || "PUT".equals(method)) {
				file.getParentFile().mkdirs();
				Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				exchange.sendResponseHeaders(204, -1);
			} else if (!"GET".equals(method)) {
				exchange.sendResponseHeaders(405, -1);
			} else if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				exchange.getResponseHeaders().set("Content-Type", type != null ? type
						: file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
				// Resumable: an ETag and Last-Modified per file version; "Range: bytes=N-" answers
				// 206 with the rest, unless If-Range names another version.
				String etag = "\"" + file.length() + "-" + file.lastModified() + "\"";
				exchange.getResponseHeaders().set("ETag", etag);
				exchange.getResponseHeaders().set("Last-Modified", new java.util.Date(file.lastModified()).toString());
				String range = exchange.getRequestHeaders().getFirst("Range");
				String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
				long from = range != null && range.matches("bytes=\\d+-") && (ifRange == null || ifRange.equals(etag))
						? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
				if (from > 0 && from < file.length()) {
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
				}
				from = from < file.length() ? from : 0;
				exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length() - from);
				OutputStream out = exchange.getResponseBody();
				java.io.InputStream in = Files.newInputStream(file.toPath());
				in.skip(from);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	/** The licence server: it refuses every request. */
	static class LicenceRefusal implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			byte[] body = "NOT_LICENSED".getBytes("UTF-8");
			exchange.sendResponseHeaders(403, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/StandInServer.java PORT DATA_DIR");
			System.exit(2);
		}
		StandInServer stand = new StandInServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("Serving " + stand.dataDir + " at " + stand.baseUrl());
	}
}
