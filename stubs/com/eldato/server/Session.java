package com.eldato.server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Stand-in server (see GameServer): a logged-in session, its current role and its push socket. */
public class Session extends Record {
	public final String key;
	public final Account account;
	public Role role;
	/** Sequence of the next push (the client accepts only this one next). */
	private byte pushSeq;
	private Socket socket;
	private DataOutputStream out;

	Session(String key, Account account) {
		this.key = key;
		this.account = account;
	}

	synchronized void attachPush(Socket socket, DataOutputStream out) throws IOException {
		closePush();
		this.socket = socket;
		this.out = out;
		out.writeShort(0);
		out.writeByte(0);
		out.writeUTF("[\"" + pushSeq + "\"]");
		out.flush();
	}

	synchronized void detachPush(Socket socket) {
		if (this.socket == socket) {
			this.socket = null;
			this.out = null;
		}
	}

	synchronized void closePush() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		socket = null;
		out = null;
	}

	public synchronized boolean isPushConnected() {
		return out != null;
	}

	/** Sends a push (act > 0) with the next sequence; false when no socket is connected. */
	public synchronized boolean push(int act, String text) {
		if (out == null)
			return false;
		try {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			out.writeShort(act);
			out.writeByte(pushSeq);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
			pushSeq++;
			GameServer.log("push " + act + " -> " + key + ": " + text);
			return true;
		} catch (IOException e) {
			closePush();
			return false;
		}
	}
}
