package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.graphics.Graphics;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The forge page (铸造, menu 14) for one piece of equipment (the material). Forging needs the
 * piece's forge scroll (a type 1 item numbered like the piece), the stuffs the scroll lists and the
 * role level the scroll asks; missing stuffs may be paid in gold (forge type 3), and an awakened
 * piece may pass its awakening on for unit's gold. The request is act 301 for a piece in the bag and
 * act 505 for a worn one; ForgeNetResponseHandler hands the reply to handleForgeResult. Its route
 * button walks to the elite copy that drops the scroll, and a tap on a stuff's line offers to fight
 * the copy that drops that stuff.
 */
public class EquipmentListView extends MenuPage {
    /** Gold per missing stuff when gold stands in for it. */
    static final int GOLD_PER_STUFF = 2;
    /** Gold for passing the awakening on. */
    static final int INHERIT_COST = 20;
    public static EquipmentListView instance;
    /** Why canForge last said no. */
    static String cannotForgeReason = "";

    /**
     * The piece's forge scroll: the price of carrying the awakening over to the forged piece, and
     * the copy that drops the scroll (its id and the scroll's name), which the route button
     * (CopyRouteClickListener) walks to.
     */
    class InheritUnit {
        int getCost() {
            return INHERIT_COST;
        }

        int getId() {
            return new Item(1, material.getItemId(), 1).getMapId();
        }

        String getTitle() {
            return new Item(1, material.getItemId(), 1).getName();
        }
    }

    final Context context;
    Equipment material;
    InheritUnit unit = new InheritUnit();
    /** The chosen stuff rows of the scroll, as [stuff num, count]. */
    int[][] options;
    int selectedSlot;
    /** 0 plain, 3 with gold for missing stuffs. */
    int forgeType;
    int yuanbaoCost;
    boolean busy;
    boolean inheritable;
    boolean substituteEnabled;
    boolean inheritPending;
    boolean inheritConfirmed;
    boolean confirmShown;
    boolean hasFreeForge;
    GameItem pendingItem;
    CopyMap[] copyMaps;
    /** Set once a copy battle was asked for from this page (CopyRouteCallback). */
    boolean copyRequested;
    CheckBox firstToggle;
    CheckBox secondToggle;
    private Button2 forgeButton;
    private Button2 routeButton;
    private Button2 startButton;
    private Button2 cancelButton;
    private Button2 submitButton;
    private Button2 dismissButton;
    private String resultText;

    private EquipmentListView(Context context) {
        super(context);
        this.context = context;
    }

    public static EquipmentListView show(Context context, Equipment equipment) {
        if (instance == null) {
            instance = new EquipmentListView(context);
        }
        instance.open(equipment);
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    private void open(Equipment equipment) {
        this.material = equipment;
        this.selectedSlot = equipment.getSlot();
        Item scroll = new Item(1, equipment.getItemId(), 1);
        this.options = scroll.getEffects();
        this.inheritable = equipment.hasInheritance();
        this.copyMaps = null;
        this.resultText = null;
        this.forgeButton = button(this.context, "铸造", 300, 400, new ForgeClickListener(this));
        this.routeButton = button(this.context, "寻路", 420, 400, new CopyRouteClickListener(this));
        this.startButton = button(this.context, "确定", 300, 300, new ForgeStartClickListener(this));
        this.cancelButton = button(this.context, "取消", 420, 300, new ForgeCancelClickListener(this));
        this.submitButton = button(this.context, "确定", 300, 300, new ForgeSubmitClickListener(this));
        this.dismissButton = button(this.context, "取消", 420, 300, new ForgeDismissClickListener(this));
        this.firstToggle = new CheckBox(this.context);
        this.firstToggle.setLabel("继承觉醒");
        this.firstToggle.setPosition(300, 250);
        this.firstToggle.setListener(new ForgeToggleFirstListener(this));
        this.secondToggle = new CheckBox(this.context);
        this.secondToggle.setLabel("继承觉醒");
        this.secondToggle.setPosition(300, 250);
        this.secondToggle.setListener(new ForgeToggleSecondListener(this));
        this.substituteEnabled = false;
        this.yuanbaoCost = 0;
        canForge(equipment, this.selectedSlot, this.options, 0);
    }

    /**
     * Whether material can be forged now. Sets yuanbaoCost to the gold that stands in for missing
     * stuffs (substituteEnabled when there is any), and cannotForgeReason when it cannot.
     */
    boolean canForge(Equipment piece, int slot, int[][] stuffs, int type) {
        this.yuanbaoCost = 0;
        this.substituteEnabled = false;
        if (piece == null || piece.getForgeLevel() < 0) {
            cannotForgeReason = "该装备不能再进行铸造";
            return false;
        }
        Item scroll = new Item(1, piece.getItemId(), 1);
        if (Item.sumCounts(1, piece.getItemId()) <= 0) {
            cannotForgeReason = "缺少" + scroll.getName();
            return false;
        }
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        if (role.getLevel() < scroll.getRequiredLevel()) {
            cannotForgeReason = "需要人物等级" + scroll.getRequiredLevel() + "级";
            return false;
        }
        for (int i = 0; stuffs != null && i < stuffs.length; i++) {
            int missing = stuffs[i][1] - Item.sumCounts(2, stuffs[i][0]);
            if (missing > 0) {
                this.yuanbaoCost += missing * GOLD_PER_STUFF;
            }
        }
        this.substituteEnabled = this.yuanbaoCost > 0;
        return true;
    }

    /** Null when no copy map stands in the way, else which one must open first. */
    String getCopyRequirementMessage(CopyMap[] maps, int slot) {
        for (int i = 0; maps != null && i < maps.length; i++) {
            if (maps[i] != null && !maps[i].isOpen()) {
                return "需要先开启副本" + maps[i].getName();
            }
        }
        return null;
    }

    /** Forges material: act 301 in the bag, 505 worn; inherit 1 carries the awakening over. */
    void sendForgeRequest(int materialId, int type, int[][] stuffs, int inherit) {
        if (this.busy) {
            return;
        }
        int act = this.material.marked ? 301 : 505;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(materialId);
            out.writeByte(type);
            out.writeByte(inherit);
            out.writeInt(this.material.getOwnerId());
            this.busy = true;
            this.inheritConfirmed = inherit == 1;
            NetRequest.send(act, buffer.toByteArray(), new ForgeNetResponseHandler(this), "铸造 id=" + materialId + ",type=" + type, true);
        } catch (IOException e) {
            this.busy = false;
            e.printStackTrace();
        }
    }

