package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Message2;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The tower (众生塔, function 74): players climb its floors in teams of friends. Without a team the
 * invite/create page (TournamentPage) shows; once a team stands, its team screen (InventoryScreen).
 * Team events come as pushes (TowerPushHandler); a floor's fight is played by BattleScreen. The
 * tables (rewards per floor, battle report texts, special skeletons, opening hours) come from
 * /data/tower.txt.
 */
public class NpcTaskMenu {
    static final String TAG = NpcTaskMenu.class.getSimpleName() + " ";
    static final String logTag = TAG;
    static final String tag = TAG;
    private static final int IMAGE_GROUP = 74;

    /** Requests of the tower: its state, create a team, invite a friend, join a team, fight a floor. */
    static final int ACT_INFO = 2851;
    static final int ACT_CREATE = 2852;
    static final int ACT_INVITE = 2853;
    static final int ACT_JOIN = 2854;
    static final int ACT_FIGHT = 2855;
    /** How long an invite stays valid, sent or received. */
    static final long INVITE_TIME = 60 * 1000L;

    /** The one tower screen; it stays while the player is in a team so that pushes find it. */
    static NpcTaskMenu menu;

    // ---- tables from /data/tower.txt ----
    static int openLevel;
    static int maxLevelDiff;
    static int[] rewardLevels;
    /** Per floor: rows of {kind, amount}; kind 1 jade, 2 shards. */
    static int[][][] rewardTable;
    /** Battle report keys {first factor, report type, variant} and their texts. */
    static int[][] factorTable;
    static String[] descriptionTable;
    static String[] skeletonNames;
    static String[] skeletonFiles;
    /** Server team places in the order of the client's slots. */
    static int[] slotPositions;
    /** Minutes of the day the tower opens and closes. */
    static int openMinute;
    static int closeMinute;
    /** Today's opening and closing time (server time). */
    static long[] rankRange;
    /** Waits for the opening: EventSignupCallback shows the tower's icon. */
    static Countdown pendingTask;
    /** Waits for the closing: TowerEndCallback hides the icon. */
    static Countdown towerDialog;
    /** The team the player was invited to or joined; cleared when it breaks up or the run ends. */
    static Object pendingTeam;
    /** The received invite (mail request 2859) and the time it stays valid. */
    static Message2 inviteMessage;
    static Countdown inviteTimer;
    /** The floor request under way: step 5 while it waits for the fight's data, 0 otherwise. */
    static final LoadStep loadState = new LoadStep();

    // ---- pages and team state ----
    final Context pageArea;
    int openFrom;
    /** 3 without a team (invite/create page), 4 in a team. */
    int state = 3;
    int pageIndex = 3;
    final int tabId = 3;
    final int ownTab = 6;
    Widget currentPage;
    Widget popupPage;
    NoTeamPanel noteamInfor;
    InventoryScreen teamInfo;
    NoTeamPanel inviteSender;
    /** 5 while a floor's fight runs, 4 back on the team screen. */
    int menuState = 4;
    BattleScreen currentBattle;
    int requestState;
    /** Pushes change the screen also when it is not shown (only with this set). */
    boolean forceAllow;
    boolean blocking;
    boolean inputLocked;
    int roleId;
    int selectedIndex = -1;
    int defaultSlot;
    int activeSlot;
    int currentLevel;
    String infoText;
    int infoKind;
    final ValueUpdater valueUpdater = new ValueUpdater();
    final Object photoLock = new Object();
    private final TowerPushHandler pushHandler;

