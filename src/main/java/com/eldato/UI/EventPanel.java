package com.eldato.UI;

import com.eldato.engine.GameUtil;

/**
 * The timed events of the day, from /data/event.txt ("event:" rows, tab
 * separated), loaded with the other tables at start.
 */
public class EventPanel {
    static String[][] rows;

    public static void loadConfig() {
        rows = GameUtil.parseSection(GameUtil.readText("/data/event.txt"), "event:", "end", null, "\t");
    }
}
