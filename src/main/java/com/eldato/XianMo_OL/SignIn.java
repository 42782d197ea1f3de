package com.eldato.XianMo_OL;

/**
 * The seven-day sign-in: the state of each day (0 not reached, 1 offered today, 2 its login
 * reward taken (the activity window's claim), 3 offered and missed), kept on the phone so a
 * restart shows the same days.
 */
public class SignIn {
    static final String STORE_KEY = "signin";
    private static final int[] dayStates = new int[8];

    public static int getDayState(int day) {
        return day >= 1 && day <= 7 ? dayStates[day] : 0;
    }

    public static void setDayState(int day, int state) {
        if (day >= 1 && day <= 7) {
            dayStates[day] = state;
        }
    }

    /** The days of the round whose login reward was already taken ("logina" of the role data). */
    public static void setClaimed(int[] days) {
        for (int i = 0; days != null && i < days.length; i++) {
            setDayState(days[i], 2);
        }
    }

    public static void save() {
        byte[] bytes = new byte[7];
        for (int day = 1; day <= 7; day++) {
            bytes[day - 1] = (byte) dayStates[day];
        }
        LocalStorage.save(STORE_KEY, bytes);
    }

    /** Reads the days back as they were saved. */
    public static void refresh() {
        byte[] bytes = LocalStorage.load(STORE_KEY);
        for (int day = 1; bytes != null && day <= 7 && day <= bytes.length; day++) {
            dayStates[day] = bytes[day - 1];
        }
    }
}
