/*
 * Builds a shop from ShopTable. The goods are split into pages of pageSize, and each page is a
 * GoodsListWidget in a scrolling container; allGoods keeps them all in one flat array. requestBuy
 * sends the flat index of a purchase. addGoods later puts the piece into the bag and pays the
 * price recorded for that index. close hands control back to the parent menu.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ShopTable;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * A city shop's goods, from ShopTable: mode 9 sells items (act 601), mode 10 equipment (act 602).
 * Each page is a GoodsListWidget in the container; NetResponseListener puts what was bought into the
 * bag.
 */
public class GoodsPage extends Widget {
    static final String logTag = GoodsPage.class.getSimpleName() + " ";
    /** 9 items, 10 equipment. */
    static int mode = 9;
    private static GoodsPage instance;

    final Context context;
    int shopNum;
    int pageSize = 6;
    int lineGap = 20;
    int textColor = -1;
    boolean busy;
    Paint paint;
    Image slotImage;
    Image priceIcon;
    Image levelIcon;
    Image nameIcon;
    Image valueIcon;
    Image buttonFont;
    Image buttonStyle;
    ButtonListener container;
    GoodsListWidget selectedGoods;
    GoodsDetailPanel detailPanel;
    private GameItem[] allGoods;
    private int pendingIndex = -1;
    /** Leaves the shop. */
    Button2 closeButton;

    private GoodsPage(Context context) {
        super(context);
        this.context = context;
    }

    /** Opens shop shopNum on its item (9) or equipment (10) goods. */
    public static GoodsPage open(Context context, int shopNum, int goodsMode) {
        // Every opening makes a fresh page, replacing any earlier instance.
        instance = new GoodsPage(context);
        mode = goodsMode;
        instance.shopNum = shopNum;
        instance.build();
        return instance;
    }

    public static GoodsPage getInstance() {
        return instance;
    }

    /** Image group of the shop's pictures. */
    static int getScale() {
        return 62;
    }

    private void build() {
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(16.0F);
        this.slotImage = ImageLoader.load("/ui/shop_slot.png", getScale());
        this.priceIcon = ImageLoader.load("/ui/menu_icon_tq.png", getScale());
        this.levelIcon = ImageLoader.load("/ui/shop_level.png", getScale());
        this.nameIcon = ImageLoader.load("/ui/shop_name.png", getScale());
        this.valueIcon = ImageLoader.load("/ui/shop_value.png", getScale());
        this.buttonFont = ImageLoader.load("/btn/menu_btn02.png", getScale());
        this.buttonStyle = ImageLoader.load("/btn/menu_btn02press.png", getScale());
        ShopTable table = new ShopTable();
        int total = table.countItems(this.shopNum, mode);
        // The page count rounds up: 13 goods with a pageSize of 6 make 3 pages, the last holding
        // 1.
        int pages = (total + this.pageSize - 1) / this.pageSize;
        this.container = new ButtonListener(this.context);
        this.container.setSize(580, 380);
        this.container.setPosition(110, 80);
        this.closeButton = new Button2(this.context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
        this.allGoods = null;
        for (int page = 0; page < pages; page++) {
            GameItem[] goods = table.buildPage(total, this.pageSize, page, this.shopNum, mode);
            for (int i = 0; goods != null && i < goods.length; i++) {
                // Goods are appended page by page, so an index into allGoods counts across all
                // pages, the form requestBuy expects.
                this.allGoods = GameItem.appendItem(this.allGoods, goods[i], false);
            }
            this.container.addItem(new GoodsListWidget(this, this.context, goods, page));
        }
    }

    /** Buys the goods at index (counted over all pages). */
    static void requestBuy(GoodsPage page, int index) {
        if (page.allGoods == null || index < 0 || index >= page.allGoods.length) {
            return;
        }
        int act = mode == 10 ? 602 : 601;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            // Body layout: act as a short, the user id in modified UTF-8 (an empty string when
            // there is none), then the shop number and the flat index as ints.
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(page.shopNum);
            out.writeInt(index);
            page.busy = true;
            // The index is kept so addGoods can look up the price of what was bought.
            page.pendingIndex = index;
            NetRequest.send(act, buffer.toByteArray(), new NetResponseListener(page),
                    "购买商品 shop=" + page.shopNum + ",index=" + index, true);
        } catch (IOException e) {
            page.busy = false;
            e.printStackTrace();
        }
    }

    /** Puts a bought piece into the bag and pays its price (as the list shows it) in copper. */
    void addGoods(int act, GameItem goods) {
        if (goods instanceof Equipment) {
            Equipment.addEquipment((Equipment) goods);
        } else {
            Item held = Item.findItemById(goods.getId());
            if (held != null) {
                // An item already held takes the count sent with the bought goods rather than
                // adding to its own.
                held.setCount(goods.getCount());
            } else {
                Item.addItem((Item) goods);
            }
        }
        if (this.pendingIndex >= 0 && this.allGoods != null && this.pendingIndex < this.allGoods.length) {
            GameData.getInstance().addMoney(act, 1, -this.allGoods[this.pendingIndex].getPrice());
            // The pending index is cleared after one payment, so a second addGoods without a new
            // request charges nothing.
            this.pendingIndex = -1;
        }
        DebugLog.print(logTag + "买到 " + goods.getName());
    }

    public void close() {
        setVisible(false);
        // The menu in front goes back to the parent before the widget is removed from the UI
        // manager.
        PowerPanel.currentMenu = getParentMenu();
        instance = null;
        App.getInstance().getUiManager().removeWidget(this);
    }

    @Override
    public void draw(GL10 gl) {
        if (this.container != null) {
            this.container.draw(gl);
        }
        if (this.detailPanel != null) {
            this.detailPanel.draw(gl);
        }
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An open detail panel takes all touches, so the list and the close button are out of
        // reach until it closes.
        if (this.detailPanel != null && this.detailPanel.isOpen()) {
            return this.detailPanel.onTouchEvent(event);
        }
        return this.closeButton.onTouchEvent(event) || this.container != null && this.container.onTouchEvent(event);
    }
}
