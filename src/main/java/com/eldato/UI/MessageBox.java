/*
 * Builds a modal box whose parts depend on duration, question and checkLabel. The constructor
 * sizes the box from those parts and the wrapped body text, then layout centres it. Every public
 * show-style overload funnels into open with fixed arguments, and open hands the box to
 * UiRoot.showDialog. answer is the only exit: it marks the box closed, dismisses it through
 * UiRoot, then calls the callbacks. update drives the boxes that close on a timer.
 */
package com.eldato.UI;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's modal message box, shown above every window through UiRoot. It shows a title and a
 * text ('|' starts a new line; colour and picture tags as in NoteView) with an OK button, or OK
 * and Cancel for a question. OK runs the first callback, Cancel the second (each with its button
 * index, 0 or 1), after the box has closed. A question may carry a tick box ("don't ask again"),
 * whose callback is told 1 (ticked) or 0 just before OK's. A box shown for a duration has no
 * buttons: it closes by itself (or on a tap) and then runs its callback. The style and group
 * values some callers pass choose nothing here: every box is drawn alike.
 */
public class MessageBox extends Widget {

    static final String OK = "\u786e\u5b9a";
    static final String CANCEL = "\u53d6\u6d88";
    /**
     * Inner margin in pixels on all four sides. Half of it also sits between the content and the
     * buttons.
     */
    static final int PADDING = 16;

