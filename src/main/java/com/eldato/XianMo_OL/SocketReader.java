/*
 * Reader thread that loops on frames starting with a short act. Act 0 carries a result byte and a
 * UTF string, and it seeds pushSeq and restarts the heartbeat. Positive acts and -9999 carry a
 * sequence byte, an int length and UTF-8 bytes, and go to every push listener. Other acts carry a
 * result byte and a UTF string; only -1 is delivered, to responseQueue's head. Listener calls run
 * under GLGameView.frameLock. Any exception ends the thread through onDisconnect.
 */
package com.eldato.XianMo_OL;

import java.net.SocketException;

import org.json.JSONArray;

class SocketReader extends Thread {

	boolean running;
	final SocketManager owner;

	SocketReader(SocketManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		this.running = true;
		try {
			// The loop ends when running is cleared or the manager drops its input stream.
			while (this.running && this.owner.input != null) {
				short act = this.owner.input.readShort();
				DebugLog.verbose("Socket", "Socket回调act=" + act);
				if (act == 0) {
					if (this.owner.timeoutTimer != null)
						this.owner.timeoutTimer.cancel();
					byte result = this.owner.input.readByte();
					String strData = this.owner.input.readUTF();
					DebugLog.verbose("Socket", "Socket回调result=" + result
							+ ",strData=" + strData);
					if (result == 0) {
						// The handshake data is a JSON array whose element 0 is the server's
						// sequence as a string.
						byte serverSeq = Byte
								.parseByte(new JSONArray(strData).getString(0));
						DebugLog.debug("Socket", "连接服务器成功|从服务器获取的推送标记："
								+ serverSeq);

						// Only the first handshake since disconnect seeds pushSeq. A later one
						// keeps the local value and logs a gap; for example, local 5 against
						// server 8 is logged as missing pushes.
						if (!this.owner.seqInitialized) {
							this.owner.pushSeq = serverSeq;
							this.owner.seqInitialized = true;
						}

						if (this.owner.pushSeq != serverSeq) {
							DebugLog.error("Socket", "有丢失的推送消息：总/接收=" + serverSeq
									+ "/" + this.owner.pushSeq);
						}
					}

					synchronized (GLGameView.frameLock) {
						if (this.owner.listener != null) {
							this.owner.listener.onText(0, result, strData);
						}
					}

					if (this.owner.heartbeat != null) {
						this.owner.heartbeat.stop();
					}

					// Each act 0 replaces the heartbeat, so only one runs per handshake.
					this.owner.heartbeat = new HeartbeatRunnable(this.owner);
					(new Thread(this.owner.heartbeat)).start();
				} else if (act > 0 || act == -9999) {
					while (!this.owner.ready) {
						Thread.sleep(500L);
					}

					byte seq = this.owner.input.readByte();
					int length = this.owner.input.readInt();
					byte[] bytes = this.owner.readFully(this.owner.input, length);
					String text = new String(bytes, "UTF-8");
					DebugLog.debug("Socket", "Socket -- 收到推送消息：" + act
							+ " , " + seq + " , " + text + " | "
							+ this.owner.listeners.size());

					// Only the expected sequence is delivered. With pushSeq 4, seq 4 goes out and
					// pushSeq becomes 5, while a repeated seq 3 is skipped. The payload has
					// already been read in both cases, so the stream stays aligned.
					if (this.owner.pushSeq == seq) {
						++this.owner.pushSeq;

						synchronized (GLGameView.frameLock) {
							for (int i = 0; i < this.owner.listeners.size(); ++i) {
								((ResultListener) this.owner.listeners.get(i))
										.onEvent(act, text, true,
												GameData.getServerTime());
							}
						}
					} else {
						DebugLog.error("Socket", "忽略重复的推送消息：" + seq);
					}
				} else {

					byte result = this.owner.input.readByte();
					String strData = this.owner.input.readUTF();
					DebugLog.debug("Socket", "Socket -- 收到推送消息：" + act + ","
							+ result + "," + strData);

					if (act == -1) {
						// Peeked, not polled, so the holder stays at the head during the callback.
						// An empty queue gives null and the next line throws, which ends the
						// reader.
						ResponseHolder holder = this.owner.responseQueue
								.peekTask();
						synchronized (GLGameView.frameLock) {
							if (holder.listener != null) {
								holder.listener.onText(act, result, strData);
							}
						}

						this.owner.responseQueue.pollTask();
					}
				}
			}
		} catch (SocketException e) {
			DebugLog.debug("Socket", "断开连接");
			DebugLog.error("Socket", e.toString());
			this.owner.onDisconnect();
			return;
		} catch (Exception e) {
			DebugLog.error("Socket", e.toString());
			e.printStackTrace();
			this.owner.onDisconnect();
			return;
		} finally {
			DebugLog.verbose("Socket", "SocketReader线程停止并退出");
			this.running = false;
		}

	}
}
