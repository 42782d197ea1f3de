package com.eldato.XianMo_OL;

import java.util.HashMap;

/**
 * Counts the player's paid actions by event id and kind for this run (17 is a draw paid in
 * ingots), and notes each in the debug log.
 */
public class Statistics {
    private static final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    private Statistics() {
    }

    public static synchronized void record(int id, int type) {
        String key = id + "_" + type;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
        DebugLog.verbose("统计", "事件" + id + "(" + type + ")第" + counts.get(key) + "次");
    }
}
