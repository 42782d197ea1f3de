/*
 * Robolectric tests for how touches reach widgets. UiRoot sends a press to the topmost visible,
 * open widget under it, and a widget turns a press followed by a release on itself into a call to
 * its click listener. The tests share the recorder listener, which logs clicked widgets in order,
 * and the UiRoot singleton, which is set up at 800x480 and cleared before and after each test so
 * widgets from one test never reach the next. Other tests cover touch listeners, modal widgets and
 * dialogs, scrolling lists with stepped scrolls, and check boxes and option groups; touch and tap
 * are also used by TextInputTest.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Touches routed from the root to the topmost widget that takes them, and turned into clicks. */
@RunWith(RobolectricTestRunner.class)
public class ToolkitTouchTest {

    private Context context;
    /**
     * The recorder fills this list; tests check its order and size to learn which widget got each
     * click and that no other did.
     */
    private final List<Widget> clicked = new ArrayList<Widget>();
    private final ClickListener recorder = new ClickListener() {
        @Override
        public boolean onClick(Widget widget) {
            clicked.add(widget);
            // Returns true to say the click was handled.
            return true;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UiRoot.init(context, 800, 480);
        UiRoot.getInstance().clear();
    }

    @After
    public void tearDown() {
        UiRoot.getInstance().clear();
    }

    static MotionEvent touch(int action, int x, int y) {
        // Down time, event time and meta state are all 0; only the action and the point matter
        // here.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Sends a press and a release at the same point and returns whether the press was taken; the
     * release's result is ignored.
     */
    static boolean tap(UiRoot root, int x, int y) {
        boolean down = root.onTouch(touch(MotionEvent.ACTION_DOWN, x, y));
        root.onTouch(touch(MotionEvent.ACTION_UP, x, y));
        return down;
    }

    private Button2 button(int x, int y, int w, int h) {
        Button2 b = new Button2(context);
        b.setPosition(x, y);
        b.setSize(w, h);
        b.setClickListener(recorder);
        return b;
    }

    @Test
    public void aLabelledButtonWithoutSizeTakesTapsUntilAPictureSizesIt() {
        Button2 close = new Button2(context);
        close.setText("关闭");
        close.setPosition(700, 40);
        close.setClickListener(recorder);
        UiRoot.getInstance().addWidget(close);
        // No size was set, yet a tap 10 pixels inside its position reaches the button and is
        // taken.
        assertTrue(tap(UiRoot.getInstance(), 710, 50));
        assertSame(close, clicked.get(0));

        close.setImage(new com.eldato.engine.graphics.Image(
                android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)));
        // The picture's 30x20 bitmap becomes the button's size.
        assertEquals(30, close.getWidth());
        assertEquals(20, close.getHeight());
    }

    @Test
    public void aTapOnOverlappingWindowsClicksOnlyTheTopOne() {
        Button2 lower = button(100, 100, 200, 100);
        Button2 upper = button(150, 120, 200, 100);
        UiRoot.getInstance().addWidget(lower);
        UiRoot.getInstance().addWidget(upper);

        // (200,150) lies in lower's 100..300 by 100..200 and in upper's 150..350 by 120..220; only
        // upper, added last and so on top, is clicked.
        assertTrue(tap(UiRoot.getInstance(), 200, 150));
        assertEquals(1, clicked.size());
        assertSame(upper, clicked.get(0));

        // Only the lower window lies under this point.
        assertTrue(tap(UiRoot.getInstance(), 110, 110));
        // x 110 lies left of upper's edge at 150, so lower gets this click.
        assertSame(lower, clicked.get(1));

        // Nothing lies here: the scene below gets the touch.
        assertFalse(tap(UiRoot.getInstance(), 700, 400));
        // The count is still 2 because the empty point reached no widget.
        assertEquals(2, clicked.size());
    }

    @Test
    public void aPressIsAClickOnlyWhenReleasedOnTheWidget() {
        Button2 b = button(10, 10, 100, 40);
        // (20,20) is inside the button's 10..110 by 10..50.
        assertTrue(b.onTouch(touch(MotionEvent.ACTION_DOWN, 20, 20)));
        assertTrue(b.isPressed());
        b.onTouch(touch(MotionEvent.ACTION_MOVE, 300, 300));
        // Moving off the widget drops the pressed state, so the later release is no click.
        assertFalse(b.isPressed());
        b.onTouch(touch(MotionEvent.ACTION_UP, 300, 300));
        assertTrue(clicked.isEmpty());

        // A release without a press on the widget is no click either.
        b.onTouch(touch(MotionEvent.ACTION_UP, 20, 20));
        assertTrue(clicked.isEmpty());

        b.setEnabled(false);
        // A disabled button refuses the press, and the release then clicks nothing.
        assertFalse(b.onTouch(touch(MotionEvent.ACTION_DOWN, 20, 20)));
        b.onTouch(touch(MotionEvent.ACTION_UP, 20, 20));
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void aTouchListenerSeesTouchesBeforeTheClick() {
        Button2 b = button(10, 10, 100, 40);
        final List<Integer> actions = new ArrayList<Integer>();
        b.setTouchListener(new TouchListener() {
            @Override
            public boolean onTouch(Widget widget, MotionEvent event) {
                actions.add(event.getAction());
                // The listener takes only the release and returns false for the press.
                return event.getAction() == MotionEvent.ACTION_UP;
            }
        });
        b.onTouch(touch(MotionEvent.ACTION_DOWN, 20, 20));
        b.onTouch(touch(MotionEvent.ACTION_UP, 20, 20));
        // Both the press and the release reach the listener before the widget's own handling.
        assertEquals(2, actions.size());
        // The listener took the release, so there is no click.
        assertTrue(clicked.isEmpty());
        // A touch off the widget does not reach its listener.
        b.onTouch(touch(MotionEvent.ACTION_DOWN, 400, 400));
        // (400,400) lies outside the button, so the listener is not called.
        assertEquals(2, actions.size());
    }

    @Test
    public void aModalWindowOrADialogKeepsTouchesFromWhatIsBelow() {
        // below covers the whole 800x480 screen, so without the modal widget every tap would click
        // it.
        Button2 below = button(0, 0, 800, 480);
        Widget modal = new Widget(context);
        modal.setPosition(300, 300);
        modal.setSize(10, 10);
        modal.setModal(true);
        UiRoot.getInstance().addWidget(below);
        UiRoot.getInstance().addWidget(modal);
        // (50,50) lies outside the 10x10 modal widget at 300,300; the tap is still taken, but
        // below is not clicked.
        assertTrue(tap(UiRoot.getInstance(), 50, 50));
        assertTrue(clicked.isEmpty());

        UiRoot.getInstance().removeWidget(modal);
        Widget dialog = new Widget(context);
        UiRoot.getInstance().showDialog(dialog);
        // A dialog shown through the root blocks below in the same way, with no size or position
        // set.
        assertTrue(tap(UiRoot.getInstance(), 50, 50));
        assertTrue(clicked.isEmpty());

        UiRoot.getInstance().dismiss(dialog);
        tap(UiRoot.getInstance(), 50, 50);
        // Once the dialog is dismissed and the modal widget removed, below gets the click.
        assertSame(below, clicked.get(0));
    }

    @Test
    public void closedAndHiddenWindowsTakeNoTouches() {
        Button2 b = button(0, 0, 100, 100);
        UiRoot.getInstance().addWidget(b);
        b.setVisible(false);
        // A hidden button takes no press, so tap returns false; a closed one acts the same below.
        assertFalse(tap(UiRoot.getInstance(), 50, 50));
        b.setVisible(true);
        b.setClosed(true);
        assertFalse(tap(UiRoot.getInstance(), 50, 50));
        assertTrue(clicked.isEmpty());
    }

    @Test
    public void aListGivesTapsToItsItemsAndScrollsOnADrag() {
        ButtonListener list = new ButtonListener(context);
        list.setPosition(0, 0);
        list.setSize(200, 100);
        for (int i = 0; i < 5; i++) {
            list.addItem(button(0, 0, 200, 40));
        }
        // Five 40-high items with spacing 10 make content 5*40 + 4*10 = 240 high in a list 100
        // high.
        list.setSpacing(10);
        // Rows start at 0, 50, 100, 150, 200: the third row is at 100..140 until scrolled.
        list.onTouch(touch(MotionEvent.ACTION_DOWN, 50, 60));
        list.onTouch(touch(MotionEvent.ACTION_UP, 50, 60));
        // y 60 falls in row 1 at 50..90.
        assertSame(list.getItem(1), clicked.get(0));

        list.onTouch(touch(MotionEvent.ACTION_DOWN, 50, 90));
        list.onTouch(touch(MotionEvent.ACTION_MOVE, 50, 40));
        list.onTouch(touch(MotionEvent.ACTION_UP, 50, 40));
        assertEquals("a drag is no tap", 1, clicked.size());
        // Dragging from y 90 to 40 scrolls by 50, and the release clicks nothing.
        assertEquals(50, list.getScrollY());

        list.onTouch(touch(MotionEvent.ACTION_DOWN, 50, 60));
        list.onTouch(touch(MotionEvent.ACTION_UP, 50, 60));
        // Scrolled by 50, y 60 is content y 110, which falls in row 2 at 100..140.
        assertSame(list.getItem(2), clicked.get(1));

        // The scroll stops at the end of the content (240 long, 100 shown).
        list.onTouch(touch(MotionEvent.ACTION_DOWN, 50, 90));
        list.onTouch(touch(MotionEvent.ACTION_MOVE, 50, -900));
        // The drag asks for far more, but the scroll stops at 240 - 100 = 140.
        assertEquals(140, list.getScrollY());
    }

    @Test
    public void aScrollStartedWithAListenerTellsItWhereItEnded() {
        ButtonListener list = new ButtonListener(context);
        list.setAlignment(1);
        list.setSize(100, 50);
        for (int i = 0; i < 3; i++) {
            list.addItem(button(0, 0, 100, 50));
        }
        final int[] ended = {-1};
        // Starts a scroll toward 100 that advances on each stepScroll call, with a listener for
        // where it ends.
        list.scrollTo(100, 40f, new GlRenderable() {
            @Override
            public void onScrollFinished(ButtonListener l, int position) {
                ended[0] = position;
            }
        });
        list.stepScroll();
        list.stepScroll();
        // Two steps of 40 reach 80, short of 100, so the listener has not been told yet.
        assertEquals(-1, ended[0]);
        list.stepScroll();
        // A third step of 40 would pass 100; the listener gets the target, 100.
        assertEquals(100, ended[0]);
        // The items are as wide as the list, 100, so position 100 is page 1 of the 3 items.
        assertEquals(1, list.getCurrentPage());
        assertEquals(3, list.getPageCount());

        // a drag ends a running scroll where it stands, and its listener is told
        list.scrollTo(0, 40f, new GlRenderable() {
            @Override
            public void onScrollFinished(ButtonListener l, int position) {
                ended[0] = position;
            }
        });
        list.stepScroll();
        list.onTouch(touch(MotionEvent.ACTION_DOWN, 50, 25));
        list.onTouch(touch(MotionEvent.ACTION_MOVE, 10, 25));
        // One step moved the scroll from 100 to 60; the drag stops it there and the listener gets
        // 60.
        assertEquals(60, ended[0]);
    }

    @Test
    public void aToggleAndACheckBoxFlipBeforeTheirListenerRuns() {
        final boolean[] seen = new boolean[1];
        final CheckBox box = new CheckBox(context);
        box.setSize(20, 20);
        box.setClickListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // Reads the state inside the listener, so true shows the box flipped before its
                // listener ran.
                seen[0] = box.isChecked();
                return true;
            }
        });
        box.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 5));
        box.onTouch(touch(MotionEvent.ACTION_UP, 5, 5));
        assertTrue(seen[0]);
        box.setClickable(false);
        box.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 5));
        box.onTouch(touch(MotionEvent.ACTION_UP, 5, 5));
        // With clicking off, the second tap does not flip the box back.
        assertTrue(box.isChecked());

        OptionGroup group = new OptionGroup();
        OptionItem a = new OptionItem(context);
        OptionItem b = new OptionItem(context);
        a.setSize(20, 20);
        b.setSize(20, 20);
        b.setPosition(0, 30);
        group.add(a);
        group.add(b);
        a.setSelected(true);
        b.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 35));
        b.onTouch(touch(MotionEvent.ACTION_UP, 5, 35));
        // Tapping b selects it in the group and unselects a.
        assertSame(b, group.getSelected());
        assertFalse(a.isSelected());
        // None of these taps leaves a dialog open on the root.
        assertNull(UiRoot.getInstance().getTopDialog());
    }
}
