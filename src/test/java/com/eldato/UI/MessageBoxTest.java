/*
 * Tests modal message boxes on UiRoot. Each test builds boxes through MessageBox's static
 * factories and presses their buttons with synthetic down and up touches at widget centres. It
 * then checks the recorded callback entries in the shared calls list, in the order they fired.
 * setUp sizes the root to 800x480 and clears it, and tearDown clears it again, so no dialog left
 * by one test can be the top dialog of the next.
 */
package com.eldato.UI;

import static com.eldato.UI.ToolkitTouchTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.eldato.XianMo_OL.ActionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Message boxes: modal over every window, and their callbacks run for the button pressed. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    /**
     * Filled only by callbacks made by record, in the order they fire; the tests compare its
     * toString, so both content and order matter.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Each entry joins the label with the id the box passes, so record("ok") fired with id 0 adds
     * "ok0" and record("cancel") fired with id 1 adds "cancel1".
     */
    private ActionCallback record(final String name) {
        return new ActionCallback() {
            @Override
            public void onCallback(int id, String param) {
                calls.add(name + id);
            }
        };
    }

    @Before
    public void setUp() {
        // The 800x480 size matches the full-screen button built in the first test, so that button
        // covers every point a stray tap could reach.
        UiRoot.init(RuntimeEnvironment.getApplication(), 800, 480);
        UiRoot.getInstance().clear();
    }

    @After
    public void tearDown() {
        UiRoot.getInstance().clear();
    }

    /**
     * Taps the widget's centre, for example a widget at x 100 with width 60 is touched at x 130; a
     * down and an up at the same point make one press.
     */
    private static void press(Widget w) {
        int x = w.getX() + w.getWidth() / 2;
        int y = w.getY() + w.getHeight() / 2;
        UiRoot.getInstance().onTouch(touch(MotionEvent.ACTION_DOWN, x, y));
        UiRoot.getInstance().onTouch(touch(MotionEvent.ACTION_UP, x, y));
    }

    @Test
    public void okClosesTheMessageAndRunsItsCallback() {
        // Fills the whole root, so the tap at (5, 5) below would hit it unless the box above
        // blocks touches to everything beneath.
        Button2 behind = new Button2(RuntimeEnvironment.getApplication());
        behind.setSize(800, 480);
        // A one-element array lets the anonymous listener set a flag the test reads afterwards,
        // since captured locals must be effectively final.
        final boolean[] behindClicked = new boolean[1];
        behind.setClickListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                behindClicked[0] = true;
                return true;
            }
        });
        UiRoot.getInstance().addWidget(behind);

        // The '|' in the body splits it into the two lines asserted below.
        MessageBox box = MessageBox.show("\u63d0\u793a", "line one|line two", record("ok"));
        assertSame(box, UiRoot.getInstance().getTopDialog());
        assertFalse(box.isQuestion());
        assertEquals(2, box.body.getLineCount());

        // A tap beside the box reaches neither the box's button nor the window behind it.
        UiRoot.getInstance().onTouch(touch(MotionEvent.ACTION_DOWN, 5, 5));
        UiRoot.getInstance().onTouch(touch(MotionEvent.ACTION_UP, 5, 5));
        assertTrue(calls.isEmpty());
        assertFalse(behindClicked[0]);

        // The OK button reports id 0, and the callback runs as the box leaves the dialog stack.
        press(box.okButton);
        assertEquals("[ok0]", calls.toString());
        assertNull(UiRoot.getInstance().getTopDialog());
        assertTrue(box.isClosed());
    }

    @Test
    public void aQuestionRunsTheCallbackOfTheAnswerOnly() {
        // Pressing cancel runs only the cancel callback with id 1; the OK callback never fires.
        MessageBox box = MessageBox.showConfirm("", "sure?", record("ok"), record("cancel"));
        assertTrue(box.isQuestion());
        press(box.cancelButton);
        assertEquals("[cancel1]", calls.toString());

        calls.clear();
        // A null cancel callback is accepted; only the OK path is exercised here.
        box = MessageBox.confirm("", "sure?", record("ok"), null);
        press(box.okButton);
        assertEquals("[ok0]", calls.toString());
        // A second press finds the box gone and runs nothing more.
        box.answer(true);
        assertEquals(1, calls.size());
    }

    @Test
    public void theTickBoxIsReportedBeforeOk() {
        // The tick callback reports 1 for ticked and runs before OK's callback, giving "tick1"
        // ahead of "ok0".
        MessageBox box = MessageBox.showConfirm("", "sure?", "no more", record("ok"), null, record("tick"), 0, 0);
        press(box.checkBox);
        assertTrue(box.checkBox.isChecked());
        press(box.okButton);
        assertEquals("[tick1, ok0]", calls.toString());

        calls.clear();
        // Passing 1 here starts the box ticked, so the press unticks it and OK then reports
        // "tick0" first.
        box = MessageBox.showCheckConfirm("", "sure?", "no more", record("ok"), record("cancel"), record("tick"), 1, 0);
        assertTrue(box.checkBox.isChecked());
        press(box.checkBox);
        press(box.okButton);
        assertEquals("[tick0, ok0]", calls.toString());
    }

    @Test
    public void aTimedBoxHasNoButtonAndClosesByItself() throws InterruptedException {
        // A timed box builds no OK button; the 1 given as its duration is shorter than the 5 ms
        // sleep below.
        MessageBox box = MessageBox.showToast("", "done", record("ok"), 0, 1L, 0, 0);
        assertNull(box.okButton);
        Thread.sleep(5);
        // No frame loop runs in this test, so update is called by hand to let the box see its time
        // has passed and run its callback with id 0.
        box.update();
        assertEquals("[ok0]", calls.toString());
        assertNull(UiRoot.getInstance().getTopDialog());
    }

    @Test
    public void boxesStackAndTheNewestTakesTheTouches() {
        // Each new box goes on top of the stack, and only the top one receives touches; closing it
        // exposes the one below.
        MessageBox first = MessageBox.show("", "first", record("first"));
        MessageBox second = MessageBox.show("", "second", record("second"));
        assertSame(second, UiRoot.getInstance().getTopDialog());
        press(second.okButton);
        assertSame(first, UiRoot.getInstance().getTopDialog());
        press(first.okButton);
        assertEquals("[second0, first0]", calls.toString());
    }
}
