package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.AnimatedNumber;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The spirit refine scene (炼魄, city scene 13). The owned spirits (spirits) and the refined ones
 * waiting to be worn (refineSpirits) are loaded by act 1207; refining is act 1201, wearing 1202,
 * turning one spirit into pool experience 1203, turning all up to a colour 1204, raising a star
 * 1205, exchanging points for a spirit 1206 and item commands 1209. A row each: the owned spirits,
 * the refined ones and the role's eight spirit slots: a refined spirit tapped then a slot
 * moves it there (act 305, SwapItemTask), a slot's spirit tapped then a refined one exchanges them
 * (305), then the same slot sends it back among the refined (306, DiscardItemTask), then another
 * slot exchanges the two slots (307). NetResponseHandler applies every reply.
 */
public class RefinePanel extends Widget {
    public static final String TAG = RefinePanel.class.getSimpleName() + " ";
    /** Width and height of a detail field; zero keeps the window's own size. */
    public static class FieldSize {
        public int width;
        public int height;

        FieldSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static RefinePanel instance;
    /** Ask before an advanced refine; cleared by the "不再询问" box. */
    public static boolean askBeforeAdvancedRefine = true;
    /** True until the act 1207 reply has been applied. */
    public static boolean loading;
    /** Owned spirits, not worn. */
    public static Spirit[] spirits;
    /** Spirits waiting to be placed into a role's slots. */
    public static Spirit[] refineSpirits;
    private static int refinesToday;
    /** Item number of the advanced refine ticket. */
    static final int TICKET_NUM = 31;

    Context context;
    int resourceId;
    int state;
    boolean busy;
    boolean animating;
    boolean waiting;
    boolean hiding;
    boolean editing;
    boolean fromTeam;
    boolean itemUsedUp;
    boolean needsRefresh;
    boolean redrawAll;
    boolean refreshPending;
    boolean scrolling;
    boolean selecting;
    int useMode;
    int viewMode = 1;
    int tapCount;
    int windowCount;
    int colorThreshold;
    int soulCapacity = 40;
    int cursor = -1;
    int teamStart = 100;
    int slotIndex;
    int refineIndex;
    int selectedIndex = -1;
    int currentPage;
    int pageIndex;
    int pageCount;
    int pageOffsetY = 60;
    int pageStep;
    int cardSpacingX = 8;
    int cardSpacingY = 8;
    int itemWidth = 80;
    int itemHeight = 80;
    int slotWidth = 70;
    int slotHeight = 70;
    int defaultTextColor = -1;
    int[] bounds;
    int[] visibleArea;
    int[][] touchAreas;
    String[] pendingCommands;
    String[] refineResults;
    FieldSize smallFieldSize = new FieldSize(0, 0);
    FieldSize largeFieldSize = new FieldSize(0, 0);
    Paint paint;
    Paint textPaint;
    Image panelImage;
    Image iconImage;
    Image cardBackground;
    Image buttonBackground;
    Image viewToggleImage1;
    Image viewToggleImage2;
    Image[] slotNumbers;
    Image[] spiritCards;
    Image[] pages;
    Animation2[] pageAnims;
    Animation2 lastAnimation;
    AnimatedNumber goldText;
    AnimatedNumber pointsText;
    Button2 refineButton;
    Button2 advancedButton;
    Button2 convertAllButton;
    Button2 resetButton;
    Button2 viewToggleButton;
    Button2 saveButton;
    Button2 closeButton;
    Button2[] spiritButtons;
    /** What 关闭 hides (RefineHideListener): the scene itself. */
    Widget contentView = this;
    Widget pendingView;
    ButtonListener scrollList;
    ButtonListener pageScroller;
    AttributeNames currentTeam;
    Spirit selected;
    Spirit hoverSpirit;
    Item refineItem;
    GameItem selectedItem;
    GameItem ticketItem;

    private RefinePanel(Context context) {
        super(context);
        this.context = context;
    }