    // ---- look ----
    Paint paint;
    Paint textPaint;
    int font = 0xff000000;
    int textSize = 0xff000000;
    int numberColor = 0xffffffff;
    int labelWidth = 0xffffffff;
    int strokeWidth = 0xff000000;
    int lineHeight;
    int charWidth;
    int lineGap = 6;
    int columnGap = 12;
    int rowGap = 6;
    int rowHeight;
    int gap = 12;
    Image background;
    int bgX;
    int bgY;
    Image buttonImage;
    Image buttonPressedImage;
    Image normalBmp;
    Image normalPressed;
    Image disabledBmp;
    Image disabledPressed;
    Image createStyle;
    Image createFontSize;
    Image inputHint;
    Image listStyle;
    Image slotBg;
    Image rowBg;
    Image selectedBg;
    Image normalBg;
    Image[] rankIcons;
    Image rewardIconA;
    Image rewardIconB;
    Image iconOne;
    Image iconTwo;
    Image roundBanner;
    Image competeBackground;
    Image menuBg67;
    Image menuBg68;
    Image menuBg70;
    Image menuBg71;
    RivalInfoPanel detailPopup;
    RivalInfoPanel infoPanel;
    Widget tipPopup;
    Widget infoTitle;
    Widget touchHandler;
    private Button2 closeButton;
    private Button2 rewardButton;
    private Button2 fightButton;

    private boolean visible;

    private NpcTaskMenu(Context context) {
        this.pageArea = context;
        this.pushHandler = new TowerPushHandler(this);
        build();
        resetAll();
    }

    public static void create(Context context) {
        if (menu == null) {
            menu = new NpcTaskMenu(context);
        }
    }

    public static NpcTaskMenu getInstance() {
        return menu;
    }

    public static NpcTaskMenu getInstance(Context context) {
        create(context);
        return menu;
    }

    /** Image group of the tower's pictures. */
    static int getScale() {
        return IMAGE_GROUP;
    }

    static int getButtonSize() {
        return IMAGE_GROUP;
    }

    static int getGroupId() {
        return IMAGE_GROUP;
    }

    static int getImageContext() {
        return IMAGE_GROUP;
    }

    static int getHeadId() {
        return IMAGE_GROUP;
    }

    static int getAccountKey() {
        return IMAGE_GROUP;
    }

    static int getDefaultFont() {
        return IMAGE_GROUP;
    }

    /**
     * Reads /data/tower.txt: "conf:" … "confEnd" (level, leveldiff, open and close in minutes of the
     * day, pos = the server places of the slots), then the tables "reward:" (floor, kind, amount,
     * kind, amount…), "report:" (first factor, type, variant, text) and "skeleton:" (name, file).
     */
    public static void loadConfig() {
        String text = GameUtil.readText("/data/tower.txt");
        if (text == null) {
            return;
        }
        String conf = GameUtil.substringBetween(text, "conf:", "confEnd");
        openLevel = GameUtil.getInt(conf, "level");
        maxLevelDiff = GameUtil.getInt(conf, "leveldiff");
        openMinute = GameUtil.getInt(conf, "open");
        closeMinute = GameUtil.getInt(conf, "close");
        slotPositions = GameUtil.getIntArray(conf, "pos");
        String[][] rows = GameUtil.parseTable(text, "reward:", "end", null, "\t");
        rewardLevels = null;
        rewardTable = null;
        if (rows != null) {
            rewardLevels = new int[rows.length];
            rewardTable = new int[rows.length][][];
            for (int i = 0; i < rows.length; i++) {
                rewardLevels[i] = GameUtil.parseInt(rows[i][0]);
                int pairs = (rows[i].length - 1) / 2;
                rewardTable[i] = new int[pairs][];
                for (int j = 0; j < pairs; j++) {
                    rewardTable[i][j] = new int[] { GameUtil.parseInt(rows[i][1 + j * 2]), GameUtil.parseInt(rows[i][2 + j * 2]) };
                }
            }
        }
        rows = GameUtil.parseTable(text, "report:", "end", null, "\t");
        factorTable = null;
        descriptionTable = null;
        if (rows != null) {
            factorTable = new int[rows.length][];
            descriptionTable = new String[rows.length];
            for (int i = 0; i < rows.length; i++) {
                factorTable[i] = new int[] { GameUtil.parseInt(rows[i][0]), GameUtil.parseInt(rows[i][1]), GameUtil.parseInt(rows[i][2]) };
                descriptionTable[i] = rows[i].length > 3 ? rows[i][3] : "";
            }
        }
        rows = GameUtil.parseTable(text, "skeleton:", "end", null, "\t");
        skeletonNames = null;
        skeletonFiles = null;
        if (rows != null) {
            skeletonNames = new String[rows.length];
            skeletonFiles = new String[rows.length];
            for (int i = 0; i < rows.length; i++) {
                skeletonNames[i] = rows[i][0];
                skeletonFiles[i] = rows[i].length > 1 ? rows[i][1] : null;
            }
        }
    }

