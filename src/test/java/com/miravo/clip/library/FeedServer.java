package com.miravo.clip.library;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves stubs/feed, the stand-in for the portal feed server, on 127.0.0.1:8000 (the feed URL
 * setting) for the rest of the test run.
 */
public class FeedServer {

	public static void start() throws IOException {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					File file = new File("stubs/feed", exchange.getRequestURI().getPath());
					if (file.isFile()) {
						byte[] body = Files.readAllBytes(file.toPath());
						exchange.sendResponseHeaders(200, body.length);
						exchange.getResponseBody().write(body);
					}
					else {
						exchange.sendResponseHeaders(404, -1);
					}
					exchange.close();
				}
			});
			server.start();
		}
		catch (BindException e) {
			// An earlier test of this run serves it already.
		}
	}
}
