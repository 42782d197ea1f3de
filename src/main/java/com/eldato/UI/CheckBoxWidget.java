package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drop-down box: a text field (see TextInput) with an arrow at its right end. A tap on the arrow
 * (or anywhere, when the field is not editable) opens or closes the list of entries below it; a
 * tap on an entry puts it in the field, closes the list and tells the ItemSelectListener. When
 * editable, a tap on the text opens the keyboard as a TextInput does. A tap that opens or closes
 * the list tells the ClickListener, which reads the new state with isChecked().
 */
public class CheckBoxWidget extends TextInput {

    private final List<String> entries = new ArrayList<String>();
    private Image arrowImage;
    private boolean expanded;
    private boolean editable;
    private int rowSpacing = 6;
    private int listHeight;
    private int highlightColor = 0x803A6EA5;
    private boolean backgroundVisible = true;
    private int pressedRow = -1;
    private ItemSelectListener selectListener;

    public CheckBoxWidget(Context context) {
        super(context);
    }

    public void addItem(String entry) {
        entries.add(entry);
    }

    public void addItem(Object entry) {
        entries.add(String.valueOf(entry));
    }

    public int getItemCount() {
        return entries.size();
    }

    public String getItem(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public void setArrowImage(Image arrowImage) {
        this.arrowImage = arrowImage;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOpen(boolean open) {
        setExpanded(open);
    }

    public void setChecked(boolean open) {
        setExpanded(open);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isChecked() {
        return isExpanded();
    }

    public void setSelectedText(String text) {
        setText(text);
    }

    public void setValue(String text) {
        setText(text);
    }

    public int getRowSpacing() {
        return rowSpacing;
    }

    /** Most height the open list takes (0: as tall as its entries). */
    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    /** The dark panel behind the list; false leaves only the entries. */
    public void setBackgroundVisible(boolean visible) {
        this.backgroundVisible = visible;
    }

    public void setSelectListener(ItemSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnSelectListener(ItemSelectListener listener) {
        setSelectListener(listener);
    }

    /** Height of one entry of the open list: a line of text and the row spacing. */
    int rowHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max((int) Math.ceil(fm.descent - fm.ascent), (int) paint.getTextSize()) + rowSpacing;
    }

    private int visibleRows() {
        int rows = entries.size();
        if (listHeight > 0) {
            rows = Math.min(rows, Math.max(1, listHeight / rowHeight()));
        }
        return rows;
    }

    private int arrowWidth() {
        return arrowImage != null ? arrowImage.getWidth() : getHeight();
    }

    /** Row of the open list under the point, -1 for none. */
    private int rowAt(int px, int py) {
        int top = getY() + getHeight();
        if (!expanded || px < getX() || px >= getX() + getWidth() || py < top) {
            return -1;
        }
        int row = (py - top) / rowHeight();
        return row < visibleRows() ? row : -1;
    }

    /** Puts the entry in the field, closes the list and tells the select listener. */
    public void select(int index) {
        if (index < 0 || index >= entries.size()) {
            return;
        }
        setText(entries.get(index));
        expanded = false;
        if (selectListener != null) {
            selectListener.onItemSelected(this, index);
        }
    }

    @Override
    public void drawFrame(GL10 gl) {
        super.drawFrame(gl);
        int ax = getX() + getWidth() - arrowWidth();
        if (arrowImage != null) {
            arrowImage.draw(gl, ax, getY() + getHeight() / 2, 6);
        } else {
            Graphics.get(gl).fillRect(gl, ax, getY(), arrowWidth(), getHeight(), 0xFF5A5A5A);
        }
        if (!expanded) {
            return;
        }
        int rh = rowHeight();
        int rows = visibleRows();
        int top = getY() + getHeight();
        if (backgroundVisible) {
            Graphics.get(gl).fillRect(gl, getX(), top, getWidth(), rows * rh, 0xE0202020);
        }
        for (int i = 0; i < rows; i++) {
            if (i == pressedRow || entries.get(i).equals(getText())) {
                Graphics.get(gl).fillRect(gl, getX(), top + i * rh, getWidth(), rh, highlightColor);
            }
            paint.setColor(textColor);
            Graphics.get(gl).drawString(gl, entries.get(i), getX() + getInsetLeft(), top + i * rh + rh / 2, 6, paint);
        }
    }

    @Override
    public boolean contains(int px, int py) {
        return super.contains(px, py) || rowAt(px, py) >= 0;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (!isVisible() || !isEnabled()) {
            return false;
        }
        int px = (int) event.getX();
        int py = (int) event.getY();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int row = rowAt(px, py);
        if (row >= 0) {
            if (action == MotionEvent.ACTION_DOWN) {
                pressedRow = row;
            } else if (action == MotionEvent.ACTION_UP) {
                int pressed = pressedRow;
                pressedRow = -1;
                if (pressed == row) {
                    select(row);
                }
            }
            return true;
        }
        pressedRow = -1;
        boolean onArrow = px >= getX() + getWidth() - arrowWidth();
        if (!editable || onArrow) {
            if (!super.contains(px, py)) {
                if (expanded && action == MotionEvent.ACTION_DOWN) {
                    expanded = false;
                }
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                expanded = !expanded;
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
            return true;
        }
        return super.handleTouch(event);
    }
}
