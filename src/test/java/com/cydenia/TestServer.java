package com.cydenia;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 for the request tests. It answers "METHOD /path body" with an
 * X-Ad header: 500 under /fail, 404 under /missing, and under /slow only once release() is called.
 */
public class TestServer implements AutoCloseable {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch slow = new CountDownLatch(1);
	private final HttpServer server;

	public TestServer() throws IOException {
		// Port 0 lets the system pick a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String request = exchange.getRequestMethod() + " " + path + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(request);
			try {
				if (path.startsWith("/slow")) {
					// The wait is capped at ten seconds, so a test that never calls release()
					// still gets its reply.
					slow.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
			byte[] reply = request.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Ad", "yes");
			// The reply echoes the request, so tests can check what arrived. The status depends
			// only on the path prefix.
			exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : path.startsWith("/missing") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		// A pool of threads lets other requests be answered while one waits under /slow.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A port on this machine that nobody listens on. */
	public static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket closes on return, so nothing listens on the port. Another process could
			// take it before the test uses it.
			return socket.getLocalPort();
		}
	}

	public void release() {
		slow.countDown();
	}

	@Override
	public void close() {
		// Releasing first lets waiting /slow handlers finish before the stop.
		release();
		server.stop(0);
	}
}
