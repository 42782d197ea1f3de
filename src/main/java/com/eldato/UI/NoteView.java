package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Rich text laid out in lines: the text is split at a separator (usually "|"), each part wrapped
 * to the view's width, and drawn with the markup the game's texts carry: {@code <0xAARRGGBB>text</>}
 * colours a run and {@code <img>/path.png</>} puts a picture (loaded in the view's image group)
 * into the line.
 */
public class NoteView extends Widget {

    /** One piece of a line: a run of text in one colour, or a picture. */
    static final class Run {
        final String text;
        final int color;
        final Image image;

        Run(String text, int color, Image image) {
            this.text = text;
            this.color = color;
            this.image = image;
        }
    }

    protected final Paint paint;
    protected final int group;
    protected int lineSpacing = 4;
    protected int lineHeight;
    protected ButtonListener scroll;
    private final List<List<Run>> lines = new ArrayList<List<Run>>();
    private String text;
    private String separator;
    private int color = -1;

    public NoteView(Context context, Paint paint, int group) {
        super(context);
        this.paint = paint != null ? paint : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.group = group;
    }

    /**
     * Sets the text: parts split at the separator start new lines; color is the colour of text
     * outside colour tags (-1 keeps the paint's own colour).
     */
    public void setText(String text, String separator, int color) {
        this.text = text;
        this.separator = separator;
        this.color = color;
        layout();
    }

    public void setContent(String text, String separator, int color) {
        setText(text, separator, color);
    }

    public void setNote(String text, String separator, int color) {
        setText(text, separator, color);
    }

    /** Width to wrap at and the height of one line. */
    public void setArea(int width, int lineHeight) {
        this.lineHeight = lineHeight;
        setSize(width, getHeight());
    }

    @Override
    public void setSize(int width, int height) {
        boolean rewrap = width != getWidth();
        super.setSize(width, height);
        if (rewrap && text != null) {
            layout();
        }
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public void setLineGap(int spacing) {
        setLineSpacing(spacing);
    }

    /** The list that shows this text: lines outside the list's rectangle are not drawn. */
    public void attachScroll(ButtonListener scroll) {
        this.scroll = scroll;
    }

    public void setScrollView(ButtonListener scroll) {
        attachScroll(scroll);
    }

    public void attachTo(ButtonListener scroll) {
        attachScroll(scroll);
    }

    public void setParent(ButtonListener scroll) {
        attachScroll(scroll);
    }

    /** Height of one line. */
    public int getTextHeight() {
        if (lineHeight > 0) {
            return lineHeight;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max((int) Math.ceil(fm.descent - fm.ascent), (int) paint.getTextSize());
    }

    public int getLineCount() {
        return lines.size();
    }

    @Override
    public int getContentHeight() {
        return lines.size() * (getTextHeight() + lineSpacing);
    }

    @Override
    public int getHeight() {
        int h = super.getHeight();
        return h > 0 ? h : getContentHeight();
    }

    /** Width of the given line (0 when there is no such line). */
    public int getLineWidth(int line) {
        if (line < 0 || line >= lines.size()) {
            return 0;
        }
        int w = 0;
        for (Run r : lines.get(line)) {
            w += runWidth(r);
        }
        return w;
    }

    public int getItemWidth(int line) {
        return getLineWidth(line);
    }

    /** Draws the text at the view's position moved by (dx, dy), with the given alpha (0-255). */
    public void draw(GL10 gl, int dx, int dy, int alpha) {
        if (!isVisible()) {
            return;
        }
        int step = getTextHeight() + lineSpacing;
        for (int i = 0; i < lines.size(); i++) {
            int ly = getY() + dy + i * step;
            if (scroll != null && (ly + step <= scroll.getY() || ly >= scroll.getY() + scroll.getHeight())) {
                continue;
            }
            drawLine(gl, i, getX() + dx, ly, alpha);
        }
    }

    public void render(GL10 gl, int dx, int dy, int alpha) {
        draw(gl, dx, dy, alpha);
    }

    /** Draws the text scrolled up by the given number of pixels. */
    public void draw(GL10 gl, int scrollY) {
        draw(gl, 0, -scrollY, 255);
    }

    public void paint(GL10 gl, int scrollY) {
        draw(gl, scrollY);
    }

    @Override
    public void drawFrame(GL10 gl) {
        draw(gl, 0, 0, 255);
    }

    /** Draws one line at the view's position. */
    public void drawLine(GL10 gl, int line) {
        drawLine(gl, line, getX(), getY(), 255);
    }

    private void drawLine(GL10 gl, int line, int lx, int ly, int alpha) {
        if (line < 0 || line >= lines.size()) {
            return;
        }
        int oldColor = paint.getColor();
        int h = getTextHeight();
        int cx = lx;
        for (Run r : lines.get(line)) {
            if (r.image != null) {
                r.image.drawAlpha(gl, cx, ly + h / 2, 6, alpha, 1, 1);
            } else {
                int c = r.color != -1 ? r.color : oldColor;
                paint.setColor(c);
                paint.setAlpha(Color.alpha(c) * alpha / 255);
                Graphics.get(gl).drawString(gl, r.text, cx, ly + h / 2, 6, paint);
            }
            cx += runWidth(r);
        }
        paint.setColor(oldColor);
    }

    private int runWidth(Run r) {
        if (r.image != null) {
            return r.image.getWidth();
        }
        return (int) Math.ceil(paint.measureText(r.text));
    }

    /** Splits the text into lines at the separator and wraps each to the width. */
    private void layout() {
        lines.clear();
        if (text == null) {
            return;
        }
        String[] parts = separator != null && separator.length() > 0
                ? text.split(java.util.regex.Pattern.quote(separator), -1) : new String[] {text};
        for (String part : parts) {
            List<Run> line = new ArrayList<Run>();
            int lineWidth = 0;
            for (Run run : parse(part)) {
                if (run.image != null) {
                    if (getWidth() > 0 && lineWidth > 0 && lineWidth + runWidth(run) > getWidth()) {
                        lines.add(line);
                        line = new ArrayList<Run>();
                        lineWidth = 0;
                    }
                    line.add(run);
                    lineWidth += runWidth(run);
                    continue;
                }
                String rest = run.text;
                while (rest.length() > 0) {
                    int fit = rest.length();
                    if (getWidth() > 0) {
                        fit = paint.breakText(rest, true, Math.max(0, getWidth() - lineWidth), null);
                    }
                    if (fit == 0) {
                        if (lineWidth == 0) {
                            fit = 1;
                        } else {
                            lines.add(line);
                            line = new ArrayList<Run>();
                            lineWidth = 0;
                            continue;
                        }
                    }
                    Run piece = new Run(rest.substring(0, fit), run.color, null);
                    line.add(piece);
                    lineWidth += runWidth(piece);
                    rest = rest.substring(fit);
                    if (rest.length() > 0) {
                        lines.add(line);
                        line = new ArrayList<Run>();
                        lineWidth = 0;
                    }
                }
            }
            lines.add(line);
        }
    }

    /** Reads the colour and picture tags of one part of the text into runs. */
    private List<Run> parse(String s) {
        List<Run> runs = new ArrayList<Run>();
        int current = color;
        int i = 0;
        StringBuilder sb = new StringBuilder();
        while (i < s.length()) {
            if (s.startsWith("<img>", i)) {
                int end = s.indexOf("</>", i);
                if (end < 0) {
                    break;
                }
                flush(runs, sb, current);
                Image img = ImageLoader.load(s.substring(i + 5, end), group);
                if (img != null) {
                    runs.add(new Run(null, current, img));
                }
                i = end + 3;
            } else if (s.startsWith("<0x", i) && s.indexOf('>', i) > 0) {
                int end = s.indexOf('>', i);
                flush(runs, sb, current);
                try {
                    current = (int) Long.parseLong(s.substring(i + 3, end), 16);
                } catch (NumberFormatException e) {
                    sb.append(s, i, end + 1);
                }
                i = end + 1;
            } else if (s.startsWith("</>", i)) {
                flush(runs, sb, current);
                current = color;
                i += 3;
            } else {
                sb.append(s.charAt(i));
                i++;
            }
        }
        flush(runs, sb, current);
        return runs;
    }

    private static void flush(List<Run> runs, StringBuilder sb, int color) {
        if (sb.length() > 0) {
            runs.add(new Run(sb.toString(), color, null));
            sb.setLength(0);
        }
    }
}
