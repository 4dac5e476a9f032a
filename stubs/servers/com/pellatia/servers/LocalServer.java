// Part of the stand-ins for the servers that can't be had (LyricsServer, ImageSearchServer): a small
// HTTP server on 127.0.0.1 that answers from the files in its folder and that the JVM reaches
// through http.proxyHost/http.proxyPort, so the code keeps its URLs.
package com.pellatia.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

abstract class LocalServer implements HttpHandler {
	final File folder;
	private final HttpServer server;

	/** Starts the server on a free port and points the JVM's HTTP proxy at it. */
	LocalServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The request's query parameters, decoded. */
	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : (raw == null ? "" : raw).split("&")) {
			int i = p.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
