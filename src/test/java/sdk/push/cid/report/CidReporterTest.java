/*
 * Runs a single-connection loopback server that reads one length-prefixed message and replies with
 * a fixed length-prefixed answer. It then builds CidReporter from that server's host:port. The
 * constructor does the exchange, so the test waits for the server thread and then checks the JSON
 * received and the app's last broadcast. The second test points the reporter at a port that has
 * just closed, and passes if construction does not throw.
 */
package sdk.push.cid.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.SdkMainService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.push.client.core.config.ClientIdentity;
import sdk.push.client.core.config.SdkConfig;

/**
 * The client-id report: made as soon as the reporter exists, it tells the push server this
 * device's client id, and what the server answers reaches the app as a pushed message.
 */
@RunWith(RobolectricTestRunner.class)
public class CidReporterTest {

    @Test
    public void theReportCarriesTheClientIdAndTheAnswerReachesTheApp() throws Exception {
        Robolectric.buildService(SdkMainService.class).create();
        byte[] answer = "1|7|t|t|c|0|1".getBytes(StandardCharsets.UTF_8);
        AtomicReference<String> received = new AtomicReference<String>();
        // Port 0 lets the system choose a free port, and a backlog of 1 fits the single expected
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread push = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // Framing is a 4-byte big-endian length from readInt, followed by that many bytes
                // of UTF-8 JSON.
                byte[] msg = new byte[in.readInt()];
                in.readFully(msg);
                received.set(new String(msg, StandardCharsets.UTF_8));
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            } catch (Exception e) {
                // A failure here ends only the server thread; the test then fails in the checks
                // below, because received stays unset.
                throw new RuntimeException(e);
            }
        });
        push.start();

        new CidReporter(server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
        // Waits at most 10 s for the exchange to finish.
        push.join(10000);
        // Closed after the join, so the port is freed whether or not a connection arrived.
        server.close();

        JSONObject report = new JSONObject(received.get());
        assertEquals(ClientIdentity.getCid(), report.getString("cid"));
        assertEquals(SdkConfig.appId, report.getString("appid"));
        assertEquals("1.5.0.0", report.getString("sdk_version"));

        // The answer reaches the app as the most recent broadcast, with action 10001 and the raw
        // answer bytes as payload.
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(10001, last.getIntExtra("action", 0));
        assertArrayEquals(answer, last.getByteArrayExtra("payload"));
    }

    @Test
    public void aServerThatCannotBeReachedLeavesNoReportAndNoError() throws Exception {
        // Opening and closing a socket gives a loopback port with nothing listening, so the
        // reporter's connect is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        // There is no assertion here; the test passes as long as the constructor returns without
        // throwing.
        new CidReporter(InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }
}
