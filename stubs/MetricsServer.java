/*
 * Stand-in for the ARTIST metrics server, which can't be had here. A small working server on
 * loopback only: Login.action hands out a session cookie for a known account, Record.action stores
 * a record for a valid cookie, MetricsXML.action lists all records as XML, and each discovery
 * datagram on port 31335 is answered with the server's URL, sent to the sender's port 31336.
 *
 * Start: java stubs/MetricsServer.java PORT USERNAME:PASSWORD...
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MetricsServer {
	static final int DISCOVERY_PORT = 31335;
	static final int REPLY_PORT = 31336;

	private final Map<String, String> accounts = new HashMap<>();
	private final Set<String> cookies = ConcurrentHashMap.newKeySet();
	private final List<Map<String, String>> records = new CopyOnWriteArrayList<>();
	private final HttpServer http;
	private final DatagramSocket discovery;
	public final String url;

	public MetricsServer(int port, String... accounts) throws IOException {
		for (String account : accounts) {
			String[] pair = account.split(":", 2);
			this.accounts.put(pair[0], pair[1]);
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		url = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/";
		http.createContext("/Login.action", this::login);
		http.createContext("/Record.action", this::record);
		http.createContext("/MetricsXML.action", this::metrics);
		http.start();
		discovery = new DatagramSocket(new InetSocketAddress(loopback, DISCOVERY_PORT));
		Thread answering = new Thread(this::answerDiscovery, "discovery");
		answering.setDaemon(true);
		answering.start();
	}

	public void stop() {
		http.stop(0);
		discovery.close();
	}

	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String password = accounts.get(query.get("username"));
		if (password != null && password.equals(query.get("password"))) {
			String cookie = "session=" + UUID.randomUUID();
			cookies.add(cookie);
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		reply(exchange, 200, "");
	}

	private void record(HttpExchange exchange) throws IOException {
		if (!cookies.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")))) {
			reply(exchange, 403, "");
			return;
		}
		records.add(query(exchange));
		reply(exchange, 200, "");
	}

	// one <metric> a record, each of its fields (the type first) on a line of its own
	private void metrics(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metrics>\n");
		for (Map<String, String> record : records) {
			xml.append("<metric>\n");
			record.forEach((name, value) -> xml.append("  <").append(name).append('>').append(value
					.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(name).append(">\n"));
			xml.append("</metric>\n");
		}
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		reply(exchange, 200, xml.append("</metrics>\n").toString());
	}

	private void answerDiscovery() {
		byte[] reply = url.getBytes(StandardCharsets.UTF_8);
		DatagramPacket packet = new DatagramPacket(new byte[16], 16);
		try {
			while (true) {
				discovery.receive(packet);
				discovery.send(new DatagramPacket(reply, reply.length, packet.getAddress(), REPLY_PORT));
			}
		} catch (IOException closed) {
			// stopped
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		MetricsServer server = new MetricsServer(Integer.parseInt(args[0]),
				java.util.Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Metrics server at " + server.url);
	}
}
