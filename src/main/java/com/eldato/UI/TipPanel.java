/*
 * One shared panel, built once by create, keeps a Vector of message JSON objects for each page;
 * addChatMessage fills them and sets the unread flag, which open, clear and each draw reset.
 * Drawing a message goes through nameOf for the "[tab]name：" column, then parse and wrapText,
 * which cut the marked-up content into lines of ChatSegment, and drawSegments, which paints them.
 * Every request is a short act, the user id as UTF, then ints and an optional UTF string, handed
 * to NetRequest with netListener, whose onText routes each reply by act. The mode field picks what
 * draw and onTouch serve: the pages (0), the picked player's box (3), or the sparring screen (5),
 * where both calls are passed to BattleScreen3. Voice clips are cached by key in a static map and
 * played by VoicePlayer on a thread of their own.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.AudioListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.PlaybackCallback;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat panel (function 31): one page of messages per channel (world, faction, private, system,
 * team), the line to write in with its quick phrases, the player picked from a message (ticketPanel:
 * whisper, spar), voice clips, and the sparring screen that plays a spar or its report
 * (BattleScreen3 as subPanel). Messages arrive as pushes (ChatPacketHandler). The last world line
 * also scrolls in the city's banner. Text markup: "<0xAARRGGBB>text</>" a colour, "<img>path</>" a
 * picture, "<a=[code,value…]>text</>" a link, "<v=key>text</>" a voice clip. Templates of system
 * messages and tips come from /data/chat.txt.
 */
public class TipPanel extends Widget {
    /**
     * Prefix of the panel's debug log lines; the trailing space separates it from the message.
     */
    static final String TAG = TipPanel.class.getSimpleName() + " ";
    static final int TEXT_SIZE = 18;
    static int textSize = TEXT_SIZE;
    /**
     * Every picture the panel loads goes into this group, and getImageMode and getActiveMode both
     * return it.
     */
    private static final int IMAGE_GROUP = 31;
    /** Requests: send a message, fetch a spar's fight, fetch a fight report, show off, announce. */
    static final int ACT_SEND = 350;
    static final int ACT_SPAR = 355;
    static final int ACT_LOG = 356;
    static final int ACT_SHOW_OFF = 357;
    static final int ACT_ANNOUNCE = 358;
    /**
     * Errors on this act are not shown in a tip (NetListener.onText).
     */
    static final int ACT_LOGIN = 2201;
    /** Messages kept per page. */
    static final int MAX_MESSAGES = 50;
    /**
     * The order sets the page index: channel n is kept on index n - 1, and index 2, the private
     * page, is where whispers are written.
     */
    static final String[] PAGE_NAMES = { "世界", "帮派", "私聊", "系统", "队伍" };

    /**
     * Created on the first create call and never replaced, so messages stay kept from one opening
     * to the next.
     */
    private static TipPanel instance;
    /** Chat templates [id, text, tab]; the tips of other screens read the same rows. */
    static String[][] chatTable;
    /**
     * tips and entries are set to the same array as chatTable, so a row read through any of the
     * three names is the same row.
     */
    static String[][] tips;
    static String[][] entries;
    /** Names whose messages the player blocks. */
    static String[] blockedNames;
    /** The quick phrases offered under the line. */
    static String[] phrases;
    /** True while the panel is open over another screen (the flower album's whisper). */
    static boolean shown;
    /** Voice clips heard or sent, by their key. */
    private static final HashMap<String, short[]> voices = new HashMap<String, short[]>();

    // ---- pages ----
    Vector[] messageLists;
    /**
     * One scrolling container per page, each holding only that page's ChatListView.
     */
    ButtonListener[] photoLists;
    private ChatListView[] listViews;
    private Button2[] tabs;
    /**
     * Index into PAGE_NAMES of the page shown; sendMessage sends on channel page + 1.
     */
    private int page;
    /**
     * Set by addChatMessage; cleared by clear, open and at the end of each draw.
     */
    private boolean unread;
    /**
     * City state given back by close, which then resets this to 0.
     */
    int parentState;
    int openFrom;
    /** 0 reading, 3 a player picked (ticketPanel shown), 5 the sparring screen. */
    int mode;
    Paint paint;
    Paint measurePaint;
    /**
     * Pixels added under the font height of each line, in getLineHeight and drawText.
     */
    int lineGap = 4;
    Image[] icons;
    Image iconPrefix;
    /** Outline colour of the drawn names. */
    private int outline = 0xff000000;

    // ---- writing ----
    CursorTextView input;
    private Button2 sendButton;
    private Button2 closeButton;
    /** Quick phrases and the list that offers them. */
    public String[] items;
    public PhraseList list;
    long blinkStart;

    // ---- the picked player ----
    Widget ticketPanel;
    private Button2 whisperButton;
    private Button2 sparButton;
    String chatTargetName;
    int chatTargetId;
    int chatTargetSex;
    int chatTargetVip;
    int chatTargetAvatar;
    int chatTargetIntimacy;

    // ---- voice ----
    final VoicePlayer voiceChannel = new VoicePlayer();
    final VoicePlayer player = voiceChannel;
    Button2 voiceButton;
    Button2 playButton;
    /**
     * While true the voice button stops playback instead of starting playingVoice.
     */
    boolean voiceBusy;
    boolean voiceRequesting;
    boolean playing;
    boolean paused;
    boolean keepPlaying;
    String voiceSpeaker;
    short[] voiceData;
    short[] samples;
    /**
     * The clip the voice button plays; while null a tap on it plays nothing.
     */
    short[] playingVoice;
    short[] currentTrack;
    /**
     * Built in the constructor as a PlaybackResponseHandler bound to this panel.
     */
    final com.eldato.XianMo_OL.ResultCallback actionCallback;

