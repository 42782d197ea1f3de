package com.eldato.UI;

import com.eldato.engine.GameUtil;

/**
 * The chat channels and their limits, from /data/chat.txt ("channel:" rows, tab
 * separated), loaded with the other tables at start.
 */
public class ChatPanel {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/chat.txt"), "channel:", "end", null, "\t");
    }
}
