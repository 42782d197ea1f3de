package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.XianMo_OL.TeamBattleEntry;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The faction activity panel (帮派活动): the faction war sign-up and ranking, and the team battle
 * (降妖除魔) with its teams. FactionHttpListener applies the replies. The static times (server
 * milliseconds) come from the faction detail (act 2307) and drive the countdowns of the city and of
 * the faction screens.
 */
public class EquipPanel extends Widget {
    static final String logTag = EquipPanel.class.getSimpleName() + " ";
    /** The selected team, shared with the team view. */
    public static class TeamHolder {
        public TeamBattleEntry currentTeam;
    }

    /** What the faction rank allows: rankRange {1, minimum rank} and the battles a team may fight. */
    public static class RankConfig {
        public int[] rankRange;
        public int[] battles;
    }

    /** The sign-up entry: after signing up it takes the signed look and text. */
    static class MenuEntry extends Button2 {
        MenuEntry(Context context) {
            super(context);
        }

        void setStyle(Image look) {
            setImage(look);
        }
    }

    public static EquipPanel instance;
    public static TeamHolder teamHolder = new TeamHolder();
    /** Start of the day's activity. */
    public static long dayStartTime;
    /** The faction war window: no post may change between these. */
    public static long minState;
    public static long maxState;
    /** Team battle event: its start, when it opens and when it ends. */
    public static long eventStartTime;
    public static long eventOpenTime;
    public static long eventEndTime;
    /** Faction war phases. */
    public static long firstDeadline;
    public static long secondDeadline;
    public static long finalDeadline;
    /** The three stages of a faction war day. */
    public static long stageOneTime;
    public static long stageTwoTime;
    public static long stageThreeTime;
    static long lastCallTime;
    static long lastRallyTime;

    /** Page kind: 6 the flip game, 7 faction fights, other values the activity pages. */
    public int kind;
    public int type;
    public int state = 1;
    int stage;
    int mode;
    int tickPhase;
    int battleMode;
    int requestType;
    int rankValue;
    int rewardCount;
    int selectedLeaderId;
    int slotAId;
    int slotBId;
    int slotCId;
    int teamId;
    boolean requestPending;
    boolean rankLoaded;
    boolean awardPending;
    boolean teamDirty;
    String lastResponse;
    String menuItemB = "已报名";
    Image menuItemA;
    Paint paint;
    MenuEntry menuListener;
    Button2 closeButton;
    /** The team battle's start (act 2303), summon (2304) and rally (2308), under the team rows. */
    Button2 startButton;
    Button2 summonButton;
    Button2 rallyButton;
    ButtonListener listBox;
    ButtonListener panelBox;
    Widget dialog;
    Widget pendingView;
    Faction guildInfo;
    RankConfig rankConfig;
    TeamBattleEntry currentTeam;
    TeamBattleEntry team;
    private final Context context;

