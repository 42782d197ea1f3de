package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every screen element: a rectangle on the GL surface that is drawn each frame by its
 * owner (or by UiRoot when it is a top-level window) and that takes the touches given to it.
 *
 * The screens were written against several names for the same hook; each name is kept and the
 * defaults chain to one another, so a subclass may override whichever name it uses:
 * draw -> onDraw -> drawFrame, onTouch <-> onTouchEvent -> handleTouch,
 * release -> releaseTextures -> releaseResources -> recycle -> onRecycle -> onRelease,
 * update -> onUpdate, onEnter -> onShow -> onResume, close -> dispose,
 * onPause -> onPauseEvent.
 */
public class Widget {

    protected Context context;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean visible = true;
    protected boolean enabled = true;
    protected boolean active = true;
    protected boolean pressed;
    protected boolean selected;
    protected boolean focused;
    protected boolean modal;
    protected boolean closed;
    protected boolean touchable = true;
    protected boolean clickable = true;
    protected int parentMenu;
    protected ClickListener clickListener;
    protected TouchListener touchListener;

    public Widget(Context context) {
        this.context = context;
    }

    // ---- context ----

    public Context getContext() {
        return context;
    }

    public Context context() {
        return getContext();
    }

    public Context getWidgetContext() {
        return getContext();
    }

    public Context getOwnerContext() {
        return getContext();
    }

