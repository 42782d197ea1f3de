/*
 * Holds the single TCP connection to host:port. connect writes the session id and starts a
 * SocketReader thread that turns incoming frames into listener calls. The act 0 handshake reply
 * seeds pushSeq and starts a HeartbeatRunnable. Pushes go to every entry in listeners, and act -1
 * replies go to responseQueue's head. disconnect sets closed so the loss it causes is not
 * reported, while a loss that was not requested reaches disconnectListener through onDisconnect.
 */
package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.Vector;

public class SocketManager {
	/**
	 * Static target, read by each connect call.
	 */
	public static String host = null;
	public static int port = 0;

	private static SocketManager instance = null;

	private Socket socket;
	/**
	 * Package-visible because SocketReader reads frames from it directly.
	 */
	DataInputStream input;
	private DataOutputStream output;
	/**
	 * Receives the act 0 handshake reply and, on a failed connect, (0, 1, message).
	 */
	TextListener listener; // 监听器
	/**
	 * Called with (0, 0, null) only when the connection drops without disconnect having been
	 * called.
	 */
	private TextListener disconnectListener;
	private SocketReader reader;
	/**
	 * While false, SocketReader holds each push frame, checking every 500 ms; clearListeners
	 * resets it.
	 */
	boolean ready; // 服务器可回调标志
	public boolean seqInitialized; // 标明本客户端的推送标记是否被初始化
	/**
	 * A byte, so incrementing past 127 wraps to -128; the heartbeat reports pushSeq - 1 as the
	 * last accepted push.
	 */
	public byte pushSeq; // 存放下一个可接收的推送标记

	/**
	 * Set for the length of one connect call, so a repeated call during an attempt does nothing.
	 */
	private boolean connecting;
	// 主动断开标识，防止本客户端主动断开时触发断开监听器
	private boolean closed;

	HeartbeatRunnable heartbeat;
	Timer timeoutTimer;

	private ResponseQueue pendingQueue = new ResponseQueue(this);
	/** 接收到服务器返回的内容后回调 **/
	ResponseQueue responseQueue = new ResponseQueue(this);

	/**
	 * Milliseconds to wait before the next connect, applied once and then reset to 0.
	 */
	private int delay;

	/** 推送消息监听器列表，收到推送时回调各监听器的onEvent方法 **/
	Vector listeners = new Vector();

