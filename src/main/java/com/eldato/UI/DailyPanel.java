package com.eldato.UI;

/**
 * The daily activities panel: the activities done today, which start again when the server day
 * rolls over.
 */
public class DailyPanel {
    static int[] doneToday = new int[0];

    public static void resetDaily() {
        doneToday = new int[0];
    }
}