    public Context getOwner() {
        return getContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    public Context getHost() {
        return getContext();
    }

    public Context getHostContext() {
        return getContext();
    }

    public Context getHostView() {
        return getContext();
    }

    // ---- position ----

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPosX() {
        return getX();
    }

    public int getPosY() {
        return getY();
    }

    public int getLeft() {
        return getX();
    }

    public int getTop() {
        return getY();
    }

    public int left() {
        return getX();
    }

    public int top() {
        return getY();
    }

    public int getScreenX() {
        return getX();
    }

    public int getScreenY() {
        return getY();
    }

    public int getViewX() {
        return getX();
    }

    public int getViewY() {
        return getY();
    }

    public int getPanelX() {
        return getX();
    }

    public int getPanelY() {
        return getY();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setLocation(int x, int y) {
        setPosition(x, y);
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void setPos(int x, int y) {
        setPosition(x, y);
    }

    // ---- size ----

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidgetWidth() {
        return getWidth();
    }

    public int getWidgetHeight() {
        return getHeight();
    }

    public int width() {
        return getWidth();
    }

    public int height() {
        return getHeight();
    }

    public int getBoundsWidth() {
        return getWidth();
    }

    public int getBoundsHeight() {
        return getHeight();
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public int getItemWidth() {
        return getWidth();
    }

    public int getItemHeight() {
        return getHeight();
    }

    public int getPanelWidth() {
        return getWidth();
    }

    public int getPanelHeight() {
        return getHeight();
    }

    public int getBoxWidth() {
        return getWidth();
    }

    public int getBoxHeight() {
        return getHeight();
    }

    /** Height of what the widget holds; a plain widget holds its own rectangle. */
    public int getContentHeight() {
        return getHeight();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height) {
        setSize(width, height);
    }

    public void setBoundsSize(int width, int height) {
        setSize(width, height);
    }

    public void setWidth(int width) {
        setSize(width, getHeight());
    }

    public void setHeight(int height) {
        setSize(getWidth(), height);
    }

    public void setAreaWidth(int width) {
        setWidth(width);
    }

    public void setAreaHeight(int height) {
        setHeight(height);
    }

    public int getAreaWidth() {
        return getWidth();
    }

    public int getAreaHeight() {
        return getHeight();
    }

    /** True when the point lies inside the widget's rectangle. */
    public boolean contains(int px, int py) {
        return px >= getX() && px < getX() + getWidth() && py >= getY() && py < getY() + getHeight();
    }

    // ---- state ----

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setShown(boolean shown) {
        setVisible(shown);
    }

    public boolean isShown() {
        return isVisible();
    }

    public boolean isDisplayed() {
        return isVisible();
    }

    public boolean isShowing() {
        return isVisible();
    }

    public void setShowing(boolean showing) {
        setVisible(showing);
    }

    public void setHidden(boolean hidden) {
        setVisible(!hidden);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** A paused screen is inactive until unpaused (package-private: MineBattleScreen has its own). */
    void setPaused(boolean paused) {
        setActive(!paused);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean isModal() {
        return modal;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setDismissed(boolean dismissed) {
        setClosed(dismissed);
    }

    public void setRemoved(boolean removed) {
        setClosed(removed);
    }

    public void setDestroyed(boolean destroyed) {
        setClosed(destroyed);
    }

    public void setCancelable(boolean closed) {
        setClosed(closed);
    }

    public boolean isDisposed() {
        return isClosed();
    }

    public boolean isClosing() {
        return isClosed();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setTouchEnabled(boolean touchable) {
        setTouchable(touchable);
    }

    public void setSelectable(boolean selectable) {
        setTouchable(selectable);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Shows the widget as a window opened from the given menu. */
    public void show(int parentMenu) {
        this.parentMenu = parentMenu;
        setClosed(false);
        setVisible(true);
        onEnter();
    }

    public void openFrom(int parentMenu) {
        show(parentMenu);
    }

    public void setParentMenu(int parentMenu) {
        this.parentMenu = parentMenu;
    }

    public void setPreviousMenu(int parentMenu) {
        setParentMenu(parentMenu);
    }

    public void setReturnMenu(int parentMenu) {
        setParentMenu(parentMenu);
    }

    public int getParentMenu() {
        return parentMenu;
    }

    /** The screen state to go back to when the window closes: the menu it was opened from. */
    public int getReturnState() {
        return getParentMenu();
    }

    public int getPrevState() {
        return getParentMenu();
    }

    public int getParentState() {
        return getParentMenu();
    }

    // ---- listeners ----

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnClickListener(ClickListener listener) {
        setClickListener(listener);
    }

    public void setListener(ClickListener listener) {
        setClickListener(listener);
    }

    public void setOnClick(ClickListener listener) {
        setClickListener(listener);
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public void setClickListener(TouchListener listener) {
        setTouchListener(listener);
    }

    public void setOnClickListener(TouchListener listener) {
        setTouchListener(listener);
    }

    public void setListener(TouchListener listener) {
        setTouchListener(listener);
    }

    public void setOnClick(TouchListener listener) {
        setTouchListener(listener);
    }

    // ---- drawing ----

    /** Draws the widget for this frame when it is visible. */
    public void draw(GL10 gl) {
        if (isVisible()) {
            onDraw(gl);
        }
    }

    public void onDraw(GL10 gl) {
        drawFrame(gl);
    }

    /** What the widget itself paints; a plain widget paints nothing. */
    public void drawFrame(GL10 gl) {
    }

    // ---- touches ----

    /** Gives a touch to the widget; returns true when the widget took it. */
    public boolean onTouch(MotionEvent event) {
        return joinTouch(event, false);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return joinTouch(event, true);
    }

    /** Set while a touch passes from one name to the other. */
    private boolean touchJoined;

    /** One hook under two names: either reaches the other's override, and the second entry goes on to handleTouch. */
    private boolean joinTouch(MotionEvent event, boolean toOnTouch) {
        if (touchJoined) {
            return handleTouch(event);
        }
        touchJoined = true;
        try {
            return toOnTouch ? onTouch(event) : onTouchEvent(event);
        } finally {
            touchJoined = false;
        }
    }

    /** Gives a hardware key to the widget; returns true when the widget took it. */
    public boolean onKeyEvent(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    /**
     * Default touch handling: a visible, enabled widget takes the touches that land on it. The
     * touch listener sees each of them; a press followed by a release on the widget is a click.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!isVisible() || !isEnabled() || !touchable) {
            return false;
        }
        int px = (int) event.getX();
        int py = (int) event.getY();
        boolean inside = contains(px, py);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // a press that starts elsewhere is another gesture: one left pressed (its release went
        // elsewhere) lets go
        if (!inside && action == MotionEvent.ACTION_DOWN) {
            setPressed(false);
        }
        if (!inside && !pressed) {
            return false;
        }
        if (touchListener != null && inside && touchListener.onTouch(this, event)) {
            setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!inside) {
                    setPressed(false);
                    return false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean wasPressed = pressed;
                setPressed(false);
                if (wasPressed && inside) {
                    performClick();
                }
                return inside;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return false;
            default:
                return inside;
        }
    }

    /** Runs the click listener; returns what it returns (false with none). */
    public boolean performClick() {
        if (clickListener != null && clickable) {
            return clickListener.onClick(this);
        }
        return false;
    }

    // ---- life cycle ----

    /** Called when the widget is taken off the screen. */
    public void close() {
        dispose();
    }

    public void dispose() {
    }

    /** Frees what the widget loaded (textures, images). */
    public void release() {
        releaseTextures();
    }

    public void releaseTextures() {
        releaseResources();
    }

    public void releaseResources() {
        recycle();
    }

    public void recycle() {
        onRecycle();
    }

    public void onRecycle() {
        onRelease();
    }

    public void onRelease() {
    }

    /** Per-frame logic, run before drawing by the owner or UiRoot. */
    public void update() {
        onUpdate();
    }

    public void onUpdate() {
    }

    /** Asks the widget to show its data anew. */
    public void refresh() {
    }

    /** Called when the widget is shown as a window. */
    public void onEnter() {
        onShow();
    }

    public void onShow() {
        onResume();
    }

    public void onResume() {
    }

    public void onPause() {
        onPauseEvent();
    }

    public void onPauseEvent() {
    }

    public void reset() {
    }

    public void onLayout() {
    }

    public void reloadResources() {
    }

    public void notifyChange() {
    }
}
