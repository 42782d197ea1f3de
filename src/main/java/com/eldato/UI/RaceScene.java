package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.MainView;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.UI.NoteView;
import com.eldato.XianMo_OL.RaceListener;
import com.eldato.XianMo_OL.RaceTrack;
import com.eldato.XianMo_OL.Track;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceScene extends Widget {
    /**
     * Rows of the raceplayer block of /data/rac.txt, indexed by a runner number minus one. Column
     * 1 is the name drawn in every view and column 2 the animation file loaded from /pub/.
     */
    static String[][] raceNames;
    /**
     * Award per level and place, where raceAwards[level][0] is first place; built from six
     * raceaward rows per level in loadRaceConfig.
     */
    static int[][] raceAwards;
    /**
     * Stake fee per level, read from the pyuanbao, myuanbao and hyuanbao keys of the conf block.
     */
    static int[] stakeFees;
    private static int midLevelUnlock;
    static String[][] forecastData;
    static String[][] roleData;
    private static int highLevelUnlock;
    private static int levelCount;
    private static String bgMusic;
    private static String overMusic;
    private static String readyMusic;
    private static String goMusic;
    /**
     * Per session, level and slot, an offset in seconds from GMT+8 midnight; getMillisOf
     * multiplies it by 1000 and adds it to today's midnight.
     */
    private static long[][][] raceTimes;
    /**
     * Set when a request goes out. While it is true, onTouch consumes every touch and drawResult
     * hides its countdown, and getInstance keeps waiting for the 1404 reply.
     */
    static boolean requestPending;
    /**
     * Session used by logRaceTips and the static timer helpers; unlike sessionIndex, parseRaceInfo
     * does not set it.
     */
    static int dayCount;
    /**
     * logRaceTips relights function 22 when any entry below levelCount holds more than one value.
     */
    static int[][] claimRecords;
    /**
     * During staking, logRaceTips lights function 22 when this is null or when any level below
     * levelCount has a null entry.
     */
    static int[][] stakeBoards;
    static long[] serverTimes;
    static boolean tipShown;
    /** True until the first race info reply has arrived. */
    static boolean isFirstEntry = true;
    static RaceScene instance;
    static final String logTag = "" + RaceScene.class.getSimpleName();
    private static int playerLevel = 0;
    private static String[][] raceTimeTable = (String[][]) null;
    /**
     * Race start (slot 1) last watched per level. drawStakeView writes it, readData and writeData
     * serialize it as three longs, and drawLevelPanel compares it with startTimes to decide
     * whether the level counts as staked.
     */
    static long[] lastRaceTimes = {0L, 0L, 0L};
    public static String stakeDirPrefix = "/rac_stake/";
    public static String awardDirPrefix = "/rac_award/";
    public static String btnPrefix = "rac_btn";
    public static String btnInfoKey = "racbtninfor";
    /**
     * Countdown dialogs created by the three schedule helpers and kept in statics; a helper leaves
     * its field untouched when 20 s or less remain.
     */
    static Countdown stakeCountdown = null;
    static Countdown raceCountdown = null;
    static Countdown lightCountdown = null;
    private Image btnEnterImg;
    private Image panelBg;
    private Image panelBgAlt;
    private Image btnPlain;
    private Image btnPlainPress;
    private Image titleImg1;
    private Image titleImg2;
    private Image titleImg3;
    private Image ybIcon;
    private Image btnAwd;
    private Image btnAwdPress;
    private Image btnAwdAlt;
    private Image btnRepup;
    private Image btnReppress;
    private Image bgRace;
    private Image ccav2;
    private Image ccav1;
    private Image bgTopBack;
    private Image bgBottom;
    private Image menuBgImage;
    private Image numImg;
    private Image jsGoImg;
    private Image finImg;
    private Image staImg;
    private Image lineImg;
    private Image btnImg05;
    /**
     * Runner number (a 1-based row into raceNames) per level and lane, taken from the 1404 reply.
     */
    int[][] playerNums;
    /**
     * Four strings per level and lane. The first three are drawn as rows on the runner cards and
     * the fourth goes to the InfoBox.
     */
    private String[][][] playerQualities;
    int[] raceSeeds;
    /**
     * The player's stake record per level. Index 0 is the 0-based lane from waynum; index 1 starts
     * at 0 and is compared with 2 to enable the award. A null array or a null row means no stake
     * on that level.
     */
    int[][] todayStakeInfo;
    int[] stakeIds;
    /**
     * ractime of each level's stake record; together with stakeActive it decides when
     * drawLevelPanel shows the award text.
     */
    long[] startTimes;
    boolean[] stakeActive;
    /**
     * Result id of the current race per level, sent with the stake count, stake and race sequence
     * requests.
     */
    int[] todayResultIds;
    private int[] todayRaceNums;
    /**
     * Runner numbers per lane from a stake record's sprdata, used to replay that race with
     * beforePlayerAnims.
     */
    int[][] beforePlayNums;
    int[][] beforeScores;
    /**
     * Lane at each 0-based place of the staked race; beforeRankingNum is its inverse, the place of
     * each lane.
     */
    int[][] tempRankingNums;
    int[][] beforeRankingNum;
    private int[] beforeDiffs;
    private String[] chineseNums;
    private RaceOverlay trackOverlay;
    /**
     * [level][lane][0] is the coloured animation and [1] a gray copy for dimmed cards;
     * loadPlayerAnimates builds levelCount levels.
     */
    Animation2[][][] playerAnims;
    /**
     * One animation per lane for each level that has a stake record, drawn from that record's
     * runners.
     */
    Animation2[][][] beforePlayerAnims;
    private Animation2 flashAnim;
    private Animation2 arrowAnim;
    private Image btnImg05Fixed;
    private Image btnImg05Press;
    Image bg09Image;
    int originX;
    int originY;
    private ImageButton confirmBtn;
    private ImageButton replayBtn;
    private ImageButton skipBtn;
    private ImageButton awardBtn;
    ImageButton backBtn;
    private IndexedButton[] levelButtons;
    private IndexedButton[] betButtons;
    private Context context;
    private IconButton helpBtn;
    private IconButton rulesBtn;
    /**
     * Stake count per level and lane from the 1404 reply; used as the fallback until a 1405 update
     * arrives.
     */
    int[][] stakeNumbers;
    private Image resultBitmap;
    private Image rankBitmap;
    /**
     * Cached card image per lane, rendered once by drawPlayerCard. enterStakeView and release free
     * the cards so that switching level redraws them.
     */
    private Image[] numberImages;
    boolean skipVisible;
    boolean infoBoxVisible;
    NoteView noteView;
    InfoBox infoBox;
    /**
     * X positions of the 16 background strips of the race, filled in initResources. Strip 0 is
     * bgTopBack and the rest are bgBottom.
     */
    private float[] stageOffsets;
    boolean racing;
    private boolean showRanking;
    private int[] rankStartX;
    private boolean[] rowVisible;
    private String[] rankNames;
    private String[] rankTimes;
    private boolean scrollLocked;
    /**
     * Current x of each ranking row, held as a one-element array. It is null until the first
     * ranking frame, and resetRaceAnimation sets it back to null.
     */
    private int[][] rowPositions;
    private int[] countdownAlpha;
    Track track;
    private Image[] rankImages;
    private RaceListener trackListener;
    private SoundPlayer soundPlayer;
    private int[] soundIds;
    private int flashStreamId = 0;
    /**
     * Slot times 0 to 3 of the current session for each level, from getMillisOf. The views treat
     * slot 0 as first, then 2 (staking opens), 3 (staking closes) and 1 (race starts).
     */
    long[][] raceTimeWindows;
    /**
     * Slot 0 of the next session for each level, used for the countdown shown once the session's
     * races are over.
     */
    private long[][] nextStartTimes;
    /**
     * Current session, derived from the level 0 race number in the 1404 reply.
     */
    int sessionIndex;
    private int[] resultPlayerNums;
    private Animation2[][] resultAnims;
    /**
     * rankedIndexes[place] is the lane at that 0-based place, and rankPlaces[lane] is that lane's
     * place; parseRaceProcess fills the two as inverses.
     */
    private int[] rankedIndexes;
    int[] rankPlaces;
    private int[] voteCounts;
    private long resultTime;
    private Animation2[][] raceAnims;
    private int[] racePlayerNums;
    int[] finishOrder;
    private float[] countdownScale;
    /**
     * Five stages. Stages 0 to 2 show the three digits and stage 3 the go flash; once stage 4 is
     * set the countdown is over and drawRace draws the track.
     */
    private boolean[] countdownStage;
    private long lastRefreshTime;
    /**
     * Stake counts drawn on the stake board. They are seeded from stakeNumbers on the first stake
     * frame and replaced by each 1405 reply.
     */
    int[] tempStakes;
    private String[] ruleTexts;
    private String[] levelTexts;
    private String[] bonusTexts;
    long raceStartMillis;
    private int rememberedResultId;
    boolean finished;
    Paint textPaint;
    private Image bgTop;
    Image bgMid;
    private Image btnBackImg;
    private Image btnBackPress;
    private Image helpImg1;
    private Image helpImg2;
    private Image btnEnterPress;
    /**
     * State codes compared against sceneState, nextState and loadState. getInstance also uses
     * stateIdle and stateNone to mark whether its request has been sent.
     */
    private int stateNone = -1;
    private int stateIdle = 0;
    private int textHeight = 0;
    int wordWidth = 0;
    int textColor = -1;
    int shadowColor = -16777216;
    /**
     * View states. sceneState picks which draw method runs in draw() and which buttons onTouch
     * checks.
     */
    int stateLobby = 1;
    int stateStake = 2;
    int stateRace = 3;
    int stateResult = 4;
    int sceneState = 1;
    /**
     * Level opened from the lobby, or -1 in the lobby; the stake, race and result views index
     * their arrays by it.
     */
    int selectedIdx = -1;
    int hoverIdx = -1;
    /**
     * resultid of the stake record per level, or -1 where there is none.
     */
    int[] stakeResultIds = {-1, -1, -1};
    boolean firstRun = true;
    /** True until race info has arrived for this scene. */
    boolean needRefresh = true;
    private int nextState = stateIdle;
    private int loadState = stateIdle;
    int displayMode = 0;
    private boolean hoverFlag = false;
    private int scrollLimit = 0;
    int maxLabelWidth = 0;
    /**
     * Countdown motion. Speed grows by acceleration each frame up to maxSpeed, and it drives both
     * the digits growing and the go image shrinking from flashScale.
     */
    private float acceleration = 0.05F;
    private float speed = 0.0F;
    int soundFrame = 0;
    private float flashScale = 2.5F;
    private float maxSpeed = 0.25F;
    boolean dataLoaded = false;
    private boolean firstStakeRefresh = true;
    boolean firstInOut = true;
    /**
     * Stake counts per level from 1405 replies. parseRaceProcess creates the array, so
     * parseStakeCounts keeps per-level counts only after a race result has been parsed.
     */
    int[][] currentStakes = (int[][]) null;
    private long refreshInterval = 30000L;
    /**
     * Whether requestRaceProcess has remembered a result id; getInstance clears it.
     */
    private boolean resultIdRequested = false;
    /**
     * drawLobby and drawStakeView read raceTimeWindows under this lock, and drawLobby also draws
     * the level panels under it.
     */
    Object lockObj = new Object();

    private Widget parentView;

    private RaceScene(Context context) {
        super(context);
    }

    /**
     * Created once and kept until drawStakeView clears it at the race start. It needs selectedIdx
     * set and playerQualities parsed. The player shown is picked with CommonUtil.randomInt(0, 5) and
     * gets its fourth quality value.
     */
    private void ensureInfoBox() {
        if (infoBox == null) {
            int index = CommonUtil.randomInt(0, 5);
            String quality = playerQualities[selectedIdx][index][3];
            infoBox = new InfoBox(this, index, quality);
        }
    }

    /**
     * Must run after loadImages, because it reads the bgTopBack and bgBottom widths and
     * initButtons needs textPaint and the button images. It also calls loadRaceConfig, and
     * initRaceViews needs the levelCount that call sets.
     */
    private void initResources() {
        initButtons();
        // Numerals for places two to six, read as chineseNums[place - 1] for every place after the
        // first.
        chineseNums = new String[]{"\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d"};
        stageOffsets = new float[16];
        // Strip 0 sits at x 0 and strip 1 at the bgTopBack width. Each strip i from 2 on sits at
        // the bgTopBack width plus (i - 2) bgBottom widths.
        for (int i = 0; i < 16; i++) {
            if (i <= 1) {
                stageOffsets[i] = bgTopBack.getWidth() * i;
            } else {
                stageOffsets[i] = bgTopBack.getWidth() + bgBottom.getWidth() * (i - 2);
            }
        }
        trackOverlay = new RaceOverlay(context);
        loadRaceConfig();
        countdownAlpha = new int[3];
        countdownScale = new float[3];
        // Only stage 0 starts active, so the countdown begins at its first digit.
        countdownStage = new boolean[]{true, false, false, false, false};
        for (int i = 0; i < 3; i++) {
            countdownAlpha[i] = 0;
            countdownScale[i] = 0.0F;
        }
        // Two sound slots: soundIds[0] is the ready sound played per digit and soundIds[1] the go
        // sound.
        soundPlayer = new SoundPlayer(2);
        soundIds = new int[2];
        soundIds[1] = soundPlayer.load("/music/" + goMusic);
        soundIds[0] = soundPlayer.load("/music/" + readyMusic);
        flashAnim = new Animation2();
        flashAnim.load("/sys/flash01.av", "pics", resourceId());
        arrowAnim = new Animation2();
        arrowAnim.load("/teach/ttl_arw.av", "pics", resourceId());
        nextState = stateNone;
    }

    /**
     * Backgrounds go to image group -resourceId(), and buttons and icons to +resourceId(); release
     * and releaseAll free both groups. textHeight and wordWidth are measured at size 15, the size
     * other drawing code sets back after enlarging the shared paint.
     */
    private void loadImages() {
        System.gc();
        numberImages = new Image[6];
        bgTop = ImageLoader.load("/ui/jsbg01.jpg", -resourceId());
        bgMid = ImageLoader.load("/ui/jsbg02.jpg", -resourceId());
        bgBottom = ImageLoader.load("/ui/jsbg04.jpg", -resourceId());
        bgTopBack = ImageLoader.load("/ui/jsbg05.jpg", -resourceId());
        menuBgImage = ImageLoader.load("/ui/menu_bg32.png", -resourceId());
        bgRace = ImageLoader.load("/ui/jsbg03.jpg", -resourceId());
        textPaint = GameUtil.createPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15.0F);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(-1);
        textHeight = GameUtil.getFontHeight(textPaint);
        wordWidth = GameUtil.getTextWidth(textPaint, "\u6211");
        btnBackImg = ImageLoader.load("/btn/menu_btn_rtn.png", resourceId());
        btnBackPress = ImageLoader.load("/btn/menu_btn_rtnpress.png", resourceId());
        helpImg1 = ImageLoader.load("/ui/menu_help01.png", resourceId());
        helpImg2 = ImageLoader.load("/ui/menu_help02.png", resourceId());
        btnEnterImg = ImageLoader.load("/btn/menu_btn_enter.png", resourceId());
        btnEnterPress = ImageLoader.load("/btn/menu_btn_enterpress.png", resourceId());
        btnImg05 = ImageLoader.load("/btn/menu_btn05.png", resourceId());
        // Gray copies serve as disabled or dimmed looks: btnImg05Fixed for the bet buttons,
        // panelBgAlt for dimmed cards and btnAwdAlt for the award button.
        btnImg05Fixed = ImageLoader.loadGray("/btn/menu_btn05.png", resourceId(), true);
        btnImg05Press = ImageLoader.load("/btn/menu_btn05press.png", resourceId());
        panelBg = ImageLoader.load("/ui/menu_bg82.png", resourceId());
        panelBgAlt = ImageLoader.loadGray("/ui/menu_bg82.png", resourceId(), true);
        titleImg1 = ImageLoader.load("/ui/js_tt01.png", resourceId());
        titleImg2 = ImageLoader.load("/ui/js_tt02.png", resourceId());
        titleImg3 = ImageLoader.load("/ui/js_tt03.png", resourceId());
        ybIcon = ImageLoader.load("/ui/menu_icon_yb.png", resourceId());
        btnPlain = ImageLoader.load("/btn/menu_btn01.png", resourceId());
        btnPlainPress = ImageLoader.load("/btn/menu_btn01press.png", resourceId());
        btnAwd = ImageLoader.load("/btn/menu_btn_awd.png", resourceId());
        btnAwdPress = ImageLoader.load("/btn/menu_btn_awdpress.png", resourceId());
        btnAwdAlt = ImageLoader.loadGray("/btn/menu_btn_awd.png", resourceId(), true);
        btnRepup = ImageLoader.load("/btn/menu_btn_repup.png", resourceId());
        btnReppress = ImageLoader.load("/btn/menu_btn_reppress.png", resourceId());
        numImg = ImageLoader.load("/ui/menu_arn_num01.png", resourceId());
        jsGoImg = ImageLoader.load("/ui/menu_jsgo.png", resourceId());
        ccav2 = ImageLoader.load("/ui/menu_jsccav02.png", resourceId());
        ccav1 = ImageLoader.load("/ui/menu_jsccav01.png", resourceId());
        finImg = ImageLoader.load("/ui/menu_jsfin.png", resourceId());
        staImg = ImageLoader.load("/ui/menu_jssta.png", resourceId());
        bg09Image = ImageLoader.load("/ui/menu_bg09new.png", resourceId());
        lineImg = ImageLoader.load("/ui/menu_jsline.png", resourceId());
        rankImages = new Image[6];
        // Place markers menu_jsno1 to menu_jsno6, one per lane on the race progress line.
        for (int i = 0; i < 6; i++) {
            rankImages[i] = ImageLoader.load("/ui/menu_jsno" + (i + 1) + ".png", resourceId());
        }
    }

    /**
     * Formats the server time in GMT+8 for the log lines of parseRaceInfo.
     */
    private String formatServerTime() {
        long serverTime = GameData.getServerTime();
        Date date = new Date(serverTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(date);
    }

    static void resetGlow() {}

    /** Turns the race glow off unless staking is open or an award is waiting. */
    private void updateLightGlow() {
        boolean glow;
        // While level 0 staking is open, the glow stays on if any unlocked level has no stake row,
        // or has one whose index 1 is 2. With todayStakeInfo null, every level qualifies.
        if (raceTimeWindows[0] != null && raceTimeWindows[0][2] <= GameData.getServerTime()
                && GameData.getServerTime() <= raceTimeWindows[0][3]) {
            int openLevel = -1;
            for (int level = 0; levelButtons != null && level < levelButtons.length; level++) {
                if (todayStakeInfo == null || todayStakeInfo[level] == null || todayStakeInfo[level][1] == 2) {
                    openLevel = level;
                }
            }
            glow = openLevel != -1;
        } else {
            glow = false;
        }
        // A stake record with runners on any unlocked level keeps the glow on, whatever the time.
        for (int level = 0; beforePlayNums != null && level < beforePlayNums.length && level < levelCount; level++) {
            if (beforePlayNums[level] != null && stakeActive != null && stakeActive[level]) {
                glow = true;
                break;
            }
        }
        // This method only switches the glow off; drawLevelPanel and logRaceTips switch it on.
        if (!glow) {
            PowerPanel.getCurrent().setFunctionVisible(22, false);
        }
    }

    /**
     * Moves from the lobby to the stake view of selectedIdx. The cached cards and the stake board
     * are released so they are redrawn for the new level, and firstStakeRefresh makes the next
     * drawStakeView ask for stake counts at once.
     */
    final void enterStakeView() {
        firstStakeRefresh = true;
        if (numberImages != null) {
            for (int i = 0; i < numberImages.length; i++) {
                if (numberImages[i] != null) {
                    App.getInstance().getImageCache().release(numberImages[i]);
                    numberImages[i] = null;
                }
            }
        }
        releaseRankBitmap();
        sceneState = stateStake;
    }

    /**
     * Clears the parsed config, the timers and the singleton, so the next getInstance builds a
     * fresh scene and reloads config. lastRaceTimes becomes null; readData, writeData or
     * drawStakeView recreate it with zeros.
     */
    private static void resetStatics() {
        midLevelUnlock = 0;
        highLevelUnlock = 0;
        levelCount = 0;
        forecastData = (String[][]) null;
        roleData = (String[][]) null;
        raceTimeTable = (String[][]) null;
        raceTimes = (long[][][]) null;
        bgMusic = null;
        overMusic = null;
        readyMusic = null;
        goMusic = null;
        dayCount = 0;
        claimRecords = (int[][]) null;
        stakeBoards = (int[][]) null;
        serverTimes = null;
        stakeCountdown = null;
        lastRaceTimes = null;
        lightCountdown = null;
        playerLevel = 0;
        raceNames = (String[][]) null;
        instance = null;
    }

    /**
     * Returns the race view to its pre-countdown state for a replay: no racing, no ranking,
     * scrolling unlocked, only the first ranking row visible, and row positions left for
     * drawRanking to recompute. Countdown stage 0 is active again, with alpha and scale at zero.
     */
    final void resetRaceAnimation() {
        instance.racing = false;
        instance.showRanking = false;
        instance.scrollLocked = false;
        instance.rowVisible = new boolean[]{true, false, false, false, false, false, false};
        instance.rowPositions = (int[][]) null;
        for (int i = 0; i < countdownAlpha.length; i++) {
            countdownAlpha[i] = 0;
            countdownScale[i] = 0.0F;
        }
        countdownStage[0] = true;
        for (int i = 1; i < countdownStage.length; i++) {
            countdownStage[i] = false;
        }
    }

    /**
     * Returns the singleton ready to draw while moving the loading view from 0 to 100 percent;
     * only the first creation loads the RaceTrack config. Every call resets the view state to the
     * lobby and reloads images, resources and buttons, so the order loadImages, initResources,
     * initRaceViews must be kept. Any exception is printed and the instance is returned as it
     * stands.
     */
    public static RaceScene getInstance(Context context) {
        try {
            App.getInstance().getLoadingView().setLoadingPercent(0);
            if (instance == null) {
                instance = new RaceScene(context);
                RaceTrack.loadConfig();
            }
            App.getInstance().getLoadingView().setLoadingPercent(20);
            instance.context = context;
            instance.parentView = MainView.getInstance().currentView;
            instance.selectedIdx = -1;
            instance.sceneState = instance.stateLobby;
            instance.firstInOut = true;
            instance.loadState = instance.stateIdle;
            instance.resultIdRequested = false;
            instance.dataLoaded = false;
            instance.loadImages();
            instance.initResources();
            App.getInstance().getLoadingView().setLoadNote("\u52a0\u8f7d\u573a\u666f");
            App.getInstance().getLoadingView().setLoadingPercent(30);
            instance.initRaceViews();
            App.getInstance().getLoadingView().setLoadNote("\u52a0\u8f7d\u573a\u666f");
            App.getInstance().getLoadingView().setLoadingPercent(35);
            DebugLog.traceCall(logTag, "getInstance",
                    "===>GameData.getServerTime():" + GameData.getServerTime() + "==>getMillis(num_dayCount, 2, 1):"
                    + getMillisOf(dayCount, 2, 1) + "==>self.dayCount:" + instance.sessionIndex
                    + "==>self.boolean_isFirst:" + instance.firstRun);
            loaded: {
                // Race info is fetched on the first run, or once the current session's level 2
                // race start (slot 1) has passed; otherwise the data already parsed is reused and
                // only the animations are loaded.
                if (GameData.getServerTime() >= getMillisOf(instance.sessionIndex, 2, 1) || instance.firstRun) {
                    DebugLog.traceCall(logTag, "getInstance",
                            "GameData.getServerTime() >= getMillis(num_dayCount, 2, 1)||self.boolean_isFirst");
                    // stateIdle here means the request has not been sent yet. It changes to
                    // stateNone after sendRaceRequest, so the request goes out once.
                    int requestState = instance.stateIdle;
                    // Waits until the race info response has been handled
                    do {
                        // The calling thread stays in this loop until parseRaceInfo has set
                        // dataLoaded or the reply's handler has cleared requestPending.
                        if (instance.dataLoaded) {
                            // If the reply was parsed before this check, the labelled block is
                            // left without loading animations. dataLoaded stays true, so draw()
                            // loads them on its first frame.
                            break loaded;
                        }
                        try {
                            // The frame that runs this holds GLGameView.frameLock, which the reply
                            // waits for: the lock is given up while waiting.
                            synchronized (com.eldato.XianMo_OL.GLGameView.frameLock) {
                                com.eldato.XianMo_OL.GLGameView.frameLock.wait(20L);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The request is sent after the first 20 ms wait, on the first pass only.
                        if (requestState == instance.stateIdle) {
                            instance.sendRaceRequest();
                            App.getInstance().getLoadingView().setLoadNote("\u8054\u7f51\u83b7\u53d6\u6570\u636e\u4e2d");
                            DebugLog.print(logTag + "getInstance sendRace();");
                            requestState = instance.stateNone;
                        }
                    } while (!instance.dataLoaded && (requestState == instance.stateIdle || requestPending));
                    // Cleared so that draw() does not load the animations a second time.
                    instance.dataLoaded = false;
                    DebugLog.print(logTag + "==App.getInstance().loadPlayerAnimates()\u5f00\u59cb:");
                    // true moves the loading bar up from 35 percent as each level and runner
                    // loads.
                    instance.loadPlayerAnimates(true);
                    DebugLog.print(logTag + "==App.getInstance().loadPlayerAnimates()\u7ed3\u675f:");
                    App.getInstance().getLoadingView().setLoadingPercent(100);
                    DebugLog.print(logTag + "==App.getInstance().getLoadingView().setLoadingPercent(100);==1");
                    instance.setDisabled(false);
                    instance.setVisible(true);
                    return instance;
                }
                DebugLog.traceCall(logTag, "getInstance", "GameData.getServerTime() < getMillis(num_dayCount, 2, 1)");
                instance.loadPlayerAnimates(true);
            }
            App.getInstance().getLoadingView().setLoadingPercent(100);
            instance.setDisabled(false);
            instance.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.print(logTag + "==App.getInstance().getLoadingView().setLoadingPercent(100);==2");
        return instance;
    }

    /**
     * Reads three longs into lastRaceTimes in the order writeData writes them. If the stream ends
     * early, reading stops at the failed read and the values read so far are kept.
     */
    public static void readData(DataInputStream stream) {
        try {
            if (lastRaceTimes == null) {
                lastRaceTimes = new long[]{0L, 0L, 0L};
            }
            for (int i = 0; i < lastRaceTimes.length; i++) {
                lastRaceTimes[i] = stream.readLong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes lastRaceTimes as three longs, first creating zeros if resetStatics left it null.
     */
    public static void writeData(DataOutputStream stream) {
        try {
            if (lastRaceTimes == null) {
                lastRaceTimes = new long[]{0L, 0L, 0L};
            }
            for (int i = 0; i < lastRaceTimes.length; i++) {
                stream.writeLong(lastRaceTimes[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the 1404 response, a JSON array of three parts. dataLoaded is set only at the very
     * end, so a JSONException anywhere leaves it false and getInstance stops waiting without it.
     */
    private void parseRaceInfo(String json) {
        try {
            JSONArray root = new JSONArray(json);
            // Part 0 holds a (result id, race number) pair per level, at indexes level*2 and
            // level*2+1; missing values become 0.
            JSONArray sessionInfo = root.optJSONArray(0);
            todayResultIds = new int[3];
            todayRaceNums = new int[3];
            if (sessionInfo != null) {
                for (int level = 0; level < 3; level++) {
                    todayResultIds[level] = sessionInfo.optInt(level * 2);
                    todayRaceNums[level] = sessionInfo.optInt(level * 2 + 1);
                }
                DebugLog.print(logTag
                        + "=====\u5bf9\u5e94\u7684\u573a\u6b21\u7684\u7f16\u53f7playNumArr.getInt(1):"
                        + sessionInfo.optInt(1));
                // Three race numbers per session, so race numbers 4, 5 and 6 all give (n - 1) / 3
                // = 1, and race number 7 gives 2.
                sessionIndex = (sessionInfo.optInt(1) - 1) / 3;
            }
            JSONArray playerData = root.optJSONArray(1);
            if (playerData != null) {
                // 42 values per level: 6 players with 7 values each
                int levels = playerData.length() / 42;
                if (levels > 0) {
                    playerNums = new int[levels][];
                    playerQualities = new String[levels][][];
                    stakeNumbers = new int[levels][];
                    for (int level = 0; level < levels; level++) {
                        playerNums[level] = new int[6];
                        for (int player = 0; player < 6; player++) {
                            // Of a runner's seven values, offset 0 is its runner number, offsets 1
                            // to 4 are its qualities and offset 5 is its stake count.
                            playerNums[level][player] = playerData.optInt(level * 42 + player * 7);
                        }
                        playerQualities[level] = new String[6][];
                        for (int player = 0; player < 6; player++) {
                            playerQualities[level][player] = new String[4];
                            playerQualities[level][player][0] = playerData.optString(level * 42 + player * 7 + 1);
                            playerQualities[level][player][1] = playerData.optString(level * 42 + player * 7 + 2);
                            playerQualities[level][player][2] = playerData.optString(level * 42 + player * 7 + 3);
                            playerQualities[level][player][3] = playerData.optString(level * 42 + player * 7 + 4);
                        }
                        stakeNumbers[level] = new int[6];
                        for (int player = 0; player < 6; player++) {
                            stakeNumbers[level][player] = playerData.optInt(level * 42 + player * 7 + 5);
                        }
                    }
                }
            }
            JSONArray stakeRecords = root.optJSONArray(2);
            // Stake state is cleared before part 2 is read, so a reply without stake records wipes
            // out any earlier ones.
            todayStakeInfo = (int[][]) null;
            stakeResultIds = new int[]{-1, -1, -1};
            tempRankingNums = (int[][]) null;
            beforeRankingNum = (int[][]) null;
            beforeScores = (int[][]) null;
            beforePlayNums = (int[][]) null;
            startTimes = null;
            stakeActive = null;
            if (stakeRecords != null && stakeRecords.length() > 0) {
                todayStakeInfo = new int[3][];
                beforeDiffs = new int[stakeRecords.length()];
                startTimes = new long[3];
                stakeActive = new boolean[3];
                stakeIds = new int[3];
                tempRankingNums = new int[3][];
                beforeRankingNum = new int[3][];
                beforeScores = new int[3][];
                beforePlayNums = new int[3][];
                // Each record is stored under its diff, the level. A later record with the same
                // diff overwrites an earlier one.
                for (int i = 0; i < stakeRecords.length(); i++) {
                    JSONObject record = stakeRecords.getJSONObject(i);
                    int diff = record.getInt("diff");
                    beforeDiffs[i] = diff;
                    todayStakeInfo[diff] = new int[2];
                    // waynum is 1-based; it is stored 0-based so it matches the lane and card
                    // indexes.
                    todayStakeInfo[diff][0] = record.optInt("waynum") - 1;
                    long raceTime = record.optLong("ractime");
                    startTimes[diff] = raceTime;
                    stakeActive[diff] = true;
                    stakeResultIds[diff] = record.optInt("resultid");
                    stakeIds[diff] = record.optInt("id");
                    // sprdata holds one (runner number, score, 1-based place) triple per lane. For
                    // the triple of lane 2 with place 1, tempRankingNums[diff][0] becomes 2 and
                    // beforeRankingNum[diff][2] becomes 0.
                    JSONArray sprData = record.optJSONArray("sprdata");
                    if (sprData != null) {
                        int count = sprData.length() / 3;
                        tempRankingNums[diff] = new int[6];
                        beforeRankingNum[diff] = new int[6];
                        beforeScores[diff] = new int[6];
                        beforePlayNums[diff] = new int[6];
                        for (int lane = 0; lane < count; lane++) {
                            tempRankingNums[diff][sprData.optInt(lane * 3 + 2) - 1] = lane;
                            beforeRankingNum[diff][lane] = sprData.optInt(lane * 3 + 2) - 1;
                            beforeScores[diff][lane] = sprData.optInt(lane * 3 + 1);
                            beforePlayNums[diff][lane] = sprData.optInt(lane * 3 + 0);
                        }
                    }
                }
            }
            // The windows are rebuilt from the config timetable for sessionIndex on every reply,
            // so they follow the session the server reports.
            raceTimeWindows = new long[3][];
            nextStartTimes = new long[3][];
            for (int level = 0; level < 3; level++) {
                raceTimeWindows[level] = new long[4];
                nextStartTimes[level] = new long[1];
                nextStartTimes[level][0] = getMillisOf(sessionIndex + 1, level, 0);
                for (int slot = 0; slot < 4; slot++) {
                    raceTimeWindows[level][slot] = getMillisOf(sessionIndex, level, slot);
                }
            }
            DebugLog.print("--------------------------------------");
            DebugLog.dump(stakeNumbers, "****RACE\u5bf9\u5e94\u7684\u62bc\u6ce8\u4eba\u6570**8stakeNumber");
            DebugLog.dump(playerNums, "**RACE\u9009\u624b\u7684\u53f7\u4ece1\u5f00\u59cb**arr_playerNums");
            DebugLog.dump(beforePlayNums, "**RACE\u62bc\u6ce8\u7684\u90a3\u6b21\u9009\u624b\u53f7**arr_beforePlayNums");
            DebugLog.dump(playerQualities, "**RACE\u9009\u624b\u7684\u54c1\u8d28**str_playerQualitys");
            DebugLog.dump(raceTimeWindows, "**RACE\u5f00\u5956\u65f6\u95f4**arr_raceTimes");
            DebugLog.dump(nextStartTimes, "\u4e0b\u8f6e\u7684\u5f00\u8d5b\u65f6\u95f4arr_nextStartTime");
            DebugLog.dump(currentStakes, "\u5b9e\u65f6\u7684\u62bc\u6ce8\u4eba\u6570currentStakeNums");
            DebugLog.print(logTag + "====\u5f53\u524d\u7684\u7cfb\u7edf\u6beb\u79d2\u6570\uff1a"
                    + GameData.getServerTime());
            DebugLog.dump(todayStakeInfo, "**RACE\u62bc\u6ce8\u6ca1\u9886\u53d6\u7684\u60c5\u51b5**arr_todayStakeInfor");
            DebugLog.dump(tempRankingNums, "(((RACE)))\u6392\u540d\u5bf9\u5e94\u7684\u8dd1\u9053\u53f7tempRankingNums");
            DebugLog.dump(beforeRankingNum, "**RACE\u8dd1\u9053\u5bf9\u5e94\u7684\u6392\u540d**arr_beforeRankingNum");
            DebugLog.dump(startTimes,
                    "**RACE\u4ee5\u62bc\u6ce8\u7684\u8dd1\u9053\u5bf9\u5e94\u7684\u90a3\u6b21\u5f00\u5956\u65f6\u95f4**\tarr_startTimes");
            DebugLog.dump(beforeDiffs,
                    "**RACE\u4ee5\u62bc\u6ce8\u7684\u8dd1\u9053\u5bf9\u5e94\u7684\u96be\u5ea6**\tarr_beforeDiffs");
            DebugLog.dump(stakeResultIds, "**RACE\u4ee5\u62bc\u6ce8\u7684\u573a\u6b21\u7684id**\tarr_resultId");
            DebugLog.dump(todayResultIds, "**RACE\u4eca\u5929\u573a\u6b21\u5bf9\u5e94\u7684id**arr_todayResultId");
            DebugLog.dump(todayRaceNums,
                    "**RACE\u4eca\u5929\u573a\u6b21\u573a\u6b21\u7f16\u53f7\uff1a**arr_todayRacNum");
            DebugLog.print(logTag + "=====\u5bf9\u5e94\u7684\u573a\u6b21\u7684\u7f16\u53f7playNumArr.getInt(1):"
                    + (sessionInfo != null ? String.valueOf(sessionInfo.optInt(1)) : "null"));
            DebugLog.print("=====\u5bf9\u5e94\u7684\u573a\u6b21dayCount:" + sessionIndex);
            DebugLog.print("***********\u670d\u52a1\u5668\u7684\u65f6\u95f4" + formatServerTime() + "*****************");
            DebugLog.print("--------------------------------------");
            // draw() also watches this flag: it loads the animations and clears the flag when it
            // finds it set.
            dataLoaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a level's ranking reply, where each array value is the 1-based place of the lane at
     * that index. rankByLane becomes rankPlaces and its inverse laneByRank becomes rankedIndexes:
     * for values [3, 1, ...], lane 0 gets place 2 and laneByRank[0] is 1. It then opens the result
     * view with the latest stake counts, using the race start as the result time.
     */
    final void parseRaceProcess(String json, int level) {
        try {
            int rank = 0;
            JSONArray ranking = new JSONArray(json);
            int[] rankByLane = new int[6];
            if (ranking != null) {
                for (int i = 0; i < ranking.length() - 1; i++) {
                    rankByLane[i] = ranking.optInt(i) - 1;
                }
            }
            DebugLog.dump(rankByLane, "==========arr_reRankingNum=====");
            int[] laneByRank = new int[6];
            if (rankByLane != null) {
                for (; rank < 6; rank++) {
                    laneByRank[rankByLane[rank]] = rank;
                }
            }
            DebugLog.dump(laneByRank, "==========arr_reRankingNums=====");
            // Created here so that parseStakeCounts keeps later 1405 replies per level.
            if (currentStakes == null) {
                currentStakes = new int[3][];
            }
            // Uses the level's 1405 counts if one has arrived, otherwise the counts from the 1404
            // reply.
            int[] stakes = currentStakes != null
                    ? currentStakes[level] != null ? currentStakes[level] : stakeNumbers[level]
                    : stakeNumbers[level];
            setResult(playerNums[level], playerAnims[level], laneByRank, rankByLane, stakes, raceTimeWindows[level][1]);
            sceneState = stateResult;
            skipVisible = false;
            // Returns to the city's music after the race music.
            App.getInstance().playMusic(CityScene.getInstance().cityData.getMusic(), 100, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes content to prefix + folder + "/" + fileName + ".txt", using the stake prefix for type
     * 1 and the award prefix for type 2. Type 3 appends the content to the btnInfoKey action log,
     * and any other type does nothing.
     */
    public static void saveLog(String folder, String content, String fileName, int type) {
        if (type == 1) {
            FileUtil.writeText(stakeDirPrefix + folder + "/" + fileName + ".txt", content);
        } else if (type == 2) {
            FileUtil.writeText(awardDirPrefix + folder + "/" + fileName + ".txt", content);
        } else if (type == 3) {
            ActionLogger.logToFileWithPrefix(RaceScene.btnInfoKey, 0, 0, content, false);
        }
    }

    /**
     * Draws one lobby panel. Panels are 260 px wide from originX + 13, so level 2 starts at
     * originX + 533. An unlocked panel shows its enter button, a status line and a start time, and
     * a locked one shows its unlock level. Both end with the first-place award, drawn at size 25
     * and then set back to 15 because textPaint is shared.
     */
    private void drawLevelPanel(GL10 gl, int level, boolean unlocked) {
        int panelX = originX + 13 + level * 260;
        int panelY = originY + 272;
        int centerX = panelX + 130;
        int prizeY;
        if (unlocked) {
            prizeY = panelY + 20;
            int buttonX = centerX - btnEnterPress.getWidth() / 2;
            int buttonY = prizeY + 25 + 15;
            levelButtons[level].setPosition(buttonX, buttonY);
            levelButtons[level].draw(gl);
            int lineY = buttonY + 15 + btnEnterPress.getHeight();
            boolean staked;
            // A level counts as staked if it has a stake row whose index 1 is not 2, or an active
            // stake whose race time has passed and which lastRaceTimes does not yet show as
            // watched.
            if (todayStakeInfo != null && level != -1 && todayStakeInfo[level] != null && todayStakeInfo[level][1] != 2
                    || startTimes != null && level < startTimes.length && lastRaceTimes != null
                    && level < lastRaceTimes.length && lastRaceTimes[level] <= startTimes[level] && stakeActive != null
                    && stakeActive[level] && GameData.getServerTime() > startTimes[level]) {
                staked = true;
            } else {
                staked = false;
            }
            // Once an active stake's race time has passed, the panel shows the award text instead
            // of the status and lights function 22.
            if (startTimes != null && level < startTimes.length && startTimes[level] > 0L && stakeActive != null
                    && stakeActive[level] && GameData.getServerTime() > startTimes[level]) {
                PowerPanel.getCurrent().setFunctionVisible(22, true);
                int textY = buttonY + 15 + btnEnterPress.getHeight();
                int textX = buttonX + btnEnterPress.getWidth() / 2;
                Graphics.get(gl).drawString(gl, "\u9886\u53d6\u5956\u52b1\uff01", textX, textY, 265172507, shadowColor, 1, 3,
                        textPaint);
            } else {
                buttonY += 15;
                int textY = buttonY + btnEnterPress.getHeight();
                int textX = buttonX + btnEnterPress.getWidth() / 2;
                String text = "";
                int color = textColor;
                // The status follows the window slots: before slot 2 it shows when staking opens;
                // between slots 2 and 3, whether staking is open or already done; between slots 3
                // and 1, that staking has closed; after slot 1, either the award text or the next
                // race.
                if (raceTimeWindows != null) {
                    if (raceTimeWindows[level] != null && raceTimeWindows[level][0] <= GameData.getServerTime()
                            && GameData.getServerTime() <= raceTimeWindows[level][2]) {
                        // Next session's row, session*3 + level; past the end of the table it
                        // falls back to row level, which is session 0. With 12 rows, sessionIndex
                        // 3 and level 1, row 13 is out of range, so row 1 is used.
                        int row = (sessionIndex + 1) * 3 + level >= raceTimeTable.length ? level
                                : (sessionIndex + 1) * 3 + level;
                        // Column 4 is the text of slot 2, the same column that loadRaceConfig
                        // parses as the staking start.
                        text = raceTimeTable[row][4] + "\u5f00\u59cb\u4e0b\u6ce8";
                        color = -15115882;
                    } else if (raceTimeWindows[level] != null && raceTimeWindows[level][2] <= GameData.getServerTime()
                            && GameData.getServerTime() <= raceTimeWindows[level][3]) {
                        if (staked) {
                            text = "\u672c\u573a\u5df2\u62bc\u5b9d\uff01";
                            color = -11024366;
                        } else {
                            text = "\u53ef\u4ee5\u4e0b\u6ce8\u5566\uff01";
                            color = -15115882;
                        }
                    } else if (raceTimeWindows[level] != null && raceTimeWindows[level][3] <= GameData.getServerTime()
                            && GameData.getServerTime() <= raceTimeWindows[level][1]) {
                        text = staked
                                ? "\u62bc\u5b9d\u5df2\u7ed3\u675f" + "(\u5df2\u62bc\u5b9d)\uff01"
                                : "\u62bc\u5b9d\u5df2\u7ed3\u675f" + "(\u672a\u62bc\u5b9d)\uff01";
                        color = -2986671;
                    } else if (GameData.getServerTime() > raceTimeWindows[level][1]) {
                        if (staked) {
                            text = "\u9886\u53d6\u5956\u52b1";
                            color = 265172507;
                        } else {
                            int row = (sessionIndex + 1) * 3 + level >= raceTimeTable.length ? level
                                    : (sessionIndex + 1) * 3 + level;
                            // Column 2 is the text of slot 0 of the next session.
                            text = "\u4e0b\u573a " + raceTimeTable[row][2] + "\u5f00\u59cb";
                            color = -16648960;
                        }
                    }
                }
                Graphics.get(gl).drawString(gl, text, textX, textY, color, shadowColor, 1, 3, textPaint);
            }
            int timeY = (int) (lineY + textPaint.getTextSize() + 5.0F);
            // After this session's race start, the next session's column 3 (slot 1) is shown;
            // before it, this session's column 3 is shown if that row exists.
            if (raceTimeWindows[level][1] <= GameData.getServerTime()) {
                int row = (sessionIndex + 1) * 3 + level >= raceTimeTable.length ? level : (sessionIndex + 1) * 3 + level;
                Graphics.get(gl).drawString(gl, "\u4e0b\u573a " + raceTimeTable[row][3] + "\u5f00\u8d5b", centerX, timeY,
                        -16648960, shadowColor, 1, 3, textPaint);
            } else if (sessionIndex * 3 + level < raceTimeTable.length) {
                Graphics.get(gl).drawString(gl, raceTimeTable[sessionIndex * 3 + level][3] + "\u5f00\u8d5b", centerX, timeY,
                        -15115882, shadowColor, 1, 3, textPaint);
            }
        } else {
            prizeY = panelY + 60;
            String text = "";
            // Only levels 1 and 2 have an unlock text; level 0 draws an empty string.
            if (level == 1) {
                text = midLevelUnlock + "\u7ea7\u5f00\u542f";
            } else if (level == 2) {
                text = highLevelUnlock + "\u7ea7\u5f00\u542f";
            }
            int textY = prizeY + 25 + 20;
            Graphics.get(gl).drawString(gl, text, centerX, textY, -4825, shadowColor, 1, 17, textPaint);
        }
        textPaint.setTextSize(25.0F);
        Graphics.get(gl).drawString(gl, CommonUtil.formatAmount((long) raceAwards[level][0], 1) + "\u94dc\u94b1", centerX,
                prizeY, -4825, shadowColor, 1, 17, textPaint);
        textPaint.setTextSize(15.0F);
    }

    /**
     * Frees the cached stake board so that drawStakeView renders it again from tempStakes and
     * raceAwards.
     */
    final void releaseRankBitmap() {
        if (rankBitmap != null) {
            App.getInstance().getImageCache().release(rankBitmap);
            rankBitmap = null;
        }
    }

    /**
     * Asks the server for race info (1404). The payload is the short 1404 followed by the user id
     * as UTF, which is empty when GameData.userId is null, and a NetResultHandler bound to this
     * scene receives the reply.
     */
    final void sendRaceRequest() {
        requestPending = true;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1404);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            NetRequest.send(1404, buffer.toByteArray(), new NetResultHandler(this),
                    "\u83b7\u53d6\u8d5b\u9a6c\u7684\u57fa\u672c\u4fe1\u606f", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same 1404 payload from static code with a HaloNetResultHandler. It leaves
     * requestPending alone, so touches are not blocked.
     */
    static void sendCountdownRequest() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1404);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            NetRequest.send(1404, buffer.toByteArray(), new HaloNetResultHandler(),
                    "\u5012\u8ba1\u65f6\u83b7\u53d6\u8d5b\u9a6c\u7684\u57fa\u672c\u4fe1\u606f", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Using the static dayCount session and the level 0 windows, decides which timer to schedule
     * and whether function 22 is lit, logging each step to the debug log and the ractiplog file.
     * The comparisons are strict, so a server time exactly equal to slot 2 or slot 3 falls into
     * the last branch.
     */
    static void logRaceTips() {
        DebugLog.print(logTag + "=============\u5173\u4e8e\u8d5b\u9a6c\u63d0\u793a============\u5f00\u59cb");
        DebugLog.print(logTag + "\u7cfb\u7edf\u65f6\u95f4:" + formatTime(GameData.getServerTime())
                + "\u573a\u6b21num_dayCount:" + dayCount);
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                "=============\u5173\u4e8e\u8d5b\u9a6c\u63d0\u793a============\u5f00\u59cb", false);
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                "\u7cfb\u7edf\u65f6\u95f4:" + formatTime(GameData.getServerTime()) + "\u573a\u6b21num_dayCount:" + dayCount,
                false);
        // Before staking opens, a timer is scheduled for its start.
        if (GameData.getServerTime() < getMillisOf(dayCount, 0, 2)) {
            DebugLog.print(logTag + "=============\u8fd8\u672a\u62bc\u6ce8\u7684\u65f6\u95f4============");
            ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                    "=============\u8fd8\u672a\u62bc\u6ce8\u7684\u65f6\u95f4============", false);
            scheduleStakeStartTimer(dayCount);
        } else if (getMillisOf(dayCount, 0, 2) < GameData.getServerTime()
                && GameData.getServerTime() < getMillisOf(dayCount, 0, 3)) {
            DebugLog.print(logTag + "=============\u62bc\u6ce8\u671f\u95f4============");
            ActionLogger.logToFileWithPrefix("ractiplog", 0, 0, "=============\u62bc\u6ce8\u671f\u95f4============",
                    false);
            // During staking, the glow comes on if any unlocked level has no stake board entry, or
            // if there are no stake boards at all.
            if (stakeBoards != null) {
                for (int i = 0; stakeBoards != null && i < stakeBoards.length && i < levelCount; i++) {
                    if (stakeBoards[i] == null) {
                        resetGlow();
                        PowerPanel.getCurrent().setFunctionVisible(22, true);
                        DebugLog.print(logTag + "\u5149\u5708\u53d8\u4eaearr2_todayStakeInfor[i] == null");
                        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                                "\u5149\u5708\u53d8\u4eaearr2_todayStakeInfor[i] == null", false);
                        break;
                    }
                }
            } else {
                resetGlow();
                PowerPanel.getCurrent().setFunctionVisible(22, true);
                DebugLog.print(logTag + "\u5149\u5708\u53d8\u4eaearr2_todayStakeInfor == null");
                ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                        "\u5149\u5708\u53d8\u4eaearr2_todayStakeInfor == null", false);
            }
            scheduleStakeEndTimer(dayCount);
        } else {
            // After staking closes and before the level 2 race starts, a race start timer is set.
            // In this branch the glow is switched off until the claim check below.
            if (getMillisOf(dayCount, 0, 3) < GameData.getServerTime()
                    && GameData.getServerTime() < getMillisOf(dayCount, 2, 1)) {
                scheduleRaceStartTimer(dayCount);
            }
            PowerPanel.getCurrent().setFunctionVisible(22, false);
            DebugLog.print(logTag + "=\u5149\u5708\u4e0d\u4eae\u4e86=");
            ActionLogger.logToFileWithPrefix("ractiplog", 0, 0, "=\u5149\u5708\u4e0d\u4eae\u4e86=", false);
        }
        // Any claim record holding more than one value lights the glow again.
        for (int i = 0; claimRecords != null && i < claimRecords.length && i < levelCount; i++) {
            if (claimRecords[i] != null && claimRecords[i].length > 1) {
                DebugLog.print(logTag
                        + "=============\u6709\u6ca1\u6709\u9886\u5956\u7684\u60c5\u51b5\uff0c\u5149\u5708\u4eae============");
                PowerPanel.getCurrent().setFunctionVisible(22, true);
                ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                        "\u5149\u5708\u4eae\u4e86=============\u6709\u6ca1\u6709\u9886\u5956\u7684\u60c5\u51b5\uff0c\u5149\u5708\u4eae============",
                        false);
                break;
            }
        }
        DebugLog.print(logTag + "=============\u5173\u4e8e\u8d5b\u9a6c\u63d0\u793a============\u7ed3\u675f");
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                "=============\u5173\u4e8e\u8d5b\u9a6c\u63d0\u793a============\u7ed3\u675f", false);
    }

    /**
     * Midnight of the current server day in GMT+8; fields 11 to 14 are Calendar.HOUR_OF_DAY,
     * MINUTE, SECOND and MILLISECOND.
     */
    static long getTodayMidnight() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(GameData.getServerTime());
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /** Time of a race slot; sessions past the last one of the day wrap to the next or previous day. */
    static long getMillisOf(int session, int level, int slot) {
        // Midnight of the current server day in GMT+8, the same base as getTodayMidnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(GameData.getServerTime());
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        // firstStart is today's first race slot (session 0, level 0, slot 0); comparing the server
        // time with it tells whether the day's schedule has begun.
        long firstStart = calendar.getTimeInMillis() + (int) raceTimes[0][0][0] * 1000;
        // A session beyond the table maps to session 0: today's if the first start is still ahead,
        // otherwise tomorrow's (+86400000 ms). Before the first start, the last session is taken
        // from yesterday. With 4 sessions, a first start at 36000 s and a server time of 23:00,
        // session 4 level 0 slot 0 gives 10:00 tomorrow.
        return session >= raceTimes.length
                ? GameData.getServerTime() < firstStart ? calendar.getTimeInMillis() + (int) raceTimes[0][level][slot] * 1000
                : calendar.getTimeInMillis() + (int) raceTimes[0][level][slot] * 1000 + 86400000L
                : session == raceTimes.length - 1
                ? GameData.getServerTime() < firstStart
                ? calendar.getTimeInMillis() + (int) raceTimes[session][level][slot] * 1000 - 86400000L
                : calendar.getTimeInMillis() + (int) raceTimes[session][level][slot] * 1000
                : calendar.getTimeInMillis() + (int) raceTimes[session][level][slot] * 1000;
    }

    /**
     * Same pattern and GMT+8 zone as formatServerTime, for any timestamp; logRaceTips uses it.
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(date);
    }

    /**
     * Stakes on a lane (1402). The payload is the short 1402, the user id, the result id as an int
     * and the lane as one byte. The handler's diffIndex holds selectedIdx, the level that was open
     * when the stake was sent.
     */
    private void sendStake(int resultId, int lane) {
        requestPending = true;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1402);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(resultId);
            out.writeByte(lane);
            DebugLog.print("\u53d1\u9001\u573a\u6b21\u7684\u7f16\u53f7:" + resultId
                    + "\u8d5b\u9053\u7684\u7f16\u53f7\uff1a" + lane);
            NetResultHandler handler = new NetResultHandler(this);
            handler.diffIndex = selectedIdx;
            NetRequest.send(1402, buffer.toByteArray(), handler, "\u62bc\u6ce8", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a level's stake counts from a JSON object whose keys are the lane numbers "1" to "6";
     * a missing key gives 0.
     */
    private void parseStakeCounts(String json, int level) {
        try {
            JSONObject object = new JSONObject(json);
            int[] counts = new int[6];
            if (object != null) {
                for (int lane = 0; lane < 6; lane++) {
                    counts[lane] = object.optInt("" + (lane + 1));
                }
            }
            DebugLog.dump(counts, "<<<<<<<<<<<<<\u66f4\u65b0\u62bc\u6ce8\u4eba\u6570tempStake>>>>>>>>>>>>>>>");
            tempStakes = counts;
            // Dropping the stake board makes the next frame redraw it with the new counts.
            releaseRankBitmap();
            // tempStakes is replaced whatever the level. Counts are kept per level only once
            // parseRaceProcess has created currentStakes.
            if (currentStakes != null) {
                currentStakes[level] = counts;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the lobby: money and coin, a two-line status for the session, three help texts and the
     * three level panels. It also polls for the next session's race info.
     */
    private void drawLobby(GL10 gl) {
        bgTop.drawRegion(gl, 0, 0, bgTop.getWidth(), bgTop.getHeight(), 0, originX, originY, 20, 255, 1.0, 1.0);
        int moneyX = originX + 100;
        int moneyY = originY + 28;
        Graphics.get(gl).drawString(gl, "" + CommonUtil.formatNumber(GameData.getInstance().getMoney()), moneyX, moneyY,
                textColor, shadowColor, 1, 3, textPaint);
        int goldX = originX + 220;
        int goldY = originY + 28;
        Graphics.get(gl).drawString(gl, "" + CommonUtil.formatNumber((long) GameData.getInstance().getCoin()), goldX, goldY,
                -334029, shadowColor, 1, 3, textPaint);
        int tipX = originX + 275;
        int tipY = originY + 20;
        textPaint.setColor(-3657693);
        updateLightGlow();
        String line1 = "";
        synchronized (lockObj) {
            if (raceTimeWindows != null) {
                String line2;
                // Up to the end of level 0's staking, the lines describe staking. After that they
                // name the latest level whose race has started and count down to the next level's
                // start, or to the next session once level 2 has started.
                if (raceTimeWindows[0] != null && raceTimeWindows[0][0] <= GameData.getServerTime()
                        && GameData.getServerTime() <= raceTimeWindows[0][2]) {
                    line1 = "\u8ddd\u4e0b\u6ce8\u5f00\u59cb\uff1a" + formatCountdown(raceTimeWindows[0][2]);
                    line2 = "";
                } else if (raceTimeWindows[0] != null && raceTimeWindows[0][2] <= GameData.getServerTime()
                        && GameData.getServerTime() <= raceTimeWindows[0][3]) {
                    line1 = "\u53ef\u4ee5\u4e0b\u6ce8\u5566\uff01";
                    line2 = "\u8ddd\u4e0b\u6ce8\u7ed3\u675f\uff1a" + formatCountdown(raceTimeWindows[0][3]);
                } else if (raceTimeWindows[0] != null && raceTimeWindows[0][3] <= GameData.getServerTime()
                        && GameData.getServerTime() <= raceTimeWindows[0][1]) {
                    line1 = "\u4e0b\u6ce8\u5df2\u7ed3\u675f\uff01";
                    line2 = "\u8ddd\u521d\u7ea7\u573a\u5f00\u8d5b\u5f00\u59cb\uff1a" + formatCountdown(raceTimeWindows[0][1]);
                } else if (raceTimeWindows[0] != null && raceTimeWindows[2] != null
                        && raceTimeWindows[2][1] <= GameData.getServerTime()
                        && GameData.getServerTime() <= nextStartTimes[0][0]) {
                    line1 = "\u9ad8\u7ea7\u573a\u5df2\u5f00\u8d5b\uff01";
                    line2 = "\u8ddd\u4e0b\u4e00\u573a\u5f00\u59cb\uff1a" + formatCountdown(nextStartTimes[0][0]);
                } else if (raceTimeWindows[1] != null && raceTimeWindows[2] != null
                        && raceTimeWindows[1][1] <= GameData.getServerTime()
                        && GameData.getServerTime() <= raceTimeWindows[2][1]) {
                    line1 = "\u4e2d\u7ea7\u573a\u5df2\u5f00\u8d5b\uff01";
                    line2 = "\u8ddd\u9ad8\u7ea7\u573a\u5f00\u59cb\uff1a" + formatCountdown(raceTimeWindows[2][1]);
                } else if (raceTimeWindows[1] != null && raceTimeWindows[0] != null
                        && raceTimeWindows[0][1] <= GameData.getServerTime()
                        && GameData.getServerTime() <= raceTimeWindows[1][1]) {
                    line1 = "\u521d\u7ea7\u573a\u5df2\u5f00\u8d5b\uff01";
                    line2 = "\u8ddd\u4e2d\u7ea7\u573a\u5f00\u59cb\uff1a" + formatCountdown(raceTimeWindows[1][1]);
                } else {
                    line2 = "";
                }
                // The second line is drawn 25 px below the first.
                if (!line1.equals("")) {
                    CommonUtil.drawGlText(gl, line1, tipX, tipY, 20, textPaint);
                }
                if (!line2.equals("")) {
                    tipY += 25;
                    CommonUtil.drawGlText(gl, line2, tipX, tipY, 20, textPaint);
                }
            }
        }
        textPaint.setColor(-1);
        CommonUtil.drawMultilineText(gl, "\u6fc0\u60c5\u4e0e\u901f\u5ea6\u7684\u5947\u5999\u4e4b\u65c5~", originX + 30 + 10,
                originY + 140, ruleTexts, 5, 100, -16777216, textPaint);
        int levelTipX = originX + 290 + 10;
        int levelTipY = originY + 140;
        CommonUtil.drawMultilineText(gl, midLevelUnlock + "\u7ea7\u4ee5\u4e0a\u624d\u53ef\u4ee5\u8fdb\u5165\u7684\u5462~",
                levelTipX, levelTipY, levelTexts, 5, 100, -16777216, textPaint);
        int bonusTipX = originX + 650 + 10;
        int bonusTipY = originY + 140;
        CommonUtil.drawMultilineText(gl, "\u5feb\u5347\u5230" + highLevelUnlock + "\u7ea7\uff0c\u5956\u91d1\u4e30\u539a\u54e6~",
                bonusTipX, bonusTipY, bonusTexts, 5, 100, -16777216, textPaint);
        // Levels at or above levelCount have no button and are drawn as locked.
        for (int level = 0; level < 3; level++) {
            synchronized (lockObj) {
                if (level < levelButtons.length) {
                    drawLevelPanel(gl, level, true);
                } else {
                    drawLevelPanel(gl, level, false);
                }
            }
        }
        // On the first lobby frame, race info is requested only once the next session's level 0
        // slot 0 has arrived. After that, the same check repeats at most once every 60 s.
        if (firstInOut) {
            if (GameData.getServerTime() >= getMillisOf(sessionIndex + 1, 0, 0)) {
                lastRefreshTime = GameData.getServerTime();
                sendRaceRequest();
                DebugLog.print(logTag + "\u573a\u6b21dayCount:" + sessionIndex + "\u7cfb\u7edf\u6beb\u79d2\u6570:"
                        + GameData.getServerTime()
                        + "\u672c\u573a\u7684\u7ed3\u675f\u89c2\u770b\u7684\u6beb\u79d2\u6570:" + getMillisOf(sessionIndex, 0, 0)
                        + "\u4e0b\u4e00\u573a\u7ed3\u675f\u89c2\u770b\u7684\u6beb\u79d2\u6570:"
                        + getMillisOf(sessionIndex + 1, 0, 0));
                DebugLog.print(logTag + "\u573a\u6b21dayCount:" + sessionIndex + "\u7cfb\u7edf\u6beb\u79d2\u6570:"
                        + GameData.getServerTime() + "isFirstInOut paintOutState(GL10 gl) sendRace();");
            }
            firstInOut = false;
        } else if (GameData.getServerTime() >= lastRefreshTime + 60000L
                && GameData.getServerTime() >= getMillisOf(sessionIndex + 1, 0, 0)) {
            lastRefreshTime = GameData.getServerTime();
            sendRaceRequest();
            DebugLog.print(logTag + "!isFirstInOut paintOutState(GL10 gl) sendRace();");
        }
    }

    /**
     * Draws card number player of the selected level, on the gray panel when dimmed. The card text
     * is rendered once into an ARGB_4444 bitmap and cached in numberImages. Cards are spaced at
     * the panel width minus 2, so with a 100 px panel card 3 is centred at originX + 172 + 50 +
     * 294.
     */
    private void drawPlayerCard(GL10 gl, int player, boolean dimmed) {
        int centerY = originY + 75 + panelBg.getHeight() / 2;
        int centerX = originX + 172 + panelBg.getWidth() / 2 + (panelBg.getWidth() - 2) * player;
        if (!dimmed) {
            panelBg.drawRegion(gl, 0, 0, panelBg.getWidth(), panelBg.getHeight(), 0, centerX, centerY, 3, 255, 1.0, 1.0);
        } else {
            panelBgAlt.drawRegion(gl, 0, 0, panelBgAlt.getWidth(), panelBgAlt.getHeight(), 0, centerX, centerY, 3, 255,
                    1.0, 1.0);
        }
        // Rendered only when this lane has no cached card yet.
        if (numberImages != null && numberImages[player] == null) {
            textPaint.setColor(-1);
            Bitmap bitmap = Bitmap.createBitmap(panelBg.getWidth(), panelBg.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            int titleX = panelBg.getWidth() / 2 - GameUtil.getTextWidth(textPaint, player + 1 + "\u53f7\u9009\u624b") / 2;
            int titleY = textHeight + 10;
            canvas.drawText(player + 1 + "\u53f7\u9009\u624b", titleX, titleY, textPaint);
            // Size 20 for the runner name, set back to 15 afterwards because the paint is shared
            // by all drawing.
            textPaint.setTextSize(20.0F);
            int fontHeight = GameUtil.getFontHeight(textPaint);
            int nameX = panelBg.getWidth() / 2
                    - GameUtil.getTextWidth(textPaint, raceNames[playerNums[selectedIdx][player] - 1][1]) / 2;
            canvas.drawText(raceNames[playerNums[selectedIdx][player] - 1][1], nameX, fontHeight + titleY + 5, textPaint);
            textPaint.setTextSize(15.0F);
            // Three quality rows start at textHeight + 220, each textHeight + 8 below the previous
            // one; the fourth quality is not drawn on the card.
            for (int row = 0; playerQualities[selectedIdx][player] != null && row < 3; row++) {
                int baseY = textHeight + 220;
                int rowY = (textHeight + 8) * row + baseY;
                canvas.drawText(row == 0 ? "\u901f\u5ea6" : row == 1 ? "\u7206\u53d1" : "\u72b6\u6001", 22, rowY, textPaint);
                textPaint.setColor(-4012742);
                canvas.drawText(playerQualities[selectedIdx][player][row], 64, rowY, textPaint);
                textPaint.setColor(-1);
            }
            numberImages[player] = Graphics.createImage(bitmap);
        }
        int drawX = centerX - panelBg.getWidth() / 2;
        int drawY = centerY - panelBg.getHeight() / 2;
        numberImages[player].draw(gl, drawX, drawY, 20);
    }

    /**
     * Date only, in GMT+8, for the title of the result view.
     */
    private String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(date);
    }

    /**
     * Draws the stake view for selectedIdx and drives its requests: stake counts on the first
     * frame and then every refreshInterval, and the race sequence once the race start is reached.
     * It shows the stake board, the six runner cards with animations, and either the staked marker
     * or the bet buttons.
     */
    private void drawStakeView(GL10 gl) {
        if (stakeNumbers != null && stakeNumbers[selectedIdx] != null && selectedIdx != -1 && tempStakes == null) {
            tempStakes = stakeNumbers[selectedIdx];
        }
        // On the first frame in this view, stake counts are requested at once.
        if (firstStakeRefresh) {
            lastRefreshTime = GameData.getServerTime();
            requestStakeCounts(todayResultIds[selectedIdx]);
            // After the first request, the interval is 30 s plus CommonUtil.randomInt(2, 10) seconds.
            refreshInterval = CommonUtil.randomInt(2, 10) * 1000 + 30000;
            firstStakeRefresh = false;
        } else if (GameData.getServerTime() - lastRefreshTime >= refreshInterval) {
            requestStakeCounts(todayResultIds[selectedIdx]);
            lastRefreshTime = GameData.getServerTime();
        }
        // Reaching slot 1 starts the race. The sequence is requested, the watched start is
        // recorded in lastRaceTimes and saved through GameData.saveGameData, and the info box is
        // dropped so that ensureInfoBox builds a new one next time.
        if (GameData.getServerTime() >= raceTimeWindows[selectedIdx][1]) {
            requestRaceProcess(todayResultIds[selectedIdx]);
            if (lastRaceTimes == null) {
                lastRaceTimes = new long[]{0L, 0L, 0L};
            }
            lastRaceTimes[selectedIdx] = raceTimeWindows[selectedIdx][1];
            GameData.saveGameData();
            infoBox = null;
            infoBoxVisible = false;
        }
        bgMid.drawRegion(gl, 0, 0, bgMid.getWidth(), bgMid.getHeight(), 0, originX, originY, 20, 255, 1.0, 1.0);
        int moneyX = originX + 100;
        int moneyY = originY + 28;
        Graphics.get(gl).drawString(gl, "" + CommonUtil.formatNumber(GameData.getInstance().getMoney()), moneyX, moneyY,
                textColor, shadowColor, 1, 3, textPaint);
        int goldX = originX + 220;
        int goldY = originY + 28;
        Graphics.get(gl).drawString(gl, "" + CommonUtil.formatNumber((long) GameData.getInstance().getCoin()), goldX, goldY,
                -334029, shadowColor, 1, 3, textPaint);
        int tipX = originX + 275;
        int tipY = originY + 20;
        String line1 = "";
        textPaint.setColor(-3657693);
        synchronized (lockObj) {
            String line2;
            // Before staking, the two lines count down to its start and end; while it is open, to
            // its end; once closed, to the race start plus 1 s.
            if (raceTimeWindows[selectedIdx][0] <= GameData.getServerTime()
                    && GameData.getServerTime() <= raceTimeWindows[selectedIdx][2]) {
                line1 = "\u8ddd\u672c\u573a\u6bd4\u8d5b\u62bc\u5b9d\u5f00\u59cb\uff1a"
                        + formatCountdown(raceTimeWindows[selectedIdx][2]);
                line2 = "\u8ddd\u672c\u573a\u6bd4\u8d5b\u62bc\u5b9d\u7ed3\u675f\uff1a"
                        + formatCountdown(raceTimeWindows[selectedIdx][3]);
            } else if (raceTimeWindows[selectedIdx][2] <= GameData.getServerTime()
                    && GameData.getServerTime() <= raceTimeWindows[selectedIdx][3]) {
                line1 = "\u62bc\u5b9d\u5f00\u59cb\u5566\uff01";
                line2 = "\u8ddd\u672c\u573a\u6bd4\u8d5b\u62bc\u5b9d\u7ed3\u675f\uff1a"
                        + formatCountdown(raceTimeWindows[selectedIdx][3]);
            } else if (raceTimeWindows[selectedIdx][3] <= GameData.getServerTime()
                    && GameData.getServerTime() <= raceTimeWindows[selectedIdx][1] + 1000L) {
                line1 = "\u62bc\u5b9d\u5df2\u7ed3\u675f\uff01";
                line2 = "\u8ddd\u672c\u573a\u6bd4\u8d5b\u5f00\u59cb\uff1a"
                        + formatCountdown(raceTimeWindows[selectedIdx][1] + 1000L);
            } else {
                line2 = "";
            }
            // Both lines are drawn only when both are set, so no status shows after the race
            // start.
            if (line1 != "" && line2 != "") {
                CommonUtil.drawGlText(gl, line1, tipX, tipY, 20, textPaint);
                tipY += 25;
                CommonUtil.drawGlText(gl, line2, tipX, tipY, 20, textPaint);
            }
        }
        textPaint.setColor(-1);
        if (selectedIdx >= 0) {
            int titleX = originX + 580;
            int titleY = originY + 15;
            if (selectedIdx == 0) {
                titleImg1.drawRegion(gl, 0, 0, titleImg1.getWidth(), titleImg1.getHeight(), 0, titleX, titleY, 20, 255,
                        1.0, 1.0);
            } else if (selectedIdx == 1) {
                titleImg2.drawRegion(gl, 0, 0, titleImg2.getWidth(), titleImg2.getHeight(), 0, titleX, titleY, 20, 255,
                        1.0, 1.0);
            } else if (selectedIdx == 2) {
                titleImg3.drawRegion(gl, 0, 0, titleImg3.getWidth(), titleImg3.getHeight(), 0, titleX, titleY, 20, 255,
                        1.0, 1.0);
            }
            int feeY = originY + 460;
            int feeX = originX + 195;
            hoverFlag = false;
            Graphics.get(gl).drawString(gl, "", feeX, feeY, -6254570, shadowColor, 1, 6, textPaint);
            int labelX = CommonUtil.getTextWidth(textPaint, "") + feeX + 10;
            Graphics.get(gl).drawString(gl, "\u7ade\u731c\u8d39\u7528", labelX, feeY, -6254570, shadowColor, 1, 6,
                    textPaint);
            int iconX = GameUtil.getTextWidth(textPaint, "\u7ade\u731c\u8d39\u7528") + labelX + 10;
            ybIcon.drawRegion(gl, 0, 0, ybIcon.getWidth(), ybIcon.getHeight(), 0, iconX, feeY, 6, 255, 1.0, 1.0);
            int feeValueX = ybIcon.getWidth() + iconX + 10;
            Graphics.get(gl).drawString(gl, "" + stakeFees[selectedIdx], feeValueX, feeY, -6254570, shadowColor, 1, 6,
                    textPaint);
            // The stake board is rendered once per release into a 165×360 bitmap: six prize rows,
            // place r at firstRowY + r*(rowHeight + 5), then each runner's stake count from y 200
            // + textHeight. Until raceAwards and tempStakes both exist, the method returns here
            // and no cards are drawn.
            if (rankBitmap == null) {
                if (raceAwards == null || tempStakes == null) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(165, 360, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                textPaint.setTextSize(18.0F);
                int firstRowY = GameUtil.getFontHeight(textPaint);
                textPaint.setColor(-334029);
                GameUtil.drawShadowText(canvas, "\u7b2c\u4e00\u540d",
                        38 - GameUtil.getTextWidth(textPaint, "\u7b2c\u4e00\u540d") / 2, firstRowY, -1842391, shadowColor,
                        36, textPaint);
                textPaint.setColor(-1);
                int prizeX = 118 - GameUtil.getTextWidth(textPaint,
                        CommonUtil.formatAmount((long) raceAwards[selectedIdx][0], 1) + "\u94dc\u94b1") / 2;
                textPaint.setColor(-16384000);
                canvas.drawText(CommonUtil.formatAmount((long) raceAwards[selectedIdx][0], 1) + "\u94dc\u94b1", prizeX,
                        firstRowY, textPaint);
                textPaint.setTextSize(15.0F);
                textPaint.setColor(-1);
                int rowHeight = GameUtil.getFontHeight(textPaint);
                for (int rank = 1; rank < 6; rank++) {
                    int rowY = (5 + rowHeight) * rank + firstRowY;
                    textPaint.setColor(-16384000);
                    int rankX = 38 - GameUtil.getTextWidth(textPaint, "\u7b2c" + chineseNums[rank - 1] + "\u540d") / 2;
                    canvas.drawText("\u7b2c" + chineseNums[rank - 1] + "\u540d", rankX, rowY, textPaint);
                    int amountX = 118 - GameUtil.getTextWidth(textPaint,
                            CommonUtil.formatAmount((long) raceAwards[selectedIdx][rank], 1) + "\u94dc\u94b1") / 2;
                    canvas.drawText(CommonUtil.formatAmount((long) raceAwards[selectedIdx][rank], 1) + "\u94dc\u94b1", amountX,
                            rowY, textPaint);
                }
                for (int player = 0; player < 6; player++) {
                    int rowY = (textHeight + 5) * player + 200 + textHeight;
                    canvas.drawText(player + 1 + "\u53f7\u9009\u624b", 25, rowY, textPaint);
                    canvas.drawText(tempStakes[player] + "\u4eba", 90, rowY, textPaint);
                }
                textPaint.setColor(-1);
                rankBitmap = Graphics.createImage(bitmap);
            }
            int boardX = originX;
            int boardY = originY + 110;
            rankBitmap.draw(gl, boardX, boardY, 20);
            int animY = originY + 75 + panelBg.getHeight() / 2;
            // With a stake on this level, the staked runner is drawn bright with a label and its
            // coloured animation, the others dimmed with the gray one, and no bet buttons are
            // shown.
            if (todayStakeInfo != null && todayStakeInfo[selectedIdx] != null) {
                for (int player = 0; player < 6; player++) {
                    int animX = originX + 172 + panelBg.getWidth() / 2 + (panelBg.getWidth() - 2) * player;
                    if (todayStakeInfo[selectedIdx][0] == player) {
                        drawPlayerCard(gl, player, false);
                        int labelY = originY + 392;
                        Graphics.get(gl).drawString(gl, "\u5df2\u62bc\u5b9d", animX, labelY, -1774553, shadowColor, 1, 17,
                                textPaint);
                        if (playerAnims != null && playerAnims[selectedIdx][player] != null) {
                            // Animations advance on every second value of CityScene.frameCounter.
                            if (CityScene.frameCounter % 2 == 0) {
                                playerAnims[selectedIdx][player][0].nextFrame(true);
                            }
                            playerAnims[selectedIdx][player][0].setAction(0);
                            playerAnims[selectedIdx][player][0].setPosition(animX, animY + 10);
                            playerAnims[selectedIdx][player][0].draw(gl);
                        }
                    } else {
                        drawPlayerCard(gl, player, true);
                        if (playerAnims != null && playerAnims[selectedIdx][player] != null) {
                            if (CityScene.frameCounter % 2 == 0) {
                                playerAnims[selectedIdx][player][1].nextFrame(true);
                            }
                            playerAnims[selectedIdx][player][1].setAction(0);
                            playerAnims[selectedIdx][player][1].setPosition(animX, animY + 10);
                            playerAnims[selectedIdx][player][1].draw(gl);
                        }
                    }
                }
            } else {
                for (int player = 0; player < 6; player++) {
                    drawPlayerCard(gl, player, false);
                    int animX = originX + 172 + panelBg.getWidth() / 2 + (panelBg.getWidth() - 2) * player;
                    int buttonY = originY + 375;
                    betButtons[player].setPosition(animX - btnImg05Press.getWidth() / 2, buttonY);
                    betButtons[player].setVisible(true);
                    // Bet buttons are enabled from one second after staking opens until it closes.
                    if (raceTimeWindows[selectedIdx][2] + 1000L < GameData.getServerTime()
                            && GameData.getServerTime() < raceTimeWindows[selectedIdx][3]) {
                        betButtons[player].setEnabled(true);
                    } else {
                        betButtons[player].setEnabled(false);
                    }
                    betButtons[player].draw(gl);
                    if (playerAnims != null && playerAnims[selectedIdx][player] != null) {
                        if (CityScene.frameCounter % 2 == 0) {
                            playerAnims[selectedIdx][player][0].nextFrame(true);
                        }
                        playerAnims[selectedIdx][player][0].setAction(0);
                        playerAnims[selectedIdx][player][0].setPosition(animX, animY + 10);
                        playerAnims[selectedIdx][player][0].draw(gl);
                    }
                }
            }
            // The rules button and ccav1 sit in the bottom right corner of bgMid, 5 px in from the
            // edge.
            int rulesX = originX + bgMid.getWidth() - 5 - ccav2.getWidth();
            int rulesY = originY + bgMid.getHeight() - ccav2.getHeight();
            rulesBtn.setPosition(rulesX, rulesY);
            rulesBtn.draw(gl);
            int markX = originX + bgMid.getWidth() - 5;
            int markY = originY + bgMid.getHeight();
            ccav1.draw(gl, markX, markY, 40);
        }
        if (infoBoxVisible) {
            ensureInfoBox();
            drawInfoBox(gl);
        }
    }

    /**
     * Widest text among the result rows for places 1 to 5. Column 1 measures the lane number plus
     * the runner name, and any other column the stake count label. drawResult aligns its columns
     * with these widths; the result is 0 when the level has no award row.
     */
    private int maxTextWidth(int column) {
        int maxWidth;
        if (raceAwards[selectedIdx] != null) {
            maxWidth = 0;
            for (int rank = 1; rank < raceAwards[selectedIdx].length; rank++) {
                int width;
                if (column == 1) {
                    width = GameUtil.getTextWidth(textPaint, rankedIndexes[rank] + 1 + "\u53f7"
                            + raceNames[resultPlayerNums[rankedIndexes[rank]] - 1][1]);
                } else {
                    width = GameUtil.getTextWidth(textPaint, "\u6295\u6ce8\u4eba\u6570\uff1a" + voteCounts[rankedIndexes[rank]]);
                }
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        } else {
            maxWidth = 0;
        }
        return maxWidth;
    }

    /**
     * The live instance; close and releaseAll set it to null.
     */
    public static RaceScene getCurrent() {
        return instance;
    }

    /** The menu the city opened the race from (openUI's param). */
    public void setResourceId(int menu) {
        setParentMenu(menu);
    }

    /** The view that was current when the scene was opened; close() returns to it. */
    Widget getParentView() {
        return parentView;
    }

    /** Asks for the ranking of a race result (1406); its reply opens the result view. */
    static void chooseResult(RaceScene scene, int resultId) {
        scene.requestRanking(resultId);
    }

    /** Parses the race info reply (1404). */
    static void parseRaceInfo(RaceScene scene, String json) {
        scene.parseRaceInfo(json);
    }

    /** Parses the stake counts reply (1405) of a level. */
    static void parseStakeCounts(RaceScene scene, String json, int level) {
        scene.parseStakeCounts(json, level);
    }

    /** Asks for a race's random sequence (1401), or replays it when it is the one shown last. */
    static void requestRaceProcess(RaceScene scene, int resultId) {
        scene.requestRaceProcess(resultId);
    }

    /** Stakes on a lane (1-based) of a race (1402). */
    static void sendStake(RaceScene scene, int resultId, int lane) {
        scene.sendStake(resultId, lane);
    }

    /** Claims the award of a stake (1403). */
    static void chooseAward(RaceScene scene, int stakeId) {
        scene.requestAward(stakeId);
    }

    private void drawInfoBox(GL10 gl) {
        if (infoBoxVisible && infoBox != null) {
            infoBox.draw(gl);
        }
    }

    /**
     * Reads the race config: player level, runner table, awards, fees, unlock levels, music names
     * and the session timetable. levelCount becomes 3, 2 or 1 depending on whether the player
     * level reaches hneedle, mneedle or neither; with thresholds 30 and 50, level 40 gives 2.
     */
    public static void loadRaceConfig() {
        playerLevel = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel();
        DebugLog.print(logTag + "=====\u5f53\u524d\u4e3b\u89d2\u7684\u7b49\u7ea7num_lv:" + playerLevel);
        String config = GameUtil.readFile("/data/rac.txt");
        raceNames = config != null ? GameUtil.parseBlock(config, "raceplayer:", "end", null, "\t") : null;
        String[][] awardTable = (String[][]) null;
        if (config != null) {
            awardTable = GameUtil.parseBlock(config, "raceaward:", "end", null, "\t");
        }
        raceAwards = new int[3][];
        for (int level = 0; level < 3; level++) {
            raceAwards[level] = new int[6];
            // Award rows run from level*6 to level*6+5, so level 1 reads rows 6 to 11. Column 2 is
            // a comma list whose second value is the award.
            for (int row = level * 6; row < (level + 1) * 6; row++) {
                int[] values = GameUtil.parseInts(awardTable[row][2], ",");
                raceAwards[level][row - level * 6] = values[1];
            }
        }
        String conf = "";
        if (config != null) {
            conf = GameUtil.getBlock(config, "conf:", "confEnd");
        }
        stakeFees = new int[3];
        stakeFees[0] = GameUtil.getInt(conf, "pyuanbao");
        stakeFees[1] = GameUtil.getInt(conf, "myuanbao");
        stakeFees[2] = GameUtil.getInt(conf, "hyuanbao");
        midLevelUnlock = GameUtil.getInt(conf, "mneedle");
        highLevelUnlock = GameUtil.getInt(conf, "hneedle");
        if (playerLevel >= highLevelUnlock) {
            levelCount = 3;
        } else if (playerLevel >= midLevelUnlock) {
            levelCount = 2;
        } else {
            levelCount = 1;
        }
        bgMusic = GameUtil.getString(conf, "bg");
        overMusic = GameUtil.getString(conf, "over");
        readyMusic = GameUtil.getString(conf, "ready");
        goMusic = GameUtil.getString(conf, "go");
        if (config != null) {
            raceTimeTable = GameUtil.parseBlock(config, "racetime:", "end", null, "\t");
        }
        // Three rows per session, one per level, at row session*3 + level. Columns 2 to 5 are
        // parsed into slots 0 to 3.
        int sessions = raceTimeTable.length / 3;
        raceTimes = new long[sessions][][];
        for (int session = 0; session < sessions; session++) {
            raceTimes[session] = new long[3][];
            for (int level = 0; level < 3; level++) {
                raceTimes[session][level] = new long[4];
                for (int slot = 0; slot < 4; slot++) {
                    raceTimes[session][level][slot] = CommonUtil.parseNumber(raceTimeTable[session * 3 + level][slot + 2]);
                }
            }
        }
        forecastData = GameUtil.parseBlock(config, "raceforecast:", "end", null, "\t");
        roleData = GameUtil.parseBlock(GameUtil.readFile("/bin/role.txt"), "role:", "roleEnd", null, "\t");
    }

    /**
     * Asks for the ranking of a result (1406): the short 1406, the user id and the result id as an
     * int. The handler's dataTag holds selectedIdx.
     */
    private void requestRanking(int resultId) {
        requestPending = true;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1406);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(resultId);
            DebugLog.print("\u83b7\u5f97\u6392\u540d\u53d1\u9001\u6bd4\u8d5b\u8fc7\u7a0b\u7684Id:" + resultId);
            NetResultHandler handler = new NetResultHandler(this);
            handler.dataTag = selectedIdx;
            NetRequest.send(1406, buffer.toByteArray(), handler, "\u6bd4\u8d5b\u7684\u6392\u540d", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the countdown until its last stage is set, then the running race.
     */
    private void drawRace(GL10 gl) {
        if (!countdownStage[countdownStage.length - 1]) {
            drawCountdown(gl);
        } else {
            drawRaceTrack(gl);
        }
    }

    /**
     * Asks for the live stake counts of a race (1405): the short 1405, the user id and the result
     * id. subTag holds the level that was open.
     */
    private void requestStakeCounts(int resultId) {
        requestPending = true;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1405);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(resultId);
            DebugLog.print("\u4e3a\u4e86\u83b7\u5f97\u62bc\u6ce8\u4eba\u6570\u53d1\u9001\u6bd4\u8d5b\u8fc7\u7a0b\u7684Id:"
                    + resultId);
            NetResultHandler handler = new NetResultHandler(this);
            handler.subTag = selectedIdx;
            NetRequest.send(1405, buffer.toByteArray(), handler,
                    "\u6bd4\u8d5b\u7684\u9009\u624b\u62bc\u6ce8\u4eba\u6570", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Draws the 3-2-1 countdown and the start flash before the race. */
    private void drawCountdown(GL10 gl) {
        int centerY = Graphics.getScreenHeight() / 2;
        int rowGap = Graphics.getScreenHeight() / 10;
        // Music stops for the whole countdown; bgMusic starts once the countdown ends.
        App.getInstance().stopMusic();
        // Smoothing is turned off for the two background strips and back on for everything else.
        Image.setSmoothing(false);
        bgTopBack.drawRegion(gl, 0, 0, bgTopBack.getWidth(), bgTopBack.getHeight(), 0, originX, originY, 20, 255, 1.0,
                1.0);
        bgBottom.drawRegion(gl, 0, 0, bgBottom.getWidth(), bgBottom.getHeight(), 0, bgTopBack.getWidth() + originX,
                originY, 20, 255, 1.0, 1.0);
        Image.setSmoothing(true);
        int flashX = Graphics.getScreenWidth() / 2;
        int flashY = Graphics.getScreenHeight() / 2;
        staImg.drawRegion(gl, 0, 0, staImg.getWidth(), staImg.getHeight(), 0, Graphics.getScreenWidth() / 4 + 50, 200, 17,
                255, 1.0, 1.0);
        // Runners stand at the start, shifted 10 px further left per lane and spaced a tenth of
        // the screen height apart, with their numbered names to the right.
        for (int lane = 0; lane < raceAnims.length; lane++) {
            textPaint.setTextSize(25.0F);
            Graphics.get(gl).drawString(gl, lane + 1 + "\u53f7 " + raceNames[racePlayerNums[lane] - 1][1],
                    Graphics.getScreenWidth() / 4 + 200 - lane * 10, rowGap * lane + centerY - 20, -4671312, shadowColor,
                    1, 6, textPaint);
            textPaint.setTextSize(15.0F);
            raceAnims[lane][0].setPosition(Graphics.getScreenWidth() / 4 - lane * 10, rowGap * lane + centerY - 20);
            if (CityScene.frameCounter % 2 == 0) {
                raceAnims[lane][0].nextFrame(true);
            }
            raceAnims[lane][0].setAction(1);
            raceAnims[lane][0].draw(gl);
        }
        for (int step = 0; step < countdownStage.length - 1; step++) {
            if (countdownStage[step]) {
                // The stage before last is the go image. It shrinks from flashScale (2.5) by the
                // growing speed down to 1.0; then the flash animation plays for 10 frames and the
                // last stage is set.
                if (step == countdownStage.length - 2) {
                    if (flashScale > 1.0F) {
                        flashScale -= speed;
                        if (flashScale <= 1.0F) {
                            flashScale = 1.0F;
                        }
                        speed += acceleration;
                        if (speed > maxSpeed) {
                            speed = maxSpeed;
                        }
                    }
                    if (flashScale <= 1.0F) {
                        flashAnim.setPosition(flashX, flashY);
                        flashAnim.draw(gl);
                        flashAnim.nextFrame(true);
                        // The go sound plays only while CityScene.isDebugOn is set.
                        if (soundFrame == 0 && CityScene.isDebugOn) {
                            flashStreamId = soundPlayer.play(soundIds[1], 100, 1);
                        }
                        soundFrame++;
                        if (soundFrame == 10) {
                            soundPlayer.stop(flashStreamId);
                            soundFrame = 0;
                            countdownStage[step] = false;
                            countdownStage[step + 1] = true;
                            speed = 0.0F;
                        }
                    }
                    if (countdownStage[countdownStage.length - 1]) {
                        App.getInstance().playMusic(bgMusic, 100, true);
                        // The countdown is over: the runners start and drawRaceTrack watches for
                        // the last one to pass the finish.
                        racing = true;
                    }
                    jsGoImg.drawRegion(gl, 0, 0, jsGoImg.getWidth(), jsGoImg.getHeight(), 0, flashX, flashY, 3, 255,
                            flashScale, flashScale);
                } else {
                    // Each digit fades in by 10 alpha per frame, capped at 255 once it passes 250.
                    if (countdownAlpha[step] > 250) {
                        countdownAlpha[step] = 255;
                    } else {
                        countdownAlpha[step] = countdownAlpha[step] + 10;
                    }
                    // Scale grows by speed, which rises by 0.05 per frame up to 0.25, giving
                    // roughly 0, 0.05, 0.15, 0.30, 0.50, 0.75 and then 0.25 per frame until 2.0.
                    // The digit then holds for 20 frames before the next stage.
                    if (countdownScale[step] >= 2.0F) {
                        int streamId = 0;
                        if (soundFrame == 0 && CityScene.isDebugOn) {
                            streamId = soundPlayer.play(soundIds[0], 100, 1);
                        }
                        soundFrame++;
                        if (soundFrame == 20) {
                            soundPlayer.stop(streamId);
                            soundFrame = 0;
                            countdownScale[step] = 1.0F;
                            countdownStage[step] = false;
                            countdownStage[step + 1] = true;
                            speed = 0.0F;
                        }
                    } else {
                        countdownScale[step] = countdownScale[step] + speed;
                        speed += acceleration;
                        if (speed >= maxSpeed) {
                            speed = maxSpeed;
                        }
                    }
                    // numImg holds ten digit cells side by side. Stage s shows cell 3 - s, so
                    // stages 0, 1 and 2 show cells 3, 2 and 1.
                    int digitWidth = numImg.getWidth() / 10;
                    numImg.drawRegion(gl, (3 - step) * digitWidth, 0, digitWidth, numImg.getHeight(), 0, flashX, flashY,
                            3, countdownAlpha[step], countdownScale[step], countdownScale[step]);
                }
            }
        }
    }

    /**
     * Starts the race of a result. The first call after getInstance, or a call with a new id,
     * remembers the id and sends 1401 (the short, the user id and the result id as an int), with
     * waveIndex set to the level. A repeat call with the remembered id replays locally: the race
     * view is reset and setupRace reuses raceSeeds with the stake record's runners if there are
     * any, otherwise with the current runners.
     */
    private void requestRaceProcess(int resultId) {
        if (!resultIdRequested) {
            rememberedResultId = resultId;
            resultIdRequested = true;
            DebugLog.print("===================isFirstResultId = true");
        } else {
            if (rememberedResultId == resultId) {
                resetRaceAnimation();
                if (beforePlayNums != null && beforePlayNums[selectedIdx] != null
                        && beforePlayNums[selectedIdx].length > 1) {
                    setupRace(selectedIdx, raceSeeds, beforePlayerAnims[selectedIdx], beforePlayNums[selectedIdx]);
                } else {
                    setupRace(selectedIdx, raceSeeds, playerAnims[selectedIdx], playerNums[selectedIdx]);
                }
                DebugLog.print("====================rememberid == arr_resultId");
                sceneState = stateRace;
                return;
            }
            rememberedResultId = resultId;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1401);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(resultId);
            DebugLog.print("\u83b7\u5f97\u968f\u673a\u6570\u53d1\u9001\u6bd4\u8d5b\u8fc7\u7a0b\u7684Id:" + resultId);
            NetResultHandler handler = new NetResultHandler(this);
            handler.waveIndex = selectedIdx;
            NetRequest.send(1401, buffer.toByteArray(), handler, "\u8fc7\u7a0b\u7684\u968f\u673a\u6570", true);
            // Here the flag is set only after sending, and only when the payload was written.
            requestPending = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one frame of the running race, or the ranking once every runner is past the finish.
     * Drawing switches between world and screen space with pairs of glTranslatef calls that must
     * cancel out, or the next frame would be drawn shifted.
     */
    private void drawRaceTrack(GL10 gl) {
        int centerY = Graphics.getScreenHeight() / 2;
        int rowGap = Graphics.getScreenHeight() / 10;
        int quarterWidth = Graphics.getScreenWidth() / 4;
        int fifthWidth = Graphics.getScreenWidth() / 5;
        if (racing) {
            int finishedCount = 0;
            // A runner counts as finished once it is past trackLength plus a quarter and a fifth
            // of the screen width plus 30.
            for (int lane = 0; lane < track.runners.length; lane++) {
                if (track.runners[lane].getX() >= RaceTrack.trackLength + quarterWidth + fifthWidth + 30) {
                    finishedCount++;
                }
            }
            if (finishedCount == track.runners.length) {
                App.getInstance().playMusic(overMusic, 100, false);
                racing = false;
                instance.showRanking = true;
            }
        }
        if (!showRanking) {
            // flashScale is reset on every race frame so that the next countdown's go image starts
            // large again.
            flashScale = 2.5F;
            track.update();
            // The camera keeps the leader 3/5 of the screen in, offset by a quarter width. On an
            // 800 px screen with the leader at 1000, scrollX is 1000 - 480 + 200 = 720.
            int scrollX = Math.max(track.leadPosition - Graphics.getScreenWidth() * 3 / 5 + quarterWidth, 0);
            // Stop scrolling once the leader approaches the finish line
            if (!scrollLocked && track.leadPosition + quarterWidth >= RaceTrack.trackLength - fifthWidth) {
                // The scroll freezes 10 px short of its value at the moment the leader's position
                // plus a quarter width reaches trackLength minus a fifth, which keeps the finish
                // in view.
                scrollLimit = Math.max(track.leadPosition - Graphics.getScreenWidth() * 3 / 5 + quarterWidth, 0) - 10;
                scrollLocked = true;
            }
            if (scrollLocked) {
                gl.glTranslatef(-scrollLimit, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(-scrollX, 0.0F, 0.0F);
            }
            Image.setSmoothing(false);
            for (int part = 0; part < stageOffsets.length; part++) {
                if (part == 0) {
                    bgTopBack.drawRegion(gl, 0, 0, bgTopBack.getWidth(), bgTopBack.getHeight(), 0,
                            (int) stageOffsets[part], originY, 20, 255, 1.0, 1.0);
                } else {
                    bgBottom.drawRegion(gl, 0, 0, bgBottom.getWidth(), bgBottom.getHeight(), 0, (int) stageOffsets[part],
                            originY, 20, 255, 1.0, 1.0);
                }
            }
            Image.setSmoothing(true);
            staImg.drawRegion(gl, 0, 0, staImg.getWidth(), staImg.getHeight(), 0, Graphics.getScreenWidth() / 4 + 50, 200,
                    17, 255, 1.0, 1.0);
            for (int lane = 0; lane < playerAnims[selectedIdx].length; lane++) {
                textPaint.setTextSize(25.0F);
                Graphics.get(gl).drawString(gl, lane + 1 + "\u53f7 " + raceNames[racePlayerNums[lane] - 1][1],
                        Graphics.getScreenWidth() / 4 + 200 - lane * 10, rowGap * lane + centerY - 20, -4671312,
                        shadowColor, 1, 6, textPaint);
                textPaint.setTextSize(15.0F);
            }
            finImg.drawRegion(gl, 0, 0, finImg.getWidth(), finImg.getHeight(), 0, RaceTrack.trackLength, 200, 17, 255,
                    1.0, 1.0);
            if (scrollLocked) {
                gl.glTranslatef(scrollLimit, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(scrollX, 0.0F, 0.0F);
            }
            // The progress line and place markers are drawn in screen space, between the two
            // translations.
            int lineX = Graphics.getScreenWidth() / 2;
            if (rankImages != null) {
                lineImg.drawRegion(gl, 0, 0, lineImg.getWidth(), lineImg.getHeight(), 0, lineX,
                        originY + rankImages[0].getHeight() + 10, 17, 255, 1.0, 1.0);
                for (int lane = 0; lane < 6; lane++) {
                    // A marker's x is its progress scaled to the line width minus 5, pulled back
                    // by an eighth of its gap to the leader. With a 405 px line, track 4000,
                    // progress 2000 and lead 2400, that gives 200 - 50 = 150.
                    int markerX = track.runners[lane].progress * (lineImg.getWidth() - 5) / RaceTrack.trackLength
                            - (track.leadPosition - track.runners[lane].progress) / 8;
                    rankImages[lane].drawRegion(gl, 0, 0, rankImages[lane].getWidth(), rankImages[lane].getHeight(), 0,
                            markerX, originY + rankImages[0].getHeight() + 10, 36, 255, 1.0, 1.0);
                }
            }
            if (scrollLocked) {
                gl.glTranslatef(-scrollLimit, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(-scrollX, 0.0F, 0.0F);
            }
            track.draw(gl);
            if (scrollLocked) {
                gl.glTranslatef(scrollLimit, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(scrollX, 0.0F, 0.0F);
            }
            // The skip button appears 10 s after raceStartMillis and stays visible from then on.
            if (skipVisible) {
                int skipX = Graphics.getScreenWidth() - btnPlain.getWidth();
                int skipY = Graphics.getScreenHeight() - btnPlain.getHeight();
                skipBtn.setPosition(skipX, skipY);
                skipBtn.draw(gl);
            } else if (System.currentTimeMillis() - raceStartMillis >= 10000L) {
                skipVisible = true;
            }
        } else {
            drawRanking(gl);
        }
    }

    /**
     * Image group id for this scene: +id for buttons and icons, -id for backgrounds and -id*1000
     * for runner animations.
     */
    public static int resourceId() {
        return 1022;
    }

    /**
     * Claims a stake's award (1403): the short 1403, the user id and the stake id as an int. The
     * handler's diff holds the level.
     */
    private void requestAward(int stakeId) {
        requestPending = true;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(1403);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(stakeId);
            DebugLog.print("\u53d1\u9001\u5956\u54c1Id:" + stakeId);
            NetResultHandler handler = new NetResultHandler(this);
            handler.diff = selectedIdx;
            NetRequest.send(1403, buffer.toByteArray(), handler, "\u5956\u54c1\u7684Id", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Slides the final ranking rows in one after another. */
    private void drawRanking(GL10 gl) {
        int boardX = (Graphics.getScreenWidth() - menuBgImage.getWidth()) / 2;
        int boardY = (Graphics.getScreenHeight() - menuBgImage.getHeight()) / 2;
        Image.setSmoothing(false);
        bgTopBack.drawRegion(gl, 0, 0, bgTopBack.getWidth(), bgTopBack.getHeight(), 0, originX, originY, 20, 255, 1.0,
                1.0);
        bgBottom.drawRegion(gl, 0, 0, bgBottom.getWidth(), bgBottom.getHeight(), 0, bgTopBack.getWidth() + originX,
                originY, 20, 255, 1.0, 1.0);
        Image.setSmoothing(true);
        // The arrays are created on the first ranking frame; each row starts at the board's left
        // edge and only row 0 is visible.
        if (rankNames == null) {
            rankStartX = new int[6];
            rankNames = new String[6];
            rankTimes = new String[6];
            for (int row = 0; row < 6; row++) {
                rankStartX[row] = boardX;
            }
            rowVisible = new boolean[]{true, false, false, false, false, false, false};
        }
        // Names and times are rebuilt every frame from finishOrder, which holds the lane at each
        // place.
        if (finishOrder != null) {
            menuBgImage.drawRegion(gl, 0, 0, menuBgImage.getWidth(), menuBgImage.getHeight(), 0, boardX, boardY, 20, 255,
                    1.0, 1.0);
            int titleX = boardX + menuBgImage.getWidth() / 2;
            Graphics.get(gl).drawString(gl, "\u699c\u5355", titleX, boardY + 15, -857239, shadowColor, 1, 3, textPaint);
            int confirmX = menuBgImage.getWidth() / 2 + boardX - 51;
            confirmBtn.setPosition(confirmX, boardY + 250 + 12);
            confirmBtn.draw(gl);
            float winnerTime = 0.0F;
            for (int rank = 0; rank < finishOrder.length; rank++) {
                String name = raceNames[racePlayerNums[finishOrder[rank]] - 1][1];
                rankNames[rank] = name;
                // finishTime plus the place gives the shown time in tenths of a second. A winner
                // at 300 shows 30.0 s; a second place at 305 becomes 306 and shows a gap of 0.6 s.
                float time = track.runners[finishOrder[rank]].finishTime + rank;
                if (rank == 0) {
                    String timeText = "\u7528\u65f6\uff1a " + GameUtil.formatDecimal(time / 10.0, 3) + "\u79d2";
                    rankTimes[rank] = timeText;
                    winnerTime = time;
                } else {
                    String timeText = "\u7528\u65f6\uff1a + "
                            + GameUtil.formatDecimal((float) ((time - winnerTime) / 10.0), 3) + "\u79d2";
                    rankTimes[rank] = timeText;
                }
            }
        }
        int startX;
        // On the first frame, the widest name label is measured and every row is placed 284 px
        // left of the board.
        if (rowPositions == null) {
            if (rankNames != null) {
                for (int row = 0; row < rankNames.length; row++) {
                    if (GameUtil.getTextWidth(textPaint, finishOrder[row] + 1 + "\u53f7 \u9009\u624b  " + rankNames[row])
                            >= maxLabelWidth) {
                        maxLabelWidth = GameUtil.getTextWidth(textPaint,
                                finishOrder[row] + 1 + "\u53f7 \u9009\u624b  " + rankNames[row]);
                    }
                }
            }
            rowPositions = new int[6][];
            for (int row = 0; row < 6; row++) {
                rowPositions[row] = new int[1];
                rowPositions[row][0] = boardX - 284;
            }
            startX = boardX - maxLabelWidth - GameUtil.getTextWidth(textPaint, "\u7b2c" + chineseNums[0] + "\u540d ") - 20
                    - GameUtil.getTextWidth(textPaint, rankTimes[2]);
        } else {
            startX = 0;
        }
        // Visible rows slide 30 px per frame towards boardX + 100. A row reveals the next one once
        // it has moved a fifth of the board width past startX, and the last row, on reaching its
        // target, sets the extra seventh flag.
        if (rowPositions != null) {
            for (int row = 0; row < rowPositions.length; row++) {
                if (rowVisible[row]) {
                    int rowY = boardY + 55 + row * 35;
                    rowPositions[row][0] = rowPositions[row][0] + 30;
                    int targetX = boardX + 100;
                    if (rowPositions[row][0] - startX >= menuBgImage.getWidth() / 5 && row != rowPositions.length - 1) {
                        rowVisible[row + 1] = true;
                    }
                    if (rowPositions[row][0] >= targetX) {
                        rowPositions[row][0] = targetX;
                        if (row == rowPositions.length - 1) {
                            rowVisible[row + 1] = true;
                        }
                    }
                    // Each part of a row is drawn only once its x has reached the board, so rows
                    // appear from the board's left edge.
                    if (row == 0 && rowPositions[row][0] >= boardX) {
                        Graphics.get(gl).drawString(gl, "\u51a0\u519b", rowPositions[row][0], rowY, -857239, shadowColor,
                                1, 6, textPaint);
                    } else if (rowPositions[row][0] >= boardX) {
                        Graphics.get(gl).drawString(gl, "\u7b2c" + chineseNums[row - 1] + "\u540d ", rowPositions[row][0],
                                rowY, textColor, shadowColor, 1, 6, textPaint);
                    }
                    int nameX = rowPositions[row][0] + GameUtil.getTextWidth(textPaint, "\u7b2c" + chineseNums[0] + "\u540d ")
                            + 10;
                    if (nameX >= boardX) {
                        Graphics.get(gl).drawString(gl, finishOrder[row] + 1 + "\u53f7 \u9009\u624b  " + rankNames[row],
                                nameX, rowY, textColor, shadowColor, 1, 6, textPaint);
                    }
                    int timeX = rowPositions[row][0] + GameUtil.getTextWidth(textPaint, "\u7b2c" + chineseNums[0] + "\u540d ")
                            + 10 + maxLabelWidth + 10;
                    if (timeX >= boardX) {
                        Graphics.get(gl).drawString(gl, rankTimes[row], timeX, rowY, textColor, shadowColor, 1, 6,
                                textPaint);
                    }
                }
            }
        }
        // The over music is stopped once the last row has settled.
        if (rowVisible[rowVisible.length - 1]) {
            App.getInstance().stopMusic();
        }
    }

    /**
     * Frees the scene's image groups. If an instance exists, it also frees that instance's bitmaps
     * and resets all statics, so the config and the singleton are rebuilt by the next getInstance.
     */
    public static void releaseAll() {
        App.getInstance().getImageCache().releaseGroup(resourceId());
        App.getInstance().getImageCache().releaseGroup(-resourceId());
        App.getInstance().getImageCache().releaseGroup(resourceId());
        App.getInstance().getImageCache().releaseGroup(-resourceId());
        if (instance != null) {
            instance.release();
            resetStatics();
        }
    }

    /**
     * Draws the result view of selectedIdx from the data given to setResult: a title with date and
     * level, a countdown, the rendered ranking table, the player's stake outcome or else the
     * winner, and the replay and award buttons.
     */
    private void drawResult(GL10 gl) {
        bgRace.drawRegion(gl, 0, 0, bgRace.getWidth(), bgRace.getHeight(), 0, originX, originY, 20, 255, 1.0, 1.0);
        int moneyX = originX + 100;
        int moneyY = originY + 28;
        Graphics.get(gl).drawString(gl, "" + CommonUtil.formatNumber(GameData.getInstance().getMoney()), moneyX, moneyY,
                textColor, shadowColor, 1, 3, textPaint);
        int goldX = originX + 220;
        int goldY = originY + 28;
        Graphics.get(gl).drawString(gl, "" + CommonUtil.formatNumber((long) GameData.getInstance().getCoin()), goldX, goldY,
                -70375, shadowColor, 1, 3, textPaint);
        int titleX = originX + 65;
        int titleY = originY + 60;
        String levelName = selectedIdx == 0 ? "\u521d\u7ea7\u573a"
                : selectedIdx == 1 ? "\u4e2d\u7ea7\u573a" : selectedIdx == 2 ? "\u9ad8\u7ea7\u573a" : "";
        Graphics.get(gl).drawString(gl, formatDate(resultTime) + " " + levelName, titleX, titleY, -7042794, shadowColor, 1,
                20, textPaint);
        int tipX = originX + 275;
        int tipY = originY + 20;
        textPaint.setColor(-3657693);
        // While a request is pending no countdown is shown. Otherwise it counts down to the race
        // start if that is still ahead, else to the next session's start.
        if (!requestPending && formatCountdown(raceTimeWindows[selectedIdx][1]) != null) {
            CommonUtil.drawGlText(gl, "\u8ddd\u672c\u573a\u6bd4\u8d5b\u5f00\u59cb\uff1a "
                    + formatCountdown(raceTimeWindows[selectedIdx][1]), tipX, tipY, 20, textPaint);
        } else if (!requestPending && formatCountdown(nextStartTimes[selectedIdx][0]) != null) {
            CommonUtil.drawGlText(gl, "\u8ddd\u4e0b\u4e00\u573a\u5f00\u59cb\uff1a " + formatCountdown(nextStartTimes[selectedIdx][0]),
                    tipX, tipY, 20, textPaint);
        }
        textPaint.setColor(-1);
        // The 435×320 table is rendered once per setResult. The winner's lane, name, stake count
        // and award form the header, followed by places 1 to 5 aligned with maxTextWidth.
        if (resultBitmap == null) {
            Bitmap bitmap = Bitmap.createBitmap(435, 320, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            textPaint.setTextSize(19.0F);
            textPaint.setColor(-329184);
            int headerY = 30 + GameUtil.getFontHeight(textPaint);
            int valueY = 10 + headerY + GameUtil.getFontHeight(textPaint);
            if (voteCounts != null) {
                int numberX = 115 - GameUtil.getTextWidth(textPaint, rankedIndexes[0] + 1 + "\u53f7") / 2;
                canvas.drawText(rankedIndexes[0] + 1 + "\u53f7", numberX, headerY, textPaint);
                int nameX = 115 - GameUtil.getTextWidth(textPaint, raceNames[resultPlayerNums[rankedIndexes[0]] - 1][1]) / 2;
                canvas.drawText(raceNames[resultPlayerNums[rankedIndexes[0]] - 1][1], nameX, valueY, textPaint);
                canvas.drawText("\u6295\u6ce8\u4eba\u6570",
                        250 - GameUtil.getTextWidth(textPaint, "\u6295\u6ce8\u4eba\u6570") / 2, headerY, textPaint);
                int votesX = 250 - GameUtil.getTextWidth(textPaint, "" + voteCounts[rankedIndexes[0]]) / 2;
                canvas.drawText("" + voteCounts[rankedIndexes[0]], votesX, valueY, textPaint);
                canvas.drawText("\u5956\u91d1", 360 - GameUtil.getTextWidth(textPaint, "\u5956\u91d1") / 2, headerY,
                        textPaint);
                int prizeX = 360 - GameUtil.getTextWidth(textPaint,
                        CommonUtil.formatAmount((long) raceAwards[selectedIdx][0], 1) + "\u94dc\u94b1") / 2;
                canvas.drawText(CommonUtil.formatAmount((long) raceAwards[selectedIdx][0], 1) + "\u94dc\u94b1", prizeX, valueY,
                        textPaint);
            }
            textPaint.setTextSize(15.0F);
            textPaint.setColor(-1);
            int rowSpacing = 40 - GameUtil.getFontHeight(textPaint);
            int nameWidth = maxTextWidth(1);
            int votesWidth = maxTextWidth(2);
            if (raceAwards[selectedIdx] != null) {
                for (int rank = 1; rank < raceAwards[selectedIdx].length; rank++) {
                    // Rows start at y 135 + textHeight/2 and are textHeight + rowSpacing apart,
                    // about 40 px since rowSpacing is 40 minus the font height.
                    int rowY = textHeight / 2 + 135 + (textHeight + rowSpacing) * (rank - 1);
                    canvas.drawText("\u7b2c" + chineseNums[rank - 1] + "\u540d", 28, rowY, textPaint);
                    int nameX = 28 + GameUtil.getTextWidth(textPaint, "\u7b2c" + chineseNums[rank - 1] + "\u540d") + 15;
                    canvas.drawText(rankedIndexes[rank] + 1 + "\u53f7"
                            + raceNames[resultPlayerNums[rankedIndexes[rank]] - 1][1], nameX, rowY, textPaint);
                    int votesX = nameX + nameWidth + 15;
                    canvas.drawText("\u6295\u6ce8\u4eba\u6570\uff1a" + voteCounts[rankedIndexes[rank]], votesX, rowY,
                            textPaint);
                    canvas.drawText("\u5956\u91d1\uff1a" + CommonUtil.formatAmount((long) raceAwards[selectedIdx][rank], 1)
                            + "\u94dc\u94b1", votesX + votesWidth + 15, rowY, textPaint);
                }
            }
            resultBitmap = Graphics.createImage(bitmap);
        }
        int boardX = originX + 50;
        int boardY = originY + 130;
        resultBitmap.draw(gl, boardX, boardY, 20);
        if (todayStakeInfo != null && todayStakeInfo[selectedIdx] != null) {
            int textX = originX + 523;
            int textY = originY + 104;
            if (voteCounts != null) {
                // The first wording is used when the staked lane finished in the top three (places
                // 0 to 2).
                String message = rankPlaces[todayStakeInfo[selectedIdx][0]] <= 2
                        ? "\u606d\u559c\uff01\u60a8\u6295\u6ce8\u7684" + (todayStakeInfo[selectedIdx][0] + 1) + "\u53f7"
                        + raceNames[resultPlayerNums[todayStakeInfo[selectedIdx][0]] - 1][1]
                        : "\u60a8\u6295\u6ce8\u7684" + (todayStakeInfo[selectedIdx][0] + 1) + "\u53f7"
                        + raceNames[resultPlayerNums[todayStakeInfo[selectedIdx][0]] - 1][1];
                Graphics.get(gl).drawString(gl, message, textX, textY, -5, shadowColor, 1, 20, textPaint);
            }
            textY += 25;
            if (todayStakeInfo != null && todayStakeInfo[selectedIdx] != null) {
                // Place 0 gets the winner text; any other place gets chineseNums[place - 1].
                if (rankPlaces[todayStakeInfo[selectedIdx][0]] == 0) {
                    Graphics.get(gl).drawString(gl, "\u83b7\u5f97\u51a0\u519b", textX, textY, -5, shadowColor, 1, 20,
                            textPaint);
                } else {
                    Graphics.get(gl).drawString(gl,
                            "\u7b2c" + chineseNums[rankPlaces[todayStakeInfo[selectedIdx][0]] - 1] + "\u540d", textX, textY,
                            -5, shadowColor, 1, 20, textPaint);
                }
            }
            int animX = originX + 605;
            int animY = originY + 301;
            Animation2 anim;
            if (todayStakeInfo != null && todayStakeInfo[selectedIdx] != null) {
                anim = resultAnims[todayStakeInfo[selectedIdx][0]][0];
            } else {
                anim = resultAnims[rankPlaces[0]][0];
            }
            anim.setPosition(animX, animY);
            if (CityScene.frameCounter % 2 == 0) {
                anim.nextFrame(true);
            }
            anim.draw(gl);
            int prizeX = originX + 617;
            int prizeY = originY + 324;
            // The award shown is raceAwards at the staked lane's place; first place is drawn
            // larger.
            if (rankPlaces[todayStakeInfo[selectedIdx][0]] == 0) {
                textPaint.setTextSize(26.0F);
                Graphics.get(gl).drawString(gl,
                        "\u5956\u91d1 " + CommonUtil.formatAmount((long) raceAwards[selectedIdx][0], 1) + "\u94dc\u94b1", prizeX,
                        prizeY, -463048, shadowColor, 1, 17, textPaint);
                textPaint.setTextSize(15.0F);
            } else {
                Graphics.get(gl).drawString(gl, "\u5956\u91d1 "
                        + CommonUtil.formatAmount((long) raceAwards[selectedIdx][rankPlaces[todayStakeInfo[selectedIdx][0]]], 1)
                        + "\u94dc\u94b1", prizeX, prizeY, -463048, shadowColor, 1, 17, textPaint);
            }
        } else {
            int textX = originX + 523;
            int textY = originY + 104;
            Graphics.get(gl).drawString(gl, rankedIndexes[0] + 1 + "\u53f7  "
                    + raceNames[resultPlayerNums[rankedIndexes[0]] - 1][1] + "  \u83b7\u5f97\u51a0\u519b", textX, textY, -5,
                    shadowColor, 1, 20, textPaint);
            int animX = originX + 605;
            int animY = originY + 301;
            Animation2 anim = resultAnims[rankedIndexes[0]][0];
            anim.setPosition(animX, animY);
            if (CityScene.frameCounter % 2 == 0) {
                anim.nextFrame(true);
            }
            anim.draw(gl);
            int prizeX = originX + 617;
            int prizeY = originY + 324;
            textPaint.setTextSize(26.0F);
            Graphics.get(gl).drawString(gl,
                    "\u5956\u91d1 " + CommonUtil.formatAmount((long) raceAwards[selectedIdx][0], 1) + "\u94dc\u94b1", prizeX,
                    prizeY, -463048, shadowColor, 1, 17, textPaint);
            textPaint.setTextSize(15.0F);
        }
        // The award button is enabled while the level has a stake row whose index 1 is not 2.
        if (todayStakeInfo != null && todayStakeInfo[selectedIdx] != null && todayStakeInfo[selectedIdx][1] != 2) {
            awardBtn.setEnabled(true);
        } else {
            awardBtn.setEnabled(false);
        }
        int replayX = originX + 418;
        int replayY = originY + 77;
        replayBtn.setPosition(replayX, replayY);
        replayBtn.draw(gl);
        int awardX = originX + 557;
        int awardY = originY + 360;
        awardBtn.setPosition(awardX, awardY);
        awardBtn.draw(gl);
    }

    /**
     * Reloads the config statics and requests race info from static code, so no instance is
     * needed.
     */
    public static void refreshRaceInfo() {
        loadRaceConfig();
        sendCountdownRequest();
    }

    /**
     * Schedules a Countdown dialog, ending in TempTimerExpired, for the end of staking (level 0
     * slot 3) of the given session. With 20 s or less left, it only logs.
     */
    static void scheduleStakeEndTimer(int session) {
        long remaining = getMillisOf(session, 0, 3) - GameData.getServerTime();
        DebugLog.print(logTag
                + "=============myTime_tempT\u7684\u5012\u8ba1\u65f6\u7684\u4e0b\u6ce8\u7ed3\u675f\u65f6\u95f4:============"
                + remaining);
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                "=============myTime_tempT\u7684\u5012\u8ba1\u65f6\u7684\u4e0b\u6ce8\u65f6\u95f4:============" + remaining,
                false);
        if (remaining <= 20000L) {
            DebugLog.print(logTag + "num_time <= 20000:\u5012\u8ba1\u65f6\u65f6\u95f4num_time:" + remaining);
            ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                    "num_time <=  20000:\u5012\u8ba1\u65f6\u65f6\u95f4num_time:" + remaining, false);
        } else {
            stakeCountdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), remaining,
                    new TempTimerExpired());
            DialogManager.getInstance().add(stakeCountdown);
        }
    }

    /**
     * Same scheme for the level 2 race start (slot 1), with RaceStartTimerExpired.
     */
    static void scheduleRaceStartTimer(int session) {
        long remaining = getMillisOf(session, 2, 1) - GameData.getServerTime();
        DebugLog.print(logTag
                + "=============myTime_raceStart\u9ad8\u7ea7\u573a\u7684\u5f00\u8d5b\u65f6\u95f4:============" + remaining);
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                "=============myTime_raceStart\u7684\u5012\u8ba1\u65f6\u7684\u4e0b\u6ce8\u65f6\u95f4:============"
                + remaining, false);
        if (remaining <= 20000L) {
            DebugLog.print(logTag + "num_time <= 20000:\u5012\u8ba1\u65f6\u65f6\u95f4num_time:" + remaining);
            ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                    "num_time <= 20000:\u5012\u8ba1\u65f6\u65f6\u95f4num_time:" + remaining, false);
        } else {
            raceCountdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), remaining,
                    new RaceStartTimerExpired());
            DialogManager.getInstance().add(raceCountdown);
        }
    }

    /**
     * Same scheme for the staking start (level 0 slot 2), with LightTimerExpired.
     */
    private static void scheduleStakeStartTimer(int session) {
        long remaining = getMillisOf(session, 0, 2) - GameData.getServerTime();
        DebugLog.print(logTag
                + "=============myTime_temp\u7684\u5012\u8ba1\u65f6\u7684\u4e0b\u6ce8\u65f6\u95f4:============" + remaining);
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                "=============myTime_temp\u7684\u5012\u8ba1\u65f6\u7684\u4e0b\u6ce8\u65f6\u95f4:============" + remaining,
                false);
        if (remaining <= 20000L) {
            DebugLog.print(logTag + "num_time <= 20000:\u5012\u8ba1\u65f6\u65f6\u95f4num_time:" + remaining);
            ActionLogger.logToFileWithPrefix("ractiplog", 0, 0,
                    "num_time <= 20000:\u5012\u8ba1\u65f6\u65f6\u95f4num_time:" + remaining, false);
        } else {
            RaceScene.lightCountdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), remaining,
                    new LightTimerExpired());
            DialogManager.getInstance().add(RaceScene.lightCountdown);
        }
    }

    /** Returns the time left until the given moment as hh:mm:ss, or null once it has passed. */
    public String formatCountdown(long time) {
        long remaining = time - GameData.getServerTime();
        // Each part is zero-padded to two digits. 3725000 ms left gives 1 h, 2 min and 5 s, shown
        // as 01:02:05; more than 99 hours simply gives more digits.
        int seconds = (int) (remaining / 1000L % 60L);
        int minutes = (int) (remaining / 1000L / 60L) % 60;
        int hours = (int) (remaining / 1000L / 60L / 60L);
        String text;
        if (remaining > 0L) {
            String hoursText;
            if (hours >= 10) {
                hoursText = hours + ":";
            } else {
                hoursText = "0" + hours + ":";
            }
            String minutesText;
            if (minutes >= 10) {
                minutesText = hoursText + minutes + ":";
            } else {
                minutesText = hoursText + "0" + minutes + ":";
            }
            text = seconds >= 10 ? minutesText + seconds : minutesText + "0" + seconds;
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Builds the Track of a race from the server seeds, the level, the screen size, trackListener,
     * the animations and the runner names. It also stores the animations and runner numbers that
     * the countdown and the ranking draw from. When stake records exist, the level's row, lane or
     * null, is passed to the track with arrowAnim.
     */
    public void setupRace(int level, int[] seeds, Animation2[][] raceAnims, int[] racePlayerNums) {
        track = new Track(seeds, (byte) level, Graphics.getScreenWidth(), Graphics.getScreenHeight(), trackListener,
                raceAnims, raceNames);
        track.setOverlay(trackOverlay);
        track.setPaint(textPaint);
        track.setPlayerNums(racePlayerNums);
        if (todayStakeInfo != null && level < todayStakeInfo.length) {
            track.setStake(todayStakeInfo[level], arrowAnim);
        }
        this.raceAnims = raceAnims;
        this.racePlayerNums = racePlayerNums;
    }

    @Override
    public void draw(GL10 gl) {
        int backX = 0;
        if (isVisible()) {
            // A 1404 reply parsed after getInstance, such as one from lobby polling, reloads the
            // animations here without the loading bar.
            if (dataLoaded) {
                DebugLog.print("=========\u4ecepaint\u4e2dloadPlayerAnimate\uff08\uff09\u5f00\u59cb\uff1a");
                instance.loadPlayerAnimates(false);
                DebugLog.print("=========\u4ecepaint\u4e2dloadPlayerAnimate\uff08\uff09\u7ed3\u675f\uff1a");
                dataLoaded = false;
            }
            // backY is taken from the previous frame's originY, because the origin is recomputed
            // below.
            int backY = originY + 20;
            int helpX;
            if (sceneState == stateLobby) {
                originX = (Graphics.getScreenWidth() - bgTop.getWidth()) / 2;
                originY = (Graphics.getScreenHeight() - bgTop.getHeight()) / 2;
                helpX = originX + 490;
                backX = originX + bgTop.getWidth() - btnBackImg.getWidth() - 15;
                drawLobby(gl);
                PowerPanel.getCurrent().setFunctionVisible(22, false);
            } else if (sceneState == stateStake) {
                originX = (Graphics.getScreenWidth() - bgMid.getWidth()) / 2;
                originY = (Graphics.getScreenHeight() - bgMid.getHeight()) / 2;
                helpX = originX + 532;
                backX = originX + bgMid.getWidth() - btnBackImg.getWidth() - 15;
                drawStakeView(gl);
            } else if (sceneState == stateRace) {
                originX = 0;
                originY = 0;
                drawRace(gl);
                helpX = 0;
            } else if (sceneState == stateResult) {
                originX = (Graphics.getScreenWidth() - bgRace.getWidth()) / 2;
                originY = (Graphics.getScreenHeight() - bgRace.getHeight()) / 2;
                helpX = originX + 490;
                backX = originX + bgTop.getWidth() - btnBackImg.getWidth() - 15;
                drawResult(gl);
            } else {
                helpX = 0;
            }
            if (sceneState != stateRace) {
                backBtn.setPosition(backX, backY);
                backBtn.draw(gl);
                int helpY = originY + 25;
                helpBtn.setPosition(helpX, helpY - 2);
                helpBtn.draw(gl);
                helpImg1.draw(gl, helpX, helpY - 2, 20);
            }
        }
    }

    /**
     * Stores the result data that drawResult reads and frees the rendered table so it is rebuilt
     * for this result.
     */
    public void setResult(int[] resultPlayerNums, Animation2[][] resultAnims, int[] rankedIndexes, int[] rankPlaces,
            int[] voteCounts, long resultTime) {
        this.resultPlayerNums = resultPlayerNums;
        this.resultAnims = resultAnims;
        this.rankedIndexes = rankedIndexes;
        this.rankPlaces = rankPlaces;
        this.voteCounts = voteCounts;
        this.resultTime = resultTime;
        if (resultBitmap != null) {
            App.getInstance().getImageCache().release(resultBitmap);
            resultBitmap = null;
        }
    }

    /** The city scene hands the race its touches (its state 22) in this form. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        boolean handled = false;
        if (isVisible()) {
            if (requestPending) {
                handled = true;
            } else {
                if (sceneState != stateRace && !infoBoxVisible) {
                    if (backBtn != null && backBtn.onTouch(event)) {
                        return true;
                    }
                    if (helpBtn != null && helpBtn.onTouch(event)) {
                        return true;
                    }
                }
                if (sceneState == stateLobby && levelButtons != null) {
                    for (int level = 0; level < levelButtons.length; level++) {
                        if (levelButtons[level] != null && levelButtons[level].onTouch(event)) {
                            return true;
                        }
                    }
                }
                if (sceneState == stateStake) {
                    // An open info box takes every touch in the stake view.
                    if (infoBoxVisible && infoBox != null) {
                        infoBox.onTouch(event);
                        return true;
                    }
                    if (rulesBtn != null && rulesBtn.onTouch(event)) {
                        return true;
                    }
                    // Bet buttons are checked only when there is no stake on this level. All six
                    // get the same enabled test, so outside staking the first disabled one
                    // consumes the touch.
                    if ((todayStakeInfo == null || todayStakeInfo[selectedIdx] == null) && betButtons != null) {
                        for (int player = 0; player < betButtons.length; player++) {
                            if (betButtons[player] != null && !betButtons[player].isEnabled()) {
                                return true;
                            }
                            if (betButtons[player] != null && betButtons[player].onTouch(event)) {
                                return true;
                            }
                        }
                    }
                }
                if (sceneState == stateRace) {
                    if (showRanking) {
                        if (confirmBtn != null && confirmBtn.onTouch(event)) {
                            return true;
                        }
                    } else if (countdownStage[countdownStage.length - 1] && skipVisible && skipBtn != null
                            && skipBtn.onTouch(event)) {
                        return true;
                    }
                }
                if (sceneState == stateResult) {
                    if (replayBtn != null && replayBtn.onTouch(event)) {
                        return true;
                    }
                    if (awardBtn != null && awardBtn.onTouch(event)) {
                        return true;
                    }
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Loads runner animations into group -resourceId()*1000. For each of levelCount levels and six
     * lanes it loads a coloured and a gray copy of raceNames[runner - 1][2], then one copy per
     * lane for each stake record's level, using that record's runners or, if it had none, the
     * current ones. With showProgress the bar moves to 35 + 15*level + 3*lane (65 for level 1,
     * lane 5), then to 80 + 5 per record.
     */
    public void loadPlayerAnimates(boolean showProgress) {
        System.gc();
        DebugLog.print("==================loadPlayerAnimates====================");
        if (playerNums != null) {
            playerAnims = new Animation2[levelCount][][];
            for (int level = 0; level < playerAnims.length; level++) {
                playerAnims[level] = new Animation2[6][];
                if (showProgress) {
                    App.getInstance().getLoadingView().setLoadingPercent(level * 15 + 35);
                }
                for (int player = 0; player < 6; player++) {
                    if (showProgress) {
                        App.getInstance().getLoadingView().setLoadNote("\u52a0\u8f7d\u9009\u624b\u4e2d");
                    }
                    playerAnims[level][player] = new Animation2[2];
                    playerAnims[level][player][0] = new Animation2();
                    playerAnims[level][player][1] = new Animation2();
                    playerAnims[level][player][0].load("/pub/" + raceNames[playerNums[level][player] - 1][2], "pics",
                            -resourceId() * 1000);
                    playerAnims[level][player][1].loadGray("/pub/" + raceNames[playerNums[level][player] - 1][2], "pics",
                            -resourceId() * 1000, true);
                    if (showProgress) {
                        App.getInstance().getLoadingView().setLoadingPercent(level * 15 + 35 + player * 3);
                    }
                }
            }
        }
        if (beforePlayNums != null) {
            beforePlayerAnims = new Animation2[levelCount][][];
            // beforePlayerAnims has levelCount slots, indexed by each record's diff.
            for (int record = 0; record < beforeDiffs.length; record++) {
                beforePlayerAnims[beforeDiffs[record]] = new Animation2[6][];
                for (int player = 0; player < 6; player++) {
                    if (showProgress) {
                        App.getInstance().getLoadingView().setLoadNote("\u52a0\u8f7d\u9009\u624b\u4e2d");
                    }
                    beforePlayerAnims[beforeDiffs[record]][player] = new Animation2[1];
                    beforePlayerAnims[beforeDiffs[record]][player][0] = new Animation2();
                    if (beforePlayNums[beforeDiffs[record]] != null) {
                        beforePlayerAnims[beforeDiffs[record]][player][0].load(
                                "/pub/" + raceNames[beforePlayNums[beforeDiffs[record]][player] - 1][2], "pics",
                                -resourceId() * 1000);
                    } else {
                        beforePlayerAnims[beforeDiffs[record]][player][0].load(
                                "/pub/" + raceNames[playerNums[beforeDiffs[record]][player] - 1][2], "pics",
                                -resourceId() * 1000);
                    }
                }
                if (showProgress) {
                    App.getInstance().getLoadingView().setLoadingPercent((record + 1) * 5 + 80);
                }
            }
        }
        DebugLog.print("--------------------------loadPlayerAnimates-------------------------");
    }

    @Override
    public void release() {
        App.getInstance().getImageCache().releaseGroup(resourceId());
        App.getInstance().getImageCache().releaseGroup(-resourceId());
        App.getInstance().getImageCache().releaseGroup(resourceId());
        App.getInstance().getImageCache().releaseGroup(-resourceId() * 1000);
        App.getInstance().getImageCache().releaseGroup(-resourceId());
        bgTop = null;
        bgMid = null;
        bgBottom = null;
        bgTopBack = null;
        menuBgImage = null;
        bgRace = null;
        requestPending = false;
        if (resultBitmap != null) {
            App.getInstance().getImageCache().release(resultBitmap);
            resultBitmap = null;
        }
        releaseRankBitmap();
        if (numberImages != null) {
            for (int i = 0; i < numberImages.length; i++) {
                if (numberImages[i] != null) {
                    App.getInstance().getImageCache().release(numberImages[i]);
                    numberImages[i] = null;
                }
            }
            numberImages = null;
        }
    }

    @Override
    public void close() {
        release();
        instance.setDisabled(true);
        MainView.getInstance().currentView = getParentView();
        PowerPanel.getCurrent().setFunctionVisible(22, false);
        CityScene.getInstance().state = getParentState();
        instance = null;
    }

    /**
     * Creates the fixed buttons with their images and listeners; loadImages must have run first,
     * for the images and textPaint. awardBtn gets a gray disabled image, which drawResult selects
     * through setEnabled.
     */
    public void initButtons() {
        noteView = new NoteView(context, textPaint, resourceId());
        backBtn = new ImageButton(context);
        backBtn.setPressedImage(btnBackPress);
        backBtn.setImage(btnBackImg);
        backBtn.setListener(new BackClick(this));
        helpBtn = new IconButton(context);
        helpBtn.setImage(helpImg2);
        helpBtn.setAnimated(true);
        helpBtn.setListener(new HelpClickListener(this));
        rulesBtn = new IconButton(context);
        rulesBtn.setImage(ccav2);
        rulesBtn.setListener(new RulesButtonListener(this));
        replayBtn = new ImageButton(context);
        replayBtn.setPressedImage(btnReppress);
        replayBtn.setImage(btnRepup);
        replayBtn.setListener(new ReplayButtonListener(this));
        awardBtn = new ImageButton(context);
        awardBtn.setPressedImage(btnAwdPress);
        awardBtn.setImage(btnAwd);
        awardBtn.setDisabledImage(btnAwdAlt);
        awardBtn.setListener(new ExecuteButtonClick(this));
        skipBtn = new ImageButton(context);
        skipBtn.setPressedImage(btnPlainPress);
        skipBtn.setImage(btnPlain);
        skipBtn.setText("\u8df3\u8fc7");
        skipBtn.setListener(new SkipButtonListener(this));
        confirmBtn = new ImageButton(context);
        confirmBtn.setPressedImage(btnPlainPress);
        confirmBtn.setImage(btnPlain);
        confirmBtn.setText("\u786e\u5b9a");
        confirmBtn.setListener(new ConfirmResultClick(this));
    }

    /**
     * Creates one enter button per unlocked level, using levelCount from loadRaceConfig, and six
     * bet buttons, all sharing one ButtonClickHandler. Each IndexedButton carries its level or
     * lane index, and the bet buttons use btnImg05Fixed as their disabled look.
     */
    public void initRaceViews() {
        ButtonClickHandler buttonListener = new ButtonClickHandler(this);
        // setupRace passes trackListener to each Track it builds.
        trackListener = new RaceEventHandler(this);
        levelButtons = new IndexedButton[levelCount];
        if (levelButtons != null) {
            for (int level = 0; level < levelButtons.length; level++) {
                levelButtons[level] = new IndexedButton(this, context, level);
                levelButtons[level].setPressedImage(btnEnterPress);
                levelButtons[level].setImage(btnEnterImg);
                levelButtons[level].setListener(buttonListener);
            }
        }
        betButtons = new IndexedButton[6];
        for (int player = 0; player < 6; player++) {
            betButtons[player] = new IndexedButton(this, context, player);
            betButtons[player].setPressedImage(btnImg05Press);
            betButtons[player].setImage(btnImg05);
            betButtons[player].setDisabledImage(btnImg05Fixed);
            betButtons[player].setText("\u62bc\u5b9d");
            betButtons[player].setListener(buttonListener);
        }
        loadState = stateNone;
    }
}
