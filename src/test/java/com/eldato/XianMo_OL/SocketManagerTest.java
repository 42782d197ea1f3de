/*
 * Checks SocketManager's push connection in two ways. The first test uses an in-process GameServer
 * that speaks the full protocol, and the second uses a bare ServerSocket that writes frames by
 * hand. connectable sets the static host and port on the shared SocketManager instance and records
 * replies, pushes and drops into thread-safe lists. The tests poll those lists, because the
 * socket's reader thread fills them. Because the instance and addresses are static, each test
 * relies on GameTestRunner's fresh sandbox.
 */
package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.server.Account;
import com.eldato.server.GameServer;
import com.eldato.server.Session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The push socket: the session id goes first and act 0 seeds the push sequence; pushes wait for
 * the scene to be ready and only the expected sequence is delivered; the heartbeat (353) tells the
 * server the last push accepted.
 */
@RunWith(GameTestRunner.class)
public class SocketManagerTest {

	private final List<String> replies = new CopyOnWriteArrayList<String>();
	private final List<String> pushes = new CopyOnWriteArrayList<String>();
	private final List<String> drops = new CopyOnWriteArrayList<String>();

	/**
	 * The address is set first, then three listeners are added to the shared instance; each turns
	 * its callback into a string in one of the lists.
	 */
	private SocketManager connectable(String host, int port) {
		SocketManager.host = host;
		SocketManager.port = port;
		SocketManager sm = SocketManager.getInstance();
		sm.setListener((id, status, text) -> replies.add(id + "," + status + "," + text));
		sm.setDisconnectListener((id, status, text) -> drops.add("dropped"));
		sm.addListener((act, text, ok, time) -> pushes.add(act + ":" + text));
		return sm;
	}

	@Test
	public void pushesWaitForTheSceneAndTheHeartbeatReportsTheLastAccepted() throws Exception {
		GameServer server = new GameServer().start();
		try {
			Session session = server.newSession(new Account(server.nextId(), "push", "pw"));
			NetRequest.setCustomServer(server.storeAddress(), server.host(), server.pushPort());
			SocketManager sm = connectable(server.host(), server.pushPort());
			sm.connect(session.key);
			// The act-0 reply reaches the reply listener with status 0 and the seed list ["0"].
			assertTrue("act 0 answers the session id", GameHarness.within(3000, () -> replies.contains("0,0,[\"0\"]")));
			assertTrue(sm.seqInitialized);

			assertTrue(server.push(session, 11, "first"));
			// For 700 ms, while ready is still false, the push must not be delivered.
			Thread.sleep(700);
			assertTrue("a push waits until the scene is ready", pushes.isEmpty());
			sm.ready = true;
			assertTrue(GameHarness.within(3000, () -> pushes.contains("11:first")));

			// The heartbeat is given the session key as the user id before it starts.
			GameData.userId = session.key;
			HeartbeatRunnable heartbeat = new HeartbeatRunnable(sm);
			Thread beat = new Thread(heartbeat);
			beat.setDaemon(true);
			beat.start();
			beat.interrupt(); // cuts the 30 s wait short: the heartbeat is sent at once
			assertTrue("the heartbeat reaches the server", GameHarness.within(5000, () -> server.received().contains(353)));
			// getInt falls back to -1 when the key is absent, so this waits until the heartbeat
			// has stored 0.
			assertTrue(GameHarness.within(3000, () -> session.getInt("core.acceptedPush", -1) == 0));
			heartbeat.stop();
			sm.disconnect();
		} finally {
			// The server is stopped even if an assertion fails.
			server.stop();
		}
	}

	@Test
	public void onlyTheExpectedSequenceIsDeliveredAcrossWrapAndReconnect() throws Exception {
		ServerSocket listen = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		try {
			SocketManager sm = connectable(listen.getInetAddress().getHostAddress(), listen.getLocalPort());
			sm.ready = true;
			sm.connect("S1");
			Socket socket = listen.accept();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// readUTF reads a 2-byte length followed by modified UTF-8, which is the form in which
			// the session id arrives.
			assertEquals("the session id comes first", "S1", in.readUTF());
			// The act-0 frame is a short act 0, a byte sequence 0 and then a UTF string with the
			// seed "126", unlike a push, which has an int length.
			out.writeShort(0);
			out.writeByte(0);
			out.writeUTF("[\"126\"]");
			// With seed 126 the trace runs: 126 is delivered, a second 126 is dropped, 127 is
			// delivered, -128 (127 + 1 in a signed byte) is delivered, 5 is dropped as not next,
			// and -127 is delivered. That leaves the next expected value at -126.
			push(out, 7, 126, "a");
			push(out, 7, 126, "again");
			push(out, 8, 127, "b");
			push(out, 9, -128, "c");
			push(out, 9, 5, "ahead");
			push(out, -9999, -127, "d");
			out.flush();
			assertTrue(GameHarness.within(3000, () -> pushes.size() == 4));
			assertEquals("[7:a, 8:b, 9:c, -9999:d]", pushes.toString());
			assertEquals(-126, sm.pushSeq);

			// Closing from the server side has to reach the disconnect listener exactly once.
			socket.close();
			assertTrue("a dropped connection is told", GameHarness.within(3000, () -> drops.size() == 1));

			sm.connect("S1");
			socket = listen.accept();
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			in.readUTF();
			out.writeShort(0);
			out.writeByte(0);
			// The seed "3" in this second act-0 reply does not replace the sequence, which stays
			// at -126.
			out.writeUTF("[\"3\"]");
			out.flush();
			assertTrue(GameHarness.within(3000, () -> replies.size() == 2));
			assertEquals("a reconnect keeps the sequence the client holds", -126, sm.pushSeq);

			sm.disconnect();
			// The 300 ms pause gives any drop notice time to arrive before the count is checked.
			Thread.sleep(300);
			assertEquals("an asked-for disconnect is not told as a drop", 1, drops.size());
			assertFalse(sm.seqInitialized);
			assertEquals(0, sm.pushSeq);
			socket.close();
		} finally {
			listen.close();
		}
	}

	/**
	 * A push frame is a short act, a byte sequence, an int length and the UTF-8 bytes. writeByte
	 * keeps the low 8 bits, so both 127 and -128 fit.
	 */
	private static void push(DataOutputStream out, int act, int seq, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeShort(act);
		out.writeByte(seq);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
