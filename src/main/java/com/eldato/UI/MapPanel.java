package com.eldato.UI;

/**
 * The big map panel: the free travels taken today, which start again when the server day rolls
 * over.
 */
public class MapPanel {
    static int travelsToday;

    public static void resetDaily() {
        travelsToday = 0;
    }
}
