package com.eldato.XianMo_OL;

/**
 * A role's daily quest line: how far it got today and its steps, each counting what was done
 * toward it. The server day's rollover starts both again.
 */
public class DailyQuest {
    public int progress;
    public Count[] steps = new Count[0];

    /** A count of things done today. */
    public static class Count {
        public int count;
    }
}
