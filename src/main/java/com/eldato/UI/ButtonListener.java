package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A scrolling list of widgets: the items are laid out one after another, top to bottom
 * (orientation 0) or left to right (orientation 1), with a gap between them, and the list scrolls
 * along that direction when dragged. A touch that moves less than TAP_SLOP is a tap
 * and goes to the item under it, which it selects. Scrolls started with a GlRenderable tell it
 * where they ended.
 */
public class ButtonListener extends Widget {

    /** A touch that moves less than this many pixels is a tap, not a drag. */
    static final int TAP_SLOP = 10;

    protected final List<Widget> items = new ArrayList<Widget>();
    protected int orientation;
    protected int gap;
    protected int margin;
    protected int anchor;
    protected int rowHeight;
    /** Index of the selected (last tapped) item (-1 none); the recharge panel's amount check sets it directly. */
    protected int selected = -1;
    protected boolean scrolling;
    protected int scroll;
    protected boolean scrollEnabled = true;
    private float scrollTarget = -1;
    private float scrollSpeed;
    private GlRenderable scrollListener;
    private int lastX;
    private int lastY;
    private int moveDistance;
    private boolean tracking;
    private Widget touched;

    public ButtonListener(Context context) {
        super(context);
    }

    // ---- items ----

    public void addItem(Widget item) {
        items.add(item);
    }

    public void add(Widget item) {
        addItem(item);
    }

    public void addView(Widget item) {
        addItem(item);
    }

    public void addChild(Widget item) {
        addItem(item);
    }

    /** Makes content the list's only item. */
    public void setContent(Widget content) {
        clearItems();
        addItem(content);
    }

    public void setAdapter(Widget content) {
        setContent(content);
    }

    public void insertItem(int index, Widget item) {
        items.add(Math.max(0, Math.min(index, items.size())), item);
    }

    public void removeChild(Widget item) {
        items.remove(item);
    }

    public void removeItem(Widget item) {
        removeChild(item);
    }

    public void clearItems() {
        items.clear();
        selected = -1;
        scroll = 0;
    }

    public void clear() {
        clearItems();
    }

    public void removeAllItems() {
        clearItems();
    }

    public List<Widget> getItems() {
        return items;
    }

    public Widget getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public Widget get(int index) {
        return getItem(index);
    }

    public Widget getChildAt(int index) {
        return getItem(index);
    }

    public Widget getPanel(int index) {
        return getItem(index);
    }

