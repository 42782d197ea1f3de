/*
 * Implements a single shared widget that shows one player's profile: team members, pet, photos,
 * flowers and VIP level. show() either sends a network request for a positive id, with
 * InfoResponseListener filling the fields later, or copies the local team from GameData. Both
 * paths end in markReady, which sets state 1. The next draw then runs initViews, which loads
 * images, builds one DetailPanel per player and sets state 2. Drawing and touch handling act only
 * in state 2. Images sit in two cache groups, 21 and -21, which release and close free separately.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

// 竞技场 玩家信息类
public class RivalInfoPanel extends Widget {
    static final String TAG = RivalInfoPanel.class.getSimpleName() + " ";
    static RivalInfoPanel instance;
    /**
     * 0 right after show, 1 once data is ready and views need building, 2 when built and drawable.
     */
    public byte state;
    /**
     * 玩家ID
     */
    public int targetId;
    private Image menuBackground;  // 背景

    /**
     * One flag per player, with only the current page set; drives the page dots under the panel.
     */
    private boolean[] selectedFlags;// 选中
    // UI相对坐标
    private int originX = 0; // x相对偏移
    int originY = 0; // y相对偏移
    /**
     * Index of the DetailPanel that receives touch events; reset to 0 on each new data set.
     */
    int selectedIndex = 0;
    Paint paint;
    FriendManager portrait;
    ButtonListener scrollView; // 容器界面
    private DetailPanel[] listItems;
    private Image pointOff; // 非选中状态
    private Image pointOn; // 选中状态
    private int backColor = 0xFF000000;// 背景颜色
    int lastIndex = -1;
    private int rowGap = 30; // 行间距
    private int itemSpacing = 65;
    public int pageSize = 6;
    /**
     * Number of positive values at indices 5 to 12 of the shown pet's data, as counted by the
     * listener.
     */
    int awardCount = 0;
    boolean pending;
    AttributeNames[] players;
    Image[] playerIcons;
    String[] photoNames;
    String[] thumbNames;
    String[] photoDescs;
    Pet petInfo;
    int[] bounds; // 显示区域 X Y cx cy
    boolean canInteract;
    int vipLevel;
    int flowerCount; // 当前鲜花
    /**
     * Together with bodyHeight this gives 296 pixels, used both as the scroll view's height and as
     * the page-dot offset.
     */
    int headerHeight = 120;
    int bodyHeight = 176;
    Bitmap shadowBitmap;
    Bitmap titleBitmap;
    Bitmap cardBitmap;
    Bitmap frameBitmap;
    Image sysBackground;
    /**
     * True while a 325 request is pending; touches are ignored until the listener clears it.
     */
    public boolean busy;
    /**
     * Set to true by the listener when a flagged pet is found.
     */
    public static boolean hasPet;

    private RivalInfoPanel(Context context) {
        super(context);
    }

    /**
     * Reuses the one instance across calls. A positive id sends a request and leaves state 0 until
     * the reply arrives, so nothing is drawn meanwhile. Zero or less shows the local team, current
     * pet and own id at once. The 449x393 size can later be replaced by the background image's
     * size in loadImages.
     */
    public static RivalInfoPanel show(Context context, int playerType, FriendManager friendManager, int x, int y) {
        if (instance == null) {
            instance = new RivalInfoPanel(context);
        }
        instance.portrait = friendManager;
        instance.state = 0;
        instance.setPosition(x, y);
        instance.setSize(449, 393);
        if (playerType > 0) {
            instance.targetId = playerType;
            instance.requestPlayerInfo(playerType);
        } else {
            instance.players = GameData.getInstance().teamRoles;
            instance.awardCount = 0;
            instance.petInfo = null;
            instance.petInfo = GameData.getInstance().petCurrent;
            instance.targetId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
            instance.pending = false;
            instance.selectedIndex = 0;
            instance.releaseResources();
            instance.markReady();
        }
        instance.setModal(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * The payload is a short 325, the user id as UTF (empty when null), then the int player id.
     * Negative ids send nothing.
     */
    private void requestPlayerInfo(int playerId) {
        if (playerId >= 0) {
            try {
                busy = true;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeShort(325);
                dataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
                dataOutputStream.writeInt(playerId);
                DebugLog.verbose("获取竞技场信息", "发送请求编号 act = 325,玩家ID  = " + playerId);
                NetRequest.send(325, byteArrayOutputStream.toByteArray(), new InfoResponseListener(this), "发送请求编号 act = 325,玩家ID  = " + playerId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static RivalInfoPanel getInstance() {
        return instance;
    }

    /**
     * Constant image-cache group id; loaders use 21 for shared images and -21 for the background.
     */
    public static int getRequestId() {
        return 21;
    }

    /**
     * Frees both image groups and drops the singleton, so the next show builds a fresh panel.
     */
    public void release() {
        App.getInstance().getImageCache().releaseGroup(getRequestId());
        App.getInstance().getImageCache().releaseGroup(-getRequestId());
        App.getInstance().getImageCache().releaseGroup(getRequestId());
        App.getInstance().getImageCache().releaseGroup(-getRequestId());
        instance = null;
    }

    /**
     * Steps run in order. Images come first so the size and head icons exist, then the flags are
     * sized to the team, then the position is read. layoutViews relies on both of these, and only
     * after it does state 2 enable drawing.
     */
    private void initViews() {
        loadImages();
        paint = GameUtil.createPaint();
        paint.setTextSize(15.0f);
        paint.setColor(0xffffffff);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        if (this.players != null) {
            selectedFlags = new boolean[players.length];
        }
        originX = getPosX();
        originY = getPosY();
        layoutViews();
        this.state = 2;
    }

    private void loadImages() {
        // The four fixed images load once; close nulls menuBackground, which makes the next call
        // reload them all.
        if (menuBackground == null) {
            menuBackground = ImageLoader.load("/ui/menu_hyglbg02.png", -getRequestId());
            sysBackground = ImageLoader.load("/ui/sysbg03.png", getRequestId());
            pointOn = ImageLoader.load("/ui/menu_point01.png", getRequestId()); // 选中点
            pointOff = ImageLoader.load("/ui/menu_point02.png", getRequestId());// 未中点
        }
        if (this.menuBackground != null) {
            setSize(this.menuBackground.getWidth(), this.menuBackground.getHeight());
        }
        // Head images are reloaded on every initViews, so they follow the current players array.
        if (players != null) {
            int cnt = players.length;
            playerIcons = new Image[cnt];
            for (int i = 0; i < cnt; i++) {
                playerIcons[i] = players[i].loadHeadImage(getRequestId());
            }
        }
    }

    private void layoutViews() {
        // The scroll area is inset 10 pixels on the left and 20 in total width, and is 296 pixels
        // tall.
        bounds = new int[]{originX + 10, originY, getPanelWidth() - 20, bodyHeight + headerHeight};
        this.scrollView = new ButtonListener(getAppContext());
        if (players != null) {
            listItems = new DetailPanel[players.length];
            // Marks the first dot before the items exist; selectedFlags was sized earlier in
            // initViews.
            selectPage(0);
            for (int i = 0; i < players.length; i++) {
                listItems[i] = new DetailPanel(this, getAppContext(), i);
                scrollView.addItem(listItems[i]);
            }
        }
        scrollView.setPosition(bounds[0], bounds[1]);
        scrollView.setSize(bounds[2], bounds[3]);
        scrollView.setLayoutMode(1);
        scrollView.setDefaultIndex(-1);
    }

    public void setFlowerCount(int flowerCount2) {
        flowerCount = flowerCount2;
    }

    @Override
    public void draw(GL10 gl10) {
        if (this.isVisible()) {
            // Building happens inside draw, so it runs on the rendering thread, and the same frame
            // already draws in state 2.
            if (this.state == 1) {
                initViews();
            }
            if (this.state == 2) {
                if (ArenaScreen.getInstance() != null) {
                    ArenaScreen.getInstance().releaseWaiting();
                }
                // The background is skipped in scene state 43, while the list and dots still draw.
                if (CityScene.getInstance().state != 43) {
                    this.menuBackground.draw(gl10, originX, originY, 20);
                }
                if (this.scrollView != null) {
                    this.scrollView.draw(gl10);
                }
                // Dots appear only for two or more players, at originY + 311. For 3 dots 10 wide
                // the row is 3*(10+5)-5 = 40 wide; under a 449-wide background it starts at
                // originX + 204.
                if (selectedFlags != null && selectedFlags.length > 1) {
                    int count = this.selectedFlags.length;
                    int y = this.originY + headerHeight + bodyHeight + this.rowGap / 2;
                    int pageWidth = (pointOn.getWidth() + 5) * count - 5;
                    int pageX = originX + (this.menuBackground.getWidth() - pageWidth) / 2;
                    for (int i = 0; i < count; i++) {
                        if (i < this.selectedFlags.length) {
                            if (this.selectedFlags[i]) {
                                pointOn.draw(gl10, pageX, y, 6);
                            } else {
                                this.pointOff.draw(gl10, pageX, y, 6);
                            }
                            pageX += pointOn.getWidth() + 5; // 点间隔
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true whenever visible, so touches are consumed even while busy; only the
        // selected DetailPanel receives them.
        boolean isVoidable = true;
        if (!this.isVisible()) {
            isVoidable = false;
        } else if (!busy && this.state == 2 && listItems != null) {
            listItems[selectedIndex].onTouchEvent(event);
        }
        return isVoidable;
    }

    /**
     * Sets only the flag at pageIndex; an index outside the flags clears all of them.
     */
    public void selectPage(int pageIndex) {
        byte itemIndex = 0;
        while (selectedFlags != null && itemIndex < selectedFlags.length) {
            if (pageIndex == itemIndex) {
                if (itemIndex < selectedFlags.length) {
                    selectedFlags[itemIndex] = true;
                }
            } else if (itemIndex < selectedFlags.length) {
                selectedFlags[itemIndex] = false;
            }
            itemIndex = (byte) (itemIndex + 1);
        }
    }

    @Override
    public void releaseResources() {
        if (listItems != null) {
            for (int i = 0; i < listItems.length; i++) {
                listItems[i].close();
            }
        }
        if (players != null) {
            for (int index = 0; index < players.length; index++) {
                if (players[index].equips != null) {
                    for (int i = 0; i < players[index].equips.length; i++) {
                        Equipment equipment = players[index].equips[i];
                        if (equipment != null) {
                            equipment.setImage((Image) null, true);
                            equipment.setImage((Image) null, false);
                            equipment.setAnimation((Animation2) null, true);
                            equipment.setAnimation((Animation2) null, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void close() {
        App.getInstance().getImageCache().releaseGroup(-getRequestId());
        menuBackground = null;
        releaseResources();
    }

    public String[] getPhotoNames() {
        return photoNames;
    }

    public String[] getThumbNames() {
        return thumbNames;
    }

    public String[] getPhotoDescs() {
        return photoDescs;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public void markReady() {
        // Triggers initViews on the next draw.
        this.state = 1;
    }

    public AttributeNames[] getPlayers() {
        return players;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * The likeability of the friend shown, 0 for a player who is not a friend.
     */
    public int getIntimacy() {
        return portrait != null ? portrait.getLikeability() : 0;
    }

    /**
     * Drops the panel and its images, as release does, when one is open.
     */
    public static void clearCache() {
        if (instance != null) {
            instance.release();
        }
    }
}
