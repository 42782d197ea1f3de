package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.engine.graphics.Graphics;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text link: text in a colour, underlined if asked, wrapped to a width if asked, that runs its
 * ClickListener when tapped. Its size follows its text.
 */
public class MenuList extends Widget {

    private String text = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    private boolean underline;
    private int underlineColor;
    private boolean wrap;
    private int maxWidth;
    private int padding;
    private boolean backgroundVisible;
    private int maxLines;
    private final List<String> lines = new ArrayList<String>();

    public MenuList(Context context) {
        super(context);
    }

    /** Sets the text and the paint (font) it is measured and drawn with. */
    public void setText(String text, Paint paint) {
        this.text = text != null ? text : "";
        if (paint != null) {
            this.paint = paint;
        }
        layout();
    }

    public String getText() {
        return text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int color) {
        setColor(color);
    }

    public void setUnderline(boolean underline, int color) {
        this.underline = underline;
        this.underlineColor = color;
    }

    /** With wrap on, the text breaks into lines no wider than the maximum width. */
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
        layout();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        layout();
    }

    @Override
    public void setWidth(int width) {
        setMaxWidth(width);
    }

    public void setPadding(int padding) {
        this.padding = padding;
        layout();
    }

    /** Draws a dark box behind the text. */
    public void setBackgroundVisible(boolean visible) {
        this.backgroundVisible = visible;
    }

    /** Keeps at most maxLines lines visible when scrollable. */
    public void setScrollable(boolean scrollable, int maxLines) {
        this.maxLines = scrollable && maxLines > 0 ? maxLines : 0;
        if (scrollable && maxLines > 0) {
            layout();
        }
    }

    /** Height of one line of the text. */
    @Override
    public int getItemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max((int) Math.ceil(fm.descent - fm.ascent), (int) paint.getTextSize());
    }

    private void layout() {
        lines.clear();
        if (wrap && maxWidth > 0) {
            String rest = text;
            while (rest.length() > 0) {
                int n = Math.max(1, paint.breakText(rest, true, maxWidth - padding * 2, null));
                lines.add(rest.substring(0, n));
                rest = rest.substring(n);
            }
        } else {
            lines.add(text);
        }
        int w = 0;
        for (String l : lines) {
            w = Math.max(w, (int) Math.ceil(paint.measureText(l)));
        }
        while (maxLines > 0 && lines.size() > maxLines) {
            lines.remove(lines.size() - 1);
        }
        setSize(w + padding * 2, padding * 2 + Math.max(1, lines.size()) * getItemHeight());
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (backgroundVisible) {
            Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0x80000000);
        }
        int old = paint.getColor();
        int lh = getItemHeight();
        for (int i = 0; i < lines.size(); i++) {
            int ly = getY() + padding + i * lh;
            paint.setColor(color);
            Graphics.get(gl).drawString(gl, lines.get(i), getX() + padding, ly, 20, paint);
            if (underline) {
                int lw = (int) Math.ceil(paint.measureText(lines.get(i)));
                Graphics.get(gl).fillRect(gl, getX() + padding, ly + lh - 2, lw, 1, underlineColor);
            }
        }
        paint.setColor(old);
    }
}