    // ---- sparring screen ----
    BattleScreen3 subPanel;
    /**
     * Only with mode 5 and a subPanel set does this route draw and onTouch to the sparring screen.
     */
    boolean subPanelVisible;
    /**
     * When positive while the sparring screen is in phase 1 and no start request is pending,
     * drawSparring takes it as logId and zeroes it.
     */
    int targetIndex;
    /** 1 the win panel is shown, 2 the loss panel. */
    int appearAni;
    /** What the sub screen's buttons ask: 1 close it, 5 play the fight again. */
    int nextState;
    final int bgAniDone = 1;
    /**
     * Its step is set back to 0 when drawSparring starts a replay.
     */
    final ReplayState idleStartTime = new ReplayState();
    /**
     * Copied into the sparring screen's autoBattle when a replay starts.
     */
    boolean autoWalkAnim;
    /** The fight that a show-off or an announcement names. */
    int overlay;
    /** Gold that an announcement to all costs. */
    int menuLocked = 10;
    int goldCost = 10;
    UiDialog introTimer;
    UiDialog battleTip;
    int ownerId;
    int partnerId;
    /**
     * Set by spar; while it is set, drawSparring leaves targetIndex alone.
     */
    boolean sendStartRequest;
    boolean applyResultPending;
    boolean battlePending;
    int playerId;
    int logId;
    LogRef lastLog = new LogRef();
    int result;
    /**
     * Removed from DialogManager as soon as a spar or report reply arrives, whatever its status.
     */
    Countdown waitCountdown;
    JSONObject battleData;
    int[] randomSeq;
    int playerLevel;
    String selfName;
    String selfLeadName;
    int selfPetId;
    CharacterData selfPet;
    CharacterData[] selfUnits;
    int[] selfPos;
    int[] selfSlotValues;
    String enemyName;
    String enemyLeadName;
    int enemyLevel;
    int enemyFormationId;
    int enemyPetId;
    CharacterData enemyPet;
    CharacterData[] enemyUnits;
    int[] enemyPos;
    Image backgroundImage;
    Image battleBackground;
    Image leftPanelBg;
    Image rightPanelBg;
    Image mainBg;
    Image winFrame;
    Image loseFrame;
    Button2 replayButton;
    final TextListener netListener = new NetListener();

    /**
     * Private so that only create makes the panel.
     */
    private TipPanel(Context context) {
        super(context);
        this.actionCallback = new PlaybackResponseHandler(this);
        build();
    }

    /** At game start: the tables, and the panel that keeps the messages from then on. */
    public static void init(Context context) {
        // Tables are read before the panel is built because build copies phrases into items; the
        // other order would leave the first panel without quick phrases.
        loadTables();
        create(context);
    }

    public static void create(Context context) {
        // A later call with another context does nothing once the panel exists.
        if (instance == null) {
            instance = new TipPanel(context);
        }
    }

    public static TipPanel getInstance() {
        return instance;
    }

    /**
     * Builds the panel on the first call, so it never returns null.
     */
    public static TipPanel getInstance(Context context) {
        create(context);
        return instance;
    }

    /**
     * Reads /data/chat.txt: "tip:" rows [id, text, tab] (templates of pushed messages and tips),
     * "phrase:" rows (quick phrases) and "block:" rows (blocked names).
     */
    static void loadTables() {
        String text = GameUtil.readText("/data/chat.txt");
        // Without the file every table keeps whatever it held before.
        if (text == null) {
            return;
        }
        chatTable = GameUtil.parseTable(text, "tip:", "end", null, "\t");
        tips = chatTable;
        entries = chatTable;
        String[][] rows = GameUtil.parseTable(text, "phrase:", "end", null, "\t");
        // Reset before appending so the list holds only this load's rows; with no rows it stays
        // null.
        phrases = null;
        for (int i = 0; rows != null && i < rows.length; i++) {
            // Only the first column of each row is used; blocked names below are read the same
            // way.
            phrases = GameUtil.append(phrases, rows[i][0]);
        }
        rows = GameUtil.parseTable(text, "block:", "end", null, "\t");
        blockedNames = null;
        for (int i = 0; rows != null && i < rows.length; i++) {
            blockedNames = GameUtil.append(blockedNames, rows[i][0]);
        }
    }

    /** Image group of the panel's pictures. */
    static int getImageMode() {
        return IMAGE_GROUP;
    }

    /** Window of the comparison dialog (UiDialog) opened from the sparring screen. */
    static int getActiveMode() {
        return IMAGE_GROUP;
    }

    /**
     * A null key or clip is ignored; saving a key again replaces its older clip.
     */
    static void saveVoice(String key, short[] pcm) {
        if (key != null && pcm != null) {
            voices.put(key, pcm);
        }
    }

    /** The clip of key when it was heard or sent before, else null (then it is fetched). */
    static short[] decodeVoice(String key) {
        return key == null ? null : voices.get(key);
    }