    /** Builds the scene, loads the spirit kinds and asks the server for the spirits (act 1207). */
    public static void create(Context context) {
        instance = new RefinePanel(context);
        Spirit.reloadSpirits();
        loading = true;
        instance.state = 0;
        instance.currentTeam = GameData.getInstance().teamRoles[GameData.selfIndex];
        instance.paint = GameUtil.createPaint();
        instance.paint.setTextSize(15.0F);
        instance.sendSimple(1207, "获取炼魄信息");
    }

    public static RefinePanel getInstance() {
        return instance;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Image options the spirit animations load with. */
    public static int getAnimLoader() {
        return instance == null ? 0 : instance.resourceId;
    }

    /** The daily free refines start again. */
    public static void resetDaily() {
        refinesToday = 0;
        GameData.getInstance().freeRefinesUsed = 0;
    }

    /** State of the "不再询问" box in the advanced refine prompt: 1 ticked. */
    public static int confirmCheckState() {
        return askBeforeAdvancedRefine ? 0 : 1;
    }

    public int getLeft() {
        return getX();
    }

    public int getTop() {
        return getY();
    }

    void buildButtons() {
        this.refineButton = makeButton("/ui/refine_btn.png", "/ui/refine_btn_p.png");
        this.refineButton.setListener(new RefineButtonListener(this));
        this.advancedButton = makeButton("/ui/refine_btn2.png", "/ui/refine_btn2_p.png");
        this.advancedButton.setListener(new AdvancedRefineListener(this));
        this.convertAllButton = makeButton("/ui/refine_all.png", "/ui/refine_all_p.png");
        this.convertAllButton.setListener(new ConvertAllTouchListener(this));
        this.resetButton = makeButton("/ui/refine_reset.png", "/ui/refine_reset_p.png");
        this.resetButton.setListener(new ResetTouchListener(this));
        this.viewToggleImage1 = ImageLoader.loadImage("/ui/refine_view1.png", this.resourceId);
        this.viewToggleImage2 = ImageLoader.loadImage("/ui/refine_view2.png", this.resourceId);
        this.viewToggleButton = makeButton("/ui/refine_view1.png", "/ui/refine_view1.png");
        this.viewToggleButton.setListener(new ViewToggleTouchListener(this));
        this.closeButton = makeButton("/ui/close.png", "/ui/close_p.png");
        this.closeButton.setListener(new RefineHideListener(this));
        this.saveButton = createSaveButton();
    }

    private Button2 makeButton(String image, String pressed) {
        Button2 button = new Button2(this.context);
        button.setImage(ImageLoader.loadImage(image, this.resourceId));
        button.setPressedImage(ImageLoader.loadImage(pressed, this.resourceId));
        return button;
    }

    /** The wear button: the owned spirit picked goes among the refined ones (1202). Made once. */
    Button2 createSaveButton() {
        if (this.saveButton != null) {
            return this.saveButton;
        }
        Button2 button = makeButton("/ui/refine_save.png", "/ui/refine_save_p.png");
        button.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                wearSelected();
                return true;
            }
        });
        return button;
    }

    void initPositions() {
        this.panelImage = ImageLoader.loadImage("/ui/refine_bg.png", this.resourceId);
        this.iconImage = ImageLoader.loadImage("/ui/refine_icon.png", this.resourceId);
        int x = (com.eldato.engine.graphics.Graphics.getScreenWidth() - this.panelImage.getWidth()) / 2;
        int y = (com.eldato.engine.graphics.Graphics.getScreenHeight() - this.panelImage.getHeight()) / 2;
        setPosition(x, y);
        setSize(this.panelImage.getWidth(), this.panelImage.getHeight());
        this.refineButton.setPosition(x + 40, y + this.panelImage.getHeight() - 70);
        this.advancedButton.setPosition(x + 180, y + this.panelImage.getHeight() - 70);
        this.convertAllButton.setPosition(x + 320, y + this.panelImage.getHeight() - 70);
        this.resetButton.setPosition(x + 460, y + this.panelImage.getHeight() - 70);
        this.saveButton.setPosition(x + 600, y + this.panelImage.getHeight() - 70);
        this.viewToggleButton.setPosition(x + 20, y + 20);
        this.closeButton.setPosition(x + this.panelImage.getWidth() - 60, y);
        this.visibleArea = new int[]{x, y, this.panelImage.getWidth(), this.panelImage.getHeight()};
    }

    void initSlots() {
        this.slotNumbers = new Image[8];
        for (int i = 0; i < this.slotNumbers.length; i++) {
            this.slotNumbers[i] = ImageLoader.loadImage("/ui/refine_num" + (i + 1) + ".png", this.resourceId);
        }
        this.pageCount = GameData.getInstance().teamRoles == null ? 1 : GameData.getInstance().teamRoles.length;
        // a page a team role in a strip at the top, swiped sideways (ScrollPageView, PageSwitchTask)
        this.scrollList = new ButtonListener(this.context);
        this.scrollList.setOrientation(1);
        this.scrollList.setPosition(getX() + 120, getY() + 20);
        this.scrollList.setSize(400, this.pageOffsetY);
        this.pageAnims = new Animation2[this.pageCount];
        for (int i = 0; i < this.pageCount; i++) {
            this.pageAnims[i] = new Animation2();
            this.pageAnims[i].load("/sys/flash02.av", this.resourceId);
            this.scrollList.addItem(new ScrollPageView(this, this.context, i));
        }
    }

    void loadTextures() {
        this.cardBackground = ImageLoader.loadImage("/ui/refine_card.png", this.resourceId);
        this.buttonBackground = ImageLoader.loadImage("/ui/refine_card_btn.png", this.resourceId);
        // The refine ticket: a type-2 item; without one in the bag, advanced refine is paid in
        // gold.
        this.ticketItem = new Item(2, TICKET_NUM, 0);
    }

    /** Starts a refine: 0 plain, 1 advanced paid in gold, 2 advanced with a ticket. */
    void startRefine(int mode) {
        if (this.busy) {
            return;
        }
        this.useMode = mode;
        this.selectedItem = mode == 2 ? this.ticketItem : null;
        this.tapCount = 0;
        this.animating = true;
        try {
            DataOutputStream out = begin(1201);
            out.writeByte(mode);
            send(1201, out, "炼魄 mode=" + mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Turns every owned spirit up to colour into pool experience (act 1204). */
    void sendRequest(byte color) {
        this.colorThreshold = color;
        try {
            DataOutputStream out = begin(1204);
            out.writeByte(color);
            send(1204, out, "一键转化精魄 color=" + color);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends one queued item command: its values are the arguments. */
    void sendItemCommand(int[] values, short act) {
        try {
            DataOutputStream out = begin(act);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            send(act, out, "炼魄道具指令");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A refined spirit tapped: it is picked, or it takes the place of the slot's spirit picked. */
    void pickRefined(int index) {
        if (this.editing && this.cursor >= this.teamStart) {
            this.refineIndex = index;
            sendSlots(305, refineSpirits[index].getSlot(), this.cursor - this.teamStart);
        } else {
            this.cursor = index;
            this.selected = refineSpirits[index];
            this.editing = true;
        }
    }

    /** One of the role's spirit slots tapped: the spirit picked goes there, or the slot's spirit is picked. */
    void pickSlot(int slot) {
        this.slotIndex = slot;
        if (this.editing && this.cursor < this.teamStart) {
            sendSlots(305, this.selected.getSlot(), slot);
        } else if (this.editing && this.cursor - this.teamStart == slot) {
            sendSlots(306, slot);
        } else if (this.editing) {
            sendSlots(307, this.cursor - this.teamStart, slot);
        } else if (this.currentTeam.spirits[slot] != null) {
            this.cursor = this.teamStart + slot;
            this.selected = this.currentTeam.spirits[slot];
            this.editing = true;
        }
    }

    /** Acts 305 to 307: the role, then the values. */
    private void sendSlots(int act, int... values) {
        try {
            DataOutputStream out = begin(act);
            out.writeInt(this.currentTeam.getId());
            for (int value : values) {
                out.writeInt(value);
            }
            send(act, out, "精魄换位 act=" + act);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Wears the selected refined spirit on the current role (act 1202). */
    void wearSelected() {
        if (this.selected == null || this.busy) {
            return;
        }
        this.fromTeam = false;
        try {
            DataOutputStream out = begin(1202);
            out.writeInt(this.selected.getSlot());
            out.writeInt(this.currentTeam == null ? 0 : this.currentTeam.getId());
            send(1202, out, "穿戴精魄");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendSimple(int act, String tag) {
        try {
            send(act, begin(act), tag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ByteArrayOutputStream buffer;

    private DataOutputStream begin(int act) throws IOException {
        this.buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(this.buffer);
        out.writeShort(act);
        out.writeUTF(GameData.userId != null ? GameData.userId : "");
        return out;
    }

    private void send(int act, DataOutputStream out, String tag) throws IOException {
        out.flush();
        this.busy = true;
        DebugLog.verbose(TAG, "发送 act=" + act + " " + tag);
        NetRequest.send(act, this.buffer.toByteArray(), new NetResponseHandler(this), tag, true);
    }

    /**
     * Applies a refine reply: parts[0] the new spirit's id (0 when the refine gave nothing),
     * parts[1] its slot and parts[2] the copper it cost. A free refine costs nothing; a gold refine
     * costs the gold it asked.
     */
    static void applyResult(RefinePanel panel, int[] parts, short act) {
        if (parts == null || parts.length < 2) {
            return;
        }
        if (panel.useMode == 1) {
            GameData.getInstance().addCoin(act, 1, -Spirit.getAdvancedRefineCost());
        }
        if (parts.length > 2 && parts[2] > 0) {
            GameData.getInstance().addMoney(act, 1, -parts[2]);
        } else if (panel.useMode == 0) {
            GameData.getInstance().freeRefinesUsed++;
        }
        refinesToday++;
        if (parts[0] > 0) {
            Spirit spirit = new Spirit(parts[0]);
            spirit.setSlot(parts[1]);
            spirits = Spirit.appendSpirit(spirits, spirit);
            panel.selectedIndex = spirits.length - 1;
            panel.selected = spirit;
            panel.hoverSpirit = spirit;
        }
        if (panel.goldText != null) {
            panel.goldText.setValue(GameData.getInstance().getCoin());
        }
        panel.animating = false;
        panel.refreshList();
    }

    /** Takes the spirit in slot off the role it was worn by. */
    static void releaseSlot(RefinePanel panel, int slot) {
        if (panel.currentTeam == null || panel.currentTeam.spirits == null) {
            return;
        }
        for (int i = 0; i < panel.currentTeam.spirits.length; i++) {
            if (panel.currentTeam.spirits[i] != null && panel.currentTeam.spirits[i].getSlot() == slot) {
                panel.currentTeam.spirits[i] = null;
            }
        }
    }

    /** Shows role index's slots after a page switch. */
    static void refreshTeam(RefinePanel panel, int index) {
        AttributeNames[] roles = GameData.getInstance().teamRoles;
        if (roles != null && index >= 0 && index < roles.length) {
            panel.currentTeam = roles[index];
        }
        panel.touchAreas = null;
        panel.redrawAll = true;
    }

    void refreshList() {
        this.redrawAll = true;
        this.touchAreas = null;
        if (spirits == null) {
            this.selectedIndex = -1;
        } else if (this.selectedIndex >= spirits.length) {
            this.selectedIndex = spirits.length - 1;
        }
    }

    void clearSelection() {
        this.selected = null;
        this.selectedIndex = -1;
        this.cursor = -1;
        this.animating = false;
    }

    void resetView() {
        this.cursor = -1;
        this.selected = null;
        this.hoverSpirit = null;
        this.editing = false;
        this.redrawAll = true;
    }

    /** A second tap during the refine animation ends it at once. */
    void skipAnimation() {
        this.animating = false;
        this.tapCount = 0;
        if (this.lastAnimation != null) {
            this.lastAnimation.setRunning(false);
        }
    }

    void scrollToPage(int page) {
        this.currentPage = page;
        this.redrawAll = true;
    }

    /** Remembers the spirit animation drawn last, so skipping can stop it. */
    void trackAnimation(Animation2 animation) {
        this.lastAnimation = animation;
    }

    @Override
    public void draw(GL10 gl) {
        if (this.hiding) {
            // 关闭 hid the scene: the city takes its state back; the next 1207 fills the refined row anew
            CityScene.getInstance().state = getReturnState();
            refineSpirits = null;
            instance = null;
            return;
        }
        if (this.state != 1) {
            return;
        }
        this.panelImage.draw(gl, getX(), getY(), 20);
        if (this.goldText != null) {
            this.goldText.draw(gl, getX() + 60, getY() + 30, 20);
        }
        if (this.pointsText != null) {
            this.pointsText.draw(gl, getX() + 220, getY() + 30, 20);
        }
        int x = getX() + 40;
        int y = getY() + 80;
        // a row each: the owned spirits, the refined ones, the role's slots
        for (int i = 0; spirits != null && i < spirits.length && i < 8; i++) {
            drawSpirit(gl, spirits[i], x + i * (this.itemWidth + 6), y);
        }
        for (int i = 0; refineSpirits != null && i < refineSpirits.length && i < 8; i++) {
            drawSpirit(gl, refineSpirits[i], x + i * (this.itemWidth + 6), y + this.itemHeight + 6);
        }
        for (int i = 0; this.currentTeam != null && i < this.currentTeam.spirits.length; i++) {
            this.slotNumbers[i].draw(gl, x + i * (this.itemWidth + 6), y + 2 * (this.itemHeight + 6), 20);
            drawSpirit(gl, this.currentTeam.spirits[i], x + i * (this.itemWidth + 6), y + 2 * (this.itemHeight + 6));
        }
        Button2[] buttons = {this.refineButton, this.advancedButton, this.convertAllButton, this.resetButton, this.viewToggleButton, this.saveButton, this.closeButton};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].draw(gl);
            }
        }
        this.scrollList.draw(gl);
        if (this.animating && this.tapCount == 0 && !this.busy) {
            this.animating = false;
        }
    }

    private void drawSpirit(GL10 gl, Spirit spirit, int cx, int cy) {
        Animation2 icon = spirit == null ? null : Spirit.getAnimation(spirit.getSpiritId());
        if (icon != null) {
            icon.setPosition(cx + this.itemWidth / 2, cy + this.itemHeight / 2);
            icon.draw(gl);
            trackAnimation(icon);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (this.state != 1 || this.busy) {
            return true;
        }
        Button2[] buttons = {this.closeButton, this.refineButton, this.advancedButton, this.convertAllButton, this.resetButton, this.viewToggleButton, this.saveButton};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null && buttons[i].onTouch(event)) {
                return true;
            }
        }
        // a swipe on the team strip turns its page (the page takes the touches itself)
        if (this.scrollList.contains((int) event.getX(), (int) event.getY())) {
            ((ScrollPageView) this.scrollList.getItems().get(this.pageIndex)).onTouchEvent(event);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) Math.floor((event.getX() - getX() - 40) / (float) (this.itemWidth + 6));
            int row = (int) Math.floor((event.getY() - getY() - 80) / (float) (this.itemHeight + 6));
            int index = row * 8 + col;
            if (col >= 0 && col < 8 && row == 0 && spirits != null && index < spirits.length) {
                this.selectedIndex = index;
                this.selected = spirits[index];
            } else if (col >= 0 && col < 8 && row == 1 && refineSpirits != null && col < refineSpirits.length) {
                pickRefined(col);
            } else if (col >= 0 && col < 8 && row == 2 && this.currentTeam != null) {
                pickSlot(col);
            }
        }
        return true;
    }
}
