// Stand-in for the redeem-code server that shop.CoinsAsyncTask calls (address: the redeem_url
// string, a setting pointing at this machine). Answers GET <path>?code=CODE&id=ID with one line:
// "OK n" for a valid code worth n coins that this id has not used yet, "REDEEMED" for one it has,
// "INVALID" for a code not in the table; 400 without both parameters. It keeps its own table of
// valid codes and of the codes each id has redeemed, in memory. main() starts it for a run where
// redeem_url points, with its valid codes given as CODE=coins arguments.
package com.garmerio.redeem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RedeemServer {

	private final Map<String, Integer> codes = new HashMap<String, Integer>();
	private final Set<String> redeemed = new HashSet<String>();
	private final HttpServer server;

	/** Listens on this machine's loopback address at the given port and path, once started. */
	public RedeemServer(int port, String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, this::handle);
	}

	/** Makes code valid, worth coins. */
	public synchronized void addCode(String code, int coins) {
		codes.put(code, coins);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String code = query.get("code");
		String id = query.get("id");
		int status = 200;
		String answer;
		if (!"GET".equals(exchange.getRequestMethod()) || code == null || id == null) {
			status = 400;
			answer = "BAD REQUEST";
		} else {
			answer = redeem(code, id);
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String redeem(String code, String id) {
		Integer coins = codes.get(code);
		if (coins == null)
			return "INVALID";
		if (!redeemed.add(code + "\n" + id))
			return "REDEEMED";
		return "OK " + coins;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null)
			return query;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	public static void main(String[] args) throws IOException {
		RedeemServer s = new RedeemServer(8765, "/redeem");
		for (String arg : args) {
			int eq = arg.indexOf('=');
			s.addCode(arg.substring(0, eq), Integer.parseInt(arg.substring(eq + 1)));
		}
		s.start();
		System.out.println("Redeem server listening on http://127.0.0.1:8765/redeem");
	}
}
