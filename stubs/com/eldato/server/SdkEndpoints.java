package com.eldato.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN (written for runs and tests, beside GameServer): the two outside endpoints of the sdk
 * glue, on loopback. The push server: one frame (int length, bytes) in, the client-id report
 * (CidReporter), kept in reports(); one frame back, the next pass-through message queued with
 * queueMessage (none: an empty frame). The analytics receiver: POST /stats/ with a gzipped JSON
 * body (HttpSender), kept as text in stats(), answered 200. The activity web pages
 * (ActitivitisesWap, its addresses under the server list's host:port/ as data/wapaddress.txt names
 * them): GET /wap/count?serverId=N, {"msg": the activities server N runs}; GET /wap/page?…&serverId=N
 * &playerId=ID…, a page naming role ID of server N and the activities it runs (an unknown role: a
 * page saying so).
 */
public final class SdkEndpoints {

	private final List<String> reports = new ArrayList<String>();
	private final List<String> stats = new ArrayList<String>();
	private final List<byte[]> messages = new ArrayList<byte[]>();
	private final String host;
	private final int httpPort;
	private ServerSocket push;

	private SdkEndpoints(String host, int httpPort) {
		this.host = host;
		this.httpPort = httpPort;
	}

	/** The endpoints of a started server. */
	public static SdkEndpoints of(GameServer server) {
		return (SdkEndpoints) server.data.get("sdk.endpoints");
	}

	static void start(GameServer server, HttpServer http) throws IOException {
		SdkEndpoints e = new SdkEndpoints(server.host(), http.getAddress().getPort());
		http.createContext("/stats/", e::serveStats);
		http.createContext("/wap/", ex -> serveWap(server, ex));
		e.push = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(e::acceptPush, "stand-in-push-server");
		t.setDaemon(true);
		t.start();
		server.data.put("sdk.endpoints", e);
	}

	static void stop(GameServer server) {
		SdkEndpoints e = of(server);
		if (e == null)
			return;
		try {
			e.push.close();
		} catch (IOException ignored) {
		}
	}

	/** host:port of the push server. */
	public String pushAddress() {
		return host + ":" + push.getLocalPort();
	}

	/** The address the analytics agent posts to. */
	public String statsUrl() {
		return "http://" + host + ":" + httpPort + "/stats/";
	}

	public synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}

	public synchronized List<String> stats() {
		return new ArrayList<String>(stats);
	}

	/** A pass-through message for the next report's answer. */
	public synchronized void queueMessage(String text) {
		messages.add(text.getBytes(StandardCharsets.UTF_8));
	}

	private void acceptPush() {
		while (!push.isClosed()) {
			try (Socket s = push.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] msg = new byte[in.readInt()];
				in.readFully(msg);
				byte[] answer;
				synchronized (this) {
					reports.add(new String(msg, StandardCharsets.UTF_8));
					answer = messages.isEmpty() ? new byte[0] : messages.remove(0);
				}
				GameServer.log("push report " + new String(msg, StandardCharsets.UTF_8) + " -> " + answer.length + " bytes");
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
			} catch (IOException ex) {
				// closed, or a client that went away
			}
		}
	}

	/** The activities server serverId runs: the exchange's timed one on each server of the list. */
	private static List<String> activities(GameServer server, int serverId) {
		List<String> out = new ArrayList<String>();
		for (org.json.JSONArray row : LoginHandlers.servers(server))
			if (row.optInt(0) == serverId)
				out.add("充值有礼：活动期间单笔充值即可领取");
		return out;
	}

	private static void serveWap(GameServer server, HttpExchange ex) throws IOException {
		java.util.Map<String, String> query = new java.util.HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		int serverId = Integer.parseInt(query.getOrDefault("serverId", "0"));
		List<String> running;
		Role role = null;
		synchronized (server) {
			running = activities(server, serverId);
			for (Account a : server.accounts.values())
				for (Role r : a.roles)
					if (String.valueOf(r.id).equals(query.get("playerId")) && r.getInt("login.serverId", 0) == serverId)
						role = r;
		}
		String body;
		if (ex.getRequestURI().getPath().startsWith("/wap/count")) {
			body = "{\"msg\":" + running.size() + "}";
		} else if (role == null) {
			body = "<html><body><p>没有该角色</p></body></html>";
		} else {
			StringBuilder page = new StringBuilder("<html><body><h1>" + role.name + "的活动</h1><ul>");
			for (String a : running)
				page.append("<li>").append(a).append("</li>");
			body = page.append("</ul></body></html>").toString();
		}
		GameServer.log("GET " + ex.getRequestURI() + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private void serveStats(HttpExchange ex) throws IOException {
		int code = 200;
		try (InputStream in = new GZIPInputStream(ex.getRequestBody())) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				text.write(buf, 0, n);
			synchronized (this) {
				stats.add(text.toString("UTF-8"));
			}
			GameServer.log("stats " + text.toString("UTF-8"));
		} catch (IOException e) {
			code = 400;
		}
		ex.sendResponseHeaders(code, -1);
		ex.close();
	}
}
