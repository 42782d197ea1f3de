/*
 * Overlays the city map during a boss event. Static code turns server time of day into countdowns
 * for up to three daily windows and decides whether a boss is active, while one instance draws the
 * HUD, moves boss monsters and sends requests, each a short id followed by the user id. Widgets
 * exist only after requestJoinData, which also sends the join and data requests; startBattle sends
 * the battle start, and while state is 2, drawLoading runs loadBattle one step a frame in phase 1,
 * then plays the intro and starts the battle. close and resetAll clear the static boss data and
 * the instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.Pet;
import com.eldato.XianMo_OL.ButtonGroup;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ScheduledActivity;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the map overlay for a boss fight. state 1 draws the map HUD and result panels, 2 draws
 * loading and battle, and 3 draws the "ended" panel. phase 1 to 5 sequences battle loading, play
 * and result. Timers and boss entries are static; close cancels all but the revive countdown.
 */
public class BossMapScreen extends Widget {
   static StringBuffer strBufferB;
   static StringBuffer strBufferC;
   static StringBuffer strBufferD;
   static StringBuffer strBufferE;
   static StringBuffer strBufferF;
   static StringBuffer strBufferG;
   /**
    * Singleton created lazily by getInstance and set back to null by close and resetAll, so the
    * next getInstance builds a fresh screen with new widgets; currentInstance reads it without
    * creating one.
    */
   private static BossMapScreen instance;
   /**
    * Nine floating damage-number slots shared by all instances; resetHpBars allocates and refills
    * them, and the state 1 draw moves each one by its speed every frame until posY drops below
    * minY, where the value is zeroed so it stops drawing.
    */
   static BossHpSlot[] myBossHps;
   /** What the top-five pushes brought, kept for the action log. */
   static StringBuffer topFiveLog;
   static StringBuffer playerJoinLog;
   static int unusedCounterAs;
   static int unusedCounterAt;
   /**
    * Read only by the state 1 result panel: when hideExtras is set and this is zero or less, the
    * no-damage message is shown instead of the win or timeout text.
    */
   static int skipTicks;
   static int unusedCounterAv;
   /**
    * Holds 1, 2 or 3, matched against bossTypeOne to bossTypeThree; it picks the request ids, the
    * top background, the name image at index bossType - 1 and which daily window the countdowns
    * use, so it has to be set before initWidgets runs.
    */
   public static int bossType;
   /**
    * Warning and end countdowns for the first and second windows, made by scheduleTimers; being
    * static they outlive any single screen, and neither close nor resetAll removes them.
    */
   static Countdown firstWarnTimer;
   static Countdown firstEndTimer;
   static Countdown secondWarnTimer;
   static Countdown secondEndTimer;
   /**
    * The same warning and end pair for the guild window, made by scheduleSecondWave.
    */
   static Countdown thirdWarnTimer;
   static Countdown thirdEndTimer;
   /**
    * Counts down to the end of the current window; initWidgets replaces it on every load, and the
    * HUD shows its time once startTimer is gone.
    */
   public static Countdown eventTimer;
   /**
    * While this is non-null the player is treated as reviving: startBattle and auto-join walking
    * refuse to start, a portrait tap reports reviving, the revive button and revive time are
    * drawn, and the HUD caps its remaining time at 52 seconds.
    */
   public static Countdown reviveTimer;
   /**
    * Counts down to the window start and is made only while the window has not begun; while set,
    * startBattle refuses, onPlayerTouch skips its monster and walking logic, and a portrait tap
    * reports that the fight has not started.
    */
   public static Countdown startTimer;
   /**
    * Absolute server times written by isBossDay: start is the next boss day's guild window start
    * minus warnLeadMs, and end adds warnLeadMs and bossDurationMs back, so the span covers the
    * warning lead plus the fight.
    */
   public static long bossWindowStart;
   public static long bossWindowEnd;
   /**
    * Monster rows: column 0 is parsed as the sprite id, column 1 is the name and also the key that
    * stops a second copy from spawning, and rows longer than four also give body id, weapon id and
    * title.
    */
   public static String[][] bossEntries;
   /**
    * True when no window is running or the boss is already dead; it hides entities passed to
    * onPlayerTouch, brings up the result panel in state 1 and makes that panel take the touches.
    */
   public static boolean bossInactive;
   static final String logTag = BossMapScreen.class.getSimpleName() + " ";
   public static byte bossTypeOne = 1;
   public static byte bossTypeTwo = 2;
   public static byte bossTypeThree = 3;
   /**
    * All times below are milliseconds since the start of the server day. With the defaults,
    * firstWaveStart is 12 * 3,600,000 + 1,800,000 = 45,000,000 and firstWaveEnd adds halfHourMs to
    * give 46,800,000.
    */
   public static long oneMinuteMs = 60000L;
   public static long oneHourMs = 3600000L;
   /**
    * Lead time for the warning countdowns: each is scheduled 180,000 ms before its window start.
    */
   public static long warnLeadMs = 180000L;
   /**
    * Static fields initialise in textual order, so halfHourMs and bossDurationMs have to stay
    * above the window ends that add them; scheduleTimers later replaces halfHourMs with
    * bossWarnMinutes minutes when that is positive.
    */
   public static long halfHourMs = BossMapScreen.oneHourMs / 2L;
   public static long firstWaveStart = BossMapScreen.oneHourMs * 12L + BossMapScreen.oneHourMs / 2L;
   public static long firstWaveEnd = BossMapScreen.firstWaveStart + BossMapScreen.halfHourMs;
   /**
    * Default second window starts at 19 * 3,600,000 = 68,400,000; scheduleTimers overwrites both
    * second values from the second configured start time.
    */
   public static long secondWaveStart = BossMapScreen.oneHourMs * 19L;
   public static long secondWaveEnd = BossMapScreen.secondWaveStart + BossMapScreen.halfHourMs;
   public static long bossDurationMs = BossMapScreen.oneHourMs / 2L;
   /**
    * Default guild window starts at 21 * 3,600,000 + 1,800,000 = 77,400,000; isBossDay overwrites
    * it and bossDurationMs from the guild schedule entry.
    */
   public static long thirdWaveStart = BossMapScreen.oneHourMs * 21L + BossMapScreen.oneHourMs / 2L;
   public static long thirdWaveEnd = BossMapScreen.thirdWaveStart + BossMapScreen.bossDurationMs;
   /**
    * Static, so the join request goes out only once until close or resetAll set this back to true,
    * even if a new instance is built in between.
    */
   private static boolean pendingJoin = true;
   /**
    * Upper bound on monsters on the map; draw adds at most one new monster a frame until the count
    * reaches this.
    */
   public static int maxMonsters = 15;
   /**
    * Countdown of 300 ms started with the battle start request; drawLoading cancels and drops it
    * as soon as phase 1 draws with the intro animation present.
    */
   Countdown joinTimer;
   private Image leaveButtonBg;
   private Image switchIcon;
   private Image yuelIcon;
   private Image ylIcon;
   private Image bossPanelBg;
   private Image bossNameBg;
   private IconButton leaveButton;
   IconButton reviveButton;
   int selfSlot;
   int lastDamage;
   private Image bossTopBg;
   private Image bossHpBarImage;
   private Image rankIcon;
   private Image bossBottomBg;
   private Animation2 effectAnim;
   /**
    * 1 is the map HUD, 2 the loading and battle view, 3 the ended panel; 0 is the value before
    * onEnterStage, and the end of draw can push it to 3 when no boss is active.
    */
   public byte state;
   /**
    * Rank rows {role id, name, damage}; draw copies them from GameData each frame unless
    * forceAllow is set.
    */
   String[][] rankList;
   private long myDamage;
   /**
    * Start data that loadBattle reads at step 100: initdata.enemybox[0][5] as the boss hp, the
    * "random" int array and the "battledata" text for the log file. It must be set before phase 1
    * reaches that step.
    */
   JSONObject battleInitJson;
   /**
    * Progress of loadBattle: 0, 20, 40, then 100, advancing one step per call so the work is
    * spread over frames.
    */
   private int initStep;
   CheckBox autoJoinCheckbox;
   /**
    * Whether the player's role walks to entities met on the map; onEnterStage copies it from the
    * checkbox and a tap on the boss portrait toggles it.
    */
   boolean autoJoinEnabled;
   int[] bossRect;
   /**
    * Boss portrait rectangle {x, y, width, height} at 11, 6 with size 114 by 121, set on the first
    * state 1 draw; a finger lifted inside it toggles autoJoinEnabled.
    */
   private int[] clickArea;
   /**
    * Set for bossType three by requestJoinData before initWidgets, which then skips making the
    * revive button and auto-join checkbox, so code that touches them checks this flag or null
    * first.
    */
   boolean hideExtras;
   Countdown autoJoinTimer;
   /**
    * Random wait of 0 to 9 seconds started once while the result panel shows; its remaining time
    * replaces the confirm button text.
    */
   Countdown randomPickTimer;
   boolean randomPicked;
   /**
    * Boss stats copied into the placeholder boss entry when onBattleResult finds no enemyBox.
    */
   long enemyMaxHp;
   int enemyAtk;
   int enemyDef;
   int enemySpd;
   private WorldBossSocketListener battleMenu;
   private Image damageNumImage;
   /**
    * 1 runs the loading steps, 2 plays the intro, 3 is the running battle with the skip button, 4
    * the killing-blow panel and 5 the damage panel; startBattle and onEnterStage reset it to 0.
    */
   byte phase;
   private Image winBg;
   private Image hintBg;
   private Image failBg;
   private Button2 confirmButton;
   private CharacterData[] selfBoxes;
   private int[] selfPos;
   private int[] selfIds;
   private int[] enemyPos;
   /**
    * Built by loadBattle at step 100; drawLoading draws and updates it in phases 3 to 5 only when
    * it exists.
    */
   Battle battleView;
   Button2 skipButton;
   Countdown unusedTimer;
   /**
    * The int sequence from the "random" field, handed to Battle.startBattle when the intro ends
    * and written comma-joined into the battle log file.
    */
   private int[] randomSeq;
   /**
    * Set by every send method; while it is true onTouchEvent consumes each touch without passing
    * it to any widget.
    */
   boolean requestSent;
   int[] layoutValues;
   /**
    * resultDismissed and reachedDeadline together decide whether the state 1 result panel still
    * shows; reachedDeadline, once set, stays set for this instance and selects the win text.
    */
   boolean resultDismissed;
   boolean reachedDeadline;
   /**
    * Set by startBattle; while true, the state 1 draw keeps CityScene.enabled2 off and does not
    * play the revive or start effect animation.
    */
   boolean forceAllow;
   /** Set when this player dealt the killing blow, with that blow's award row {type, amount}. */
   boolean unusedFlagAx;
   int[] unusedSlots;
   public int[] bossPanelPos;
   public boolean needsRefresh;
   int defaultOffset = 50;
   long reviveDelayMs = 10000L;
   /**
    * Per instance, unlike the static pendingJoin, so each new screen fetches the boss data again
    * even when it does not rejoin.
    */
   private boolean pendingRankReqFlag = true;
   private boolean autoJoinAllowed = true;
   /**
    * Countdown text "0i" is looked up in these arrays and replaced by entry i; roundCountA, 5, and
    * roundCountB, 9, are the last indices, and roundCountB also bounds the random pick delay.
    */
   private String[] roundLabelsA = {"00", "01", "02", "03", "04", "05"};
   int roundCountA = roundLabelsA.length - 1;
   private String[] roundLabelsB = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
   private int roundCountB = roundLabelsB.length - 1;
   /**
    * Passed as the callback of the Battle built in loadBattle.
    */
   ActionCallback battleCallback = new BossBattleCallback(this);
   /**
    * Cleared by startBattle so a second start cannot go out, set again by onEnterStage; it also
    * gates auto-join walking and the state 1 result panel.
    */
   boolean canStart = true;
   int[] columnXs = {142, 302, 460};
   int[] rowYs = {26, 52, 78};
   int rowHeight = 30;
   /**
    * Shared paint whose size and colour every draw section changes; sections set the size back to
    * 15 when done, so later text relies on that order.
    */
   private Paint textPaint;