    private EquipPanel(Context context) {
        super(context);
        this.context = context;
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(14.0F);
        this.listBox = new ButtonListener(context);
        this.listBox.setSize(560, 300);
        this.listBox.setPosition(120, 110);
        this.panelBox = new ButtonListener(context);
        this.panelBox.setSize(560, 300);
        this.panelBox.setPosition(120, 110);
        this.closeButton = new Button2(context);
        this.closeButton.setText("关闭");
        this.closeButton.setPosition(700, 60);
        this.closeButton.setListener(new CloseListener2(this));
        this.startButton = new Button2(context);
        this.startButton.setText("开战");
        this.startButton.setPosition(120, 420);
        this.startButton.setListener(new StartBattleListener2(this));
        this.summonButton = new Button2(context);
        this.summonButton.setText("召唤");
        this.summonButton.setPosition(240, 420);
        this.summonButton.setListener(new SummonClickListener(this));
        this.rallyButton = new Button2(context);
        this.rallyButton.setText("召集");
        this.rallyButton.setPosition(360, 420);
        this.rallyButton.setListener(new RallyClickListener(this));
        this.menuItemA = ImageLoader.loadImage("/btn/menu_btn02press.png", 64);
        this.menuListener = new MenuEntry(context);
        this.menuListener.setImage(ImageLoader.loadImage("/btn/menu_btn02.png", 64));
        this.menuListener.setText("报名");
        this.menuListener.setPosition(600, 420);
        this.menuListener.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // once the faction has signed up, the entry shows the war's bracket
                if (guildInfo != null && guildInfo.signupState == 1) {
                    FactionWarPanel.open(EquipPanel.this.context);
                    return true;
                }
                send(2451, null, "帮派战报名");
                return true;
            }
        });
    }

    public static EquipPanel getInstance(Context context) {
        if (instance == null) {
            instance = new EquipPanel(context);
        }
        return instance;
    }

    public static EquipPanel getInstance() {
        return instance;
    }

    public static EquipPanel getCurrent() {
        return instance;
    }

    /** Opens the panel on page kind; the faction detail is asked for at once. */
    public static void open(Context context, int kind) {
        getInstance(context);
        instance.kind = kind;
        instance.type = kind;
        instance.stage = 0;
        instance.setVisible(true);
        if (GameData.getInstance().hasFaction()) {
            instance.guildInfo = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
        }
        if (kind == 7) {
            FactionFightUI.open(context);
        } else if (kind == 6) {
            FactionTurnPanel.obtain(context);
        } else if (kind == 5) {
            FactionPanel.open();
        }
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
        this.selectedLeaderId = teamId;
    }

    /** True while event number (1 the team battle, 2 the faction war) is open now. */
    public static boolean isEventAvailable(int event, boolean started) {
        long now = GameData.getServerTime();
        if (event == 1) {
            return (started ? eventOpenTime : eventStartTime) <= now && now < eventEndTime;
        }
        return minState <= now && now <= maxState;
    }

    /** Asks for the faction's activity detail (act 2307). */
    public void refresh() {
        send(2307, null, "请求帮派数据");
    }

    /** 1 summons a helper for gold (act 2304), 2 starts the team's battle (act 2303). */
    void sendRequest(int request) {
        int[] args = {this.currentTeam == null ? 0 : this.currentTeam.leaderId};
        send(request == 1 ? 2304 : 2303, args, request == 1 ? "元宝召唤" : "正常开战");
    }

    /** Calls the faction to the team (act 2308), at most once every 15 seconds. */
    void sendRally() {
        lastRallyTime = System.currentTimeMillis();
        send(2308, new int[]{this.currentTeam == null ? 0 : this.currentTeam.leaderId}, "发送召集令");
    }

    private void send(int act, int[] args, String tag) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int i = 0; args != null && i < args.length; i++) {
                out.writeInt(args[i]);
            }
            this.requestPending = true;
            NetRequest.send(act, buffer.toByteArray(), new FactionHttpListener(this), tag, true);
        } catch (IOException e) {
            this.requestPending = false;
            e.printStackTrace();
        }
    }

    /**
     * The faction detail: the activity times (keys "day", "warstart", "warend", "evstart", "evopen",
     * "evend", "p1", "p2", "p3", "s1", "s2", "s3") and the teams ("tbteam", as the faction parses
     * them).
     */
    static void applyFactionDetail(EquipPanel panel, String text) throws Exception {
        JSONObject obj = new JSONObject(text);
        dayStartTime = obj.optLong("day", dayStartTime);
        minState = obj.optLong("warstart", minState);
        maxState = obj.optLong("warend", maxState);
        eventStartTime = obj.optLong("evstart", eventStartTime);
        eventOpenTime = obj.optLong("evopen", eventOpenTime);
        eventEndTime = obj.optLong("evend", eventEndTime);
        firstDeadline = obj.optLong("p1", firstDeadline);
        secondDeadline = obj.optLong("p2", secondDeadline);
        finalDeadline = obj.optLong("p3", finalDeadline);
        stageOneTime = obj.optLong("s1", stageOneTime);
        stageTwoTime = obj.optLong("s2", stageTwoTime);
        stageThreeTime = obj.optLong("s3", stageThreeTime);
        if (GameData.getInstance().hasFaction()) {
            Faction faction = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
            faction.parse(GameData.getInstance().teamRoles[GameData.selfIndex], obj);
            panel.guildInfo = faction;
        }
        JSONArray range = obj.optJSONArray("rank");
        if (range != null) {
            panel.rankConfig = new RankConfig();
            panel.rankConfig.rankRange = new int[]{range.optInt(0), range.optInt(1)};
            JSONArray battles = obj.optJSONArray("battles");
            panel.rankConfig.battles = new int[battles == null ? 0 : battles.length()];
            for (int i = 0; i < panel.rankConfig.battles.length; i++) {
                panel.rankConfig.battles[i] = battles.optInt(i);
            }
        }
    }

    /** Ranking rows: [rank, name, level, power, faction, joined]. */
    static void applyRankList(EquipPanel panel, JSONArray rows) {
        panel.listBox.clearItems();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row != null) {
                panel.listBox.addItem(new MemberInfoRow(panel, panel.context, row.optString(1), row.optInt(2), row.optInt(3), row.optString(4), row.optInt(5)));
            }
        }
    }

    /** The faction war rewards follow the rank and the members who took part. */
    void refreshRewards() {
        this.panelBox.clearItems();
        this.panelBox.addItem(new TeamRankRow(this, this.context, this.rankValue, "参战人数：" + this.rewardCount, this.rankValue > 0 ? "可领取" : "无奖励"));
    }

    /** Rebuilds the team rows from the faction's teams. */
    void refreshTeamView() {
        this.panelBox.clearItems();
        TeamBattleEntry[] teams = GameData.getInstance().hasFaction() ? GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles : null;
        for (int i = 0; teams != null && i < teams.length; i++) {
            if (teams[i] != null) {
                this.panelBox.addItem(new TeamRankRow(this, this.context, i + 1, teams[i].leaderName, teams[i].memberCount() >= 2 ? "已满" : "招募中"));
            }
        }
        this.team = this.currentTeam;
        this.teamDirty = false;
    }

    /** The list without the current team. */
    TeamBattleEntry[] removeMember(TeamBattleEntry[] teams) {
        if (teams == null) {
            return null;
        }
        TeamBattleEntry[] kept = null;
        int leaderId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
        for (int i = 0; i < teams.length; i++) {
            if (teams[i] != null && teams[i].leaderId != leaderId) {
                TeamBattleEntry[] grown = new TeamBattleEntry[kept == null ? 1 : kept.length + 1];
                if (kept != null) {
                    System.arraycopy(kept, 0, grown, 0, kept.length);
                }
                grown[grown.length - 1] = teams[i];
                kept = grown;
            }
        }
        return kept;
    }

    /** After a battle the team view starts again from the list. */
    void resetTeamState() {
        this.mode = 0;
        this.tickPhase = 0;
        this.stage = -10;
        this.currentTeam = null;
        refreshTeamView();
    }

    public void close() {
        setVisible(false);
        if (FactionWarPanel.instance != null) {
            FactionWarPanel.instance.close();
        }
        CityScene.getInstance().state = getParentState();
        instance = null;
    }

    /** Pushes of the team battle (acts 2301 to 2308) bring the team list up to date. */
    public ResultListener getSocketListener() {
        return new ResultListener() {
            @Override
            public void onEvent(int act, String message, boolean success, long time) {
                if (act >= 2301 && act <= 2308 && instance != null) {
                    DebugLog.verbose(logTag, "推送 act=" + act + "," + message);
                    instance.teamDirty = true;
                    instance.refresh();
                }
            }
        };
    }

    @Override
    public void draw(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        if (this.teamDirty) {
            refreshTeamView();
        }
        if (FactionWarPanel.instance != null && FactionWarPanel.instance.isVisible()) {
            FactionWarPanel.instance.draw(gl);
            return;
        }
        if (this.type == 7 && FactionFightUI.instance != null) {
            FactionFightUI.instance.draw(gl);
            return;
        }
        if (this.type == 6 && FactionTurnPanel.instance != null) {
            FactionTurnPanel.instance.draw(gl);
            return;
        }
        if (this.type == 5 && FactionPanel.getInstance() != null) {
            FactionPanel.getInstance().draw(gl);
            return;
        }
        this.panelBox.draw(gl);
        if (this.rankLoaded) {
            this.listBox.draw(gl);
        }
        this.startButton.draw(gl);
        this.summonButton.draw(gl);
        this.rallyButton.draw(gl);
        this.menuListener.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        if (FactionWarPanel.instance != null && FactionWarPanel.instance.isVisible()) {
            return FactionWarPanel.instance.onTouchEvent(event);
        }
        if (this.type == 7 && FactionFightUI.instance != null) {
            return FactionFightUI.instance.onTouchEvent(event);
        }
        if (this.type == 6 && FactionTurnPanel.instance != null) {
            return FactionTurnPanel.instance.onTouchEvent(event);
        }
        if (this.type == 5 && FactionPanel.getInstance() != null) {
            return FactionPanel.getInstance().onTouchEvent(event);
        }
        if (this.requestPending || this.closeButton.onTouchEvent(event) || this.menuListener.onTouchEvent(event)
                || this.startButton.onTouchEvent(event) || this.summonButton.onTouchEvent(event) || this.rallyButton.onTouchEvent(event)) {
            return true;
        }
        if (this.rankLoaded && this.listBox.onTouchEvent(event)) {
            return true;
        }
        this.panelBox.onTouchEvent(event);
        return true;
    }
}
