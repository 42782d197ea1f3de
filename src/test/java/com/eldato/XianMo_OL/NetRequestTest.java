/*
 * Tests NetRequest against a loopback server that runs on its own daemon thread. For each
 * connection, serve reads one HTTP request, records its body and arrival time, then answers with
 * the next entry of script. setUp waits until the game's start-up requests are answered before
 * pointing NetRequest at this server, so only the test's own requests reach it. The script, the
 * latch and the recording lists are shared between the server thread and the test thread. This is
 * why thread-safe collections are used, and why the tests poll with GameHarness.within instead of
 * reading them at once.
 */
package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.UI.MessageBox;
import com.eldato.UI.UiRoot;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The HTTP queue, against a loopback server of the test's own that answers as scripted: one
 * request at a time, the flag byte as status, the timeout indicator, a bad status, the retries.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class NetRequestTest {

	private GameHarness game;
	private ServerSocket listen;
	/** What the server answers next: "busy", "empty", "500", "hold", or "FLAG:text". */
	private final LinkedBlockingQueue<String> script = new LinkedBlockingQueue<String>();
	/**
	 * A "hold" entry makes the server wait on this latch for up to 10 s; tearDown counts it down
	 * so a held connection is never left waiting.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Request bodies, in the order they arrived.
	 */
	private final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
	/**
	 * Arrival times in milliseconds, one per body, used to measure the gap between retries.
	 */
	private final List<Long> times = new CopyOnWriteArrayList<Long>();
	/**
	 * Each delivered result, written as "id,status,text".
	 */
	private final List<String> delivered = new CopyOnWriteArrayList<String>();
	private final TextListener listener = (id, status, text) -> delivered.add(id + "," + status + "," + text);

	@Before
	public void setUp() throws Exception {
		game = new GameHarness().launch();
		// the start's own requests are served first: a request queued behind them is delivered last
		List<String> settled = new CopyOnWriteArrayList<String>();
		// The call sends 104 with two zero bytes and waits up to 10 s for any result.
		NetRequest.send(104, new byte[2], (id, status, text) -> settled.add(text));
		assertTrue(GameHarness.within(10000, () -> !settled.isEmpty()));
		// Port 0 lets the system pick a free port; the socket listens on loopback only, with a
		// backlog of 5.
		listen = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve);
		// A daemon thread blocked in accept cannot keep the JVM running after the tests end.
		t.setDaemon(true);
		t.start();
		NetRequest.setCustomServer("127.0.0.1:" + listen.getLocalPort() + "/t/", null, 0);
	}

	@After
	public void tearDown() throws Exception {
		// The latch is released before the socket closes, so a serve thread still holding a reply
		// finishes first.
		release.countDown();
		// Closing makes accept throw; the catch swallows it, and the loop ends because isClosed is
		// now true.
		listen.close();
		game.close();
	}

	private void serve() {
		while (!listen.isClosed()) {
			try (Socket s = listen.accept()) {
				InputStream in = s.getInputStream();
				int length = 0;
				String line;
				// Headers are read until the blank line. 15 is the length of "content-length:", so
				// "Content-Length: 11" gives 11; with no such header the body is empty.
				while (!(line = readLine(in)).isEmpty())
					if (line.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(line.substring(15).trim());
				byte[] body = new byte[length];
				// readFully blocks until exactly length bytes have arrived.
				new DataInputStream(in).readFully(body);
				times.add(System.currentTimeMillis());
				bodies.add(body);
				// poll waits up to 5 s; a null result gets the same empty 200 reply as "empty".
				String what = script.poll(5, TimeUnit.SECONDS);
				if ("hold".equals(what)) {
					release.await(10, TimeUnit.SECONDS);
					what = "1:held";
				}
				OutputStream out = s.getOutputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				int code = 200;
				// A reply body is one flag byte followed by UTF-8 text, except for "500" and
				// "empty", which send no body.
				if ("busy".equals(what)) {
					reply.write(1);
					reply.write("有请求正在处理".getBytes(StandardCharsets.UTF_8));
				} else if ("500".equals(what)) {
					code = 500;
				} else if (what != null && !"empty".equals(what)) {
					// Only one flag digit is read: "0:refused" becomes the byte 0 followed by
					// "refused", with the colon at index 1 skipped.
					reply.write(Integer.parseInt(what.substring(0, 1)));
					reply.write(what.substring(2).getBytes(StandardCharsets.UTF_8));
				}
				// Connection: close and an exact Content-Length tell the client where the reply
				// ends.
				out.write(("HTTP/1.1 " + code + " X\r\nContent-Length: " + reply.size() + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				reply.writeTo(out);
				out.flush();
			} catch (Exception e) {
				// the test closed the server
			}
		}
	}

	/**
	 * Reads bytes up to LF and drops CR, so both CRLF and bare LF work. At end of stream it
	 * returns the text read so far, which ends the header loop.
	 */
	private static String readLine(InputStream in) throws Exception {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				b.append((char) c);
		return b.toString();
	}

	private static boolean errorShown() {
		return UiRoot.getInstance().getTopDialog() instanceof MessageBox;
	}

	@Test
	public void oneRequestAtATimeTheFlagGivesTheStatusAndALateReplyShowsTheIndicator() throws Exception {
		script.add("hold");
		script.add("0:refused");
		// The server holds this first request, so 502 has to wait in the queue behind it.
		NetRequest.send(101, new byte[] { 0, 0, 7 }, listener, "first", true, false, 200L);
		NetRequest.send(502, new byte[] { 0, 0, 8 }, listener);
		assertTrue(GameHarness.within(3000, () -> bodies.size() == 1));
		assertTrue("a late reply shows the indicator",
				GameHarness.within(2000, () -> App.getInstance().getLoadingIndicator().isShowing()));
		assertEquals("the next request waits for the reply", 1, bodies.size());
		release.countDown();
		assertTrue(GameHarness.within(5000, () -> delivered.size() == 2));
		// The flag is turned around in the status: flag 1 ("held") gives status 0, and flag 0
		// ("refused") gives status 1.
		assertEquals("101,0,held", delivered.get(0));
		assertEquals("502,1,refused", delivered.get(1));
		assertFalse("the reply hides the indicator", App.getInstance().getLoadingIndicator().isShowing());
		// 101 goes without the time; the others carry it; the payload's own first two bytes are left out
		assertEquals(3, bodies.get(0).length);
		assertEquals(7, bodies.get(0)[2]);
		// 11 bytes less the 2-byte id and the one payload byte that is left leaves 8 bytes in
		// between for the time.
		assertEquals(11, bodies.get(1).length);
		// The id is read big-endian: (1 << 8) | 246 = 502.
		assertEquals(502, ((bodies.get(1)[0] & 0xff) << 8) | (bodies.get(1)[1] & 0xff));
		assertEquals(8, bodies.get(1)[10]);
	}

	@Test
	public void aBadStatusDeliversThreeShowsTheErrorAndDropsTheQueue() throws Exception {
		script.add("500");
		NetRequest.send(510, new byte[2], listener);
		NetRequest.send(511, new byte[2], listener);
		assertTrue(GameHarness.within(5000, () -> delivered.size() == 1));
		// Status 500 gives result status 3, and 510 gets no retry, since bodies ends at 2: 510 and
		// then 512.
		assertTrue(delivered.get(0).startsWith("510,3,"));
		assertTrue(GameHarness.within(2000, NetRequestTest::errorShown));
		script.add("1:next");
		NetRequest.send(512, new byte[2], listener);
		assertTrue("a later request starts at once", GameHarness.within(5000, () -> delivered.size() == 2));
		assertEquals("512,0,next", delivered.get(1));
		assertEquals("the queued request was dropped", 2, bodies.size());
	}

	@Test
	public void threeCountedRetriesApartAndTheBusyReplyIsNotCounted() throws Exception {
		script.add("busy");
		// One busy reply followed by four empty ones: the first empty is the counted attempt and
		// the other three are its retries.
		for (int i = 0; i < 4; i++)
			script.add("empty");
		NetRequest.send(520, new byte[2], listener);
		assertTrue(GameHarness.within(12000, () -> !delivered.isEmpty()));
		// The four gaps between the five requests take at least 5.6 s, which is within the 12 s
		// wait.
		assertEquals("the busy reply and three failures are retried", 5, bodies.size());
		assertTrue(delivered.get(0).startsWith("520,3,"));
		for (int i = 1; i < times.size(); i++)
			assertTrue("retries wait 1500 ms", times.get(i) - times.get(i - 1) >= 1400);
		assertTrue(errorShown());
	}
}
