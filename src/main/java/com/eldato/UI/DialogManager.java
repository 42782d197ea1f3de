package com.eldato.UI;

import com.eldato.XianMo_OL.Countdown;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game's countdowns: each one added here is updated once a frame (update() is called by
 * the frame loop) until it finishes or is removed. A finished countdown drops out.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();
    private final List<Countdown> countdowns = new ArrayList<Countdown>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public static DialogManager get() {
        return INSTANCE;
    }

    /** Starts updating a countdown (once, however often it is added). */
    public synchronized void add(Countdown countdown) {
        if (countdown != null && !countdowns.contains(countdown)) {
            countdowns.add(countdown);
        }
    }

    public void addCountdown(Countdown countdown) {
        add(countdown);
    }

    public void addDialog(Countdown countdown) {
        add(countdown);
    }

    public void addTimer(Countdown countdown) {
        add(countdown);
    }

    public void show(Countdown countdown) {
        add(countdown);
    }

    public void register(Countdown countdown) {
        add(countdown);
    }

    /** Stops updating a countdown. */
    public synchronized void remove(Countdown countdown) {
        countdowns.remove(countdown);
    }

    public void removeCountdown(Countdown countdown) {
        remove(countdown);
    }

    public void removeDialog(Countdown countdown) {
        remove(countdown);
    }

    public void removeTimer(Countdown countdown) {
        remove(countdown);
    }

    public void unregister(Countdown countdown) {
        remove(countdown);
    }

    /** Drops every countdown. */
    public synchronized void closeAll() {
        countdowns.clear();
    }

    /**
     * Leaves the countdowns of one mode (Countdown.setMode): those of that mode are dropped, the
     * others keep running. The herb garden gives its own garden's timers mode 1 and a visited
     * garden's mode 2, and drops mode 2 when it closes.
     */
    public synchronized void setDialogMode(int mode) {
        for (Countdown c : new ArrayList<Countdown>(countdowns)) {
            if (c.getMode() == mode) {
                countdowns.remove(c);
            }
        }
    }

    public synchronized boolean contains(Countdown countdown) {
        return countdowns.contains(countdown);
    }

    /** Updates each running countdown (paused ones wait); finished ones drop out. */
    public void update() {
        List<Countdown> running;
        synchronized (this) {
            running = new ArrayList<Countdown>(countdowns);
        }
        for (Countdown c : running) {
            if (!c.isPaused()) {
                c.update();
            }
            if (c.isFinished()) {
                remove(c);
            }
        }
    }
}
