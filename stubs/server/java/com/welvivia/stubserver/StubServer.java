package com.welvivia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: answers every route with HTTP 200 and the app's JSON envelope,
 * from an in-memory state seeded per start. Route "/x" is BaseUrls.URL_X lower-cased.
 */
public class StubServer {
	/** Handles one request; reads params from q and fills q.out (or q.raw). */
	interface Handler {
		void handle(Req q) throws Exception;
	}

	/** A business error: answered as HTTP 200 with this errorCode. */
	static class Fail extends RuntimeException {
		Fail(String code) {
			super(code);
		}
	}

	volatile State st;
	/** Test hook: while true every request fails with HTTP 503, as when the server can't be reached. */
	public volatile boolean offline;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer() throws IOException {
		st = State.seeded();
		Api.register(this);
		Im.register(this);
		Web.register(this);
		Accounts.register(this);
		Tasks.register(this);
		Leaves.register(this);
		Payments.register(this);
		Points.register(this);
		Dailies.register(this);
		Posts.register(this);
		Messages.register(this);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server listening on " + s.url());
	}

	/** Starts a server with a fresh seeded state on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** Drops all state and loads the seed again (tests start each case from it). */
	public void reset() throws IOException {
		st = State.seeded();
	}

	/** Test hook: the SMS code last "sent" to phoneNo (sign-up or password reset) and not used yet, or null. */
	public String smsCode(String phoneNo) {
		return Accounts.code(st, phoneNo);
	}

	/** Test hook: the company admin approves the pending join request of phoneNo; false when there is none. */
	public boolean approveJoin(String phoneNo) {
		return Accounts.approve(st, phoneNo);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Registers route "/" + name (lower case). */
	void on(String name, Handler h) {
		routes.put("/" + name.toLowerCase(), h);
	}

	/** Registers a handler for every path under prefix. */
	void under(String prefix, Handler h) {
		prefixes.put(prefix, h);
	}

	private void serve(HttpExchange ex) throws IOException {
		if (offline) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		try {
			Req q = new Req(this, ex);
			String path = ex.getRequestURI().getPath();
			Handler h = routes.get(path.toLowerCase());
			for (Map.Entry<String, Handler> p : prefixes.entrySet()) {
				if (h == null && path.startsWith(p.getKey())) {
					h = p.getValue();
				}
			}
			State st = this.st;
			synchronized (st) {
				try {
					if (h == null) {
						throw new Fail("NoSuchApi");
					}
					h.handle(q);
				} catch (Fail f) {
					q.fail(f.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					q.fail("SystemError");
				}
			}
			q.send();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}