    final String title;
    final NoteView body;
    final ActionCallback okCallback;
    final ActionCallback cancelCallback;
    final ActionCallback checkCallback;
    final Button2 okButton;
    final Button2 cancelButton;
    final CheckBox checkBox;
    /**
     * Milliseconds before a timed box answers OK by itself. A value of 0 or less means a box with
     * buttons.
     */
    final long duration;
    /**
     * Wall-clock time of construction, which update measures duration against.
     */
    final long shownAt;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MessageBox(String title, String text, ActionCallback ok, ActionCallback cancel, boolean question,
            String checkLabel, ActionCallback check, boolean checked, long duration) {
        super(UiRoot.getContext());
        this.title = title;
        this.okCallback = ok;
        this.cancelCallback = cancel;
        this.checkCallback = check;
        this.duration = duration;
        this.shownAt = System.currentTimeMillis();
        paint.setTextSize(22);
        paint.setColor(Color.WHITE);
        // The width is the screen width less 40, capped at 480: 480 on an 800-wide screen, 360 on
        // a 400-wide one.
        int w = Math.min(UiRoot.getScreenWidth() - 40, 480);
        Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setTextSize(20);
        bodyPaint.setColor(Color.WHITE);
        // The body sits one PADDING in from each side. The box's height is taken from
        // getContentHeight after setText, not from the 0 given here.
        body = new NoteView(getContext(), bodyPaint, -1);
        body.setSize(w - PADDING * 2, 0);
        body.setText(text != null ? text : "", "|", -1);
        // A timed box never gets buttons or a tick box, whatever question and checkLabel say,
        // because all three branches test duration <= 0.
        if (duration <= 0) {
            okButton = new Button2(getContext());
            okButton.setText(OK);
            okButton.setSize(120, 44);
            okButton.setClickListener(new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    answer(true);
                    return true;
                }
            });
        } else {
            okButton = null;
        }
        if (question && duration <= 0) {
            cancelButton = new Button2(getContext());
            cancelButton.setText(CANCEL);
            cancelButton.setSize(120, 44);
            cancelButton.setClickListener(new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    answer(false);
                    return true;
                }
            });
        } else {
            cancelButton = null;
        }
        if (checkLabel != null && duration <= 0) {
            checkBox = new CheckBox(getContext());
            checkBox.setSize(24, 24);
            checkBox.setText(checkLabel);
            checkBox.setChecked(checked);
        } else {
            checkBox = null;
        }
        // Worked height: with a title, a body 60 high, a tick box 24 high and one OK button 44
        // high, the height is 16 + 32 + 60 + 16 + 34 + 60 = 218.
        int h = PADDING + (title != null && title.length() > 0 ? 32 : 0) + body.getContentHeight() + PADDING;
        if (checkBox != null) {
            h += checkBox.getHeight() + 10;
        }
        if (okButton != null) {
            // A Cancel button shares OK's row, so only OK's height is counted.
            h += okButton.getHeight() + PADDING;
        }
        setSize(w, h);
        setModal(true);
        // Must follow setSize, because centring reads getWidth and getHeight.
        layout();
    }

    /** Places the box at the centre of the screen and its parts inside it. */
    void layout() {
        // With an 800 x 480 screen and a 480 x 218 box, the box goes to (160, 131).
        setPosition((UiRoot.getScreenWidth() - getWidth()) / 2, (UiRoot.getScreenHeight() - getHeight()) / 2);
        int y = getY() + PADDING + (title != null && title.length() > 0 ? 32 : 0);
        body.setPosition(getX() + PADDING, y);
        y += body.getContentHeight();
        if (checkBox != null) {
            checkBox.setPosition(getX() + PADDING, y + 5);
            y += checkBox.getHeight() + 10;
        }
        if (okButton != null) {
            // With PADDING 16, the buttons sit 8 pixels below the content. The remaining 24 of the
            // 32 pixels of margin reserved in the height end up below them.
            y += PADDING / 2;
            if (cancelButton != null) {
                // Two buttons sit 20 pixels either side of the box's centre. In a 480-wide box at
                // x 160, OK spans 260 to 380 and Cancel 420 to 540.
                okButton.setPosition(getX() + getWidth() / 2 - okButton.getWidth() - 20, y);
                cancelButton.setPosition(getX() + getWidth() / 2 + 20, y);
            } else {
                okButton.setPosition(getX() + (getWidth() - okButton.getWidth()) / 2, y);
            }
        }
    }

    /** Closes the box and runs the callback of the chosen answer. */
    void answer(boolean ok) {
        // This guard makes answering happen once. A second tap, or a timer expiring after a tap,
        // runs no callback again.
        if (isClosed()) {
            return;
        }
        setClosed(true);
        // The box is marked closed and dismissed before any callback runs.
        UiRoot.getInstance().dismiss(this);
        if (ok) {
            if (checkCallback != null && checkBox != null) {
                // The tick box reports before OK's callback. On Cancel it reports nothing, so its
                // state is not passed on.
                checkCallback.onCallback(checkBox.isChecked() ? 1 : 0, null);
            }
            if (okCallback != null) {
                okCallback.onCallback(0, null);
            }
        } else if (cancelCallback != null) {
            cancelCallback.onCallback(1, null);
        }
    }

    public boolean isQuestion() {
        // A box is a question exactly when it has a Cancel button, so a timed box made as a
        // question reports false.
        return cancelButton != null;
    }

    @Override
    public void update() {
        // Polled on each update. A 3000 ms box shown at time t answers OK on the first update at
        // or after t + 3000.
        if (duration > 0 && System.currentTimeMillis() - shownAt >= duration) {
            answer(true);
        }
    }

    @Override
    public void drawFrame(GL10 gl) {
        // Dims the whole screen with half-transparent black before the box is drawn, so windows
        // below appear darkened.
        Graphics.get(gl).fillRect(gl, 0, 0, UiRoot.getScreenWidth(), UiRoot.getScreenHeight(), 0x80000000);
        Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xF0283848);
        if (title != null && title.length() > 0) {
            Graphics.get(gl).drawString(gl, title, getX() + getWidth() / 2, getY() + PADDING, 17, paint);
        }
        body.draw(gl);
        if (checkBox != null) {
            checkBox.draw(gl);
        }
        if (okButton != null) {
            okButton.draw(gl);
        }
        if (cancelButton != null) {
            cancelButton.draw(gl);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // A timed box has no buttons: any finger lift answers OK early, and other touch phases are
        // swallowed.
        if (okButton == null) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                answer(true);
            }
            return true;
        }
        // Touches go to the tick box first, then Cancel, then OK. Whatever none of them takes is
        // still consumed, so windows below get no touches while the box is up.
        if (checkBox != null && checkBox.onTouch(event)) {
            return true;
        }
        if (cancelButton != null && cancelButton.onTouch(event)) {
            return true;
        }
        okButton.onTouch(event);
        return true;
    }

    // ---- showing ----

    static MessageBox open(String title, String text, ActionCallback ok, ActionCallback cancel, boolean question,
            String checkLabel, ActionCallback check, boolean checked, long duration) {
        MessageBox box = new MessageBox(title, text, ok, cancel, question, checkLabel, check, checked, duration);
        UiRoot.getInstance().showDialog(box);
        return box;
    }

    /** A message with an OK button; ok runs when it is pressed. */
    public static MessageBox show(String title, String text, ActionCallback ok) {
        return open(title, text, ok, null, false, null, null, false, 0);
    }

    /** A question with OK and Cancel. */
    public static MessageBox show(String title, String text, ActionCallback ok, ActionCallback cancel) {
        return open(title, text, ok, cancel, true, null, null, false, 0);
    }

    /** A message with an OK button (every style is drawn alike). */
    public static MessageBox show(String title, String text, ActionCallback ok, int style) {
        return open(title, text, ok, null, false, null, null, false, 0);
    }

    /**
     * A message; with a duration (ms) above 0 it has no button and closes by itself. Style, group
     * and flags choose nothing here.
     */
    public static MessageBox show(String title, String text, ActionCallback ok, int style, long duration, int group,
            int flags) {
        return open(title, text, ok, null, false, null, null, false, duration);
    }

    public static MessageBox showMessage(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showMessage(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    public static MessageBox showAlert(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox alert(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showInfo(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showTip(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showTip(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    public static MessageBox showWarning(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showSimple(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showDialog(String title, String text, ActionCallback ok) {
        return show(title, text, ok);
    }

    public static MessageBox showDialog(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    public static MessageBox showDialog(String title, String text, ActionCallback ok, ActionCallback cancel) {
        return show(title, text, ok, cancel);
    }

    public static MessageBox showWithType(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    public static MessageBox showNotice(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    /**
     * Here duration comes last, while in show it comes before group and flags. The call passes it
     * into the right position.
     */
    public static MessageBox showNotice(String title, String text, ActionCallback ok, int style, int group, int flags,
            long duration) {
        return show(title, text, ok, style, duration, group, flags);
    }

    public static MessageBox showToast(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    public static MessageBox showToast(String title, String text, ActionCallback ok, int style, long duration, int group,
            int flags) {
        return show(title, text, ok, style, duration, group, flags);
    }

    public static MessageBox showTimed(String title, String text, ActionCallback ok, int style) {
        return show(title, text, ok, style);
    }

    public static MessageBox showTimed(String title, String text, ActionCallback ok, int style, long duration, int group,
            int flags) {
        return show(title, text, ok, style, duration, group, flags);
    }

    public static MessageBox showConfirm(String title, String text, ActionCallback ok, ActionCallback cancel) {
        return show(title, text, ok, cancel);
    }

    /**
     * group is dropped, and the box has no tick box.
     */
    public static MessageBox showConfirm(String title, String text, ActionCallback ok, ActionCallback cancel,
            int group) {
        return show(title, text, ok, cancel);
    }

    public static MessageBox confirm(String title, String text, ActionCallback ok, ActionCallback cancel) {
        return show(title, text, ok, cancel);
    }

    public static MessageBox showConfirmDialog(String title, String text, ActionCallback ok, ActionCallback cancel) {
        return show(title, text, ok, cancel);
    }

    /** A question with a tick box labelled checkLabel; check is told its state when OK is pressed. */
    public static MessageBox showConfirm(String title, String text, String checkLabel, ActionCallback ok,
            ActionCallback cancel, ActionCallback check, int group, int flags) {
        // The tick box always starts unticked here; showCheckConfirm is the variant that can start
        // ticked. group and flags are dropped.
        return open(title, text, ok, cancel, true, checkLabel, check, false, 0);
    }

    public static MessageBox confirm(String title, String text, String checkLabel, ActionCallback ok,
            ActionCallback cancel, ActionCallback check, int group, int flags) {
        return showConfirm(title, text, checkLabel, ok, cancel, check, group, flags);
    }

    public static MessageBox showConfirmWithOption(String title, String text, String checkLabel, ActionCallback ok,
            ActionCallback cancel, ActionCallback check, int group, int flags) {
        return showConfirm(title, text, checkLabel, ok, cancel, check, group, flags);
    }

    /** As showConfirm with a tick box, the box starting ticked when checked is 1. */
    public static MessageBox showCheckConfirm(String title, String text, String checkLabel, ActionCallback ok,
            ActionCallback cancel, ActionCallback check, int checked, int flags) {
        // Only a checked value of 1 starts the box ticked. Any other value, such as 2, leaves it
        // unticked.
        return open(title, text, ok, cancel, true, checkLabel, check, checked == 1, 0);
    }
}
