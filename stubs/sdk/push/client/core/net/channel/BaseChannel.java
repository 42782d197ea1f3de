package sdk.push.client.core.net.channel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * STAND-IN for the push SDK (outside code that can't be had here): a channel to the push server
 * at "host:port". send(msg) writes one frame (int length, bytes), reads the server's one frame
 * back and hands it to dispatch.
 */
public abstract class BaseChannel {
	protected final String serverAddr;

	protected BaseChannel(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public abstract int getType();

	public abstract void dispatch(byte[] msg);

	public void send(byte[] msg) throws IOException {
		int colon = serverAddr.lastIndexOf(':');
		String host = serverAddr.substring(0, colon);
		int port = Integer.parseInt(serverAddr.substring(colon + 1));
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), 10000);
			socket.setSoTimeout(10000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(msg.length);
			out.write(msg);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			dispatch(reply);
		} finally {
			socket.close();
		}
	}
}
