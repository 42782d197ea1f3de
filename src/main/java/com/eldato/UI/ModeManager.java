package com.eldato.UI;

/**
 * The play mode of the role's daily quest line. In modes 2 and 5 the daily quest's progress and
 * the mode's times start again each day.
 */
public class ModeManager {
    private static int mode;
    private static int timesToday;

    public static int getMode() {
        return mode;
    }

    public static void resetDaily() {
        timesToday = 0;
    }
}