    /** Width of the name column of a message: "[channel]name:". */
    static int measureNameWidth(TipPanel panel, int page, JSONObject o, Paint paint) {
        // Measures the very string drawName draws, so content placed at x plus this width starts
        // right after the name.
        return GameUtil.stringWidth(paint, nameOf(page, o));
    }

    /**
     * Example: page 2, sname "A", rid 7, rname "B" gives "[私聊]A对B："; with rid 0 it is "[私聊]A：";
     * with an empty sname only "[私聊]". A page out of range takes the world tab.
     */
    private static String nameOf(int page, JSONObject o) {
        String name = o.optString("sname");
        String tab = page >= 0 && page < PAGE_NAMES.length ? PAGE_NAMES[page] : PAGE_NAMES[0];
        if (name == null || name.equals("")) {
            return "[" + tab + "]";
        }
        if (o.optInt("rid") > 0) {
            return "[" + tab + "]" + name + "对" + o.optString("rname") + "：";
        }
        return "[" + tab + "]" + name + "：";
    }

    /** Fetches fight report logId for the sparring screen. */
    static void showBattleLog(TipPanel panel, int logId) {
        // Both set before the request so NetListener can copy logId into overlay when the report
        // arrives.
        panel.overlay = logId;
        panel.logId = logId;
        panel.send(ACT_LOG, new int[] { logId }, null);
    }

    /** The winner shows the fight off to the one beaten (kind 1), then the screen closes. */
    static void changeSceneState(TipPanel panel, int fightId, byte kind) {
        // kind is written as a full int after the fight id.
        panel.send(ACT_SHOW_OFF, new int[] { fightId, kind }, null);
        // Set at once, not on the reply: the next drawSparring closes the screen, while the reply
        // still shows its tip through netListener.
        panel.nextState = 1;
    }

    /** The winner announces the fight to all for menuLocked gold, then the screen closes. */
    static void clearOverlay(TipPanel panel, int fightId) {
        panel.send(ACT_ANNOUNCE, new int[] { fightId }, null);
        // Closing does not wait for the reply; the gold comes off only when the server accepts
        // (NetListener).
        panel.nextState = 1;
    }