    /**
     * Why the tower can't be entered now, or null when it can: the level and the opening hours.
     */
    public static String getBlockReason() {
        AttributeNames[] roles = GameData.getInstance().teamRoles;
        if (roles != null && roles[GameData.selfIndex] != null && roles[GameData.selfIndex].getLevel() < openLevel) {
            return "等级达到" + openLevel + "级才能进入众生塔！";
        }
        long now = GameData.getServerTime();
        long[] range = todayRange(now);
        if (now < range[0] || now >= range[1]) {
            return "众生塔尚未开放！";
        }
        return null;
    }

    /** Opening and closing time of the day of time (server time). */
    static long[] todayRange(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long day = c.getTimeInMillis();
        return new long[] { day + openMinute * 60000L, day + closeMinute * 60000L };
    }

    /**
     * The city calls this while the tower's icon is not shown: before the opening a countdown waits
     * for it (EventSignupCallback shows the icon), while open the icon shows; either way a countdown
     * waits for the closing (TowerEndCallback hides it).
     */
    public static void refresh() {
        long now = GameData.getServerTime();
        rankRange = todayRange(now);
        if (now >= rankRange[1]) {
            return;
        }
        if (now < rankRange[0]) {
            if (pendingTask == null) {
                pendingTask = new Countdown(DialogManager.getInstance(), rankRange[0] - now, new EventSignupCallback());
                DialogManager.getInstance().show(pendingTask);
            }
        } else {
            PowerPanel.getCurrent().setFunctionVisible(74, true);
        }
        if (towerDialog == null) {
            towerDialog = new Countdown(DialogManager.getInstance(), rankRange[1] - now, new TowerEndCallback());
            DialogManager.getInstance().show(towerDialog);
        }
    }

    /** Keeps a received invite; it lapses (and leaves the mail list) after INVITE_TIME. */
    static void setInviteMessage(Message2 message) {
        inviteMessage = message;
        if (inviteTimer != null) {
            DialogManager.getInstance().remove(inviteTimer);
        }
        inviteTimer = new Countdown(DialogManager.getInstance(), INVITE_TIME, new ActionCallbackImpl(ActionCallbackImpl.INVITE_LAPSED));
        DialogManager.getInstance().show(inviteTimer);
    }

    static Countdown getInviteTimer() {
        return inviteTimer;
    }

    static void setMenuVisible(Widget widget, boolean visible) {
        if (widget != null) {
            widget.setVisible(visible);
        }
    }

    static void setPopupVisible(Widget widget, boolean visible) {
        if (widget != null) {
            widget.setVisible(visible);
        }
    }

    /** The client slot of a server team place, or -1 when no slot shows it. */
    static int findSlotOf(NpcTaskMenu tower, int serverPos) {
        return GameUtil.indexOf(slotPositions, serverPos);
    }

    static boolean isFriendOf(NpcTaskMenu tower, AttributeNames[] friends, int roleId) {
        for (int i = 0; friends != null && i < friends.length; i++) {
            if (friends[i] != null && friends[i].getId() == roleId) {
                return true;
            }
        }
        return false;
    }