    public Widget getChild(int index) {
        return getItem(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public int size() {
        return getItemCount();
    }

    public int getCount() {
        return getItemCount();
    }

    public int getChildCount() {
        return getItemCount();
    }

    /** Selects the item at index (the others are unselected) and scrolls it into view. */
    public void setSelectedIndex(int index) {
        selected = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
        }
        Widget w = getItem(index);
        if (w != null) {
            int start = itemStart(index);
            int extent = getExtent();
            if (start < scroll) {
                setScroll(start);
            } else if (extent > 0 && start + itemLength(w) > scroll + extent) {
                setScroll(start + itemLength(w) - extent);
            }
        }
    }

    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void select(int index) {
        setSelectedIndex(index);
    }

    public void setDefaultIndex(int index) {
        setSelectedIndex(index);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getSelected() {
        return getSelectedIndex();
    }

    // ---- layout ----

    /** 0 lays items top to bottom and scrolls vertically, 1 left to right and horizontally. */
    public void setAlignment(int orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        setAlignment(orientation);
    }

    public void setScrollMode(int orientation) {
        setAlignment(orientation);
    }

    public void setMode(int orientation) {
        setAlignment(orientation);
    }

    public void setLayoutMode(int orientation) {
        setAlignment(orientation);
    }

    public void setScrollType(int orientation) {
        setAlignment(orientation);
    }

    public void setVertical(boolean vertical) {
        setAlignment(vertical ? 0 : 1);
    }

    /** The gap between items (the screens set it under this name too). */
    public void setColumns(int gap) {
        setSpacing(gap);
    }

    public void setColumnCount(int gap) {
        setSpacing(gap);
    }

    /** Gap between items along the scroll direction. */
    public void setSpacing(int spacing) {
        this.gap = spacing;
    }

    public int getSpacing() {
        return gap;
    }

    public void setRowSpacing(int spacing) {
        setSpacing(spacing);
    }

    public void setItemSpacing(int spacing) {
        setSpacing(spacing);
    }

    public void setColumnGap(int spacing) {
        setSpacing(spacing);
    }

    public void setRowGap(int spacing) {
        setSpacing(spacing);
    }

    public void setHorizontalGap(int spacing) {
        setSpacing(spacing);
    }

    public void setVerticalGap(int spacing) {
        setSpacing(spacing);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setMarginX(int margin) {
        setMargin(margin);
    }

    public void setMarginY(int margin) {
        setMargin(margin);
    }

    public int getPadding() {
        return margin;
    }

    public int getMargin() {
        return margin;
    }

    /** 17 (top, centre) centres the items across the list's width. */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setGravity(int anchor) {
        setAnchor(anchor);
    }

    /** Makes the list as tall as the given number of rows of its first item. */
    public void setVisibleRows(int rows) {
        Widget first = getItem(0);
        int rh = rowHeight > 0 ? rowHeight : first != null ? first.getHeight() : 0;
        if (rh > 0) {
            setSize(getWidth(), rows * rh + Math.max(0, rows - 1) * gap + margin * 2);
        }
    }

    /** Fixed height of each row (0: each item's own height). */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /** A width below 0 means as wide as the widest item. */
    @Override
    public int getWidth() {
        int w = super.getWidth();
        if (w >= 0) {
            return w;
        }
        int max = 0;
        for (Widget item : items) {
            max = Math.max(max, item.getWidth());
        }
        return max + margin * 2;
    }

    /** Places the items again for the current scroll position. */
    public void relayout() {
        layoutItems();
    }

    private int itemLength(Widget w) {
        if (orientation == 0) {
            return rowHeight > 0 ? rowHeight : w.getHeight();
        }
        return w.getWidth();
    }

    /** Offset of the item along the scroll direction. */
    private int itemStart(int index) {
        int start = margin;
        for (int i = 0; i < index && i < items.size(); i++) {
            start += itemLength(items.get(i)) + gap;
        }
        return start;
    }

    /** Length of everything the list holds along its scroll direction. */
    public int getContentLength() {
        if (items.isEmpty()) {
            return 0;
        }
        int last = items.size() - 1;
        return itemStart(last) + itemLength(items.get(last)) + margin;
    }

    @Override
    public int getContentHeight() {
        return orientation == 0 ? getContentLength() : getHeight();
    }

    /** Visible length along the scroll direction. */
    public int getExtent() {
        return orientation == 0 ? getHeight() : getWidth();
    }

    private int maxScroll() {
        return Math.max(0, getContentLength() - getExtent());
    }

    /** Places each item for the current scroll position. */
    protected void layoutItems() {
        for (int i = 0; i < items.size(); i++) {
            Widget w = items.get(i);
            int along = itemStart(i) - scroll;
            if (orientation == 0) {
                int side = anchor == 17 ? (getWidth() - w.getWidth()) / 2 : margin;
                w.setPosition(getX() + side, getY() + along);
            } else {
                w.setPosition(getX() + along, getY() + margin);
            }
        }
    }

    // ---- scrolling ----

    private void setScroll(int value) {
        scroll = Math.max(0, Math.min(value, maxScroll()));
    }

    public void scrollTo(int position) {
        scrollTarget = -1;
        setScroll(position);
    }

    public void setScrollOffset(int position) {
        scrollTo(position);
    }

    public void setOffset(int position) {
        scrollTo(position);
    }

    public void setScrollY(int position) {
        scrollTo(position);
    }

    public void setScrollPosition(int position) {
        scrollTo(position);
    }

    /** With false a drag no longer scrolls the list (taps still reach the items). */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public int getScrollX() {
        return scroll;
    }

    public int getScrollY() {
        return scroll;
    }

    public int getScrollOffset() {
        return scroll;
    }

    public int getOffset() {
        return scroll;
    }

    /**
     * Scrolls to position at speed pixels a frame; when it gets there the listener is told (with
     * the position it ended at).
     */
    public void scrollTo(int position, float speed, GlRenderable listener) {
        scrollTarget = Math.max(0, Math.min(position, maxScroll()));
        scrollSpeed = speed > 0 ? speed : 1;
        scrollListener = listener;
        scrolling = true;
    }

    public void smoothScrollTo(int position, float speed, GlRenderable listener) {
        scrollTo(position, speed, listener);
    }

    public void animateScrollTo(int position, float speed, GlRenderable listener) {
        scrollTo(position, speed, listener);
    }

    public void animateTo(int position, float speed, GlRenderable listener) {
        scrollTo(position, speed, listener);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /** Ends the running scroll and tells its listener where it stopped. */
    private void finishScroll() {
        scrollTarget = -1;
        scrolling = false;
        GlRenderable l = scrollListener;
        scrollListener = null;
        if (l != null) {
            l.onScrollFinished(this, scroll);
        }
    }

    /** Moves one step of a running scroll; ends it (telling its listener) at the target. */
    protected void stepScroll() {
        if (scrollTarget < 0) {
            return;
        }
        float d = scrollTarget - scroll;
        if (Math.abs(d) <= scrollSpeed) {
            scroll = (int) scrollTarget;
            finishScroll();
        } else {
            scroll += (int) Math.signum(d) * (int) Math.ceil(scrollSpeed);
        }
    }

    /** Page the list rests on, a page being one visible length. */
    public int getCurrentPage() {
        int extent = getExtent();
        return extent > 0 ? (scroll + extent / 2) / extent : 0;
    }

    public int getPageCount() {
        int extent = getExtent();
        return extent > 0 ? (getContentLength() + extent - 1) / extent : 0;
    }

    /** How far the current (or last) touch has moved, in pixels. */
    public int getMoveDistance() {
        return moveDistance;
    }

    // ---- drawing and touches ----

    /** Draws the items that show inside the list, cut to the list's rectangle. */
    @Override
    public void drawFrame(GL10 gl) {
        stepScroll();
        layoutItems();
        Graphics g = Graphics.get(gl);
        int[] before = g.getClip();
        g.clipRect(gl, getX(), getY(), getWidth(), getHeight());
        for (Widget w : new ArrayList<Widget>(items)) {
            if (intersects(w)) {
                w.draw(gl);
            }
        }
        if (before == null) {
            g.clearClip(gl);
        } else {
            g.setClip(gl, before[0], before[1], before[2], before[3]);
        }
    }

    private boolean intersects(Widget w) {
        return w.getX() < getX() + getWidth() && w.getX() + w.getWidth() > getX()
                && w.getY() < getY() + getHeight() && w.getY() + w.getHeight() > getY();
    }

    private Widget itemAt(int px, int py) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Widget w = items.get(i);
            if (w.isVisible() && w.contains(px, py)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (!isVisible() || !isEnabled()) {
            return false;
        }
        int px = (int) event.getX();
        int py = (int) event.getY();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        layoutItems();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!contains(px, py)) {
                    tracking = false;
                    return false;
                }
                tracking = true;
                moveDistance = 0;
                lastX = px;
                lastY = py;
                touched = itemAt(px, py);
                if (touched == null && maxScroll() == 0) {
                    // nothing under the finger and nothing to scroll: what lies below takes it
                    tracking = false;
                    return false;
                }
                if (touched != null) {
                    touched.onTouch(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                int delta = orientation == 0 ? py - lastY : px - lastX;
                moveDistance += Math.abs(px - lastX) + Math.abs(py - lastY);
                lastX = px;
                lastY = py;
                if (moveDistance >= TAP_SLOP && scrollEnabled) {
                    if (touched != null) {
                        touched.setPressed(false);
                        touched = null;
                    }
                    if (scrollTarget >= 0) {
                        finishScroll();
                    }
                    setScroll(scroll - delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                if (moveDistance < TAP_SLOP && touched != null) {
                    setSelectedIndex(items.indexOf(touched));
                    touched.onTouch(event);
                } else if (touched != null) {
                    touched.setPressed(false);
                }
                touched = null;
                return true;
            default:
                tracking = false;
                if (touched != null) {
                    touched.setPressed(false);
                    touched = null;
                }
                return false;
        }
    }
}
