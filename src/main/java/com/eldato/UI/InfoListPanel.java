/*
 * A DetailPanel widget that shows a list of text lines, one row each. Behind the row matching
 * owner.page it draws the sysBackground bar. All lines are rendered once into a bitmap-backed
 * texture that is kept until releaseTextures or close. Tapping a row makes it owner.page and
 * releases the owner's attrTexture.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class InfoListPanel extends Widget {
    private int rowHeight;
    private Image listTexture;
    final DetailPanel owner;
    public String[] lines;

    public InfoListPanel(DetailPanel detailPanel, Context context, String[] strArr) {
        super(context);
        this.owner = detailPanel;
        // Each row is a quarter of the tab height; for example, a tab height of 200 gives 50 px
        // rows.
        this.rowHeight = this.owner.tabBounds[3] / 4;
        // A null array leaves lines null, so getHeight returns 0 and no text texture is built.
        if (strArr != null) {
            this.lines = strArr;
        }
    }

    @Override
    public void draw(GL10 gl10) {
        int x = getX();
        int y = getY();
        // The bar is centred on row owner.page; for example, page 2 with 50 px rows puts its
        // centre at y + 125.
        this.owner.owner.sysBackground.draw(gl10, (this.owner.owner.sysBackground.getWidth() / 2) + x, (this.rowHeight * this.owner.page) + y + (this.rowHeight / 2), 3);
        // The texture is built only once, so later changes to lines show only after
        // releaseTextures.
        if (this.listTexture == null && this.lines != null && this.lines.length > 0) {
            Bitmap createBitmap = Bitmap.createBitmap(this.owner.tabBounds[2], (this.lines == null ? 0 : this.lines.length) * this.rowHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(createBitmap);
            // Text starts at half the space the sample string leaves in the bar, minus 12.
            int width = ((this.owner.owner.sysBackground.getWidth() - GameUtil.textWidth(this.owner.owner.paint, "详细信息")) / 2) - 12;
            // The y value starts mid-row and moves down one row per line.
            int i = this.rowHeight / 2;
            for (int i2 = 0; this.lines != null && i2 < this.lines.length; i2++) {
                this.owner.owner.paint.setColor(this.owner.owner.lastIndex);
                // Row 0 uses a fixed colour; the other rows use the owner's lastIndex colour.
                if (i2 == 0) {
                    this.owner.owner.paint.setColor(-256);
                }
                // A three-character line is split into single characters, placed at three columns:
                // the start, the width of the two-character sample, and the width of the
                // four-character sample.
                if (this.lines[i2].length() == 3) {
                    String substring = this.lines[i2].substring(0, this.lines[i2].length() / 3);
                    String substring2 = this.lines[i2].substring((this.lines[i2].length() * 1) / 3, (this.lines[i2].length() * 2) / 3);
                    String substring3 = this.lines[i2].substring((this.lines[i2].length() * 2) / 3, this.lines[i2].length());
                    GameUtil.drawText(canvas, this.owner.owner.paint, substring, width, i, 6);
                    GameUtil.drawText(canvas, this.owner.owner.paint, substring2, GameUtil.textWidth(this.owner.owner.paint, "详细") + width, i, 3);
                    GameUtil.drawText(canvas, this.owner.owner.paint, substring3, GameUtil.textWidth(this.owner.owner.paint, "详细信息") + width, i, 10);
                } else if ((GameData.selfIndex != this.owner.owner.selectedIndex || this.owner.owner.petInfo == null) && i2 == 2) {
                    GameUtil.drawText(canvas, this.owner.owner.paint, this.lines[i2], width, i, 6);
                } else if (i2 > 2) {
                    GameUtil.drawText(canvas, this.owner.owner.paint, this.lines[i2], width, i, 6);
                } else {
                    // The remaining rows are split in half, the shorter half first; for example, a
                    // 5-character line becomes 2 and 3 characters at two columns.
                    String substring = this.lines[i2].substring(0, this.lines[i2].length() / 2);
                    String substring2 = this.lines[i2].substring(this.lines[i2].length() / 2, this.lines[i2].length());
                    GameUtil.drawText(canvas, this.owner.owner.paint, substring, width, i, 6);
                    GameUtil.drawText(canvas, this.owner.owner.paint, substring2, GameUtil.textWidth(this.owner.owner.paint, "详细信息") + width, i, 10);
                }
                i += this.rowHeight;
            }
            this.listTexture = Graphics.create(createBitmap);
        }
        if (this.listTexture != null) {
            this.listTexture.draw(gl10, x, y, 20);
        }
    }

    /**
     * On ACTION_UP the tapped row becomes owner.page, and attrTexture is released so it is
     * rebuilt for that page. Every event is consumed.
     */
    public boolean handleTouch(MotionEvent motionEvent) {
        int i = 0;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            while (this.lines != null && i < this.lines.length) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // Rows are tested top to bottom; row i covers sysBackground's width and rowHeight,
                // starting at y + i * rowHeight.
                if (GameUtil.isInRect(x, y, 0, 0, getX(), (this.rowHeight * i) + getY(), this.owner.owner.sysBackground.getWidth(), this.rowHeight)) {
                    // Tapping the row already selected changes nothing.
                    if (this.owner.page != i) {
                        this.owner.page = i;
                        if (this.owner.attrTexture != null) {
                            App.getInstance().getImageCache().release(this.owner.attrTexture);
                            this.owner.attrTexture = null;
                            return true;
                        }
                    }
                    return true;
                }
                i++;
            }
            return true;
        }
        return true;
    }

    @Override
    public void releaseTextures() {
        if (this.listTexture != null) {
            App.getInstance().getImageCache().release(this.listTexture);
            this.listTexture = null;
        }
    }

    @Override
    public int getWidth() {
        return this.owner.tabBounds[2];
    }

    @Override
    public int getHeight() {
        // Height is one row per line, so it matches the bitmap built in draw.
        return (this.lines == null ? 0 : this.lines.length) * this.rowHeight;
    }

    @Override
    public void close() {
        releaseTextures();
    }
}