    /** A message of the team (push 910): shown on the screen and kept as a notice. */
    static void handleTeamMessage(NpcTaskMenu tower, String text) {
        if (text == null || text.equals("")) {
            return;
        }
        tower.showInfo(text, 1);
        MessageManager2.getInstance().addNoticeSimple("众生塔", text, 74, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
    }

    /** Switches the page; the friends page opens the list of friends who may be invited. */
    static void showPage(NpcTaskMenu tower, int page) {
        tower.pageIndex = page;
        if (page == tower.ownTab && tower.currentPage instanceof TournamentPage) {
            ((TournamentPage) tower.currentPage).refreshFriendList();
        }
    }

    /** The page's title line: the floor reached and the team's state. */
    static void drawHeader(NpcTaskMenu tower, GL10 gl, int x, int y) {
        String text = "最高层数：" + tower.currentLevel + (tower.teamInfo != null ? "  已组队" : "  未组队");
        Graphics.getPainter(gl).drawText(gl, text, x, y, 0xfff1e80c, tower.font, 6, tower.textPaint);
    }

    /** Invites friend friendId into the player's team; the invite lapses after INVITE_TIME. */
    static void sendInvite(NpcTaskMenu tower, int friendId) {
        if (tower.inviteSender.pendingInvite != null) {
            MessageBox.showAlert("提示", "邀请已经发出，请稍等！", null);
            return;
        }
        tower.send(ACT_INVITE, new int[] { friendId }, "邀请好友闯荡众生塔");
    }

    public ResultListener getSocketListener() {
        return pushHandler;
    }

    Context getPageArea() {
        return pageArea;
    }

    public Context getContext() {
        return pageArea;
    }

    public void openFrom(int from) {
        this.openFrom = from;
        this.visible = true;
        send(ACT_INFO, new int[0], "获取众生塔信息");
    }

    private void build() {
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(15);
        this.textPaint = GameUtil.createPaint();
        this.textPaint.setTextSize(18);
        this.buttonImage = ImageLoader.load("/btn/menu_btn02.png", IMAGE_GROUP);
        this.buttonPressedImage = ImageLoader.load("/btn/menu_btn02press.png", IMAGE_GROUP);
        this.normalBmp = this.buttonImage;
        this.normalPressed = this.buttonPressedImage;
        this.disabledBmp = ImageLoader.load("/btn/menu_btn03.png", IMAGE_GROUP);
        this.disabledPressed = ImageLoader.load("/btn/menu_btn03press.png", IMAGE_GROUP);
        this.createStyle = this.buttonPressedImage;
        this.createFontSize = this.buttonImage;
        this.slotBg = ImageLoader.load("/ui/menu_bg37.png", IMAGE_GROUP);
        this.rowBg = this.slotBg;
        this.normalBg = this.slotBg;
        this.selectedBg = ImageLoader.load("/ui/menu_bg38.png", IMAGE_GROUP);
        this.rewardIconA = ImageLoader.load("/ui/menu_icon_yl.png", IMAGE_GROUP);
        this.rewardIconB = ImageLoader.load("/ui/menu_icon_sw.png", IMAGE_GROUP);
        this.iconOne = this.rewardIconA;
        this.iconTwo = this.rewardIconB;
        this.rankIcons = new Image[] { ImageLoader.load("/ui/rank_1.png", IMAGE_GROUP), ImageLoader.load("/ui/rank_2.png", IMAGE_GROUP), ImageLoader.load("/ui/rank_3.png", IMAGE_GROUP) };
        this.roundBanner = ImageLoader.load("/ui/menu_bg69.png", IMAGE_GROUP);
        refreshLayout();
        this.closeButton = new Button2(getContext());
        this.closeButton.setText("返回");
        this.closeButton.setClickListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
        this.rewardButton = new Button2(getContext());
        this.rewardButton.setText("奖励");
        this.rewardButton.setClickListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                if (teamInfo != null) {
                    popupPage = new TowerRewardPanel(teamInfo, getContext());
                }
                return true;
            }
        });
        this.fightButton = new Button2(getContext());
        this.fightButton.setText("挑战");
        this.fightButton.setClickListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                requestTask(currentLevel + 1, teamInfo != null ? teamInfo.leaderId : 0, new NpcTaskLoader.Floor(currentLevel + 1, teamInfo != null ? teamInfo.leaderId : 0));
                return true;
            }
        });
    }

    /** Sizes that follow the text paint and the background. */
    void refreshLayout() {
        this.lineHeight = GameUtil.getFontHeight(this.textPaint);
        this.charWidth = (int) this.textPaint.measureText("字");
        this.rowHeight = this.lineHeight;
        if (this.background != null) {
            this.bgX = (Graphics.getScreenWidth() - this.background.getWidth()) / 2;
            this.bgY = (Graphics.getScreenHeight() - this.background.getHeight()) / 2;
        }
    }

    /** Back to no team: the invite/create page, nothing selected. */
    void resetAll() {
        this.teamInfo = null;
        this.noteamInfor = new NoTeamPanel();
        this.inviteSender = this.noteamInfor;
        this.state = 3;
        this.pageIndex = this.tabId;
        this.popupPage = null;
        this.currentBattle = null;
        this.selectedIndex = -1;
        this.activeSlot = this.defaultSlot;
        this.currentPage = new TournamentPage(this, getPageArea());
    }

    /** True while the tower's day runs, so that a team may be made. */
    boolean isMatchEnded() {
        long now = GameData.getServerTime();
        long[] range = todayRange(now);
        return now >= range[0] && now < range[1];
    }

    /** Makes a team with the player as its leader. */
    void startMatch() {
        send(ACT_CREATE, new int[0], "创建众生塔队伍");
    }

    /** Asks to join the team key. */
    void joinTeam(int key) {
        send(ACT_JOIN, new int[] { key }, "加入众生塔队伍");
    }

    /** Asks the tower's state again (after a claim). */
    void refreshTaskList(boolean force) {
        if (force || this.requestState == 0) {
            send(ACT_INFO, new int[0], "刷新众生塔信息");
        }
    }

    /** Fights floor taskId with the team param; NpcTaskLoader takes the fight's data. */
    void requestTask(int taskId, int param, NpcTaskLoader.Floor floor) {
        if (loadState.step == 5 && this.currentBattle == null && this.menuState != 5) {
            return;
        }
        loadState.step = 5;
        try {
            NetRequest.send(ACT_FIGHT, MenuPage.request(ACT_FIGHT, taskId, param), new NpcTaskLoader(this, floor), "挑战众生塔第" + taskId + "层", true);
        } catch (IOException e) {
            loadState.step = 0;
            e.printStackTrace();
        }
    }

    /** Plays a floor's fight from its data; back to the team screen when it ends. */
    void startBattle(String data, ResultCallback result) {
        this.currentBattle = new BattleScreen(this, getContext(), data, result);
        this.menuState = 5;
    }

    /** A line of news at the foot of the screen (kind 1 team talk, 2 reward). */
    void showInfo(String text, int kind) {
        this.infoText = text;
        this.infoKind = kind;
        DebugLog.print(TAG + text);
    }

    private void send(int act, int[] args, String note) {
        try {
            NetRequest.send(act, MenuPage.request(act, args), new ReplyListener(args), note, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        this.visible = false;
        this.popupPage = null;
        if (CityScene.getInstance() != null) {
            CityScene.getInstance().state = 0;
        }
    }

    public void draw(GL10 gl) {
        if (!this.visible) {
            return;
        }
        if (this.currentBattle != null && this.menuState == 5) {
            this.currentBattle.draw(gl);
            return;
        }
        if (this.state == 4 && this.teamInfo != null) {
            if (this.teamInfo.dirty) {
                this.teamInfo.dirty = false;
                refreshTaskList(true);
            }
            this.teamInfo.setPosition(40, 60);
            this.teamInfo.setSize(Graphics.getScreenWidth() - 80, Graphics.getScreenHeight() - 120);
            this.teamInfo.draw(gl);
            this.fightButton.setPosition(Graphics.getScreenWidth() - 240, Graphics.getScreenHeight() - 60);
            this.fightButton.draw(gl);
            this.rewardButton.setPosition(Graphics.getScreenWidth() - 360, Graphics.getScreenHeight() - 60);
            this.rewardButton.draw(gl);
        } else if (this.currentPage != null) {
            this.currentPage.draw(gl);
            this.noteamInfor.draw(gl);
        }
        if (this.infoText != null) {
            Graphics.getPainter(gl).drawText(gl, this.infoText, 40, Graphics.getScreenHeight() - 40, this.infoKind == 2 ? 0xffffff00 : 0xffffffff, this.font, 6, this.textPaint);
        }
        this.closeButton.setPosition(Graphics.getScreenWidth() - 120, Graphics.getScreenHeight() - 60);
        this.closeButton.draw(gl);
        if (this.popupPage != null && this.popupPage.isVisible()) {
            this.popupPage.draw(gl);
        }
    }

    public boolean onTouch(MotionEvent event) {
        if (!this.visible) {
            return false;
        }
        if (this.currentBattle != null && this.menuState == 5) {
            return this.currentBattle.onTouch(event);
        }
        if (this.popupPage != null && this.popupPage.isVisible()) {
            return this.popupPage.onTouchEvent(event);
        }
        if (this.closeButton.onTouch(event)) {
            return true;
        }
        if (this.state == 4 && this.teamInfo != null) {
            return this.fightButton.onTouch(event) || this.rewardButton.onTouch(event) || this.teamInfo.onTouch(event);
        }
        if (this.noteamInfor.onTouch(event)) {
            return true;
        }
        return this.currentPage != null && this.currentPage.onTouchEvent(event);
    }

    /** The step of the floor request under way. */
    static final class LoadStep {
        int step;
    }

    /** Debug aid of the city's debug mode: logs a value given to a role. */
    static final class ValueUpdater {
        void updateValue(int roleId, int value, int kind) {
            DebugLog.print(TAG + "调试：角色" + roleId + "得到" + value + "（" + kind + "）");
        }
    }

    /**
     * The screen without a team: the rows of friends who may be invited (TeamMemberSlot) and the
     * invite sent, which lapses after INVITE_TIME.
     */
    final class NoTeamPanel extends Widget {
        final Vector slots = new Vector();
        Countdown dialog;
        Countdown pendingInvite;

        NoTeamPanel() {
            super(getPageArea());
        }

        /** Sends the invite of a row of the list. */
        void invite(String name, int friendId) {
            showInfo("邀请" + name + "闯荡众生塔", 1);
            sendInvite(NpcTaskMenu.this, friendId);
        }

        /** The invite was sent: it stays pending until it lapses or is answered. */
        void startInvite() {
            this.pendingInvite = new Countdown(DialogManager.getInstance(), INVITE_TIME, new ActionCallbackImpl(ActionCallbackImpl.SENT_LAPSED));
            this.dialog = this.pendingInvite;
            DialogManager.getInstance().show(this.pendingInvite);
        }

        @Override
        public void drawFrame(GL10 gl) {
            int y = 120;
            for (int i = 0; i < this.slots.size(); i++) {
                TeamMemberSlot slot = (TeamMemberSlot) this.slots.get(i);
                slot.setPosition(40, y);
                slot.draw(gl);
                y += slot.getHeight() + rowGap;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            for (int i = 0; i < this.slots.size(); i++) {
                if (((TeamMemberSlot) this.slots.get(i)).onTouchEvent(event)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The ends of the invite countdowns. */
    static final class ActionCallbackImpl implements com.eldato.XianMo_OL.ActionCallback {
        static final int INVITE_LAPSED = 1;
        static final int SENT_LAPSED = 2;
        final int kind;

        ActionCallbackImpl(int kind) {
            this.kind = kind;
        }

        @Override
        public void onCallback(int id, String text) {
            if (this.kind == INVITE_LAPSED) {
                DialogManager.getInstance().remove(inviteTimer);
                inviteTimer = null;
                if (inviteMessage != null) {
                    MessageManager2.getInstance().removeMessage(inviteMessage, 2);
                    inviteMessage = null;
                }
            } else if (menu != null && menu.noteamInfor != null) {
                DialogManager.getInstance().remove(menu.noteamInfor.pendingInvite);
                menu.noteamInfor.pendingInvite = null;
                menu.noteamInfor.dialog = null;
            }
        }
    }

    /**
     * Replies of the tower's requests. Info: {"level": floor reached, "team": [[iid, roleid, job,
     * level, vip, pos]…] or absent, "leader": iid}; create: the same as info; invite and join: "ok".
     */
    final class ReplyListener implements TextListener {
        final int[] args;

        ReplyListener(int[] args) {
            this.args = args;
        }

        @Override
        public void onText(int act, int result, String text) {
            DebugLog.verbose(TAG, "act=" + act + ",result=" + result + ",text=" + text);
            if (result != 0) {
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(text)) {
                    return;
                }
                MessageBox.showTip("提示", text, null);
                return;
            }
            requestState = 0;
            if (act == ACT_INFO || act == ACT_CREATE) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(text);
                    currentLevel = json.optInt("level");
                    org.json.JSONArray team = json.optJSONArray("team");
                    if (team != null) {
                        int selfId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                        int[][] selfPos = null;
                        int[][] friendPos = null;
                        AttributeNames[] friends = null;
                        int leaderVip = 0;
                        for (int i = 0; i < team.length(); i++) {
                            org.json.JSONArray row = team.optJSONArray(i);
                            if (row == null || row.length() != 6) {
                                continue;
                            }
                            int iid = row.optInt(0);
                            int rid = row.optInt(1) == 0 ? iid : row.optInt(1);
                            int[] pos = new int[] { rid, findSlotOf(NpcTaskMenu.this, row.optInt(5)) };
                            if (iid == json.optInt("leader")) {
                                leaderVip = row.optInt(4);
                            }
                            if (iid == selfId) {
                                selfPos = GameUtil.append(selfPos, pos);
                            } else {
                                AttributeNames role = new AttributeNames(row.optInt(2), 1, getDefaultFont());
                                role.setId(rid);
                                role.setLevel(row.optInt(3));
                                role.setVip(row.optInt(4));
                                friends = friends == null ? new AttributeNames[] { role } : java.util.Arrays.copyOf(friends, friends.length + 1);
                                friends[friends.length - 1] = role;
                                friendPos = GameUtil.append(friendPos, pos);
                            }
                        }
                        teamInfo = new InventoryScreen(NpcTaskMenu.this, getContext(), selfPos, friends, friendPos, true);
                        teamInfo.setLeaderId(json.optInt("leader"));
                        teamInfo.isLeader = json.optInt("leader") == selfId;
                        teamInfo.setVip(leaderVip);
                        if (teamInfo.isLeader) {
                            teamInfo.setLeaderName(GameData.getInstance().teamRoles[GameData.selfIndex].name);
                            teamInfo.setSex(GameData.getInstance().teamRoles[GameData.selfIndex].getSex());
                        }
                        state = 4;
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            } else if (act == ACT_INVITE) {
                noteamInfor.startInvite();
                MessageBox.showTip("提示", "邀请已发送，请等待！", null);
            } else if (act == ACT_JOIN) {
                MessageBox.showTip("提示", "已申请加入队伍，请等待！", null);
            }
        }
    }
}
