/*
 * Checks TipPanel's chat rules on the panel singleton, which setUp readies and empties before each
 * test. Messages are read back as the JSONObjects that addChatMessage stores in messageLists, one
 * list per page. wrapText turns a message's markup into a Vector of lines; each line is a Vector
 * of ChatSegment whose kind, extra and widths carry colours, voice clips and links. The static
 * tip, chat and quick-phrase tables are checked directly.
 */
package com.eldato.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.engine.GameUtil;

import java.util.Vector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat panel's rules: where a message goes, how its markup is cut into lines, and the tables. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    private TipPanel panel;

    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        TipPanel.init(RuntimeEnvironment.getApplication());
        panel = TipPanel.getInstance();
        // The panel comes from getInstance, so clearing keeps one test's messages out of the next.
        panel.clear();
    }

    /**
     * Joins the text of every segment in a line, so a line compares as one string however it was
     * split.
     */
    private static String text(Vector line) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < line.size(); i++) {
            b.append(((ChatSegment) line.elementAt(i)).text);
        }
        return b.toString();
    }

    @Test
    public void aMessageGoesToThePageOfItsChannelAndAPageKeepsTheNewestFifty() {
        panel.addChatMessage(3, "青云", 5001, 1, null, 0, 0, "你好", null, 0, null, 0, 2, 0, 0);
        // Channel 3 lands on page 2, and the svip argument 2 is stored as "svip".
        JSONObject o = (JSONObject) panel.messageLists[2].lastElement();
        assertEquals("你好", o.optString("content"));
        assertEquals(3, o.optInt("channel"));
        assertEquals(2, o.optInt("svip"));
        assertTrue(panel.hasMessage());
        // a channel the panel lacks goes to the world page
        panel.addChatMessage(9, null, 0, 0, null, 0, 0, "公告", null, 0, null, 0, 0, 0);
        assertEquals("公告", ((JSONObject) panel.messageLists[0].lastElement()).optString("content"));
        // Page 0 already holds 公告, so MAX_MESSAGES + 6 messages arrive. Dropping the oldest six
        // (公告 and 第0句 to 第4句) leaves 第5句 first.
        for (int i = 0; i < TipPanel.MAX_MESSAGES + 5; i++) {
            panel.addChatMessage(1, "青云", 5001, 1, null, 0, 0, "第" + i + "句", null, 0, null, 0, 0, 0);
        }
        assertEquals(TipPanel.MAX_MESSAGES, panel.messageLists[0].size());
        assertEquals("第5句", ((JSONObject) panel.messageLists[0].firstElement()).optString("content"));
    }

    @Test
    public void aVoiceClipLeadsItsMessageAsATappableSegment() {
        panel.addChatMessage(1, "青云", 5001, 1, null, 0, 0, "听", null, 0, "k1", 3, 0, 0, 0);
        String content = ((JSONObject) panel.messageLists[0].lastElement()).optString("content");
        // A width of 1000 keeps the short content on one line.
        Vector lines = panel.wrapText(content, 1000, panel.paint);
        ChatSegment voice = (ChatSegment) ((Vector) lines.elementAt(0)).elementAt(0);
        // The voice segment is kind 2, holds the clip key in extra, and shows the 3-second length
        // as text.
        assertEquals(2, voice.kind);
        assertEquals("k1", voice.extra);
        assertEquals("[语音3秒]听", text((Vector) lines.elementAt(0)));
    }

    @Test
    public void markupBecomesLinksColoursAndLinesNoWiderThanAsked() {
        // The segments are the red span (index 0), 看 (1) and the link (2). A colour segment keeps
        // its colour in widths[0], and a link segment keeps its bracketed numbers there.
        Vector lines = panel.wrapText("<0xffff0000>红</>看<a=[9,42]>观看战报</>", 1000, panel.paint);
        Vector line = (Vector) lines.elementAt(0);
        ChatSegment red = (ChatSegment) line.elementAt(0);
        assertEquals(0, red.kind);
        assertEquals(0xffff0000, red.widths[0]);
        ChatSegment link = (ChatSegment) line.elementAt(2);
        assertEquals(3, link.kind);
        assertArrayEquals(new int[] { 9, 42 }, link.widths);
        // a line is cut where the next character would pass the width
        int width = GameUtil.stringWidth(panel.paint, "一二三");
        // A width of exactly three characters cuts the seven into 一二三, 四五六 and 七.
        Vector cut = panel.wrapText("一二三四五六七", width, panel.paint);
        assertEquals(3, cut.size());
        assertEquals("一二三", text((Vector) cut.elementAt(0)));
        assertEquals("七", text((Vector) cut.elementAt(2)));
    }

    @Test
    public void theTablesGiveTipsAndQuickPhrases() {
        assertEquals("跨服争霸报名即将截止", TipPanel.tips[2][1]);
        // This is an identity check, so both names must refer to the same array object.
        assertTrue(TipPanel.entries == TipPanel.chatTable);
        assertEquals("大家好！", panel.items[0]);
        // Choosing quick phrase 1 copies it into the input box.
        panel.onSelect(1);
        assertEquals("求组队", panel.input.getText());
        assertFalse(panel.isBlockedName("青云"));
    }
}
