package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The top of the widget tree. It holds the windows that are open (in the order they were opened)
 * and, above them, the modal dialogs (message boxes). The game view calls draw(gl) once a frame
 * (after the scene) and gives it each touch with onTouch(event): the topmost dialog takes every
 * touch while one is open; else the windows are tried from the top down until one takes it.
 *
 * It is also the toolkit's hook to the app: the start code calls init(context, width, height)
 * with the activity and the screen size, which the toolkit needs for the soft keyboard and for
 * placing dialogs, and setCurrent(group) with the image group of the view it shows.
 */
public class UiRoot {

    private static final UiRoot INSTANCE = new UiRoot();
    private static Context context;
    private static int screenWidth = 800;
    private static int screenHeight = 480;
    private static int currentGroup = -1;

    private final List<Widget> windows = new ArrayList<Widget>();
    private final List<Widget> dialogs = new ArrayList<Widget>();

    /** Set by the start code: the activity and the size of the game surface. */
    public static void init(Context activity, int width, int height) {
        context = activity;
        if (width > 0 && height > 0) {
            screenWidth = width;
            screenHeight = height;
        }
    }

    /** The activity the toolkit works in (null before init). */
    public static Context getContext() {
        return context;
    }

    /**
     * The image group (see ImageLoader) of the view being shown: pictures loaded for it are
     * released with it. -1 (no group, kept) until the start code or a scene sets one.
     */
    public static int current() {
        return currentGroup;
    }

    public static void setCurrent(int group) {
        currentGroup = group;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static UiRoot getInstance() {
        return INSTANCE;
    }

    // ---- windows ----

    /** Opens a window on top of the others (moving it to the top if it is open already). */
    public void addWidget(Widget window) {
        if (window == null) {
            return;
        }
        synchronized (this) {
            windows.remove(window);
            windows.add(window);
        }
        window.setClosed(false);
    }

    public void show(Widget window) {
        addWidget(window);
        window.setVisible(true);
    }

    public void showWindow(Widget window) {
        show(window);
    }

    /** Takes a window off the screen and closes it. */
    public void removeWidget(Widget window) {
        boolean removed;
        synchronized (this) {
            removed = windows.remove(window);
        }
        if (removed) {
            window.close();
        }
    }

    /** Frees the images loaded in the given group (a window's own pictures). */
    public void releaseGroup(int group) {
        ImageLoader.releaseGroup(group);
    }

    /** Closes the window whose pictures were loaded in the given group, freeing them. */
    public void closeWindow(int group) {
        releaseGroup(group);
    }

    public void releaseWindow(int group) {
        releaseGroup(group);
    }

    public synchronized List<Widget> getWindows() {
        return new ArrayList<Widget>(windows);
    }

    // ---- dialogs ----

    /** Shows a modal dialog above everything. */
    public void showDialog(Widget dialog) {
        synchronized (this) {
            dialogs.remove(dialog);
            dialogs.add(dialog);
        }
        dialog.setClosed(false);
        dialog.setVisible(true);
    }

    /** Takes a dialog off the screen. */
    public synchronized void dismiss(Widget dialog) {
        dialogs.remove(dialog);
    }

    public synchronized Widget getTopDialog() {
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** Closes every dialog and window. */
    public void clear() {
        List<Widget> open;
        synchronized (this) {
            open = new ArrayList<Widget>(windows);
            windows.clear();
            dialogs.clear();
        }
        for (Widget w : open) {
            w.close();
        }
    }

    // ---- frame and touches ----

    /** Draws the windows, then the dialogs over them; windows and dialogs that closed drop out. */
    public void draw(GL10 gl) {
        List<Widget> ws;
        List<Widget> ds;
        synchronized (this) {
            dropClosed(windows);
            dropClosed(dialogs);
            ws = new ArrayList<Widget>(windows);
            ds = new ArrayList<Widget>(dialogs);
        }
        for (Widget w : ws) {
            w.update();
            w.draw(gl);
        }
        for (Widget d : ds) {
            d.update();
            d.draw(gl);
        }
    }

    private static void dropClosed(List<Widget> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isClosed()) {
                list.remove(i);
            }
        }
    }

    /**
     * Gives a touch to the topmost widget that takes it. Returns true when the toolkit used it
     * (the scene below should not see it).
     */
    public boolean onTouch(MotionEvent event) {
        Widget top;
        List<Widget> ws;
        synchronized (this) {
            top = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
            ws = new ArrayList<Widget>(windows);
        }
        if (top != null) {
            top.onTouch(event);
            return true;
        }
        for (int i = ws.size() - 1; i >= 0; i--) {
            Widget w = ws.get(i);
            if (!w.isVisible() || w.isClosed()) {
                continue;
            }
            if (w.onTouch(event) || w.isModal()) {
                return true;
            }
        }
        return false;
    }
}
