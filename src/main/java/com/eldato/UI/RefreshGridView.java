/*
 * Draws one row of five skill-book cells and turns taps on the grid into selecting a book or
 * buying more cells. Each cell shows a book icon, an empty slot below GridCapacity, or a locked
 * slot beyond it. The selected cell is overlaid by an animation. A tap on a locked cell prices
 * every cell up to it and, if coins suffice, asks for confirmation through
 * RefreshConfirmListener2.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class RefreshGridView extends Widget {
    int cellGapX= 15;//格子间隔
    int cellGapY= 15;//格子间隔
    /**
     * Row number; this view covers cells page*5 to page*5+4, so page 2 covers cells 10 to 14.
     */
    int page;
    int downX;
    final PetSkillPanel screen;

    public RefreshGridView(PetSkillPanel screen, Context context, int page) {
        super(context);
        this.screen = screen;
        this.page = page;
        int height = screen.ItemLocked.getHeight() + this.cellGapY;
        // The last row gets no bottom gap, so cellGapY appears only between rows.
        if (page >= screen.BookGridItems.length - 1) {
            height = screen.ItemLocked.getHeight();
        }
        this.setSize(screen.BookGridRect[2], height);
    }

    @Override
    public void draw(GL10 gl) {
        int x = this.getPosX();
        int y = this.getPosY();

        int cell;
        for(cell = this.page * 5 + 0; cell < this.page * 5 + 5; ++cell) {
            if (cell % 5 == 0) {
                x = getPosX();
            }

            Image icon;
            // A book icon takes priority; otherwise cells below GridCapacity are open but empty
            // and the rest are locked.
            if (PetSkillPanel.SkillBooks != null && cell < PetSkillPanel.SkillBooks.length && PetSkillPanel.SkillBooks[cell] != null) {
                icon = PetSkillPanel.SkillBooks[cell].getIconTexture();
            } else if (cell < PetSkillPanel.GridCapacity) {
                icon = this.screen.ItemEmpty;
            } else {
                icon = this.screen.ItemLocked;
            }

            if (icon != null) {
                // ItemLocked's size is used for every cell, so each icon is centred on that size
                // whatever image is drawn.
                icon.draw(gl, this.screen.ItemLocked.getWidth() / 2 + x, this.screen.ItemLocked.getHeight() / 2 + y, 3);
                if (this.screen.SelectedBook == cell && PetSkillPanel.SkillBooks != null) {
                    this.screen.AtlasEqp.moveTo(this.screen.ItemLocked.getWidth() / 2 + x, this.screen.ItemLocked.getHeight() / 2 + y);
                    this.screen.AtlasEqp.render(gl);
                    // The highlight animation advances only on even frame counts, which is half
                    // the frame rate.
                    if (CityScene.frameCounter % 2 == 0) {
                        this.screen.AtlasEqp.nextFrame(true);
                    }
                }

                x += this.cellGapX + this.screen.ItemLocked.getWidth();
                if (cell % 5 == 4) {
                    y += this.cellGapY + this.screen.ItemLocked.getHeight();
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (GameData.getInstance().pets == null) {
            handled = false;
        } else {
            short x = (short)((int)event.getX());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = x;
            } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(x - this.downX) < 10) {
                // find the touched row, -1 when none was hit
                int row;
                // Each instance tests the whole grid. Rows are laid out from the first row's y,
                // one cell height plus gap apart, and the loop stops at the first row whose
                // rectangle holds the touch point.
                for(row = 0; row < this.screen.MaxCells / 5 && !GameUtil.intersects((int)event.getX(), (int)event.getY(), 0, 0, this.screen.BookGridView.getPosX(), this.screen.BookGridItems[0].getPosY() + (this.screen.ItemLocked.getHeight() + this.cellGapY) * row, this.screen.BookGridView.getWidth(), this.screen.ItemLocked.getHeight()); ++row) {
                    ;
                }
                if (row >= this.screen.MaxCells / 5) {
                    row = -1;
                }

                DebugLog.verbose(PetSkillPanel.TAG, "han ==>" + row);
                if (row >= 0) {
                    for(int column = 0; column < 5; ++column) {
                        if (GameUtil.intersects((int)event.getX(), (int)event.getY(), 0, 0, this.screen.BookGridView.getPosX() + (this.screen.ItemLocked.getWidth() + this.cellGapX) * column, this.screen.BookGridView.getPosY(), this.screen.ItemLocked.getWidth(), this.screen.BookGridView.getHeight())) {
                            int cellIndex = row * 5 + column;
                            if (cellIndex >= PetSkillPanel.GridCapacity) {
                                // All locked cells up to and including the tapped one are bought;
                                // tapping cell 26 with GridCapacity 25 opens 2.
                                int newCells = cellIndex - PetSkillPanel.GridCapacity + 1;
                                this.screen.AuxCount = 0;

                                // the price of a cell rises every 10 cells
                                int cellNo;
                                for(cellNo = PetSkillPanel.GridCapacity + 1; cellNo <= PetSkillPanel.GridCapacity + newCells; ++cellNo) {
                                    // Integer division: with GridCount 20, cells 26 and 27 each
                                    // cost (6/10*2+2)*2 = 4 and (7/10*2+2)*2 = 4, so the sum is 8
                                    // and the doubling below makes 16; from cell 30 each cell
                                    // costs 8.
                                    this.screen.AuxCount += ((cellNo - PetSkillPanel.GridCount) / 10 * 2 + 2) * 2;
                                }

                                this.screen.AuxCount *= 2;
                                // When the price exceeds the coin balance, the tap is consumed and
                                // no confirmation is shown.
                                if (this.screen.AuxCount > GameData.getInstance().getCoin()) {
                                    MessageBox.showMessage("", "需要金锭" + this.screen.AuxCount + "，当前金锭不够！", null);
                                    boolean consumed = true;
                                    return consumed;
                                }

                                // The listener receives cellIndex, the tapped 0-based cell, not
                                // newCells.
                                MessageBox.showConfirm("刷新", "开启" + newCells + "格子" + "|需要" + "<img>/ui/menu_icon_yb.png</><0xffffff00>" + this.screen.AuxCount + "</>" + "|是否确定？", new RefreshConfirmListener2(this, cellIndex), null);
                                return true;
                            }

                            // Open cells past the end of SkillBooks hold no book and are ignored;
                            // with SkillBooks null, the cell is still selected.
                            if (PetSkillPanel.SkillBooks != null && cellIndex >= PetSkillPanel.SkillBooks.length) {
                                return true;
                            }

                            this.screen.SelectedBook = cellIndex;
                            return true;
                        }
                    }
                }
            }

            // Any event that does not hit the returns above is reported as handled once pets are
            // loaded.
            handled = true;
        }

        return handled;
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
    }
}
