// Stand-in for the app's web site, run on this machine (R.string.baseurl is localhost): it takes
// the push registration (POST /androidregister: regid, appliid) and serves the PDF documents
// (GET /docs/<name>/download) from a folder given at its start; 404 for a file that isn't there.
// Start: java site.SiteStandIn <folder of PDF files> [port, 80 by default: the app's URLs carry none]
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SiteStandIn {
	/** regid -> appliid, for each registration received */
	public final Map<String, String> registrations = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final File docs;

	public SiteStandIn(File docs, int port) throws IOException {
		this.docs = docs;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/androidregister", this::register);
		server.createContext("/docs/", this::download);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String regid = form.get("regid"), appliid = form.get("appliid");
		if (regid == null || appliid == null) {
			reply(exchange, 400, new byte[0]);
			return;
		}
		registrations.put(regid, appliid);
		System.out.println("androidregister: regid=" + regid + " appliid=" + appliid);
		reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		File file = parts.length == 4 && parts[3].equals("download") ? new File(docs, parts[2]) : null;
		if (file == null || !file.isFile()) {
			reply(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/pdf");
		reply(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new SiteStandIn(new File(args[0]), port);
		System.out.println("Site stand-in on http://localhost:" + port + "/, documents from " + args[0]);
	}
}
