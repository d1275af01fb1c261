// Stands in for the game's own server (level updates, win and fail reports, promotion data):
// serves the files of a folder by path on 127.0.0.1 and records what is POSTed.
package com.galravo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /PATH answers the file PATH of the folder (404 if none); in .txt files "{base}" becomes the
 * server's own address ("http://HOST:PORT/", as the client named it). POST /PATH answers "OK" and
 * records the path and body in posts() and in the log file.
 */
public class GameServer {
	public static final int DEFAULT_PORT = 8642;
	public static final String DEFAULT_ROOT = "stubs/server";
	public static final String DEFAULT_LOG = "target/game-server-posts.log";

	public record Post(String path, String body) {
	}

	private final int port;
	private final Path root;
	private final Path log;
	private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
	private HttpServer server;

	public GameServer(int port, File root, File log) {
		this.port = port;
		this.root = root.toPath().toAbsolutePath().normalize();
		this.log = log.toPath();
	}

	/** Starts a server on the port with the default folder and log. */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port, new File(DEFAULT_ROOT), new File(DEFAULT_LOG)).start();
	}

	public GameServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** What was POSTed so far, oldest first. */
	public List<Post> posts() {
		synchronized (posts) {
			return new ArrayList<Post>(posts);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		byte[] answer;
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			posts.add(new Post(path, body));
			Files.createDirectories(log.toAbsolutePath().getParent());
			Files.writeString(log, path + " " + body + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = root.resolve(path.substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				code = 404;
				answer = "Not found".getBytes(StandardCharsets.UTF_8);
			} else {
				answer = Files.readAllBytes(file);
				if (file.toString().endsWith(".txt")) {
					String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
					answer = new String(answer, StandardCharsets.UTF_8).replace("{base}", base)
							.getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Runs the server: arguments [port [folder [log]]]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File root = new File(args.length > 1 ? args[1] : DEFAULT_ROOT);
		File log = new File(args.length > 2 ? args[2] : DEFAULT_LOG);
		new GameServer(port, root, log).start();
		System.out.println("Game server on http://127.0.0.1:" + port + "/ serving " + root.getAbsolutePath());
	}
}
