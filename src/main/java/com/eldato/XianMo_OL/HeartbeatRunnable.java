package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Every 30 s sends request 353 with the session key and the last accepted push sequence, until
 * stop() (the socket disconnected); a stop during the sleep sends nothing more.
 */
class HeartbeatRunnable implements Runnable {

	private volatile boolean running = true;
	final SocketManager owner;

	HeartbeatRunnable(SocketManager owner) {
		this.owner = owner;
	}

	public void stop() {
		this.running = false;
	}

	@Override
	public void run() {
		DebugLog.verbose("HTTP", "线程对象" + this + "的心跳启动");

		while (this.running) {
			try {
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!this.running)
				break;

			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeShort(353);
				out.writeUTF(GameData.userId != null ? GameData.userId : "");
				// pushSeq - 1 is the last accepted sequence. writeByte keeps the low 8 bits, so a
				// pushSeq of -128 sends 127.
				out.writeByte(this.owner.pushSeq - 1);
				NetRequest.send(353, buffer.toByteArray(), new HeartbeatListener(
						this));
			} catch (IOException e) {
				e.printStackTrace();
			}

			DebugLog.verbose("HTTP", "线程对象" + this + "发送心跳包");
		}

		DebugLog.verbose("HTTP", "线程对象" + this + "的心跳停止");
	}
}
