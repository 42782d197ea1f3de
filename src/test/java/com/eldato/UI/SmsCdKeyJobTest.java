/*
 * Sends hand-built SMS broadcasts to the running game while its login screen shows the activation
 * page, then checks which of them put a code into that page's input and into the view's last login
 * name. setUp points the view's prefix at the test's sender before launch, waits for the cover
 * state and opens the page. Each message is packed by deliverPdu and sent through the main
 * activity as an SMS_RECEIVED broadcast in 3gpp format.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.MainActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The SMS CD-key job: on the login screen's activation page, the activation code that comes by SMS
 * from the activation number (LoginView.cdKeyPrefix) reaches SmsCdKeyReceiver through the
 * manifest's SMS_RECEIVED broadcast and fills the code field; other senders and texts without a
 * code leave it alone.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SmsCdKeyJobTest {

    private static final String NUMBER = "10658888";
    private GameHarness game;
    private LoginView view;

    @Before
    public void setUp() throws Exception {
        // The prefix is set before launch, so the receiver compares senders against the test's
        // number from the first message on.
        LoginView.cdKeyPrefix = NUMBER;
        game = new GameHarness().launch();
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateCover, 300));
        view = LoginView.getInstance();
        view.openActivate();
        // The code input exists only once the activation page is open, so the test waits for it
        // before any message is sent.
        assertTrue(game.framesUntil(() -> view.activationCodeInput != null, 20));
    }

    @After
    public void tearDown() {
        // The harness here is not a JUnit rule, so it is closed by hand after each test.
        game.close();
    }

    private void receive(String sender, String text) throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { deliverPdu(sender, text) });
        sms.putExtra("format", "3gpp");
        MainActivity.instance.sendBroadcast(sms);
        // Two frames let the receiver's change reach the view before the test asserts.
        game.frames(2);
    }

    @Test
    public void theCodeFromTheActivationNumberFillsTheField() throws Exception {
        receive(NUMBER, "您的激活码：AB12CD，请在游戏中输入");
        assertEquals("AB12CD", view.activationCodeInput.getText());
        assertEquals("AB12CD", view.lastLoginName);
    }

    @Test
    public void otherSendersAndTextsWithoutACodeAreIgnored() throws Exception {
        receive("10086", "您的激活码：ZZ99，请输入");
        // A code marker with no closing comma, and a text with no marker at all, must leave the
        // field empty just as a message from another sender does.
        receive(NUMBER, "激活码：没有逗号结尾");
        receive(NUMBER, "欢迎来到游戏，祝您愉快");
        assertEquals("", view.activationCodeInput.getText());
        assertNull(view.lastLoginName);
    }

    /** A GSM SMS-DELIVER PDU (no service centre, UCS-2 text) as the phone hands it to receivers. */
    static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length byte counts digits, not bytes. The digits are packed two per byte
        // with the low nibble first, and 0xF fills an odd last one: "10086" gives 0x01, 0x80,
        // 0xF6. The sender must therefore be all decimal digits.
        pdu.write(sender.length());
        pdu.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            int lo = sender.charAt(i) - '0';
            int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write((hi << 4) | lo);
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] time = { 0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x23 };
        pdu.write(time, 0, time.length);
        // UTF-16BE takes two bytes a character, and the length byte counts bytes. Since write(int)
        // keeps only the low eight bits, the text must stay under 128 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