    private void build() {
        this.paint = GameUtil.createPaint();
        this.paint.setTextSize(TEXT_SIZE);
        this.measurePaint = GameUtil.createPaint();
        this.measurePaint.setTextSize(TEXT_SIZE);
        this.iconPrefix = ImageLoader.load("/ui/btnicon_play.png", IMAGE_GROUP);
        this.icons = new Image[] { ImageLoader.load("/ui/menu_mesico01.png", IMAGE_GROUP), ImageLoader.load("/ui/menu_mesico02.png", IMAGE_GROUP) };
        // The layout uses the screen size read here, once, when the panel is built.
        int w = Graphics.getScreenWidth();
        int h = Graphics.getScreenHeight();
        this.messageLists = new Vector[PAGE_NAMES.length];
        this.photoLists = new ButtonListener[PAGE_NAMES.length];
        this.listViews = new ChatListView[PAGE_NAMES.length];
        this.tabs = new Button2[PAGE_NAMES.length];
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            this.messageLists[i] = new Vector();
            this.photoLists[i] = new ButtonListener(getContext());
            // Each page's container starts at (20, 70) and fills the screen but a 20 px margin
            // each side and 160 px of height; its view starts 0 high and draw grows it to its
            // content.
            this.photoLists[i].setPosition(20, 70);
            this.photoLists[i].setSize(w - 40, h - 160);
            this.listViews[i] = new ChatListView(this, getContext());
            this.listViews[i].setPageIndex(i);
            this.listViews[i].setSize(w - 40, 0);
            this.photoLists[i].addItem(this.listViews[i]);
            // A final copy of i for the tab's listener; tab 4, for example, sits at x = 20 + 4 *
            // 96 = 404.
            final int index = i;
            this.tabs[i] = new Button2(getContext());
            this.tabs[i].setText(PAGE_NAMES[i]);
            this.tabs[i].setSize(90, 40);
            this.tabs[i].setPosition(20 + i * 96, 20);
            this.tabs[i].setClickListener(new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    page = index;
                    return true;
                }
            });
        }
        this.input = new CursorTextView(this, getContext());
        this.input.setPosition(20, h - 80);
        // The line leaves 260 px on the right for the send and back buttons and takes at most 60
        // characters.
        this.input.setSize(w - 260, 50);
        this.input.setMaxChars(60);
        this.sendButton = button("发送", w - 230, h - 80, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                sendMessage(input.getText());
                return true;
            }
        });
        this.closeButton = button("返回", w - 120, h - 80, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                close();
                return true;
            }
        });
        // One button both stops a clip playing and plays playingVoice again; playButton below
        // names the same button.
        this.voiceButton = button("播放", w - 120, 20, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                if (voiceBusy) {
                    voiceChannel.stop();
                } else if (playingVoice != null) {
                    voiceChannel.play(playingVoice);
                }
                return true;
            }
        });
        // Starts disabled.
        this.voiceButton.setEnabled(false);
        this.playButton = this.voiceButton;
        // A bare widget used only for its visible and enabled flags: draw paints the picked
        // player's box by hand while it is visible, and its enabled flag enables the spar button.
        this.ticketPanel = new Widget(getContext());
        this.ticketPanel.setVisible(false);
        this.whisperButton = button("私聊", w / 2 - 110, h / 2, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // Whisper moves to the private page, where sendMessage writes chatTargetId as the
                // receiver, and drops the box back to reading.
                page = 2;
                mode = 0;
                ticketPanel.setVisible(false);
                return true;
            }
        });
        this.sparButton = button("切磋", w / 2 + 10, h / 2, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // Spars with the player picked in the box.
                spar(chatTargetId);
                return true;
            }
        });
        // The quick phrases as loaded when the panel was built.
        this.items = phrases;
        this.list = new PhraseList();
        this.list.setItems(this.items);
    }

    /**
     * Every button made here is 100 by 50.
     */
    private Button2 button(String text, int x, int y, ClickListener listener) {
        Button2 b = new Button2(getContext());
        b.setText(text);
        b.setSize(100, 50);
        b.setPosition(x, y);
        b.setClickListener(listener);
        return b;
    }

    public ResultListener getSocketListener() {
        // A new handler bound to this panel on each call.
        return new ChatPacketHandler(this);
    }

    /** Takes the reply of the chat sign-in (act 2201). */
    public TextListener getLoginListener() {
        return this.netListener;
    }

    /** After sign-in: the panel starts empty. */
    public void init() {
        // The instance init that empties the pages, not the static init(Context) that builds them.
        clear();
    }

    /** Forgets every message. */
    public void clear() {
        // The null check guards the loop if messageLists is not yet set.
        for (int i = 0; this.messageLists != null && i < this.messageLists.length; i++) {
            this.messageLists[i].removeAllElements();
        }
        this.unread = false;
    }

    @Override
    public void refresh() {
        // Back to reading: the sparring screen is dropped and the picked player's box hidden, then
        // the phrase list is given items again.
        this.mode = 0;
        this.subPanel = null;
        this.subPanelVisible = false;
        this.ticketPanel.setVisible(false);
        if (this.list != null) {
            this.list.setItems(this.items);
        }
    }

    public void openFrom(int from) {
        this.openFrom = from;
        open();
    }

    public void open() {
        // shown is static, so it tells every screen that the panel is up.
        shown = true;
        setVisible(true);
        this.unread = false;
    }

    public void setParentState(int state) {
        this.parentState = state;
    }

    /** Whispers to a player picked on another screen. */
    public void setTarget(String name, int id, int avatar, int intimacy) {
        this.chatTargetName = name;
        this.chatTargetId = id;
        this.chatTargetAvatar = avatar;
        this.chatTargetIntimacy = intimacy;
        this.page = 2;
    }

    @Override
    public void close() {
        // close does not call setVisible(false); it clears the static shown flag and hides the
        // picked player's box.
        shown = false;
        this.ticketPanel.setVisible(false);
        if (CityScene.getInstance() != null) {
            // Gives the city back the state saved by setParentState; parentState is then 0, so a
            // later close without a new setParentState sets the city to state 0.
            CityScene.getInstance().state = this.parentState;
        }
        this.parentState = 0;
    }

    /** Puts quick phrase index into the line. */
    void onSelect(int index) {
        // An index out of range, or no phrases, leaves the line as it is.
        if (this.items != null && index >= 0 && index < this.items.length) {
            this.input.setText(this.items[index]);
        }
    }

    boolean isBlockedName(String name) {
        // Exact, case-sensitive match; a null name, or no blocked list, never matches.
        for (int i = 0; blockedNames != null && name != null && i < blockedNames.length; i++) {
            if (name.equals(blockedNames[i])) {
                return true;
            }
        }
        return false;
    }

    void addChatMessage(int channel, String sendName, int sendId, int sex, String receiverName, int receiverId, int receiverSex, String content, String pName, int pId, String voice, int voiceSecond, int vip, int receiverVip) {
        // Same as the longer form with jjcking 0.
        addChatMessage(channel, sendName, sendId, sex, receiverName, receiverId, receiverSex, content, pName, pId, voice, voiceSecond, vip, receiverVip, 0);
    }

    /**
     * Keeps a message on the page of its channel (1 world … 5 team; others on the world page): at
     * most MAX_MESSAGES a page, the oldest dropped. A voice clip leads the text as a link to it.
     */
    void addChatMessage(int channel, String sendName, int sendId, int sex, String receiverName, int receiverId, int receiverSex, String content, String pName, int pId, String voice, int voiceSecond, int vip, int receiverVip, int jjcking) {
        // Channel 3 lands on index 2, the private page; channel 0 or 9 lands on index 0, and the
        // stored channel then becomes 1, not the one received.
        int index = channel >= 1 && channel <= PAGE_NAMES.length ? channel - 1 : 0;
        JSONObject o = new JSONObject();
        try {
            o.put("channel", index + 1);
            // Empty strings stand in for nulls so nameOf and the drawing code read "" from these
            // keys.
            o.put("sname", sendName != null ? sendName : "");
            o.put("sid", sendId);
            o.put("ssex", sex);
            o.put("svip", vip);
            o.put("rname", receiverName != null ? receiverName : "");
            o.put("rid", receiverId);
            o.put("rsex", receiverSex);
            o.put("rvip", receiverVip);
            o.put("pname", pName != null ? pName : "");
            o.put("pid", pId);
            o.put("jjcking", jjcking);
            String text = content != null ? content : "";
            if (voice != null && !voice.equals("")) {
                // Example: voice "k1", 5 seconds, content "hi" becomes "<v=k1>[语音5秒]</>hi", which
                // parse turns into a voice segment with key k1 followed by "hi".
                text = "<v=" + voice + ">[语音" + voiceSecond + "秒]</>" + text;
            }
            o.put("content", text);
        } catch (JSONException e) {
            // A message that cannot be built is dropped and unread stays as it was.
            e.printStackTrace();
            return;
        }
        Vector v = this.messageLists[index];
        // Added and trimmed under the list's own lock; with 50 kept, a 51st message drops the
        // oldest.
        synchronized (v) {
            v.addElement(o);
            while (v.size() > MAX_MESSAGES) {
                v.removeElementAt(0);
            }
        }
        this.unread = true;
    }

    /** Sends the line on the page shown (a whisper on the private page). */
    void sendMessage(String text) {
        // Blank or whitespace-only text only shows a tip; nothing is sent.
        if (text == null || text.trim().equals("")) {
            MessageBox.showTip("提示", "请输入聊天内容！", null);
            return;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Layout: short act, UTF user id (empty when none), int channel page + 1, int receiver
            // id (only on the private page, else 0), UTF text.
            out.writeShort(ACT_SEND);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(this.page + 1);
            out.writeInt(this.page == 2 ? this.chatTargetId : 0);
            out.writeUTF(text);
            NetRequest.send(ACT_SEND, buffer.toByteArray(), this.netListener);
            // The line is cleared once the request is handed over, before any reply; on an
            // IOException it keeps its text.
            this.input.setText("");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Spars with player id: the sparring screen asks for the fight (act 355). */
    void spar(int id) {
        // playerId tells the new screen whom to fight, and sendStartRequest keeps drawSparring
        // from reading targetIndex as a report.
        this.playerId = id;
        this.sendStartRequest = true;
        this.subPanel = new BattleScreen3(this, false, false);
        this.subPanel.pendingInit = true;
        this.subPanel.phase = 1;
        this.subPanelVisible = true;
        this.ticketPanel.setVisible(false);
        // Mode 5 hands draw and onTouch to the sparring screen from the next frame on.
        this.mode = 5;
    }

    /**
     * Same header as sendMessage: short act and UTF user id, then each of args as an int in order,
     * then text as UTF only when given; args must not be null. On an IOException nothing is sent
     * and the error is only printed.
     */
    private void send(int act, int[] args, String text) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int i = 0; i < args.length; i++) {
                out.writeInt(args[i]);
            }
            if (text != null) {
                out.writeUTF(text);
            }
            NetRequest.send(act, buffer.toByteArray(), this.netListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** True when a message came since the panel was last open (the city's banner shows). */
    public boolean hasMessage() {
        // Also true whenever the world page holds any message, even when nothing is unread.
        return this.unread || !this.messageLists[0].isEmpty();
    }

    public int getLineHeight(int channel) {
        // The same for every channel: font height plus lineGap.
        return GameUtil.getFontHeight(this.paint) + this.lineGap;
    }

    /** The newest message of channel on one line at (x, y), cut to width. */
    public void drawLine(GL10 gl, int channel, int x, int y, int width) {
        // Maps the channel as addChatMessage does; an empty page falls back to the world page, and
        // nothing is drawn when both are empty.
        int index = channel >= 1 && channel <= PAGE_NAMES.length ? channel - 1 : 0;
        Vector v = this.messageLists[index];
        if (v.isEmpty()) {
            v = this.messageLists[0];
            index = 0;
        }
        if (v.isEmpty()) {
            return;
        }
        JSONObject o = (JSONObject) v.lastElement();
        this.paint.setTextSize(TEXT_SIZE);
        int nw = measureNameWidth(this, index, o, this.paint);
        drawName(gl, index, o, x, y, this.paint);
        // Only the first wrapped line of the newest message is drawn, in the width left after the
        // name, never less than 1.
        Vector lines = wrapText(o.optString("content"), Math.max(1, width - nw), this.paint);
        if (!lines.isEmpty()) {
            drawSegments(gl, (Vector) lines.elementAt(0), 0xffffffff, x + nw, y, this.paint);
        }
    }

    /** The mark of unread messages by the chat icon of the city. */
    public void drawAt(GL10 gl, int x, int y) {
        if (this.unread) {
            // A 12 by 12 square centred on (x, y).
            Graphics.get(gl).fillRect(gl, x - 6, y - 6, 12, 12, 0xffff3030);
        }
    }

    int getTextWidth(String text, Paint p) {
        return GameUtil.stringWidth(p, text);
    }

    void drawName(GL10 gl, int page, JSONObject o, int x, int y, Paint p) {
        // Senders with vip above 0 get one colour, the rest another.
        int color = o.optInt("svip") > 0 ? 0xffffc000 : 0xff2298f8;
        Graphics.get(gl).drawText(gl, nameOf(page, o), x, y, color, this.outline, 20, p);
    }

    /**
     * Draws text with its markup from (x, y), wrapped at width when wrap is set (one line else).
     * Returns the height drawn.
     */
    int drawText(GL10 gl, String text, int color, int x, int y, int width, boolean wrap, boolean links, int anchor, Paint p) {
        // wrapText returns at least one line, so empty text still counts one line; with a 20 px
        // font and lineGap 4, three lines give 72, and wrap off gives 24.
        Vector lines = wrapText(text, Math.max(1, width), p);
        int wh = GameUtil.getFontHeight(p) + this.lineGap;
        int n = wrap ? lines.size() : Math.min(1, lines.size());
        for (int i = 0; i < n; i++) {
            drawSegments(gl, (Vector) lines.elementAt(i), color, x, y + i * wh, p);
        }
        return n * wh;
    }

    int drawRichText(GL10 gl, String text, int color, int x, int y, int width, boolean wrap, boolean links, int anchor, Paint p) {
        // Draws exactly as drawText does.
        return drawText(gl, text, color, x, y, width, wrap, links, anchor, p);
    }

    private void drawSegments(GL10 gl, Vector line, int color, int x, int y, Paint p) {
        Graphics g = Graphics.get(gl);
        // Each segment starts where the last one's measured width ended.
        int nx = x;
        for (int k = 0; line != null && k < line.size(); k++) {
            ChatSegment s = (ChatSegment) line.elementAt(k);
            int sw = s.measureWidth(p);
            if (s.kind == 1) {
                Image img = ImageLoader.load(s.extra, IMAGE_GROUP);
                // A picture that fails to load is skipped but its width is still taken, so the
                // segments after it keep their place.
                if (img != null) {
                    img.draw(gl, nx, y, 20);
                }
            } else {
                // A text segment with a colour uses widths[0]; voice and link segments have fixed
                // colours; everything else takes the colour passed in.
                int c = s.kind == 0 && s.widths != null && s.widths.length > 0 ? s.widths[0] : s.kind == 2 ? 0xff9afc00 : s.kind == 3 ? 0xff30c0ff : color;
                g.drawText(gl, s.text, nx, y, c, this.outline, 20, p);
                if (s.kind == 2 || s.kind == 3) {
                    // Voice and link segments get a line one font height below y, as wide as the
                    // segment.
                    int ly = y + GameUtil.getFontHeight(p);
                    g.drawLine(gl, nx, ly, nx + sw, ly, c);
                }
            }
            nx += sw;
        }
    }

    /**
     * Cuts text with its markup into lines of ChatSegment no wider than width: kind 0 text (a
     * colour in widths[0] when given), 1 a picture (path in extra), 2 a voice clip (key in extra),
     * 3 a link (its values in widths).
     */
    Vector wrapText(String text, int width, Paint p) {
        // Greedy: a text segment fills the line character by character, while a picture, voice or
        // link segment is never split.
        Vector lines = new Vector();
        Vector line = new Vector();
        int used = 0;
        Vector segments = parse(text);
        for (int i = 0; i < segments.size(); i++) {
            ChatSegment s = (ChatSegment) segments.elementAt(i);
            if (s.kind == 0) {
                String rest = s.text;
                while (rest.length() > 0) {
                    int n = 0;
                    // Grows the prefix while it still fits; with width 100, used 0 and 18 px per
                    // character, 5 characters fit (90) and the sixth (108) does not.
                    while (n < rest.length() && used + GameUtil.stringWidth(p, rest.substring(0, n + 1)) <= width) {
                        n++;
                    }
                    // On an empty line one character goes in even if it is wider than width;
                    // otherwise the loop would never end.
                    if (n == 0 && used == 0) {
                        n = 1;
                    }
                    // Nothing fits on a partly filled line: the line is closed and the same rest
                    // is tried again on a fresh one.
                    if (n == 0) {
                        lines.addElement(line);
                        line = new Vector();
                        used = 0;
                        continue;
                    }
                    // The piece keeps the segment's colour.
                    ChatSegment part = new ChatSegment(rest.substring(0, n), 0, null, s.widths);
                    line.addElement(part);
                    used += part.measureWidth(p);
                    rest = rest.substring(n);
                }
            } else {
                int sw = s.measureWidth(p);
                // A segment that would overflow a partly filled line starts a new one; one wider
                // than width sits alone on its line.
                if (used > 0 && used + sw > width) {
                    lines.addElement(line);
                    line = new Vector();
                    used = 0;
                }
                line.addElement(s);
                used += sw;
            }
        }
        // The last line is always added, even empty, so at least one line comes back.
        lines.addElement(line);
        return lines;
    }

    /**
     * Example: "a<0xffff0000>red</>b" gives "a", "red" with colour 0xffff0000, then "b". A tag
     * needs a '<', a later '>' and a later "</>"; missing any, the rest, markup and all, becomes
     * plain text. The first "</>" ends the body, so tags do not nest.
     */
    private static Vector parse(String text) {
        Vector out = new Vector();
        if (text == null) {
            return out;
        }
        int at = 0;
        while (at < text.length()) {
            int open = text.indexOf('<', at);
            int close = open < 0 ? -1 : text.indexOf('>', open);
            int end = close < 0 ? -1 : text.indexOf("</>", close);
            if (open < 0 || close < 0 || end < 0) {
                out.addElement(new ChatSegment(text.substring(at), 0, null, null));
                break;
            }
            if (open > at) {
                out.addElement(new ChatSegment(text.substring(at, open), 0, null, null));
            }
            String tag = text.substring(open + 1, close);
            String body = text.substring(close + 1, end);
            if (tag.equals("img")) {
                // A picture keeps its path in extra and a full-width space as its text.
                out.addElement(new ChatSegment("　", 1, body, null));
            } else if (tag.startsWith("v=")) {
                out.addElement(new ChatSegment(body, 2, tag.substring(2), null));
            } else if (tag.startsWith("a=[") && tag.endsWith("]")) {
                // "a=[3, 12]" gives the values {3, 12}; each part is trimmed before it is read.
                String[] parts = GameUtil.split(tag.substring(3, tag.length() - 1), ",");
                int[] values = new int[parts != null ? parts.length : 0];
                for (int i = 0; i < values.length; i++) {
                    values[i] = GameUtil.parseInt(parts[i].trim());
                }
                out.addElement(new ChatSegment(body, 3, null, values));
            } else if (tag.startsWith("0x") || tag.startsWith("c=")) {
                // "c=" takes six hex digits and adds full alpha, so "c=00ff00" is read as
                // ff00ff00; Long.parseLong then the int cast keeps the 32 bits of eight digits.
                String hex = tag.startsWith("0x") ? tag.substring(2) : "ff" + tag.substring(2);
                int color = 0xffffffff;
                try {
                    color = (int) Long.parseLong(hex, 16);
                } catch (NumberFormatException e) {
                    // An unreadable colour is logged and the text keeps the colour in color, set
                    // just above.
                    DebugLog.print(TAG + "颜色无效：" + tag);
                }
                out.addElement(new ChatSegment(body, 0, null, new int[] { color }));
            } else {
                // An unknown tag is dropped and its body kept as plain text.
                out.addElement(new ChatSegment(body, 0, null, null));
            }
            // Skips past the three characters of "</>".
            at = end + 3;
        }
        return out;
    }

    /** Left and top of the sparring screen's panels. */
    int panelX() {
        // Both offsets are 0; drawSparring also draws the screen at (0, 0).
        return 0;
    }

    int panelY() {
        return 0;
    }

    @Override
    public void draw(GL10 gl) {
        // The sparring screen replaces the whole panel while it is open.
        if (this.mode == 5 && this.subPanel != null && this.subPanelVisible) {
            drawSparring(gl);
            return;
        }
        int w = Graphics.getScreenWidth();
        int h = Graphics.getScreenHeight();
        Graphics g = Graphics.get(gl);
        g.fillRect(gl, 0, 0, w, h, 0xe0101828);
        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].setSelected(i == this.page);
            this.tabs[i].draw(gl);
        }
        this.voiceButton.draw(gl);
        ChatListView view = this.listViews[this.page];
        // The view takes its content height, at least 1, so the container can scroll over it.
        view.setSize(this.photoLists[this.page].getWidth(), Math.max(1, view.getContentHeight()));
        if (this.unread) {
            // After new messages the container is asked for the largest offset so the newest lines
            // come into view.
            this.photoLists[this.page].scrollTo(Integer.MAX_VALUE);
        }
        this.photoLists[this.page].draw(gl);
        // On the private page the whisper target is named above the line.
        if (this.page == 2 && this.chatTargetName != null) {
            g.drawText(gl, "对" + this.chatTargetName + "说：", 20, h - 110, 0xffffc000, this.outline, 20, this.paint);
        }
        this.input.draw(gl);
        this.sendButton.draw(gl);
        this.closeButton.draw(gl);
        // The picked player's box is drawn last so it lies over the page.
        if (this.mode == 3 && this.ticketPanel.isVisible()) {
            g.fillRect(gl, w / 2 - 130, h / 2 - 60, 260, 130, 0xf0303848);
            g.drawText(gl, this.chatTargetName != null ? this.chatTargetName : "", w / 2, h / 2 - 40, 0xffffffff, this.outline, 17, this.paint);
            this.whisperButton.draw(gl);
            this.sparButton.setEnabled(this.ticketPanel.isEnabled());
            this.sparButton.draw(gl);
        }
        // Cleared each frame, so the scroll to the newest line happens once per batch of messages,
        // and the city's unread mark goes while the panel is drawn.
        this.unread = false;
    }

    /** The sparring screen, and what its buttons asked for. */
    private void drawSparring(GL10 gl) {
        // A report id in targetIndex is taken only while no spar request is pending;
        // applyResultPending marks that it is to be shown.
        if (this.subPanel.phase == 1 && this.targetIndex > 0 && !this.sendStartRequest) {
            this.logId = this.targetIndex;
            this.targetIndex = 0;
            this.applyResultPending = true;
        }
        // Phase 4 gives 1 (the win panel), phase 5 gives 2 (the loss panel), any other phase 0.
        this.appearAni = this.subPanel.phase == 4 ? 1 : this.subPanel.phase == 5 ? 2 : 0;
        // A close request is met before drawing, so a closed screen is not drawn for one more
        // frame.
        if (this.nextState == 1) {
            this.nextState = 0;
            this.subPanel = null;
            this.subPanelVisible = false;
            this.mode = 0;
            return;
        }
        // A replay starts only once a fight has been loaded; until then the request stays in
        // nextState.
        if (this.nextState == 5 && this.battleData != null) {
            this.nextState = 0;
            this.subPanel.autoBattle = this.autoWalkAnim;
            this.subPanel.phase = 1;
            this.battlePending = true;
            this.idleStartTime.step = 0;
        }
        this.subPanel.drawScreen(0, 0, gl);
        this.subPanel.drawOverlay(0, 0, gl);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (this.mode == 5 && this.subPanel != null && this.subPanelVisible) {
            // The sparring screen takes every touch while it is shown.
            return this.subPanel.onTouch(event);
        }
        if (this.mode == 3 && this.ticketPanel.isVisible()) {
            // The box's buttons get the touch first; lifting a finger anywhere else closes the
            // box, and every touch is used up so nothing under the box reacts.
            if (this.whisperButton.onTouch(event) || this.sparButton.onTouch(event)) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.ticketPanel.setVisible(false);
                this.mode = 0;
            }
            return true;
        }
        // Tabs first, then the voice, send and back buttons, the line and the page's list; the
        // first to take the touch ends the search.
        for (int i = 0; i < this.tabs.length; i++) {
            if (this.tabs[i].onTouch(event)) {
                return true;
            }
        }
        return this.voiceButton.onTouch(event) || this.sendButton.onTouch(event) || this.closeButton.onTouch(event)
                || this.input.onTouch(event) || this.photoLists[this.page].onTouch(event);
    }

    /** The replay asked from the sparring screen's win or loss panel. */
    static final class ReplayState {
        boolean started;
        int step;
    }

    /** The fight report last shown. */
    static final class LogRef {
        int id;
    }

    /** The quick phrases offered under the line. */
    public static final class PhraseList {
        /**
         * Keeps the array given, not a copy.
         */
        String[] phrases;

        public void setItems(String[] items) {
            this.phrases = items;
        }
    }

    /**
     * Plays a voice clip (16-bit mono PCM at 8000 Hz) on its own thread and tells its listener or
     * callback when it starts, its samples, and when it ends.
     */
    static final class VoicePlayer {
        private AudioListener listener;
        private PlaybackCallback callback;
        /**
         * Volatile so the playing thread sees a stop set from another thread.
         */
        private volatile boolean stopped;

        void setListener(AudioListener listener) {
            this.listener = listener;
        }

        void setCallback(PlaybackCallback callback) {
            this.callback = callback;
        }

        void stop() {
            this.stopped = true;
        }

        void play(final short[] pcm) {
            this.stopped = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Listener and callback are read once when the thread starts; setting new ones
                    // affects only the next clip.
                    AudioListener l = listener;
                    PlaybackCallback c = callback;
                    if (l != null) {
                        l.onStarted();
                    }
                    if (c != null) {
                        c.onStarted();
                    }
                    AudioTrack track = null;
                    try {
                        // The buffer is at least 1600 bytes, the size of one 800-sample chunk of
                        // 16-bit audio (0.1 s at 8000 Hz).
                        int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 1600), AudioTrack.MODE_STREAM);
                        track.play();
                        // A clip of 8500 samples goes out as ten chunks of 800 and a last one of
                        // 500.
                        for (int at = 0; at < pcm.length && !stopped; at += 800) {
                            int n = Math.min(800, pcm.length - at);
                            // Each chunk is a fresh array, so a listener that keeps one is not
                            // affected by the next.
                            short[] part = new short[n];
                            System.arraycopy(pcm, at, part, 0, n);
                            track.write(part, 0, n);
                            if (l != null) {
                                l.onData(part);
                            }
                            if (c != null) {
                                c.onSamples(part);
                            }
                        }
                    } catch (RuntimeException e) {
                        // A failure only ends playback: the track is still released and the finish
                        // calls below still run.
                        DebugLog.print(TAG + "语音播放失败：" + e);
                    } finally {
                        if (track != null) {
                            track.release();
                        }
                    }
                    // Finished is reported after a normal end, a stop or a failure alike.
                    if (l != null) {
                        l.onFinished();
                    }
                    if (c != null) {
                        c.onFinished();
                    }
                }
            }).start();
        }
    }

    /**
     * Replies of the panel's requests: a fight (spar 355 or report 356) as BattleScreen3 reads it,
     * the chat sign-in (2201), a sent message, a show-off or an announcement.
     */
    final class NetListener implements TextListener {
        @Override
        public void onText(int act, int status, String text) {
            DebugLog.verbose(TAG, "act=" + act + ",status=" + status + ",text=" + text);
            // The wait dialog of a fight request goes as soon as any reply to it comes.
            if (waitCountdown != null && (act == ACT_SPAR || act == ACT_LOG)) {
                DialogManager.getInstance().remove(waitCountdown);
                waitCountdown = null;
            }
            if (status != 0) {
                // A network error the city handles ends here, with no tip and the sparring screen
                // left as it is.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(text)) {
                    return;
                }
                if (act != ACT_LOGIN) {
                    MessageBox.showTip("提示", text, null);
                }
                // A failed spar or report closes the sparring screen at the next drawSparring.
                if ((act == ACT_SPAR || act == ACT_LOG) && subPanel != null) {
                    nextState = 1;
                }
                return;
            }
            if (act == ACT_SPAR || act == ACT_LOG) {
                try {
                    JSONObject data = new JSONObject(text);
                    // A fight that arrives after the sparring screen was closed is dropped.
                    if (subPanel != null) {
                        subPanel.applyBattleData(data);
                        overlay = logId;
                    }
                } catch (JSONException e) {
                    // An unreadable fight is only printed; the screen keeps waiting.
                    e.printStackTrace();
                }
            } else if (act == ACT_ANNOUNCE) {
                // Passes minus menuLocked to addCoin, so the cost of an announcement is taken only
                // once the server accepts it.
                GameData.getInstance().addCoin(act, 2, -menuLocked);
                MessageBox.showTip("提示", "已公告天下！", null);
            } else if (act == ACT_SHOW_OFF) {
                MessageBox.showTip("提示", "已向对方炫耀！", null);
            }
        }
    }
}
