// Stands in for the game's own server (level updates, win and fail reports, promotion data):
// serves the files of a folder by path on 127.0.0.1 and records what is POSTed.
package com.galravo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /PATH answers the file PATH of the folder (404 if none), also when the request came through
 * it as a proxy. POST /PATH answers "OK" and records "/PATH BODY" in posts().
 */
public class GameServer {
	private final File root = new File("stubs/server");
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	/** Starts a server on the port serving stubs/server. */
	public static GameServer start(int port) throws IOException {
		final GameServer s = new GameServer();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				s.answer(exchange);
			}
		});
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** What was POSTed so far, oldest first, as "/PATH BODY". */
	public List<String> posts() {
		synchronized (posts) {
			return new ArrayList<String>(posts);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		int code = 200;
		byte[] answer;
		if ("POST".equals(exchange.getRequestMethod())) {
			posts.add(path + " " + new String(readAll(exchange.getRequestBody()), "UTF-8"));
			answer = "OK".getBytes("UTF-8");
		} else if (file.isFile()) {
			answer = readAll(new FileInputStream(file));
		} else {
			code = 404;
			answer = "Not found".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1)
			out.write(b);
		in.close();
		return out.toByteArray();
	}
}
