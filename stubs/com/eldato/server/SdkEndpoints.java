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
 * body (HttpSender), kept as text in stats(), answered 200.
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