   public BossMapScreen(Context context) {
      super(context);
      this.setPosition(0, 0);
      this.setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
      this.textPaint = GameUtil.createPaint(Paint.Style.FILL, 15.0F);
      this.textPaint.setFakeBoldText(true);
   }

   /**
    * Loads the screen's images into cache group 25, which close frees as one group, while the
    * shared intro and title bar use group 10. It also makes the widgets whose presence isLoaded
    * checks, and starts the window countdowns from the current server time.
    */
   private void initWidgets() {
      this.leaveButtonBg = ImageLoader.loadImage("/ui/menu_stgfr.png", 25);
      // The intro animation and title bar live on CityScene and are built only when absent, so a
      // copy made earlier is reused; the intro is centred on screen.
      if (CityScene.getInstance().mainAnim == null) {
         CityScene.getInstance().mainAnim = new Animation2();
         CityScene.getInstance().mainAnim.load("/sys/btstart.av", "pics", 10);
         CityScene.getInstance().mainAnim.setPosition(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2);
      }

      if (CityScene.getInstance().titleBar == null) {
         CityScene.getInstance().titleBar = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
      }

      this.bossTopBg = ImageLoader.loadImage("/ui/sjbossbg03.png", 25);
      if (bossType == bossTypeThree) {
         this.bossTopBg = ImageLoader.loadImage("/ui/bpbossbg02.png", 25);
      }

      this.bossHpBarImage = ImageLoader.loadImage("/ui/sjbossbg04.png", 25);
      this.winBg = ImageLoader.loadImage("/ui/menu_bg67.png", 25);
      this.hintBg = ImageLoader.loadImage("/ui/menu_bg68.png", 25);
      this.failBg = ImageLoader.loadImage("/ui/menu_bg44.png", 25);
      this.damageNumImage = ImageLoader.loadImage("/battle/num.png", 25);
      this.switchIcon = ImageLoader.loadImage("/ui/menu_icon_sw.png", 25);
      this.yuelIcon = ImageLoader.loadImage("/ui/menu_icon_yuel.png", 25);
      this.ylIcon = ImageLoader.loadImage("/ui/menu_icon_yl.png", 25);
      this.bossPanelBg = ImageLoader.loadImage("/ui/bpbg12.png", 25);
      // Without a path for this bossType the name image stays null and the HUD draws no name
      // plate.
      if (GameData.getInstance().bossImagePaths != null && bossType - 1 < GameData.getInstance().bossImagePaths.length) {
         this.bossNameBg = ImageLoader.loadImage(GameData.getInstance().bossImagePaths[bossType - 1], 25);
      }

      this.effectAnim = new Animation2();
      this.effectAnim.load("/sys/sjbossef01.av", "pics", 25);
      Image buttonImage = ImageLoader.loadImage("/btn/menu_btn01.png", 25);
      Image buttonPressedImage = ImageLoader.loadImage("/btn/menu_btn01press.png", 25);
      this.confirmButton = CommonUtil.createButton(this.getContext(), this.confirmButton, "确定", buttonImage, buttonPressedImage);
      this.confirmButton.setOnClick(new BossConfirmListener(this));
      this.rankIcon = ImageLoader.loadImage("/ui/menu_icon50.png", 25);
      this.bossBottomBg = ImageLoader.loadImage("/ui/sjbossbg02.png", 25);
      // the leave button takes the city's leave icon, as the copies' leave button does
      Image backgroundImage = ImageLoader.loadImage(CityScene.getInstance().cityData.getLeaveIconPath(), 25);
      this.leaveButton = new IconButton(CityScene.getInstance().context);
      this.leaveButton.setImage(backgroundImage);
      this.leaveButton.setOnClick(new MapExitTouchListener(this));
      // Guild fights, marked by hideExtras, get no revive button or auto-join checkbox, so both
      // stay null.
      if (!this.hideExtras) {
         this.reviveButton = new IconButton(this.getContext());
         this.reviveButton.setImage(this.rankIcon);
         this.reviveButton.setOnClick(new ReviveListener(this));
      }

      // Hidden until drawLoading reaches phase 3, where it is shown at the bottom-right corner.
      this.skipButton = new Button2(this.getContext());
      this.skipButton.setText("跳过");
      this.skipButton.setNormalImage(buttonImage);
      this.skipButton.setPressedImage(buttonPressedImage);
      this.skipButton.setOnClick(new SkipButtonListener(this));
      this.skipButton.setVisible(false);
      if (!this.hideExtras) {
         this.autoJoinCheckbox = new CheckBox(this.getContext());
         this.autoJoinCheckbox.setUncheckedImage(ImageLoader.loadImage("/ui/menu_opt01.png", 25));
         this.autoJoinCheckbox.setCheckedImage(ImageLoader.loadImage("/ui/menu_opt02.png", 25));
         this.autoJoinCheckbox.setText("自动参加战斗");
         this.autoJoinCheckbox.setOnClick(new AutoJoinListener(this));
      }

      // Example with defaults and bossType one: at 12:10 timeOfDay is 43,800,000, endDelay is
      // 46,800,000 - 43,800,000 = 3,000,000 and startDelay is 1,200,000, so both countdowns are
      // made; at 12:40 startDelay is negative and only eventTimer is made.
      long timeOfDay = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
      long endDelay = firstWaveEnd - timeOfDay;
      long startDelay = firstWaveStart - timeOfDay;
      // Any type other than two and three keeps the first window.
      if (bossType == bossTypeTwo) {
         endDelay = secondWaveEnd - timeOfDay;
         startDelay = secondWaveStart - timeOfDay;
      } else if (bossType == bossTypeThree) {
         endDelay = thirdWaveEnd - timeOfDay;
         startDelay = thirdWaveStart - timeOfDay;
      }

      eventTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new FirstWaveCallback(this));
      DialogManager.getInstance().addCountdown(eventTimer);
      // Once the window has started no start countdown is made, so startTimer keeps whatever value
      // it already had.
      if (startDelay > 0L) {
         startTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), startDelay, new SecondWaveCallback(this));
         DialogManager.getInstance().addCountdown(startTimer);
      }

   }

   /**
    * Builds a placeholder boss when none is held: marked dead, with the current boss level, maxHp
    * from enemyMaxHp and hp equal to bossHpLeft when positive or else to maxHp; enemyMaxHp
    * 1,000,000 with bossHpLeft 0 gives hp 1,000,000. Both paths end by resetting the floating
    * damage slots.
    */
   final void onBattleResult() {
      if (GameData.getInstance().enemyBox == null) {
         GameData.getInstance().enemyBox = new CharacterData[1];
         GameData.getInstance().enemyBox[0] = new CharacterData(GameData.getInstance().worldBossSprites, bossType);
         GameData.getInstance().enemyBox[0].dead = true;
         GameData.getInstance().enemyBox[0].level = GameData.getInstance().bossLevel;
         GameData.getInstance().enemyBox[0].maxHp = this.enemyMaxHp;
         GameData.getInstance().enemyBox[0].hp = GameData.getInstance().enemyBox[0].maxHp;
         if (GameData.getInstance().bossHpLeft > 0L) {
            GameData.getInstance().enemyBox[0].hp = GameData.getInstance().bossHpLeft;
         }

         GameData.getInstance().enemyBox[0].commonAtk = this.enemyAtk;
         GameData.getInstance().enemyBox[0].skillAtk = this.enemyDef;
         GameData.getInstance().enemyBox[0].magicAtk = this.enemySpd;
      }

      this.resetHpBars();
   }

   /**
    * Sends the battle start request, id 2352 or 2502 for bossType three, then starts joinTimer
    * with JoinTimeoutCallback. requestSent goes up first so touches are swallowed while the reply
    * is pending.
    */
   private void sendBattleStart() {
      try {
         this.requestSent = true;
         int requestId = 2352;
         if (bossType == bossTypeThree) {
            requestId = 2502;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(requestId);
         output.writeUTF(GameData.userId != null ? GameData.userId : "");
         DebugLog.verboseCall(logTag, "sendWorldBossBattle", "发送世界BOSS战斗");
         NetRequest.send(requestId, stream.toByteArray(), new BossRequestCallback(this), "发送世界BOSS战斗", true, false, 0L);
         this.joinTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), 300L, new JoinTimeoutCallback(this));
         DialogManager.getInstance().addCountdown(this.joinTimer);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Across these senders the bossType three id is the other id plus 150, here 2354 and 2504; the
    * packet is the id as a two-byte short followed by the user id in writeUTF's length-prefixed
    * modified UTF-8.
    */
   private void sendFetchData() {
      try {
         this.requestSent = true;
         int requestId;
         if (bossType == bossTypeThree) {
            requestId = 2504;
         } else {
            requestId = 2354;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(requestId);
         output.writeUTF(GameData.userId != null ? GameData.userId : "");
         String description = "发送世界BOSS获取数据" + requestId;
         DebugLog.verboseCall(logTag, "sendWorldBossData", description);
         NetRequest.send(requestId, stream.toByteArray(), new BossRequestCallback(this), description, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends the join request, 2351 or 2501; sendInitialRequests calls it only while pendingJoin is
    * set.
    */
   private void sendJoinBoss() {
      try {
         this.requestSent = true;
         int requestId;
         if (bossType == bossTypeThree) {
            requestId = 2501;
         } else {
            requestId = 2351;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(requestId);
         output.writeUTF(GameData.userId != null ? GameData.userId : "");
         DebugLog.verboseCall(logTag, "sendJoinWorldBoss", "发送加入世界BOSS战斗");
         NetRequest.send(requestId, stream.toByteArray(), new BossRequestCallback(this), "发送加入世界BOSS战斗", true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * The revive request uses 2353 for every bossType.
    */
   final void sendRevive() {
      try {
         this.requestSent = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2353);
         output.writeUTF(GameData.userId != null ? GameData.userId : "");
         DebugLog.verboseCall(logTag, "sendJoinWorldBossBattle", "发送世界BOSS金锭复活");
         NetRequest.send(2353, stream.toByteArray(), new BossRequestCallback(this), "发送世界BOSS金锭复活", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends the leave request, 2355 or 2505, with the same packet layout as the other senders.
    */
   final void sendLeaveBoss() {
      try {
         this.requestSent = true;
         int requestId;
         if (bossType == bossTypeThree) {
            requestId = 2505;
         } else {
            requestId = 2355;
         }

         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(requestId);
         output.writeUTF(GameData.userId != null ? GameData.userId : "");
         DebugLog.verboseCall(logTag, "sendJoinWorldBossBattle", "发送离开世界BOSS战");
         NetRequest.send(requestId, stream.toByteArray(), new BossRequestCallback(this), "发送离开世界BOSS战", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Allocates the nine slots only on first use, then replaces every slot with a new BossHpSlot
    * built with 0, dropping whatever numbers were still floating.
    */
   private void resetHpBars() {
      if (myBossHps == null) {
         myBossHps = new BossHpSlot[9];
      }

      DebugLog.print("TAG", "myBossHps1 randomChangeHps================]>" + myBossHps);

      for (int i = 0; myBossHps != null && i < myBossHps.length; ++i) {
         myBossHps[i] = new BossHpSlot(this, 0);
      }

   }

   /**
    * Returns the single screen, creating it on first use; every call, even for an existing screen,
    * makes it non-cancelable and visible again.
    */
   public static BossMapScreen getInstance(Context context) {
      if (instance == null) {
         instance = new BossMapScreen(context);
      }

      instance.setCancelable(false);
      instance.setVisible(true);
      return instance;
   }

   /**
    * Drives loading by phase: phase 1 shows the intro's first frame and runs one loadBattle step a
    * frame until it moves to phase 2; phase 2 plays the intro to its last frame, then starts the
    * battle and moves to phase 3; phases 3 to 5 draw the title bar, round number and battle when
    * the battle exists.
    */
   private void drawLoading(int x, int y, GL10 gl) {
      if (this.phase == 1) {
         if (CityScene.getInstance().mainAnim != null) {
            CityScene.getInstance().mainAnim.setFrame(0);
            short[] bounds = CityScene.getInstance().mainAnim.getFrameBounds();
            if (bounds != null) {
               short width = bounds[2];
               short height = bounds[3];
               // The intro is stretched to fill the screen: a frame 400 wide on an 800-wide screen
               // gets scaleX 2.0; without frame bounds it draws at its own size.
               float scaleX = (float) Graphics.getScreenWidth() / width;
               float scaleY = (float) Graphics.getScreenHeight() / height;
               CityScene.getInstance().mainAnim.draw(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().mainAnim.draw(gl);
            }

            // Loading has begun, so the join countdown is cancelled before it can fire.
            if (this.joinTimer != null) {
               this.joinTimer.setFinished(true);
               DialogManager.getInstance().removeCountdown(this.joinTimer);
               this.joinTimer = null;
            }

            App.getInstance().stopMusic();
            CityScene.getInstance().drawWaitText(gl, "加载中", false);
         }

         // Called on every phase 1 frame, even without an intro animation; the fourth call after a
         // reset builds the battle and sets phase 2.
         this.loadBattle();
      } else if (this.phase == 2) {
         if (CityScene.getInstance().mainAnim != null) {
            short[] bounds = CityScene.getInstance().mainAnim.getFrameBounds();
            if (bounds != null) {
               short width = bounds[2];
               short height = bounds[3];
               float scaleX = (float) Graphics.getScreenWidth() / width;
               float scaleY = (float) Graphics.getScreenHeight() / height;
               CityScene.getInstance().mainAnim.draw(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().mainAnim.draw(gl);
            }

            CityScene.getInstance().mainAnim.setLoop(true);
            // Phase 2 advances only while the intro exists; at its last frame the battle starts
            // with the stored sequence and the skip button appears.
            if (CityScene.getInstance().mainAnim.getCurrentFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
               this.battleView.startBattle(this.randomSeq);
               this.phase = 3;
               this.skipButton.setVisible(true);
            }

            CityScene.getInstance().drawWaitText(gl, "加载中", true);
         }
      } else if ((this.phase == 3 || this.phase == 4 || this.phase == 5) && this.battleView != null) {
         CityScene.getInstance().titleBar.draw(gl, Graphics.getScreenWidth() / 2, 0, 17);
         this.textPaint.setTextSize(20.0F);
         this.textPaint.setColor(-1);
         // Round 0 is shown as round 1, so the label starts at 1 while the battle's round counter
         // is still 0.
         Graphics.getGraphics(gl).drawText(gl, "第" + (this.battleView.round == 0 ? 1 : this.battleView.round) + "回合", Graphics.getScreenWidth() / 2, CityScene.getInstance().titleBar.getHeight() / 2, 3, this.textPaint);
         this.textPaint.setTextSize(15.0F);
         this.battleView.draw(gl);
         // Units update only on even frames, half the draw rate.
         if (CityScene.frameCounter % 2 == 0) {
            this.battleView.updateAllUnits();
         }

         // Only phase 3 draws the skip button.
         if (this.phase == 3 && this.skipButton != null) {
            this.skipButton.setPosition(Graphics.getScreenWidth() - this.skipButton.getWidth(), Graphics.getScreenHeight() - this.skipButton.getHeight());
            this.skipButton.draw(gl);
         }
      }

   }

   /**
    * Drops the boss entries and the held boss data, so the next screen starts without monsters or
    * boss stats.
    */
   private static void clearState() {
      bossEntries = (String[][]) null;
      GameData.getInstance().enemyBox = null;
      GameData.getInstance().bossSnapshot = null;
   }

   /**
    * Places the player's role at a random point inside moveRange, centres the view there, plays
    * sound targetId and marks the current PowerPanel hidden; it then returns to the map HUD with
    * phase 0, canStart set and autoJoinEnabled copied from the checkbox when one exists.
    */
   public final void onEnterStage() {
      // The spawn x is drawn between mapRect[0] and mapRect[0] + mapRect[2], and y from
      // mapRect[1] to mapRect[1] + mapRect[3].
      int randomX = CommonUtil.randomInt(GameData.getInstance().moveRange[0], GameData.getInstance().moveRange[0] + GameData.getInstance().moveRange[2]);
      int randomY = CommonUtil.randomInt(GameData.getInstance().moveRange[1], GameData.getInstance().moveRange[1] + GameData.getInstance().moveRange[3]);
      // Positions are stored as shorts, so moveRange has to stay within short range.
      GameData.getInstance().teamRoles[GameData.selfIndex].posX = (short) randomX;
      GameData.getInstance().teamRoles[GameData.selfIndex].posY = (short) randomY;
      CityScene.getInstance().centerView(GameData.getInstance().teamRoles[GameData.selfIndex].posX, GameData.getInstance().teamRoles[GameData.selfIndex].posY, Graphics.getScreenWidth(), Graphics.getScreenHeight());
      App.getInstance().playSound(GameData.getInstance().targetId, 100, true);
      PowerPanel.getCurrent().hidden = true;
      this.canStart = true;
      this.phase = 0;
      if (this.autoJoinCheckbox != null) {
         if (this.autoJoinCheckbox.isChecked()) {
            this.autoJoinEnabled = true;
         } else {
            this.autoJoinEnabled = false;
         }
      }

      // The loader enters the stage before requestJoinData makes the widgets; the join's reply
      // enters it again with them.
      if (this.confirmButton != null) {
         this.confirmButton.setText("确定");
      }
      this.state = 1;
   }

   /** Whether its widgets are made (requestJoinData), before which it takes no touches. */
   boolean isLoaded() {
      return this.confirmButton != null;
   }

   public static BossMapScreen currentInstance() {
      return instance;
   }

   /**
    * Static teardown that works without an instance: removes the revive, start and event
    * countdowns, clears boss data, re-arms pendingJoin, clears bossInactive and drops the
    * instance. The instance's own join, auto-join and random pick countdowns are left to close.
    */
   public static void resetAll() {
      if (reviveTimer != null) {
         DialogManager.getInstance().removeCountdown(reviveTimer);
         reviveTimer = null;
      }

      if (startTimer != null) {
         DialogManager.getInstance().removeCountdown(startTimer);
         startTimer = null;
      }

      if (eventTimer != null) {
         DialogManager.getInstance().removeCountdown(eventTimer);
         eventTimer = null;
      }

      clearState();
      pendingJoin = true;
      bossInactive = false;
      bossEntries = (String[][]) null;
      instance = null;
   }

   /**
    * scheduleTimers runs first because it sets bossInactive to true as a baseline;
    * scheduleSecondWave can then set it either way for the guild window.
    */
   public static void refreshTimers() {
      scheduleTimers();
      scheduleSecondWave();
   }

   /**
    * Rebuilds the first and second window countdowns from the configured start times and the
    * current time of day, and decides from bossHpLeft whether a running window still has a live
    * boss, showing or hiding map function 47 to match.
    */
   public static void scheduleTimers() {
      // halfHourMs is the length added to each start to get its end; bossWarnMinutes 20 makes it
      // 1,200,000 ms.
      if (GameData.getInstance().bossWarnMinutes > 0) {
         BossMapScreen.halfHourMs = GameData.getInstance().bossWarnMinutes * 60000;
      }

      // Needs at least two "hour:minute" entries; entry 0 sets the first window and entry 1 the
      // second, and later entries are ignored. "12:30" gives 12 * 3,600,000 + 30 * 60,000 =
      // 45,000,000.
      if (GameData.getInstance().worldBossStartTimes != null && GameData.getInstance().worldBossStartTimes.length > 1) {
         for (int i = 0; i < GameData.getInstance().worldBossStartTimes.length; ++i) {
            int[] parts = GameUtil.splitToInts(GameData.getInstance().worldBossStartTimes[i], ":");
            if (parts != null && parts.length > 1) {
               if (i == 0) {
                  long hours = oneHourMs * parts[0];
                  firstWaveStart = parts[1] * 60000 + hours;
                  firstWaveEnd = firstWaveStart + BossMapScreen.halfHourMs;
               } else if (i == 1) {
                  long hours = oneHourMs * parts[0];
                  secondWaveStart = parts[1] * 60000 + hours;
                  secondWaveEnd = secondWaveStart + BossMapScreen.halfHourMs;
               }
            }
         }
      }

      // Time since the start of the server day; bossInactive starts as true with function 47
      // hidden, and only a running window with boss hp left turns them back.
      long timeOfDay = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
      bossInactive = true;
      PowerPanel.getCurrent().setFunctionVisible(47, false);
      // Before the window a warning fires 3 minutes ahead and an end countdown runs to the window
      // end. At 10:00, 36,000,000, with the default first start, warnDelay is 45,000,000 -
      // 36,000,000 - 180,000 = 8,820,000.
      if (timeOfDay < firstWaveStart) {
         long warnDelay = firstWaveStart - timeOfDay - warnLeadMs;
         firstWarnTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), warnDelay, new OpenWarningCallback1());
         DialogManager.getInstance().addCountdown(firstWarnTimer);
         long endDelay = firstWaveEnd - timeOfDay;
         firstEndTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new StartCallback1());
         DialogManager.getInstance().addCountdown(firstEndTimer);
      } else if (timeOfDay < firstWaveEnd) {
         // Inside the window the boss counts as live only with hp left; the notice is posted only
         // when function 47 has no rectangles yet, so a repeat call does not post it twice, and
         // the late end callback takes over.
         if (GameData.getInstance().bossHpLeft > 0L) {
            String bossName = GameData.getInstance().worldBossNames != null ? GameData.getInstance().worldBossNames[bossTypeOne - 1] : "BOSS";
            if (PowerPanel.getCurrent().getFunctionRects(47) == null) {
               MessageManager2.getInstance().addNoticeSimple("世界BOSS开始了", "<0xffffff00>" + bossName + "</>侵入仙魔大陆，请做好迎战准备。", 47, GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
               PowerPanel.getCurrent().setFunctionVisible(47, true);
            }

            bossInactive = false;
            long endDelay = firstWaveEnd - timeOfDay;
            firstEndTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new StartCallback1Late());
            DialogManager.getInstance().addCountdown(firstEndTimer);
         } else {
            bossInactive = true;
            PowerPanel.getCurrent().setFunctionVisible(47, false);
         }
      }

      // Checked independently of the first window, so a call before both starts schedules both
      // pairs; after both windows end nothing is scheduled and bossInactive stays true.
      if (timeOfDay < secondWaveStart) {
         long warnDelay = secondWaveStart - timeOfDay - warnLeadMs;
         secondWarnTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), warnDelay, new OpenWarningCallback2());
         DialogManager.getInstance().addCountdown(secondWarnTimer);
         long endDelay = secondWaveEnd - timeOfDay;
         secondEndTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new StartCallback2());
         DialogManager.getInstance().addCountdown(secondEndTimer);
      } else if (timeOfDay < secondWaveEnd) {
         // Same as the first window, except the name falls back to "BOSS" when fewer than two
         // names are known.
         if (GameData.getInstance().bossHpLeft > 0L) {
            String bossName = GameData.getInstance().worldBossNames != null && GameData.getInstance().worldBossNames.length > 1 ? GameData.getInstance().worldBossNames[bossTypeTwo - 1] : "BOSS";
            if (PowerPanel.getCurrent().getFunctionRects(47) == null) {
               MessageManager2.getInstance().addNoticeSimple("世界BOSS开始了", "<0xffffff00>" + bossName + "</>侵入仙魔大陆，请做好迎战准备。", 47, GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
               PowerPanel.getCurrent().setFunctionVisible(47, true);
            }

            bossInactive = false;
            long endDelay = secondWaveEnd - timeOfDay;
            secondEndTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new StartCallback2Late());
            DialogManager.getInstance().addCountdown(secondEndTimer);
         } else {
            bossInactive = true;
            PowerPanel.getCurrent().setFunctionVisible(47, false);
         }
      }

   }

   /**
    * Schedules the guild boss window, which needs a faction and an available schedule entry with
    * index 5; the last such entry in levelInfos is used.
    */
   public static void scheduleSecondWave() {
      if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null) {
         long timeOfDay = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
         ScheduledActivity guildBoss = null;
         ScheduledActivity[] activities = GameData.getInstance().teamRoles[GameData.selfIndex].faction.levelInfos;

         for (int i = 0; activities != null && i < activities.length; ++i) {
            if (activities[i] != null && activities[i].index == 5) {
               guildBoss = activities[i];
            }
         }

         // isBossDay runs first in the condition and refreshes thirdWaveStart and thirdWaveEnd
         // from the schedule, so the comparisons below use today's guild times; on any other day
         // nothing is scheduled.
         if (isBossDay() && guildBoss != null && guildBoss.isAvailable()) {
            if (timeOfDay < thirdWaveStart) {
               long warnDelay = thirdWaveStart - timeOfDay - warnLeadMs;
               thirdWarnTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), warnDelay, new OpenWarningCallback3());
               DialogManager.getInstance().addCountdown(thirdWarnTimer);
               long endDelay = BossMapScreen.thirdWaveEnd - timeOfDay;
               thirdEndTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new StartCallback3());
               DialogManager.getInstance().addCountdown(thirdEndTimer);
            } else if (timeOfDay < BossMapScreen.thirdWaveEnd) {
               // A known boss level with no hp left means the guild boss is already dead;
               // otherwise the notice for function 46 goes out and a countdown to the window end
               // is set.
               if (GameData.getInstance().bossLevel > 0 && GameData.getInstance().bossHpLeft <= 0L) {
                  bossInactive = true;
               } else {
                  String bossName = GameData.getInstance().worldBossNames != null && GameData.getInstance().worldBossNames.length > bossTypeThree - 1 ? GameData.getInstance().worldBossNames[bossTypeThree - 1] : "BOSS";
                  MessageManager2.getInstance().addNoticeSimple("帮派BOSS开始了", "<0xffffff00>" + bossName + "</>侵入本帮，请做好迎战准备。", 46, GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
                  bossInactive = false;
                  long endDelay = BossMapScreen.thirdWaveEnd - timeOfDay;
                  thirdEndTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), endDelay, new ClearRequestCallback());
                  DialogManager.getInstance().addCountdown(thirdEndTimer);
               }
            }
         }
      }

   }

   public void refresh() {
      refreshTimers();
   }

   /**
    * Returns true only when today matches one of the first two weekdays of the first index 5
    * entry. As side effects it reloads bossDurationMs and the guild window from that entry, sorts
    * the two weekdays in place and sets bossWindowStart and bossWindowEnd for the next boss day.
    * Without a faction, schedule or index 5 entry it changes nothing and returns false.
    */
   public static boolean isBossDay() {
      ScheduledActivity guildBoss = null;
      if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null && GameData.getInstance().teamRoles[GameData.selfIndex].faction.levelInfos != null) {
         ScheduledActivity[] activities = GameData.getInstance().teamRoles[GameData.selfIndex].faction.levelInfos;

         for (int i = 0; activities != null && i < activities.length; ++i) {
            if (activities[i] != null && activities[i].index == 5) {
               guildBoss = activities[i];
               break;
            }
         }

         // no guild boss activity in the schedule
         if (guildBoss == null) {
            return false;
         }

         String timeRange = guildBoss.timeRange;
         // durationMinutes 30 gives 1,800,000 ms; timeRange "21:30" gives 21 * 3,600,000 + 30 *
         // 60,000 = 77,400,000, and the end adds the duration. The int product stays in range, at
         // most 23 * 3,600,000 = 82,800,000.
         bossDurationMs = guildBoss.durationMinutes * 60000L;
         int[] parts = GameUtil.splitToInts(timeRange, ":");
         if (parts != null && parts.length > 1) {
            DebugLog.printInts(parts, "hourStrArr ==>");
            int hours = parts[0] * 3600000;
            thirdWaveStart = parts[1] * 60000 + hours;
            thirdWaveEnd = thirdWaveStart + bossDurationMs;
         }

         int[] weekdays = guildBoss.weekdays;
         int today = CommonUtil.getIsoWeekDay(GameData.getServerTime());
         long timeOfDay = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
         if (weekdays != null) {
            // Sorting lets the range checks assume weekdays[0] <= weekdays[1]; the swap writes
            // back into the schedule entry's own array.
            if (weekdays.length > 1 && weekdays[0] > weekdays[1]) {
               int swap = weekdays[0];
               weekdays[0] = weekdays[1];
               weekdays[1] = swap;
            }

            // With weekdays {2, 5}: today 1 or 2 uses day 2, today 3 to 5 uses day 5, and a later
            // day sets bossWindowStart to 0. Only today equal to the chosen day returns true.
            if (today <= weekdays[0]) {
               // Day offsets stay within int, at most 6 * 24 * 3,600,000 = 518,400,000. With today
               // 3, day 5, start 77,400,000 and time of day 36,000,000 this is now + 172,800,000 +
               // 41,400,000 - 180,000.
               bossWindowStart = GameData.getServerTime() + (weekdays[0] - today) * 24 * 3600000 + thirdWaveStart - timeOfDay - warnLeadMs;
               bossWindowEnd = bossWindowStart + warnLeadMs + bossDurationMs;
               if (today == weekdays[0]) {
                  return true;
               }
            } else if (weekdays.length > 1 && today > weekdays[0] && today <= weekdays[1]) {
               bossWindowStart = GameData.getServerTime() + (weekdays[1] - today) * 24 * 3600000 + thirdWaveStart - timeOfDay - warnLeadMs;
               bossWindowEnd = bossWindowStart + warnLeadMs + bossDurationMs;
               if (today == weekdays[1]) {
                  return true;
               }
            } else {
               bossWindowStart = 0L;
            }
         }
      }

      return false;
   }

   /**
    * Reacts to a map entity passed in as player while bossInactive is clear and no start countdown
    * runs: monsters whose nextTime has passed walk toward it, monsters overlapping it are
    * revealed, have action 2 or 3 switched to 0 or 1, jump to a random point and rest, and with
    * auto-join on the player's own role walks there too. When inactive the entity is hidden
    * instead.
    */
   public void onPlayerTouch(ButtonGroup player) {
      if (!bossInactive && startTimer == null && player != null) {
         short playerX = player.posX;
         short playerY = player.posY;
         if (GameData.getInstance().enemyPositions != null) {
            for (int i = 0; i < GameData.getInstance().enemyPositions.length; ++i) {
               if (GameData.getInstance().enemyPositions[i].nextTime <= System.currentTimeMillis()) {
                  GameData.getInstance().enemyPositions[i].pos[0] = (short) playerX;
                  GameData.getInstance().enemyPositions[i].pos[1] = (short) playerY;
                  GameData.getInstance().enemyPositions[i].moveTo(GameData.getInstance().enemyPositions[i].pos[0], GameData.getInstance().enemyPositions[i].pos[1], 1);
               }

               short[] bounds = GameData.getInstance().enemyPositions[i].getBounds(1);
               short[] playerBounds = player.getBounds(1);
               // Overlap is either identical bounds or centres within half the entity's width or
               // height plus 10 px: an entity 60 wide matches monsters up to 40 px away
               // horizontally.
               if (bounds != null && playerBounds != null && (GameUtil.sameShorts(bounds, playerBounds) || Math.abs(GameData.getInstance().enemyPositions[i].posX - playerX) <= playerBounds[2] / 2 + 10 && Math.abs(GameData.getInstance().enemyPositions[i].posY - playerY) <= playerBounds[3] / 2 + 10)) {
                  GameData.getInstance().enemyPositions[i].hidden = false;
                  if (GameData.getInstance().enemyPositions[i].anim != null) {
                     if (GameData.getInstance().enemyPositions[i].anim.getAction() == 2) {
                        GameData.getInstance().enemyPositions[i].setAction(0);
                     } else if (GameData.getInstance().enemyPositions[i].anim.getAction() == 3) {
                        GameData.getInstance().enemyPositions[i].setAction(1);
                     }
                  }

                  int randomX = CommonUtil.randomInt(GameData.getInstance().moveRange[0], GameData.getInstance().moveRange[0] + GameData.getInstance().moveRange[2]);
                  int randomY = CommonUtil.randomInt(GameData.getInstance().moveRange[1], GameData.getInstance().moveRange[1] + GameData.getInstance().moveRange[3]);
                  GameData.getInstance().enemyPositions[i].setPosition(randomX, randomY);
                  // The next move time is now plus a random 30,000 to 70,000 ms, so a met monster
                  // stays put for a while before walking again.
                  int delay = CommonUtil.randomInt(30000, 70000);
                  GameData.getInstance().enemyPositions[i].nextTime = System.currentTimeMillis() + delay;
               }
            }
         }

         // Auto-join walking stops while reviving or after startBattle has cleared canStart.
         if (this.autoJoinEnabled && reviveTimer == null && this.canStart) {
            GameData.getInstance().teamRoles[GameData.selfIndex].moveTo(playerX, playerY, 1);
         }
      } else if (bossInactive && player != null) {
         player.setVisible(false);
      }

   }

   /**
    * Each frame may add one monster, then drawing follows state: the map HUD with boss hp,
    * countdowns, rank table, floating damage and result panel in state 1, the loading or battle
    * view with the kill and damage panels in state 2, and the ended panel in state 3; the last
    * check can switch to state 3 when no boss is active.
    */
   @Override
   public void draw(GL10 gl) {
      // One-shot request: clears CityScene's floating texts and returns to the map HUD.
      if (this.needsRefresh) {
         this.needsRefresh = false;
         CityScene.getInstance().resetFloatTexts();
         this.state = 1;
      }

      // Walks at most maxMonsters minus the current count of entries and adds the first whose name
      // is not yet on the map, then stops, so a full roster appears over several frames. With 13
      // monsters present only entries 0 and 1 are considered.
      if ((GameData.getInstance().enemyPositions == null || GameData.getInstance().enemyPositions.length < maxMonsters) && bossEntries != null) {
         int existing = GameData.getInstance().enemyPositions == null ? 0 : GameData.getInstance().enemyPositions.length;

         for (int entry = 0; entry < bossEntries.length && entry < maxMonsters - existing; ++entry) {
            boolean found = false;

            for (int i = 0; GameData.getInstance().enemyPositions != null && i < GameData.getInstance().enemyPositions.length; ++i) {
               if (bossEntries[entry][1].equals(GameData.getInstance().enemyPositions[i].name)) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               AttributeNames monster = new AttributeNames(GameUtil.parseInt(bossEntries[entry][0]), 6, 25);
               monster.name = bossEntries[entry][1];
               if (bossEntries[entry].length > 4) {
                  monster.bodyId = GameUtil.parseInt(bossEntries[entry][2]);
                  monster.weaponId = GameUtil.parseInt(bossEntries[entry][3]);
                  monster.title = bossEntries[entry][4];
               }

               // The name label is rendered at the big text size and the paint goes back to 15
               // right after.
               this.textPaint.setTextSize(GameData.bigTextSize);
               monster.image = Graphics.createTextImage(monster.name, -11560193, -12183031, 2, 255, this.textPaint, 25);
               this.textPaint.setTextSize(15.0F);
               monster.setPosition(CommonUtil.randomInt(GameData.getInstance().moveRange[0], GameData.getInstance().moveRange[0] + GameData.getInstance().moveRange[2]), CommonUtil.randomInt(GameData.getInstance().moveRange[1], GameData.getInstance().moveRange[1] + GameData.getInstance().moveRange[3]));
               // Before the window opens a new monster waits for the start: bossType two uses the
               // second start and every other type the first. The wait falls between delay + 1,000
               // and delay + 5,000 ms, so with 600,000 ms to go it first moves 601,000 to 605,000
               // ms from now.
               long delay = 0L;
               if (startTimer != null) {
                  long timeOfDay = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
                  delay = firstWaveStart - timeOfDay;
                  if (BossMapScreen.bossType == 2) {
                     delay = secondWaveStart - timeOfDay;
                  }
               }

               int wait = CommonUtil.randomInt((int) delay + 1000, (int) delay + 5000);
               monster.nextTime = System.currentTimeMillis() + wait;
               GameData.getInstance().enemyPositions = CommonUtil.append5(GameData.getInstance().enemyPositions, monster);
               // With map effects off the monster is added hidden.
               if (!CityScene.isEffectOn) {
                  monster.setVisible(false);
               }

               if (CityScene.getInstance().layerManager != null) {
                  CityScene.getInstance().layerManager.addSprite(monster);
               }
               break;
            }
         }
      }

      if (this.state == 1) {
         // The && binds before ||: auto-join checked with no revive or start countdown, or
         // forceAllow alone, turns CityScene.enabled2 off; any other case turns it back on.
         if (this.autoJoinCheckbox != null && this.autoJoinCheckbox.isChecked() && reviveTimer == null && startTimer == null || this.forceAllow) {
            if (instance != null) {
               CityScene.getInstance().enabled2 = false;
            }
         } else {
            CityScene.getInstance().enabled2 = true;
         }

         this.textPaint.setTextSize(15.0F);
         // Without boss data both stay 0, and hp below zero is clamped, so the bar and text cannot
         // show a negative value.
         long maxHp = 0L;
         long hpLeft = 0L;
         if (GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox.length > 0) {
            maxHp = GameData.getInstance().enemyBox[0].maxHp;
            hpLeft = GameData.getInstance().bossHpLeft;
            if (hpLeft < 0L) {
               hpLeft = 0L;
            }
         }

         // Bar width is the hp fraction of the image width: 250,000 of 1,000,000 on a 200 px bar
         // gives 50 px. With both values 0 the float division gives NaN, which casts to 0. A live
         // boss keeps at least 2 px, so 1 of 1,000,000 still shows.
         int barWidth = (int) (this.bossHpBarImage.getWidth() * ((float) hpLeft / maxHp));
         if (hpLeft > 0L && barWidth < 2) {
            barWidth = 2;
         }

         this.bossTopBg.draw(gl, 11, 6, 20);
         if (this.bossNameBg != null) {
            this.bossNameBg.draw(gl, 11, this.bossTopBg.getHeight() + 6, 36);
         }

         if (this.clickArea == null) {
            this.clickArea = new int[]{11, 6, 114, 121};
         }

         // The hp fill is drawn first so the bar image frames it.
         Graphics.getGraphics(gl).fillRect(gl, 123, 24, barWidth, this.bossHpBarImage.getHeight());
         this.bossHpBarImage.draw(gl, 123, 24, 20);
         Graphics.getGraphics(gl).release(gl);
         Graphics.getGraphics(gl).drawOutlinedText(gl, hpLeft + "/" + maxHp, this.bossHpBarImage.getWidth() / 2 + 123, this.bossHpBarImage.getHeight() / 2 + 24, -1, -16777216, 3, this.textPaint);
         // Timer text starts at y 58 and, when a revive button exists, moves to the button's
         // vertical centre less 8: a 40 px button gives 70. Guild fights add 16 more.
         int textY = 58;
         if (reviveTimer != null && !this.hideExtras) {
            this.reviveButton.setPosition(469, 58);
            this.reviveButton.draw(gl);
         }

         if (this.reviveButton != null) {
            textY = 58 + (this.reviveButton.getHeight() / 2 - 8);
         }

         this.textPaint.setColor(-65536);
         // Right-aligns the timer block at x 454 by measuring a sample string of the full timer
         // text.
         int textX = 454 - GameUtil.measureText(this.textPaint, "活动时间 ：00:00:00");
         if (this.hideExtras) {
            textY += 16;
         }

         this.textPaint.setColor(-65536);
         this.textPaint.setFakeBoldText(true);
         // Before the window opens the start countdown shows; after it, the event countdown.
         if (startTimer == null) {
            if (eventTimer != null) {
               Graphics.getGraphics(gl).drawText(gl, "活动时间：" + eventTimer.getFormattedTime(0), textX, textY, 36, this.textPaint);
            }
         } else {
            Graphics.getGraphics(gl).drawText(gl, "开始时间：" + startTimer.getFormattedTime(0), textX, textY, 36, this.textPaint);
         }

         if (reviveTimer != null) {
            // Remaining revive time is capped at 52,000 ms on every frame: 60,000 left is reset to
            // 52,000.
            if (reviveTimer.getRemaining() > oneMinuteMs - 8000L) {
               reviveTimer.reset(oneMinuteMs - 8000L);
            }

            textY += 3;
            Graphics.getGraphics(gl).drawText(gl, "复活时间：" + reviveTimer.getFormattedTime(0), textX, textY, 20, this.textPaint);
            textY += GameUtil.lineHeight(this.textPaint);
         }

         // The checkbox sits just below the last timer line.
         if (this.autoJoinAllowed && !this.hideExtras) {
            this.autoJoinCheckbox.setPosition(textX, textY + 3);
            this.autoJoinCheckbox.draw(gl);
         }

         this.textPaint.setColor(-1);
         this.textPaint.setFakeBoldText(false);
         if (this.leaveButton != null) {
            // The leave background is pinned 15 px past the right edge and 15 px above the top,
            // with the button centred in it and its label drawn near the button's bottom.
            int leaveX = Graphics.getScreenWidth() - this.leaveButtonBg.getWidth() + 15;
            this.leaveButtonBg.draw(gl, leaveX, -15, 20);
            this.leaveButton.setPosition(leaveX + (this.leaveButtonBg.getWidth() - this.leaveButton.getWidth()) / 2, -15 + (this.leaveButtonBg.getHeight() - this.leaveButton.getHeight()) / 2);
            this.leaveButton.draw(gl);
            Graphics graphics = Graphics.getGraphics(gl);
            int buttonX = this.leaveButton.getX();
            graphics.drawOutlinedText(gl, "离开", this.leaveButton.getWidth() / 2 + buttonX, this.leaveButton.getY() + this.leaveButton.getHeight() - 3, -983296, -12183031, 33, this.textPaint);
         }

         // Rank panel anchored 11 px from the bottom-right corner; columns start 22 px inside its
         // left edge.
         int rankRight = Graphics.getScreenWidth() - 11;
         int rankBottom = Graphics.getScreenHeight() - 11;
         this.bossBottomBg.draw(gl, rankRight, rankBottom, 40);
         int rankX = rankRight - this.bossBottomBg.getWidth() + 22;
         this.textPaint.setColor(-1);
         if (!this.forceAllow) {
            this.rankList = GameData.getInstance().worldBossRankTable;
            this.myDamage = GameData.getInstance().myDamageRecord;
         }

         if (this.rankList != null) {
            int rowY = rankBottom - this.bossBottomBg.getHeight() + 27;

            // Each row draws rank, name 30 px in, damage 110 px in and a share of maxHp
            // right-aligned at 251 px; rows step by line height plus 5, and the player's own row
            // is highlighted by matching the id in column 0.
            for (int i = 0; i < this.rankList.length; ++i) {
               this.textPaint.setColor(-1);
               if (GameData.getInstance().teamRoles[GameData.selfIndex].getId() == GameUtil.parseInt(this.rankList[i][0])) {
                  this.textPaint.setColor(-256);
               }

               long hurt = GameUtil.parseLong(this.rankList[i][2]);
               Graphics.getGraphics(gl).drawText(gl, i + 1 + ".", rankX, rowY, 20, this.textPaint);
               Graphics.getGraphics(gl).drawText(gl, this.rankList[i][1], rankX + 35 - 5, rowY, 20, this.textPaint);
               Graphics.getGraphics(gl).drawText(gl, "" + hurt, rankX + 110, rowY, 20, this.textPaint);
               // A share that formats as 0.00 despite some damage is shown as 0.01: 50 of
               // 1,000,000 is 0.005 percent.
               String percent = GameUtil.formatPercent((float) hurt / maxHp * 100.0F, 2);
               if (hurt > 0L && percent.equals("0.00")) {
                  percent = "0.01";
               }

               Graphics.getGraphics(gl).drawText(gl, percent + "%", rankX + 251, rowY, 24, this.textPaint);
               rowY += GameUtil.lineHeight(this.textPaint) + 5;
            }

            this.textPaint.setColor(-1);
         }

         int selfY = rankBottom - 25;
         Graphics.getGraphics(gl).drawText(gl, GameData.getInstance().teamRoles[GameData.selfIndex].name, rankX, selfY, 20, this.textPaint);
         Graphics.getGraphics(gl).drawText(gl, "" + this.myDamage, rankX + 110, selfY, 20, this.textPaint);
         String percent = GameUtil.formatPercent((float) this.myDamage / maxHp * 100.0F, 2);
         String shownPercent = this.myDamage > 0L && percent.equals("0.00") ? "0.01" : percent;
         Graphics.getGraphics(gl).drawText(gl, shownPercent + "%", rankX + 251, selfY, 24, this.textPaint);
         this.textPaint.setTextSize(GameData.bigTextSize);
         // The effect animation sits at the right edge of moveRange and 120 px below the widget's
         // centre, converted to screen space by the map scroll; bossPanelPos keeps the first y
         // computed.
         int effectX = this.getX() + GameData.getInstance().moveRange[0] + GameData.getInstance().moveRange[2] - CityScene.getInstance().scrollX;
         int effectY = this.getY() + this.getHeight() / 2 + 120 - CityScene.getInstance().scrollY;
         if (this.bossPanelPos == null) {
            this.bossPanelPos = new int[]{60, effectY};
         }

         // The effect plays only while reviving or waiting for the start.
         if ((reviveTimer != null || startTimer != null) && !this.forceAllow) {
            this.effectAnim.draw(gl, effectX, effectY);
            if (CityScene.frameCounter % 2 == 0 && this.effectAnim != null) {
               this.effectAnim.setLoop(true);
            }
         }

         // Each slot rises by speed per frame; while speed is positive, accel grows by one on
         // every third frame and offsetY accumulates it, so the number drifts faster. Below minY
         // it is clamped and its value cleared.
         for (int i = 0; myBossHps != null && i < myBossHps.length; ++i) {
            myBossHps[i].posY -= myBossHps[i].speed;
            if (myBossHps[i].posY < myBossHps[i].minY) {
               myBossHps[i].posY = myBossHps[i].minY;
               myBossHps[i].value = 0;
            } else {
               if (myBossHps[i].speed > 0) {
                  if (CityScene.frameCounter % 3 == 0) {
                     ++myBossHps[i].accel;
                  }

                  myBossHps[i].offsetY += myBossHps[i].accel;
               }

               if (myBossHps[i].value > 0) {
                  // The number strip holds 12 equal glyphs; glyph 11 is drawn in front, then the
                  // digits of the value.
                  int digitWidth = this.damageNumImage.getWidth() / 12;
                  this.damageNumImage.drawRegion(gl, digitWidth * 11, 0, digitWidth, this.damageNumImage.getHeight(), 0, myBossHps[i].posX, myBossHps[i].baseY - myBossHps[i].offsetY, 20, myBossHps[i].posY, 1.0D, 1.0D);
                  Graphics.getGraphics(gl).drawNumber(gl, myBossHps[i].value, myBossHps[i].posX + digitWidth, myBossHps[i].baseY - myBossHps[i].offsetY, this.damageNumImage, digitWidth, this.damageNumImage.getHeight(), 0, GameUtil.countDigits(myBossHps[i].value), 20, myBossHps[i].posY);
               }
            }
         }

         // No boss data, or a boss with no max hp, switches straight to the ended panel and sets
         // the map layer to -1.
         if (GameData.getInstance().enemyBox == null || GameData.getInstance().enemyBox[0] == null || GameData.getInstance().enemyBox[0].maxHp <= 0L) {
            if (instance != null) {
               CityScene.getInstance().enabled2 = false;
            }

            if (CityScene.getInstance().layerManager != null) {
               CityScene.getInstance().layerManager.setLayer(-1);
            }

            this.state = 3;
         }

         // The result panel blocks the map while the boss is inactive and the panel is not both
         // dismissed and past reachedDeadline; it stays off after startBattle until onEnterStage
         // sets canStart again.
         if (bossInactive && (!this.resultDismissed || !this.reachedDeadline) && this.canStart) {
            this.textPaint.setTextSize(17.0F);
            if (instance != null) {
               CityScene.getInstance().enabled2 = false;
            }

            // Panels are centred on the widget using the win background's size.
            int panelX = this.getX() + (this.getWidth() - this.winBg.getWidth()) / 2;
            int panelY = this.getY() + (this.getHeight() - this.winBg.getHeight()) / 2;
            // Guild fights with skipTicks at or below zero show the no-damage message, and
            // bossHpLeft is set to 0 when boss data exists.
            if (this.hideExtras && skipTicks <= 0) {
               if (GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null) {
                  GameData.getInstance().bossHpLeft = 0L;
               }

               this.failBg.draw(gl, panelX, panelY, 20);
               this.textPaint.setColor(-256);
               String[] lines = GameUtil.wrapText(this.textPaint, "很遗憾，您在此次帮派BOSS战中没有对BOSS造成伤害，请下次再接再厉", 390);
               // Text wraps at 390 px; several lines are left-aligned from the centre minus 195 so
               // the block is centred, each line height plus 2 apart from 70 px below the panel
               // top, while a single line is centred.
               if (lines.length > 1) {
                  for (int i = 0; i < lines.length; ++i) {
                     Graphics.getGraphics(gl).drawText(gl, lines[i], this.failBg.getWidth() / 2 + panelX - 195, (GameUtil.lineHeight(this.textPaint) + 2) * i + (panelY + 70), 20, this.textPaint);
                  }
               } else {
                  Graphics.getGraphics(gl).drawText(gl, lines[0], panelX + this.failBg.getWidth() / 2, panelY + 70, 17, this.textPaint);
               }
            } else {
               // reachedDeadline is set when more than a minute of the window remains and then
               // selects the win text. Type one ending at 46,800,000 checked at 46,000,000:
               // 46,000,000 < 46,740,000, so it is set and stays set.
               if (!this.reachedDeadline) {
                  long timeOfDay = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
                  if (BossMapScreen.bossType == bossTypeOne && timeOfDay < firstWaveEnd - 60000L || BossMapScreen.bossType == bossTypeTwo && timeOfDay < secondWaveEnd - 60000L || BossMapScreen.bossType == bossTypeThree && timeOfDay < BossMapScreen.thirdWaveEnd - 60000L) {
                     this.reachedDeadline = true;
                  }
               }

               // Timeout text when less than a minute was left and the boss is alive or unknown;
               // otherwise the win text, which also sets bossHpLeft to 0.
               if (!this.reachedDeadline && (GameData.getInstance().enemyBox == null || GameData.getInstance().enemyBox[0] == null || GameData.getInstance().bossHpLeft > 0L)) {
                  this.failBg.draw(gl, panelX, panelY, 20);
                  this.textPaint.setColor(-256);
                  String message = GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null && GameData.getInstance().enemyBox[0].name != null ? "很遗憾，未能在规定时间内击败" + GameData.getInstance().enemyBox[0].name + "BOSS，获得奖励减半，奖励根据伤害排名稍后统一发放" : "很遗憾，未能在规定时间内击败BOSS，获得奖励减半，奖励根据伤害排名稍后统一发放";
                  String[] lines = GameUtil.wrapText(this.textPaint, message, 390);
                  if (lines.length > 1) {
                     for (int i = 0; i < lines.length; ++i) {
                        Graphics.getGraphics(gl).drawText(gl, lines[i], this.failBg.getWidth() / 2 + panelX - 195, (GameUtil.lineHeight(this.textPaint) + 2) * i + (panelY + 70), 20, this.textPaint);
                     }
                  } else {
                     Graphics.getGraphics(gl).drawText(gl, lines[0], panelX + this.failBg.getWidth() / 2, panelY + 70, 17, this.textPaint);
                  }
               } else {
                  this.winBg.draw(gl, panelX, panelY, 20);
                  if (GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null) {
                     GameData.getInstance().bossHpLeft = 0L;
                  }

                  String message = GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null && GameData.getInstance().enemyBox[0].name != null ? GameData.getInstance().enemyBox[0].name + "已被成功击杀，奖励稍后统一发放" : "BOSS已被成功击杀，奖励稍后统一发放";
                  String[] lines = GameUtil.wrapText(this.textPaint, message, 390);
                  if (lines != null) {
                     if (lines.length > 1) {
                        for (int i = 0; i < lines.length; ++i) {
                           Graphics.getGraphics(gl).drawText(gl, lines[i], this.winBg.getWidth() / 2 + panelX - 195, (GameUtil.lineHeight(this.textPaint) + 2) * i + (panelY + 184), 20, this.textPaint);
                        }
                     } else {
                        Graphics.getGraphics(gl).drawText(gl, lines[0], panelX + this.winBg.getWidth() / 2, panelY + 184, 17, this.textPaint);
                     }
                  }
               }
            }

            // Started once per panel with a random whole number of seconds from 0 to roundCountB.
            if (!this.randomPicked && this.randomPickTimer == null) {
               int seconds = CommonUtil.randomInt(0, this.roundCountB);
               this.randomPickTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), seconds * 1000, new RandomPickCallback(this));
               DialogManager.getInstance().addCountdown(this.randomPickTimer);
            }

            // The confirm button is centred horizontally and sits 36 px above the panel bottom,
            // less half its height.
            this.confirmButton.setPosition(this.winBg.getWidth() / 2 + panelX - this.confirmButton.getWidth() / 2, this.winBg.getHeight() + panelY - this.confirmButton.getHeight() / 2 - 36);
            if (this.randomPickTimer != null) {
               String label = this.randomPickTimer.getFormattedTime(2);

               // The countdown text is looked up among "00" to "09" and swapped for the matching
               // label; text outside that set shows unchanged.
               for (int i = 0; i <= this.roundCountB; ++i) {
                  if (label.equals("0" + i)) {
                     label = this.roundLabelsB[i];
                     break;
                  }
               }

               this.confirmButton.setText(label);
            } else {
               this.confirmButton.setText("确定");
            }

            this.confirmButton.draw(gl);
            this.textPaint.setTextSize(15.0F);
         }
      } else if (this.state == 2) {
         // The loading or battle view is drawn first and the kill or damage panel over it.
         this.drawLoading(this.getX(), this.getY(), gl);
         this.textPaint.setTextSize(17.0F);
         if (this.phase == 4) {
            // Phase 4 is the killing-blow panel, so boss hp is held at zero while it shows.
            GameData.getInstance().bossHpLeft = 0L;
            int panelX = this.getX() + (this.getWidth() - this.winBg.getWidth()) / 2;
            int panelY = this.getY() + (this.getHeight() - this.winBg.getHeight()) / 2;
            this.winBg.draw(gl, panelX, panelY, 20);
            this.textPaint.setColor(-256);
            String message = GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null && GameData.getInstance().enemyBox[0].name != null ? "您最后一击成功击杀了" + GameData.getInstance().enemyBox[0].name + "，奖励稍后将统一发放" : "您最后一击成功击杀了BOSS，奖励稍后将统一发放";
            String[] lines = GameUtil.wrapText(this.textPaint, message, 390);
            if (lines.length > 1) {
               for (int i = 0; i < lines.length; ++i) {
                  Graphics.getGraphics(gl).drawText(gl, lines[i], this.winBg.getWidth() / 2 + panelX - 195, (GameUtil.lineHeight(this.textPaint) + 2) * i + (panelY + 189), 20, this.textPaint);
               }
            } else {
               Graphics.getGraphics(gl).drawText(gl, lines[0], panelX + this.winBg.getWidth() / 2, panelY + 189, 17, this.textPaint);
            }

            this.confirmButton.setPosition(this.winBg.getWidth() / 2 + panelX - this.confirmButton.getWidth() / 2, this.winBg.getHeight() + panelY - this.confirmButton.getHeight() / 2 - 36);
            this.confirmButton.draw(gl);
         } else if (this.phase == 5) {
            // The damage panel reports lastDamage; with auto-join checked, the confirm label
            // becomes the auto-join countdown.
            int panelX = this.getX() + (this.getWidth() - this.winBg.getWidth()) / 2;
            int panelY = this.getY() + (this.getHeight() - this.winBg.getHeight()) / 2;
            this.hintBg.draw(gl, panelX, panelY, 20);
            this.textPaint.setColor(-1);
            this.textPaint.setTextSize(17.0F);
            Graphics.getGraphics(gl).drawText(gl, "本次伤害：" + this.lastDamage, panelX + this.winBg.getWidth() / 2, panelY + 203, 3, this.textPaint);
            this.textPaint.setTextSize(15.0F);
            this.confirmButton.setPosition(this.hintBg.getWidth() / 2 + panelX - this.confirmButton.getWidth() / 2, this.hintBg.getHeight() + panelY - this.confirmButton.getHeight() / 2 - 36);
            // The hideExtras test comes first because guild fights have no checkbox.
            if (!this.hideExtras && this.autoJoinCheckbox.isChecked() && this.autoJoinTimer != null) {
               String label = this.autoJoinTimer.getFormattedTime(2);

               for (int i = 0; i <= this.roundCountA; ++i) {
                  if (label.equals("0" + i)) {
                     label = this.roundLabelsA[i];
                     break;
                  }
               }

               this.confirmButton.setText(label);
            }

            this.confirmButton.draw(gl);
         }
      } else if (this.state == 3) {
         // The ended panel shows the finished message with only a confirm button.
         int panelX = this.getX() + (this.getWidth() - this.failBg.getWidth()) / 2;
         int panelY = this.getY() + (this.getHeight() - this.failBg.getHeight()) / 2;
         this.failBg.draw(gl, panelX, panelY, 20);
         this.textPaint.setColor(-65536);
         this.textPaint.setTextSize(17.0F);
         Graphics.getGraphics(gl).drawText(gl, "BOSS战已经结束了", panelX + this.failBg.getWidth() / 2, panelY + 150, 3, this.textPaint);
         this.textPaint.setTextSize(15.0F);
         this.confirmButton.setPosition(this.winBg.getWidth() / 2 + panelX - this.confirmButton.getWidth() / 2, this.winBg.getHeight() + panelY - this.confirmButton.getHeight() / 2 - 36);
         this.confirmButton.draw(gl);
      }

      // After drawing, a screen outside states 1 and 2 with no start countdown, a loaded fail
      // background and an inactive boss moves to the ended panel when there is no boss data, the
      // boss is dead, or reachedDeadline is unset.
      if (startTimer == null && this.state != 1 && this.state != 2 && (GameData.getInstance().enemyBox == null || GameData.getInstance().bossHpLeft <= 0L || !this.reachedDeadline) && this.failBg != null && bossInactive) {
         if (instance != null) {
            CityScene.getInstance().enabled2 = false;
         }

         this.state = 3;
      }

   }

   /**
    * Routes touches by state. Before the widgets exist it declines every touch; while a request is
    * pending it swallows every touch; otherwise a widget that takes the touch ends handling, and
    * map touches no widget takes can fall through with false.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean toggledOff = false;
      boolean handled = true;
      if (!this.isLoaded()) {
         handled = false;
      } else if (!this.requestSent) {
         // In state 1 the result panel is modal: only its confirm button gets the touch, and for
         // bossType three it stays modal after dismissal too.
         if (this.state == 1) {
            if (bossInactive && (!this.resultDismissed || bossType == bossTypeThree)) {
               if (this.confirmButton != null) {
                  this.confirmButton.onTouch(event);
               }

               return handled;
            }

            // Short-circuit order decides who gets the touch: leave, then revive while reviving
            // outside guild mode, then confirm when the boss is gone or inactive, then the
            // checkbox, which also claims any touch inside its rectangle even if its own handler
            // declines.
            if (this.leaveButton != null && this.leaveButton.onTouch(event) || reviveTimer != null && !this.hideExtras && this.reviveButton != null && this.reviveButton.onTouch(event) || (GameData.getInstance().enemyBox == null || GameData.getInstance().enemyBox[0] == null || GameData.getInstance().bossHpLeft <= 0L || bossInactive) && this.confirmButton != null && this.confirmButton.onTouch(event) || this.autoJoinAllowed && this.autoJoinCheckbox != null && !this.hideExtras && (this.autoJoinCheckbox.onTouch(event) || GameUtil.containsPoint(this.autoJoinCheckbox.getX(), this.autoJoinCheckbox.getY(), this.autoJoinCheckbox.getWidth(), this.autoJoinCheckbox.getHeight(), (int) event.getX(), (int) event.getY(), 0, 0))) {
               return handled;
            }

            // A touch that reached none of them releases the revive button's pressed look.
            if (this.reviveButton != null && !this.hideExtras) {
               this.reviveButton.setPressed(false);
            }

            // With auto-join checked and no revive or start countdown, map touches are consumed
            // here.
            if (this.autoJoinCheckbox != null && this.autoJoinCheckbox.isChecked() && reviveTimer == null && startTimer == null || this.forceAllow) {
               return handled;
            }
         } else if (this.state == 2) {
            // In state 2 a touch goes to confirm in phases 4 and 5, skip in phase 3, then the
            // battle view; during loading phases 1 and 2 any touch is consumed.
            if ((this.phase == 4 || this.phase == 5) && this.confirmButton != null && this.confirmButton.onTouch(event) || this.phase == 3 && this.skipButton != null && this.skipButton.onTouch(event) || this.battleView != null && this.battleView.onTouch(event) || this.phase == 1 || this.phase == 2) {
               return handled;
            }
         } else if (this.state == 3) {
            // The ended panel consumes every touch, whether or not confirm takes it.
            if (this.confirmButton != null && this.confirmButton.onTouch(event)) {
               return handled;
            }

            return handled;
         }

         // State 0 and the rest of state 1 arrive here. Touches outside the portrait, before the
         // portrait exists, or with auto-join checked return unhandled, and auto-join walking is
         // switched off unless the checkbox is checked.
         if (this.autoJoinCheckbox != null && this.autoJoinCheckbox.isChecked() || this.clickArea == null || !GameUtil.containsPoint(this.clickArea[0], this.clickArea[1], this.clickArea[2], this.clickArea[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
            if (this.autoJoinCheckbox == null || !this.autoJoinCheckbox.isChecked()) {
               this.autoJoinEnabled = false;
            }

            handled = false;
         } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A finger lifted on the portrait toggles auto-join walking, unless the window has not
            // started or the player is reviving, when a message box says so instead. Other actions
            // inside the portrait are consumed.
            if (startTimer != null) {
               MessageBox.show("提示", "尚未开始！", null);
            } else if (reviveTimer != null) {
               MessageBox.show("提示", "复活中！", null);
            } else {
               // toggledOff is false, so this flips the flag: false becomes true and true becomes
               // false.
               this.autoJoinEnabled = !this.autoJoinEnabled ? true : toggledOff;
            }
         }
      }

      return handled;
   }

   @Override
   public void onEnter() {
   }

   /**
    * Tears the screen down: stops the screen's countdowns, hides the boss sprite, drops boss data,
    * re-arms pendingJoin, frees image group 25 and clears the singleton so the next getInstance
    * starts over. The revive countdown and the daily window countdowns stay.
    */
   @Override
   public void close() {
      // A screen without an event countdown clears bossInactive.
      if (eventTimer == null) {
         bossInactive = false;
      }

      CityScene.getInstance().Ticket = false;
      // the boss stands on the map until the city loads: hidden, it touches the role no more, which with Ticket off starts a copy fight
      ButtonGroup boss = CityScene.getInstance().findPlayerAt(-1, 5);
      if (boss != null) {
         boss.setVisible(false);
      }
      // The removals use the current references, so they have to run before the static ones are
      // set to null.
      DialogManager.getInstance().removeCountdown(eventTimer);
      DialogManager.getInstance().removeCountdown(startTimer);
      DialogManager.getInstance().removeCountdown(this.joinTimer);
      DialogManager.getInstance().removeCountdown(this.autoJoinTimer);
      DialogManager.getInstance().removeCountdown(this.randomPickTimer);
      eventTimer = null;
      startTimer = null;
      clearState();
      pendingJoin = true;
      // Frees what initWidgets loaded into group 25, from both the graphics layer and the app
      // image cache.
      Graphics.release(25);
      App.getInstance().getImageCache().releaseGroup(25);
      instance = null;
      // enabled2 is turned back on as the last step, since several draw paths turn it off while
      // the screen is up.
      CityScene.getInstance().enabled2 = true;
   }

   /**
    * Makes the screen ready for touches: monsters already on the map get a nextTime 30 to 60 ms
    * ahead so they move almost at once, guild mode is set, the widgets are built and the first
    * requests sent.
    */
   public void requestJoinData() {
      for (int i = 0; GameData.getInstance().enemyPositions != null && i < GameData.getInstance().enemyPositions.length; ++i) {
         int delay = CommonUtil.randomInt(30, 60);
         GameData.getInstance().enemyPositions[i].nextTime = System.currentTimeMillis() + delay;
      }

      // hideExtras must be set before initWidgets, which decides from it whether to build the
      // revive button and checkbox.
      if (BossMapScreen.bossType == bossTypeThree) {
         this.hideExtras = true;
      }

      CityScene.getInstance().enabled2 = true;
      this.initWidgets();
      this.sendInitialRequests();
   }

   /**
    * Sends the join at most once until pendingJoin is re-armed, and the data fetch at most once
    * per screen instance.
    */
   public void sendInitialRequests() {
      if (pendingJoin) {
         pendingJoin = false;
         this.sendJoinBoss();
      }

      if (this.pendingRankReqFlag) {
         this.pendingRankReqFlag = false;
         this.sendFetchData();
      }
   }

   /**
    * Built on first use and kept, so every caller shares one listener for this screen.
    */
   public WorldBossSocketListener getBattleMenu() {
      if (this.battleMenu == null) {
         this.battleMenu = new WorldBossSocketListener(this);
      }

      return this.battleMenu;
   }

   /**
    * Builds the battle in four calls, one step each: step 0 only advances, step 20 sorts the
    * formation, step 40 builds the player's fighters, and step 100 builds the Battle from
    * battleInitJson and sets phase 2.
    */
   public void loadBattle() {
      int index = 0;
      if (this.initStep == 0) {
         this.initStep = 20;
      } else if (this.initStep == 20) {
         this.selfBoxes = null;
         this.selfPos = Formation.getPositions(GameData.getInstance().teamRoles[GameData.selfIndex]);
         this.selfIds = Formation.getRoleIds(GameData.getInstance().teamRoles[GameData.selfIndex]);
         for (int i = 0; i < this.selfPos.length; ++i) {
            AttributeNames role = GameData.getInstance().findRoleById(GameData.getInstance().teamRoles, this.selfIds[i]);
            DebugLog.print(logTag + "loadBattle() 我方阵位排序前数据，位置" + this.selfPos[i] + "，人id=" + this.selfIds[i] + "，人编号=" + role.getNum() + "，人名=" + role.name);
         }

         // sort the formation slots 1..9 in ascending order
         int[] occupied = new int[9];
         // Slots are visited 1 to 9 and each takes the first role placed there, so positions {5,
         // 1, 3} with ids {a, b, c} become {1, 3, 5} with {b, c, a}; a slot listed twice keeps its
         // first role and positions outside 1 to 9 are dropped.
         int[] slotIds = new int[9];
         for (int slot = 1; slot <= 9; ++slot) {
            for (int i = 0; i < this.selfPos.length; ++i) {
               if (slot == this.selfPos[i]) {
                  occupied[slot - 1] = 1;
                  slotIds[slot - 1] = this.selfIds[i];
                  break;
               }
            }
         }

         // Both arrays are rebuilt from null by appending in slot order, which keeps each position
         // paired with its id.
         this.selfPos = null;
         this.selfIds = null;
         for (int slot = 1; slot <= 9; ++slot) {
            if (occupied[slot - 1] == 1) {
               this.selfPos = GameUtil.appendInt(this.selfPos, slot);
               this.selfIds = GameUtil.appendInt(this.selfIds, slotIds[slot - 1]);
            }
         }

         for (; index < this.selfPos.length; ++index) {
            AttributeNames role = GameData.getInstance().findRoleById(GameData.getInstance().teamRoles, this.selfIds[index]);
            DebugLog.print(logTag + "loadBattle() 我方阵位排序后数据，位置" + this.selfPos[index] + "，人id=" + this.selfIds[index] + "，人编号=" + role.getNum() + "，人名=" + role.name);
         }

         this.initStep = 40;
      } else if (this.initStep == 40) {
         // One CharacterData per battle role, filled from the role's stats with each stat getter
         // called with true; a null role leaves a null entry.
         AttributeNames[] roles = GameData.getInstance().getBattleRolesByIds(GameData.getInstance().teamRoles, this.selfIds);
         if (roles != null) {
            this.selfBoxes = new CharacterData[roles.length];
         } else {
            DebugLog.print(logTag + "loadBattle() 我方入战人物为空");
         }

         Formation formation = Formation.getActive(GameData.getInstance().teamRoles[GameData.selfIndex]);
         DebugLog.print(logTag + "loadBattle() 当前启用的阵法" + formation);
         for (int i = 0; this.selfBoxes != null && i < this.selfBoxes.length; ++i) {
            AttributeNames role = roles[i];
            if (role != null) {
               this.selfBoxes[i] = new CharacterData();
               this.selfBoxes[i].number = role.getNum();
               this.selfBoxes[i].name = role.name;
               this.selfBoxes[i].prof = role.getProfession();
               this.selfBoxes[i].description = AttributeNames.descriptionOf(role.getNum());
               this.selfBoxes[i].special = false;
               this.selfBoxes[i].level = role.getLevel();
               this.selfBoxes[i].initialHp = 0;
               this.selfBoxes[i].maxHp = role.maxHp(true, true);
               this.selfBoxes[i].hp = role.getCurrentHp();
               this.selfBoxes[i].force = role.forceValue();
               this.selfBoxes[i].skill = role.skillValue();
               this.selfBoxes[i].magic = role.magicValue();
               this.selfBoxes[i].speed = role.speedWith(true);
               this.selfBoxes[i].mom = role.angerValue();
               this.selfBoxes[i].hit = role.hitWith(true);
               this.selfBoxes[i].dodge = role.dodgeWith(true);
               this.selfBoxes[i].crit = role.critWith(true);
               this.selfBoxes[i].tough = role.toughWith(true);
               this.selfBoxes[i].blocking = role.blockingWith(true);
               this.selfBoxes[i].destroy = role.destroyWith(true);
               this.selfBoxes[i].kill = role.killWith(true);
               this.selfBoxes[i].commonAtk = role.commonAttack(true);
               this.selfBoxes[i].commonDef = role.commonDefense(true);
               this.selfBoxes[i].skillAtk = role.skillAttack(true);
               this.selfBoxes[i].skillDef = role.skillDefense(true);
               this.selfBoxes[i].magicAtk = role.magicAttack(true);
               this.selfBoxes[i].magicDef = role.magicDefense(true);
               this.selfBoxes[i].skillNum = role.skillNum;
               this.selfBoxes[i].skillTable = (int[][]) null;
               String description;
               // The role's detail lines are joined, each ended by CRLF, and stored in the id
               // field; without lines it is empty.
               if (role.detailLines != null) {
                  description = "";
                  for (int line = 0; line < role.detailLines.length; ++line) {
                     description = description + role.detailLines[line] + "\r\n";
                  }
               } else {
                  description = "";
               }

               this.selfBoxes[i].id = description;
            }
         }

         this.initStep = 100;
      } else if (this.initStep == 100) {
         DebugLog.print(logTag + "loadBattle() 我方入战人物selfBox=" + this.selfBoxes);
         DebugLog.print(logTag + "loadBattle() 我方入战人物battleSelfPos=" + this.selfPos);
         DebugLog.print(logTag + "loadBattle() 敌方enemyBox=" + GameData.getInstance().enemyBox);
         DebugLog.print(logTag + "loadBattle() 敌方enemyPos=" + this.enemyPos);
         try {
            // The boss hp is taken from column 5 of the first enemybox row, so enemyBox must
            // already hold a boss here.
            JSONArray enemyData = this.battleInitJson.optJSONObject("initdata").optJSONArray("enemybox").optJSONArray(0);
            GameData.getInstance().enemyBox[0].hp = enemyData.optLong(5);
            // The Battle gets the sorted positions, the main pet info, the shared boss entry,
            // bossBattleConfig and battleCallback.
            this.battleView = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(), this.selfBoxes, this.selfPos, Pet.getMainPetInfo(), GameData.getInstance().enemyBox, GameData.getInstance().bossBattleConfig, null, false, this.battleCallback);
            this.randomSeq = CommonUtil.getIntArray(this.battleInitJson, "random");
            this.battleView.loadInitData(this.battleInitJson.getJSONObject("initdata"), 1);
            StringBuffer buffer = new StringBuffer();
            for (; index < this.randomSeq.length; ++index) {
               buffer.append(this.randomSeq[index]);
               if (index < this.randomSeq.length - 1) {
                  buffer.append(",");
               }
            }

            // The log holds the sequence comma-joined, {3, 7, 1} giving "3,7,1", then CRLF and the
            // battledata text, in the file named by the battle's logPath plus "2.txt".
            FileUtil.writeText(this.battleView.logPath + "2.txt", buffer.toString() + "\r\n" + this.battleInitJson.optString("battledata"));
         } catch (JSONException e) {
            e.printStackTrace();
         }

         // Moving to phase 2 hands control to the intro animation in drawLoading.
         this.phase = 2;
      }
   }

   /**
    * The canStart guard keeps a second call from sending another start request before the first
    * one resolves, and none starts before the wave or while the revive countdown runs (as the map's
    * tap and auto-join refuse). forceAllow freezes the rank display and makes touches be swallowed.
    */
   public void startBattle() {
      if (this.canStart && reviveTimer == null && startTimer == null) {
         // Both go back to 0 so a later phase 1 runs all four loadBattle steps from the start.
         this.initStep = 0;
         this.phase = 0;
         this.forceAllow = true;
         this.canStart = false;
         if (instance != null) {
            CityScene.getInstance().enabled2 = false;
         }

         this.sendBattleStart();
      }
   }
}