    /**
     * A forge reply: [the new piece (as the server describes equipment), the goods it used].
     * The new piece takes the old one's place, the gold paid goes, and the page shows the new
     * piece.
     */
    void handleForgeResult(int act, Equipment piece, int type, JSONArray reply) {
        Equipment forged = new Equipment(reply.optJSONArray(0), 0, 0);
        int gold = (type == 3 ? this.yuanbaoCost : 0) + (this.inheritConfirmed && piece.hasInheritance() ? this.unit.getCost() : 0);
        if (gold > 0) {
            GameData.getInstance().addCoin(act, 1, -gold);
        }
        Item.updateGoods(act, 1, reply.optJSONArray(1), 1);
        if (piece.marked) {
            GameData.getInstance().bagItems = GameItem.removeItem(GameData.getInstance().bagItems, piece);
            Equipment.addEquipment(forged);
        } else {
            AttributeNames[] roles = GameData.getInstance().teamRoles;
            for (int r = 0; roles != null && r < roles.length; r++) {
                for (int e = 0; roles[r] != null && roles[r].equips != null && e < roles[r].equips.length; e++) {
                    if (roles[r].equips[e] == piece) {
                        roles[r].equips[e] = forged;
                        forged.setOwnerId(roles[r].getId());
                    }
                }
            }
        }
        this.inheritConfirmed = false;
        this.resultText = piece.getName() + " 铸造为 " + forged.getName();
        DebugLog.verbose("铸造", this.resultText);
        open(forged);
    }

    /**
     * A tap on a stuff's line (drawn from y 126, 26 apart) asks to fight the copy that drops it
     * (each stuff's copy in copyMaps); CopyRouteCallback starts it when it is open.
     */
    private void routeToStuff(MotionEvent event) {
        int i = event.getY() < 126 ? -1 : ((int) event.getY() - 126) / 26;
        if (event.getAction() != MotionEvent.ACTION_UP || this.options == null || i < 0 || i >= this.options.length
                || new Item(2, this.options[i][0], 1).getMapId() <= 0) {
            return;
        }
        this.copyMaps = new CopyMap[this.options.length];
        for (int k = 0; k < this.options.length; k++) {
            this.copyMaps[k] = new CopyMap(new Item(2, this.options[k][0], 1).getMapId());
        }
        MessageBox.confirm("寻路", "前往" + this.copyMaps[i].getName() + "获取" + Item.getItemName(this.options[i][0], 2) + "？",
                new CopyRouteCallback(this, this.copyMaps[i], i), null);
    }

    @Override
    void forget() {
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.getInstance(gl);
        int y = 100;
        g.drawString(gl, this.material.getName() + " " + this.material.getEnhanceText(), 120, y, 20, this.paint);
        for (int i = 0; this.options != null && i < this.options.length; i++) {
            y += 26;
            g.drawString(gl, Item.getItemName(this.options[i][0], 2) + " " + Item.sumCounts(2, this.options[i][0]) + "/" + this.options[i][1], 120, y, 20, this.paint);
        }
        if (this.resultText != null) {
            g.drawString(gl, this.resultText, 120, y + 40, 20, this.paint);
        }
        this.forgeButton.draw(gl);
        this.routeButton.draw(gl);
        this.closeButton.draw(gl);
        if (this.inheritPending) {
            g.drawString(gl, "是否继承觉醒？", 300, 220, 20, this.paint);
            this.firstToggle.draw(gl);
            this.startButton.draw(gl);
            this.cancelButton.draw(gl);
        } else if (this.confirmShown) {
            g.drawString(gl, "免费铸造，是否继承觉醒？", 300, 220, 20, this.paint);
            this.secondToggle.draw(gl);
            this.submitButton.draw(gl);
            this.dismissButton.draw(gl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While busy or asking, the close button waits too.
        if (isVisible() && (this.busy || this.inheritPending || this.confirmShown)) {
            touchContent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    void touchContent(MotionEvent event) {
        if (this.busy) {
            return;
        }
        if (this.inheritPending) {
            if (!this.firstToggle.onTouchEvent(event) && !this.startButton.onTouchEvent(event)) {
                this.cancelButton.onTouchEvent(event);
            }
        } else if (this.confirmShown) {
            if (!this.secondToggle.onTouchEvent(event) && !this.submitButton.onTouchEvent(event)) {
                this.dismissButton.onTouchEvent(event);
            }
        } else if (!this.forgeButton.onTouchEvent(event) && !this.routeButton.onTouchEvent(event)) {
            routeToStuff(event);
        }
    }
}
