package com.eldato.UI;

import com.eldato.XianMo_OL.ActionLogger;

/**
 * Records a statistics event (event 1: a new user logged in for the first time) with its label and
 * value in the action log file "stats".
 */
class StatsReporter {

    static void report(int event, String label, int value) {
        ActionLogger.logToFile("stats", event, 1, "事件" + event + "," + label + "," + value);
    }
}