	/**
	 * Reads exactly remaining bytes in chunks of at most 4096. For example, 10000 takes at least
	 * reads of 4096, 4096 and 1808. It returns null if the stream ends early or fails. That null
	 * then makes SocketReader's String constructor throw, which ends the reader through
	 * onDisconnect.
	 */
	final byte[] readFully(InputStream in, int remaining) {
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte[] result;
		try {
			while (remaining > 0) {
				int read = in.read(chunk, 0, Math.min(4096, remaining));
				if (read < 0)
					throw new IOException("stream ended early");
				buffer.write(chunk, 0, read);
				remaining -= read;
			}
 
			result = buffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Lazily created and unsynchronized, so the first call should come from one thread.
	 */
	public static SocketManager getInstance() {

		if (instance == null) {
			instance = new SocketManager();
		}

		return instance;
	}

	/**
	 * Streams are always closed; the listener is told only when closed is false.
	 */
	final void onDisconnect() {
		closeStreams();
		if (!closed && disconnectListener != null) {
			disconnectListener.onText(0, 0, (String) null);
		}

	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Feeds data to the push listeners with the flag false and the caller's time, skipping the
	 * sequence check and the ready wait.
	 */
	public void dispatchPush(int act, String strData, long time) {
		DebugLog.debug("Socket", "Socket -- 收到伪推送消息：" + act + "," + strData
				+ " | " + listeners.size());

		for (int i = 0; i < listeners.size(); ++i) {
			((ResultListener) listeners.get(i)).onEvent(act, strData, false,
					time);
		}

	}

	public void setListener(TextListener listener) {
		this.listener = listener;
	}

	/**
	 * Duplicates are found through Vector.indexOf, which uses equals, so an equal listener is not
	 * added twice.
	 */
	public void addListener(ResultListener newListener) {
		if (newListener == null) {
			DebugLog.debug("Socket", "要添加的监听为空");
		} else if (listeners.indexOf(newListener) != -1) {
			return;
		} else {
			listeners.add(newListener);
			DebugLog.verbose("Socket", "添加socket监听"
					+ newListener.getClass().getName());
		}
	}

	public synchronized void connect(String sessionId) {
		DebugLog.verbose("Socket", "connecting=" + connecting + ",delay="
				+ delay);
		if (!connecting) {

			// Cleared so that a later unrequested drop is reported again.
			connecting = true;
			closed = false;
			if (delay > 0) {
				DebugLog.verbose("Socket", delay / 1000 + "秒后连接socket服务器");

				try {
					// The sleep happens inside this synchronized method, blocking the calling
					// thread for delay milliseconds.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			delay = 0;
			Exception error;
			// A null session id ends the attempt without any listener callback.
			if (sessionId == null) {
				try {
					DebugLog.verbose("Socket", "sessionid为空");
					connecting = false;
					return;
				} catch (Exception e) {
					error = e;
				}
			} else {
				try {
					// Old streams and socket are closed quietly before a new socket replaces them.
					if (input != null)
						input.close();
					if (output != null)
						output.close();
					if (socket != null)
						socket.close();
				} catch (Exception ignored) {
					;
				}
				try {
					DebugLog.verbose("Socket", "开始连接socket服务器(" + host + ":"
							+ port + ")...");

					timeoutTimer = new Timer();
					// new Socket blocks with no timeout of its own, so the timer only warns; it is
					// cancelled when act 0 arrives or when the attempt fails.
					timeoutTimer.schedule(new ConnectTimeoutTask(this), 10000L);
					socket = new Socket(host, port);

					DebugLog.verbose("Socket", "TCP连接创建成功，获得socket对象"
							+ this.socket);
					input = new DataInputStream(socket.getInputStream());
					output = new DataOutputStream(socket.getOutputStream());
					// The session id is the first thing sent, as writeUTF's length-prefixed
					// string.
					output.writeUTF(sessionId);
					output.flush();
					// The previous reader's flag is cleared so that only the new thread keeps
					// looping.
					if (reader != null)
						reader.running = false;
					reader = new SocketReader(this);
					reader.start();
					DebugLog.debug("Socket", "连接socket服务器成功");
					// Returning here means only that TCP is open; the server's acceptance arrives
					// later as act 0.
					connecting = false;
					return;
				} catch (Exception e) {
					error = e;
				}
			}

			// Failure path: cancel the timer, close through onDisconnect (which may notify
			// disconnectListener), then send (0, 1, message) to listener.
			DebugLog.verbose("Socket", "连接socket服务器失败");
			DebugLog.verbose("Socket", error.toString());
			error.printStackTrace();
			if (timeoutTimer != null)
				timeoutTimer.cancel();
			connecting = false;
			onDisconnect();
			if (listener != null) {
				listener.onText(0, 1, "TCP连接失败");
			}
		}
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void printListeners() {
		DebugLog.verbose("Socket", "Socket监听列表");

		for (int i = 0; i < listeners.size(); ++i) {
			DebugLog.verbose("Socket", "添加socket监听"
					+ ((TextListener) listeners.get(i)).getClass().getName());
		}

		DebugLog.verbose("Socket", "---------------------");
	}

	public void setDisconnectListener(TextListener disconnectListener) {
		this.disconnectListener = disconnectListener;
	}

	/**
	 * ready is cleared too, so pushes wait until it is set again.
	 */
	public void clearListeners() {
		DebugLog.verbose("Socket", "清除全部socket监听对象");
		listeners.clear();
		this.ready = false;
	}

	/**
	 * closed is set first so onDisconnect, reached from the reader's exception, stays silent.
	 * Clearing the sequence makes the next act 0 reseed it. The heartbeat stops with the connection.
	 */
	public void disconnect() {
		DebugLog.verbose("Socket", "Socket主动断开");
		// Set before closing, because closing the socket makes the reader fail into onDisconnect,
		// which must then stay silent.
		closed = true;
		closeStreams();
		if (heartbeat != null)
			heartbeat.stop();
		this.seqInitialized = false;
		this.pushSeq = 0;
	}

	/**
	 * Closing the socket unblocks the reader's pending read with an exception. If any close
	 * throws, the remaining fields are not set to null.
	 */
	public void closeStreams() {
		try {
			if (reader != null) {
				reader.running = false;
			}

			if (socket != null) {
				socket.close();
			}

			if (input != null) {
				input.close();
			}

			if (output != null) {
				output.close();
			}

			reader = null;
			socket = null;
			input = null;
			output = null;

		} catch (Exception ex) {
			DebugLog.error("Socket", ex.toString());

		}

	}
}
