/*
 * Shows one page of shop goods as a grid of slots, each with an icon, a buy button and, in
 * GoodsPage mode 9, a detail button. Per-item resources are built on the first draw, and each
 * entry's price, name, grade and description is rendered once into a cached texture. Touches make
 * this widget the owner's selection and reach the buttons, whose clicks come back to onClick. A
 * buy click checks money and bag space, then asks GoodsPage to buy by the entry's index across all
 * pages. Shared images, paint and colors come from the owning GoodsPage.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class GoodsListWidget extends Widget implements ClickListener {
    /**
     * Icons per goods entry, loaded once by initItems; NetResponseListener gives the one at
     * selectedIndex to the bought goods.
     */
    Image[] itemIcons;
    /**
     * Text textures per entry, created lazily in draw; an entry reset to null is rendered again on
     * the next draw.
     */
    Image[] itemImages;
    Button2[] buyButtons;
    private GoodsDetailButton[] detailButtons;
    /**
     * Page-local index of the last clicked buy button, read by NetResponseListener.
     */
    int selectedIndex;
    /**
     * selectedIndex offset by the page: index 1 on page 2 with a page size of 6 gives 1 + 2 * 6 =
     * 13, the position passed to GoodsPage.requestBuy.
     */
    private int globalIndex;
    final GoodsPage owner;
    private int columns = 2;
    private int gap = 10;
    private GameItem[] goods;
    private int page;

    /**
     * Sizes the widget to the owner's container minus its margin at top and bottom. With null
     * items it only logs, goods stays null, and draw then logs instead of drawing.
     */
    public GoodsListWidget(final GoodsPage param0, Context context, final GameItem[] items, int page) {
        super(context);
        this.owner = param0;
        this.setSize(param0.container.getWidth(), param0.container.getHeight() - 2 * param0.container.getMargin());
        if (items == null) {
            DebugLog.print(GoodsPage.logTag + "item \u4e2d goods \u4e3a\u7a7a!");
        } else {
            this.goods = items;
            this.page = page;
        }
    }

    /**
     * Builds a one-line summary of an equipment: the professions it suits, then each effect as
     * attribute name, a plus sign and the value, joined by Chinese separators; null equipment
     * gives null. For classes {1, 3} and effects {{2, 5}} it yields the prefix, profession 1,
     * profession 3, then attribute 2 followed by +5.
     */
    private String describeGoods(Equipment eq) {
        if (eq == null) {
            return null;
        } else {
            int[][] efs = eq.getEffectMatrix();
            byte[] classes = eq.getClasses();
            StringBuffer builder = new StringBuffer();

            if (classes != null) {
                // Only the first class id is checked here: zero or less means all professions, and
                // the remaining ids are then ignored.
                if (classes[0] <= 0) {
                    builder.append("适合于所有职业， ");
                } else {
                    for (byte i = 0; i < classes.length; i++) {
                        if (i == 0) {
                            builder.append("适合于：" + AttributeNames.getProfessionNameById(classes[i]) + "、 ");
                        } else if (i == classes.length - 1) {
                            builder.append(AttributeNames.getProfessionNameById(classes[i]) + "， ");
                        } else {
                            builder.append(AttributeNames.getProfessionNameById(classes[i]) + "、 ");
                        }
                    }
                }
            }

            // Each effect row holds an attribute id, used directly as an index into
            // attributeNames, and a value; only the last row gets no trailing separator.
            for (int ix = 0; ix < efs.length; ix++) {
                if (ix < efs.length - 1) {
                    builder.append(AttributeNames.attributeNames[efs[ix][0]] + "+" + efs[ix][1] + "，");
                } else {
                    builder.append(AttributeNames.attributeNames[efs[ix][0]] + "+" + efs[ix][1]);
                }
            }

            return builder.toString();
        }
    }

    /**
     * Builds per-item resources once: itemImages is allocated here, so its null check stops later
     * calls from rebuilding, even after single entries are reset. Each entry gets its icon at the
     * page scale and a buy button reporting to this widget; in mode 9 also a detail button sized
     * to the icon, which casts the goods to Item.
     */
    private void initItems() {
        if (itemImages == null) {
            itemImages = new Image[this.goods.length];
            itemIcons = new Image[this.goods.length];
            buyButtons = new Button2[this.goods.length];

            if (detailButtons == null && GoodsPage.mode == 9) {
                detailButtons = new GoodsDetailButton[this.goods.length];
            }

            for (int i = 0; i < this.goods.length; i++) {
                itemIcons[i] = ImageLoader.load(goods[i].getImageKey(), GoodsPage.getScale());
                buyButtons[i] = new Button2(this.owner.context);
                buyButtons[i].setPressImage(owner.buttonStyle);
                buyButtons[i].setNormalImage(owner.buttonFont);
                buyButtons[i].setText("购买");
                buyButtons[i].setClickListener(this);

                if (GoodsPage.mode == 9) {
                    detailButtons[i] = new GoodsDetailButton(owner, this.getContext(), (Item) goods[i]);
                    detailButtons[i].setHeight(itemIcons[i].getHeight());
                    detailButtons[i].setWidth(itemIcons[i].getWidth());
                    detailButtons[i].setClickListener(this);
                }
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (goods == null) {
            DebugLog.print(GoodsPage.logTag + "item  \u4e2d goods \u4e3a\u7a7a!");
        } else {
            this.initItems();

            if (GoodsPage.mode == 10 || GoodsPage.mode == 9) {
                // goods are laid out in a grid of `columns` slots per row
                for (int ix = 0; ix < this.goods.length; ix++) {
                    // With 2 columns, a slot W wide and H high and a gap of 10, entry 3 lands in
                    // row 1, column 1 at (getX() + W + 10, getY() + H + 10).
                    int row = ix / columns;
                    int col = ix % columns;

                    int sx = 0;
                    int sy = 0;
                    if (owner.slotImage != null) {
                        int left = getX();
                        sx = (owner.slotImage.getWidth() + this.gap) * col + left;
                        sy = getY() + row * (owner.slotImage.getHeight() + this.gap);
                        owner.slotImage.draw(gl, sx, sy, 20);
                    }

                    int bx = sx + 20;
                    int by = 20 + sy;
                    itemIcons[ix].draw(gl, bx, by, 20);

                    int priceX = bx + 7 + itemIcons[ix].getWidth();
                    int priceY = owner.lineGap + by + 7 + 15;
                    owner.priceIcon.draw(gl, priceX, priceY, 20);

                    int levelX = 5 + (owner.priceIcon.getWidth() + priceX);
                    owner.levelIcon.draw(gl, levelX, priceY, 20);

                    int nameY = itemIcons[ix].getHeight() + by + 10;
                    owner.nameIcon.draw(gl, bx, nameY, 20);

                    int fieldX = bx + 5 + owner.nameIcon.getWidth();
                    owner.valueIcon.draw(gl, fieldX, nameY, 20);

                    // price, name, level and description are rendered once into a texture
                    if (itemImages[ix] == null) {
                        // The texture size comes from the slot image, so without one draw returns
                        // here and later entries are not drawn this frame.
                        if (owner.slotImage == null) {
                            return;
                        }

                        // The bitmap spans from the value field (fieldX) to the slot's right edge
                        // and from the icon top (by) to the slot bottom, so every text position
                        // below is made relative to fieldX and by.
                        Bitmap tmpBmp = Bitmap.createBitmap(sx + owner.slotImage.getWidth() - fieldX, sy + owner.slotImage.getHeight() - by, Bitmap.Config.ARGB_4444);
                        Canvas cas = new Canvas(tmpBmp);
                        int price = 0;

                        owner.paint.setColor(owner.textColor);

                        if (GoodsPage.mode == 10) {
                            price = Equipment.getPriceById(this.goods[ix].getNum());
                        } else if (GoodsPage.mode == 9) {
                            price = this.goods[ix].getPrice();
                        }

                        // A price of zero or less is shown as 0 in another color; the color goes
                        // back to textColor right after drawing it.
                        if (price <= 0) {
                            price = 0;
                            owner.paint.setColor(-65536);
                        }

                        int baseY = nameY + owner.lineGap - by;
                        // Centres the price on the value icon relative to fieldX: a 60 px icon and
                        // 24 px of text give 30 - 12 = 18.
                        int baseX = owner.valueIcon.getWidth() / 2 + fieldX - GameUtil.textWidth(owner.paint, price + "") / 2 - fieldX;
                        cas.drawText(price + "", baseX, baseY, owner.paint);
                        owner.paint.setColor(owner.textColor);

                        baseY = 7 + by + owner.lineGap - by;
                        cas.drawText(this.goods[ix].getName(), priceX - fieldX, baseY, owner.paint);

                        baseX = owner.levelIcon.getWidth() / 2 + levelX - GameUtil.textWidth(owner.paint, "" + this.goods[ix].getGrade()) / 2 - fieldX;
                        baseY = owner.lineGap + priceY - by;
                        cas.drawText("" + this.goods[ix].getGrade(), baseX, baseY, owner.paint);

                        String tip = "";
                        int tipY = priceY + 15 + owner.priceIcon.getHeight() - by;

                        if (GoodsPage.mode == 9) {
                            tip = this.goods[ix].getDescription();
                        } else if (GoodsPage.mode == 10) {
                            tip = this.describeGoods((Equipment) this.goods[ix]);
                        }

                        // The description is wrapped to 210 px with "|" passed as the separator;
                        // in mode 10 it comes from describeGoods.
                        String[] strs = GameUtil.splitText(owner.paint, tip, "|", 210);

                        owner.paint.setColor(owner.textColor);
                        int tipX = priceX - fieldX;

                        for (int line = 0; strs != null && line < strs.length; line++) {
                            int lineY = (GameUtil.lineHeight(owner.paint) + 2) * line + tipY + 20;
                            cas.drawText(strs[line], tipX, lineY, owner.paint);
                        }

                        // In mode 9 a hint is centred across the same 210 px width, one line below
                        // the description.
                        if (GoodsPage.mode == 9 && strs != null) {
                            owner.paint.setColor(-6620160);
                            int lineY = (GameUtil.lineHeight(owner.paint) + 2) * strs.length + tipY + 20;
                            cas.drawText("点击卷轴图标查看所需材料", (210 - CommonUtil.measureText(owner.paint, "点击卷轴图标查看所需材料")) / 2 + tipX, lineY, owner.paint);
                            owner.paint.setColor(owner.textColor);
                        }

                        itemImages[ix] = Graphics.fromBitmap(tmpBmp);
                    }

                    if (itemImages[ix] != null) {
                        itemImages[ix].draw(gl, fieldX, by, 20);
                    }

                    // The detail button is positioned over the texture's top-left corner but not
                    // drawn by this widget; here it only receives touches through onTouchEvent.
                    if (GoodsPage.mode == 9 && detailButtons != null && detailButtons[ix] != null) {
                        detailButtons[ix].setPosition(fieldX, by);
                    }

                    int buyX = 12 + levelX + owner.levelIcon.getWidth();
                    buyButtons[ix].setPosition(buyX, by);
                    buyButtons[ix].draw(gl);
                }
            }
        }
    }

    /**
     * Claims only touches inside the widget's bounds. Inside, it makes this widget the owner's
     * selectedGoods, which onClick and NetResponseListener rely on, and offers the event to the
     * buy buttons, then the detail buttons, stopping at the first that consumes it. Before the
     * first draw has built buyButtons, an inside touch is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean success = false;

        if (GameUtil.hitTest(getX(), getY(), this.getWidth(), this.getHeight(), (int) event.getX(), (int) event.getY(), 1, 1)) {
            success = true;
            DebugLog.print(GoodsPage.logTag + "===item+event.getAction():" + event.getAction());

            if (buyButtons != null) {
                if (GameUtil.hitTest(getX(), getY(), this.getWidth(), this.getHeight(), (int) event.getX(), (int) event.getY(), 1, 1)) {
                    owner.selectedGoods = this;
                }

                for (int ix = 0; ix < buyButtons.length; ix++) {
                    if (buyButtons[ix] != null && buyButtons[ix].onTouchEvent(event)) {
                        return success;
                    }
                }

                if (detailButtons != null) {
                    for (int ix = 0; ix < detailButtons.length; ix++) {
                        if (detailButtons[ix] != null && detailButtons[ix].onTouchEvent(event)) {
                            return success;
                        }
                    }
                }

                return success;
            }

            success = false;
        }

        return success;
    }

    /**
     * Handles clicks from this widget's buy and detail buttons. It returns false only when no
     * touch has set owner.selectedGoods, and does nothing while the owner's container holds 5 or
     * more children. A buy click records both indexes, then stops while owner.busy, or with a
     * message when the price exceeds the player's money or the bag has no free slot; otherwise it
     * requests the purchase.
     */
    @Override
    public boolean onClick(final Widget widget) {
        boolean res = true;
        int ix = 0;

        if (owner.selectedGoods != null) {
            if (owner.container.getChildCount() < 5) {
                for (ix = 0; ix < buyButtons.length; ix++) {
                    if (widget == buyButtons[ix]) {
                        this.selectedIndex = ix;
                        this.globalIndex = ix + page * owner.pageSize;

                        if (owner.busy) {
                            break;
                        }

                        // The price check compares the goods' price (as the list shows it) against the player's copper.
                        if (goods[selectedIndex].getPrice() > GameData.getInstance().getMoney()) {
                            MessageBox.show("提示", "铜钱不足", null);
                            break;
                        }

                        if (GameData.getInstance().getFreeBagSlots() <= 0) {
                            MessageBox.show("提示", "背包空间不足", null);
                            break;
                        }

                        // NetResponseListener handles the reply and clears owner.busy afterwards.
                        GoodsPage.requestBuy(owner, globalIndex);
                        break;
                    }
                }

                if (detailButtons != null) {
                    for (ix = 0; ix < detailButtons.length; ix++) {
                        if (widget == detailButtons[ix]) {
                            owner.detailPanel = new GoodsDetailPanel(this.owner, this.getContext(), detailButtons[ix].item);
                        }
                    }
                }
            }
        } else {
            res = false;
        }

        return res;
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
    }

}
