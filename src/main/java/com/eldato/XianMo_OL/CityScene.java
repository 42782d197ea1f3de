package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import com.eldato.UI.DialogManager;
import com.eldato.UI.ActitivitisesWap;
import com.eldato.UI.ActivityInfo;
import com.eldato.UI.ActivityPanel2;
import com.eldato.UI.ActivityRewardWindow;
import com.eldato.UI.ArenaScreen;
import com.eldato.UI.AudioManager;
import com.eldato.UI.BattleResultView;
import com.eldato.UI.BattleScreen;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.ClickListener;
import com.eldato.UI.ConfigCache;
import com.eldato.UI.CopyMapPanel;
import com.eldato.UI.CornucopiaPanel;
import com.eldato.UI.CrossServerContestView;
import com.eldato.UI.DebugButton;
import com.eldato.UI.ElitePanel;
import com.eldato.UI.EquipPanel;
import com.eldato.UI.FactionCleanPanel;
import com.eldato.UI.FactionEventTimer;
import com.eldato.UI.FactionPanel;
import com.eldato.UI.FactionTurnPanel;
import com.eldato.UI.FieldBossView;
import com.eldato.UI.FlowerPhotoScreen;
import com.eldato.UI.FontCache;
import com.eldato.UI.CrossServerMenu;
import com.eldato.UI.FunctionItem;
import com.eldato.UI.GameMenu;
import com.eldato.UI.GiftMenu;
import com.eldato.UI.GuildPanel;
import com.eldato.UI.HerbGardenView;
import com.eldato.UI.IconButton;
import com.eldato.UI.ImageButton;
import com.eldato.UI.LoginView;
import com.eldato.UI.LotteryScreen;
import com.eldato.UI.MailDialog;
import com.eldato.UI.MeleeBattle;
import com.eldato.UI.MenuList;
import com.eldato.UI.MessageBox;
import com.eldato.UI.MineBattleScreen;
import com.eldato.UI.NoteView;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.NpcTaskMenu;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.RaceScene;
import com.eldato.UI.RankPanel;
import com.eldato.UI.RefinePanel;
import com.eldato.UI.RewardScreen;
import com.eldato.UI.ShopPanel;
import com.eldato.UI.SkillPanel;
import com.eldato.UI.TextButton;
import com.eldato.UI.TipPanel;
import com.eldato.UI.UIWindow;
import com.eldato.UI.UiRoot;
import com.eldato.UI.UnlockGuide;
import com.eldato.engine.Config;
import com.eldato.engine.GameUtil;
import com.eldato.engine.NetLog;
import com.eldato.engine.Config;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.GameUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageCache;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.LayerManager;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.RenderState;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.Sprite;
import com.eldato.engine.graphics.LayerManager;
import com.eldato.engine.graphics.Viewport;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Pattern;
import javax.microedition.khronos.opengles.GL10;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.eldato.UI.LoadingText;
import com.eldato.UI.Popup;
import com.eldato.UI.Widget;
import com.eldato.engine.graphics.Graphics;

/**
 * City scene that draws the battle-report and world-select overlays and runs the staged loading
 * sequence after login.
 */
public class CityScene
{

  public static boolean isPaused;
  public static boolean showTouchPoint;
  public static boolean hasWipeList;
  public static boolean isNewGame;
  public static short frameCounter;
  static final String logTag = CityScene.class.getSimpleName() + " ";
  public static boolean isMusicOn = true;
  public static byte weatherEffectLevel = 1;
  ButtonGroup focusSprite;
  boolean awardBusy;
  Animation2 assetLoader;
  boolean leaving;
  public FunctionItem[] anims3;
  public FunctionItem[] anims4;
  public int state;
  boolean fadeOut;
  public ButtonListener awardView;
  public boolean awardFinished;
  byte awardState;
  public boolean awardNew;
  public boolean awardExpired;
  long idleStartTime2;
  int loadStep;
  private byte loadPhase;
  int routeRegion;
  public Paint paint;
  private int[] EverydayBossInfo;
  public Background background2;
  Image titleSprite;
  private Image closeButtonImage;
  private Image closeButtonPressImage;
  private Button2 titleAction;
  ButtonListener titleView;
  IconButton cornerIcon;
  Image privilegeLabel;
  private Button2 GuideTarget;
  String[] firstKillNames;
  private int[] Timer;
  String[] lowestLevelKillNames;
  private int[] lowestKillHitRects;
  String[][] listButtonLabels;
  private int[][] listButtonRects;
  public int Navigator;
  public CityData cityData;
  short[] mapSize;
  ActionCallback inputListener = new CitySceneActionCallback(this);
  /**
   * Fixed from the screen height when the object is built; later screen-size changes do not move
   * it.
   */
  private int bannerY = Graphics.getScreenHeight() - 88;
  public Context context;
	static CityScene instance;
	public static boolean showEventReplay;
	public static short statusValue;
	public static boolean optionEnabled = true;
	public static byte optionLevel = 1;
	long startTime;
	String messageText;
	boolean lockState;
	public Animation2 mainAnim;
	/** The round banner over a boss battle (/sys/menu_bg10.png), loaded by the boss screens. */
	public Image titleBar;
	public Image menuBackground;
	public FunctionItem bgAnim;
	public boolean awardReceived;
	public UIWindow mainWindow;
	public CityEvent autoPath;
	boolean awardShown;
	boolean animating;
	public boolean functionPending;
	public boolean battleActive;
	public boolean Ticket;
	boolean fadeIn;
	boolean drawOverlay;
	int fadeStep;
	int fadeLimit;
	public boolean awardClosed;
	public boolean extraReceived;
	boolean locked;
	private int sceneIndex;
	private IconButton factionButton;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private boolean announcementShown;
	private int returnX;
	private int returnY;
	private int returnDir;
	boolean isModal;
	private int prevPage;
	private int pendingTaskId;
	int routeFrom;
	int routeTo;
	int routeCurrent;
	SubView overlay;
	private boolean hasTaskTarget;
	private Image taskBarImage;
	private IconButton taskBarButton;
	private IconButton imgTaskNpcName;
	private Image texture_taskHeadName;
	private int[] taskGuideIds;
	private Image taskEmptyImage;
	private Image noTaskText;
	Task npcDialogData;
	private IconButton leaveButton;
	private short[] hitBox;
	Image buttonPressImage;
	Image buttonImage;
	private Image altButtonPressImage;
	private Image altButtonImage;
	public RenderState renderState;
	private Image closeImage;
	private Image closePressImage;
	private int expandX;
	private int expandY;
	private long backgroundAlpha;
	private Image panelBackground;
	private Animation2 extraAnimation;
	boolean pendingFlag;
	private Animation2 touchAnimation;
	private Image privilegeIcon;
	private UIWindow subWindow;
	public int frameCount;
	public LayerManager layerManager;
	public boolean bgShown;
	/** Set when a bounty count increase found no task to show and asked for a new one (act 349); the next finished task (act 705) refreshes the bounty option and clears it. */
	boolean titleShown;
	CopyMap battleModel;
	EventRunner eventRunner;
	boolean appearStarted;
	Sprite targetSprite;
	long menuTime = 1500L;
	private ActionCallback PopupItemListener = new ListenerImpl(this);
	public static long idleTimeout = 10 * 1000L;
	public Battle battle;
	public FunctionItem salaryAwards[];
	public FunctionItem extraItems[];
	public FunctionItem anims5[];
	public FunctionItem selectedItem;
	public boolean loaded;
	public int selectIndex;
	public int[] awardCounts;
	public int[] addedPlayerIds;
	public boolean quickBattle;
	boolean walking;
	public boolean awardOpen;
	private Animation2 boxAni;
	private boolean autoWalkShowing;
	byte loadStage;
	private CharacterData[] enemyBoxes;
	private IconButton leaveIcon;
	private IconButton taskHead;// 右上角任务引导
	private Image taskHeadText;
	private String taskHeadName;
	private Animation2 touchPointAnim;
	private int targetX;
	private int targetY;
	private ButtonGroup guideTarget;
	boolean pendingRefresh;
	long refreshTime;
	private boolean showSpeech;
	private ActivityInfo everydayBossInfo;
	private short[] pendingIds;
	private boolean autoRound;
	private Image slowlyImage;
	private Button2 menuPanel;
	Button2 background;
	private int[] battleSelfIds;
	private int[] battleSelfPos;
	private CharacterData[] selfBoxes;
	private boolean showOutput;
	private Image roundBanner;
	private boolean countingUp;
	private boolean countingDown;
	private int[] eventIds;
	private byte[] eventValues;
	private String[] eventNames;
	private Button2 closeButton;
	public int curPage;
	ChaseSprite enemyInfo;
	short[] npcIds;
	short sceneId;
	private int[] enemyIds = { 1, 2, 3, 4, 5 };
	private int[] enemyPos = { 10, 11, 12, 13, 14 };// 敌方阵位数据
	ActionCallback battleCallback = new BattleResultHandler(this);
	private long refreshDelay = 500L;
	
	private Background bgLayer;
	private Background groundLayer;
	
	private LayerManager buildingLayer;
	
	private LayerManager decorLayer;
	
	public WeatherEffect battleData;
	public boolean sceneReady;
	
	public static boolean isSceneActive;
	
	public static boolean isSceneLoaded;
	
	/** 背景层x轴偏移 */
	private int bgOffsetX;
	public static boolean isEffectOn = true;
	public static boolean isNetworkLogOn = true;
	public static boolean isDebugOn = true;
	public static int cityScrollOffset[] = {0,0};
	MenuView chatScript;
	public boolean awardFlag;
	
	private boolean isDrawAlphaBg;	
	
	/** 升级文本动画 */
	private Animation2 animLevelUp;	
	private int alphaValue;
	private boolean isDrawAlphaFading;
	public Button2 awardSwitch;
	public boolean awardEnabled;
	public boolean awardAvailable;
	
	NpcTask ListenerImpl;
	
	public boolean bgBlink;
	
	public static boolean isDebugLogShow;
	boolean fading;
	PathWalker battleHud;

	public int scrollX;
	public int scrollY;
	
    boolean copyEventEnabled;
	private int alphaFadeStep = 5;
	boolean animating2;
	private Animation2 animMenuEf01;
	private Animation2 acceptAni;
	private boolean alwaysRunCityEvent;
	private Animation2 animRoleLevel;
	private Animation2 animMsgEf02;

  public FunctionItem[] enemyAnims;

  public boolean ticket;

  public boolean drawAward;

  public boolean teachPaused;

  public boolean awardMarked;

  public boolean awardSeen;

  public boolean awardTaken;

  private boolean menuLocked;
  private byte menuState;

  private boolean introRunning;
  private byte introTimer;

  private Task currentTask;

  boolean copyEntered;

  String titleText;

  private int[] replayRandoms;

  private Button2 battlePanel;

  private boolean privilegeOpen;

  private long privilegeTime;
  /** Set once the other players on the map have begun to wander (2500 ms after they came). */
  private boolean othersWandering;

  byte privilegeState;

  private int[] timer;


  public int navigator;

  Animation2 fxAnim;

  public boolean enabled = true;

  /**
   * Wander and spawn area as x, y, width and height. Positions are drawn from x..x+width and
   * y..y+height.
   */
  public short[] debugValues = {100, 300, 1500, 140};
    public static boolean showStaminaCountdown;
    public static boolean showNetTime;
    public static boolean weatherEnabled = true;
    /** The weather kinds and how long each lasts, from /data/gameset.txt. */
    public static byte[] weatherTypes;
    public static int[] weatherTimes;
    byte[] packetData;
    boolean repeatCopyEvents;
    public boolean waitingResponse;
    public Countdown resetCountdownTimer;
    public boolean playingAcceptTaskAni;
    public boolean playingCompleteTaskAni;
    public boolean menuShown;
    public boolean mapReady;
    private boolean noticeAnimating;
    private byte noticeDelay;
    private ImageButton battleOutputButton;
    private int cityIndex;
    private DebugButton[] debugItems;
    private boolean repeatCityEvents;
    private boolean showBattleOutput;
    private boolean battleTest;
    boolean dialogOpen;
    boolean menuOpen;
    private Animation2 acceptTaskAni;
    Task acceptedTask;
    private Animation2 completeTaskAni;
    BaseTask completedTask;
    Task taskReward;
    boolean popupOpen;
    private ImageButton extraButton;
    private int[] counters;
    public int tick;
    CopyMap copyMap;
    short[] taskIds;
    private byte itemGap = 60;
    // area for other players: x, y, width, height
    public short[] spawnArea = {100, 300, 1500, 140};
    public static boolean debugMode;
    Animation2[] animations;// 动画数组
    byte[] buffer;
    ButtonGroup targetRole;
    boolean autoWalking;
    private int menuOffsetY;
    private boolean battleOverPending;
    private ButtonListener announcementPanel;
    private boolean hasEnemy;
    private Image iconTexture;
    private Image iconOverlay;
    private IconButton leaveButton2;
    private Animation2 stageGoAnim;
    private int hitIndex;
    Countdown hudPanel;
    ButtonGroup EntoringButtonGroup;
    boolean showTalkBubble;
    private byte menuHoldFrames2 = 75;
    public boolean enabled2 = true;
    private int buttonY = 100;
    private int buttonHeight = 50;
    int serialCounter;
    private int buttonTop = buttonY + buttonHeight;
    private int buttonNormalY = Graphics.getHeight() / 2 - buttonHeight / 2;
    private int buttonFinalY = buttonNormalY + buttonHeight;
	boolean appearing;
	Animation2 disappearAni;
	boolean messageShowing;
	long messageStartTime;
	public boolean sceneSwitching;
	public boolean awardOwner;
	boolean LockState;
	private Animation2 bgAni;
	private boolean bgAniPlaying;
	private boolean bgAniDone;// 加载阶段
	private int resourceId;
	private boolean playingAppearAni;
	private Animation2 appearAni;
	private Image bgImage;
	private Image speechBg;// 领取按下图标
	private Image rewardBgImg1;
	private Image rewardBgImg2;
	private Image rewardTitleImg;
	private Button2 claimButton;// 是否不画地图名称条
	private boolean helper;// 是否显示文字信息条
	private String[] textLines;// 显示的文字
	private long salaryStart;// 文字颜色
	private long endTime;// 文字结束颜色
	private long salaryElapsed;// 文字完全显示后停留的时间
	private long elapsedTime;
	private byte Listener;
	byte animFrame;
	short appearX;
	short appearY;
	int counter;
	boolean active = true;
	private int alphaStep = 5;
	private byte menuStyle = 2;
  boolean isDrawColor;
  public boolean rewardBusy;
  public boolean useAltPanel;
  public boolean copyPending;
  public boolean dialogShown;
  byte menuPhase;
  byte battlePhase;
  int routeTarget;
  private IconButton cityButton;
  private Animation2 animation;
  private int[] overlayBounds;
  boolean claimOpen;
  boolean salaryOpen;
  boolean salaryFlag;
  boolean isSaving;
  private byte runState;
  private Button2 okButton;
  private Button2 salaryButton;
  private Button2 salaryCloseButton;
  private Button2 privilegeButton;
  private Button2 privilegeCloseButton;
  boolean chatActive;
	private boolean isFinalRound;
	com.eldato.engine.graphics.Image menuBg;
	private com.eldato.engine.graphics.Animation2 autoWalkAnim;
	public static byte sceneMode = 1;
	boolean updatePending;
	boolean effectsEnabled;
	boolean guideActive;
	boolean blackout;
	public com.eldato.engine.graphics.Animation2 loadingAnim;
	public com.eldato.engine.graphics.Image roundTitle;
	public FunctionItem[] functionIcons;
	public boolean paused;
	int focusIndex;
	public boolean replaying;
	public boolean autoFight;
	private long idleStartTime;
	private boolean drawing;
	private com.eldato.engine.graphics.Animation2 announceBg;
	private long rewardTimestamp;
	private int copyListIndex;
	CopyMap copyTarget;
	boolean copyFlag;
	boolean flashing;
	public byte menuKind;
	com.eldato.engine.graphics.Animation2 extraAnim;
	short[] regionSize;
	boolean touchLocked;
	byte viewMode;
	short mapWidth;
	short mapHeight;
	boolean showNames = true;
	long fadeDuration = 1500L;
	long menuInterval = 5000L;


	public WeatherEffect sceneEffect;

	boolean changeMapByOrder;

	private boolean cityReturnPending;

	private boolean effectActive;

	private Paint boldPaint;

	byte cycle;

	private String announcementTitle;

	private Animation2 announceArrow;

	private int menuCursor;

	public Viewport viewport;

	private MenuList[] menuItems;

	public int effectX;

	private String[] scrollLines;

	private BigMapMarker[] scrollItems;

	private Image scrollBg;

	private int scrollCounter;

	private Image scrollIcon;

	private Button2 guideButton;

	public int effectY;

	ChaseSprite enemySprite;


	public int tickCount;

	boolean waitCopyMap;

	short[] targetPos;

	Sprite menuFont;

	private int menuSpeed = 4;

	private int panelWidth = 600;

	private int panelHeight = 400;

	private byte effectIndex = 0;

	private int retryDelay;
	public static boolean globalFlag;
	public int currentIndex;
	short[] shortValues;
	private boolean switchFlag;
	byte byteState;
	short primaryValue;
	short secondaryValue;
	private ServerMessageHandler titleData;

  /**
   * Draws only while awardFinished is set. The background and close button are created on the
   * first draw. The replay hit rects for the first-kill and lowest-level rows are kept from that
   * first draw, while the recent-kill rects are rebuilt every frame.
   */
  private void drawBattleReport(GL10 gl) {
    if (awardFinished)
    {
      if (privilegeLabel == null)
        privilegeLabel = ImageLoader.load("/ui/menu_jhbg03.png", 12);
      if (GuideTarget == null) {
        GuideTarget = new Button2(context);
        GuideTarget.setPressedImage(closePressImage);
        GuideTarget.setImage(closeImage);
        GuideTarget.setListener(new BattleReportCloseListener(this));
      }
      if (privilegeLabel != null)
      {
        // Centres the panel. For example, an 800-px screen and a 600-px image give j = 100.
        int j = (Graphics.getScreenWidth() - privilegeLabel.getWidth()) / 2;
        int i = (Graphics.getScreenHeight() - privilegeLabel.getHeight()) / 2;
        privilegeLabel.draw(gl, j, i, 20);
        paint.setColor(-610276);
        Graphics.getRenderer(gl).drawString(gl, "战报", Graphics.getScreenWidth() / 2, i + 7, 17, paint);
        if (GuideTarget != null) {
          GuideTarget.setPosition(j + privilegeLabel.getWidth() - GuideTarget.getWidth(), i);
          GuideTarget.draw(gl);
        }
        // The body text is drawn at 16 px. The shared paint is set back to GameData.textSize at the
        // end so other drawing is not left at this size.
        paint.setTextSize(16.0F);
        paint.setColor(-2761448);
        // The heading sits 45 px below the panel top. Each following row moves down by font height
        // plus 5, so a 20-px font gives 25 px per row.
        Graphics.getRenderer(gl).drawString(gl, "最先击杀", Graphics.getScreenWidth() / 2, i += 45, 17, paint);
        i += GameUtil.getFontHeight(paint) + 5;
        if (firstKillNames != null) {
          paint.setColor(-1);
          // The columns are the entry at index 2 at j+30, index 3 with "级" at j+135, and the
          // replay link at j+245. Each label array needs at least four elements.
          Graphics.getRenderer(gl).drawString(gl, firstKillNames[2], j + 30, i, 20, paint);
          Graphics.getRenderer(gl).drawString(gl, firstKillNames[3] + "级", j + 135, i, 20, paint);
          paint.setColor(-12997944);
          Graphics.getRenderer(gl).drawString(gl, "查看回放", j + 245, i, 20, paint);
          // The replay link's {x, y, width, height} is stored only while Timer is null, so it
          // keeps its first-frame position.
          if (Timer == null) {
            Timer = new int[] { j + 245, i, GameUtil.getTextWidth(paint, "查看回放"), GameUtil.getFontHeight(paint) };
          }
        }
        i += GameUtil.getFontHeight(paint) + 5;
        paint.setColor(-2761448);
        Graphics.getRenderer(gl).drawString(gl, "最低等级击杀", Graphics.getScreenWidth() / 2, i, 17, paint);
        i += GameUtil.getFontHeight(paint) + 5;
        if (lowestLevelKillNames != null) {
          paint.setColor(-1);
          Graphics.getRenderer(gl).drawString(gl, lowestLevelKillNames[2], j + 30, i, 20, paint);
          Graphics.getRenderer(gl).drawString(gl, lowestLevelKillNames[3] + "级", j + 135, i, 20, paint);
          paint.setColor(-12997944);
          Graphics.getRenderer(gl).drawString(gl, "查看回放", j + 245, i, 20, paint);
          if (lowestKillHitRects == null) {
            lowestKillHitRects = new int[] { j + 245, i, GameUtil.getTextWidth(paint, "查看回放"), GameUtil.getFontHeight(paint) };
          }
        }
        i += GameUtil.getFontHeight(paint) + 5;
        paint.setColor(-2761448);
        Graphics.getRenderer(gl).drawString(gl, "最近击杀", Graphics.getScreenWidth() / 2, i, 17, paint);
        i += GameUtil.getFontHeight(paint) + 5;
        if (listButtonLabels != null) {
          // A fresh array is made every frame, so every slot below is null and every rect is
          // recomputed to follow the current list.
          listButtonRects = new int[listButtonLabels.length][];
          for (byte b = 0; b < listButtonLabels.length; b++) {
            // Row b sits b rows below the heading, for example 0, 25, 50 px with a 20-px font.
            int k = i + (GameUtil.getFontHeight(paint) + 5) * b;
            paint.setColor(-1);
            Graphics.getRenderer(gl).drawString(gl, listButtonLabels[b][2], j + 30, k, 20, paint);
            Graphics.getRenderer(gl).drawString(gl, listButtonLabels[b][3] + "级", j + 135, k, 20, paint);
            paint.setColor(-12997944);
            Graphics.getRenderer(gl).drawString(gl, "查看回放", j + 245, k, 20, paint);
            if (listButtonRects[b] == null) {
              listButtonRects[b] = new int[] { j + 245, k, GameUtil.getTextWidth(paint, "查看回放"), GameUtil.getFontHeight(paint) };
            }
          }
        }

        // i is not advanced past the recent-kill rows because nothing else is drawn after them.
        paint.setTextSize(GameData.textSize);
      } } 
  }

  /**
   * Shown only when hasWipeList is set. Images and the close button load once. The list is built
   * once and kept, so later changes to state or routeRegion only take effect once titleView is
   * null again.
   */
  private void drawWorldSelect(GL10 gl) {
    if (!hasWipeList) {
      return;
    }
    if (titleSprite == null) {
      titleSprite = ImageLoader.load("/ui/menu_bg33.png", 10);
      closeButtonImage = ImageLoader.load("/btn/menu_close.png", 10);
      closeButtonPressImage = ImageLoader.load("/btn/menu_closepress.png", 10);
      titleAction = new Button2(context);
      titleAction.setImage(closeButtonImage);
      titleAction.setPressedImage(closeButtonPressImage);
      titleAction.setListener(new WorldSelectCloseListener(this));
    }
    if (titleView == null) {
      titleView = new ButtonListener(getContext());
      JSONArray jSONArray = SubView.getWorldList();
      if (jSONArray != null && jSONArray.length() > 0) {
        for (byte b = 0; b < jSONArray.length(); b++) {
          // Each world entry is [id, text, text]; entries that are not arrays or are empty are
          // skipped.
          JSONArray jSONArray1 = jSONArray.optJSONArray(b);
          if (jSONArray1 != null && jSONArray1.length() > 0) {
            int j = jSONArray1.optInt(0);

            // The current region is left out of the list while in state 38
            if ((state != 38 || j != this.routeRegion)) {
              BigMapChoiceItem bigMapChoiceItem = new BigMapChoiceItem(this, context, j, jSONArray1.optString(1), jSONArray1.optString(2));
              titleView.addItem(bigMapChoiceItem);
            }
          } 
        } 
      }
      // The list is as wide as the first item plus 10 and is centred. Its height leaves 65 px
      // above for the title and 35 px below, so a 400-px sprite gives a 300-px list starting 65 px
      // under the sprite top.
      int i = ((BigMapChoiceItem)this.titleView.getItem(0)).getWidth() + 10;
      int k = (Graphics.getScreenWidth() - i) / 2;
      int j = this.titleSprite.getHeight() - 65 - 35;
      int m = (Graphics.getScreenHeight() - this.titleSprite.getHeight()) / 2 + 65;
      titleView.setRowSpacing(15);
      titleView.setPosition(k, m);
      titleView.setSize(i, j);
      titleView.setSelectedIndex(0);
    } 
    if (titleSprite != null) {
      int i = titleSprite.getWidth();
      int j = titleSprite.getHeight();
      int k = (Graphics.getScreenWidth() - i) / 2;
      int m = (Graphics.getScreenHeight() - j) / 2;
      titleSprite.draw(gl, k, m, 20);
      Graphics.getRenderer(gl).drawOutlinedString(gl, "世界选择", k + i / 2, m + 8, -256, -16777216, 17, this.paint);
      titleAction.setPosition(k + i - titleAction.getWidth(), m);
      titleAction.draw(gl);
      titleView.draw(gl);
    } 
  }

  private void initPaint() {
    this.paint = GameUtil.createPaint(Paint.Style.FILL, GameData.textSize);
    this.paint.setFakeBoldText(true);
  }

  // Runs one stage of game loading per call; the step number doubles as the loading percentage.
  private void advanceLoadStep() {
    if (this.loadStep == 0) {
      App.getInstance().getLoadingView().setLoadNote("初始化游戏资源");
      TipPanel.init(this.context);
      TipPanel.getInstance().clear();

      LoginView.releaseUi();

      GameData.getInstance().loadAllConfigs(this.context);
      GameData.getInstance().loadAllConfigs2(this.context);
      GameData.loadMusic(); // after the settings, which hold its sound table

      this.loadStep += 5;
    } else if (this.loadStep == 5) {
      GameData.getInstance().loadLocalData(this.context);

      this.loadStep += 5;
    } else if (this.loadStep == 10) {
      // Roles must be parsed first because everything after this reads roles[GameData.selfIndex].
      GameData.getInstance().teamRoles = GameData.setTeamDataByJson(GameData.loginData, 10);
      PowerPanel.getInstance(this.context);
      PowerPanel.getCurrent().setModeDetail();
      App.getInstance().getUiManager().addWidget(PowerPanel.getCurrent());
      PowerPanel.getCurrent().initFunctions();

      GameData.getInstance().applyOtherData(GameData.loginData);

      LoginView.loadAllModules();
      SocketManager.getInstance().ready = true;
      // The countdown runs for giftEndTime minus the current time, which is negative when the end
      // time has already passed.
      GameData.getInstance().giftCountdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), GameData.getInstance().giftEndTime - GameData.getServerTime(), new giftTimer(this));
      DialogManager.getInstance().add(GameData.getInstance().giftCountdown);
      DebugLog.verboseCall(logTag, "setDataByJson", "翻翻乐冷却时间" + GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime + "," + CommonUtil.formatTime(GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime));
      DebugLog.verboseCall(logTag, "setDataByJson", "帮派打扫的时间" + GameData.getInstance().teamRoles[GameData.selfIndex].cleanCooling + "," + CommonUtil.formatTime(GameData.getInstance().teamRoles[GameData.selfIndex].cleanCooling));
      if (GameData.getInstance().hasFaction()) {
        // Clean and flip-card cooldowns start only for faction level 2 or higher. Event timers run
        // only while the event end is still ahead, and the start countdown only when
        // factionEventState is 0.
        if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.level >= 2) {
          FactionCleanPanel.startCooldown(GameData.getInstance().teamRoles[GameData.selfIndex].cleanCooling - GameData.getServerTime());
          FactionTurnPanel.startCooldown(GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime - GameData.getServerTime());
          if (EquipPanel.eventEndTime > GameData.getServerTime()) {
            if (GameData.getInstance().teamRoles[GameData.selfIndex].joinStatus == 0) {
              FactionEventTimer.setStartCountdown(EquipPanel.eventStartTime - GameData.getServerTime());
            }
            FactionEventTimer.setOpenCountdown(EquipPanel.eventOpenTime - GameData.getServerTime());
            FactionEventTimer.setEndCountdown(EquipPanel.eventEndTime - GameData.getServerTime());
          }
        }
        if (!GameData.getInstance().teamRoles[GameData.selfIndex].factionWelfare) {
          MessageManager2.getInstance().addNoticeWithCount("帮派福利", "您今日<0xff9afc00>帮派福利</>尚未领取，请前往领取。", 46, GameData.getServerTime(), 2, MessageManager2.TYPE_PRIVATE);
        }
        if (GameData.getInstance().teamRoles[GameData.selfIndex].factionIncense == 0) {
          MessageManager2.getInstance().addNoticeWithCount("帮派上香", "您今日还未<0xff9afc00>帮派上香</>，请前往上一炷香提升帮派功勋及声望吧。", 46, GameData.getServerTime(), 4, MessageManager2.TYPE_PRIVATE);
        }
        if (!GameData.getInstance().teamRoles[GameData.selfIndex].factionBattle && EquipPanel.isEventAvailable(1, false)) {
          DebugLog.traceCall(logTag, "loadGameData", "上线可以帮派降妖除魔");
          MessageManager2.getInstance().addNoticeWithCount("帮派降妖除魔", "您今日的帮派活动<0xff9afc00>降妖除魔</>尚未完成，请前往召集帮众助您一臂之力吧。", 46, GameData.getServerTime(), 1, MessageManager2.TYPE_PRIVATE);
        } 
      } 
      SubView.setWorldData(GameData.getInstance().worldInfo, GameData.getInstance().worldState);
      GameData.getInstance().moneyView = new AnimatedNumber(GameData.getInstance().getMoney());
      GameData.getInstance().coinView = new AnimatedNumber(GameData.getInstance().getCoin());
      GameData.getInstance().coinView.setColor(-1513935);
      GameData.getInstance().couponDisplay = new AnimatedNumber(GameData.getInstance().getBonusPoints());
      GameData.getInstance().couponDisplay.setColor(-1513935);
      GameData.getInstance().reputationView = new AnimatedNumber(GameData.getInstance().getReputation());

      // Jumps from 10 straight to 20, so the progress bar skips 15.
      this.loadStep = 20;
    } else if (this.loadStep == 20) {
      App.getInstance().getLoadingView().setLoadNote("联网获取数据中");
      // These requests are sent once; steps 30 and 81 apply whatever data has arrived since.
      sendGetTaskList();

      sendGetItemList();
      sendEscortIng();

      if (PowerPanel.getCurrent().getFunctionRects(11) == null) {

        UnlockGuide.init(this.context);
        UnlockGuide.start();
      }

      if (PowerPanel.getCurrent().getFunctionRects(77) == null && CrossServerContestView.getInstance() != null && GameData.getInstance() != null && GameData.getInstance().crossServerState == 0) {
        CrossServerContestView.getInstance().requestCrossServerData();
      }


      this.loadStep = 30;
    } else if (this.loadStep == 30) {
      manageNetSign();
      // Stays at step 30, calling applyPendingNetData again on each call, until isResourceReady()
      // returns true.
      if (isResourceReady()) {

        // The pending task is requested only when its id is positive, its state is nonzero, and it
        // is not already in the task list, so no duplicate request is made.
        if (GameData.getInstance().pendingTaskId > 0 && GameData.getInstance().pendingTaskState != 0 && !Task.taskManager.hasTaskId(Task.taskManager.getTasks(), GameData.getInstance().pendingTaskId))
        {

          Task.taskManager.acceptReward(GameData.getInstance().pendingTaskId);
        }
        if (GameData.getInstance().rewardTaskCount > 0 && NpcDialog.findTask() == null) {

          sendGetNewRewardTask(false);
        }
        this.loadStep = 40;
      }
    } else if (this.loadStep == 40) {
      App.getInstance().getLoadingView().setLoadNote("加载游戏资源");
      loadBoxAni();
      this.loadStep = 60;
    } else if (this.loadStep == 60) {
      // Steps 60, 71 and 80 only advance the counter, so the bar moves over three calls with no
      // work done.
      this.loadStep = 71;
    } else if (this.loadStep == 71) {

      this.loadStep = 80;
    } else if (this.loadStep == 80) {

      this.loadStep = 81;
    } else if (this.loadStep == 81) {
      manageNetSign();
      // Like step 30, this repeats until isResourceReady() returns true, and only then does it set
      // phase 0.
      if (isResourceReady()) {
        PowerPanel.getCurrent().checkFunctionsOpen();
        GameData.checkAlerts(0);
        this.loadStep = 82;
      }
    
    } else if (this.loadStep == 82) {
      checkOnlineRewardTimer();
      DebugLog.verboseCall(logTag, "loadGameData", "特权到期时间=" + GameData.getInstance().teamRoles[GameData.selfIndex].buffTime + ",系统时间=" + GameData.getServerTime());

      DebugLog.verboseCall(logTag, "loadGameData", "特权是否到期=" + GameData.getInstance().isTimeReached(GameData.getInstance().teamRoles[GameData.selfIndex].buffTime));
      DebugLog.verboseCall(logTag, "loadGameData", "特权返还是否领了=" + GameData.getInstance().privilegeRebateClaimed);
      // Function 33 is added when the rebate feature is off, or when the rebate is unclaimed and
      // the privilege has not expired.
      if (!GameData.getInstance().privilegeRebateOpen || (!GameData.getInstance().privilegeRebateClaimed && !GameData.getInstance().isTimeReached(GameData.getInstance().teamRoles[GameData.selfIndex].buffTime))) {

        this.anims3 = PowerPanel.addFunctionById(this.anims3, 33);
        PowerPanel.getCurrent().setFunctionEnabled(33, true);
      } 
      if (isNewGame) {
        PowerPanel.getCurrent().setFunctionVisible(61, true);
      }
      this.loadStep = 100;
    }
    else if (this.loadStep == 100) {
      if (GameData.getInstance().copyMapId > 0) {
        this.cityData = new CityData(GameData.getInstance().teamRoles[GameData.selfIndex].getCityId());
        this.loadPhase = 1;
        CopyMap copyMap = new CopyMap(GameData.getInstance().copyMapId);
        startCopyBattle(copyMap);
        copyMap.setStep(GameData.getInstance().copyMapStep);
        this.Navigator = -2;

        this.idleStartTime2 = System.currentTimeMillis();
      } else {
        switchState(GameData.getInstance().teamRoles[GameData.selfIndex].getCityId(), 1);
      } 

      if (PowerPanel.getCurrent().getFunctionRects(32) == null) {
        Farm.notifyFarmStatus();
      }
    
      if (PowerPanel.getCurrent().getFunctionRects(7) == null) {
        Meridian.promptActivation();
      }

      if (PowerPanel.getCurrent().getFunctionRects(24) == null) {

        Mount.checkUpgradeHint();
      }

      if (PowerPanel.getCurrent().getFunctionRects(26) == null) {
        FunctionOpener.checkOpen(true);
      }

      if (PowerPanel.getCurrent().getFunctionRects(22) == null) {

        RaceScene.loadRaceConfig();
      }

      if (PowerPanel.getCurrent().getFunctionRects(57) == null) {
        MeleeBattle.scheduleSignUp();
      }

      if (PowerPanel.getCurrent().getFunctionRects(74) == null) {
        NpcTaskMenu.refresh();
      }

      if (PowerPanel.getCurrent().getFunctionRects(47) == null) {
        BossMapScreen.refreshTimers();
      }
    
      GameData.getInstance().checkDailyReset();
      GameData.checkAlerts(0);

      if (PowerPanel.getCurrent().getFunctionRects(25) == null) {
        SkillPanel.promptUpgrade();
      }

      if (PowerPanel.getCurrent().getFunctionRects(6) == null) {
        // The loop stops at the first skill that can be upgraded, so at most one notice is added;
        // null roles or skills end the loop early.
        for (int i = 0; GameData.getInstance().teamRoles != null && GameData.getInstance().teamRoles[GameData.selfIndex] != null && GameData.getInstance().teamRoles[GameData.selfIndex].passiveSkills != null && i < GameData.getInstance().teamRoles[GameData.selfIndex].passiveSkills.length; i++) {

          if (GameData.getInstance().teamRoles[GameData.selfIndex].passiveSkills[i] != null && GameData.getInstance().teamRoles[GameData.selfIndex].passiveSkills[i].unlocked && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= GameData.getInstance().teamRoles[GameData.selfIndex].passiveSkills[i].getRequiredLevel() && GameData.getInstance().getSee() >= GameData.getInstance().teamRoles[GameData.selfIndex].passiveSkills[i].getUpgradeCost()) {


            MessageManager2.getInstance().addNoticeSimple("升级心法", "有心法可以升级了，快去升级提升能力吧。|注：心法界面左右拖拽可进行翻页。", 6, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);

            break;
          } 
        } 
      } 

      isPaused = true;

      if (LoginView.networkType != 1 && isPaused) {
        MessageManager2.getInstance().addNoticeSimple("友情提示", "亲，您可以在系统中设置不接收系统消息来节省流量哦！", 23, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
      }

      if (!isMusicOn && weatherEffectLevel > 0) {
        MessageManager2.getInstance().addNoticeSimple("天气效果", "亲，游戏新加入了“天气效果”，可以到系统中设置去开启哦（影响速度的话可以关闭）", 23, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
      }


      PowerPanel.getCurrent().saveQuickAddState();



      // Only equipped items of type 2 are checked. The inner break plus the bool flag stop both
      // loops after the first seal whose element [1] is 1, so at most one notice is added.
      Equipment[] arrayOfEquipment = Equipment.listByType(2);
      for (int b1 = 0; arrayOfEquipment != null && b1 < arrayOfEquipment.length; b1++) {
        boolean bool = false;
        if (arrayOfEquipment[b1].equipped) {
          int[][] arrayOfInt = arrayOfEquipment[b1].getSoulSeals();
          for (int b2 = 0; arrayOfInt != null && b2 < arrayOfInt.length; b2++) {
            if (arrayOfInt[b2][1] == 1) {
              MessageManager2.getInstance().addNoticeSimple("印魂", "亲，您有装备印魂等级仍为1级，赶紧去印魂提升能力吧！", 4, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);

              bool = true;
              break;
            } 
          } 
        } 
        if (bool) {
          break;
        }
      } 

      if (GameData.getInstance().hasNewReward) {
        MessageManager2.getInstance().addNoticeSimple("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
      }




      MailDialog.loadMailFromFile();

      // Each push entry is [int, string, long]. An entry that is not an array is logged and
      // skipped, and the remaining entries are still dispatched.
      JSONArray jSONArray = GameData.loginData.optJSONArray("push");
      if (jSONArray != null) {
        for (int i = 0; i < jSONArray.length(); i++) {
          try {
            JSONArray jSONArray2 = jSONArray.getJSONArray(i);
            int j = jSONArray2.optInt(0);
            String str = jSONArray2.optString(1);
            long l = jSONArray2.optLong(2);
            SocketManager.getInstance().dispatchPush(j, str, l);
          } catch (JSONException jSONException) {
            jSONException.printStackTrace();
          } 
        } 
      }

      // Times are in milliseconds; dividing by 1000/60/60 gives whole hours, rounded down. So 47.5
      // h left gives 47 and adds the notice, while 48.9 h gives 48 and does not.
      if (GameData.getInstance().teamRoles[GameData.selfIndex].buffId > 0 && !GameData.getInstance().isTimeReached(GameData.getInstance().teamRoles[GameData.selfIndex].buffTime) && (GameData.getInstance().teamRoles[GameData.selfIndex].buffTime - GameData.getServerTime()) / 1000L / 60L / 60L < 48L)
      {
        MessageManager2.getInstance().addNoticeSimple("特权到期", "尊敬的玩家，您购买的特权即将到期，您享有的众多特权将在到期时消失，如果您想继续享有特权能力，请续费购买。", 45, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
      }




      // Matches the prefix "user" with exactly 9 characters in total, for example "user12345".
      if (GameData.account.startsWith("user") && GameData.account.length() == 9) {
        MessageManager2.getInstance().addNoticeSimple("修改密码", "尊敬的玩家，您的帐号是“快速游戏”时系统分配的帐号，因为<0xff00ff00>系统分配的密码与帐号是一样的</>，为了安全起见，如您没有修改过密码，请在“系统图标”中的“帐号管理”里面修改密码", 23, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
      }








    
      // loginData is read in step 10 and by the push loop above, so it is cleared last; any later
      // read sees null.
      GameData.loginData = null;
      ActitivitisesWap.loadActiveData();
    } 
    


    // The bar shows the step value after this call's update, so the first call reports 5.
    App.getInstance().getLoadingView().setLoadingPercent(this.loadStep);
  }

	// Loads the city scene in stages; loadStep is also reported as the loading percentage.
	private void loadCity2() {
		DebugLog.print(logTag + "loadCity()" + loadStep);
		if(loadStep == 0) {
			App.getInstance().getLoadingView().setLoadNote("加载城市资源");
			ImageCache.clear(ImageLoader.getImageMap());
			PowerPanel.getCurrent().refreshFunctionLists(1);
			texture_taskHeadName = null;
			DebugLog.verboseCall(logTag, "loadCity", "texture_taskHeadName 2222");
			taskGuideIds = null;
			npcDialogData = null;
			imgTaskNpcName = null;
			Graphics.setResourceGroup(11);
			loadMap(cityData.getMapFile(), cityData.getTileFile(), cityData.getLayerFile(), cityData.getObjectFile(), cityData.getBackgroundFile(), cityData.getExtraFile(), 11);
			loadStep = 5;
		}
		else if(loadStep == 5) {
			DebugLog.verboseCall(logTag, "loadCity", "loadingPercent=5");
			App.getInstance().getLoadingView().setLoadNote("联网获取数据中");

			// Tower and elite data are cleared only on an actual city change. With loadPhase 1 the
			// change-city request is not sent.
			if(cityData.getId() != this.prevPage) {
				CopyMapPanel.clearData();
				ElitePanel.clearData();
				if(loadPhase != 1) {
					sendChangeCity(cityData.getId());
				}
			}

			DebugLog.verboseCall(logTag, "loadCity", "加载本城的副本数据");
			// Only lists not yet cached are requested. The current city asks with true here, while
			// other cities are queued later with false.
			if(!CopyMap.isStoryLoaded(cityData.getId())) {
				sendGetCopyMapList(cityData.getId(), 2, true, 1);
			}
			if(!CopyMap.isEliteLoaded(cityData.getId())) {
				sendGetCopyMapList(cityData.getId(), 1, true, 1);
			}
			initLoadState();
			loadStep = 10;
		}
		else if(loadStep == 10) {
			// This step repeats until isResourceReady() is true, which holds the progress bar at
			// 10.
			manageNetSign();
			if(isResourceReady()) {
				loadStep = 20;
			}
		}
		else if(loadStep == 20) {
			App.getInstance().getLoadingView().setLoadNote("加载城市资源");
			GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(cityData.getSpawnPos()[0], cityData.getSpawnPos()[1]);
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().teamRoles[GameData.selfIndex]);
				layerManager.addAll(GameData.getInstance().teamRoles);
			}
			loadStep = 40;
		}
		else if(loadStep == 40) {

			// Reset first because loadCityNpcs appends each NPC id to it; otherwise ids from
			// earlier loads would pile up.
			hitBox = null;

			NpcTask[] npcTasks = loadCityNpcs();
			for(short i = 0; layerManager != null && npcTasks != null && i < npcTasks.length; i++) {
				layerManager.add(npcTasks[i]);
			}

			// Returning from a copy map, faction map or boss map, or reloading the city of a
			// pending task, puts the player back where they left instead of at the spawn point.
			if(bgShown || battleActive || Ticket || pendingTaskId == cityData.getId()) {
				// A saved position with either coordinate at 0 counts as unset and falls through
				// to placing the player by the target role.
				if(returnX != 0 && returnY != 0) {
					GameData.getInstance().teamRoles[GameData.selfIndex].x = (short)returnX;
					GameData.getInstance().teamRoles[GameData.selfIndex].y = (short)returnY;
					GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(returnDir);
					// Model types 2 and 3 force a fixed facing (0 and 1) that overrides the saved
					// direction.
					if(GameData.getInstance().teamRoles[GameData.selfIndex].animation.getType() == 2) {
						GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(0);
					}
					else if(GameData.getInstance().teamRoles[GameData.selfIndex].animation.getType() == 3) {
						GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
					}
				}
				else {
					if(bgShown) {
						ButtonGroup genialnessTemp = findPlayerAt(GameData.targetRoleId, 3);
						if(genialnessTemp != null) {
							// This local shadows the hitBox field. Without a rect, a 50x50 box is
							// assumed, so the player stands 25 px left of and 30 px below the
							// target.
							short[] hitBox = genialnessTemp.anim.getFrameBox(0, 1, 0, 0);
							if(hitBox == null) hitBox = new short[] {0, 0, 50, 50};
							GameData.getInstance().teamRoles[GameData.selfIndex].x = (short)(genialnessTemp.x - hitBox[2] / 2);
							GameData.getInstance().teamRoles[GameData.selfIndex].y = (short)(genialnessTemp.y + 30);
						}
					}
				}
				// Cleared so the next load of this same city spawns normally.
				pendingTaskId = 0;
			}

			Pet petTemp;
			// The pet follows the player and is placed 50 px left of and 50 px above them, e.g. a
			// player at (400, 300) puts the pet at (350, 250).
			if((petTemp = GameData.getInstance().petCurrent) != null) {
				GameData.getInstance().teamRoles[GameData.selfIndex].pet = petTemp;
				petTemp.battleField = GameData.getInstance().teamRoles[GameData.selfIndex];
				Animation2 anim = new Animation2();
				anim.load(petTemp.getPicPath(), "pics", 10);
				petTemp.setAnimation(anim);
				petTemp.setDirection(1);
				petTemp.setPosition(GameData.getInstance().teamRoles[GameData.selfIndex].x - 50, GameData.getInstance().teamRoles[GameData.selfIndex].y - 50);
				petTemp.setVisible(true);
				petTemp.layer = 1;
				petTemp.setAction((byte)7);

				layerManager.add(petTemp);
			}

			inputListener.onCallback(0, null);
			loadStep = 41;
		}
		else if(loadStep == 41) {
			// This again waits for resources, then spreads the list requests for all unlocked
			// cities over this step and the next: elite here, story at 60.
			manageNetSign();
			if(isResourceReady()) {
				for(int i = 1; i <= GameData.getInstance().maxCityId; i++) {
					if(!CopyMap.isEliteLoaded(i)) {
						sendGetCopyMapList(i, 1, false, 1);
					}
				}
				loadStep = 60;
			}
		}
		else if(loadStep == 60) {
			for(int i = 1; i <= GameData.getInstance().maxCityId; i++) {
				if(!CopyMap.isStoryLoaded(i)) {
					sendGetCopyMapList(i, 2, false, 1);
				}
			}

			readCityEventFile();

			if(autoPath != null) {
				Sprite[] MapObject;
				if((MapObject = getMapObjects()) != null) {
					for(short i = 0; layerManager != null && MapObject != null && i < MapObject.length; i++) {
						layerManager.add(MapObject[i]);
					}
				}
			}
			centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x, GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
			loadStep = 80;
		}
		else if(loadStep == 80) {
			initCityButtons();
			initTouchEffect();

			loadAnimations();
			openDebug(cityData.getDebugText());
			Task.taskManager.refreshStates();

			DebugLog.verboseCall(logTag, "loadCity", "updateTaskGuide()");
			updateTaskGuide2();

			BaseTask[] taskTemp = Task.taskManager.getTasks();
			for(int i = 0; taskTemp != null && i < taskTemp.length; i++) {
				DebugLog.verboseCall(logTag, "loadCity", "task=" + i + "=" + taskTemp[i].name);
			}

			// These flags only steer the return positioning of one load, so they are dropped once
			// it is done.
			bgShown = false;
			battleActive = false;
			Ticket = false;

			// Only loadPhase 2 resets the scene state here.
			if(loadPhase == 2) {
				state = 0;
			}

			loadStep = 100;
		}
		else if(loadStep == 100) {
			// The start-of-city battle and task guide are applied only when no load is pending and
			// no announcement was shown. A pending load re-arms the announcement flag instead.
			if(isLoadPending() == false) {
				if(announcementShown == false) {
					applyPendingBattle();
					enableTaskGuide();
				}

				// Guide 37 with a pending tutorial starts right after the city is loaded
				if(functionPending == false && awardReceived == false && getInstance().bgAnim != null && bgAnim.id == 37 && bgAnim.hasTutorial) {
					DebugLog.verboseCall(logTag, "loadCity", "有教学，打开教学h");
					GuideManager.start(bgAnim.id);
					bgAnim.animating = false;
					getInstance().functionPending = true;
				}
			}
			else {
				announcementShown = false;
			}

			isModal = false;

			App.getInstance().playMusic(cityData.getMusic(), 100, true);
			startWeather();

			if(instance.isIdle()) {
				PowerPanel.getCurrent().hidden = false;
				PowerPanel.getCurrent().setModeFold();
				awardClosed = true;
			}

			// maxCityId only ever grows. Function 61 becomes visible once past city 1, or in city
			// 1 for a new game.
			if(GameData.getInstance().maxCityId < this.cityData.getId()) {
				GameData.getInstance().maxCityId = this.cityData.getId();
				if(GameData.getInstance().maxCityId > 1 || (GameData.getInstance().maxCityId == 1 && isNewGame)) {
					PowerPanel.getCurrent().setFunctionVisible(61, true);
				}
			}

			GameData.getInstance().checkEquipments();

			// The faction reminder is posted only while the player has no faction (id <= 0) and
			// function 46 has no rects.
			if(PowerPanel.getCurrent().getFunctionRects(46) == null &&
					GameData.getInstance().teamRoles[GameData.selfIndex].factionId <= 0) {
				MessageManager2.getInstance().addNoticeSimple(
						"帮派",
						"亲，您当前还未加入帮派，独乐乐不如众乐乐，快去<img>/ui/menu_icon32.png</>，加入帮派和大家一起冒险吧。",
						46,
						GameData.getServerTime(),
						MessageManager2.TYPE_PRIVATE);
			}

			if(GiftMenu.getCurrentInstance() != null) {
				GiftMenu.getCurrentInstance().setVisible(true);
				GiftMenu.getCurrentInstance().refreshGiftList();
				App.getInstance().getUiManager().addWidget(GiftMenu.getCurrentInstance());
			}

			showEventReplay = false;
		}
		// Each call advances at most one stage, and the stage number doubles as the loading
		// percentage.
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	/**
	 * Loaded at most once: the task bar and start animation are each guarded by null, so the city
	 * and copy-map loaders can both call this.
	 */
	private void initCityButtons() {
		if(taskBarImage == null) {
			taskBarImage = ImageLoader.loadImage("/ui/menu_stgfr.png", 10);
			taskBarButton = new IconButton(context);
			taskBarButton.setImage(taskBarImage);
			taskBarButton.setToggle(true);
			taskBarButton.setShowPressed(false);
			leaveIcon.setImage(taskBarImage);
			taskEmptyImage = ImageLoader.loadImage("/ui/menu_stg_null.png", 10);
			if(noTaskText == null) {
				noTaskText = Graphics.createTextImage("无任务", -983296, -12183031, 2, 255, paint, 10);
			}
			closeImage = ImageLoader.loadImage("/btn/menu_close.png", 10);
			closePressImage = ImageLoader.loadImage("/btn/menu_closepress.png", 10);
			buttonImage = ImageLoader.loadImage("/btn/menu_btn01.png", 10);
			buttonPressImage = ImageLoader.loadImage("/btn/menu_btn01press.png", 10);
			altButtonImage = ImageLoader.createImage("/btn/menu_btn01.png", 10, true);
			altButtonPressImage = ImageLoader.createImage("/btn/menu_btn01press.png", 10, true);
			panelBackground = ImageLoader.loadImage("/ui/menu_bg09new.png", 10);
			roundBanner = ImageLoader.loadImage("/ui/menu_bg69.png", 10);
		}
		if(mainAnim == null) {
			mainAnim = new Animation2();
			mainAnim.load("/sys/btstart.av", "pics", 10);
			mainAnim.setPosition(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2);
			menuBackground = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
		}
		// the battle's loading phase plays the same start animation, under the same top bar
		loadingAnim = mainAnim;
		roundTitle = menuBackground;
		titleBar = menuBackground;
	}

	/**
	 * Returns null, not an empty array, when the city has no NPCs. cityIds, npcIds and positions
	 * are parallel tables indexed together.
	 */
	private NpcTask[] loadCityNpcs() {
		Vector<NpcTask> vector = new Vector<>();
		NpcTask.loadTable();
		for(int i = 0; NpcTask.cityIds != null && i < NpcTask.cityIds.length; i++) {
			if(NpcTask.cityIds[i] == cityData.getId()) {
				short npcId = NpcTask.npcIds[i];
				DebugLog.verboseCall(logTag, "loadCityNPC", "城市NPC编号为" + (int) npcId);
				short[] pos = NpcTask.positions[i];
				NpcTask npc = new NpcTask(npcId, cityData.getId(), 11);
				npc.setPosition(pos[0], pos[1]);
				npc.setVisible(true);
				vector.addElement(npc);
				hitBox = GameUtil.append(hitBox, npcId);
			}
		}
		NpcTask[] npcs = null;
		if(vector.size() > 0) {
			npcs = new NpcTask[vector.size()];
			vector.copyInto(npcs);
		}
		return npcs;
	}

	private void loadCopyMap() {
		App.getInstance().getLoadingView().setLoadNote("加载副本资源");
		if(loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(2);

			// Marks that a copy map was entered so the next city load restores the saved return
			// position.
			bgShown = true;
			appearStarted = false;

			targetSprite = null;

			loadMap(battleModel.getMapFile(), battleModel.getTileFile(), battleModel.getLayerFile(), battleModel.getObjectFile(), battleModel.getBackgroundFile(), battleModel.getExtraFile(), 12);
			loadStep = 20;
		}
		else if(loadStep == 20) {
			GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(battleModel.startPos[0], battleModel.startPos[1]);
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().teamRoles[GameData.selfIndex]);
				layerManager.addAll(GameData.getInstance().teamRoles);
			}
			centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x, GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
			battleModel.prepare();
			switchMapMode(1);
			if(battleModel != null && battleModel.hasStartEvent()) {
				DebugLog.verboseCall(logTag, "loadCopyMap", "curCopyMap.startEvent.expand=" + battleModel.startEvent.expand);
				// expand is "x,y[,alpha]". "300,200,500" centres the view on (300, 200) and sets
				// backgroundAlpha to 500. At least two fields are read.
				if(CommonUtil.isEmpty(battleModel.startEvent.expand) == false) {
					String[] picAndPoint = GameUtil.split(battleModel.startEvent.expand, ",");
					awardShown = true;
					expandX = GameUtil.parseInt(picAndPoint[0]);
					expandY = GameUtil.parseInt(picAndPoint[1]);
					centerView(expandX, expandY, Graphics.getScreenWidth(), Graphics.getScreenHeight());
					if(picAndPoint.length >= 3) {
						animating = true;
						backgroundAlpha = GameUtil.parseLong(picAndPoint[2]);
					}
				}
			}

			loadStep = 40;
		}
		else if(loadStep == 40) {
			loadCopyObjects();
			if(battleModel.getTaskRoleCount() > 0) {
				ButtonGroup genialnessTemp = findPlayerAt(battleModel.getTaskRoleCount() - 3, 5);
				if(genialnessTemp != null) {
					// The player is put 150 px left of the located task role's hitBox[0].
					GameData.getInstance().teamRoles[GameData.selfIndex].x = (short)(((ChaseSprite)genialnessTemp).hitBox[0] - 150);
					centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x, GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
				}
				// Task roles use ids offset by -3, so a count of 2 hides roles -3 and -2 until
				// events reveal them.
				for(byte i = 0; i < battleModel.getTaskRoleCount(); i++) {
					ButtonGroup group;
					if((group = findPlayerAt(i - 3, 5)) != null) {
						group.setVisible(false);
					}
				}
			}

			Pet petTemp;
			if((petTemp = GameData.getInstance().petCurrent) != null) {
				petTemp.battleField = GameData.getInstance().teamRoles[GameData.selfIndex];
				Animation2 anim = new Animation2();
				anim.load(petTemp.getPicPath(), "pics", 10);
				petTemp.setAnimation(anim);
				petTemp.setDirection(1);
				petTemp.setPosition(GameData.getInstance().teamRoles[GameData.selfIndex].x - 50, GameData.getInstance().teamRoles[GameData.selfIndex].y - 50);
				petTemp.setVisible(true);
				petTemp.layer = 1;
				petTemp.setAction((byte)7);
				layerManager.add(petTemp);
			}

			loadStep = 60;
		}
		else if(loadStep == 60) {
			loadStep = 80;
		}
		else if(loadStep == 80) {
			Image pic = ImageLoader.loadImage(cityData.getLeaveIconPath(), 12);
			leaveButton = new IconButton(context);
			leaveButton.setImage(pic);
			leaveButton.setListener(new AcceptButtonListener(this));
			leaveButton2 = leaveButton;
			initCityButtons();
			initTouchEffect();

			if(privilegeIcon == null) {
				privilegeIcon = ImageLoader.loadImage("/ui/menu_icon54.png", 10);
				cornerIcon = new IconButton(context);
				cornerIcon.setImage(privilegeIcon);
				cornerIcon.setListener(new MenuButtonListener(this));
			}

			hideTaskGuide();

			loadStep = 100;
		}
		else if(loadStep == 100) {
			if(battleModel != null && battleModel.hasStartEvent()) {
				executeStartEvent();
			}
			App.getInstance().playMusic(instance.battleModel.music, 100, true);

			if(instance.isIdle()) {
				PowerPanel.getCurrent().setModeFold();
			}

			isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	/**
	 * With a start event, every object is added hidden so the event decides when each appears.
	 */
	private void loadCopyObjects() {
		Sprite[] objects = battleModel.getObjects();
		for(short i = 0; layerManager != null && objects != null && i < objects.length; i++) {
			if(battleModel != null && battleModel.hasStartEvent()) {
				objects[i].setVisible(false);
			}
			layerManager.add(objects[i]);
		}
	}

	private void loadFactionMap() {
		App.getInstance().getLoadingView().setLoadNote("加载帮派地图资源");
		if(loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(3);
			appearStarted = false;

			targetSprite = null;

			loadMap(null, Faction.mapName, null, null, null, null, 22);
			loadStep = 20;
		}
		else if(loadStep == 20) {
			// battleActive is false on the first entry, which uses the faction map entry point.
			// Once set below, later loads restore menuX/menuY and use menuWidth as the facing.
			if(!battleActive) {
				GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(Faction.enterPos[0], Faction.enterPos[1]);
				GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
			}
			else {
				GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(menuX, menuY);
				GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(menuWidth);
			}
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().teamRoles[GameData.selfIndex]);
			}
			centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x, GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());

			Pet petTemp;
			if((petTemp = GameData.getInstance().petCurrent) != null) {
				petTemp.battleField = GameData.getInstance().teamRoles[GameData.selfIndex];
				Animation2 anim = new Animation2();
				anim.load(petTemp.getPicPath(), "pics", 10);
				petTemp.setAnimation(anim);
				petTemp.setDirection(1);
				petTemp.setPosition(GameData.getInstance().teamRoles[GameData.selfIndex].x - 50, GameData.getInstance().teamRoles[GameData.selfIndex].y - 50);
				petTemp.setVisible(true);
				petTemp.layer = 1;
				petTemp.setAction((byte)7);
				layerManager.add(petTemp);
			}

			loadFactionOtherPlayers();

			loadStep = 40;
			battleActive = true;
		}
		else if(loadStep == 40) {
			// Each npcPos row is {npcId, x, y}.
			for(short i = 0; layerManager != null && Faction.npcPos != null && i < Faction.npcPos.length; i++) {
				int npcId = Faction.npcPos[i][0];
				DebugLog.verboseCall(logTag, "loadFactionMap", "帮派地图NPC编号为" + npcId);
				NpcTask npc = new NpcTask(npcId, cityData.getId(), 22);
				npc.setPosition(Faction.npcPos[i][1], Faction.npcPos[i][2]);
				npc.setVisible(true);
				layerManager.add(npc);
			}

			loadStep = 60;
		}
		else if(loadStep == 60) {
			loadStep = 80;
		}
		else if(loadStep == 80) {
			Image pic = ImageLoader.loadImage(cityData.getLeaveIconPath(), 22);
			factionButton = new IconButton(context);
			factionButton.setImage(pic);
			factionButton.setListener(new MapButtonListener(this));

			initTouchEffect();

			hideTaskGuide();

			loadStep = 100;
		}
		else if(loadStep == 100) {
			App.getInstance().playMusic(Faction.mapMusic, 100, true);

			PowerPanel.getCurrent().setModeFold();
			PowerPanel.getCurrent().hidden = false;
			state = 0;
			isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	private int getSceneIndex() {
		return sceneIndex;
	}

	/**
	 * Returns false when there is no start event. NPC groups 1 and 7 are hidden before the event
	 * runs.
	 */
	private boolean executeStartEvent() {
		boolean started = true;
		if(battleModel != null && battleModel.hasStartEvent()) {
			if(eventRunner == null) {
				eventRunner = new EventRunner();
			}
			setNpcVisible((byte)1, false, false);
			setNpcVisible((byte)7, false, false);
			eventRunner.start(battleModel.startEvent);
		}
		else {
			started = false;
		}
		return started;
	}

	/**
	 * Returns false when there is no end event. It parses expand like the start event but hides
	 * only NPC group 1.
	 */
	private boolean executeEndEvent() {
		boolean started = true;
		if(battleModel != null && battleModel.hasEndEvent()) {
			DebugLog.verboseCall(logTag, "executeEndEvent", "curCopyMap.endEvent.expand=" + battleModel.endEvent.expand);
			if(CommonUtil.isEmpty(battleModel.endEvent.expand) == false) {
				String[] picAndPoint = GameUtil.split(battleModel.endEvent.expand, ",");
				awardShown = true;
				expandX = GameUtil.parseInt(picAndPoint[0]);
				expandY = GameUtil.parseInt(picAndPoint[1]);
				centerView(expandX, expandY, Graphics.getScreenWidth(), Graphics.getScreenHeight());
				if(picAndPoint.length >= 3) {
					animating = true;
					backgroundAlpha = GameUtil.parseLong(picAndPoint[2]);
				}
			}
			if(eventRunner == null) {
				eventRunner = new EventRunner();
			}
			setNpcVisible((byte)1, false, false);
			eventRunner.start(battleModel.endEvent);
		}
		else {
			started = false;
		}
		return started;
	}

	private void loadWorldMap() {
		App.getInstance().getLoadingView().setLoadNote("加载大地图资源");
		// With a task target the overlay also gets routeTo. This loader jumps straight from 0 to
		// 100.
		if(loadStep == 0) {
			if(hasTaskTarget) {
				overlay = new SubView(context, Graphics.getScreenWidth(), Graphics.getScreenHeight(), routeRegion, routeFrom, routeTo, routeCurrent, PopupItemListener);
			}
			else {
				overlay = new SubView(context, Graphics.getScreenWidth(), Graphics.getScreenHeight(), routeRegion, routeFrom, routeCurrent, PopupItemListener);
			}
			loadStep = 100;
		}
		else if(loadStep == 100) {
			hideTaskGuide();

			// The world map runs in state 38 rather than state 0.
			state = 38;
			isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	private void loadBossResources() {
		if(BossMapScreen.bossType == BossMapScreen.bossTypeThree) {
			App.getInstance().getLoadingView().setLoadNote("加载帮派boss资源");
		}
		else {
			App.getInstance().getLoadingView().setLoadNote("加载世界boss资源");
		}
		if(loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(4);

			appearStarted = false;

			targetSprite = null;

			// bossType is 1-based, so type 1 reads index 0 of the boss tables.
			loadMap(null, GameData.getInstance().worldBossMaps[BossMapScreen.bossType - 1], null, null, null, null, 25);
			loadStep = 20;
		}
		else if(loadStep == 20) {
			GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(GameData.getInstance().enterPos[0], GameData.getInstance().enterPos[1]);
			GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().teamRoles[GameData.selfIndex]);
			}

			centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x, GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());

			loadStep = 40;
			// Marks that a boss map was entered so the next city load restores the saved return
			// position.
			Ticket = true;
		}
		else if(loadStep == 40) {
			// The boss stands at the centre of worldBossRange {x, y, w, h}. For example, {100, 40,
			// 60, 80} gives (130, 80).
			short[] bossHead = {(short)(GameData.getInstance().worldBossRange[0] + GameData.getInstance().worldBossRange[2] / 2), (short)(GameData.getInstance().worldBossRange[1] + GameData.getInstance().worldBossRange[3] / 2)};

			Animation2 bossTx = new Animation2();
			bossTx.load(GameData.getInstance().worldBossHeads[BossMapScreen.bossType - 1], "pics", 25);
			ChaseSprite sprite = new ChaseSprite();
			sprite.id = -1;
			sprite.setAnimation(bossTx);
			sprite.setPosition(bossHead[0], bossHead[1]);
			sprite.pathBounds = new short[] {bossHead[0], bossHead[1]};
			byte index = (byte)CommonUtil.randomInt(0, 1);
			sprite.setDirection(0);
			sprite.setStep(ChaseSprite.STEP_SIZE);

			sprite.hitBox = GameData.getInstance().worldBossRange;
			sprite.touching = GameData.getInstance().worldBossMove;

			sprite.tileCoords = new int[] {GameData.getInstance().enemyNums[BossMapScreen.bossType - 1]};
			sprite.spriteCoords = GameData.getInstance().enemyPos;
			layerManager.add(sprite);

			loadStep = 60;
		}
		else if(loadStep == 60) {
			// This step repeats until the boss screen instance exists, then enters its stage once.
			BossMapScreen.getInstance(context);
			if(BossMapScreen.currentInstance() != null) {
				BossMapScreen.currentInstance().onEnterStage();
				loadStep = 70;
			}
		}
		else if(loadStep == 70) {
			if(BossMapScreen.currentInstance() != null) {
				BossMapScreen.currentInstance().requestJoinData();
			}

			// Join data is re-requested on every call until the screen reports needsRefresh.
			if(BossMapScreen.currentInstance().needsRefresh) {
				loadStep = 80;
			}
		}
		else if(loadStep == 80) {
			initTouchEffect();
			hideTaskGuide();
			loadStep = 100;
		}
		else if(loadStep == 100) {
			App.getInstance().playMusic(GameData.getInstance().worldBossMusic, 100, true);

			// Unlike the other maps, the power panel stays hidden on boss maps.
			PowerPanel.getCurrent().hidden = true;
			state = 0;
			isModal = false;

			GuideManager.trigger(2, 47, 0);
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	/*
	 * 加载战斗数据
	 */
	private void loadBattleStep() {
		// The enemy box counter is used only in step 60.
		int i1 = 0;
		if (quickBattle) {
			battle = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(),
					selfBoxes, battleSelfPos,Pet.getBattlePets(), enemyBoxes, enemyPos, null,
					battleModel.getBattleParam(battleModel.index), battleCallback);
			
			// Each call advances one stage: 0, 20, 40, 60, 80, then 100 sets loadStage to 1.
			loadStep = 100;
		}if (loadStep == 0) {
			loadStep += 20;
		} else if (loadStep == 20) {
			// Both buttons are created together on first use, so menuPanel is non-null whenever
			// background is. Visibility is still reset on every load.
			if(background ==null){
				
				menuPanel = new Button2(context);
				menuPanel.setText("输出");
				menuPanel.setImage(buttonImage);
				menuPanel.setPressedImage(buttonPressImage);
				menuPanel.setListener(new OutputClickListener(this));
				background = new Button2(context);
				background.setText("跳过");
				background.setImage(buttonImage);
				background.setPressedImage(buttonPressImage);
				background.setListener(new SkipClickListener(this));
			}
			
			menuPanel.setVisible(showOutput);
			background.setVisible(false);
			loadStep += 20;
		} else if (loadStep == 40) {
			selfBoxes = null;
			{
				battleSelfPos = Formation.getPositions(GameData.getInstance().teamRoles[GameData.selfIndex]);
				battleSelfIds = Formation.getRoleIds(GameData.getInstance().teamRoles[GameData.selfIndex]);
				for (int i = 0; i < battleSelfPos.length; i++) {
					AttributeNames role = GameData.getInstance().findRoleById(GameData.getInstance().teamRoles,
							battleSelfIds[i]);
					DebugLog.verboseCall(logTag,"loadBattle","我方阵位排序前数据，位置"+battleSelfPos[i]+"，人id="+battleSelfIds[i]+"，人编号="+role.getNum()+"，人名="+role.name);
				}
				int[] is=new int[9];
				int[] jis=new int[9];

				// 按阵位1~9重新排序
				for (int i = 1; i <= 9; i++) {

					for (int j = 0; j < battleSelfPos.length; j++) {
						if(i==battleSelfPos[j]){

							is[i-1]=1;
							jis[i-1]=battleSelfIds[j];
							// The break keeps the first id found for this position.
							break;
						}
					}
				}
				battleSelfPos=null;
				battleSelfIds=null;
				for (int i = 1; i <= 9; i++) {
					if(is[i-1]==1){
						battleSelfPos = GameUtil.appendInt(battleSelfPos,i);
						battleSelfIds = GameUtil.appendInt(battleSelfIds, jis[i-1]);
					}
				}

				for (int i = 0; i < battleSelfPos.length; i++) {
					AttributeNames role = GameData.getInstance().findRoleById(GameData.getInstance().teamRoles,
							battleSelfIds[i]);
					DebugLog.verboseCall(logTag,"loadBattle","我方阵位排序后数据，位置"+battleSelfPos[i]+"，人id="+battleSelfIds[i]+"，人编号="+role.getNum()+"，人名="+role.name);
				}
				AttributeNames[] roles = GameData.getInstance().getBattleRolesByIds(GameData.getInstance().teamRoles,
						battleSelfIds);
				if (roles != null) {
					// Sized to the roles found. A null role leaves its slot null, and selfBoxes
					// stays null when no role is found.
					selfBoxes = new CharacterData[roles.length];
				}else {
					DebugLog.verboseCall(logTag, "loadBattle", "我方入战人物为空");
				}
				Formation powerPlan = Formation.getActive(GameData.getInstance().teamRoles[GameData.selfIndex]);
				DebugLog.verboseCall(logTag, "loadBattle", "当前启用的阵法"+powerPlan);
				for (int i = 0; selfBoxes != null && i < selfBoxes.length; i++) {
					AttributeNames role = roles[i];
					if (role != null) {
					selfBoxes[i] = new CharacterData();
					selfBoxes[i].number = role.getNum();
					selfBoxes[i].name = role.name;
					selfBoxes[i].level = role.getLevel();
					selfBoxes[i].prof = role.getProfession();
					selfBoxes[i].special = false;
					selfBoxes[i].hp = role.getCurrentHp();
					selfBoxes[i].mom = 0;
					selfBoxes[i].maxHp = role.maxHp(true, false);
					selfBoxes[i].commonAtk = role.commonAttack(true);
					selfBoxes[i].commonDef = role.commonDefense(true);
					selfBoxes[i].speed = role.speedWith(true);
					selfBoxes[i].skillNum = role.skillNum;
					selfBoxes[i].hit = role.hitWith(true);
					selfBoxes[i].description = AttributeNames.descriptionOf(role.getNum());
					selfBoxes[i].crit = role.critWith(true);
					selfBoxes[i].dodge = role.dodgeWith(true);
					selfBoxes[i].blocking = role.blockingWith(true);
					selfBoxes[i].tough = role.toughWith(true);
					selfBoxes[i].destroy = role.destroyWith(true);
					selfBoxes[i].kill = role.killWith(true);
					selfBoxes[i].magic = role.magicValue();
					selfBoxes[i].skillAtk = role.skillAttack(true);
					selfBoxes[i].magicAtk = role.magicAttack(true);
					selfBoxes[i].skillDef = role.skillDefense(true);
					selfBoxes[i].magicDef = role.magicDefense(true);
					selfBoxes[i].force = role.forceValue();
					selfBoxes[i].skill = role.skillValue();

					selfBoxes[i].star = 0;
					selfBoxes[i].skillTable = null;
					String text = "";
					if (role.detailLines != null) {
						for (int k = 0; k < role.detailLines.length; k++) {
							// Every line ends with CRLF, so {"A","B"} gives "A\r\nB\r\n".
							text += role.detailLines[k] + "\r\n";
						}
					}

					selfBoxes[i].id = text;
					}
				}
				loadStep += 20;
			}
		} else if (loadStep == 60)
		{
			 if(enemyInfo!=null)
			 {
				// Enemy data from enemyInfo replaces the defaults of ids 1..5 at positions 10..14,
				// and it stays in these fields for later loads.
				enemyIds = enemyInfo.enemyIds;
				enemyPos = enemyInfo.enemyPos;
			 }
			DebugLog.dumpInts(logTag,"loadBattle",enemyIds,"敌方编号");
			DebugLog.dumpInts(logTag,"loadBattle",enemyPos,"敌方阵位数据");
			if(!Ticket)
			{
				// In Ticket mode the enemy boxes are not rebuilt, and the ones from the previous
				// load are kept.
				enemyBoxes = new CharacterData[enemyIds.length];
				for (; i1 < enemyBoxes.length; i1++) {
					enemyBoxes[i1] = new CharacterData(enemyIds[i1]);
					enemyBoxes[i1].actionRange = 17;
				}
			}

			loadStep += 20;
		} else if (loadStep == 80) {
			DebugLog.verboseCall(logTag, "loadBattle", "我方入战人物selfBox="+selfBoxes);
			DebugLog.verboseCall(logTag, "loadBattle", "我方入战人物battleSelfPos="+battleSelfPos);
			DebugLog.verboseCall(logTag, "loadBattle", "敌方enemyBox="+enemyBoxes);
			DebugLog.verboseCall(logTag, "loadBattle", "敌方enemyPos="+enemyPos);
			battle = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(),
					selfBoxes, battleSelfPos,Pet.getBattlePets(), enemyBoxes, enemyPos, null,
					battleModel.getBattleParam(battleModel.index), battleCallback);
			
			loadStep += 20;
		} else if (loadStep == 100) {
			loadStage = 1;
		}
	}

	/**
	 * 刷新任务引导
	 */
	void updateTaskGuide2() {
		BaseTask itemToDisplay = null;
		BaseTask[] everydayTasks = Task.taskManager.getTasks();
		for (int i = 0; everydayTasks != null && i < everydayTasks.length; i++) {
			if (((Task) everydayTasks[i]).state == 2 && ((Task) everydayTasks[i]).finished) {
				itemToDisplay = everydayTasks[i];
				break;
			}
		}
		// Fallback order: the first mainline task that is in state 1 or 2 and can be accepted,
		// then the first task in state 2, then the first acceptable task in state 1, then the
		// first task of all. The first pass above is only for tasks in state 2 that are finished.
		if(itemToDisplay==null)
		{
			BaseTask[] mainlineTasks = Task.taskManager.getTasksByState((byte)1);
			boolean Mandatory = true;
			if(mainlineTasks!=null)
			{
				if((((Task) mainlineTasks[0]).state == 2 || ((Task) mainlineTasks[0]).state == 1)&&(((Task) mainlineTasks[0]).isLevelReached()))
				{
					itemToDisplay = mainlineTasks[0];
					Mandatory = false;
				}
			}
			
			if(Mandatory)
			{
			 everydayTasks = Task.taskManager.getTasks();
			 for (int i = 0; everydayTasks != null && i < everydayTasks.length; i++) {
	
					if (((Task) everydayTasks[i]).state == 2) {
	
						itemToDisplay = everydayTasks[i];
						break;
					}
	
			}
			if((itemToDisplay==null)&&(everydayTasks!=null))
			{
			 for (int i = 0; everydayTasks != null && i < everydayTasks.length; i++) {
	
					if (((Task) everydayTasks[i]).state == 1 && ((Task) everydayTasks[i]).isLevelReached()) {
	
						itemToDisplay = everydayTasks[i];
						break;
					}
			}
			}
	
	
	
			if ((itemToDisplay == null)&&(everydayTasks!=null)) {
	
				itemToDisplay = everydayTasks[0];
	
			}
			}
		}
		
		boolean needsUpdate = true;

		if (itemToDisplay != null) {
			// Counts as a change only when a previous task exists and its id differs; with
			// npcDialogData null, unchanged guides do not trigger a refresh.
			boolean taskChanged = (npcDialogData != null)
					&& (npcDialogData.getId() != itemToDisplay.getId());

			int[] taskGuides = ((Task) itemToDisplay).getNextTarget();
			if (taskGuides != null) {

				if (taskGuideIds != null) {
					if (taskGuides.length == taskGuideIds.length) {
						boolean mismatch = false;
						for (byte i = 0; i < taskGuides.length; i++) {

							if (taskGuides[i] != taskGuideIds[i]) {
								mismatch = true;
								break;
							}

						}
						if (mismatch) {
							taskGuideIds = taskGuides;
						} else {
							// 引导数据未变，仅当任务切换时才刷新
							needsUpdate = taskChanged;
						}
					} else {
						taskGuideIds = taskGuides;
					}
				} else {
					taskGuideIds = taskGuides;
				}

			} else {
				taskGuideIds = null;
			}
		} else {
			// With no task to show, the head is cleared only if guides were shown before;
			// otherwise nothing is redone.
			if (taskGuideIds == null) {
				needsUpdate = false;
			}
			taskGuideIds = null;
		}
		if (needsUpdate) {
			if (taskGuideIds != null) {
				DebugLog.verboseCall(logTag, "updateTaskGuide", "更新右上角任务引导");
				npcDialogData = (Task) itemToDisplay;
				

				String str_imageURL = ((Task) itemToDisplay).getHeadPath();
				DebugLog.verboseCall(logTag, "updateTaskGuide", "任务名=" + ((Task) itemToDisplay).getTitle());
				DebugLog.verboseCall(logTag, "updateTaskGuide", "任务图像=" + str_imageURL);
				Image topTip = ImageLoader.loadImage(str_imageURL, 11);
				String str_nameOfTaskGuide = ((Task) itemToDisplay).getDescription();
				DebugLog.verboseCall(logTag, "updateTaskGuide", "str_nameOfTaskGuide=" + str_nameOfTaskGuide);
				setTaskHead(topTip, str_nameOfTaskGuide);

			} else {
				npcDialogData = null;
				DebugLog.verboseCall(logTag, "updateTaskGuide", "无右上角任务引导了");
				setTaskHead((Image)null, (String)null);

			}

		}

	}

	/**
	 * 初始化触控特效
	 */
	private void initTouchEffect() {
		if (touchPointAnim == null) {
			touchPointAnim = new Animation2();
			touchPointAnim.load("/sys/touch_pnt.av", "pics", 10);

			guideTarget = new ButtonGroup();
			guideTarget.setAnimation(touchPointAnim);
			guideTarget.setVisible(false);
		}

		// Append runs on every call, while the animation and target are created only once.
		layerManager.append(guideTarget);
	}

	/**
	 * 延迟到期后重新加载数据
	 */
	private void checkPendingRefresh() {
		// Fires only once more than refreshDelay (500 ms) has passed. The flag is cleared before
		// reloading, so each request reloads once.
		if (pendingRefresh && System.currentTimeMillis() - refreshTime > refreshDelay) {
			pendingRefresh = false;
			refreshTime = 0L;
			reloadData(battleModel.getNextParam(battleModel.index));
		}
	}

	private void loadBoxAni() {
		if (boxAni == null) {
			DebugLog.verboseCall(logTag, "loadBoxAni", "loadBoxAni");
			boxAni = new Animation2();
			boxAni.load("/sys/boxani.av", "pics", 10);
			boxAni.setAction(0);
			boxAni.setFrame(0);
		}
	}

	private void enableTaskGuide() {
		showSpeech = true;
		clearMapObjects();
	}

	/**
	 * 引导任务
	 */
	private void hideTaskGuide() {
		showSpeech = false;
		// Restores full opacity and stops both fade counters, so the next show starts from a known
		// state.
		paint.setAlpha(255);
		countingUp = false;
		countingDown = false;
	}

	/**
	 * 场景滚动
	 */
	private void updateScroll() {
		if (awardOpen) {

			// Moves 15 px per call. Opening slides the banner down until it rests 5 px below the
			// screen. Closing slides it up until its bottom meets the screen's bottom edge.
			this.bannerY += 15;
			if (this.bannerY >= Graphics.getScreenHeight() + 5) {
				bannerY = Graphics.getScreenHeight() + 5;
				awardOpen = false;
			}
		} else if (awardClosed) {
			this.bannerY -= 15;
			if (this.bannerY <= Graphics.getScreenHeight() - roundBanner.getHeight()) {
				this.bannerY = Graphics.getScreenHeight() - roundBanner.getHeight();
				awardClosed = false;
			}

		}

	}

	private NpcTask findNpcAt(short[] args) {

		for (short i = 0; (layerManager != null) && (layerManager.layers != null) && (i < layerManager.layers.length); i++) {
			Sprite layer =  this.layerManager.layers[i];
			if ((layer != null)&&(layer.kind == 1)) {
			
				ButtonGroup headIndex = (ButtonGroup) layer;
				if(headIndex.getType() == 3)
				{
					NpcTask npc =(NpcTask) headIndex;
					if (npc.contains(args)) 
					{
						return npc;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Built once by getInstance(Context) when the game is entered: the after-login loader
	 * (Navigator -3) runs first, and ends by switching to the city.
	 */
	CityScene(Context context) {
		this.context = context;
		initPaint();
		isModal = true;
		Navigator = -3;
		// The task frame at the top right: setTaskHead shows it with the task head, which can come
		// with the task list before the city is built; its picture comes with the city's buttons.
		leaveIcon = new IconButton(context);
		// The game is entered: the game view draws the scene (its loader under the loading screen), no longer the login screen.
		GLGameView.currentState = GLGameView.gameState;
		MainView.getInstance().currentView = null;
		App.getInstance().getLoadingView().setLoadingPercent(0);
	}

	/** Drops the scene on logout, releasing what it holds; the next getInstance(Context) builds a new one. */
	public static void clear() {
		if (instance != null) {
			instance.releaseResources();
		}
		instance = null;
	}

	/** A request's reply (or its failure) for the network response listener: state 1 carries data to apply, 2 is done. */
	static void notifyResult(CityScene scene, int id, int state, String data) {
		scene.setEvent(id, state, data);
	}

	static void handleAcceptedTask(CityScene scene, Task task) {
		scene.startAcceptTaskAni(task);
	}

	static void handleCompletedTask(CityScene scene, BaseTask task, NpcTask npc) {
		scene.ListenerImpl = npc;
		scene.startCompleteTaskAni(task, null);
	}

	public static CityScene getInstance() {
		return instance;
	}

	/**
	 * The first Context given creates the single instance, and later Contexts are ignored. The
	 * no-argument getter returns null until this has run once.
	 */
	public static CityScene getInstance(Context param) {
		if (instance == null) {
			instance = new CityScene(param);
		}
		return instance;
	}

	private void setNpcVisible(byte npcId, boolean visible, boolean removeIfHidden) {
		short i = 0;
		if (layerManager != null) {
			for (i = 0; (layerManager.layers != null)
					&& (i < layerManager.layers.length); i++) {
				Sprite layer =  this.layerManager.layers[i];
				if ((layer != null)&&(layer.kind == 1)) {
					ButtonGroup type = (ButtonGroup) layer;
					DebugLog.verboseCall(logTag, "setNpcVisible", "前"+type.getNpcNo());
				}
			}
			boolean changed =false;
			for (i = 0; (layerManager.layers != null)&& (i < layerManager.layers.length); i++) {
				Sprite layer =  this.layerManager.layers[i];
				if ((layer != null)&&(layer.kind == 1)) {
					ButtonGroup hideIfTypeMatches = (ButtonGroup) layer;
					// Matches on getType(), not on the NPC number. Layers are removed only when
					// they end up hidden and removeIfHidden is set.
					if (hideIfTypeMatches.getType() == npcId) {
						hideIfTypeMatches.setVisible(visible);
						if ((!hideIfTypeMatches.isVisible()) && removeIfHidden) {
							// Matching slots are only nulled during the loop and compacted once
							// afterwards, so indices stay valid while iterating.
							this.layerManager.layers[i] = null;
							changed = true;
						}
					}
				}
			}
			if (changed) {
				layerManager.compact();
			}
			for (i = 0; (layerManager.layers != null) && (i < layerManager.layers.length); i++) {
				Sprite layer =  this.layerManager.layers[i];
				if ((layer != null)&&(layer.kind == 1)) {
					ButtonGroup type = (ButtonGroup) layer;
					DebugLog.verboseCall(logTag, "setNpcVisible", "后"+type.getNpcNo());
				}
			}
		}
	}

	private void walkTo(int x, int y, Sprite myLayer, MotionEvent mpe) {
		DebugLog.verboseCall(logTag, "walkTo", "x="+x+",y="+y+",myLayer="+myLayer);
		int x1;
		if (!bgShown) {
			targetSprite = null;
			if (myLayer != null) {
				this.autoWalkShowing = true;
				targetSprite = myLayer;
			} else {
				this.autoWalkShowing = false;
				if (this.layerManager != null) {
					// A 50x50 box centred on the touch point. For example, a touch at (200,300)
					// gives {175,275,50,50}. NPCs are tried first; only if none is hit are type-6
					// layers and player roles searched.
					short[] args = { (short) (x - 25), (short) (y - 25), 50, 50 };
					targetSprite = findNpcAt(args);
					if (targetSprite == null){
						Sprite[] selected = null;
						for (short i = 0; layerManager.layers != null && i < layerManager.layers.length; i++) {
							Sprite layer = layerManager.layers[i];
							if (layer != null && layer.kind == 1 && ((ButtonGroup)layer).getType() == 6) {
								selected = CommonUtil.append(
										selected, layerManager.layers[i]);
							}
						}
						for (short i = 0; GameData.getInstance().teamRoles != null
								&& i < GameData.getInstance().teamRoles.length; i++) {
							selected = CommonUtil.append(
									selected, GameData.getInstance().teamRoles[i]);
						}
						targetSprite = this.layerManager.findAt(args, selected, 2);
					}
					DebugLog.verboseCall(logTag,"walkTo","触摸到"+(targetSprite != null ? ((ButtonGroup) targetSprite).name+"编号"+
							((ButtonGroup)targetSprite).getNpcNo() : targetSprite));
				}
			}

			if (targetSprite != null) {
				// The stop point is half the frame width to the side of the sprite where the
				// player stands, 30 below its y. With the default width of 50 the offset is 25.
				short[] correctArgs = this.targetSprite.animation.getFrameRect(0, 0);
				if (correctArgs == null) {
					correctArgs = new short[]{0, 0, 50, 50};
				}
			
					if (GameData.getInstance().teamRoles[GameData.selfIndex].x >= this.targetSprite.x) 
					{
						short xLocal = (short) this.targetSprite.x;
						targetX = xLocal + correctArgs[2] / 2;
						targetY = this.targetSprite.y + 30;
					} 
					else 
					{
						targetX = this.targetSprite.x - correctArgs[2] / 2;
						targetY = this.targetSprite.y + 30;
					}


					// x1 is passed to moveTo: 0 when the stop point is at or right of the sprite,
					// 1 when left of it, and -1 for a plain walk to the touch point.
					if (targetX >= this.targetSprite.x) {
						x1 = 0;
					} else {
						x1 = 1;
					}
				
			} else {
				this.targetX = x;
				this.targetY = y;
				x1 = -1;
			}
		} else {
			ButtonGroup targetRole = null;
			if(battleModel != null)
			{
				targetRole = findPlayerAt(battleModel.getId() - 3, 5);
				if ((targetRole != null) && (!targetRole.isVisible())) {
					targetRole = null;
				}
				}

			targetX = x;
			targetY = y;

			if ((targetRole != null) && (targetRole instanceof ChaseSprite)) {
				ChaseSprite archer = (ChaseSprite) targetRole;

				if (archer.hitBox != null) {
					short roleLeftX = archer.hitBox[0];
					int roleRightX = roleLeftX + archer.hitBox[2];

					// The target x is clamped to the right edge of the chase sprite's range, that
					// is, rangeRect x plus width.
					if (roleRightX < this.targetX) {
						this.targetX = roleRightX;
					}
				}
			}
			x1 = -1;
		}

		this.walking = true;
		if (this.guideTarget != null) {
			guideTarget.setPosition(targetX, targetY);
			guideTarget.setVisible(true);
		}

		if(!Ticket)
		{
			PowerPanel.getCurrent().setModeFold();
		}
		awardClosed = true;

		GameData.getInstance().teamRoles[GameData.selfIndex].inSpecialArea = false;
		short[] mSize = background2 != null ? background2.getArea(1) : null;
		if (mSize != null) {
			// Areas are flat quadruples (x, y, w, h). The target is treated as a 1x1 rect, so the
			// flag is set when the target point falls in any type-1 area.
			for (int j = 0; j < mSize.length; j += 4) {
				if (GameUtil.rectIntersects(mSize[j], mSize[j + 1], mSize[j + 2],
						mSize[j + 3], this.targetX, targetY, 1, 1)) {
					GameData.getInstance().teamRoles[GameData.selfIndex].inSpecialArea = true;
					break;
				}
			}
		}

		if (Navigator == -5) {
			if ((CityScene.getInstance().Ticket)
					&& (BossMapScreen.currentInstance() != null)
					&& (BossMapScreen.currentInstance().state != 2)
					&& ((BossMapScreen.reviveTimer != null)
							|| (BossMapScreen.startTimer != null))) {
				// startX holds the player's y and startY the x limit, so the map's right edge is
				// moveRange[0]+moveRange[2]. When the player is at or below bossPanelPos[1], the panel
				// width is taken off. For example, 0+960-200 gives 760.
				short startX = GameData.getInstance().teamRoles[GameData.selfIndex].posY;
				int startY = GameData.getInstance().moveRange[0]
						+ GameData.getInstance().moveRange[2];
				if ((BossMapScreen.currentInstance().bossPanelPos != null)
						&& (startX >= BossMapScreen.currentInstance().bossPanelPos[1])) {
					startY = (int) (startY - BossMapScreen.currentInstance().bossPanelPos[0]);
				}

				if (this.targetX > startY) {
					this.targetX = startY;
					GameData.getInstance().teamRoles[GameData.selfIndex].blocked = true;

					if (mpe != null) {
						// The notice appears once per touch
						// rather than on every move event.
						if (mpe.getAction() == MotionEvent.ACTION_DOWN) {
							if (BossMapScreen.startTimer != null) {
								MessageBox.show("提示", "尚未开始！",
										null);
							} else {

								MessageBox.show("提示", "复活中！",
										null);
							}
						}

					}

				}

			}
		} else if (Navigator == -6) {
			if ((CityScene.getInstance().Ticket)
					&& (FieldBossView.getInstance() != null)
					&& (FieldBossView.getInstance().state != 3) 
					&& (FieldBossView.currentBoss != null) 
					&& ((FieldBossView.reviveTimer != null) 
					&& (!FieldBossView.reviveTimer.isFinished()))) {
				short startX = GameData.getInstance().teamRoles[GameData.selfIndex].posY;
				int startY = everydayBossInfo.winSteps[0]
						+ everydayBossInfo.winSteps[2];
				if ((FieldBossView.getInstance().hpBarPos != null)
						&& (startX >= FieldBossView.getInstance().hpBarPos[1])) {
					startY = (int) (startY - FieldBossView.getInstance().hpBarPos[0]);
				}

				if (this.targetX > startY) {
					this.targetX = startY;
					GameData.getInstance().teamRoles[GameData.selfIndex].blocked = true;

					if (mpe != null) {
						if (mpe.getAction() == MotionEvent.ACTION_DOWN) {
							
								MessageBox.show("提示", "复活中！",
										null);
							

						}

					}

				}

			}

		}

		GameData.getInstance().teamRoles[GameData.selfIndex].moveTo(targetX, targetY, x1);


	}

	private void setEvent(int event, int isVisible, String selectedSprite) {
		// eventIds, eventValues and eventNames are parallel and always grow together. A known
		// event is updated in place, and a new one is appended to all three.
		int i = CommonUtil.indexOf(this.eventIds, event);
		if (i >= 0) {
			this.eventValues[i] = (byte) isVisible;
			this.eventNames[i] = selectedSprite;
		} else {
			this.eventIds = GameUtil.appendInt(this.eventIds, event);
			this.eventValues = GameUtil.appendByte(this.eventValues,
					isVisible);
			this.eventNames = GameUtil
					.appendString(this.eventNames, selectedSprite);
		}
	}

	private void sendGetCopyMapList(int cpID, int levelID, boolean level,
			int self_1) {
		try {
			if (level) {
				// When level is set, event 801 is reset to 0 before the request goes out.
				setEvent(801, 0, null);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Payload order: short message id, UTF token (empty when there is none), int city id,
			// int copy type. The log text marks type 2 as the elite list.
			dos.writeShort(801);
			dos.writeUTF(GameData.userId != null ? GameData.userId : "");
			dos.writeInt(cpID);
			dos.writeInt(levelID);
			String str = "发送获取城市" + cpID + "的普通副本列表";
			if (levelID == 2) {
				str = "发送获取城市" + cpID + "的精英副本列表";
			}
			DebugLog.verboseCall(logTag, "sendGetCopyMapList", str);
			NumberUtil cmData = new NumberUtil(this);
			cmData.requestMode = levelID;
			cmData.listIndex = cpID;

			// self_1 picks between the two sendMessage overloads. Any other value than 1 takes the
			// second one.
			if (self_1 == 1) {
				NetRequest.send(801, baos.toByteArray(), cmData, str, false, true);
			} else {
				NetRequest.send(801, baos.toByteArray(), cmData, str, true, true, 0L);
			}

		} catch (IOException e) {
			// The stream only writes to memory, so the exception is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 设置任务引导的头像和提示语
	 * @param texture 图片
	 * @param name 右上角名字
	 */
	private void setTaskHead(Image texture, String name) {
		if (texture != null) {
			if (taskHead == null) {
				// The head button and its listener are created once and reused for later tasks.
				taskHead = new IconButton(context);
				taskHead.setListener(new TaskHeadClickListener(this));
			}
			taskHead.setIcon(texture);
			taskHeadName = name;
			DebugLog.verboseCall(logTag, "setTaskHead", "texture_taskHeadName 3333");
			taskHeadText = Graphics.createTextImage(taskHeadName,
					-983296, -12183031, 2, 255,
					paint, 11);
			taskHead.setVisible(true);
			// leaveIcon follows the task head's visibility and must already exist here.
			leaveIcon.setVisible(true);
		} else {
			this.taskHeadName = null;
			DebugLog.verboseCall(logTag, "setTaskHead", "texture_taskHeadName 4444");
			taskHeadText = null;
			if(taskHead != null)
			{
				taskHead.setVisible(false);
			}
			leaveIcon.setVisible(false);
		}

	}
	
	
	/**
	 * The four flags are read in the same order WriteSet writes them, so changing either order
	 * breaks stored settings. A read failure is only printed. Flags read before it keep their new
	 * values, and the enable calls below are skipped.
	 */
	public static void readSettings(DataInputStream dis){
		try {
			isMusicOn = dis.readBoolean();
			isEffectOn = dis.readBoolean();
			isNetworkLogOn = dis.readBoolean();
			isDebugOn = dis.readBoolean();
			NetLog.setEnabled(isNetworkLogOn);
			SoundPlayer.setEnabled(isDebugOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The field order must match ReadSet.
	 */
	public static void writeSettings(DataOutputStream dos){
		try {
			dos.writeBoolean(isMusicOn);
			dos.writeBoolean(isEffectOn);
			dos.writeBoolean(isNetworkLogOn);
			dos.writeBoolean(isDebugOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void drawAlphaBg(GL10 gl,int x, int y, int w, int h) {
		if (isDrawAlphaBg) {
			
			if (awardBusy) {
					// While awardBusy is set, a pending isDrawAlphaFading skips the fade-in and
					// jumps straight to a fade-out from full alpha. When that fade-out ends, the
					// overlay closes and awardBusy is cleared.
					if(isDrawAlphaFading){
						endAnimation(0);
						isDrawAlphaFading = false;
						startAlphaFadeOut();
					}else if (advanceFadeOut(alphaFadeStep)) {
						endAnimation(1);
						DebugLog.verboseCall(logTag,"drawAlphaBg", "closeDrawAlphaBg 111");
						closeDrawAlphaBg();
						awardBusy = false;
					}
				
			} else if (advanceFadeIn(alphaFadeStep)) {
				endAnimation(0);
				startAlphaFadeOut();
				state = 0;
			} else if (advanceFadeOut(alphaFadeStep)) {
				endAnimation(1);
				DebugLog.verboseCall(logTag,"drawAlphaBg", "closeDrawAlphaBg 222");
				closeDrawAlphaBg();
			}
			// The fill colour is black with alphaValue in the top byte, so 128 gives 0x80000000.
			// At 255 the shift reaches the sign bit, and that still reads as full alpha.
			Graphics.get(gl).fillRect(gl, x, y, w, h, (alphaValue << 24), true);
		}
	
	}

	/**
	 * Adds one reward entry. Type 6 builds Equipment from the "extend" array, and any other type
	 * builds an Item from the whole object. p 1 marks it as in the bag and p 2 as not in the bag.
	 * Any other p leaves marked untouched. A null object adds nothing.
	 */
	private void addRewardFromJson(JSONObject oj, int p) {
		if (oj != null) {
			int type = oj.optInt("type");
			int reardId = oj.optInt("id");
			int rewardNum = oj.optInt("num");
			if (type == 6) {
				Equipment equse = new Equipment(oj.optJSONArray("extend"), reardId, rewardNum);
				equse.setIconTexture(ImageLoader.load(equse
						.getImageKey(), UiRoot
						.current()));
				Equipment.add(equse);
				equse.isNew = false;
				if (p == 1) {
					equse.marked = true;
				} else if (p == 2) {
					equse.marked = false;
				}
			} else {
				Item goods = new Item(oj);
				// The gift-box hint appears only when window 2 is not open, the item is type 5,
				// and the current role's level has reached the item's level. The text names the
				// bag for p 1 and the warehouse for p 2.
				if (com.eldato.UI.BagUI.getInstance() == null) {
					if (goods.getType() == 5) {
						int leveID = goods.getLevel();
						if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= leveID) {
							if (p == 1) {
								MessageManager2.getInstance().addNoticeSimple("开启礼包",
										"亲，背包中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
										2, GameData.getServerTime(),
										MessageManager2.TYPE_PRIVATE);
							} else if (p == 2) {
								MessageManager2.getInstance().addNoticeSimple("开启礼包",
										"亲，仓库中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
										2, GameData.getServerTime(),
										MessageManager2.TYPE_PRIVATE);
							}
						}
					}
				}
				goods.setIconTexture(ImageLoader.load(goods.getImageKey(),
						UiRoot.current()));
				Item.addItem(goods);
				goods.isNew = false;
				if (p == 1) {
					goods.marked = true;
				} else if (p == 2) {
					goods.marked = false;
				}
			}
		}
	}
	
	
	/**
	 * 移动镜头
	 * @param x 目标点的X坐标
	 * @param y 目标点的Y坐标
	 * @param xSpeed X方向的移动速度
	 * @param ySpeed Y方向的移动速度
	 * @param gameViewW 游戏窗口宽度
	 * @param gameViewH 游戏窗口高度
	 */
	private boolean moveCamera(int x,int y,float xSpeed,float ySpeed,int gameViewW,int gameViewH) {
		//镜头左上角在地图上的坐标
		int cameraX = x - gameViewW / 2;
		// The camera is first centred on the target, then clamped to the range 0 to map size minus
		// view size. A map smaller than the view pins it to 0. With a 2000 px map and an 800 px
		// view, target x 1900 gives 1500, which is clamped to 1200.
		int cameraY = y - gameViewH / 2;
		/**边界检测*/
		if (cameraX < 0) {
			cameraX = 0;
		} else if(cameraX > background2.getWidth() - (gameViewW)){
			cameraX = background2.getWidth() - (gameViewW);
			if(cameraX < 0){
				cameraX = 0;
			}
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if(cameraY > background2.getHeight() - (gameViewH)){
			cameraY = background2.getHeight() - (gameViewH);
			if(cameraY < 0){
				cameraY = 0;
			}
		}
		/**X方向，flagX为true表示本次X方向没有移动*/
		boolean flagX = true;
		// Each call moves scrollX at most one speed step toward the clamped target and never past
		// it. The float speed is truncated after adding, so 2.7 advances 2 px. flagX stays true
		// only if X did not move, and the method returns true only when neither axis moved.
		if (scrollX < cameraX && (scrollX < (background2.getWidth() - gameViewW))) {
			scrollX = (int) ( scrollX + (xSpeed) );
			if (scrollX > cameraX )  {
				scrollX  = cameraX ;
			}
			flagX = false;
		} else if (scrollX > cameraX && scrollX > (0)) {
			scrollX = (int) ( scrollX - (xSpeed) );
			if (scrollX < (cameraX))  {
				scrollX = (cameraX) ;
			}
			flagX = false;
		}
		
		if (bgLayer != null) {
			// Parallax offset for the far layers. scrollX is scaled from the map's scroll range
			// onto the background layer's scroll range. With a 2000 px map, a 1200 px background
			// and an 800 px view, scrollX 600 gives 600 * 400 / 1200 = 200.
			bgOffsetX = scrollX * (bgLayer.getWidth() - gameViewW)/ (background2.getWidth() - gameViewW);
		}
		
		boolean flagY = true;
		if (scrollY < cameraY && (scrollY < (background2.getHeight() - gameViewH))) {
			scrollY = (int) (scrollY + (ySpeed));
			if (scrollY > cameraY )  {
				scrollY  = (cameraY) ;
			}
			flagY = false;
		} else if(scrollY > cameraY && (scrollY > (0))) {
			scrollY = (int) (scrollY - (ySpeed));
			if (scrollY < cameraY ) {
				scrollY  = (cameraY) ;
			}
			flagY = false;
		}	
		if (bgLayer != null) {
			// bgLayer and buildingLayer follow the parallax offset horizontally, and the other
			// layers follow scrollX. groundLayer is always pinned to y 0.
			bgLayer.setViewport(bgOffsetX,scrollY,gameViewW,gameViewH);
		}
		if(buildingLayer != null){
			buildingLayer.setViewport(bgOffsetX,scrollY, gameViewW, gameViewH);
		}
		if(background2 != null){
			background2.setViewport(scrollX, scrollY,gameViewW,gameViewH);
		}
		if(groundLayer != null){
			groundLayer.setViewport(scrollX, 0,gameViewW,gameViewH);
		}
		if(layerManager != null){
			layerManager.setViewport(scrollX, scrollY,gameViewW,gameViewH);
		}
		
		if(decorLayer != null){
			decorLayer.setViewport(scrollX, scrollY, gameViewW, gameViewH);
		}
		
		if(battleData != null){
			battleData.setPosition(scrollX,scrollY);
		}
		
		
		if(battleData != null){
			
			battleData.setViewSize(gameViewW,gameViewH);
		}
		
		//判断是否已经移动到位
		return (flagX && flagY); 
	}
	
	/** Opens the dialog of the NPC that the player reached, or is sent back to after a task. */
	void enterCity(NpcTask npc) {
		ListenerImpl = npc;
		App.getInstance().getUiManager().addWidget(NpcDialog.open(context, npc));
	}

	private boolean isContinueOpenNpcDialog(NpcTask npc){
		boolean isOpen = false;
		if(npcDialogData != null){
			
		// The path is read as flag, city id, npc id, so a non-null array must hold at least three
		// entries. The dialog reopens only when the flag is 1 and both ids match the current city
		// and npc.
		int[] mainTaskPahtData = npcDialogData.getNextTarget();
		DebugLog.dumpInts(logTag,"isContinueOpenNpcDialogUI", mainTaskPahtData, "mainTaskPahtData");
		if(npc != null && mainTaskPahtData != null){
			if(mainTaskPahtData[0] == 1){
				if(mainTaskPahtData[1] == cityData.getId() && mainTaskPahtData[2] == npc.getNpcId()){
					DebugLog.verboseCall(logTag,"isContinueOpenNpcDialogUI", "完成任务后，不同的任务在同一个NPC处直接再次弹出Npc对话界面");
					isOpen = true;
				}
			}
		}
		}
		return isOpen;
	}

	
	private void setContinueOpenNpcDialogUI() {
		boolean isOpen = false;
		isOpen = isContinueOpenNpcDialog(ListenerImpl);
		DebugLog.verboseCall(logTag,"setContinueOpenNpcDialogUI", "isOpen="
				+ isOpen);
		if (isOpen) {
			enterCity(ListenerImpl);
		}
		// The award flags are cleared whether or not the dialog reopens.
		awardAvailable = false;
		awardExpired = false;
	}

	private void sendGetTaskList(){
		try {
			setEvent(701, 0, null);
			// Every request here has the same body: the opcode as a short, then the session key as
			// UTF, empty when null. The short written must equal the first argument passed to
			// NetRequest.send.
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(701);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendGetTaskList", "发送获取任务列表");
			NetRequest.send(701,record.toByteArray(),new NumberUtil(this),"发送获取任务列表");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void sendGetItemList(){
		try {
			setEvent(501, 0, null);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(501);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendGetItemList", "发送获取物品列表");
			NetRequest.send(501,record.toByteArray(),new NumberUtil(this),"发送获取物品列表");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void initLoadState(){
		try {
			// The nearby player list is cleared before the request, so the previous players are
			// not kept while it is pending.
			GameData.getInstance().cityPlayers = null;
			setEvent(324, 0, null);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(324);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			// This extra byte follows the session key only in this request.
			dos.writeByte(10);
			DebugLog.verboseCall(logTag,"sendGetCityOtherPlayer", "发送获取城市周围玩家");
			NetRequest.send(324,record.toByteArray(),new NumberUtil(this),"发送获取城市周围玩家",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void sendDebugResetData(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(0x2711);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendDebugResetData", "发送到第二天Debug数据重置");
			NetRequest.send(0x2711,record.toByteArray(),new NumberUtil(this),"发送到第二天Debug数据重置",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void sendJjcRanking(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(906);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendJjcRanking", "发送获取竞技场排名");
			
			NetRequest.send(906,record.toByteArray(),new NumberUtil(this),"发送获取竞技场排名",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void sendAddPowerHalfHour(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(326);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendAddPowerHalfHour", "发送半小时加体力");
			NetRequest.send(326, record.toByteArray(), new NumberUtil(this),
					"发送半小时加体力", false, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送领取在线奖励
	 */
	final void sendGetOnLineAward(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(328);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendGetOnLineAward", "发送领取在线奖励");
			NetRequest.send(328,record.toByteArray(),new NumberUtil(this),"发送领取在线奖励",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void sendGetSalary(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(332);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendGetSalary", "发送领取每日俸禄");
			NetRequest.send(332,record.toByteArray(),new NumberUtil(this),"发送领取每日俸禄",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 每日领取特权金锭
	 */
	final void sendGetPrivilegeYuanBao(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(352);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendGetPrivilegeYuanBao", "发送领取每日特权金锭");
			
			NetRequest.send(352, record.toByteArray(), new NumberUtil(this),
					"发送领取每日特权金锭", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void sendStopSit(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(335);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendStopSit", "发送结束打坐");
			NetRequest.send(335,record.toByteArray(),new NumberUtil(this),"发送结束打坐",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void sendEscortIng(){
		try {
			setEvent(1701, 0, null);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(1701);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendEscortIng", "发送获取正在护花的人的数据");
			NetRequest.send(1701,record.toByteArray(),new NumberUtil(this),"发送获取正在护花的人的数据",false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void sendGoFactionMap(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(1920);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendGoFactionMap", "发送进入帮派地图");
			NetRequest.send(1920,record.toByteArray(),new NumberUtil(this),"发送进入帮派地图",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	final void sendLeaveFactionMap(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(1921);
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			DebugLog.verboseCall(logTag,"sendLeaveFactionMap", "发送离开帮派地图");
			NetRequest.send(1921,record.toByteArray(),new NumberUtil(this),"发送离开帮派地图",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

private void loadAnimations() {
	// Each animation is loaded once and kept, and a non-null field is reused.
	if (acceptAni == null) {
		acceptAni = new Animation2();
		acceptAni.load("/sys/menu_msgef01.av", "pics", 10);
		}
	if (animMsgEf02 == null) {
		animMsgEf02 = new Animation2();
		animMsgEf02.load("/sys/menu_msgef02.av", "pics", 10);
		}
	if (animRoleLevel == null) {
		animRoleLevel = new Animation2();
		animRoleLevel.load("/sys/menu_rolelu.av", "pics", 10);
	}
	if (animLevelUp == null) {
		animLevelUp = new Animation2();
		animLevelUp.load("/sys/levelups.av", "pics", 10);
	}
	if (animMenuEf01 == null) {
	animMenuEf01 = new Animation2();
		animMenuEf01.load("/sys/menuef01.av", "pics", 10);
		}
	}	
	
	private void startLevelUpAnim() {
		// It is loaded here as well, so the level-up effect works even if loadAnimations has not
		// run.
		if (animRoleLevel == null) {
			animRoleLevel = new Animation2();
			animRoleLevel.load("/sys/menu_rolelu.av", "pics", 10);
		}
		awardExpired = true;
		DebugLog.verboseCall(logTag,"startPaint_Ani_lvup", "开始画交任务后主角升级动画");
		App.getInstance().playSound(GameData.levelUpEffect, 100, 1);
	}
	
	private void closeDrawAlphaBg() {
		isDrawAlphaBg = false;
		// When awardState is 2 the power panel is left as it is. Otherwise it is folded, and it is
		// unhidden only if bgShown is false.
		if (awardState != 2) {
			if (!bgShown) {
				PowerPanel.getCurrent().hidden = false;
			}
			PowerPanel.getCurrent().setModeFold();
		}
	}
	
	private void clearMapObjects() {
		// Starts a fade-in from alpha 0.
		alphaValue = 0;
		countingUp = true;
	}
	
	private void stopAlphaFadeIn() {
		countingUp = false;
	}
	
	private void startAlphaFadeOut() {
		// Starts a fade-out from full alpha 255.
		alphaValue = 255;
		countingDown = true;
	}
	private void stopAlphaFadeOut() {
		countingDown = false;
	}

	private void readCityEventFile() {
		// Cleared first, so a city with no event file or no qualifying event keeps no event from
		// the previous city.
		autoPath = null;
		String text = GameUtil.readText("/bin/city" + cityData.getId()
				+ "e.txt");
		
		if(text!=null){
			
			DebugLog.verboseCall(logTag, "readCityEventFile", "当前到达的最后的城市编号=" + GameData.getInstance().lastCityId);
			DebugLog.verboseCall(logTag, "readCityEventFile", "当前城市编号=" + cityData.getId());
			DebugLog.verboseCall(logTag, "readCityEventFile", "是否是新游戏=" + isNewGame);
			DebugLog.verboseCall(logTag, "readCityEventFile", "是否总是执行城市事件=" + alwaysRunCityEvent);
			
		
			short eventsCount = GameUtil.getShort(text, "eventAmount");
			// Events are numbered from 1, and each body lies between "eventN:" and "eventNEnd".
			for (byte i = 0; i < eventsCount; i++) {
				int start = i + 1;
				String event = GameUtil.between(text, "event" + start + ":", "event"
						+ start + "End");	
				if (event != null) {
					short id = GameUtil.getShort(event, "id");
					// Events are built only when arriving at a city beyond lastCityId, in a new
					// game, or when alwaysRunCityEvent is set.
					if (GameData.getInstance().lastCityId < cityData.getId() || isNewGame||alwaysRunCityEvent) {
						byte type = GameUtil.getByte(event, "type");
						String name = GameUtil.getString(event, "name");
						short[] area = GameUtil.getShortArray(event, "area");
						boolean auto = GameUtil.getBoolean(event, "auto");
						boolean loop = GameUtil.getBoolean(event, "loop");
						boolean enable = GameUtil.getBoolean(event, "enable");
						String expand = GameUtil.getString(event, "expand");
						String[][] script = GameUtil.getTable(event, "script:","scriptEnd", null);
						// Events without an area are skipped. Each accepted event replaces
						// autoPath, so the last one in the file wins.
						if(area!=null){
							CityEvent event_city = new CityEvent();
							event_city.id = id;
							event_city.name = name;
							event_city.type = type;
							event_city.area = area;
							event_city.auto = auto;
							event_city.loop = loop;
							event_city.enabled = enable;
							event_city.script = script;
							event_city.expand = expand;
							autoPath = event_city;
							DebugLog.verboseCall(logTag, "readCityEventFile",
									"event_city.expand=" + autoPath.expand);
							if (!CommonUtil.isEmpty(autoPath.expand)) {
								// expand is "x,y" or "x,y,n". The view moves to x,y, and a third
								// field is parsed as a long into backgroundAlpha and also sets
								// animating. "640,360" only moves the view, while "640,360,500"
								// also sets backgroundAlpha to 500. A non-empty expand must have
								// at least two fields.
								String[] ss = GameUtil.split(
										autoPath.expand, ",");
								awardShown = true;
								expandX = GameUtil
										.parseInt(ss[0]);
								expandY = GameUtil
										.parseInt(ss[1]);
								centerView(
										expandX,
										expandY,
										Graphics.screenWidth(),
										Graphics.screenHeight());
								if (ss.length >= 3) {
									animating = true;
									backgroundAlpha = GameUtil
											.parseLong(ss[2]);
								}
							}
						}
					}
				}
			}
			DebugLog.verboseCall(logTag, "readCityEventFile", "城市事件=" + autoPath);
		}
		
	}

  final void checkOnlineRewardTimer() {
    // The full timer check runs only while function 33 is not shown. When it is shown, the entry
    // is just dropped from anims3 once claimed.
    if (PowerPanel.getCurrent().getFunctionRects(33) == null) {
      if ( (GameData.getInstance().onlineAwardNum <= 0) ||
          (!GameUtil.contains(FunctionOpener.getRewardCodes(),
                          GameData.getInstance().onlineAwardNum))) {
        GameData.getInstance().onlineRewardDone = true;
        GameData.getInstance().onlineRewardReady = false;
        PowerPanel.getCurrent().setFunctionEnabled(33, false);
        anims3 = PowerPanel.removeFunctionById(anims3, 33);
      }
      else {
        DebugLog.verboseCall(logTag, "setOnLineTime", "领奖编号=" + GameData.getInstance().onlineAwardNum);
        // Remaining time in milliseconds is the reward's minutes less the seconds already spent
        // online. For 30 minutes with 600 seconds online: 30*60*1000 - 600*1000 = 1,200,000 ms.
        // Zero or negative means the reward is already due.
        long l1 = FunctionOpener.getOnlineMinutes(GameData.getInstance().onlineAwardNum) *
            60 *
            1000 -
            GameData.getInstance().onlineAwardLen * 1000L;
        DebugLog.verboseCall(logTag, "setOnLineTime", "倒计时=" + l1);
        if (l1 > 0L) {
          GameData.getInstance().onlineRewardDone = false;
          // An existing timer is reset rather than replaced, so only one online timer is ever
          // added to TimerManager.
          if (GameData.getInstance().onlineTimer == null) {
            GameData.getInstance().onlineTimer = new Countdown(
                Objects.requireNonNull(DialogManager.getInstance()), l1,
                new CountdownCallback(this));
            DialogManager.getInstance().add(GameData.getInstance().onlineTimer);
          }
          else {
            GameData.getInstance().onlineTimer.reset(l1);
          }
          GameData.getInstance().onlineRewardReady = false;
          PowerPanel.getCurrent().setFunctionEnabled(33, false);
        }
        else {
          // The ready flag and the anims3 entry are set only while a scene instance exists.
          if (instance != null) {
            GameData.getInstance().onlineRewardReady = true;
            PowerPanel.getCurrent().setFunctionEnabled(33, true);
            anims3 = PowerPanel.addFunctionById(anims3, 33);
          }
        }
      }
      claimOpen = false;
      // A state of 33 goes back to 0 whenever this check runs with function 33 not shown.
      if (state == 33) {
        state = 0;
      }
    }
    else if (GameData.getInstance().onlineRewardDone) {
      anims3 = PowerPanel.removeFunctionById(anims3, 33);
    }

  }

  /**
   * With an autoPath, the walker is created once and reused. NPCs 3, 6, 1 and 7 are hidden, and
   * true is returned.
   */
  private boolean isLoadPending() {
    if (autoPath != null) {
      if (battleHud == null) battleHud = new PathWalker();
      battleHud.setPath(autoPath);
      setNpcVisible( (byte) 3, false, false);
      setNpcVisible( (byte) 6, false, false);
      setNpcVisible( (byte) 1, false, false);
      setNpcVisible( (byte) 7, false, false);
      return true;
    }
    return false;
  }

  /**
   * The pending task target is consumed once. The path is searched only when element 1 of its
   * target info equals the current city id.
   */
  private void applyPendingBattle() {
    if (this.hasTaskTarget) {
      this.hasTaskTarget = false;
      int[] arrayOfInt = this.currentTask.getNextTarget();
      if ( (arrayOfInt != null) && (this.cityData.getId() == arrayOfInt[1])) {
        findPathByTask(this.currentTask);
      }
    }
  }

  private boolean isUnlocked() {
    return !isLocked();
  }

  /**
   * True when any task has state 2 and is flagged finished.
   */
  private boolean hasReadyQuest() {
    BaseTask[] arrayOfBaseTask = Task.taskManager.getTasks();
    if (arrayOfBaseTask != null) {
      for (int i = 0; i < arrayOfBaseTask.length; i++) {
        if ( (arrayOfBaseTask[i].getState() == 2) && (arrayOfBaseTask[i].finished)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs only when none of bgShown, battleActive, teachPaused, functionPending or ticket is set.
   * It acts on bgAnim by status. Status 0 starts its tutorial or drops it. Status 1 or 4 queues
   * its parent for animation. Status 2 or 5 opens it through its parent. Status 3 starts the
   * tutorial only for ids 42 and 18 and queues every other id.
   */
  private void checkTeachEvents() {
    FunctionItem localObject1 = null;
    if ( (!this.bgShown) && (!this.battleActive) && (!this.teachPaused) && (!this.functionPending) &&
        (!this.ticket)) {
      if (getInstance().bgAnim == null) {
        return;
      }
      FunctionItem localObject2;
      if (this.bgAnim.getStatus() == 0) {
        if (this.bgAnim.hasTutorial) {
          DebugLog.verboseCall(logTag, "checkStartTeachIng", "有教学，打开教学a");
          GuideManager.startGuide(this.bgAnim.id);
          this.bgAnim.animating = false;
          getInstance().functionPending = true;
        }
        else {
          this.bgAnim = null;
        }
      }
      else if ( (this.bgAnim.getStatus() != 1) &&
               (this.bgAnim.getStatus() != 4)) {
        if ( (this.bgAnim.getStatus() == 2) ||
            (this.bgAnim.getStatus() == 5)) {
          localObject2 = PowerPanel.getCurrent().findFunction(this.bgAnim.parentId);
          if (localObject2 != null) {
            if ( (localObject2.layoutType == 0) ||
                (localObject2.layoutType == 3)) {
              hideTaskGuide();
              // Parents with layout 0 or 3 only get hints hidden and ticket set. The opened flags
              // and tutorial are not touched on this path.
              this.ticket = true;
              PowerPanel.getCurrent().refreshFunctions();
            }
            else {
              PowerPanel.getCurrent().setFunctionOpen(this.bgAnim.id, true);
              PowerPanel.getCurrent().setFunctionOpen(this.bgAnim.parentId, true);
              if (this.bgAnim.hasTutorial) {
                DebugLog.verboseCall(logTag, "checkStartTeachIng", "有教学，打开教学b");
                GuideManager.startGuide(this.bgAnim.id);
                this.bgAnim.animating = false;
                getInstance().functionPending = true;
              }
              else {
                this.bgAnim = null;
              }
            }
          }
        }
        else if (this.bgAnim.getStatus() == 3) {
          if ( (this.bgAnim.id == 42) || (this.bgAnim.id == 18)) {
            if (this.bgAnim.hasTutorial) {
              DebugLog.verboseCall(logTag, "checkStartTeachIng", "有教学，打开教学i");
              GuideManager.startGuide(this.bgAnim.id);
              this.bgAnim.animating = false;
              getInstance().functionPending = true;
            }
            else {
              this.bgAnim = null;
            }
          }
          else {
            localObject1 = this.bgAnim;
          }
        }
      }
      else {
        localObject2 = PowerPanel.getCurrent().findFunction(this.bgAnim.parentId);
        if (localObject2 != null) {
          localObject2.animating = true;
          localObject1 = localObject2;
        }
      }
      // layoutType chooses the list the item joins: 0 anims4, 1 enemyAnims, 2 anims3, 3 anims5.
      // Any other value is not queued.
      if (localObject1 != null) {
        hideTaskGuide();
        // Setting ticket makes the guard at the top fail. Nothing more is queued until ticket is
        // cleared elsewhere.
        this.ticket = true;
        if (localObject1.layoutType == 0) {
          this.anims4 = PowerPanel.addFunction(this.anims4, localObject1);
          PowerPanel.getCurrent().leftOpening = true;
          PowerPanel.getCurrent().refreshFunctions();
        }
        else if (localObject1.layoutType == 1) {
          this.enemyAnims = PowerPanel.addFunction(this.enemyAnims, localObject1);
          this.menuLocked = true;
          this.menuState = 0;
          // count the animating entries after each idle one
          for (int i = 0; i < getInstance().enemyAnims.length; i++) {
            // Example: with idle, animating, animating, idle entries, the first idle entry gets
            // stage 2 and the last gets 0. Only idle entries get a stage; animating ones keep
            // theirs.
            if (!getInstance().enemyAnims[i].animating) {
              getInstance().enemyAnims[i].stage = 0;
              for (int j = i + 1; j < getInstance().enemyAnims.length; j++) {
                if (getInstance().enemyAnims[j].animating) {
                  getInstance().enemyAnims[i].stage++;
                }
              }
            }
          }
        }
        else if (localObject1.layoutType == 2) {
          this.anims3 = PowerPanel.addFunction(this.anims3, localObject1);
          this.introRunning = true;

          this.introTimer = 0;
          // count the animating entries before each idle one
          for (int i = 0; i < getInstance().anims3.length; i++) {
            // Example: with animating, idle, animating, idle entries, the idle ones get stages 1
            // and 2.
            if (!getInstance().anims3[i].animating) {
              getInstance().anims3[i].stage = 0;
              for (int j = 0; j < i; j++) {
                if (getInstance().anims3[j].animating) {
                  getInstance().anims3[i].stage++;
                }
              }
            }
          }
        }
        else if (localObject1.layoutType == 3) {
          this.anims5 = PowerPanel.addFunction(this.anims5, localObject1);
          PowerPanel.getCurrent().rightOpening = true;
          PowerPanel.getCurrent().refreshFunctions();
        }
      }
    }
  }

  private void addOtherPlayers() {
    DebugLog.verboseCall(logTag, "addOtherPlayer",
         "GameData.getInstance().otherRoles=" + GameData.getInstance().otherRoles);
    if (GameData.getInstance().otherRoles != null) {
      DebugLog.verboseCall(logTag, "addOtherPlayer",
           "GameData.getInstance().otherRoles=" +
           GameData.getInstance().otherRoles.length + ",midSpriteLayer=" +
           this.layerManager);
      for (int i = 0; i < GameData.getInstance().otherRoles.length; i++) {
        if (this.layerManager != null) {
          // Hidden players are still added to the layer; only their visibility differs.
          if ( (isLocked()) || (!isEffectOn)) {
            GameData.getInstance().otherRoles[i].setVisible(false);
            if (GameData.getInstance().otherRoles[i].pet != null) {
              GameData.getInstance().otherRoles[i].pet.setVisible(false);
            }
          }
          this.layerManager.add(GameData.getInstance().otherRoles[i]);
        }
      }
      // Resetting these restarts the 2500 ms delay in updateOtherPlayers.
      this.othersWandering = false;
      this.privilegeTime = 0L;
    }
  }

  private void updateOtherPlayers() {
    if ( (isEffectOn) && (GameData.getInstance().otherRoles != null)) {
      if (isLocked()) {
        // While locked, wandering is frozen and the 2500 ms delay does not start.
        return;
      }
      if (!this.othersWandering) {
        if (this.privilegeTime == 0L) {
          this.privilegeTime = System.currentTimeMillis();
        }
        // Nobody wanders for the first 2500 ms after the first call. Then even-indexed players get
        // a 10000 to 20000 ms wait. Odd-indexed players move on the next pass when their
        // lastMoveTime is still 0.
        if (System.currentTimeMillis() - this.privilegeTime > 2500L) {
          this.othersWandering = true;
          for (int i = 0; i < GameData.getInstance().otherRoles.length; i++) {
            if (i % 2 == 0) {
              GameData.getInstance().otherRoles[i].moveInterval = CommonUtil.randomInt(10000, 20000);
              GameData.getInstance().otherRoles[i].lastMoveTime = System.currentTimeMillis();
            }
          }
        }
      }
      else {
        for (int j = 0; j < GameData.getInstance().otherRoles.length; j++) {
          if ( (GameData.getInstance().otherRoles[j].lastMoveTime == 0L) ||
              (System.currentTimeMillis() - GameData.getInstance().otherRoles[j].lastMoveTime >
               GameData.getInstance().otherRoles[j].moveInterval)) {
            byte b1 = -1;
            GameData.getInstance().otherRoles[j].moveInterval = CommonUtil.randomInt(10000, 20000);
            int k;
            int m;
            // wander either to a random point in the area or next to a random NPC
            if (this.hitBox == null || CommonUtil.randomInt(0, 1) == 0) {
              // With the default debugValues this gives x from 100 to 1600 and y from 300 to 440.
              k = CommonUtil.randomInt(this.debugValues[0],
                                    this.debugValues[0] + this.debugValues[2]);
              m = CommonUtil.randomInt(this.debugValues[1],
                                    this.debugValues[1] + this.debugValues[3]);
            }
            else {
              // A random entry of hitBox is used as the id of a type-3 sprite to walk up to.
              int n = CommonUtil.randomInt(0, this.hitBox.length - 1);
              ButtonGroup localerPeople = findPlayerAt(this.hitBox[n], 3);
              if (localerPeople != null) {
                short s1 = localerPeople.posX;
                short s2 = localerPeople.posY;
                short[] arrayOfShort = localerPeople.anim.getFrameBox(0, 1, 0, 0);
                // Without a frame box, a 50 by 50 box is assumed, so the stand-off is 25.
                if (arrayOfShort == null) {
                  arrayOfShort = new short[] {
                      0, 0, 50, 50};
                }
                // The wanderer stands on whichever side of the NPC it already is, half the frame
                // width out and 30 below. Example: NPC at x 400 with width 80 and player at 500
                // gives target x 440.
                if (GameData.getInstance().otherRoles[j].x >= localerPeople.x) {
                  k = localerPeople.x + arrayOfShort[2] / 2;
                  m = localerPeople.y + 30;
                }
                else {
                  k = localerPeople.x - arrayOfShort[2] / 2;
                  m = localerPeople.y + 30;
                }
                // Facing is 0 when the target is at or right of the NPC, else 1. It stays -1 for a
                // random-area target.
                b1 = (byte) (k >= localerPeople.x ? 0 : 1);
              }
              else {
                // With no NPC of that id, the target falls back to (0, 0).
                k = m = 0;
              }
            }
            GameData.getInstance().otherRoles[j].target[0] = (short) k;
            GameData.getInstance().otherRoles[j].target[1] = (short) m;
            GameData.getInstance().otherRoles[j].moveTo(GameData.getInstance().otherRoles[j].target[0],
                GameData.getInstance().otherRoles[j].target[1], b1);
            GameData.getInstance().otherRoles[j].lastMoveTime = System.currentTimeMillis();
          }
        }
      }
    }
  }

  /**
   * Each group in the city file becomes one row: role id, x, y, action, and a visible flag that is
   * 1 when the group has no "walk" key. The "expand" strings are kept in a list parallel to the
   * rows. Returns null when no row was read.
   */
  private Sprite[] getMapObjects() {
    int[][] arrayOfInt = null;
    String localsu = GameUtil.loadText("/bin/city" +
                                   this.cityData.getId() + "r.txt");

    short[] arrayOfShort1 = GameUtil.getShortArray(localsu, "roles");
    String[] arrayOfString = null;
    for (byte b1 = 0; (arrayOfShort1 != null) && (b1 < arrayOfShort1.length);
         b1 = (byte) (b1 + 1)) {
      short s1 = arrayOfShort1[b1];
      String strRole = GameUtil.substringBetween(localsu, "role" + s1 + ":",
                                             "role" + s1 + "End");
      if (strRole != null) {
        byte b2 = GameUtil.getByte(strRole, "amount");

        for (byte b3 = 0; b3 < b2; b3++) {
          String str = GameUtil.substringBetween(strRole, "group" + (b3 + 1) + ":",
                                             "group" + (b3 + 1) + "End");

          if (str != null) {
            short[] arrayOfShort2 = GameUtil.getShortArray(str, "pos");

            GameUtil.readValue(str, "preEvent");
            String str1 = GameUtil.getString(str, "walk");
            String str2 = GameUtil.getString(str, "expand");
            arrayOfInt = GameUtil.appendRow(arrayOfInt, new int[] {
                s1, arrayOfShort2[0], arrayOfShort2[1], arrayOfShort2[2],
                str1 == null ? 1 : 0});
            arrayOfString = GameUtil.appendString(arrayOfString, str2);
          }
        }
      }
    }

    DebugLog.dumpIntMatrix(logTag, " loadCityEventSprite", arrayOfInt, "spriteData");

    Vector localVector = new Vector();
    for (byte i = 0; (arrayOfInt != null) && (i < arrayOfInt.length); i = (byte) (i + 1)) {
      int j = arrayOfInt[i][0];
      int k = arrayOfInt[i][1];
      int m = arrayOfInt[i][2];
      int n = arrayOfInt[i][3];
      byte b4 = (byte) arrayOfInt[i][4];
      EventNpc localObject;
      // Role 1 stands for the player's own character. An existing type-4 sprite with the same id
      // is reused before a new one is built.
      if (j == 1) {
        localObject = (EventNpc) instance.findPlayerAt(j, 4);
        if (localObject == null) {
          localObject = new EventNpc(1, 18);
          localObject.name = GameData.getInstance().teamRoles[GameData.selfIndex].name;
          localObject.picPath = GameData.getInstance().teamRoles[
              GameData.selfIndex].modelPath;
          localObject.picStyle = GameData.getInstance().teamRoles[
              GameData.selfIndex].picStyle;
          Animation2 locala = new Animation2();
          // A picture path with no '/' is taken as a name under /role/.
          if ( (localObject.picPath != null) &&
              (localObject.picPath.indexOf("/") < 0)) {
            locala.load("/role/" + localObject.picPath, "pics", 18);
          }
          else
            locala.load(localObject.picPath, "pics", 18);
          localObject.setAnimation(locala);
        }
        localObject.setAction(n);
        if ( (arrayOfString != null) && (!CommonUtil.isEmpty(arrayOfString[i])) ) {
          GameUtil.split(arrayOfString[i], ",");
          // The action before the switch to the battle picture is kept in savedAction.
          localObject.savedAction = (byte) localObject.anim.getCurrentAction();
          localObject.anim.load("/battle/" +
                         GameData.getInstance().teamRoles[
                         GameData.selfIndex].getBattlePic(),
                         "pics", 18);

          localObject.setAction(GameUtil.parseByte(
              arrayOfString[i]));
          localObject.expanded = true;
        }

      }
      else {
        localObject = (EventNpc) instance.findPlayerAt(j, 4);
        if (localObject == null) {
          localObject = new EventNpc(j, 18);
        }
        localObject.setAction(n);
        if ( (arrayOfString != null) && (!CommonUtil.isEmpty(arrayOfString[i])) ) {
          // For other roles the expand string holds picture, mirror flag and action, comma
          // separated. A mirror value of 1 mirrors the animation.
          String[] localObject2 = GameUtil.split(arrayOfString[i],
                                             ",");
          localObject.savedAction = (byte) localObject.anim.getCurrentAction();
          String str4 = localObject2[0];
          localObject.anim.load("/battle/" + str4, "pics", 18);

          byte b5 = GameUtil.parseByte(localObject2[1]);
          localObject.anim.setMirror(b5 == 1);


          localObject.setAction(
              GameUtil.parseByte(localObject2[2]));
          localObject.expanded = true;
        }
      }
      localObject.setPosition(k, m);
      localObject.setVisible(b4 == 1);
      localVector.addElement(localObject);
    }

    Sprite[] arrayOfSprite = null;
    if (localVector.size() > 0) {
      arrayOfSprite = new Sprite[localVector.size()];
      localVector.copyInto(arrayOfSprite);
    }
    return arrayOfSprite;
  }

  private void loadFactionOtherPlayers() {
    // The list is rebuilt from scratch. It holds only online, shown members other than the
    // player's own id.
    GameData.getInstance().otherRoles = null;
    if ( (GameData.getInstance().teamRoles != null) &&
        (GameData.getInstance().teamRoles[GameData.selfIndex] != null)) {
      Faction localFaction = GameData.getInstance().teamRoles[GameData.selfIndex].
          faction;
      if ( (localFaction != null) && (localFaction.members != null)) {
        for (int i = 0; i < localFaction.members.length; i++) {
          if (localFaction.members[i].online) {
            int j = localFaction.members[i].playerId;
            if ( (j != GameData.getInstance().teamRoles[GameData.selfIndex].playerId) &&
                (localFaction.members[i].shown)) {
              String str = localFaction.members[i].playerName;
              int k = localFaction.members[i].roleId;
              int m = localFaction.members[i].level;
              int n = localFaction.members[i].rankId;
              int s1 = localFaction.members[i].titleId;
              int s2 = localFaction.members[i].petId;
              AttributeNames localSprite = new AttributeNames(k, 6, 22);
              localSprite.playerId = j;
              localSprite.name = str;
              localSprite.setLevel(m);
              localSprite.rankId = n;
              localSprite.titleId = s1;
              if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null) {
                localSprite.factionName = GameData.getInstance().teamRoles[GameData.selfIndex].faction.name;
              }
              localSprite.nameImage = Graphics.createTextImage(str, -11560193,
                  -
                  12183031, 2, 255,
                  this.paint, 22);
              localSprite.setPosition(CommonUtil.randomInt(this.debugValues[0],
                  this.debugValues[0] +
                  this.debugValues[2]),
                                      CommonUtil.randomInt(this.debugValues[1],
                  this.debugValues[1] +
                  this.debugValues[3]));
              if (s2 > 0) {
                Pet localPet = new Pet(s2, 0, localSprite);
                if (localPet != null) {
                  localSprite.pet = localPet;
                  Animation2 locala = new Animation2();
                  locala.load(localPet.getPicPath(), "pics", 10);

                  localPet.setAnimation(locala);
                  localPet.setAction(1);
                  // Pets are placed 50 left of and 50 above their owner.
                  localPet.setPosition(localSprite.x - 50,
                                       localSprite.y - 50);
                  localPet.setVisible(true);
                  localPet.layer = 1;
                  localPet.setState( (byte) 7);
                  this.layerManager.add(localPet);
                }
              }
              GameData.getInstance().otherRoles = AttributeNames.appendPartner(GameData.getInstance()
                  .otherRoles,
                  localSprite);
            }
          }
        }
        DebugLog.verboseCall(logTag, "loadFactionOtherPlayer",
             "帮派地图其他玩家otherPlayers=" + GameData.getInstance().otherRoles);
        if (GameData.getInstance().otherRoles != null) {
          DebugLog.verboseCall(logTag, "loadFactionOtherPlayer",
               "帮派地图其他玩家数=" + GameData.getInstance().otherRoles.length);
        }
        // addOtherPlayers runs only when the faction and its member list exist.
        addOtherPlayers();
      }
    }
  }

  private void syncOtherPlayers() {
    if ( (GameData.getInstance().teamRoles != null) &&
        (GameData.getInstance().teamRoles[GameData.selfIndex] != null)) {
      Faction localFaction = GameData.getInstance().teamRoles[GameData.selfIndex].
          faction;
      if (localFaction != null) {
        // addedPlayerIds are members to add. Ids already present in otherPlayers are skipped, and
        // ids unknown to the faction are ignored.
        if (this.addedPlayerIds != null) {
          for (int i = 0; i < this.addedPlayerIds.length; i++) {
            int j = this.addedPlayerIds[i];
            int k = 0;
            for (int m = 0;
                 (GameData.getInstance().otherRoles != null) &&
                 (m < GameData.getInstance().otherRoles.length); m++) {
              if (j == GameData.getInstance().otherRoles[m].playerId) {
                k = 1;
                break;
              }
            }
            if (k == 0) {
              RankEntry localFactionMember = localFaction.findMember(j);
              if (localFactionMember != null) {
                String str = localFactionMember.playerName;
                int n = localFactionMember.roleId;
                int i1 = localFactionMember.level;
                int i2 = localFactionMember.rankId;
                int s1 = localFactionMember.titleId;
                AttributeNames localSprite = new AttributeNames(n, 6, 22);
                localSprite.playerId = j;
                localSprite.name = str;
                localSprite.setLevel(i1);
                localSprite.rankId = i2;
                localSprite.titleId = s1;
                if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null) {
                  localSprite.factionName = GameData.getInstance().teamRoles[GameData.selfIndex].faction.name;
                }
                localSprite.nameImage = Graphics.createTextImage(str, -11560193,
                    -
                    12183031, 2, 255,
                    this.paint, 22);

                localSprite.setPosition(CommonUtil.randomInt(this.debugValues[0],
                    this.debugValues[0] +
                    this.debugValues[2]),
                                        CommonUtil.randomInt(this.debugValues[1],
                    this.debugValues[1] +
                    this.debugValues[3]));
                GameData.getInstance().otherRoles = AttributeNames.appendPartner(GameData.getInstance()
                    .otherRoles,
                    localSprite);
                if (this.layerManager != null) {
                  if (!isEffectOn) {
                    localSprite.setVisible(false);
                  }
                  this.layerManager.add(localSprite);
                }
                int s2 = localFactionMember.petId;
                if (s2 > 0) {
                  Pet localObject = new Pet(s2, 0, localSprite);
                  if (localObject != null) {
                    localSprite.pet = localObject;
                    Animation2 locala = new Animation2();
                    locala.load(localObject.getPicPath(), "pics", 10);

                    localObject.setAnimation(locala);
                    localObject.setAction(1);
                    localObject.setPosition(localSprite.x - 50,
                                            localSprite.y - 50);
                    localObject.setVisible(true);
                    localObject.layer = 1;
                    localObject.setState( (byte) 7);
                    this.layerManager.add(localObject);
                  }
                }
              }
            }
          }
          // Cleared after processing so the same ids are not added again.
          this.addedPlayerIds = null;
        }
        // awardCounts holds player ids to remove. Each id's pet leaves the layer before the player
        // does.
        if (this.awardCounts != null) {
          for (int j = 0; j < this.awardCounts.length; j++) {
            int k = this.awardCounts[j];
            int m = -1;
            for (int n = 0;
                 (GameData.getInstance().otherRoles != null) &&
                 (n < GameData.getInstance().otherRoles.length); n++) {
              if (k == GameData.getInstance().otherRoles[n].playerId) {
                m = n;
                break;
              }
            }
            if (m >= 0) {
              GameData.getInstance().otherRoles[m].setVisible(false);
              if (this.layerManager != null) {
                if (GameData.getInstance().otherRoles[m].pet != null) {
                  this.layerManager.remove(GameData.getInstance().otherRoles[m].pet);
                }
                this.layerManager.remove(GameData.getInstance().otherRoles[m]);
              }
              GameData.getInstance().otherRoles = AttributeNames.removePartner(GameData.getInstance().otherRoles,
                  GameData.getInstance().
                  otherRoles[m]);
            }
          }
          if (this.layerManager != null) {
            // The layer is refreshed once after all removals.
            this.layerManager.refresh();
          }
          this.awardCounts = null;
        }
      }
    }
  }

  final void playRewardAnimation() {
    // The effect restarts from frame 0. privilegeState 1, 2 or 3 picks the log entry; any other
    // value logs nothing.
    this.drawAward = true;
    if (this.animMenuEf01 != null) {
      this.animMenuEf01.setFrame(0);
    }
    DebugLog.verboseCall(logTag, "startPaint_Ani_successful", "开始画领俸禄和在线奖励成功后的动画");
    if (this.privilegeState == 1) {
      ActionLogger.log(332, 1, "开始画领俸禄成功后的动画");
    }
    else {
      if (this.privilegeState == 2) {
        ActionLogger.log(328, 1, "开始画领在线奖励成功后的动画");
      }
      else if (this.privilegeState == 3) {
        ActionLogger.log(352, 1, "开始画领特权返还钱锭成功后的动画");
      }
    }
  }

  /**
   * Each call does one loading step and adds 20. Steps run 0, 20, 40, 60, 80, 100, so loadStage
   * reaches 1 on the sixth call. On an exception loadStep is not advanced, so the same step runs
   * again on the next call.
   */
  private void stepInitState() {
    try {
      if (this.loadStep == 0) {
        this.loadStep += 20;
      }
      else if (this.loadStep == 20) {
        if (this.battlePanel == null) {
          this.battlePanel = new TextButton(this.context);

          this.battlePanel.setText("跳过");
          this.battlePanel.setImage(this.buttonImage);
          this.battlePanel.setPressedImage(this.buttonPressImage);
          this.battlePanel.setListener(new SkipListener(this));
        }
        this.loadStep += 20;
      }
      else if (this.loadStep == 40) {
        // titleText is read once as the battle's JSON and then dropped. Step 40 therefore must not
        // run twice with a successful parse in between.
        JSONObject localJSONObject = new JSONObject(this.titleText);
        this.titleText = null;
        this.replayRandoms = CommonUtil.getIntArray(localJSONObject,
                                                    "random");

        JSONObject localJSONObject1 = localJSONObject.getJSONObject("initdata");
        CharacterData[] selfCharacters = ArenaScreen.parseCharacterArray(localJSONObject1.
            getJSONArray("selfbox"), 12);
        int[] selfPositions = CommonUtil.getIntArray(localJSONObject1, "selfpos");


        CharacterData[] enemyCharacters = null;
        JSONArray localJSONArray = localJSONObject1.getJSONArray("enemybox");
        if (localJSONArray != null) {
          enemyCharacters = new CharacterData[localJSONArray.length()];
          for (int m = 0; m < enemyCharacters.length; m++) {
            JSONArray localJSONArray1 = localJSONArray.optJSONArray(m);
            // Each enemy entry is an array whose element 1 picks the character; the rest is read
            // by load.
            int n = localJSONArray1.optInt(1);
            enemyCharacters[m] = new CharacterData(n);
            enemyCharacters[m].fromJsonArray(localJSONArray1);
            // Enemies get the same type 12 as the self boxes parsed above.
            enemyCharacters[m].type = 12;
          }
        }




        int[] enemyPositions = CommonUtil.getIntArray(localJSONObject1,
                                                      "enemypos");

        this.battle = new Battle(Graphics.getWidth(),
                                 Graphics.getHeight(), selfCharacters,
                                 selfPositions, Pet.getBattlePets(),
                                 enemyCharacters, enemyPositions, null,
                                 false, new ReplayEndListener(this));

        this.loadStep += 20;
      }
      else if (this.loadStep == 60) {
        this.loadStep += 20;
      }
      else if (this.loadStep == 80) {
        this.loadStep += 20;
      }
      else if (this.loadStep == 100) {
        this.loadStage = 1;
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  private boolean isResourceReady() {
    // True only when eventValues holds neither 0 nor 1. The three parallel event arrays are then
    // released together.
    if ( (!GameUtil.contains(this.eventValues, 0)) &&
        (!GameUtil.contains(this.eventValues, 1))) {

      this.eventIds = null;
      this.eventValues = null;
      this.eventNames = null;
      return true;
    }
    return false;
  }

    private void manageNetSign() {
        try {
            if (eventIds != null && eventValues != null) {
                for (int i = 0; i < eventIds.length; i++) {
                    // eventIds, eventValues and eventNames are read with the same index, so
                    // they must be the same length.
                    if (eventValues[i] == 1) {
                        int signId = eventIds[i];
                        if (signId == 501) {
                            // The item list is cleared before parsing, so a failed parse leaves it
                            // empty rather than stale.
                            GameData.getInstance().items = null;
                            JSONArray array = new JSONArray(eventNames[i]);
                            // A two-element payload is read as [bag items, store items] and passed
                            // to addItem with 1 and 2. Any other length is read as one flat list
                            // of bag items.
                            if (array != null && array.length() == 2) {
                                JSONArray bagArray = array.optJSONArray(0);
                                DebugLog.traceCall(logTag, "manageNetSign",
                                        "\u53d1\u9001\u83b7\u53d6\u80cc\u5305\u7269\u54c1\u5217\u8868array\u6570\u91cf\u4e3a"
                                                + (bagArray != null ? bagArray.length() : "0"));
                                for (int j = 0; bagArray != null && j < bagArray.length(); j++) {
                                    addRewardFromJson((JSONObject) bagArray.get(j), 1);
                                }
                                JSONArray storeArray = array.optJSONArray(1);
                                DebugLog.traceCall(logTag, "manageNetSign",
                                        "\u53d1\u9001\u83b7\u53d6\u4ed3\u5e93\u7269\u54c1\u5217\u8868array\u6570\u91cf\u4e3a"
                                                + (storeArray != null ? storeArray.length() : "0"));
                                for (int j = 0; storeArray != null && j < storeArray.length(); j++) {
                                    addRewardFromJson((JSONObject) storeArray.get(j), 2);
                                }
                            } else {
                                DebugLog.traceCall(logTag, "manageNetSign",
                                        "\u53d1\u9001\u83b7\u53d6\u7269\u54c1\u5217\u8868array\u6570\u91cf\u4e3a"
                                                + (array != null ? array.length() : "0"));
                                for (int j = 0; array != null && j < array.length(); j++) {
                                    addRewardFromJson((JSONObject) array.get(j), 1);
                                }
                            }
                        } else if (signId == 324) {
                            loadCityOtherPlayer(new JSONArray(eventNames[i]));
                        }
                        // A sign is marked handled only after its handler returns. An exception
                        // leaves this and every later sign at state 1, so they are processed again
                        // on the next call. Ids other than 501 and 324 are simply marked handled.
                        eventValues[i] = 2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCopyMapBattle() {
        try {
            // Set before sending so the scene waits for the reply handled by CopyMapNetHandler.
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // Packet layout is the short opcode, then the session id written with writeUTF (2-byte
            // length plus modified UTF-8). A null id is sent as an empty string.
            out.writeShort(803);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            DebugLog.verboseCall(logTag, "sendCopyMapBattle", "\u53d1\u9001\u526f\u672c\u6218\u6597");
            NetRequest.send(803, stream.toByteArray(), new NumberUtil(this), "\u53d1\u9001\u526f\u672c\u6218\u6597", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendCopyMapLeave() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(804);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            // copyMap must be non-null here, because its name goes into the description.
            String desc = "\u53d1\u9001\u79bb\u5f00\u526f\u672c" + copyMap.getName();
            DebugLog.verboseCall(logTag, "sendCopyMapLeave", desc);
            NetRequest.send(804, stream.toByteArray(), new NumberUtil(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showTaskReward(Task reward) {
        RewardScreen.show(context, reward);
        resetUi();
        dialogOpen = false;
        menuOpen = false;
        popupOpen = false;
        state = 0;
        PowerPanel.getCurrent().reset();
        // The return menu must be read before currentMenu is overwritten with 37 on the next line.
        // Reordering would make the reward screen return to itself.
        RewardScreen.getInstance().setReturnMenu(PowerPanel.currentMenu);
        App.getInstance().getUiManager().addWidget(RewardScreen.getInstance());
        PowerPanel.currentMenu = 37;
        GuideManager.trigger(2, 37, 0);
    }

    private void startCompleteTaskAni(BaseTask task, Task reward) {
        // The animation is loaded on first use and reused afterwards.
        if (completeTaskAni == null) {
            completeTaskAni = new Animation2();
            completeTaskAni.load("/sys/menu_msgef02.av", "pics", 10);
        }
        this.completedTask = task;
        DebugLog.verboseCall(logTag, "paint_Ani_completeTask",
                "\u5f00\u59cb\u753b\u5b8c\u6210\u4efb\u52a1\u52a8\u753btask_complete=" + this.completedTask);
        taskReward = reward;
        awardAvailable = true;
        App.getInstance().playSound(GameData.completeTaskSound, 100, 1);
    }

    private void loadCityOtherPlayer(JSONArray array) {
        DebugLog.verboseCall(logTag, "loadCityOtherPlayer", "jsonArray=" + array);
        // The list of other players is replaced, not merged, on every update.
        GameData.getInstance().otherRoles = null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONArray info = array.optJSONArray(i);
            int playerId = info.optInt(0);
            String name = info.optString(1);
            int roleType = info.optInt(2);
            int style = info.optInt(3);
            int mountId = info.optInt(4);
            int vipLevel = info.optInt(4);
            int cardType = info.optInt(5);
            String title = info.optString(6);
            int petId = info.optInt(7);
            AttributeNames player = new AttributeNames(roleType, 6, 11);
            player.id = playerId;
            player.name = name;
            player.netPlayer = true;
            player.setStyle(style);
            Mount.applyMount(mountId, false, player, 11);
            player.nameImage = Graphics.createTextImage(name, -11560193, -12183031, 2, 255, paint, 11);
            player.title = title;
            if (title != null) {
                player.titleImage = Graphics.createTextImage(title, -16450054, -12183031, 2, 255, paint, 11);
            } else {
                player.titleImage = null;
            }
            if (vipLevel > 0) {
                player.vipLevel = vipLevel;
                // Levels 1 to 9 are zero-padded, as in v05. Levels 10 and up are not, as in v12.
                String iconPath = "/ui/menu_icon_v0" + vipLevel + ".png";
                if (vipLevel > 9) {
                    iconPath = "/ui/menu_icon_v" + vipLevel + ".png";
                }
                player.vipIcon = ImageLoader.load(iconPath, 11);
            } else {
                player.vipLevel = vipLevel;
                player.vipIcon = null;
            }
            if (cardType > 0) {
                // Card type 2 maps to t90 and 3 to t180. Every other positive type uses t30.
                player.cardType = cardType;
                String iconPath = "/ui/menu_icon_t30.png";
                if (cardType == 2) {
                    iconPath = "/ui/menu_icon_t90.png";
                } else if (cardType == 3) {
                    iconPath = "/ui/menu_icon_t180.png";
                }
                player.cardIcon = ImageLoader.load(iconPath, 11);
            } else {
                player.cardType = cardType;
                player.cardIcon = null;
            }
            // Positions are random within spawnArea: x from 100 to 1600 and y from 300 to 440 with
            // the default values.
            player.setPosition(CommonUtil.randomInt(spawnArea[0], spawnArea[0] + spawnArea[2]),
                    CommonUtil.randomInt(spawnArea[1], spawnArea[1] + spawnArea[3]));
            GameData.getInstance().otherRoles = AttributeNames.appendPartner(GameData.getInstance().otherRoles, player);
            if (petId > 0) {
                Pet pet = new Pet(petId, 0, player);
                if (pet != null) {
                    player.pet = pet;
                    Animation2 petAni = new Animation2();
                    petAni.load(pet.getPicPath(), "pics", 10);
                    pet.setAnimation(petAni);
                    pet.setAction(1);
                    // The pet is placed 50 px left of and above its owner, and it goes into
                    // layerManager, which must already exist.
                    pet.setPosition(player.x - 50, player.y - 50);
                    pet.setVisible(true);
                    pet.kind = 1;
                    pet.setDirection((byte) 7);
                    layerManager.add(pet);
                }
            }
        }
        DebugLog.verboseCall(logTag, "loadCityOtherPlayer",
                "\u57ce\u5e02\u5176\u4ed6\u73a9\u5bb6otherPlayers=" + GameData.getInstance().otherRoles);
        if (GameData.getInstance().otherRoles != null) {
            DebugLog.verboseCall(logTag, "loadCityOtherPlayer",
                    "\u57ce\u5e02\u5176\u4ed6\u73a9\u5bb6\u6570=" + GameData.getInstance().otherRoles.length);
        }
        addOtherPlayers();
    }

    private DebugButton findDebugItem(String label) {
        for (int i = 0; debugItems != null && i < debugItems.length; i++) {
            // Returns the first button whose label equals the text exactly, or null if none does.
            if (debugItems[i].getLabel().equals(label)) {
                return debugItems[i];
            }
        }
        return null;
    }

    private void startAcceptTaskAni(Task task) {
        if (acceptTaskAni == null) {
            acceptTaskAni = new Animation2();
            acceptTaskAni.load("/sys/menu_msgef01.av", "pics", 10);
        }
        this.acceptedTask = task;
        DebugLog.verboseCall(logTag, "startPaint_Ani_acceptTask",
                "\u5f00\u59cb\u753b\u63a5\u53d7\u4efb\u52a1\u52a8\u753btask_accept=" + this.acceptedTask);
        awardMarked = true;
        App.getInstance().playSound(GameData.acceptTaskSound, 100, 1);
        // maxTaskStage only ever increases. The message is posted for each new maximum except
        // stage 1.
        if (this.acceptedTask.sortOrder > GameData.getInstance().maxTaskStage) {
            GameData.getInstance().maxTaskStage = this.acceptedTask.sortOrder;
            if (GameData.getInstance().maxTaskStage != 1) {
                MessageManager2.getInstance().addNoticeSimple("\u62db\u52df\u65b0\u4f19\u4f34",
                        "\u9152\u9986\u4e2d\u51fa\u73b0<0xff9afc00>\u65b0\u4f19\u4f34</>\uff0c\u6b63\u5728\u5bfb\u627e\u58f0\u671b\u663e\u8d6b\u7684\u82f1\u660e\u4e4b\u4e3b\uff0c\u5feb\u53bb<0xff9afc00>\u9152\u9986</>\u62db\u52df\u4e2d\u610f\u7684\u4f19\u4f34\u4e00\u8d77\u95ef\u8361\u4ed9\u9b54\u4e16\u754c\u5427\u3002",
                        12, GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
            }
        }
    }

    private void openDebug(String label) {
        if (debugItems != null) {
            // Each label carries the flag's current value. A click matches only if the label shows
            // the present value, and each toggle rewrites the label so the next click matches
            // again.
            if (label.equals("\u663e\u793a\u8054\u7f51\u65f6\u95f4" + showNetTime)) {
                showNetTime = !showNetTime;
                findDebugItem(label).setLabel("\u663e\u793a\u8054\u7f51\u65f6\u95f4" + showNetTime, paint);
            } else if (label.equals("\u663e\u793a\u670d\u52a1\u5668\u65f6\u95f4" + GLGameView.showServerTime)) {
                GLGameView.showServerTime = !GLGameView.showServerTime;
                findDebugItem(label).setLabel("\u663e\u793a\u670d\u52a1\u5668\u65f6\u95f4" + GLGameView.showServerTime, paint);
            } else if (label.equals("\u663e\u793a\u5185\u5b58" + GLGameView.showMemory)) {
                GLGameView.showMemory = !GLGameView.showMemory;
                findDebugItem(label).setLabel("\u663e\u793a\u5185\u5b58" + GLGameView.showMemory, paint);
            } else if (label.equals("\u663e\u793a\u5e27\u6570" + GLGameView.showFps)) {
                GLGameView.showFps = !GLGameView.showFps;
                findDebugItem(label).setLabel("\u663e\u793a\u5e27\u6570" + GLGameView.showFps, paint);
            } else if (label.equals("\u91cd\u590d\u57ce\u5e02\u4e8b\u4ef6" + repeatCityEvents)) {
                repeatCityEvents = !repeatCityEvents;
                findDebugItem(label).setLabel("\u91cd\u590d\u57ce\u5e02\u4e8b\u4ef6" + repeatCityEvents, paint);
            } else if (label.equals("\u91cd\u590d\u526f\u672c\u4e8b\u4ef6" + repeatCopyEvents)) {
                repeatCopyEvents = !repeatCopyEvents;
                findDebugItem(label).setLabel("\u91cd\u590d\u526f\u672c\u4e8b\u4ef6" + repeatCopyEvents, paint);
            } else if (label.equals("\u6253\u5f00\u6218\u6597\u8f93\u51fa\u6309\u94ae" + showBattleOutput)) {
                showBattleOutput = !showBattleOutput;
                findDebugItem(label).setLabel("\u6253\u5f00\u6218\u6597\u8f93\u51fa\u6309\u94ae" + showBattleOutput, paint);
                if (battleOutputButton != null) {
                    battleOutputButton.setShown(showBattleOutput);
                }
                if (BattleScreen.instance != null) {
                    BattleScreen.instance.setOutputButtonVisible(showBattleOutput);
                }
            } else if (label.equals("\u663e\u793a\u78b0\u649e\u6846" + Config.showCollisionBoxes)) {
                Config.showCollisionBoxes = !Config.showCollisionBoxes;
                findDebugItem(label).setLabel("\u663e\u793a\u78b0\u649e\u6846" + Config.showCollisionBoxes, paint);
            } else if (label.equals("\u987a\u5e8f\u6362\u57ce")) {
                // City switching wraps back to the first id after the last.
                if (cityIndex < CityData.ids.length - 1) {
                    cityIndex++;
                } else {
                    cityIndex = 0;
                }
                switchState(CityData.ids[cityIndex], 2);
            } else if (label.equals("\u6253\u5370\u7f13\u5b58")) {
                DebugLog.verboseCall(logTag, "openDebug", "-------------\u7f13\u5b58AV-------------------");
                ImageLoader.printAvCache();
                DebugLog.verboseCall(logTag, "openDebug", "-------------\u7f13\u5b58\u56fe\u7247-------------------");
                ImageLoader.printImageCache();
                DebugLog.verboseCall(logTag, "openDebug", "-------------\u7f13\u5b58\u8d34\u56fe-------------------");
                ImageLoader.printTextureCache();
            } else if (label.equals("\u6253\u5370Socket\u76d1\u542c\u5217\u8868")) {
                SocketManager.getInstance().printListeners();
            } else if (label.equals("\u5929\u6c14\u6548\u679c" + weatherEnabled)) {
                weatherEnabled = !weatherEnabled;
                findDebugItem(label).setLabel("\u5929\u6c14\u6548\u679c" + weatherEnabled, paint);
            } else if (label.equals("\u6218\u6597\u6d4b\u8bd5" + battleTest)) {
                battleTest = !battleTest;
                findDebugItem(label).setLabel("\u6218\u6597\u6d4b\u8bd5" + battleTest, paint);
            } else if (label.equals("\u5bfc\u51fa\u6570\u636e")) {
                GameMenu.exportData();
            } else if (label.equals("\u663e\u793a\u534a\u5c0f\u65f6\u56de5\u4f53\u529b\u5012\u8ba1\u65f6" + showStaminaCountdown)) {
                showStaminaCountdown = !showStaminaCountdown;
                findDebugItem(label).setLabel("\u663e\u793a\u534a\u5c0f\u65f6\u56de5\u4f53\u529b\u5012\u8ba1\u65f6" + showStaminaCountdown, paint);
            } else if (label.equals("\u663e\u793a\u6bcf\u5929\u91cd\u7f6e\u65f6\u95f4\u5012\u8ba1\u65f6Debug")) {
                // Each click creates and registers another 5000 ms timer. Earlier ones are not
                // removed.
                resetCountdownTimer = new Countdown(DialogManager.getInstance(), 5000L, new ResetCountdownListener(this));
                DialogManager.getInstance().add(resetCountdownTimer);
            } else if (label.equals("\u663e\u793a\u89e6\u6478\u70b9" + showTouchPoint)) {
                showTouchPoint = !showTouchPoint;
                findDebugItem(label).setLabel("\u663e\u793a\u89e6\u6478\u70b9" + showTouchPoint, paint);
            }
        }
    }

    private ButtonGroup findRoleSprite(int id, int type) {
        for (short i = 0; layerManager != null && layerManager.items != null && i < layerManager.items.length; i++) {
            Sprite item = layerManager.items[i];
            // Only layer items of kind 1 are cast to RoleSprite, so the cast cannot meet another
            // item kind. The first item matching both type and id wins.
            if (item != null && item.kind == 1 && ((ButtonGroup) item).getType() == type && ((ButtonGroup) item).id == id) {
                return (ButtonGroup) item;
            }
        }
        return null;
    }

    final void sendGetCopyMapReport(int copyId, int wave) {
        try {
            waitingResponse = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(807);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            out.writeInt(copyId);
            // writeByte keeps only the low 8 bits, so wave must be 0 to 255. For example, 300
            // would be sent as 44.
            out.writeByte(wave);
            String desc = "\u53d1\u9001\u83b7\u53d6\u526f\u672c\u6218\u62a5\uff0c\u526f\u672c" + copyId + "\uff0c\u7b2c" + wave
                    + "\u6ce2\u602a";
            DebugLog.verboseCall(logTag, "sendGetCopyMapReport", desc);
            NetRequest.send(807, stream.toByteArray(), new NumberUtil(this), desc, true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void drawNotices(GL10 gl) {
        boolean allFinished = true;
        int bottom = Graphics.getScreenHeight() - 125;
        if (enemyAnims != null) {
            int count = 0;
            for (int i = 0; i < getInstance().enemyAnims.length; i++) {
                count++;
            }
            byte gap = this.itemGap;
            int step = PowerPanel.itemHeight + gap;
            // The notice block ends 125 px above the screen bottom. For example, with height 720,
            // itemHeight 40 and itemGap 60, step is 100, and three notices give top = 595 - 300 =
            // 295.
            int top = bottom - count * step;
            boolean idle;
            if (!noticeAnimating) {
                idle = true;
            } else {
                noticeDelay++;
                // The first nine frames of an animation still use the compact layout. Clamping to
                // 10 stops the byte from counting past 127, wrapping negative and falling back
                // into this branch.
                if (noticeDelay < 10) {
                    idle = true;
                } else {
                    noticeDelay = 10;
                    // A guide is started or dropped only when it is ready, its state is 2 or 5,
                    // and its notice has state 1. Either way, the animation flag and ticket
                    // are cleared so this runs once.
                    if (getInstance().bgAnim != null && getInstance().ticket
                            && (getInstance().bgAnim.getStatus() == 2 || getInstance().bgAnim.getStatus() == 5)) {
                        FunctionItem notice = PowerPanel.getCurrent().findFunction(getInstance().bgAnim.parentId);
                        if (notice != null && notice.layoutType == 1) {
                            PowerPanel.getCurrent().setFunctionOpen(getInstance().bgAnim.id, true);
                            PowerPanel.getCurrent().setFunctionOpen(getInstance().bgAnim.parentId, true);
                            if (getInstance().bgAnim.hasTutorial) {
                                DebugLog.verboseCall(logTag, "checkStartTeachIng", "\u6709\u6559\u5b66\uff0c\u6253\u5f00\u6559\u5b66f");
                                GuideManager.startGuide(getInstance().bgAnim.id);
                                getInstance().bgAnim.animating = false;
                                getInstance().functionPending = true;
                            } else {
                                getInstance().bgAnim = null;
                            }
                            noticeAnimating = false;
                            getInstance().ticket = false;
                        }
                    }
                    idle = false;
                }
            }
            if (!idle) {
                for (int i = 0; i < getInstance().enemyAnims.length; i++) {
                    int y = top + i * step;
                    if (!getInstance().enemyAnims[i].animating) {
                        if (getInstance().enemyAnims[i].stage > 0) {
                            // slide the notice down into the gap left by dismissed ones
                            int slideY = (getInstance().enemyAnims[i].stage + i) * step + top - getInstance().enemyAnims[i].offset;
                            getInstance().enemyAnims[i].offset += 10;
                            if (getInstance().enemyAnims[i].offset >= step) {
                                // On finishing a step, the dismissed notice at index slideSteps +
                                // i is kept on screen, but only if the next notice is not sliding
                                // itself. The bounds test must come before that array index is
                                // read.
                                if (i + 1 < getInstance().enemyAnims.length && getInstance().enemyAnims[i + 1].stage <= 0
                                        && getInstance().enemyAnims[i].stage + i < getInstance().enemyAnims.length
                                        && getInstance().enemyAnims[getInstance().enemyAnims[i].stage + i].animating) {
                                    getInstance().enemyAnims[getInstance().enemyAnims[i].stage + i].fadingIn = true;
                                }
                                getInstance().enemyAnims[i].stage--;
                                getInstance().enemyAnims[i].offset = 0;
                                if (getInstance().enemyAnims[i].stage <= 0) {
                                    getInstance().enemyAnims[i].stage = 0;
                                }
                            }
                            getInstance().enemyAnims[i].draw(gl, slideY, 35);
                        } else {
                            getInstance().enemyAnims[i].draw(gl, y, 35);
                        }
                    } else {
                        // When only the first notice is dismissed, it is kept on screen rather
                        // than vanishing.
                        if (i == 0) {
                            boolean noneDismissed = true;
                            for (int j = 1; j < getInstance().enemyAnims.length; j++) {
                                if (getInstance().enemyAnims[j].animating) {
                                    noneDismissed = false;
                                    break;
                                }
                            }
                            if (noneDismissed) {
                                getInstance().enemyAnims[i].fadingIn = true;
                            }
                        }
                        if (getInstance().enemyAnims[i].fadingIn) {
                            getInstance().enemyAnims[i].draw(gl, y, 35);
                        }
                    }
                }
                // The animation ends only when no notice is dismissed and none has an attachment.
                // Otherwise the sliding path runs again next frame.
                for (int i = 0; i < getInstance().enemyAnims.length; i++) {
                    if (getInstance().enemyAnims[i].animating) {
                        allFinished = false;
                        break;
                    }
                    if (getInstance().enemyAnims[i].unlockAnim != null) {
                        allFinished = false;
                        break;
                    }
                }
                if (allFinished) {
                    noticeAnimating = false;
                }
                // The animated path has already drawn this frame, so the compact layout below must
                // not draw over it.
                return;
            }
            int shownCount = 0;
            for (int i = 0; i < getInstance().enemyAnims.length; i++) {
                if (!getInstance().enemyAnims[i].animating) {
                    shownCount++;
                }
            }
            // Shown notices are packed toward the bottom, with dismissed ones leaving no gap. For
            // example, with count 3, two shown and step 100, drawing starts at top + 100.
            int y = (count - shownCount) * step + top;
            for (int i = 0; i < getInstance().enemyAnims.length; i++) {
                if (!getInstance().enemyAnims[i].animating) {
                    getInstance().enemyAnims[i].draw(gl, y, 35);
                    y += step;
                }
            }
        }
    }

    private void drawItemQueue(GL10 gl) {
        int y = 110;
        if (anims3 != null) {
            int rowHeight = menuHoldFrames2 + PowerPanel.iconSpacing;
            boolean animate;
            if (!introRunning) {
                animate = false;
            } else {
                // introTimer counts frames and is held at 10. The lesson check and the sliding
                // start only on the tenth intro frame and after.
                introTimer++;// 动画执行完成，开始检查是否有剧情或引导
                if (introTimer < 10) {
                    animate = false;
                } else {
                    introTimer = 10;
                    // 检查需要执行剧情或引导
                    if (getInstance().bgAnim != null && getInstance().ticket
                            && (getInstance().bgAnim.getStatus() == 2
                                    || getInstance().bgAnim.getStatus() == 5)) {
                        FunctionItem f5 = PowerPanel.getCurrent()
                                .findFunction(getInstance().bgAnim.parentId);
                        if (f5 != null && f5.layoutType == 2)
                        {
                            PowerPanel.getCurrent().setFunctionOpen(
                                    getInstance().bgAnim.id, true);
                            PowerPanel.getCurrent().setFunctionOpen(
                                    getInstance().bgAnim.parentId, true);
                            // With a tutorial the lesson stays current and the guide starts.
                            // Without one it is dropped so the next lesson can take its place.
                            if (getInstance().bgAnim.hasTutorial) {
                                DebugLog.verboseCall(logTag,
                                        "checkStartTeachIng", "有教学，打开教学g");
                                GuideManager
                                        .start(getInstance().bgAnim.id);
                                getInstance().bgAnim.animating = false;
                                getInstance().functionPending = true;
                            } else { // 如果没教学，就不管，等着下一个课程
                                getInstance().bgAnim = null;
                            }
                            // The menu lock is released and ticket cleared only when the
                            // function was found open; otherwise the check repeats on every later
                            // intro frame.
                            menuLocked = false;// 放开锁定
                            getInstance().ticket = false;
                        }
                    }
                    animate = true;
                }
            }
            if (animate) {
                // 图标逐格上移，隐藏的图标在前面的图标移开后显示
                for (int i2 = 0; i2 < getInstance().anims3.length; i2++) {
                    int rowY = 110 + i2 * rowHeight;
                    // Visible icons slide; hidden ones are skipped here and only drawn once
                    // something sets revealed on them.
                    if (!getInstance().anims3[i2].animating) {
                        if (getInstance().anims3[i2].stage > 0) {
                            // The icon is drawn slotShift rows above its own slot, pushed down by
                            // offset, so it moves up by 10 px per frame until it reaches the row
                            // above. For example, with iconSpacing 5 the row is 80 px and one slot
                            // takes 8 frames.
                            int shiftedY = (i2 - getInstance().anims3[i2].stage) * rowHeight + 110
                                    + getInstance().anims3[i2].offset;
                            getInstance().anims3[i2].offset += 10;
                            // A full row has been covered: the hidden icon in the slot the moving
                            // icon is leaving towards is revealed, and one slot of the remaining
                            // shift is used up.
                            if (getInstance().anims3[i2].offset >= rowHeight) {
                                if (i2 - 1 < getInstance().anims3.length
                                        && getInstance().anims3[i2 - 1].stage <= 0
                                        && i2 - getInstance().anims3[i2].stage < getInstance().anims3.length
                                        && getInstance().anims3[i2 - getInstance().anims3[i2].stage].animating) {
                                    getInstance().anims3[i2 - getInstance().anims3[i2].stage].fadingIn = true;
                                }
                                getInstance().anims3[i2].stage--;
                                getInstance().anims3[i2].offset = 0;
                                // Clamped so a shift never goes negative, which would move the
                                // icon below its own slot on later frames.
                                if (getInstance().anims3[i2].stage <= 0) {
                                    getInstance().anims3[i2].stage = 0;
                                }
                            }
                            getInstance().anims3[i2].draw(gl, 5, shiftedY);
                        } else {
                            getInstance().anims3[i2].draw(gl, 5, rowY);
                        }
                    } else {
                        // The last icon is revealed only after every other icon is visible, so it
                        // always appears last.
                        if (i2 == getInstance().anims3.length - 1) {
                            boolean othersShown = true;
                            for (int j = 0; j < getInstance().anims3.length - 1; j++) {
                                if (getInstance().anims3[j].animating) {
                                    othersShown = false;
                                    break;
                                }
                            }
                            if (othersShown) {
                                getInstance().anims3[i2].fadingIn = true;
                            }
                        }
                        if (getInstance().anims3[i2].fadingIn) {
                            getInstance().anims3[i2].draw(gl, 5, rowY);
                        }
                    }
                }
                // The intro ends only when no icon is hidden and none still has a pendingEffect.
                // Until then this method keeps returning early from the animated path.
                boolean finished = true;
                for (int i2 = 0; i2 < getInstance().anims3.length; i2++) {
                    if (getInstance().anims3[i2].animating) {
                        finished = false;
                        break;
                    }
                    if (getInstance().anims3[i2].unlockAnim != null) {
                        finished = false;
                        break;
                    }
                }
                if (finished) {
                    introRunning = false;
                }
                return;
            }
            // Once the intro is over, hidden icons take no row and the visible ones are packed
            // downwards from y = 110.
            for (int i2 = 0; i2 < getInstance().anims3.length; i2++) {
                if (!getInstance().anims3[i2].animating) {
                    getInstance().anims3[i2].draw(gl, 5, y);
                    y += rowHeight;
                }
            }
        }
    }

    private void drawSprites(GL10 gl) {
        try {
            if (layerManager == null) {
                return;
            }
            // With Ticket set, the boss views get their target role (while not battle ready)
            // instead of the other players being updated.
            if (Ticket) {
                if (!this.isBattleReady()) {
                    if (Navigator == -5) {
                        ButtonGroup role = this.findPlayerAt(-1, 5);
                        if (BossMapScreen.currentInstance() != null) {
                            BossMapScreen.currentInstance().onPlayerTouch(role);
                        }
                    } else if (Navigator == -6) {
                        ButtonGroup role = this.findPlayerAt(-10000, 5);
                        if (FieldBossView.getInstance() != null) {
                            FieldBossView.getInstance().onHit(role);
                        }
                    }
                }
            } else {
                updateOtherPlayers();
            }

            // layerManager is re-checked on each pass because a sprite action inside the loop can
            // change the scene.
            for (int i = 0; layerManager != null
                    && layerManager.sprites != null
                    && i < layerManager.sprites.length; i++) {
                Sprite temp = layerManager.sprites[i];
                if (temp == null) {
                    continue;
                }

                // 锁定时不显示种类为3、5、6的角色
                if (isLocked() && temp.kind == 1) {
                    byte k = ((ButtonGroup) layerManager.sprites[i]).getKind();
                    if (k == 3 || k == 5 || k == 6) {
                        continue;
                    }
                }

                if (temp.kind == 1 && temp.animation != null) {
                    boolean draw = true;
                    if (temp instanceof ChaseSprite) {
                        ((ChaseSprite) temp).update();
                    } else if (temp instanceof EventNpc) {
                        if (((EventNpc) temp).drawsItself) {
                            // Scroll is removed before a self-drawing NPC and restored right
                            // after. The two translations must stay paired, or every later sprite
                            // draws shifted.
                            gl.glTranslatef(-scrollX, -scrollY, 0);
                            ((EventNpc) temp).drawSelf(gl);
                            gl.glTranslatef(scrollX, scrollY, 0);
                            // Self-drawn and overlay NPCs skip the shared frame advance below.
                            continue;
                        }
                        // Only the first set state flag is acted on in a frame, in the order
                        // walking, talking, appearing, vanishing, overlay.
                        if (((EventNpc) temp).walking) {
                            ((EventNpc) temp).walk();
                        } else if (((EventNpc) temp).talking) {
                            ((EventNpc) temp).talk();
                        } else if (((EventNpc) temp).appearing) {
                            ((EventNpc) temp).appear();
                        } else if (((EventNpc) temp).vanishing) {
                            ((EventNpc) temp).vanish();
                        } else if (((EventNpc) temp).overlay) {
                            gl.glTranslatef(-scrollX, -scrollY, 0);
                            ((EventNpc) temp).drawOverlay(gl);
                            gl.glTranslatef(scrollX, scrollY, 0);
                            continue;
                        }
                    } else if (((ButtonGroup) temp).getKind() == 7) {
                        ((Pet) temp).updateBattlePosition();
                    } else if (((ButtonGroup) temp).pathing && ((ButtonGroup) temp).hasArrived() && (ButtonGroup) temp == GameData
                            .getInstance().teamRoles[GameData.selfIndex]) {// 主角寻路到达后处理目标精灵
                        // Runs only for the current player when pathing has arrived. targetSprite
                        // is handled once and then cleared, so arriving again does nothing until a
                        // new target is set.
                        if (targetSprite != null) {
                            if (targetSprite instanceof NpcTask) {
                                int taskNo = ((NpcTask) targetSprite)
                                        .getNumber();
                                DebugLog.verboseCall(
                                        logTag,
                                        "doSpriteAction",
                                        "num="
                                                + taskNo
                                                + ",GameData.fubenNpcNumber="
                                                + GameData.fubenNpcNumber
                                                + ",GameData.fuben2NpcNumber="
                                                + GameData.fuben2NpcNumber);
                                if (taskNo == GameData.fubenNpcNumber) {
                                    openGeneralCopyMap(
                                            cityData.getId(),
                                            0);
                                } else if (taskNo == GameData.fuben2NpcNumber) {
                                    // 精英副本NPC,在功能开启中查询精英副本的功能，是否开启过
                                    int[][] aa = PowerPanel
                                            .getCurrent()
                                            .getFunctionRects(18);
                                    // A null result lets the player into the elite copy. If the
                                    // first entry starts with 1, its second value is the required
                                    // level. Anything else counts as not open yet.
                                    if (aa == null) {
                                        enterDungeon(
                                                cityData
                                                        .getId(),
                                                0);
                                    } else if (aa.length > 0
                                            && aa[0].length >= 2
                                            && aa[0][0] == 1) {
                                        MessageBox
                                                .show("提示",
                                                        "精英副本"
                                                                + aa[0][1]
                                                                + "级开启",
                                                        null);
                                    } else {
                                        MessageBox
                                                .show("提示",
                                                        "精英副本暂未开启",
                                                        null);
                                    }

                                } else {
                                    // 点击接NPC，进行任务信息判断
                                    String tar = ((NpcTask) targetSprite)
                                            .getTaskText();
                                    // An NPC with no task text opens no dialog.
                                    if (tar != null && !tar.equals("")) {
                                        DebugLog.verboseCall(
                                                logTag,
                                                "doSpriteAction",
                                                "openDialog");
                                        enterCity((NpcTask) targetSprite);
                                    }

                                }
                            } else if (targetSprite instanceof Sprite) {

                            }

                            targetSprite = null;
                        }
                        autoWalking = false;
                        // The walk's target marker (guideTarget, shown where the walk began) is
                        // hidden without a null check.
                        guideTarget.setVisible(false);
                    }
                    // 模型中已有对应rd0部件时直接播放下一帧
                    if (temp instanceof Sprite
                            && (temp.animation
                                    .getType() == 2 || temp.animation
                                    .getType() == 3)) {
                        // The part of the sprite name before the first dot plus "rd0" is looked up
                        // in the model, e.g. "tree.png" gives "treerd0".
                        String s = ((ButtonGroup) temp).bodyPath;
                        String[] parts;
                        String bone;
                        if (!CommonUtil.isEmpty(s) && (parts = Pattern.compile("[.]").split(s)) != null) {
                            bone = parts[0] + "rd0";
                        } else {
                            bone = "";
                        }
                        if (temp.animation.getPath()
                                .indexOf(bone) >= 0) {
                            // When that part exists the model advances every frame, instead of
                            // only on every third frame as below.
                            draw = false;
                            temp.animation.nextFrame(true);
                        }
                    }

                    if (draw && frameCounter % 3 == 0) {
                        temp.animation.nextFrame(true);
                    }

                }
            }

            // Depth sorting runs on every third frame only, so draw order can lag by up to two
            // frames after a move.
            if (frameCounter % 3 == 0) {
                buildingLayer.sort();
                layerManager.sort();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int nextSerial() {

        // Returns the current value and then increments it, so the first call gives the counter's
        // starting value. Needs instance to be set.
        return instance.serialCounter++;
    }

    private void addSpritesOf(int kind) {
        Sprite[] sprites = battleModel.getSpritesOf(kind);
        for (int i = 0; layerManager != null && sprites != null && i < sprites.length; i++, i = (short) i) {
            layerManager.addSprite(sprites[i]);
        }
    }

    private void drawDebugLabel(GL10 gl) {
        try {
            if (Config.debug) {
                String s = "";
                // Inside a copy the copy number and name are shown; otherwise the city's, or an
                // empty label when no city is loaded.
                if (bgShown == true && battleModel != null) {
                    s = "副本" + battleModel.getNumber() + battleModel.getName();
                } else {
                    if (cityData != null) {
                        s = "城市" + cityData.getId() + cityData.getName();
                    }

                }

                Graphics.get(gl).drawString(gl, s,
                        Graphics.getWidth() / 2, Graphics.getHeight() / 2, 17,
                        paint);
                // Both sides come to buttonHeight (buttonTop minus buttonY, and buttonFinalY minus
                // buttonNormalY), so this outlines a square starting at x = buttonY, vertically
                // centred on the screen.
                Graphics.get(gl).fillRect(gl, this.buttonY, this.buttonNormalY, this.buttonTop - this.buttonY,
                        this.buttonFinalY - this.buttonNormalY, 0xffff0000, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setObjCopyMapNum(int num) {
        DebugLog.verboseCall(logTag, "setObjCopyMapNum", "设置进入的目标副本为"
                + num);
        // The target copy number is stored in menuOffsetY.
        menuOffsetY = num;
    }

    private void drawLayers2(GL10 gl) {

        try {
            // The layers are drawn back to front: big background, buildings, then the sorted
            // sprite layer. This happens only in debug.
            if (Config.debug) {
                if (background2 != null) {
                    background2.draw(gl);
                }
                if (buildingLayer != null) {
                    buildingLayer.draw(gl);
                }
                if (layerManager != null) {
                    layerManager.draw(gl);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void endAnimation(int state) {
        DebugLog.verboseCall(logTag, "endAnimation", "淡入淡出阶段=" + state + ",refurbishType="
                + (int) awardState);

        // State 0 is the phase in which the fade bars cover the screen, so the map is rebuilt here
        // while it is hidden. Any other state is the bars opening again.
        if (state == 0) {
            recoverMap();
            // awardState 1 puts the player back at the copy's start point with the normal NPC
            // kinds shown.
            if (awardState == 1) {
                setNpcVisible((byte) 1, true, false);
                setNpcVisible((byte) 5, true, false);
                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 7, true, false);
                ImageLoader.releaseGroup(12);
                // battleModel must still be set here, since the start and exit positions are read
                // from it.
                GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(battleModel.startPos[0],
                        battleModel.startPos[1]);
                GameData.getInstance().teamRoles[GameData.selfIndex]
                        .pathing = false;
                GameData.getInstance().teamRoles[GameData.selfIndex].setState(1);
                GameData.getInstance().teamRoles[GameData.selfIndex]
                        .setVisible(true);

                centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                        GameData.getInstance().teamRoles[GameData.selfIndex].y,
                        Graphics.getWidth(), Graphics.getHeight());
                instance.awardShown = false;
                instance.active = true;
                instance.appearStarted = false;
                animating = false;
            } else if (awardState == 2) {
                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 1, false, false);
                setNpcVisible((byte) 7, false, false);
                addSpritesOf(2);
                EventNpc temp = null;
                if ((temp = (EventNpc) findPlayerAt(1, 4)) != null) {
                    centerView(temp.x, temp.y, Graphics.getWidth(), Graphics.getHeight());
                }
                executeEndEvent();
            } else if (awardState == 3) {
                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 1, true, false);
                setNpcVisible((byte) 7, true, false);
                ImageLoader.releaseGroup(12);
                ImageLoader.purgeGroup(18);
                // awardState 3 puts the player 180 px to the left of the copy exit.
                GameData.getInstance().teamRoles[GameData.selfIndex]
                        .setPosition(battleModel.exitPos[0] - 180,
                                battleModel.exitPos[1]);
                GameData.getInstance().teamRoles[GameData.selfIndex]
                        .pathing = false;
                GameData.getInstance().teamRoles[GameData.selfIndex].setState(1);
                GameData.getInstance().teamRoles[GameData.selfIndex]
                        .setVisible(true);

                centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                        GameData.getInstance().teamRoles[GameData.selfIndex].y,
                        Graphics.getWidth(), Graphics.getHeight());
                instance.awardShown = false;
                instance.active = true;
                instance.appearStarted = false;
                animating = false;
                hasEnemy = false;
            } else if (awardState == 4) {
                for (int b2 = 0; layerManager.sprites != null
                        && b2 < layerManager.sprites.length; b2++) {
                    Sprite temp = layerManager.sprites[b2];
                    if (temp == null)
                        continue;
                    if (temp.kind == 1) {
                        ButtonGroup role = (ButtonGroup) temp;
                        if (role.getKind() == 4) {
                            DebugLog.verboseCall(logTag, "endAnimation", "前"
                                    + b2
                                    + "=编号" + role.getNumber());
                        }
                    }
                }

                setNpcVisible((byte) 4, false, true);
                setNpcVisible((byte) 3, true, false);
                setNpcVisible((byte) 6, true, false);
                setNpcVisible((byte) 1, true, false);
                setNpcVisible((byte) 7, true, false);
                ImageLoader.releaseGroup(11);
                ImageLoader.purgeGroup(18);
                for (int b3 = 0; layerManager.sprites != null
                        && b3 < layerManager.sprites.length; b3++) {
                    Sprite temp = layerManager.sprites[b3];
                    if (temp == null)
                        continue;
                    if (temp.kind == 1) {
                        ButtonGroup role = (ButtonGroup) temp;
                        if (role.getKind() == 4) {
                            DebugLog.verboseCall(logTag, "endAnimation", "后"
                                    + b3
                                    + "=编号" + role.getNumber());
                        }
                    }
                }
                GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(cityData
                        .getSpawnPos()[0], cityData.getSpawnPos()[1]);
                GameData.getInstance().teamRoles[GameData.selfIndex].pathing = false;
                GameData.getInstance().teamRoles[GameData.selfIndex].setState(1);
                GameData.getInstance().teamRoles[GameData.selfIndex]
                        .setVisible(true);
                centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                        GameData.getInstance().teamRoles[GameData.selfIndex].y,
                        Graphics.getWidth(), Graphics.getHeight());
                instance.awardShown = false;
                instance.active = true;
                instance.appearStarted = false;
                animating = false;
            }
        } else {
            // After the bars open, awardState 3 finishes the battle fade and leaves
            // battleOverPending set for a later frame.
            if (awardState == 3) {
                closeDrawAlphaBg();
                battleOverPending = true;
            } else {
                if (awardState == 4) {
                    // If an announcement panel exists, applying the pending battle waits for it;
                    // otherwise it and the task guide happen now.
                    if (announcementPanel != null) {
                        announcementShown = true;
                    } else {
                        applyPendingBattle();
                        enableTaskGuide();
                    }
                }
            }
        }

    }

    private void drawEffects(GL10 gl) {

        boolean flag = false;
        // buffer[b] holds how many plays remain for animations[b]; both arrays use the same
        // indices.
        for (int b = 0; animations != null && b < animations.length; b++, b = (byte) b) {
            if (animations[b] == null) {
                continue;
            }
            animations[b].draw(gl);
            // Frames advance on even frameCounter values only, so effects play at half the draw
            // rate.
            if (frameCounter % 2 == 0) {
                if (animations[b].getFrame() < animations[b].getFrameCount() - 1) {
                    animations[b].nextFrame(false);
                } else if (buffer[b] <= 1) {
                    animations[b].setVisible(false);
                    animations[b] = null;
                    battleHud.sendEvent(2, 3);
                } else {
                    buffer[b]--;
                    animations[b].setFrame(0);
                }
            }
            flag = true;
        }
        // Once every slot is empty, both arrays are dropped together.
        if (animations != null && !flag) {
            buffer = null;
            animations = null;
        }
    }

    private void openBattleOverUI(int i) {
        if (background != null) {
            background.setVisible(false);
            hudPanel.setFinished(true);
        }

        DebugLog.verboseCall(logTag, "openBattleOverUI", "打开战斗后界面" + i);

        // battleModel must be set; it is passed to the result view and its type is read below.
        BattleResultView.open(context, GameData.getInstance().getBattleRoles(GameData.getInstance().teamRoles),
                battleModel, i);
        if (battleModel.getType() == 1 && i == 3) {
            FunctionOpener.trigger(23, 1, 1, true);
        }
        // The return menu is taken before currentMenu is switched to 34, so closing the result
        // view goes back to the menu that was open.
        BattleResultView.getInstance().setReturnMenu(PowerPanel.currentMenu);

        App.getInstance().getUiManager().show(BattleResultView.getInstance());
        PowerPanel.currentMenu = 34;
        DebugLog.verboseCall(logTag, "openBattleOverUI", "打开战斗后界面完成" + i);
    }

    private void drawFade(GL10 gl) {
        if (fading) {
            if (slowlyImage == null) {
                slowlyImage = ImageLoader.load(
                        "/sys/slowly.png", 18);
            }
            if (slowlyImage != null) {
                // One extra column covers the remainder when the width is not a multiple of the
                // strip width, e.g. 800 / 128 = 6 plus 1 gives 7 strips.
                int columns = Graphics.getWidth() / slowlyImage.getWidth()
                        + 1;
                for (int i2 = 0; i2 < columns; i2++) {
                    slowlyImage.draw(gl, i2 * slowlyImage.getWidth(), hitIndex
                            + slowlyImage.getHeight() / 2,
                            20);
                    // The bottom strip is the same image drawn with transform 3, placed hitIndex
                    // up from the bottom edge.
                    slowlyImage.drawRegion(gl,
                            0,
                            0,
                            slowlyImage.getWidth(),
                            slowlyImage.getHeight(),
                            3,
                            i2 * slowlyImage.getWidth(),
                            Graphics.getHeight() - hitIndex
                                    - slowlyImage.getHeight() / 2,
                            20, 0xFF, 1.0, 1.0);
                }
                // The solid black bars stop half a strip short of hitIndex so the strip image
                // covers the border between bar and scene.
                Graphics.get(gl).fillRect(
                        gl, 0, 0, Graphics.getWidth(), hitIndex
                                - slowlyImage.getHeight() / 2, 0xff000000, false);
                Graphics.get(gl)
                        .fillRect(
                                gl,
                                0,
                                Graphics.getHeight() - hitIndex + slowlyImage.getHeight()
                                        / 2, Graphics.getWidth(),
                                Graphics.getHeight(), 0xff000000,
                                false);
            } else {
                Graphics.get(gl).fillRect(gl, 0, 0, Graphics.getWidth(), hitIndex,
                        0xff000000, false);
                Graphics.get(gl).fillRect(gl, 0, Graphics.getHeight() - hitIndex,
                        Graphics.getWidth(), Graphics.getHeight(), 0xff000000, false);
            }
            // The bars close by fadeStep per frame until hitIndex reaches fadeLimit. They can
            // overshoot by less than one step, e.g. step 20 and limit 250 stop at 260.
            if (fadeIn) {
                if (hitIndex < fadeLimit) {
                    hitIndex += fadeStep;
                } else {
                    // Event (0, 4) is sent once the bars are closed. They then stay shut until
                    // extraReceived is set.
                    fadeIn = false;
                    battleHud.sendEvent(0, 4);
                }
            } else if (extraReceived) {
                // Opening mirrors closing and can end below 0 by less than one step. Event (0, 4)
                // is sent again when it is done.
                if (hitIndex > 0) {
                    hitIndex -= fadeStep;
                } else {
                    extraReceived = false;
                    fading = false;
                    battleHud.sendEvent(0, 4);
                }
            }
        }
    }

    private void drawTaskHead(GL10 gl) {
        // Without a leave icon x stays past the right edge and the function icons start at y = 8.
        int x = Graphics.getWidth() + 15;
        int y = 8;
        int leftX = Graphics.getWidth() - 8;
        if (leaveIcon != null) {
            x = Graphics.getWidth() - leaveIcon.getWidth()
                    + 15;
            leaveIcon.setPosition(x, -15);
            if (taskHead != null && taskHead.isVisible()) {
                // The task head is centred inside the leave icon frame, and the frame is drawn
                // over it.
                taskHead.setPosition(leaveIcon.getX()
                                + (leaveIcon.getWidth() - taskHead.getWidth()) / 2,
                        leaveIcon.getY()
                                + (leaveIcon.getHeight() - taskHead.getHeight()) / 2);
                taskHead.draw(gl);
                leaveIcon.draw(gl);
                // The name texture is made once and reused; taskHeadText must be reset to null
                // whenever taskHeadName changes.
                if (taskHeadText == null) {
                    if (!CommonUtil.isEmpty(taskHeadName)) {
                        DebugLog.verboseCall(logTag, "drawTaskHead",
                                "texture_taskHeadName 1111");
                        taskHeadText = Graphics.createTextImage(
                                taskHeadName, -983296, -12183031,
                                2, 0xFF,
                                paint, 11);
                    }
                }
                taskHeadText.draw(
                        gl,
                        taskHead.getX() + taskHead.getWidth()
                                / 2,
                        taskHead.getY()
                                + taskHead.getHeight() - 3,
                        33);
                if (npcDialogData != null) {
                    if (!npcDialogData.isLevelReached()) {
                        // The level requirement sits just above the name text, in red, only while
                        // the level is not reached.
                        int ymm = taskHead.getY() + taskHead.getHeight()
                                - 3 - taskHeadText.getHeight() - 2;

                        paint.setColor(0xffff0000);
                        Graphics.get(gl).drawString(
                                gl,
                                "需" + npcDialogData.levelCap + "级",
                                taskHead.getX() + taskHead.getWidth()
                                        / 2, ymm, 33, paint);
                    }

                }
            } else if (iconTexture != null && iconOverlay != null) {
                x = Graphics.getWidth() - 5 - iconTexture.getWidth();
                iconTexture.draw(gl, x, 5, 20);
                iconOverlay.draw(gl, x + iconTexture.getWidth() / 2,
                        5 + iconTexture.getWidth() / 2, 3);
            }
            // The function icons below start 15 px above the leave icon's bottom edge, right
            // aligned 8 px from the screen edge.
            y = leaveIcon.getY() + leaveIcon.getHeight() - 15;
        }
        if(PowerPanel.getCurrent()!=null){
            FunctionItem function = PowerPanel.getCurrent()
                    .findFunction(8);
            if (function != null) {
                function.draw(gl, leftX - function.getWidth(), y);
                FunctionItem function2 = PowerPanel.getCurrent().findFunction(62);
                if (function2 != null) {
                    // Function 62 is drawn only when function 8 exists, one icon height plus
                    // iconSpacing lower and 3 px further right.
                    function2.draw(gl, leftX - function2.getWidth() + 3,
                            y + PowerPanel.iconSpacing + function2.getHeight());
                }
            }
        }

    }

    private boolean advanceFadeIn(int step) {
        // Each call adds step while counting up. It returns true once, on the call that reaches
        // 0xff, and fade-in is stopped there.
        if (countingUp) {
            alphaValue += step;
            if (alphaValue >= 0xff) {
                alphaValue = 0xff;
                stopAlphaFadeIn();
                return true;
            }
        }
        return false;
    }

    private void drawLeaveCopy(GL10 gl) {
        // Only shown inside a copy, and not while the alpha background or the battle HUD is on
        // screen.
        if (bgShown == false || isDrawAlphaBg) {
            return;
        }
        if (battleHud != null && battleHud.shown) {
            return;
        }
        if (battleModel != null && battleModel.getType() == 2 && cornerIcon != null) {
            cornerIcon.setPosition(16, 16);
            cornerIcon.draw(gl);
        }
        if (leaveButton2 != null) {

            // leaveIcon has to exist whenever leaveButton2 does; it is positioned here and serves
            // as the frame the button is centred in.
            leaveIcon.setPosition(Graphics.getWidth() - leaveIcon.getWidth() + 15, -15);
            leaveButton2.setPosition(leaveIcon.getX() + (leaveIcon.getWidth() - leaveButton2.getWidth())
                            / 2,
                    leaveIcon.getY() + (leaveIcon.getHeight() - leaveButton2.getHeight()) / 2);
            leaveButton2.draw(gl);
            leaveIcon.draw(gl);
            Graphics.get(gl).drawString(gl, "离开副本",
                    leaveButton2.getX() + leaveButton2.getWidth() / 2, leaveButton2.getY()
                            + leaveButton2.getHeight() - 3, -983296, -12183031,
                    33, paint);
        }
        // The stage-go arrow shows while waves remain, is loaded only once, and runs at half the
        // draw rate.
        if (battleModel != null && battleModel.getWave() < battleModel.getWaveCount()) {// 当前波数小于总波数
            if (stageGoAnim == null) {
                stageGoAnim = new Animation2();
                stageGoAnim
                        .load("/sys/stage_go.av", "pics", 10);
            }
            if (stageGoAnim != null) {
                stageGoAnim.setPosition(Graphics.getWidth() - 150,
                        Graphics.getHeight() / 2);
                stageGoAnim.draw(gl);
                if (frameCounter % 2 == 0) {
                    stageGoAnim.nextFrame(true);
                }
            }
        }

        drawBattleReport(gl);
    }

    private boolean advanceFadeOut(int step) {
        // This mirrors advanceFadeIn: it returns true once, on the call that reaches 0, and stops
        // the fade-out there.
        if (countingDown) {
            alphaValue -= step;
            if (alphaValue <= 0) {
                alphaValue = 0;
                stopAlphaFadeOut();
                return true;
            }
        }
        return false;
    }

	private void loadSceneResources(int sceneType) {
		if (sceneType == 19) {
			App.getInstance().getLoadingView().setLoadNote("加载竞技场资源");
			ArenaScreen.getInstance(context);
			ArenaScreen.getInstance().setResourceId(resourceId);
			state = 19;
			ArenaScreen.getInstance().loadData();
			isModal = false;
		} else if (sceneType == 82) {
			App.getInstance().getLoadingView().setLoadNote("加载洞天福地资源");
			MineBattleScreen.obtain(context);
			MineBattleScreen.getExistingInstance().setResourceId(resourceId);
			MineBattleScreen.getExistingInstance().init();
			state = 82;
			isModal = false;
		} else if (sceneType == 22) {
			App.getInstance().getLoadingView().setLoadNote("加载极速竞猜资源");
			RaceScene.getInstance(context);
			RaceScene.getCurrent().setResourceId(resourceId);
			state = 22;
			isModal = false;
			GuideManager.trigger(2, 22, 0);
		} else if (sceneType == 25) {
			App.getInstance().getLoadingView().setLoadNote("加载护花资源");
			SkillPanel.create(context);
			SkillPanel.getInstance().setResourceId(resourceId);
			SkillPanel.getInstance().init();
			state = sceneType;
			isModal = false;
			GuideManager.trigger(2, 25, 0);
		} else if (sceneType == 13) {
			App.getInstance().getLoadingView().setLoadNote("加载炼魄资源");
			RefinePanel.create(context);
			RefinePanel.getInstance().setResourceId(resourceId);
			// Only 19, 82, 22, 25 and 13 are handled; any other type leaves state and isModal
			// unchanged. Unlike the other branches, RaceScene and RefinePanel get no init() call
			// here.
			state = sceneType;
			isModal = false;
		}
	}

	private void drawPendingAni(GL10 gl) {
		if ((assetLoader != null)) {
			assetLoader.draw(gl);
			if (frameCounter % 2 == 0) {
				if (assetLoader.getFrame() < (assetLoader.getFrameCount() - 1)) {
					assetLoader.nextFrame(false);
				} else { // 动画播放完毕
					// Clearing assetLoader first makes this branch run once. mapSize is applied
					// only when it holds exactly 5 values, and is then dropped so the bounds are
					// set a single time.
					assetLoader = null;
					if (mapSize != null && mapSize.length == 5) {
						battleHud.setBounds(mapSize[0], mapSize[1], mapSize[2],
								mapSize[3], mapSize[4]);
						mapSize = null;
					}
					battleHud.onEvent(0, 4);
				}
			}
		}
	}

	/** 发送换城命令 */
	private void sendChangeCity(int cityId) {
		try {
			// The event for 323 is set before the request goes out.
			setEvent(323, 0, null);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(323);// code
			// A null session id is sent as an empty string, because writeUTF cannot take null.
			out.writeUTF((GameData.userId != null ? GameData.userId : ""));
			// Layout is short code, UTF session id, then one byte. Only the low 8 bits of cityId
			// are sent.
			out.writeByte(cityId);
			String tip = "发送换城" + cityId;
			DebugLog.verboseCall(logTag, "sendChangeCity", tip);
			NetRequest.send(323, bos.toByteArray(), new NumberUtil(this), tip,
					false, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void drawMessage(GL10 gl) {
		if ((!messageShowing) || (messageText == null)) {
			return;
		}
		paint.setColor(0xFF000000);
		Graphics.getInstance(gl).fillRect(gl, 0, 0, Graphics.getWidth(), Graphics.getHeight(),
				0xFF000000, true);
		paint.setColor(0xFFFFFFFF);
		final int left = 40;
		final String[] lines = GameUtil.splitLines(paint, messageText, "|", Graphics.getWidth()
				- left);
		if (lines != null) {
			// Centres the block vertically: with height 480, 3 lines and font height 20, y = 240 -
			// 30 = 210, so lines sit at 210, 230 and 250.
			int y = Graphics.getHeight() / 2
					- (lines.length * GameUtil.getFontHeight(paint)) / 2;
			int i = 0;
			while (i < lines.length) {
				Graphics.getInstance(gl).drawString(
						gl, lines[i], Graphics.getWidth() / 2,
						y + (i * GameUtil.getFontHeight(paint)),
						17, paint);
				++i;
			}
		}
		// Zeroing menuTime means a later message ends on its first draw unless menuTime is set
		// again before it is shown.
		if (System.currentTimeMillis() - messageStartTime >= menuTime) {
			messageShowing = false;
			messageStartTime = 0L;
			menuTime = 0L;
			messageText = null;
			// 执行剧情--文字指引完毕
			battleHud.onEvent(2, 3);
		}
	}

	/** 发送得到副本日志 */
	private void sendGetCopyMapLog(int resId) {
		try {
			// awardFlag is set before sending, so it is already true while the request is in
			// flight.
			awardFlag = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(808);// code
			out.writeUTF((GameData.userId != null ? GameData.userId : ""));
			out.writeInt(resId);
			String tip = "发送获取副本日志";
			DebugLog.verboseCall(logTag, "sendGetCopyMapBattleLog", tip);
			NetRequest.send(808, bos.toByteArray(), new NumberUtil(this), tip,
					true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void drawBgAni(GL10 gl) {
		if (bgAniPlaying && (bgAni != null)) {
			bgAni.setPosition(battleModel.origin[0], battleModel.origin[1]);
			bgAni.draw(gl);
			if (frameCounter % 2 == 0) {
				bgAni.nextFrame(true);
			}
			// Action 0 plays first and action 1 follows. Only the end of action 1 finishes the
			// sequence.
			if (bgAni.getFrame() >= bgAni.getFrameCount() - 1) {
				if (bgAni.getAction() == 0) {
					bgAni.setAction(1);
					bgAni.setFrame(0);
				} else { // 动画播放完毕
					// bgAniDone keeps signal(12) and openBattleOverUI(3) from firing more than
					// once while it stays true.
					if (!bgAniDone) {
						bgAniPlaying = false;
						bgAni.setAction(0);
						bgAni.setFrame(0);
						bgAniDone = true;
						battleOverPending = false;
						ImageLoader.signal(12);
						this.openBattleOverUI(3);
					}
				}
			}
		}
	}

	/** 绘制地图名称条 */
	private void drawMenuBg(GL10 gl) {
		if (!(bgShown && (battleModel != null) && (!isLocked()))
				|| isDrawAlphaBg) {
			return;
		}
		// The first call only loads the image. The bar and name are drawn from the next frame on.
		if (bgImage == null) {
			bgImage = ImageLoader.loadImage("/sys/menu_bg85.png", 10);
		} else {
			String menuName = battleModel.getName();
			paint.setColor(0xFFFFFFFF);
			bgImage.draw(gl, (Graphics.getWidth() - bgImage
					.getWidth()) / 2, 0, 20);
			Graphics.getInstance(gl).drawString(gl, menuName,
					Graphics.getWidth() / 2, bgImage.getHeight()
							/ 2 + 0, 3, paint);
		}
	}

	private void drawSpeech(GL10 gl) {
		// 文字指引
		if (!showSpeech) {
			return;
		}
		String text = cityData.getText();
		if (text == null) {
			return;
		}
		if (speechBg == null) {
			speechBg = ImageLoader.loadImage("/sys/menu_bg10.png",
					10);
		}
		if (speechBg != null) {
			// A finished fade-in starts the fade-out, and a finished fade-out hides the guide.
			if (advanceFadeIn(alphaStep)) {
				startAlphaFadeOut();
			} else {
				if (advanceFadeOut(alphaStep)) {
					hideTaskGuide();
				}
			}
			if (speechBg != null) {
				int top = (Graphics.getHeight() - speechBg.getHeight()) / 2;
				paint.setColor(0xFFFFFFFF);
				paint.setAlpha(alphaValue);
				speechBg.drawRegion(gl, 0, 0,
						speechBg.getWidth(),
						speechBg.getHeight(), 0, (Graphics.getWidth() - speechBg
								.getWidth()) / 2, top, 20,
						alphaValue, 1.0, 1.0);
				Graphics.getInstance(gl).drawString(gl, text,
						Graphics.getWidth() / 2, Graphics.getHeight()
								/ 2, 3, paint);
				// paint is shared, so alpha goes back to 255 to keep later text from drawing
				// faded.
				paint.setAlpha(255);
			}
		}

	}

	private void drawTaskAni(GL10 gl) {
		if (awardMarked && acceptAni != null) {
			acceptAni.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
			acceptAni.draw(gl);
			if (frameCounter % 2 == 0) {
				acceptAni.nextFrame(false);
			}
			// The task is accepted before checkOpenFunctions and updateState run, so both see it
			// as accepted.
			if (acceptAni.getFrame() >= acceptAni.getFrameCount() - 1) {

				awardMarked = false;
				acceptAni.setFrame(0);

				DebugLog.verboseCall(logTag, "paintAni_Task", "画完接任务动画");

				Task.taskManager.activateTask(acceptedTask);
				checkOpenFunctions();
				GameData.checkAlerts(1);

				SubView.showTaskTip(acceptedTask);

				GuideManager.trigger(3, acceptedTask.taskId, 0);
				// 有新开教学时不自动寻路
				if (bgAnim != null && bgAnim.animating) {
					DebugLog.verboseCall(logTag, "paintAni_Task", "画完接任务动画，有新开教学"
							+ bgAnim.id + "，不自动寻路");
				} else {
					findPathByTask(acceptedTask);
				}
			}
		}

		// This block needs awardExpired clear, and drawLvUpAni plays only while it is set, so the
		// two never advance in the same frame.
		if (awardAvailable && !awardExpired && animMsgEf02 != null) {
			animMsgEf02.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
			animMsgEf02.draw(gl);
			if (frameCounter % 2 == 0) {
				animMsgEf02.nextFrame(false);
			}
			if (animMsgEf02.getFrame() >= animMsgEf02.getFrameCount() - 1) {
				DebugLog.verboseCall(logTag, "paintAni_Task", "画完交任务动画");
				Task.taskManager.finishTask(completedTask);
				DebugLog.verboseCall(logTag, "paintAni_Task",
						"updateTaskGuide()");
				instance.updateTaskGuide2();
				checkOpenFunctions();
				GameData.checkAlerts(1);
				if (!hasReadyQuest()) {
					PowerPanel.getCurrent().setFunctionEnabled(8, false);
				}
				animMsgEf02.setFrame(0);
				DebugLog.verboseCall(logTag, "paintAni_Task", "画完交任务动画，是否有主角升级="
						+ awardNew);
				// A pending level up plays its animation first. The guide trigger or NPC dialog
				// then happens in drawLvUpAni.
				if (awardNew) {
					awardNew = false;
					startLevelUpAnim();
				} else {
					GuideManager.trigger(4, completedTask.taskId, 0);
					if (bgAnim != null && bgAnim.animating) {
						awardAvailable = false;
						awardExpired = false;
						DebugLog.verboseCall(logTag, "paintAni_Task",
								"画完交任务动画，有新开教学" + bgAnim.id + "，不自动寻路");
					} else {
						setContinueOpenNpcDialogUI();
					}
				}
			}
		}
	}

	private void drawLvUpAni(GL10 gl) {
		if (awardExpired && (animRoleLevel != null)) {
			animRoleLevel.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
			animRoleLevel.draw(gl);
			if (frameCounter % 2 == 0) {
				animRoleLevel.nextFrame(false);
			}
			if (animRoleLevel.getFrame() >= animRoleLevel.getFrameCount() - 1) {
				DebugLog.verboseCall(logTag, "paintAni_LvUp", "画完交任务后主角升级动画");
				animRoleLevel.setFrame(0);
				if (awardAvailable) {
					if (bgAnim != null && bgAnim.animating) {
						awardAvailable = false;
						awardExpired = false;
						GuideManager.trigger(4, completedTask.taskId, 0);
						DebugLog.verboseCall(logTag, "paintAni_Task",
								"画完交任务后主角升级动画，有新开教学" + bgAnim.id + "，不自动寻路");
					} else {
						setContinueOpenNpcDialogUI();
					}
				} else {
					awardExpired = false;
				}
			}
		}
	}

	private void drawSitLvUpAni(GL10 gl) {
		if (awardOwner) {
			if (animRoleLevel == null) {
				animRoleLevel = new Animation2();
				animRoleLevel.load("/sys/menu_rolelu.av", "pics", 10);
			}
			// animRoleLevel is shared with drawLvUpAni. Resetting it to frame 0 on finish lets
			// either caller replay it from the start.
			if (animRoleLevel != null) {
				animRoleLevel.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
				animRoleLevel.draw(gl);
				if (frameCounter % 2 == 0) {
					animRoleLevel.nextFrame(false);
				}
				if (animRoleLevel.getFrame() >= animRoleLevel.getFrameCount() - 1) {
					awardOwner = false;
					DebugLog.verboseCall(logTag, "paintAni_LvUpFromSit",
							"主角因打坐升级的动画播放完");
					animRoleLevel.setFrame(0);
				}
			}
		}
	}

	private void drawAppearAni(GL10 gl) {
		if (appearing) {
			// The disappear animation runs first. Returning keeps the appear animation from
			// drawing in the same frame.
			if (leaving && (disappearAni != null)) {
				disappearAni.draw(gl);
				if (frameCounter % 2 == 0) {
					if (disappearAni.getFrame() < (disappearAni.getFrameCount() - 1)) {
						disappearAni.nextFrame(false);
					} else {// 动画播放完毕
						leaving = false;
						if (appearAni == null) {
							appearAni = new Animation2();
							appearAni.load("/sys/appear.av", "pics", 18);
						}
						// The appear animation is placed at the sprite's current cell. The sprite
						// stays hidden until that animation ends.
						appearAni.setPosition(focusSprite.x, focusSprite.y);
						appearAni.setFrame(0);
						appearX = (short) focusSprite.x;
						appearY = (short) focusSprite.y;
						animFrame = 0;
						active = false;
						appearStarted = true;
					}
				}
				return;
			}
			if (playingAppearAni && (appearAni != null)) {
				appearAni.draw(gl);
				if (frameCounter % 2 == 0) {
					if (appearAni.getFrame() < (appearAni.getFrameCount() - 1)) {
						appearAni.nextFrame(false);
					} else {// 动画播放完毕
						playingAppearAni = false;
						focusSprite.setVisible(true);
						appearing = false;
						battleHud.onEvent(0, 8);
					}
				}
			}
		}
	}

	private void drawTextLines(GL10 gl) {
		if (isDrawAlphaFading) {
			Graphics.getInstance(gl).fillRect(gl, 0, 0, Graphics.getWidth(), Graphics.getHeight(),
					0xff000000, true);
		}
		if (helper && (textLines != null)) {
			if (textLines != null) {
				// 整个文字条的起始高度
				int y = Graphics.getHeight() / 2
						- (textLines.length * GameUtil.getFontHeight(paint)) / 2;
				if (!LockState) {
					// salaryStart and endTime hold colour values and are cast to int as ARGB.
					paint.setColor((int) salaryStart);
				}
				if (menuStyle == 1) {
					if (!LockState) {
						paint.setAlpha(alphaValue);
					}
					for (byte length = 0; length < textLines.length; length++) {
						if (!LockState) {
							Graphics.getInstance(gl).drawString(
									gl,
									textLines[length],
									Graphics.getWidth() / 2,
									y + (GameUtil.getFontHeight(paint) * length),
									17, paint);
						} else {
							Graphics.getInstance(gl).drawFadeEffectString(
									gl,
									textLines[length],
									Graphics.getWidth() / 2,
									y + (GameUtil.getFontHeight(paint) * length),
									(int) salaryStart, (int) endTime, 1,
									17, paint, alphaValue);
						}
					}
				} else if (menuStyle == 2) { // 逐行显示
					if (!LockState) {
						if (countingDown) {
							paint.setAlpha(alphaValue);
						}
					}
					for (byte length = 0; length < textLines.length; length++) {
						if (!LockState) {
							if (!countingDown) {
								if (length == Listener) {
									paint.setAlpha(alphaValue);
								} else if (length > Listener) {
									break;
								}
							}
							Graphics.getInstance(gl).drawString(
									gl,
									textLines[length],
									Graphics.getWidth() / 2,
									y + (GameUtil.getFontHeight(paint) * length),
									17, paint);
						} else {
							if (!countingDown) {
								if (length == Listener) {
									Graphics.getInstance(gl).drawFadeEffectString(
											gl,
											textLines[length],
											Graphics.getWidth() / 2,
											y + (GameUtil.getFontHeight(paint) * length),
											(int) salaryStart,
											(int) endTime, 1,
											17, paint,
											alphaValue);
								} else if (length > Listener) {
									break;
								} else {
									Graphics.getInstance(gl).drawFadeEffectString(
											gl,
											textLines[length],
											Graphics.getWidth() / 2,
											y + (GameUtil.getFontHeight(paint) * length),
											(int) salaryStart,
											(int) endTime, 1, 17,
											paint, 255);
								}
							} else {
								Graphics.getInstance(gl).drawFadeEffectString(
										gl,
										textLines[length],
										Graphics.getWidth() / 2,
										y + (GameUtil.getFontHeight(paint) * length),
										(int) salaryStart, (int) endTime, 1,
										17, paint, alphaValue);
							}
						}
					}
				}
			}
			if (menuStyle == 1) {
				if (advanceFadeIn(alphaStep)) {
					elapsedTime = System.currentTimeMillis();
				} else {
					// A positive elapsedTime means the text is holding at full alpha. After
					// salaryElapsed ms the fade out starts.
					if (elapsedTime > 0) {
						if (System.currentTimeMillis() - elapsedTime >= salaryElapsed) {
							elapsedTime = 0;
							startAlphaFadeOut();
						}
					} else {
						if (advanceFadeOut(alphaStep)) {
							helper = false;
							textLines = null;
							battleHud.onEvent(2, 3);
							// While awardBusy is set the black background stays on after the text
							// ends.
							if (!awardBusy) {
								isDrawAlphaFading = false;
							}
						}
					}
				}
			} else {
				if (menuStyle == 2) {
					if (advanceFadeIn(alphaStep)) {
						// Once every line has faded in, the hold timer starts. Until then each
						// finished fade moves on to the next line.
						if (Listener > textLines.length - 1) {
							elapsedTime = System.currentTimeMillis();
						} else {
							clearMapObjects();
							Listener++;
						}
					} else {
						if (elapsedTime > 0) {
							if (System.currentTimeMillis() - elapsedTime >= salaryElapsed) {
								elapsedTime = 0;
								startAlphaFadeOut();
							}
						} else {
							if (advanceFadeOut(alphaStep)) {
								helper = false;
								textLines = null;
								battleHud.onEvent(2, 3);
								if (!awardBusy) {
									isDrawAlphaFading = false;
								}
							}
						}
					}
				}
			}
		}
	}

	/** 贴到点领奖的面板 */
	private void drawRewardPanel(GL10 gl) {
		if (!claimOpen) {
			return;
		}
		int[] info = FunctionOpener.getRewardInfo(GameData.getInstance().onlineAwardNum - 1);
		if (info == null) {
			return;
		}
		Image bg = null;
		// Only reward types 1 and 3 have a background. For any other type the buttons are still
		// created, but nothing is drawn.
		if (info[0] == 1) {
			if (rewardBgImg1 == null) {
				rewardBgImg1 = ImageLoader
						.loadImage("/ui/menu_zxjlbg01.png", 10);
				rewardTitleImg = ImageLoader
						.loadImage("/ui/menu_tt_26.png", 10);
			}
			bg = rewardBgImg1;
		} else if (info[0] == 3) {
			// The title image is also checked here, since type 1 may not have loaded it yet.
			if (rewardBgImg2 == null || rewardTitleImg == null) {
				rewardBgImg2 = ImageLoader
						.loadImage("/ui/menu_zxjlbg02.png", 10);
				rewardTitleImg = ImageLoader
						.loadImage("/ui/menu_tt_26.png", 10);
			}
			bg = rewardBgImg2;
		}
		if (claimButton == null) {
			claimButton = new Button2(context);
			claimButton.setText("领取");
			claimButton.setImage(buttonImage);
			claimButton.setPressedImage(buttonPressImage);
			claimButton.setOnClickListener(new ClaimClickListener(this));
		}
		if (closeButton == null) {
			closeButton = new Button2(context);
			closeButton.setImage(closeImage);
			closeButton.setPressedImage(closePressImage);
			closeButton.setOnClickListener(new CloseClickListener(this));
		}
		if (bg != null) {
			int left = (Graphics.getWidth() - bg
					.getWidth()) / 2;
			int top = (Graphics.getHeight() - bg
					.getHeight()) / 2;
			bg.draw(gl, left, top, 20);
			rewardTitleImg
					.draw(gl, bg.getWidth() / 2 + left,
							(top + 6), 17);
			closeButton.setPosition(bg.getWidth() + left - closeButton.getWidth(),
					top);
			closeButton.draw(gl);
			// Text size is raised to 15 for this panel only and restored below, because paint is
			// shared.
			paint.setTextSize(15.0F);
			if (!GameData.getInstance().onlineRewardReady) {
				paint.setColor(0xFFFF0000);
				Graphics.getInstance(gl).drawEffectString(
						gl,
						"距下次领奖还有"
								+ GameData.getInstance().onlineTimer.getFormattedTime(1),
						Graphics.getWidth() >> 1, 160, 0xFFFF0000, 0, 2,
						17, paint);
			}
			paint.setColor(0xFFFFFFFF);
			Graphics.getInstance(gl).drawString(gl, info[1] + "",
					Graphics.getWidth() >> 1, 278, 17,
					paint);
			paint.setTextSize(GameData.textSize);
			if (claimButton != null) {
				claimButton.setPosition(Graphics.getWidth() / 2 - claimButton.getWidth()
						/ 2, 310);
				// The button images are swapped every frame, so the button follows onlineRewardReady as
				// soon as it changes.
				if (!GameData.getInstance().onlineRewardReady) {
					claimButton.setImage(altButtonImage);
					claimButton.setPressedImage(altButtonPressImage);
				} else {
					claimButton.setImage(buttonImage);
					claimButton.setPressedImage(buttonPressImage);
				}
				claimButton.draw(gl);
			}
		}
	}

	/** 发送加悬赏任务次数 */
	public void sendAddRewardTask() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(349);// code
			out.writeUTF((GameData.userId != null ? GameData.userId : ""));
			DebugLog.verboseCall(logTag, "sendAddRewardTaskTimes", "发送加悬赏任务次数");
			NetRequest.send(349, bos.toByteArray(), new NumberUtil(this),
					"发送加悬赏任务次数", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each cache is closed only if it exists. The menu index is reset so the next start opens on
	 * menu 0.
	 */
	public void releaseResources() {
		App.getInstance().stopMusic();
		if (AudioManager.getInstance() != null) {
			AudioManager.getInstance().close();
		}
		if (ImageCache.getInstance() != null) {
			ImageCache.getInstance().close();
		}
		if (FontCache.getInstance() != null) {
			FontCache.getInstance().close();
		}
		if (ConfigCache.getInstance() != null) {
			ConfigCache.getInstance().close();
		}
		PowerPanel.currentMenu = 0;
	}

	/**
	 * s is the sprite id and t its type. The first kind-1 sprite with that type and id is
	 * returned, or null when there is none or no layer is loaded.
	 */
	public ButtonGroup findPlayerAt(int s, int t) {
		short z = 0;
		while ((layerManager != null) && (layerManager.sprites != null)
				&& (z < layerManager.sprites.length)) {
			Sprite sprite = layerManager.sprites[z];
			if (sprite != null) {
				if (sprite.kind == 1) {
					ButtonGroup group = (ButtonGroup) sprite;
					if (group.getType() == t
							&& group.id == s) {
						return (ButtonGroup) sprite;
					}
				}
			}
			z += 1;
		}
		return null;
	}

	public void enterSceneState(byte stateId) {
		// loadStep restarts at 0 so the load task begins from its first stage.
		loadStep = 0;
		App.getInstance().getLoadingView().start(new SceneEnterTask(this, stateId));
		resetStatus();
		// The return position is captured only outside battle, so entering a scene from a battle
		// keeps the earlier spot.
		if (!battleActive) {
			returnX = GameData.getInstance().teamRoles[GameData.selfIndex].x;
			returnY = GameData.getInstance().teamRoles[GameData.selfIndex].y;
			returnDir = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
		}
	}

  public void parseChatScript(String[] script, int start) {
    if (chatScript == null)
      chatScript = new MenuView();
    Vector menuItem = new Vector();
    String[] result = null;
    for (int i = start; i < script.length; i++) {
      DebugLog.verboseCall(logTag, "doChat", "script[" + i + "]=" + script[i]);
      // Lines are rewritten in place in the caller's array, so the substitutions stay in script
      // after this call.
      if (script[i].indexOf("&") != -1)
        script[i] = CommonUtil.replace(script[i], "&",
            GameData.getInstance().teamRoles[GameData.selfIndex].name);
      int index_start = script[i].indexOf("$1");
      DebugLog.verboseCall(logTag, "doChat", "index_start=" + index_start);
      if (index_start != -1) {
        int index_end = script[i].indexOf("1$");
        DebugLog.verboseCall(logTag, "doChat", "index_end=" + index_end);
        if (index_end != -1) {
          // fromStr starts one past the '$', so it keeps the leading "1", and "$" + fromStr + "1$"
          // rebuilds the full marker text. Only the first marker in each line is handled.
          String fromStr = script[i].substring(index_start + 1, index_end);
          DebugLog.verboseCall(logTag, "doChat", "fromStr=" + fromStr);
          int index_split = fromStr.indexOf("|");
          DebugLog.verboseCall(logTag, "doChat", "index_split=" + index_split);
          // Without a "|" the marker stays in the line unchanged. The same happens for any sex
          // value other than 1 or 2.
          if (index_split != -1) {
            byte sex = GameData.getInstance().teamRoles[GameData.selfIndex].getSex();
            DebugLog.verboseCall(logTag, "doChat", "sex=" + sex);
            if (sex == 1) {
              // For "$1he|she1$" at index 3, index_end is 11, fromStr is "1he|she" and index_split
              // is 3. Sex 1 takes substring(5, 7) = "he", sex 2 takes substring(8, 11) = "she",
              // and the whole marker is replaced by that text.
              String toStr1 = script[i].substring(index_start + 2, index_start + index_split + 1);
              DebugLog.verboseCall(logTag, "doChat", "111toStr1=" + toStr1);
              script[i] = CommonUtil.replace(script[i], "$" + fromStr + "1$", toStr1);
            } else if (sex == 2) {
              String toStr1 = script[i].substring(index_start + index_split + 2, index_end);
              DebugLog.verboseCall(logTag, "doChat", "222toStr1=" + toStr1);
              script[i] = CommonUtil.replace(script[i], "$" + fromStr + "1$", toStr1);
            }
          }
        }
      }
      menuItem.addElement(script[i]);
    }

    // When start is at or past the end, result stays null and the chat box gets null lines.
    if (menuItem.size() > 0) {
      result = new String[menuItem.size()];
      menuItem.copyInto(result);
    }
    // battleHud must already be set, since its chat box width sizes the menu.
    chatScript.width = battleHud.chatBox.width;

    chatScript.lines = result;
    chatScript.index = 0;
    chatScript.reset();

    chatScript.visible = true;
    chatActive = true;
  }

  /**
   * Returns how many wipe runs of copyMap would finish the current task's first unmet target. It
   * is 0 for a null map, no task, a first unmet target of a type other than 2, or no matching
   * table row.
   */
  public int getTimesOfWipe(CopyMap copyMap) {
    int wipeTime = 0;
    if (copyMap != null) {
      int needKill = 0;
      int needMapType = 0;
      if (currentTask != null) {
        // Only a task in state 2 that is not completed is scanned.
        if (currentTask.state == 2 && !currentTask.finished) {
          int i = 0;
          while (true) {
            if (currentTask.conditions == null)
              break;
            if (i >= currentTask.conditions.length)
              break;
            if (!currentTask.checkCondition(i)) {
              // Only a type 2 target gives a count: column 3 is the map type and column 4 the
              // required total, less progress already made. Types 1, 3, 4 and 5 leave both at 0.
              if (currentTask.conditions[i][0] == 1) {
                needKill = 0;
                needMapType = 0;
                break;
              } else if (currentTask.conditions[i][0] == 2) {
                needMapType = currentTask.conditions[i][3];
                needKill = currentTask.conditions[i][4] - currentTask.progress[i];
                break;
              } else if (currentTask.conditions[i][0] == 3) {
                needKill = 0;
                needMapType = 0;
                break;
              } else if (currentTask.conditions[i][0] == 4) {
                needKill = 0;
                needMapType = 0;
                break;
              } else if (currentTask.conditions[i][0] == 5) {
                needKill = 0;
                needMapType = 0;
                break;
              }
              // only the first unfinished target counts
              break;
            }
            i++;
          }
        }
        if (needKill > 0) {
          int[][] pkg = copyMap.getWipeTable();
          if (pkg != null) {
            int j = 0;
            while (true) {
              if (j >= pkg.length)
                break;
              // The first wipe table row whose column 0 equals the map type sets the count. With
              // no matching row the count stays 0.
              if (needMapType == pkg[j][0]) {
                // Rounds up: 7 left with 3 per run gives 7 / 3 = 2, plus 1 for the remainder, so 3
                // runs.
                wipeTime = needKill / pkg[j][1];
                if (needKill % pkg[j][1] != 0) {
                  wipeTime++;
                }
                break;
              }
              j++;

            }
          }
        }
        DebugLog.verboseCall(logTag, "getTimesOfWipe", "当前寻路任务=" + currentTask.name);
      }

      DebugLog.verboseCall(logTag, "getTimesOfWipe", "当前寻路任务完成杀怪扫荡次数=" + wipeTime);
    }
    return wipeTime;
  }

  /**
   * Opens the UI picked by num. It returns false only when an opening check fails. param usually
   * goes to the panel's openFrom, and param2 to panels that take a page argument.
   */
  public boolean openUI(int num, int param, int param2) {
    int[][] rect;
    DebugLog.verboseCall(logTag, "==openUI", "num=" + num);
    boolean isOpen = true;
    // A page the power panel opens by type wins over every branch below.
    if (PowerPanel.getCurrent().openPageByType(num)) {
      DebugLog.verbose(logTag, "MenuPanUI.getInstance().openMenuUI(num)");
      return isOpen;
    } else if (num == 38) {
      JSONArray infoArray = SubView.getInfoArray();
      // With at most one info entry, route straight to the current city. Otherwise raise
      // hasWipeList so the touch handler shows the wipe list instead.
      if (infoArray == null || infoArray.length() <= 1) {
        routeTarget = SubView.toMapIndex(cityData.getId());
        routeRegion = cityData.getId();
        routeFrom = cityData.getId();
        routeTo = cityData.getId();
        getInstance().beginTaskMove(getInstance().cityData.getId(), null);
      } else {
        hasWipeList = true;
      }
    } else if (num == 19) { // 打开竞技场
      if (GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking > 0
          && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= 10) {
        // These branches open nothing here. They reset loadStage, drop the loader listener, record
        // Navigator and resourceId and set isModal, so the opening happens later.
        loadStage = 0;
        App.getInstance().getLoadingView().setLoadingListener(null);
        Navigator = num;
        resourceId = param;
        isModal = true;
      } else {
        // Below level 10 the call fails with a message. At level 10 or more with no arena rank
        // yet, the ranking request is sent (its reply opens the arena) and the call returns true.
        if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < 10) {
          MessageBox.show("提示", "10级才可进入竞技场",
              null);
          return false;
        }
        sendJjcRanking();
      }
    } else if (num == 29) {
      CornucopiaPanel.getInstance(context);
      CornucopiaPanel.getExisting().openFrom(param);
      CornucopiaPanel.getExisting().refresh();

      state = num;
      App.getInstance().pauseSound();

      GuideManager.trigger(2, 29, 0);
    } else if (num == 30) {
      ShopPanel.create(context);
      ShopPanel.getInstance().openFrom(param);
      ShopPanel.getInstance().refresh();

      state = num;
    } else if (num == 22) {
      // A non-null rect means the function is locked. When its first row starts with 1, rect[0][1]
      // is shown as the opening level; otherwise a generic notice is shown. Either way the call
      // returns false.
      rect = PowerPanel.getCurrent().getFunctionRects(22);
      if (rect != null) {
        if ((rect.length > 0) && (rect[0].length >= 2) && (rect[0][0] == 1)) {
          MessageBox.show("提示", "极速竞猜" + rect[0][1] + "级开启",
              null);
        } else {
          MessageBox.show("提示", "极速竞猜暂未开启", null);
        }
        return false;
      }
      loadStage = 0;
      App.getInstance().getLoadingView().setLoadingListener(null);
      Navigator = num;
      resourceId = param;
      isModal = true;
    } else if (num == 26) {
      ActivityRewardWindow.show(context);
      ActivityRewardWindow.getInstance().openFrom(param);

      state = num;
    } else if (num == 32) {
      HerbGardenView.open(context);
      HerbGardenView.getInstance().openFrom(param);
      HerbGardenView.getInstance().refresh();
      state = num;
      GuideManager.trigger(2, num, 0);
    } else if (num == 82) {
      if (GameData.getInstance().teamRoles[GameData.selfIndex].factionId <= 0) {
        MessageBox.show("提示", "未加入帮派", null);
        return false;
      }
      loadStage = 0;
      App.getInstance().getLoadingView().setLoadingListener(null);
      Navigator = num;
      resourceId = param;
      isModal = true;
    } else if (num == 33) {
      // Opens the first unclaimed of privilege, salary, then reward. When all three are claimed
      // nothing opens, state stays as it was, and true is still returned.
      if (!GameData.getInstance().privilegeClaimed
          && !GameData.getInstance().isClaimed(GameData.getInstance().teamRoles[GameData.selfIndex].buffId)) {
        privilegeOpen = true;
        state = num;
      } else if (!GameData.getInstance().getSalary) {
        salaryOpen = true;
        state = num;
      } else if (!GameData.getInstance().onlineRewardDone) {
        claimOpen = true;
        state = num;
      }
    } else if (num == 13) {
      loadStage = 0;
      App.getInstance().getLoadingView().setLoadingListener(null);
      Navigator = num;
      resourceId = param;
      isModal = true;
    } else if (num == 31) {
      com.eldato.UI.TipPanel.create(context);
      com.eldato.UI.TipPanel.getInstance().refresh();
      com.eldato.UI.TipPanel.getInstance().openFrom(param);
      state = num;
    } else if (num == 25) {
      loadStage = 0;
      App.getInstance().getLoadingView().setLoadingListener(null);
      Navigator = num;
      resourceId = param;
      isModal = true;
    } else if (num == 43) {
      FlowerPhotoScreen.getInstance(context, FlowerPhotoScreen.OPEN_DEFAULT);
      FlowerPhotoScreen.getInstance().openFrom(param);
      state = num;
    } else if (num == 57) {
      MeleeBattle.show(context);
      MeleeBattle.peekInstance().openFrom(param);
      state = num;
      GuideManager.trigger(2, num, 0);
    } else if (num == 46) {// 打开帮派界面
      if (GameData.getInstance().teamRoles[GameData.selfIndex].factionId > 0) {
        // During an active battle, faction members are sent to the num 53 panel instead of the
        // faction map.
        if (battleActive) {
          return openUI(53, 0, param2);
        }
        sendGoFactionMap();
        enterWipeMode(0);
      } else {
        // Only param 31 passes param2 through to the panel; any other caller gets page 0.
        // Non-members land in state 52.
        if (param == 31) {
          ActivityPanel2.open(context, param2);
        } else
          ActivityPanel2.open(context, 0);
        ActivityPanel2.getInstance().openFrom(param);

        state = 52;
      }
    } else if (num == 52)// 打开加入帮派界面
    {
      rect = PowerPanel.getCurrent().getFunctionRects(46);
      if (rect != null) {
        if ((rect.length > 0) && (rect[0].length >= 2) && (rect[0][0] == 1)) {
          MessageBox.show("提示", "帮派" + rect[0][1] + "级开启",
              null);
        } else {
          MessageBox.show("提示", "帮派暂未开启", null);
        }
        return false;
      }
      if ((param == 31) && (GameData.getInstance().teamRoles[GameData.selfIndex].factionId > 0)) {
        MessageBox.show("提示", "已加入帮派", null);
        return false;
      }
      ActivityPanel2.open(context, param2);
      ActivityPanel2.getInstance().openFrom(param);

      state = num;
    } else if (num == 53)// 打开帮派界面
    {
      if (GameData.getInstance().teamRoles[GameData.selfIndex].factionId <= 0) {
        MessageBox.show("提示", "未加入帮派", null);
        return false;
      }
      EquipPanel.open(context, param2);
      if (EquipPanel.getInstance() != null) {
        EquipPanel.getInstance().openFrom(param);
        EquipPanel.getInstance().refresh();
      }
      state = num;
    } else if ((num == 41) || (num == 63) || (num == 76)) {
      com.eldato.UI.CrossServerMenu.setMode(num);
      com.eldato.UI.CrossServerMenu.getOrCreate(context);
      com.eldato.UI.CrossServerMenu.getInstance().openFrom(param);

      state = num;
    } else if (num == 47) {// 打开世界boss
      // time2 is milliseconds since the start of the current day.
      long time2 = GameData.getServerTime()
          - CommonUtil.startOfDay(GameData.getServerTime());
      // Each wave window opens warnLeadMs early. The call fails unless time2 plus warnLeadMs has
      // reached a wave start and time2 has not passed that wave's end. This failure also resets
      // bossInactive.
      if ((((BossMapScreen.warnLeadMs + time2 < BossMapScreen.firstWaveStart)
          || (time2 > BossMapScreen.firstWaveEnd))
          && ((BossMapScreen.warnLeadMs + time2 < BossMapScreen.secondWaveStart)
          || (time2 > BossMapScreen.secondWaveEnd)))) {
        BossMapScreen.bossInactive = false;
        MessageBox.show("提示", "不在活动时间内！",
            null);
        return false;
      }
      if (BossMapScreen.bossInactive) {
        MessageBox.show("提示", "世界BOSS已结束！",
            null);
        return false;
      }
      BossMapScreen.bossType = BossMapScreen.bossTypeOne;
      // Boss type two is picked only inside the second window, measured with the same lead.
      if ((((BossMapScreen.warnLeadMs + time2 >= BossMapScreen.secondWaveStart) && (time2
          + BossMapScreen.warnLeadMs <= BossMapScreen.secondWaveEnd)))) {
        BossMapScreen.bossType = BossMapScreen.bossTypeTwo;
      }
      enterSceneState((byte) -5);
    }

    else if (num == 44)
    {
      com.eldato.UI.SettingsPanel.obtain(context);
      com.eldato.UI.SettingsPanel.getInstance().openFrom(param);
      state = num;
    }

    else if (num == 67)// 打开远征界面
    {
      DebugLog.verboseCall(logTag, "==openUI",
          "num == MenuPanUI.STATE_ExpeditionUI");
      GuildPanel.create(context);
      GuildPanel.getInstance().openFrom(param);
      state = num;
    }

    else if (num == 74)
    {
      if (com.eldato.UI.NpcTaskMenu.getBlockReason() != null) {
        MessageBox.show("提示", com.eldato.UI.NpcTaskMenu.getBlockReason(), null);
        return false;
      }
      com.eldato.UI.NpcTaskMenu.create(context);
      com.eldato.UI.NpcTaskMenu.getInstance().openFrom(param);

      state = num;
    }

    else if (num == 62)
    {
      if (!App.forumEnabled) {
        MessageBox.show("提示", "暂未开放论坛！",
            null);
        return false;
      }
      App.getInstance().openForum();
    }


    else if (num == 72)
    {
      com.eldato.UI.LotteryScreen.create(context);
      com.eldato.UI.LotteryScreen.getInstance().openFrom(param);
      state = num;
    }

    else if (num == 77)
    {
      CrossServerContestView.async(context, param2);
      CrossServerContestView.getInstance().openFrom(param);
      state = num;
    }

    // Unknown numbers fall through here and still return true with state unchanged. Every failure
    // above returns false explicitly.
    DebugLog.verboseCall(logTag, "==openUI", "state=" + state);
    return isOpen;
  }

  /**
   * Routes a touch by state and returns true when it is consumed. Order matters: the flags and
   * menus checked first block everything after them.
   */
  public boolean onTouchEvent(MotionEvent event) {
    // While awardFlag is set, every touch is swallowed.
    if (awardFlag)
      return true;
    // The announcement (drawEntryButton) takes every touch while it is shown.
    if (handleCloseTouch(event))
      return true;
    // Only the down event is logged.
    if (event.getAction() == MotionEvent.ACTION_DOWN) // 当触点落在屏幕上时。
    {
      DebugLog.verboseCall(logTag, "onTouchEvent",
          "MenuPanUI.state=" + PowerPanel.currentMenu + ",state=" + state);
    }
    // Any open power panel menu takes all input before the scene state is looked at.
    if (PowerPanel.currentMenu > 0) {
      return true;
    }

    // While the wipe list is up, its close button and title view get the event and everything else is
    // blocked.
    if (((state == 38) || (state == 0)) && (hasWipeList)) {
      if ((titleAction != null) && (titleAction.onTouch(event)))
        return true;
      if (titleView != null)
        titleView.onTouch(event);
      return true;
    }

    if (state == 38) {
      if (overlay != null) {
        return overlay.onTouch(event);
      }
    } else if (state == 0) {
      if (salaryFlag || isSaving) {
        return true;
      }
      // The scene menu (drawPopup) takes the touches that hit its close button or its list.
      if (awardEnabled && awardView != null && (awardSwitch.onTouch(event) || awardView.onTouch(event)))
        return true;
      // These overlays block all scene input, including walking.
      if ((drawAward) || (copyEntered) || (dialogShown) || (isDrawAlphaBg)) {
        return true;
      }

      if ((isLocked()) || (isDrawAlphaBg)) {
      } else {
        if ((battleOverPending)) {
        } else {
          if (PowerPanel.getCurrent() != null && enabled2) {
            FunctionItem function = PowerPanel.getCurrent().findFunction(31);
            if ((!awardClosed) && (!awardOpen)) {
              if ((function != null) && (function.onTouch(event)))
                return true;
            }
          }
        }
        if ((!bgShown && !Ticket)) {
          if (getInstance().enemyAnims != null) {
            int id = 0;
            // The first animation hit wins and the others hide their hints. An id of 0 counts as
            // no hit, so such an animation never consumes the event.
            for (int e = 0; e < getInstance().enemyAnims.length; e++) {
              if (getInstance().enemyAnims[e].onTouch(event)) {
                id = getInstance().enemyAnims[e].id;
                break;
              }
            }
            if (id > 0) {
              for (int e = 0; e < getInstance().enemyAnims.length; e++) {
                if (getInstance().enemyAnims[e].id == id)
                  continue;
                getInstance().enemyAnims[e].hideHints();
              }
              return true;
            }
          }
          if (getInstance().anims3 != null) {
            int id3 = 0;
            for (int e3 = 0; e3 < getInstance().anims3.length; e3++) {
              if (getInstance().anims3[e3].onTouch(event)) {
                id3 = getInstance().anims3[e3].id;
                break;
              }
            }
            if (id3 > 0) {
              for (int e3 = 0; e3 < getInstance().anims3.length; e3++) {
                if (getInstance().anims3[e3].id == id3)
                  continue;
                getInstance().anims3[e3].hideHints();
              }
              return true;
            }
          }
        }
        if (bgShown) {
          if ((battleOverPending)) {
            return true;
          } else if (state != -1) {
            if ((leaveButton2 != null) && (leaveButton2.onTouch(event)))
              return true;
            if (((battleModel != null) && (battleModel.getState() == 2)) && (cornerIcon != null) && (cornerIcon.onTouch(event))) {
              return true;
            }
          }
        }
        else if (battleActive) {
          if ((factionButton != null) && (factionButton.onTouch(event))) {
            return true;
          }
        } else if (Ticket) {
          if (Navigator == -5) {
            if ((BossMapScreen.currentInstance() != null) &&
                (BossMapScreen.currentInstance().onTouchEvent(event)))
              return true;
          } else if (Navigator == -6) {
            if ((FieldBossView.getInstance() != null) &&
                (FieldBossView.getInstance().onTouch(event))) {
              return true;
            }
          }
        } else {
          if ((cityButton != null) &&
              (cityButton.onTouch(event))) {
            return true;
          }

          if (PowerPanel.getCurrent() != null) {
            FunctionItem function = PowerPanel.getCurrent().findFunction(8);
            if ((function != null) && (function.onTouch(event))) {
              return true;
            }
            function = PowerPanel.getCurrent().findFunction(62);
            if ((function != null) && (function.onTouch(event))) {
              return true;
            }

          }
        }

        if ((!bgShown && !Ticket) && (PowerPanel.getCurrent() != null)) {
          FunctionItem function = PowerPanel.getCurrent().findFunction(51);
          if ((function != null) && (function.onTouch(event))) {
            return true;
          }
        }
      }
      if (chatActive) {
        if (chatScript != null) {
          if (chatScript.visible) {
            if (chatScript.onTouch(event))
              return true;
          }
        }
      }
      if (!isLocked()) {
        // Down and move both walk to the touch point in map coordinates, which
        // is the screen position plus the scroll offset. Functions refresh only on move.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
          int x = (int) (event.getX() + scrollX);
          int y = (int) (event.getY() + scrollY);
          setObjCopyMapNum(0);
          walkTo(x, y, null, event);
          if (event.getAction() == MotionEvent.ACTION_MOVE) {
            PowerPanel.getCurrent().refreshFunctions();
          }
          return true;
        }
      }
    } else if (state == -1) {
      // In battle phase 2, the battle, the menu panel and whichever of the two panels is active
      // all see the event, and it is always consumed.
      if (battlePhase == 2) {
        if (battle != null) {
          battle.onTouch(event);
        }

        if (menuPanel != null) {
          menuPanel.onTouch(event);
        }

        if (useAltPanel) {
          if (battlePanel != null) {
            battlePanel.onTouch(event);
          }
        } else if (background != null) {
          background.onTouch(event);
        }

        return true;
      }
      if (battlePhase == 3) {
        if (useAltPanel) {
          if ((okButton != null) && (okButton.onTouch(event))) {
            return true;
          }
        }
      } else if (battlePhase == 4) {
      }

    } else if ((state == 29)) {
      if (CornucopiaPanel.getExisting() != null) {
        return CornucopiaPanel.getExisting().onTouch(event);
      }
    } else if (state == 19) {
      if (ArenaScreen.instance != null) {
        return ArenaScreen.instance.onTouch(event);
      }
    } else if (state == 13) {
      if (RefinePanel.getInstance() != null) {
        return RefinePanel.getInstance().onTouch(event);
      }
    } else if (state == 30) {
      if (ShopPanel.getInstance() != null) {
        return ShopPanel.getInstance().onTouch(event);
      }
    } else if (state == 31) {
      if (com.eldato.UI.TipPanel.getInstance() != null) {
        return com.eldato.UI.TipPanel.getInstance().onTouch(event);
      }
    } else if (state == 22) {
      if (RaceScene.getCurrent() != null) {
        return RaceScene.getCurrent().onTouchEvent(event);
      }
    } else if (state == 26) {
      if (ActivityRewardWindow.getInstance() != null) {
        return ActivityRewardWindow.getInstance().onTouch(event);
      }
    } else if (state == 25) {
      if (SkillPanel.getInstance() != null) {
        return SkillPanel.getInstance().onTouch(event);
      }
    } else if (state == 33) {
      // While a reward request is busy or any claim dialog is open, every event is consumed even
      // when no button is hit.
      if (rewardBusy) return true;
      if (claimOpen) {
        if ((claimButton != null) && (claimButton.onTouch(event))) {
          return true;
        }
        if ((closeButton != null) && (closeButton.onTouch(event))) {
          return true;
        }
        return true;
      }
      if (salaryOpen) {
        if ((salaryButton != null) && (salaryButton.onTouch(event))) {
          return true;
        }
        if ((salaryCloseButton != null) &&
            (salaryCloseButton.onTouch(event))) {
          return true;
        }
        return true;
      }
      if (privilegeOpen) {
        if ((privilegeButton != null) &&
            (privilegeButton.onTouch(event))) {
          return true;
        }
        if ((privilegeCloseButton != null) &&
            (privilegeCloseButton.onTouch(event))) {
          return true;
        }
        return true;
      }
    } else if (state == 32) {
      if (HerbGardenView.getInstance() != null) {
        return HerbGardenView.getInstance().onTouchEvent(event);
      }
    } else if (state == 82) {
      if (MineBattleScreen.getExistingInstance() != null) {
        return MineBattleScreen.getExistingInstance().onTouchEvent(event);
      }
    } else if ((state == 43)) {
      if (FlowerPhotoScreen.getInstance() != null) {
        return FlowerPhotoScreen.getInstance().onTouch(event);
      }
    } else if ((state == 57)) {
      if (MeleeBattle.peekInstance() != null) {
        return MeleeBattle.peekInstance().onTouchEvent(event);
      }
    } else if ((state == 52)) // 帮派界面
    {
      if (ActivityPanel2.getInstance() != null) {
        return ActivityPanel2.getInstance().onTouch(event);
      }
    } else if ((state == 53)) // 帮派界面
    {
      if (EquipPanel.getInstance() != null) {
        return EquipPanel.getInstance().onTouch(event);
      }
    } else if ((state == 41) || (state == 63) || (state == 76))
    {
      if (com.eldato.UI.CrossServerMenu.getInstance() != null) {
        return com.eldato.UI.CrossServerMenu.getInstance().onTouch(event);
      }

    }

    else if ((state == 44))
    {
      if (com.eldato.UI.SettingsPanel.getInstance() != null) {
        return com.eldato.UI.SettingsPanel.getInstance().onTouch(event);
      }
    }

    else if ((state == 67)) // 远征界面
    {
      if (GuildPanel.getInstance() != null) {
        return GuildPanel.getInstance().onTouch(event);
      }
    }

    else if ((state == 83))
    {
      if (FactionPanel.getInstance() != null) {
        return FactionPanel.getInstance().onTouchEvent(event);
      }
    }

    else if ((state == 74))
    {
      if (com.eldato.UI.NpcTaskMenu.getInstance() != null) {
        return com.eldato.UI.NpcTaskMenu.getInstance().onTouch(event);
      }
    }


    else if ((state == 72))
    {
      if (com.eldato.UI.LotteryScreen.getInstance() != null) {
        return com.eldato.UI.LotteryScreen.getInstance().onTouch(event);
      }
    }

    else if ((state == 77))
    {
      if (CrossServerContestView.getInstance() != null) {
        return CrossServerContestView.getInstance().onTouch(event);
      }
    }

    // Reached only when nothing consumed the event: functions are refreshed and the corner icon's
    // pressed look is released.
    PowerPanel.getCurrent().refreshFunctions();
    if (cornerIcon != null) {
      cornerIcon.setPressed(false);
    }
    return false;
  }


  public Context getContext() {
    return context;
  }

  public void enterWipeMode(int type) {
    loadStage = 0;
    // The loader listener is set before resetStatus runs.
    App.getInstance().getLoadingView().setLoadingListener(new WipeLoadListener(this));
    resetStatus();
    // The return point is saved only when not already in battle, so entering again keeps the spot
    // from before the first entry.
    if (!battleActive) {
      returnX = GameData.getInstance().teamRoles[GameData.selfIndex].x;
      returnY = GameData.getInstance().teamRoles[GameData.selfIndex].y;
      returnDir = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
    }
    menuPhase = ((byte) type);
  }

  public void switchState(int num, int type) {
    loadStage = 0;
    loadStep = 0;
    Navigator = -1;
    // Type 1 keeps the current loader listener, while other types install a scene listener.
    // Navigator is reset to -1 either way.
    if (type != 1) {
      App.getInstance().getLoadingView().setLoadingListener(new SceneLoadListener(this));
    }

    resetStatus();
    // The old city's id is saved as prevPage before cityData is replaced.
    if (cityData != null) {
      prevPage = cityData.getId();
    }
    cityData = new CityData(num);

    loadPhase = ((byte) type);
  }

  public void onTick(long delta) {

  }

	/**
	 * A null task is ignored. salaryFlag and acceptedTask are set before the request is sent.
	 * While salaryFlag is set, drawFrame skips checkTeachEvents. The packet is the short 702, the
	 * session key (empty when null, since writeUTF cannot take null) and the task id. An
	 * IOException is only printed.
	 */
	public void sendAcceptTask(Task task) {
		if (task != null) {
			try {
				salaryFlag = true;
				this.acceptedTask = task;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeShort(702);
				out.writeUTF(GameData.userId != null ? GameData.userId : "");
				out.writeInt(task.getId());
				String desc = "发送接任务" + task.getId();
				DebugLog.verboseCall(logTag, "sendAcceptTask", desc);
				NetRequest.send(702, buffer.toByteArray(), new NumberUtil(this), desc, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * While isModal is set, only the loader chosen by Navigator runs and nothing is drawn.
	 * Navigator values not listed do nothing.
	 */
	public void drawFrame(GL10 gl) {
		drawMap(gl);
		if (isModal) {
			if (Navigator == -1) {
				loadCity2();
			} else if (Navigator == -2) {
				loadCopyMap();
			} else if (Navigator == -3) {
				advanceLoadStep();
			} else if (Navigator == 38) {
				loadWorldMap();
			} else if (Navigator == -4) {
				loadFactionMap();
			} else if (Navigator == -5) {
				loadBossResources();
			} else if (Navigator == 19 || Navigator == 13 || Navigator == 22 || Navigator == 25 || Navigator == 82) {
				loadSceneResources(Navigator);
			} else if (Navigator == -6) {
				loadBossEvent();
			}
		} else {
			if (state == 0 || state == 33) {
				if (animating) {
					com.eldato.engine.graphics.Graphics.get(gl).fillRect(gl, 0, 0, com.eldato.engine.graphics.Graphics.getScreenWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight(), ((int) backgroundAlpha), true);
				}
				if (flashing) {
					// While flashing, menuKind is 4 on one frame in four and 0 otherwise.
					if (frameCounter % 4 == 0) {
						menuKind = 4;
					} else {
						menuKind = 0;
					}
				} else {
					menuKind = 0;
				}
				drawMenuBg(gl);
				drawLayers2(gl);
				if (chatActive && chatScript != null && chatScript.showing) {
					chatScript.draw(gl);
				}
				// The four draws between this call and its mirror at the restore are in map
				// coordinates, shifted by the scroll offset. The translation has to be undone
				// right after, or every HUD element drawn later would move with the map.
				gl.glTranslatef(-scrollX, -scrollY, 0.0f);
				drawPendingAni(gl);
				drawEffects(gl);
				drawBgAni(gl);
				drawAppearAni(gl);
				gl.glTranslatef(scrollX, scrollY, 0.0f);

				// The idle timer starts on the first frame after drawing is set and is measured
				// against GameData.getServerTime(). Once idleTimeout ms pass, respawn is switched
				// off. A timeout of zero or less turns this off. An idleStartTime of 0 means the
				// timer is not running, and it is zeroed whenever battleData is active.
				if (battleData != null && isMusicOn && !Ticket && !bgShown && !battleActive && !isLocked()) {
					if (drawing) {
						drawing = false;
						idleStartTime = GameData.getServerTime();
					}
					if (idleStartTime > 0 && GameData.getServerTime() - idleStartTime > idleTimeout && idleTimeout > 0) {
						battleData.setRespawn(false);
					}
					if (battleData.active) {
						idleStartTime = 0;
					} else {
						battleData.draw(gl);
					}
				}
				drawFade(gl);
				drawItemQueue(gl);
				drawMessage(gl);
				drawTextLines(gl);
				if (blackout) {
					com.eldato.engine.graphics.Graphics.get(gl).fillRect(gl, 0, 0, com.eldato.engine.graphics.Graphics.getScreenWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight(), -16777216, true);
				}
				if (!isLocked() && !isDrawAlphaBg) {
					if (!bgShown) {
						if (battleActive) {
							// leaveIcon must be set whenever factionButton is, because it is used
							// unchecked. The icon overhangs the top-right corner by 15 px, and the
							// button is centred on it.
							if (factionButton != null) {
								leaveIcon.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() - leaveIcon.getWidth() + 15, -15);
								factionButton.setPosition(leaveIcon.getX() + (leaveIcon.getWidth() - factionButton.getWidth()) / 2, leaveIcon.getY() + (leaveIcon.getHeight() - factionButton.getHeight()) / 2);
								factionButton.draw(gl);
								leaveIcon.draw(gl);
								com.eldato.engine.graphics.Graphics.get(gl).drawOutlinedString(gl, "离开", factionButton.getX() + factionButton.getWidth() / 2, factionButton.getY() + factionButton.getHeight() - 3, -983296, -12183031, 1 | 32, paint);
							}
							syncOtherPlayers();
						} else if (Ticket) {
							if (Navigator == -5) {
								if (BossMapScreen.currentInstance() != null) {
									BossMapScreen.currentInstance().draw(gl);
								}
							} else if (Navigator == -6) {
								if (FieldBossView.getInstance() != null) {
									FieldBossView.getInstance().drawFrame(gl);
								}
							}
						} else {
							drawTaskHead(gl);
							if (autoWalking && autoWalkShowing) {
								if (autoWalkAnim == null) {
									autoWalkAnim = new com.eldato.engine.graphics.Animation2();
									autoWalkAnim.load("/sys/autowalk01.av", "pics", 10);
								}
								if (autoWalkAnim != null) {
									autoWalkAnim.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, com.eldato.engine.graphics.Graphics.getScreenHeight() / 2);
									autoWalkAnim.draw(gl);
									if (frameCounter % 2 == 0) {
										autoWalkAnim.nextFrame(true);
									}
								}
							}
						}
					}
					if (!bgShown && !Ticket) {
						drawNotices(gl);
						drawUnitBar(gl);
						drawScrollInfo(gl);
					}
					if (!awardFlag && !salaryFlag && !isSaving && !awardMarked && !awardAvailable && !awardExpired && PowerPanel.currentMenu == 0) {
						checkTeachEvents();
					}
					// The function 42 icon sits 5 px above the banner and needs roundBanner loaded
					// for its height.
					boolean flag1 = Ticket && isBattleReady() ? false : true;
					if (flag1 && GameData.getInstance().tipIconMode == 1) {
						FunctionItem it = PowerPanel.getCurrent().findFunction(42);
						if (it != null && roundBanner != null) {
							it.draw(gl, 10, com.eldato.engine.graphics.Graphics.getScreenHeight() - roundBanner.getHeight() - 5 - it.getHeight());
						}
					}
					if (PowerPanel.getCurrent() != null && enabled2) {
						FunctionItem it = PowerPanel.getCurrent().findFunction(31);
						if (com.eldato.UI.TipPanel.getInstance() != null && it != null && roundBanner != null) {
							updateScroll();
							// The banner is drawn only while bannerY is less than 5 px below the
							// screen bottom. bannerY starts at screen height minus 88.
							if (bannerY < com.eldato.engine.graphics.Graphics.getScreenHeight() + 5) {
								if (enabled2) {
									if (com.eldato.UI.TipPanel.getInstance().hasMessage()) {
										int i = 0;
										int l = 0;
										// On boss maps other than type three, the banner shifts
										// 147 px left and the text width drops from 517 to 370.
										if (Ticket && BossMapScreen.bossType != BossMapScreen.bossTypeThree) {
											l = -147;
											i = 370;
										} else {
											i = 517;
										}
										roundBanner.drawRegion(gl, 0, 0, roundBanner.getWidth(), roundBanner.getHeight(), 2, l, bannerY, 20, 150, 1.0, 1.0);
										int k = com.eldato.UI.TipPanel.getInstance().getLineHeight(3);
										// Centres the text line in the banner plus 2 px. For a 40
										// px banner and a 20 px line, the text sits at bannerY +
										// 12.
										int j = bannerY + 2 + (roundBanner.getHeight() - k) / 2;
										com.eldato.UI.TipPanel.getInstance().drawLine(gl, 3, 90, j, i);
									}
								}
								it.draw(gl, 10, bannerY + (roundBanner.getHeight() - it.getHeight()) / 2);
								com.eldato.UI.TipPanel.getInstance().drawAt(gl, 75, bannerY + 20);
							}
						}
					}
					boolean flag2 = bgShown || Ticket ? false : true;
					if (flag2 && PowerPanel.getCurrent() != null) {
						FunctionItem it = PowerPanel.getCurrent().findFunction(51);
						if (it != null) {
							// Bottom-right placement is 72 px plus iconMargin plus the icon size
							// in from both edges. Layout mode 1 lowers it by 67 px.
							int i = com.eldato.engine.graphics.Graphics.getScreenWidth() - 72 - PowerPanel.iconSpacing - it.getWidth();
							int j = com.eldato.engine.graphics.Graphics.getScreenHeight() - 72 - PowerPanel.iconSpacing - it.getHeight();
							if (PowerPanel.getCurrent().menuMode == 1) {
								j += 67;
							}
							// In debugMode the icon stays hidden for 3000 ms, counted from the
							// first frame that reaches here. It is then drawn once with the reward
							// sound, and debugMode is cleared so later frames draw it normally. A
							// rewardTimestamp of 0 means the wait has not started.
							if (debugMode) {
								if (rewardTimestamp == 0) {
									rewardTimestamp = System.currentTimeMillis();
								}
								if (System.currentTimeMillis() - rewardTimestamp >= 3000) {
									it.draw(gl, i, j);
									App.getInstance().playSound(GameData.rewardSound, 100, 1);
									debugMode = false;
									rewardTimestamp = 0;
								}
							} else {
									it.draw(gl, i, j);
							}
						}
					}
				}

				drawLeaveCopy(gl);
				drawSpeech(gl);
				if (state == 33) {
					drawRewardPanel(gl);
					paintSalaryAward(gl);
					paintOnlineAward(gl);
				}
				if (state == 0) {
					drawWorldSelect(gl);
				}
				drawLayers(gl);
				drawPopup(gl);
				drawEntryButton(gl);
			} else if (state == -1) {
				if (loadStage == 0) {
					if (loadingAnim != null) {
						loadingAnim.setFrame(0);
						// size[2] and size[3] are the frame width and height. The first frame is
						// stretched to fill the screen.
						short size[] = loadingAnim.getFrameSize();
						if (size != null) {
							short w = size[2];
							short h = size[3];
							float sx = ((float) com.eldato.engine.graphics.Graphics.getScreenWidth()) / w;
							float sy = ((float) com.eldato.engine.graphics.Graphics.getScreenHeight()) / h;
							loadingAnim.drawScaled(gl, sx, sy);
						} else {
							loadingAnim.draw(gl);
						}
						drawWaitText(gl, "加载中", false);
					}
					if (awardFinished) {
						stepInitState();
					} else {
						loadBattleStep();
					}
				} else if (loadStage == 1) {
					if (loadingAnim != null) {
						short size[] = loadingAnim.getFrameSize();
						if (size != null) {
							short w = size[2];
							short h = size[3];
							float sx = ((float) com.eldato.engine.graphics.Graphics.getScreenWidth()) / w;
							float sy = ((float) com.eldato.engine.graphics.Graphics.getScreenHeight()) / h;
							loadingAnim.drawScaled(gl, sx, sy);
						} else {
							loadingAnim.draw(gl);
						}
						// When the loading animation reaches its last frame, stage 2 begins, image
						// group 12 is released and the battle starts. Randoms come from
						// replayRandoms if awardFinished, or from battleModel at replayIndex if
						// autoRound. A final round starts with null. Otherwise the copy battle is
						// requested from the server.
						loadingAnim.nextFrame(true);
						if (loadingAnim.getFrame() >= loadingAnim.getFrameCount() - 1) {
							loadStage = 2;
							loadingAnim.setFrame(0);
							com.eldato.engine.graphics.ImageLoader.release(12);
							if (awardFinished) {
								battle.startBattle(replayRandoms);
								// replayRandoms is used for a single battle only and then cleared.
								replayRandoms = null;
							} else if (autoRound) {
								int[] randoms = battleModel.getRandoms(battleModel.replayIndex);
								DebugLog.dumpInts(logTag, "paint", randoms, "回放随机数=" + randoms);
								battle.startBattle(randoms);
								if (background != null) {
									background.setEnabled(false);
								}
								if (hudPanel != null) {
									hudPanel.reset(menuInterval);
								}
							} else if (isFinalRound) {
								battle.startBattle((int[]) null);
							} else {
								sendCopyMapBattle();
							}
						}
						drawWaitText(gl, "加载中", true);
					}
				} else if (battle != null) {
					roundTitle.draw(gl, com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, 0, 17);
					paint.setColor(-1);
					// Round 0 is shown as round 1.
					com.eldato.engine.graphics.Graphics.get(gl).drawString(gl, "第" + (battle.round == 0 ? 1 : battle.round) + "回合", com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, roundTitle.getHeight() / 2, 3, paint);
					// Clipping is off only while the battle draws and must be restored afterwards.
					com.eldato.engine.graphics.Image.setClipping(false);
					battle.drawFrame(gl);
					com.eldato.engine.graphics.Image.setClipping(true);
					if (loadStage == 2) {
						if (awardFinished) {
							if (battlePanel != null) {
								battlePanel.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() - battlePanel.getWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight() - battlePanel.getHeight());
								battlePanel.draw(gl);
							}
						} else if (background != null) {
							background.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() - background.getWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight() - background.getHeight());
							background.draw(gl);
						}
					} else if (loadStage == 3) {
						if (awardFinished) {
							if (menuBg == null) {
								menuBg = com.eldato.engine.graphics.ImageLoader.load("/ui/menu_bg67.png", 12);
							}
							if (menuBg != null) {
								int dy = (com.eldato.engine.graphics.Graphics.getScreenHeight() - menuBg.getHeight()) / 2;
								menuBg.draw(gl, com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, dy, 17);
								if (okButton == null) {
									okButton = new Button2(context);
									okButton.setText("确定");
									okButton.setImage(buttonImage);
									okButton.setPressedImage(buttonPressImage);
									okButton.setListener(new OkClickListener(this));
								}
								if (okButton != null) {
									// The OK button is created once and placed 264 px below the
									// top of menuBg, which is vertically centred.
									okButton.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() / 2 - okButton.getWidth() / 2, dy + 264);
									okButton.draw(gl);
								}
							}
						}
					} else if (loadStage == 4) {
					}
					if (menuPanel != null) {
						menuPanel.draw(gl);
					}
				}
			} else if (state == 38) {
				if (overlay != null) {
					overlay.draw(gl);
					drawWorldSelect(gl);
				}
			} else if (state == 30) {
				if (ShopPanel.getInstance() != null) {
					ShopPanel.getInstance().draw(gl);
				}
			} else if (state == 29) {
				if (CornucopiaPanel.getExisting() != null) {
					CornucopiaPanel.getExisting().draw(gl);
				}
			} else if (state == 25) {
				if (SkillPanel.getInstance() != null) {
					SkillPanel.getInstance().draw(gl);
				}
			} else if (state == 13) {
				if (RefinePanel.getInstance() != null) {
					RefinePanel.getInstance().draw(gl);
				}
			} else if (state == 31) {
				if (com.eldato.UI.TipPanel.getInstance() != null) {
					com.eldato.UI.TipPanel.getInstance().draw(gl);
				}
			} else if (state == 67) {
				if (GuildPanel.getInstance() != null) {
					GuildPanel.getInstance().draw(gl);
				}
			} else if (state == 22) {
				if (RaceScene.getCurrent() != null) {
					RaceScene.getCurrent().draw(gl);
				}
			} else if (state == 19) {
				if (ArenaScreen.instance != null) {
					ArenaScreen.instance.draw(gl);
				}
			} else if (state == 52) {
				if (ActivityPanel2.getInstance() != null) {
					ActivityPanel2.getInstance().draw(gl);
				}
			} else if (state == 26) {
				if (ActivityRewardWindow.getInstance() != null) {
					ActivityRewardWindow.getInstance().draw(gl);
				}
			} else if (state == 43) {
				if (FlowerPhotoScreen.getInstance() != null) {
					FlowerPhotoScreen.getInstance().draw(gl);
				}
			} else if (state == 32) {
				if (HerbGardenView.getInstance() != null) {
					HerbGardenView.getInstance().draw(gl);
				}
			} else if (state == 82) {
				if (MineBattleScreen.getExistingInstance() != null) {
					MineBattleScreen.getExistingInstance().draw(gl);
				}
			} else if (state == 53) {
				if (EquipPanel.getInstance() != null) {
					EquipPanel.getInstance().draw(gl);
				}
			} else if (state == 41 || state == 63 || state == 76) {
				if (CrossServerMenu.getInstance() != null) {
					CrossServerMenu.getInstance().draw(gl);

				}
			} else if (state == 44) {
				if (com.eldato.UI.SettingsPanel.getInstance() != null) {
					com.eldato.UI.SettingsPanel.getInstance().draw(gl);
				}
			} else if (state == 57) {
				if (MeleeBattle.peekInstance() != null) {
					MeleeBattle.peekInstance().draw(gl);
				}
			} else if (state == 83) {
				if (FactionPanel.getInstance() != null) {
					FactionPanel.getInstance().draw(gl);
				}
			} else if (state == 74) {
				if (com.eldato.UI.NpcTaskMenu.getInstance() != null) {
					com.eldato.UI.NpcTaskMenu.getInstance().draw(gl);
				}
			} else if (state == 72) {
				if (LotteryScreen.getInstance() != null) {
					LotteryScreen.getInstance().draw(gl);
				}
			} else if (state == 77 && CrossServerContestView.getInstance() != null) {
				CrossServerContestView.getInstance().draw(gl);
			}
			// These are drawn in every non-modal state and last, so they lie over everything else.
			drawAlphaBg(gl, 0, 0, com.eldato.engine.graphics.Graphics.getScreenWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight());
			drawDebugLabel(gl);
		}
	}

	/**
	 * The flag only decides whether awardFlag is raised. The request is sent either way.
	 */
	public void sendGetNewRewardTask(boolean flag) {
		try {
			if (flag) {
				awardFlag = true;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeShort(705);
			out.writeUTF(GameData.userId != null ? GameData.userId : "");
			DebugLog.verboseCall(logTag, "sendGetNewRewardTask", "发送获取新的悬赏任务");
			NetRequest.send(705, buffer.toByteArray(), new NumberUtil(this), "发送获取新的悬赏任务", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true and so swallows every touch while the announcement is shown, even before its
	 * background animation has finished. Touches reach announcementPanel only after the last
	 * frame. A release (ACTION_UP) inside overlayBounds closes and releases window 23. Only after
	 * that are the pending battle applied and the task guide enabled.
	 */
	public boolean handleCloseTouch(MotionEvent event) {
		boolean flag = true;
		if (announcementShown) {
			if (announceBg.getFrame() >= announceBg.getFrameCount() - 1) {
				if (announcementPanel != null) {
					announcementPanel.onTouch(event);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int ex = (int) event.getX();
					int ey = (int) event.getY();
					if (overlayBounds != null && GameUtil.intersects(overlayBounds[0], overlayBounds[1], overlayBounds[2], overlayBounds[3], ex, ey, 1, 1)) {
						announcementShown = false;
						App.getInstance().getUiManager().closeWindow(23);
						App.getInstance().getUiManager().releaseWindow(23);
						announcementPanel = null;
						applyPendingBattle();
						enableTaskGuide();
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * With no network the message box is shown and true is returned, whatever msg is. Otherwise
	 * only messages beginning with one of the listed disconnect texts trigger a relogin and return
	 * true. For null or any other text it returns false, and the caller must handle it.
	 */
	public boolean handleNetworkError(String msg) {
		boolean handled = true;
		if (LoginView.checkNetworkType() == 0) {
			MessageBox.show("提示", "无网络连接，请开启网络后重新启动游戏", new ConfirmHandler(this));
		} else {
			if (msg == null
					|| !(msg.startsWith("已断开连接") || msg.startsWith("尚未登录帐号")
							|| msg.startsWith("网络连接异常")
							|| msg.startsWith("连接超时") || msg.startsWith("已断开")
							|| msg.startsWith("IO异常") || msg.startsWith("尚未登录角色"))) {
				handled = false;
			} else {
				App.getInstance().relogin();
			}
		}
		return handled;
	}

	/**
	 * Each call hands the task manager a new listener in place of the one it had.
	 */
	public void registerListener() {
		Task.taskManager.setListener(new CitySceneActionCallback(this));
	}

	/**
	 * Clears every sprite whose goodsId matches, not just the first one. The layer manager is
	 * rebuilt only if at least one sprite was removed.
	 */
	public void removeGoodsById(int goodsId) {
		int i = 0;
		if (layerManager != null) {
			int j = 0;
			for (; layerManager.sprites != null && i < layerManager.sprites.length; i = (short) (i + 1)) {
				com.eldato.engine.graphics.Sprite sprite = layerManager.sprites[i];
				if (sprite != null && sprite.goodsId == goodsId) {
					layerManager.sprites[i] = null;
					j = 1;
				}
			}

			if (j != 0) {
				layerManager.rebuild();
			}
		}
	}

	/**
	 * Does nothing while menu 17 is already current. With useCurrent 0 the list opens at
	 * getLoadStep(), resources are released, the copy flags are reset and state returns to 0. Any
	 * other value reopens the list at copyListIndex. A null list is only logged.
	 */
	public void openGeneralCopyMap(int cityId, int useCurrent) {
		if (PowerPanel.currentMenu != 17) {
			DebugLog.verboseCall(logTag, "openGeneralCopyMap", "打开城市" + cityId + "的普通副本");
			CopyMap[] maps = CopyMap.listByCity(cityId, 1);
			if (maps != null) {
				if (useCurrent == 0) {
					CopyMapPanel.create(context, maps, getLoadStep());
					if (PowerPanel.currentMenu != 17) {
						releaseResources();
					}
					copyEntered = false;
					copyPending = false;
					copyFlag = false;
					state = 0;
					PowerPanel.getCurrent().refreshFunctions();
				} else {
					CopyMapPanel.create(context, maps, copyListIndex);
				}
				DebugLog.verboseCall(logTag, "openGeneralCopyMap", "MenuPanUI.state=" + PowerPanel.currentMenu);
				// The return menu must be read before currentMenu is overwritten with 17 on the
				// following lines.
				CopyMapPanel.getInstance().setReturnMenu(PowerPanel.currentMenu);
				App.getInstance().getUiManager().showWindow(CopyMapPanel.getInstance());
				PowerPanel.currentMenu = 17;
				GuideManager.trigger(2, 17, 0);
			} else {
				DebugLog.verboseCall(logTag, "openGeneralCopyMap", "打开普通副本为空");
			}
		}
	}

	/**
	 * awardFlag is set before sending. This blocks checkTeachEvents in drawFrame and the
	 * hit-testing in handleTouchSelect. The packet is the short 802, the session key and the copy
	 * id.
	 */
	public void sendGoCopyMap(CopyMap copyMap) {
		if (copyMap != null) {
			try {
				awardFlag = true;
				copyTarget = copyMap;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeShort(802);
				out.writeUTF(GameData.userId != null ? GameData.userId : "");
				out.writeInt(copyMap.getId());
				String desc = "发送进入副本" + copyMap.getId();
				DebugLog.verboseCall(logTag, "sendGoCopyMap", desc);
				NetRequest.send(802, buffer.toByteArray(), new NumberUtil(this), desc, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draw order matters, because later animations cover earlier ones.
	 */
	public void drawLayers(GL10 gl) {
		drawTaskAni(gl);
		drawLvUpAni(gl);
		paintSuccessAnimation(gl);
		drawSitLvUpAni(gl);
	}

	/**
	 * Consumes touches only when bgShown and awardFinished hold and state is not -1. Nothing is
	 * hit-tested while awardFlag is set or GuideTarget takes the event. Only ACTION_DOWN is
	 * tested. The Timer rect wins over lowestKillHitRects, and both win over the list rows. The
	 * first matching row sends element 0 of its label row, parsed by GameUtil.toInt.
	 */
	public boolean handleTouchSelect(MotionEvent event) {
		boolean flag = true;
		if (bgShown && awardFinished && state != -1) {
			if (!awardFlag && (GuideTarget == null || !GuideTarget.onTouch(event))) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (Timer != null && GameUtil.intersects(Timer[0], Timer[1], Timer[2], Timer[3], x, y, 1, 1)) {
						sendGetCopyMapLog(GameUtil.toInt(firstKillNames[0]));
					} else if (lowestKillHitRects != null && GameUtil.intersects(lowestKillHitRects[0], lowestKillHitRects[1], lowestKillHitRects[2], lowestKillHitRects[3], x, y, 1, 1)) {
						sendGetCopyMapLog(GameUtil.toInt(lowestLevelKillNames[0]));
					} else if (listButtonRects != null) {
						for (byte i = 0; i < listButtonRects.length; i++) {
							if (listButtonRects[i] != null && GameUtil.intersects(listButtonRects[i][0], listButtonRects[i][1], listButtonRects[i][2], listButtonRects[i][3], x, y, 1, 1)) {
								// listButtonLabels must have a row for every non-null row of
								// listButtonRects.
								sendGetCopyMapLog(GameUtil.toInt(listButtonLabels[i][0]));
								return flag;
							}
						}
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	public void recoverMap() {

		DebugLog.verboseCall(logTag, "recoverMap", "111 changeMapByOrder=" + changeMapByOrder);

		// Runs only when a map change was requested. The map of the active copy (battleModel) wins
		// over the city map, and the flag is cleared once the reload has been issued.
		if (instance.changeMapByOrder) {
			String id;
			String name;
			String tag;
			String musicName;
			String bgPath;
			String eventPath;
			if (instance.battleModel != null) {
				id = instance.battleModel.getMapKey();
				name = instance.battleModel.getMapName();
				tag = instance.battleModel.getMapTag();
				musicName = instance.battleModel.getMusicName();
				bgPath = instance.battleModel.getBgPath();
				eventPath = instance.battleModel.getEventPath();
			} else {
				id = cityData.getMapFile();
				name = cityData.getTileFile();
				tag = cityData.getLayerFile();
				musicName = cityData.getObjectFile();
				bgPath = cityData.getBackgroundFile();
				eventPath = cityData.getExtraFile();
			}
			instance.loadMap(id, name, tag, musicName, bgPath, eventPath, 12);

			instance.changeMapByOrder = false;

			DebugLog.verboseCall(logTag, "recoverMap", "222 changeMapByOrder=" + changeMapByOrder);

			ImageLoader.release(11);
			ImageLoader.release(12);
			try {
				System.gc();
				// Blocks the calling thread for two seconds after the pools are released. An
				// interrupt is swallowed, so the wait can end early without notice.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			for (short i = 0; layerManager.objects != null && i < layerManager.objects.length; i++) {
				final Sprite obj = layerManager.objects[i];
				if (obj != null && obj.kind == 1) {
					DebugLog.verboseCall(logTag, "recoverMap", "后" + ((ButtonGroup) obj).getInfo());
				}
			}
		}
	}

	/**
	 * Starts a weather over the city just entered, when the weather is on (the debug menu's toggle)
	 * and gameset.txt names its kinds: one kind picked at random is shown through the scene effect,
	 * and after its time (weatherTimes, seconds) the frame's idle timer lets it drain away. Kind 0
	 * is clear weather. The settings' weather box (isMusicOn) decides whether it is drawn.
	 */
	private void startWeather() {
		if (!weatherEnabled || weatherTypes == null || weatherTypes.length == 0) {
			return;
		}
		int i = CommonUtil.randomInt(0, weatherTypes.length - 1);
		sceneMode = weatherTypes[i];
		effectX = Graphics.getWidth();
		effectY = Graphics.getHeight();
		showSceneEffect(i);
		battleData = sceneMode > 0 ? sceneEffect : null;
		if (battleData != null) {
			// the frame draws it until all its particles have gone (active)
			battleData.active = false;
			battleData.setRespawn(true);
			if (weatherTimes != null && i < weatherTimes.length) {
				idleTimeout = weatherTimes[i] * 1000L;
			}
			drawing = true;
		}
	}

	public void showSceneEffect(int effectId) {
		// A sceneMode of 0 or below turns scene effects off entirely.
		if (sceneMode > 0) {
			if (sceneEffect == null) {
				sceneEffect = new WeatherEffect();
				sceneEffect.setScreenSize(Graphics.getWidth(), Graphics.getHeight());
			}
			if (viewport != null) {
				sceneEffect.setOrigin(viewport.getX(), viewport.getY());
			}
			// 特效序号在1到8之间循环
			this.effectIndex++;
			// effectIndex starts at 0, so the first call yields 1. The value then cycles 1..8.
			if (this.effectIndex > 8) {
				this.effectIndex = 1;
			}
			byte index = this.effectIndex;
			byte level = sceneMode;
			sceneEffect.setLevel(level);
			sceneEffect.setTarget(effectX, effectY);
			effectActive = true;
			sceneEffect.setActive(true);
			sceneEffect.finished = false;
		}
	}

	public void enterDungeon(int dungeonID, int index) {

		// index > 0 releases current resources and opens at that index. Otherwise the current load
		// step is passed instead.
		if (index > 0) {
			releaseResources();
		}

		this.copyEntered = false;
		this.copyPending = false;
		this.copyFlag = false;
		// state is zeroed before the panel opens, so ElitePanel always receives state 0.
		this.state = 0;
		PowerPanel.getCurrent().refreshFunctions();
		if (index > 0) {
			ElitePanel.open(context, dungeonID, index).setState(this.state);
		} else {
			ElitePanel.open(context, dungeonID, this.getLoadStep()).setState(this.state);
		}

		App.getInstance().getUiManager().addWidget(ElitePanel.getInstance());
		PowerPanel.currentMenu = 18;
		resetStatus();
	}

	public void drawPopup(GL10 g) {
		if (awardEnabled && awardView != null) {
			// Centers the panel. Example: on an 800x480 screen a 600x400 panel sits at (100, 40),
			// with the close button at its top-right corner.
			int x = (Graphics.getWidth() - panelWidth) / 2;
			int y = (Graphics.getHeight() - panelHeight) / 2;

			Graphics.of(g)
			.fillRect(g, x, y, panelWidth, panelHeight, 0xff000000, true);

			awardSwitch.setPosition(x + panelWidth - awardSwitch.getWidth(), y);
			awardSwitch.draw(g);
			awardView.draw(g);
		}
	}

	public void reset() {
		BossMapScreen.bossType = BossMapScreen.bossTypeThree;
		enterSceneState((byte) -5);
	}

	public void drawEntryButton(GL10 g) {
		// Drawn only while the loading view is not visible (View.VISIBLE is 0). The 0x7f alpha
		// gives a half-dim backdrop.
		if (announcementShown && App.getInstance().getLoadingView().getVisibility() != 0) {
			Graphics.of(g)
			.fillRect(g, 0, 0, Graphics.getWidth(), Graphics.getHeight(), 0x7f000000, true);
			if (announcementPanel != null) {
				int x = Graphics.getWidth() / 2;
				int y = Graphics.getHeight() / 2;
				announceBg.setPosition(x, y);
				announceBg.draw(g);
				if (frameCounter % 1 == 0) {
					announceBg.nextFrame(false);
				}
				// 背景动画播放到第13帧后再显示面板
				if (announceBg.getFrame() >= 13) {
					int startX = x - announcementPanel.getWidth() / 2 - 5;
					int startY = y - announcementPanel.getHeight() / 2;
					announcementPanel.setPosition(startX, startY);
					announcementPanel.draw(g);

					int titleY = startY - menuSpeed - GameUtil.fontHeight(boldPaint);
					boldPaint.setColor(0xff000000);
					Graphics.of(g)
					.drawString(g, announcementTitle, Graphics.getWidth() / 2, titleY, 17, boldPaint);

					int arrowX = announcementPanel.getWidth() + startX - 39;
					int arrowY = announcementPanel.getHeight() + startY + menuSpeed;
					announceArrow.setPosition(arrowX, arrowY + 13);
					announceArrow.draw(g);
					if (frameCounter % 2 == 0) {
						announceArrow.nextFrame(true);
					}
					boldPaint.setColor(0xff0000ff);
					Graphics graphics = Graphics.of(g);
					arrowX -= 39;
					graphics.drawString(g, "点击进入仙魔九界的世界", arrowX - 5, arrowY, 24, boldPaint);
					// The tap area is allocated once and then updated in place each frame. Its
					// height is fixed at 70.
					if (overlayBounds == null) {
						overlayBounds = new int[]{startX, arrowY, announcementPanel.getWidth(), 70};
					} else {
						overlayBounds[0] = startX;
						overlayBounds[1] = arrowY;
						overlayBounds[2] = announcementPanel.getWidth();
						overlayBounds[3] = 70;
					}
				}
			}
		}
	}

	public boolean isUsableItem(int i) {
		boolean result = GameUtil.contains(Task.taskManager.getFinishedIds(), i);

		if (!result) {
			BaseTask task = Task.taskManager.findById(i);

			// Counts as usable when already finished or when the task has status 2.
			result = (task != null && task.getState() == 2);
		}
		return result;
	}

	public boolean checkAccess(int accessId, int functionId) {
		return openUI(accessId, functionId, 0);
	}

	public void drawScrollInfo(GL10 g) {

		if (scrollLines != null) {

			// Both images load together on first use into pool 10 and are reused afterwards.
			if (scrollBg == null) {
				scrollBg = ImageLoader.load("/ui/bpbg04.png", 10);
				scrollIcon = ImageLoader.load("/ui/menu_icon_ntc.png", 10);
			}

			int x = (Graphics.getWidth() - scrollBg.getWidth()) / 2;
			int width = scrollBg.getWidth();
			int height = scrollBg.getHeight();

			scrollBg.draw(g, x, 100, 20);
			scrollIcon.draw(g, x + 5, 94, 20);
			int clipX = x + 5 + scrollIcon.getWidth() - 3;
			Graphics.of(g)
					.setClip(g, clipX, 100, x + width - 10 - clipX, height);

			int i = 0;
			for (; i < scrollLines.length; i++) {

				if (!CommonUtil.isEmpty(scrollLines[i])) {
					if (scrollItems == null || i >= scrollItems.length) {
						// Text size is switched to 17 only while measuring and building the
						// marker, then restored.
						paint.setTextSize(17);
						if (scrollCounter >= 1000) {
							scrollCounter = 0;
						}
						// Marker ids run from 38000 to 38999 and then wrap to 38000.
						int id = 38000 + scrollCounter++;

						int w_colorfulText = GameUtil.stringWidth(paint, scrollLines[i]);
						DebugLog.traceCall(logTag, "paintScrollInfo", "w_colorfulText=" + w_colorfulText);
						BigMapMarker shopTip = new BigMapMarker(this, getContext(), paint, id);

						shopTip.setSize(w_colorfulText, height);
						shopTip.setText(scrollLines[i], "|", -2303700);
						// posY holds the start x, which is the right edge of the strip. posX holds
						// the text width, so the text begins fully off to the right and scrolls
						// in.
						shopTip.posY = (x + width);
						shopTip.posX = shopTip.getItemWidth(0) * shopTip.count + (shopTip.count - 1) * shopTip.spacing;

						// An item is only built while scrollItems is null or shorter than line i,
						// so item i is always the one built for line i.
						scrollItems = shopTip.appendItem(scrollItems, shopTip);

						paint.setTextSize(GameData.textSize);
					}

					if (scrollItems[i] != null && scrollItems[i].visible == false) {
						// 前一条尚未滚动出足够距离时暂不绘制
						boolean continueLoop = true;

						// A line waits until the previous item's right edge (posY + posX) has
						// moved left of x + width - 10 - retryDelay. This keeps a gap between
						// consecutive scrolling lines.
						if (i - 1 >= 0 && scrollItems[i - 1] != null
								&& scrollItems[i - 1].posY + scrollItems[i - 1].posX > x + width - 10 - retryDelay) {
							continueLoop = false;
						}

						if (continueLoop) {
							// The item is drawn while its right edge is still right of the clip
							// start. Once it passes, the item and its line are cleared and that
							// slot never draws again.
							if (scrollItems[i].posY + scrollItems[i].posX > clipX) {
								scrollItems[i].drawRows(g, (height - scrollItems[i].getHeight()) / 2 + 100 + 1);
							} else {
								scrollItems[i].visible = true;
								App.getInstance().getUiManager().removeWidget(scrollItems[i]);
								scrollItems[i] = null;
								scrollLines[i] = null;
							}
						}
					}
				}
			}
			Graphics.of(g).resetClip(g);

			boolean allNull = true;
			for (int j = 0; j < scrollLines.length; j++) {
				if (!CommonUtil.isEmpty(scrollLines[j])) {
					allNull = false;
					break;
				}
			}
			// When every line is empty both arrays are dropped, so the next set of lines starts
			// with fresh items.
			if (allNull) {
				scrollLines = null;
				scrollItems = null;
			}
		}
	}

	public boolean isBattleReady() {
		// True only with state 0, Ticket set and a boss view in its ready state: BossMapScreen
		// state 2 or FieldBossView state 3.
		return state == 0 && Ticket
				&& (
						(BossMapScreen.currentInstance() != null && BossMapScreen.currentInstance().state == 2)
						||
						(FieldBossView.getInstance() != null && FieldBossView.getInstance().state == 3));
	}

	public boolean isUsableWithFlag(int i) {
		boolean result = GameUtil.contains(Task.taskManager.getFinishedIds(), i);

		if (!result) {
			BaseTask task = Task.taskManager.findById(i);

			// Same as isUsableItem but also requires the task's finished flag.
			result = (task != null
					&& task.getState() == 2
					&& task.finished
					);
		}
		return result;
	}

	public void resetFloatTexts() {
		if (GameData.getInstance().towerRoles != null) {
			if (GameData.getInstance().towerRoles.length > BossMapScreen.maxMonsters) {
				// Caps the displayed roles at maxMonsters by copying only the first maxMonsters
				// entries.
				GameData.getInstance().floatRoles = new AttributeNames[BossMapScreen.maxMonsters];
				System.arraycopy(GameData.getInstance().towerRoles, 0,
						GameData.getInstance().floatRoles, 0, BossMapScreen.maxMonsters);
			} else
				GameData.getInstance().floatRoles = GameData.getInstance().towerRoles;
		}
		if (GameData.getInstance().teamRoles != null
				&& GameData.getInstance().teamRoles[GameData.selfIndex] != null) {

			for (int i = 0; GameData.getInstance().floatRoles != null
					&& i < GameData.getInstance().floatRoles.length; i++) {
				GameData.getInstance().floatRoles[i].nameImage =
						Graphics.createTextImage(GameData.getInstance().floatRoles[i].name,
								-11560193, -12183031,
								2, 255, paint, 25);

				int x = CommonUtil.randomInt(GameData.getInstance().spawnArea[0],
						GameData.getInstance().spawnArea[0] + GameData.getInstance().spawnArea[2]);
				int y = CommonUtil.randomInt(GameData.getInstance().spawnArea[1],
						GameData.getInstance().spawnArea[1] + GameData.getInstance().spawnArea[3]);
				GameData.getInstance().floatRoles[i].setPosition(x, y);
				long maxValue = 0;

				if (BossMapScreen.startTimer != null) {
					long currentTime = GameData.getServerTime() - CommonUtil.startOfDay(GameData.getServerTime());
					maxValue = BossMapScreen.firstWaveStart - currentTime;
					if (BossMapScreen.bossType == 2) {
						// bossType 2 counts down to the second wave instead of the first.
						maxValue = BossMapScreen.secondWaveStart - currentTime;
					}
				}

				// Shows each role 2 to 10 thousand units after the wave start. Example: wave start
				// 60000 ahead gives showTime between now + 62000 and now + 70000. With no start
				// timer, maxValue stays 0.
				int taskId = CommonUtil.randomInt((int) maxValue + 2000, (int) maxValue + 10000);

				GameData.getInstance().floatRoles[i].showTime = System.currentTimeMillis() + taskId;
			}
			addOtherPlayers();
		}
	}

	public boolean hasItem(int id) {
		return GameUtil.contains(Task.taskManager.getFinishedIds(), id);
	}

	public void loadBossEvent() {

		App.getInstance().getLoadingView().setLoadNote("加载" +
				everydayBossInfo.name + "BOSS活动资源");

		// Staged loader: each call performs one step, and loadStep doubles as the loading
		// percentage shown after the step.
		if (this.loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(4);
			//清理一下标记
			this.appearStarted = false;
			this.menuFont = null;
			this.loadMap(everydayBossInfo.mapKey, everydayBossInfo.mapName, null, null, null, null, 26);

			this.loadStep = 20;
		} else if (this.loadStep == 20) {
			//将本地角色放在固定位置
			GameData.getInstance().teamRoles
			[GameData.selfIndex].setPosition(everydayBossInfo.rolePos[0], everydayBossInfo.rolePos[1]);

			GameData.getInstance().teamRoles
			[GameData.selfIndex].setDirection(1);

			if (layerManager != null) {
				layerManager.add(GameData.getInstance().teamRoles[GameData.selfIndex]);
			}

			centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
					GameData.getInstance().teamRoles[GameData.selfIndex].y,
					Graphics.getWidth(), Graphics.getHeight());
			this.loadStep = 40;
		} else if (this.loadStep == 40) {
			short x = (short) (everydayBossInfo.bossArea[0] + everydayBossInfo.bossArea[2] / 2);
			short y = (short) (everydayBossInfo.bossArea[1] + everydayBossInfo.bossArea[3] / 2);
			short[] pos = new short[]{x, y};

			Animation2 bossAnim = new Animation2();
			bossAnim.load(everydayBossInfo.aniPath, "pics", 26);
			ChaseSprite enemyBody = new ChaseSprite();

			enemyBody.id = -10000;
			enemyBody.setAnimation(bossAnim);
			enemyBody.setPosition(pos[0], pos[1]);
			enemyBody.pathBounds = new short[]{pos[0], pos[1]};

			enemyBody.setDirection(0);
			enemyBody.setAction(ChaseSprite.DEFAULT_ACTION);
			enemyBody.hitBox = everydayBossInfo.bossArea;
			enemyBody.bossData = everydayBossInfo.bossData;
			enemyBody.monsterIds = new int[]{everydayBossInfo.monsterId};
			enemyBody.enemyPos = everydayBossInfo.enemyPos;
			layerManager.add(enemyBody);

			enemyBody.setVisible(true);

			DebugLog.printShorts(pos, logTag + "pos ==>");

			DebugLog.printShorts(pos, logTag + "pos ==>");

			DebugLog.printInts(enemyBody.enemyPos, logTag + "enemy.enemyPos ==>");

			DebugLog.verbose(logTag, "ani =>" + bossAnim + "  everydayBoss.aniPath=>" + everydayBossInfo.aniPath);
			DebugLog.verbose(logTag, "enemy =>" + enemyBody);

			Ticket = true;

			this.loadStep = 60;

		} else if (this.loadStep == 60) {

			FieldBossView.open(context);
			if (FieldBossView.getInstance() != null) {
				FieldBossView.getInstance().onEnter(everydayBossInfo);
				// Advances only once the view exists, so this step is retried on later calls until
				// it does.
				this.loadStep = 70;
			}

		} else if (this.loadStep == 70) {
			if (FieldBossView.getInstance() != null) {
				FieldBossView.getInstance().sendStartRequests();
			}

			if (FieldBossView.getInstance().needRequest) {
				// Stays at 70 and resends start requests on each call until needRequest becomes
				// true.
				this.loadStep = 80;
			}

		} else if (this.loadStep == 80) {
			this.initTouchEffect();
			this.hideTaskGuide();

			this.loadStep = 100;

		} else if (this.loadStep == 100) {

			// Step 100 never advances, so every later call replays the music and resets state and
			// isModal.
			App.getInstance().playMusic(everydayBossInfo.music, 100, true);

			PowerPanel.getCurrent().hidden = true;

			this.state = 0;
			this.isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(this.loadStep);
	}

	public void openFunction(int index_) {

		FunctionItem active = null;

		// Records the id only once, so calling this twice for the same function adds no duplicate.
		if (!GameUtil.contains(
				GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, index_)) {
			//插入功能值为当前值增加置位功能
			GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions
			= GameUtil.append(
					GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions
					, index_);
		}

		FunctionItem lastNew = PowerPanel.getCurrent().findFunction(index_);
		DebugLog.traceCall(logTag, "openFunction", "最后新开的功能=" + lastNew);
		if (lastNew != null)
		{
			lastNew.unlocked = true;
			DebugLog.traceCall(logTag, "openFunction", "最后新开的功能编号=" + lastNew.id);
			if (lastNew.id == 24)
			{
				if (GameData.getInstance().teamRoles[GameData.selfIndex].mount == null) {
					Mount.refreshMount(
							GameData.getInstance().teamRoles[GameData.selfIndex], 10);
					active = lastNew;
				} else {
					active = lastNew;
				}

			} else if (lastNew.id == 32)
			{
				// 激活所有的技能栏
				for (byte index_2 = 0; GameData.getInstance().teamRoles[GameData.selfIndex].skillBar != null
						&& GameData.getInstance().teamRoles[GameData.selfIndex].skillBar.slots != null
						&& index_2 < GameData.getInstance().teamRoles[GameData.selfIndex].skillBar.slots.length; index_2++) {
					// Only locked slots are moved to state 1; slots already open are left
					// untouched.
					if (GameData.getInstance().teamRoles[GameData.selfIndex].skillBar.slots[index_2].isLocked()) {
						GameData.getInstance().teamRoles[GameData.selfIndex].skillBar.slots[index_2]
								.setState(1);
					}
				}
				active = lastNew;

			} else if (lastNew.id == 7)
			{

				GameData.getInstance().teamRoles[GameData.selfIndex].meridians[0].setActive(true);
				MessageBox.show("经脉",
						"恭喜您， " + GameData.getInstance().teamRoles[GameData.selfIndex].meridians[0].getName()
						+ " 已成功开启",
						null, 12);
				active = lastNew;
			}
			else if (lastNew.id == 39
			|| lastNew.id == 40) {
				FunctionOpener.refresh();
				active = lastNew;
			} else if (lastNew.id == 42) {
				GameData.getInstance().robCount = 0;
				active = lastNew;
			} else if (lastNew.id == 66) {
				//发送更新新功能请求
				GameData.getInstance().logEvent(336, 1, 1, GameData.getServerTime());
				refreshFunctionState(false);
				active = lastNew;
			} else if (lastNew.id == 4) {
				Equipment[] equipmentsArray = Equipment.listByState(0);
				for (int i = 0; equipmentsArray != null && i < equipmentsArray.length; i++) {
					int needLv = Equipment
							.getRequiredLevel(equipmentsArray[i]
									.getType());
					DebugLog.verboseCall(logTag, "openFunction", "检测开启装备印魂" + i + ",需要等级" + needLv + "，当前主角等级="
							+ GameData.getInstance().teamRoles[GameData.selfIndex].getLevel());
					// Soul binding opens only for equipment whose required level the leading role
					// has reached.
					if (GameData.getInstance().teamRoles[GameData.selfIndex]
							.getLevel() >= needLv) {
						equipmentsArray[i].soulUnlocked = true;
					}
				}
				active = lastNew;
			} else if (lastNew.id == 71) {
				if (GameData.isSingleServer
						&& (!GameData.firstCheckPassed
						|| !GameData.secondCheckPassed
						|| !GameData.thirdCheckPassed)) {
					active = lastNew;
				}
			} else if (lastNew.id == 47) {
				active = lastNew;
				BossMapScreen.refreshTimers();
			} else {
				active = lastNew;
			}
			// Status 0 entries only animate when they carry a tutorial. Any other status always
			// animates.
			if (active.getStatus() == 0) {
				if (active.hasTutorial) {
					active.animating = true;
				}
			} else {
				active.animating = true;
			}
			functionPending = false;
			// Only the most recently opened function keeps its highlight; the previous one is
			// switched off, and the new one may be shown in its place.
			if (bgAnim != null) {
				bgAnim.animating = false;
				ticket = false;
			}

			bgAnim = active;

			GuideManager.update();
		}
		if (bgAnim != null) {
			DebugLog.traceCall(logTag, "openFunction", "所有新开的功能," + bgAnim + ",编号=" + bgAnim.id
					+ ",isopen=" + getInstance().bgAnim.unlocked
					+ ",new=" + getInstance().bgAnim.animating);
		} else {
			DebugLog.traceCall(logTag, "openFunction", "所有新开的功能为null");
		}
	}

	public void sendOpenFunction(int index) {
		ByteArrayOutputStream outStream = null;
		DataOutputStream outObj = null;
		try {
			outStream = new ByteArrayOutputStream();
			outObj = new DataOutputStream(outStream);
			// Packet layout: short command 336, UTF session key (an empty string when there is
			// none), short function id.
			outObj.writeShort(336);
			outObj.writeUTF(GameData.userId != null ? GameData.userId : "");
			outObj.writeShort(index);

			byte[] data = outStream.toByteArray();

			String printMsg = "发送开启功能" + index;

			DebugLog.verboseCall(logTag, "sendOpenFunction", printMsg);
			NumberUtil actionCall = new NumberUtil(this);
			//requestMode 表示 对应的功能ID
			actionCall.requestMode = index;

			NetRequest.send(336, data,
					actionCall, printMsg, false, true
					);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isIdle() {
		// Idle means idle for the menu, and no background shown (a copy) and no battle (the
		// faction map) either.
		return isMenuIdle() && !bgShown && !battleActive;
	}

	public boolean isMenuIdle() {
		// The role's menu also works in a copy (bgShown) and on the faction map (battleActive),
		// but not on a boss map (Ticket), under the battle HUD lock or an overlay.
		return !isLocked() && !isDrawAlphaBg && !Ticket;
	}

	public void suspend() {
		autoRound = true;
		if (hudPanel != null) hudPanel.reset(menuInterval);

		background.setEnabled(false);

		resetMap();
	}

	public void resetMap() {
		loadStep = 0;
		PowerPanel.getCurrent().setModeDetail();

		// state -1 and loadStep 0 restart the scene's load sequence.
		state = -1;
		cycle = 0;
		// and the battle loads from its first stage again (the last battle left it at 2)
		loadStage = 0;

		// 随机播放一首背景音乐
		App.getInstance().playMusic(GameData.battleSounds[CommonUtil.randomInt(0, GameData.battleSounds.length - 1)], 100, true);
	}

	public void locateEnemy() {
		enemySprite = (ChaseSprite) findPlayerAt(-3, 5);
		// The map resets only when an enemy was found.
		if (enemySprite != null) {
			hasEnemy = true;
			resetMap();
		}
	}

	public void returnCity() {

		// Item 802 is granted when the copy is left with no waves killed.
		if (battleModel != null && battleModel.getKilledWaves() == 0) {
			GameData.getInstance().addItem(802, 1, GameData.copyId);
		}

		DebugLog.verboseCall(logTag, "returnCity", "副本回到城市");

		DebugLog.verboseCall(logTag, "returnCity", "11当前已经过的最新副本编号=" + GameData.getInstance().bestCopyId);
		DebugLog.verboseCall(logTag, "returnCity", "11当前已经过的最新副本波数=" + GameData.getInstance().bestCopyWave);

		if (battleModel != null) {
			if (battleModel.getCopyType() == 1) {
				DebugLog.verboseCall(logTag, "returnCity", "11当前副本编号=" + battleModel.getCopyId());
				DebugLog.verboseCall(logTag, "returnCity", "11当前副本杀完怪的波数=" + (int) battleModel.getKilledWaves());
				// Best progress is ordered by copy id first and then by waves killed. It is
				// tracked only for copy type 1.
				if (battleModel.getCopyId() > GameData.getInstance().bestCopyId
						|| (battleModel.getCopyId() == GameData.getInstance().bestCopyId
						&& battleModel.getKilledWaves() > GameData.getInstance().bestCopyWave)) {
					GameData.getInstance().bestCopyId = battleModel.getCopyId();
					GameData.getInstance().bestCopyWave = battleModel.getKilledWaves();
				}
			}
		}

		DebugLog.verboseCall(logTag, "returnCity", "22当前已经过的最新副本编号=" + GameData.getInstance().bestCopyId);
		DebugLog.verboseCall(logTag, "returnCity", "22当前已经过的最新副本波数=" + GameData.getInstance().bestCopyWave);

		switchState(cityData.getId(), 3);
		// Cleared after enterCity has been issued.
		cityReturnPending = false;
	}

	public void resetStatus() {
		if (GameData.getInstance().teamRoles != null
				&& GameData.getInstance().teamRoles[GameData.selfIndex] != null) {
			autoWalking = false;
			if (guideTarget != null)
				guideTarget.setVisible(false);
			GameData.getInstance().teamRoles[GameData.selfIndex].walking = false;
			if (GameData.getInstance().teamRoles[GameData.selfIndex].animation != null) {
				// Model type 2 forces direction 0 and type 3 forces direction 1. Other types
				// keep the current direction.
				if (GameData.getInstance().teamRoles[GameData.selfIndex].animation.getType() == 2)
					GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(0);
				else if (GameData.getInstance().teamRoles[GameData.selfIndex].animation.getType() == 3) {
					GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
				}
			}
		}
	}

	public void finish() {
		clearMapObjects();
		isDrawAlphaBg = true;
	}

	public void showMenu() {
		if (App.getInstance().getLoadingView().getVisibility() != 0
				&& GLGameView.currentState == GLGameView.gameState) {
			// A second call closes an open popup instead of rebuilding it.
			if (awardEnabled) awardEnabled = false;
			else {
				// The list is built once; later calls only toggle awardEnabled.
				if (menuItems == null) {
					awardSwitch = new Button2(instance.context);
					awardSwitch.setText("");
					awardSwitch.setImage(closeImage);
					awardSwitch.setPressedImage(closePressImage);
					awardSwitch.setListener(new CloseClickListener(this));

					// The list sits 60 in and 20 down from the panel corner and is 120 narrower
					// and 40 shorter. This leaves equal margins on each side.
					int x = 60 + (Graphics.getWidth() - panelWidth) / 2;
					int y = 20 + (Graphics.getHeight() - panelHeight) / 2;

					awardView = new ButtonListener(context);
					awardView.setPosition(x, y);
					awardView.setSpacing(10);
					awardView.setMargin(10);
					awardView.setSize(panelWidth - 120, panelHeight - 40);
					awardView.setScrollMode(0);
					MenuList[] menuList = new MenuList[alertTitles.length];
					menuItems = menuList;

					for (int i = 0; i < menuList.length; i++) {
						menuList[i] = new MenuList(context);
						menuList[i].setSize(awardView.getWidth() - 150, 0);
						menuList[i].setText(alertTitles[i], paint);
						menuList[i].setTextColor(-1);
						menuList[i].setListener(new MenuItemClickListener(this));

						awardView.addItem(menuList[i]);
					}
				}

				awardEnabled = true;
			}
		}
	}

	public boolean isLocked() {
		boolean isLocked = battleHud != null && battleHud.locked;
		return isLocked;
	}
	public void checkOpenFunctions(){
		// The null check is part of the loop condition, so a null salaryAwards means no
		// iterations.
		for(int i=0;getInstance().salaryAwards!=null && i<getInstance().salaryAwards.length;i++){
			if(getInstance().salaryAwards[i].checkConditions()){
				DebugLog.verboseCall(logTag, "checkSendOpenFunction", "发送开启功能="+getInstance().salaryAwards[i].name);
				getInstance().sendOpenFunction(getInstance().salaryAwards[i].id);
				openFunction(getInstance().salaryAwards[i].id);
			}
		}
	}
	public void checkIdleTimeout(){
		// Runs only when no modal prompt is up, or the prompt's Navigator is not -1, -2, -3 or 38,
		// and the scene is neither locked nor drawing its alpha background.
		if(GameData.getInstance()!=null && GameData.getInstance().teamRoles!=null && GameData.getInstance().teamRoles[GameData.selfIndex]!=null && (!isModal  || (Navigator!=-1 && Navigator!=-2 && Navigator!=-3 && Navigator!=38)) && !isLocked() && !isDrawAlphaBg){
			if(!GameData.getInstance().teamRoles[GameData.selfIndex].walking){//主角在空闲
				if(GameData.getInstance().changeMapByOrder==0){				
					// Zero means the idle timer is not running; it is reset to zero whenever the
					// hero is busy.
					if(idleStartTime2==0){//坐下开始计时
						idleStartTime2=System.currentTimeMillis();
					}else{
						if(System.currentTimeMillis()-getInstance().idleStartTime2>=idleTimeout){
							getInstance().sendStartSit();//坐下
							// Moving off 0 stops this branch from running again, so sit is sent
							// only once per idle period.
							GameData.getInstance().changeMapByOrder=-2;
						}
					}
				}
			}else{
				idleStartTime2=0;//主角不在空闲
				if(GameData.getInstance().changeMapByOrder==1){
					sendStopSit();
					// Moving off 1 keeps stop-sit from being resent on every later check.
					GameData.getInstance().changeMapByOrder=-3;
				}
			}
		}
	}	
	/**
	 * Creates the handler on first call and returns the same one after that.
	 */
	public ServerMessageHandler getSocketListener() {
		if(titleData==null){
			titleData=new ServerMessageHandler(this);
		}
		return titleData;
	}
	public void sendFieldBossGetStar2(){
		try {
			if(LotteryScreen.getInstance()!=null){
				// Marks the lottery screen pending before the request goes out.
				LotteryScreen.getInstance().pending=true;
			}
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			// Packet layout is a short message id, matching the id given to NetRequest.send, then
			// the session id; a null session id is written as an empty string.
			data.writeShort(2807);
			data.writeUTF(GameData.userId!=null?GameData.userId:"");
			DebugLog.verboseCall(logTag, "sendFieldBossGetStar2", "发送获取指定编号延时野外BOSS的星级信息");
			NetRequest.send(2807,bytes.toByteArray(), new NumberUtil(this), "发送获取指定编号延时野外BOSS的星级信息", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendResetData(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(327);
			data.writeUTF(GameData.userId!=null?GameData.userId:"");
			DebugLog.verboseCall(logTag, "sendResetData", "发送到第二天数据重置");
			NetRequest.send(327,bytes.toByteArray(), new NumberUtil(this), "发送到第二天数据重置", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendGetJjcAwardTime(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(907);
			data.writeUTF(GameData.userId!=null?GameData.userId:"");
			DebugLog.verboseCall(logTag, "sendGetJjcAwardTime", "发送获取竞技场奖励发放时间");
			NetRequest.send(907,bytes.toByteArray(), new NumberUtil(this), "发送获取竞技场奖励发放时间", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendStartSit(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(333);
			data.writeUTF(GameData.userId!=null?GameData.userId:"");
			DebugLog.verboseCall(logTag, "sendStartSit", "发送开始打坐");
			NetRequest.send(333,bytes.toByteArray(), new NumberUtil(this), "发送开始打坐", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void sendAddPower5Min(){
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream data=new DataOutputStream(bytes);
			data.writeShort(354);
			data.writeUTF(GameData.userId!=null?GameData.userId:"");
			DebugLog.verboseCall(logTag, "sendAddPower5Min", "发送5分钟加体力");
			NetRequest.send(354,bytes.toByteArray(), new NumberUtil(this), "发送5分钟加体力", false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public Widget[] anims1;
    public Widget[] anims2;
    public boolean battleRunning;
    private LoadingText loadingDialog;
    private boolean isSuspended;
    boolean isFindingPath;
    private int itemCopyNo;
    private int fixedCameraX;
    private int fixedCameraY;
    NpcTask taskNpc;
    private boolean isEffectPlaying;
    private boolean showingText;
    private long holdTime;
    private byte textStep;
    private Popup popup;
    private int[] timerValues;
    boolean pendingUpdate;
    short[] pathData;
    boolean followingTarget;
    byte targetType;
    int followSpeed;
    boolean cameraArrived = true;
    private int lineSpacing = 4;
    private byte textStyle = 2;
    public short[] walkArea = {100, 300, 1500, 140};

    public void returnCopyMap(int result) {
        battleRunning = false;
        // Switch the music back to the copy's track, since the battle has ended.
        App.getInstance().playMusic(battleModel.copyId, 100, true);
        DebugLog.traceCall(logTag, "returnCopyMap",
                "战斗结束返回副本，战斗结果=" + result);
        if (result == 1) {// 战斗胜利
            // All waves are killed. The task node update and the function unlocks below run only
            // in this case, not after a partial win.
            if (battleModel.getKillCount() >= battleModel.getKillTotal()) {
                if (battleModel != null && battleModel.hasEndEvent()) {
                    DebugLog.traceCall(logTag, "returnCopyMap",
                            "战斗胜利，副本所有波怪杀完，开始执行战斗后事件");
                    instance.awardState = 2;
                    finish();
                } else {
                    DebugLog.traceCall(logTag, "returnCopyMap",
                            "战斗胜利，副本所有波怪杀完，无事件掉宝箱");
                    // The role reappears 180 to the left of the copy's spawn point, facing
                    // direction 1. The view is recentred on it before the chest animation starts.
                    GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(battleModel.spawnPos[0] - 180, battleModel.spawnPos[1]);
                    GameData.getInstance().teamRoles[GameData.selfIndex].hidden = false;
                    GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
                    centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                            GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getWidth(), Graphics.getHeight());
                    loadBoxAni();
                    // the chest plays (drawBgAni); at its end the copy's result window opens
                    bgAni = boxAni;
                    bgAniPlaying = true;
                    bgAniDone = false;
                    // Holds the battle-over flow open until the chest is handled. State 0 returns
                    // control to the map.
                    battleOverPending = true;
                    // 宠物跟到角色身边
                    if (getInstance().layerManager != null && getInstance().layerManager.sprites != null) {
                        // Moves the current role's pet 50 up and left of the role. Only the first
                        // matching kind 7 sprite is moved.
                        for (int i = 0; i < getInstance().layerManager.sprites.length; i++) {
                            if (getInstance().layerManager.sprites[i] == null || getInstance().layerManager.sprites[i].kind != 1) {
                                continue;
                            }
                            ButtonGroup sprite = (ButtonGroup) getInstance().layerManager.sprites[i];
                            if (sprite.getKind() == 7 && ((Pet) sprite).battleField.getId() == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                                Pet pet = GameData.getInstance().petCurrent;
                                ((ButtonGroup) getInstance().layerManager.sprites[i]).setPosition(
                                        GameData.getInstance().teamRoles[GameData.selfIndex].x - 50,
                                        GameData.getInstance().teamRoles[GameData.selfIndex].y - 50);
                                break;
                            }
                        }
                    }
                    state = 0;
                }

                //副本结束，更新游戏内的任务的期待节点
                Task.taskManager.completeStepForAll(battleModel.getId());
                // Status 2 unlocks two entries under function 16.
                if (battleModel.getStatus() == 2) {
                    FunctionOpener.unlock(16, 1, 1, true);
                    FunctionOpener.unlock(16, 1, 2, true);
                }

            } else {
                DebugLog.traceCall(logTag, "returnCopyMap", "isDrawAlphaBg=" + isDrawAlphaBg);
                DebugLog.traceCall(logTag, "returnCopyMap", "eventBattle=" + hasEnemy);
                DebugLog.traceCall(logTag, "returnCopyMap", "战斗胜利，杀了" + (int) battleModel.getKillCount() + "波怪");
                // A battle started by an event ends through finish() with awardState 1. The
                // flag is cleared afterwards, so the next win in this copy does not finish again.
                if (hasEnemy) {
                    instance.awardState = 1;
                    finish();
                    hasEnemy = false;
                } else {
                    GameData.getInstance().teamRoles[GameData.selfIndex].hidden = false;
                    GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
                    PowerPanel.getCurrent().refresh();
                    state = 0;
                }
            }

            // The chasing enemy that started this battle is hidden and its item removed after
            // every win, whether or not the copy is cleared.
            if (enemyInfo != null) {
                enemyInfo.setVisible(false);
                removeGoodsById(enemyInfo.itemId);
                enemyInfo = null;
            }

        } else {// 战斗失败
            DebugLog.traceCall(logTag, "returnCopyMap", "战斗失败");
            if (hasEnemy) {
                instance.awardState = 1;
                finish();
                hasEnemy = false;
            } else {
                // After a loss the role is placed 150 to the left of the enemy's original spot,
                // keeping its y, so the two are apart when control returns.
                GameData.getInstance().teamRoles[GameData.selfIndex].setPosition(enemyInfo.pathBounds[0] - 150,
                        GameData.getInstance().teamRoles[GameData.selfIndex].y);
                GameData.getInstance().teamRoles[GameData.selfIndex].hidden = false;
                GameData.getInstance().teamRoles[GameData.selfIndex].setDirection(1);
                centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                        GameData.getInstance().teamRoles[GameData.selfIndex].y, Graphics.getWidth(), Graphics.getHeight());
                PowerPanel.getCurrent().refresh();
                if (getInstance().layerManager != null && getInstance().layerManager.sprites != null) {
                    for (int i = 0; i < getInstance().layerManager.sprites.length; i++) {
                        ButtonGroup sprite = (ButtonGroup) getInstance().layerManager.sprites[i];
                        if (sprite.getKind() == 7 && ((Pet) sprite).battleField.getId() == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                            Pet pet = GameData.getInstance().petCurrent;
                            ((ButtonGroup) getInstance().layerManager.sprites[i]).setPosition(
                                    GameData.getInstance().teamRoles[GameData.selfIndex].x - 50,
                                    GameData.getInstance().teamRoles[GameData.selfIndex].y - 50);
                            break;
                        }
                    }
                }
                state = 0;
            }
        }
    }

    public void centerView(int x, int y, int w, int h) {
        // Put x, y at the screen centre, then clamp so the view never leaves the map. Example: x
        // 300 on an 800 wide screen gives 300 - 400 = -100, clamped to 0.
        this.scrollX = x - w / 2;
        this.scrollY = y - h / 2;
        if (this.scrollX < 0) {
            this.scrollX = 0;
        } else if (this.scrollX > this.background2.getWidth() - w) {
            this.scrollX = this.background2.getWidth() - w;
            // A map narrower than the screen makes width minus w negative, so the view is pinned
            // to 0 instead.
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }
        }

        if (this.scrollY < 0) {
            this.scrollY = 0;
        } else if (this.scrollY > this.background2.getHeight() - h) {
            this.scrollY = this.background2.getHeight() - h;
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }

        // 远景层按比例滚动
        if (this.bgLayer != null) {
            // The far layer scrolls in proportion to the map. When the camera is at the right edge
            // of the map, it is also at the right edge of the far layer. Example: map 2000 wide,
            // far layer 1200, screen 800, scrollX 600 gives 600 * 400 / 1200 = 200.
            this.bgOffsetX = this.scrollX * (this.bgLayer.getWidth() - w) / (this.background2.getWidth() - w);
            this.bgLayer.setViewport(this.bgOffsetX, 0, w, h);
        }

        if (this.buildingLayer != null) {
            // The building layer reuses the far layer's horizontal offset with y fixed at 0, so it
            // moves with the far layer rather than with the map. It stays at offset 0 when there
            // is no far layer.
            this.buildingLayer.setViewport(this.bgOffsetX, 0, w, h);
        }

        if (this.background2 != null) {
            this.background2.setViewport(this.scrollX, this.scrollY, w, h);
        }

        if (this.groundLayer != null) {
            this.groundLayer.setViewport(this.scrollX, this.scrollY, w, h);
        }

        if (this.layerManager != null) {
            this.layerManager.setViewport(this.scrollX, this.scrollY, w, h);
        }

        if (this.decorLayer != null) {
            this.decorLayer.setViewport(this.scrollX, this.scrollY, w, h);
        }

    }

    public void openNormalShop(int shopType, NpcTask npc) {
        DebugLog.traceCall(logTag, "openShop", "打开普通商店界面");
        ShopPanel.open(this.context, shopType, npc);
        // Map resources are released and all copy flags cleared before the shop is shown. State 0
        // is the plain map state.
        this.releaseResources();
        this.copyEntered = false;
        this.copyPending = false;
        this.copyFlag = false;
        this.state = 0;

        PowerPanel.getCurrent().setModeFold();
        // The shop receives the panel that was current before it opened, and only then is
        // currentPanel replaced by the shop type.
        ShopPanel.panel.setPreviousMenu(PowerPanel.currentMenu);
        App.getInstance().getUiManager().addWidget(ShopPanel.panel);
        PowerPanel.currentMenu = shopType;
    }

    public void beginTaskMove(int taskId, Task task) {
        releaseResources();// 释放资源
        loadStep = 0;
        // The listener is installed after releaseResources() and with loadStep reset to 0, so
        // loading starts from step 0 for the move.
        App.getInstance().getLoadingView().setLoadingListener(new MoveListener(this));

        // During a battle the position and direction go to the menu fields, otherwise to the
        // return fields. This keeps an active battle's saved spot apart from the map return point.
        if (this.battleActive) {
            this.menuX = GameData.getInstance().teamRoles[GameData.selfIndex].x;
            this.menuY = GameData.getInstance().teamRoles[GameData.selfIndex].y;
            this.menuWidth = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
        } else {
            this.returnX = GameData.getInstance().teamRoles[GameData.selfIndex].x;
            this.returnY = GameData.getInstance().teamRoles[GameData.selfIndex].y;
            this.returnDir = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
        }

        this.pendingTaskId = taskId;
        if (task != null) {
            // hasTaskTarget is only ever set here, never cleared. A null task leaves the previous
            // value.
            this.hasTaskTarget = true;
        }

        PowerPanel.getCurrent().setFunctionVisible(38, false);
        this.resetStatus();
    }

    /**
     * Meditation (打坐) may last ms more: when the timer runs out the sitting is stopped (act 335),
     * which brings its experience.
     */
    public void startPracticeTimer(long ms) {
        if (GameData.getInstance().bossTimer == null) {
            GameData.getInstance().bossTimer = new Countdown(DialogManager.getInstance(), ms, new ActionCallback() {
                @Override
                public void onCallback(int result, String text) {
                    sendStopSit();
                }
            });
        }
        GameData.getInstance().bossTimer.start(ms);
    }

    public boolean isTaskFinished(int taskId) {
        return GameUtil.contains(Task.taskManager.getFinishedIds(), taskId);
    }

    public boolean isCityUnlocked(int cityId) {
        return GameUtil.contains(CityData.getOpenCities(), cityId);
    }

    public void openPowerTimer(long powerTimerTime) {
        // The timer runs only below maxPower. An existing timer is reset instead of adding a
        // second one to DialogManager. At or above max the running timer is cancelled.
        if (GameData.getInstance().getEnergy() < GameData.energyThreshold) {
            if (GameData.getInstance().energyTimer == null) {
                GameData.getInstance().energyTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), powerTimerTime, new CountdownListener(this));
                DialogManager.getInstance().add(GameData.getInstance().energyTimer);
            } else {
                GameData.getInstance().energyTimer.reset(powerTimerTime);
            }
            DebugLog.traceCall(logTag, "openPowerAddTime", "开启半小时加体力时间倒计时" + CommonUtil.formatClock(powerTimerTime));
        } else {
            if (GameData.getInstance().energyTimer != null) {
                GameData.getInstance().energyTimer.setFinished(true);
            }
            DebugLog.traceCall(logTag, "openPowerAddTime", "关闭半小时加体力时间倒计时");
        }
    }

    public void setOverlayAndReset(ActivityInfo activityInfo) {
        this.everydayBossInfo = activityInfo;
        // State -6 is entered after the activity info is stored, so it can read the info on entry.
        this.enterSceneState((byte) -6);
    }

    public void startCopyBattle(CopyMap copyMap) {
        this.loadStep = 0;
        App.getInstance().getLoadingView().setLoadingListener(new StartBattleListener(this));
        this.returnX = GameData.getInstance().teamRoles[GameData.selfIndex].x;
        this.returnY = GameData.getInstance().teamRoles[GameData.selfIndex].y;
        this.returnDir = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
        this.battleModel = copyMap;
        this.copyMap = copyMap;
        // The copy starts at status 0. Status 2 is what later unlocks functions in returnCopyMap.
        this.battleModel.setStatus(0);
    }

    public void findPathByTask(Task task) {
        DebugLog.traceCall(logTag, "findPathByTask", "任务“" + task.name + "”寻路");
        if (task != null) {
            this.currentTask = task;
            int[] targetArray = task.getNextTarget();
            DebugLog.debugArray(logTag, "findPathByTask", targetArray, "寻路数据");
            if (targetArray != null) {
                // The first entry picks how the rest of the array is read. For 1, entry 1 is a
                // city id and entry 2 an npc. For 2, entry 2 is a copy map number and the npc is
                // taskNpcId. For 3, entry 1 is a copy id. For 4 and 5, fixed npcs are used.
                if (targetArray[0] == 1) {
                    int object = targetArray[1];
                    int target = targetArray[2];
                    // The target is in this city, so the role walks straight to the kind 3 sprite.
                    // If no such sprite is found, nothing happens.
                    if (object == this.cityData.getId()) {
                        ButtonGroup sprite = this.findPlayerAt(target, 3);
                        if (sprite != null) {
                            this.walkTo(0, 0, sprite, null);
                        }
                    } else {
                        int[] taskTarget = this.currentTask.getNextTarget();
                        this.routeRegion = SubView.getRegionIndex(taskTarget[1]);
                        int sceneRegion = SubView.getRegionIndex(this.cityData.getId());
                        // For the same region, the route starts from this city. For another
                        // region, routeFrom is 0, and routeCurrent is still this city.
                        if (this.routeRegion == sceneRegion) {
                            this.routeFrom = this.cityData.getId();
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        } else {
                            this.routeFrom = 0;
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        }
                        this.beginTaskMove(this.cityData.getId(), task);
                    }
                } else if (targetArray[0] == 2) {
                    int object = targetArray[1];
                    this.setObjCopyMapNum(targetArray[2]);
                    if (object == this.cityData.getId()) {
                        ButtonGroup sprite = this.findPlayerAt(GameData.taskNpcId, 3);
                        if (sprite != null) {
                            this.walkTo(0, 0, sprite, null);
                        }
                    } else {
                        int[] taskTarget = this.currentTask.getNextTarget();
                        this.routeRegion = SubView.getRegionIndex(taskTarget[1]);
                        int sceneRegion = SubView.getRegionIndex(this.cityData.getId());
                        if (this.routeRegion == sceneRegion) {
                            this.routeFrom = this.cityData.getId();
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        } else {
                            this.routeFrom = 0;
                            this.routeTo = taskTarget[1];
                            this.routeCurrent = this.cityData.getId();
                        }
                        this.beginTaskMove(this.cityData.getId(), task);
                    }
                } else if (targetArray[0] == 3) {
                    // A null result lets the copy be entered. Otherwise, if the first rect starts
                    // with 1, its second value is shown as the required level.
                    int[][] functionRects = PowerPanel.getCurrent().getFunctionRects(18);
                    if (functionRects == null) {
                        int copyId = targetArray[1];
                        this.setObjCopyMapNum(targetArray[2]);
                        // The copy list is fetched first when loading has progressed and the copy
                        // is still locked. isFindingPath makes the reply continue the path search.
                        if (this.getLoadStep() > 0 && !CopyMap.isUnlocked(copyId)) {
                            this.isFindingPath = true;
                            this.sendGetCopyMapList(copyId, 2, false, 2);
                        } else {
                            this.enterDungeon(copyId, 0);
                        }
                    } else if (functionRects.length > 0 && functionRects[0].length >= 2 && functionRects[0][0] == 1) {
                        MessageBox.show("提示", "精英副本" + functionRects[0][1] + "级开启", null);
                    } else {
                        MessageBox.show("提示", "精英副本暂未开启", null);
                    }
                } else if (targetArray[0] == 4) {
                    ButtonGroup sprite = this.findPlayerAt(GameData.recruitNpcNumber, 3);
                    if (sprite != null) {
                        this.walkTo(0, 0, sprite, null);
                    }
                } else if (targetArray[0] == 5) {
                    ButtonGroup sprite = this.findPlayerAt(GameData.npcDialogData, 3);
                    if (sprite != null) {
                        this.walkTo(0, 0, sprite, null);
                    }
                }
            }
        }
    }

    public void findPathByItem(Item item) {
        this.itemCopyNo = item.getMapId();
        short copyId = CopyMap.getCopyId(this.itemCopyNo);
        DebugLog.traceCall(logTag, "itemFindPath", "材料目标副本编号=" + this.itemCopyNo);
        // A copy number of 0 or below skips the list request and opens directly.
        if (this.itemCopyNo > 0 && !CopyMap.canEnter(copyId)) {
            this.isFindingPath = true;
            this.sendGetCopyMapList(copyId, 1, false, 2);
        } else {
            this.openGeneralCopyMap(copyId, 1);
        }

    }

    public void sendCompleteTask(BaseTask task, NpcTask npc) {
        if (task != null && npc != null) {
            try {
                // The task, npc and saving flag are stored before sending, for the reply handler
                // to read.
                this.isSaving = true;
                this.completedTask = task;
                this.taskNpc = npc;
                ByteArrayOutputStream out1 = new ByteArrayOutputStream();
                DataOutputStream out2 = new DataOutputStream(out1);
                // Request 703 body: the short 703, the player name as modified UTF-8 with a 2-byte
                // length (empty when null), then the int task id.
                out2.writeShort(703);
                out2.writeUTF(GameData.roleName != null ? GameData.roleName : "");
                out2.writeInt(task.getTaskId());
                String message = "发送向NPC" + npc.getName() + "交任务" + task.getTaskId();
                DebugLog.traceCall(logTag, "sendCompleteTask", message);
                NetRequest.send(703, out1.toByteArray(), new NumberUtil(this), message, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addScrollInfo(String str) {
        // Empty strings are ignored, so they never take a scroll slot.
        if (!CommonUtil.isEmpty(str)) {
            this.scrollLines = GameUtil.appendString(this.scrollLines, str);
            DebugLog.info(logTag, "addScrollInfo", "string=" + str.length() + "," + str);
        }
    }

    public void showText(String text, long startTime, long endTime, int fadeStep, long holdTime, int style, boolean
            fading) {
        this.showingText = true;
        this.countingUp = true;
        this.alphaValue = 0;
        this.startTime = startTime;
        this.endTime = endTime;
        this.alphaFadeStep = fadeStep;
        this.holdTime = holdTime;
        this.textStep = 0;
        this.textStyle = (byte) style;
        this.menuStyle = (byte) style;
        this.Listener = 0;
        this.salaryStart = startTime;
        this.salaryElapsed = holdTime;
        this.isDrawAlphaFading = fading;
        // Lines break at "|" and wrap at 40 less than the screen width. Alpha starts at 0 and
        // counts up.
        this.textLines = GameUtil.wrapText(this.paint, text, "|", Graphics.getWidth() - 40);
        this.elapsedTime = 0L;
        this.helper = true;
    }

    public void loadMap(String bgPath, String background2Path, String groundPath, String layerPath, String
            buildingPath, String decorPath, int splitLevel) {
        App.getInstance().getGameView().clearBackground();
        this.background2 = null;
        this.bgLayer = null;
        this.groundLayer = null;
        App.getInstance().getGameView().clearGround();
        // On an ordered map change the sprite layer object is kept and only its contents are
        // cleared, while the building and decor layers are removed. Otherwise the sprite layer is
        // dropped and rebuilt at the null check below.
        if (!this.changeMapByOrder) {
            this.layerManager = null;
            App.getInstance().getGameView().clearSprites();
        } else {
            App.getInstance().getGameView().removeLayer(this.buildingLayer);
            App.getInstance().getGameView().removeLayer(this.decorLayer);
            if (this.layerManager != null) {
                DebugLog.traceCall(logTag, "loadMap", "换地图前的精灵数量为" + this.layerManager.sprites.length);
                this.layerManager.clear();
                DebugLog.traceCall(logTag, "loadMap", "换地图前的精灵数量为" + this.layerManager.sprites.length);
            }
        }

        this.scrollX = 0;
        this.scrollY = 0;
        this.bgOffsetX = 0;

        if (bgPath != null && !bgPath.equals("")) {
            this.bgLayer = App.getInstance().getGameView().loadBackground(bgPath, splitLevel);
        } else {
            this.bgLayer = null;
        }

        // The building and decor layers are always new objects, even when no file is given. They
        // are only added to the renderer when loaded.
        this.buildingLayer = new com.eldato.engine.graphics.LayerManager();
        if (buildingPath != null && !buildingPath.equals("") && this.buildingLayer != null) {
            this.buildingLayer.load("/building/" + buildingPath + ".dat", "/sprite/", "/sprite/pics");
            App.getInstance().getGameView().addBuildingLayer(this.buildingLayer);
        }

        if (background2Path != null && !background2Path.equals("")) {
            this.background2 = App.getInstance().getGameView().loadMapLayer(background2Path, splitLevel);
            // If the map defines no area 2, the walking area falls back to the field's default.
            this.walkArea = this.background2.getArea(2);
            DebugLog.debugArray(logTag, "loadMap", this.walkArea, "周围玩家行走区域");
            if (this.walkArea == null) {
                this.walkArea = new short[]{100, 300, 1500, 140};
            }
            this.spawnArea = this.walkArea;
            this.debugValues = this.walkArea;
        } else {
            this.background2 = null;
        }

        if (groundPath != null && !groundPath.equals("")) {
            this.groundLayer = App.getInstance().getGameView().loadGroundLayer(groundPath, splitLevel);
        } else {
            this.groundLayer = null;
        }

        this.decorLayer = new com.eldato.engine.graphics.LayerManager();
        if (decorPath != null && !decorPath.equals("") && this.decorLayer != null) {
            this.decorLayer.load("/building/" + decorPath + ".dat", "/sprite/", "/sprite/pics");
            App.getInstance().getGameView().addDecorLayer(this.decorLayer);
        }

        if (this.layerManager == null) {
            this.layerManager = new com.eldato.engine.graphics.LayerManager();
            App.getInstance().getGameView().addSpriteLayer(this.layerManager);
        }

        if (this.layerManager != null && layerPath != null && !layerPath.equals("")) {
            this.layerManager.load("/building/" + layerPath + ".dat", "/sprite/", "/sprite/pics");
        }

        if (this.battleHud != null) {
            // After every map load the HUD is reset to mode 2, 3.
            this.battleHud.setMode(2, 3);
        }

    }

    public void drawMap(GL10 gl) {
        if (App.getInstance().getLoadingView().getVisibility() != 0 && !this.isSuspended) {
            try {
                if (!this.isModal) {
                    if (this.state != 0 && this.state != 33) {
                        if (this.state == 38) {
                            if (this.overlay != null) {
                                this.overlay.update();
                            }
                        } else if (this.state == -1 && this.battle != null) {
                            // Battle units advance only on even frames and only once loadStage has
                            // moved past 0 and 1. The building and sprite layers animate on every
                            // third frame.
                            if (this.loadStage != 0 && this.loadStage != 1 && frameCounter % 2 == 0) {
                                this.battle.updateAllUnits();
                            }
                            if (frameCounter % 3 == 0) {
                                this.buildingLayer.update();
                                this.layerManager.update();
                            }
                            this.checkPendingRefresh();
                        }
                    } else {
                        // The camera takes the scripted path when an auto path exists, or when the
                        // background is shown inside a copy that has started or been cleared.
                        // Otherwise it just follows the current map role.
                        if (this.autoPath != null || this.bgShown && this.battleModel != null
                                && (this.battleModel.isStarted() || this.battleModel.isCleared())) {
                            short targetPosX = (short) GameData.getInstance().teamRoles[GameData.selfIndex].x;
                            short targetPosY = (short) GameData.getInstance().teamRoles[GameData.selfIndex].y;
                            byte facingX = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
                            byte facingY = GameData.getInstance().teamRoles[GameData.selfIndex].getFacing();
                            // A kind 4 sprite with id 1 replaces the role as the camera target and
                            // supplies the speed. followingTarget can still override both.
                            EventNpc npc = (EventNpc) this.findPlayerAt(1, 4);// 目标NPC
                            int speedY;
                            int speedX;
                            if (npc != null) {
                                targetPosX = (short) npc.x;
                                targetPosY = (short) npc.y;
                                speedX = npc.getFacing();
                                speedY = npc.getFacing();
                            } else {
                                speedY = facingY;
                                speedX = facingX;
                            }

                            // 镜头跟随指定目标
                            if (this.followingTarget) {
                                if (this.followSpeed > 0) {
                                    speedX = this.followSpeed;
                                    speedY = this.followSpeed;
                                }

                                if (this.targetType == 0) {
                                    targetPosX = this.appearX;
                                    targetPosY = this.appearY;
                                } else if (this.targetType == 1) {
                                    targetPosX = (short) this.targetSprite.x;
                                    targetPosY = (short) this.targetSprite.y;
                                }
                            }

                            // While the appear effect runs, the camera stays on the fixed point.
                            // moveCamera is not called.
                            if (this.appearStarted) {
                                this.centerView(this.fixedCameraX, this.fixedCameraY, Graphics.getWidth(), Graphics.getHeight());
                            } else if (this.moveCamera(targetPosX, targetPosY, speedX, speedY,
                                    Graphics.getWidth(), Graphics.getHeight()) && !this.cameraArrived) {
                                this.followSpeed = 0;
                                this.cameraArrived = true;
                                if (this.appearing) {
                                    if (this.appearAni != null) {
                                        this.playingAppearAni = true;
                                    }
                                } else {
                                    this.battleHud.setMode(0, 8);
                                }
                            }
                        } else {
                            this.moveCamera(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                                    GameData.getInstance().teamRoles[GameData.selfIndex].y,
                                    GameData.getInstance().teamRoles[GameData.selfIndex].getFacing(),
                                    GameData.getInstance().teamRoles[GameData.selfIndex].getFacing(),
                                    Graphics.getWidth(), Graphics.getHeight());
                        }

                        this.drawSprites(gl);
                        if (this.battleHud != null && !this.isDrawAlphaBg) {
                            this.battleHud.update();
                        }

                        //寻路
                        if (frameCounter % 2 == 0) {
                            Task.taskManager.refreshStates();
                            this.updateTaskGuide2();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void drawEffect(GL10 gl, int x, int y) {
        if (this.isEffectPlaying && this.animLevelUp != null) {
            this.animLevelUp.setPosition(x, y);
            this.animLevelUp.draw(gl);
            // The level-up animation advances on even frames only. On its last frame it rewinds to
            // 0 and stops playing.
            if (frameCounter % 2 == 0) {
                this.animLevelUp.nextFrame(false);
            }

            if (this.animLevelUp.getFrame() >= this.animLevelUp.getFrameCount() - 1) {
                this.animLevelUp.setFrame(0);
                this.isEffectPlaying = false;
            }
        }

    }

    public void drawWaitText(GL10 gl, String txt, boolean isLoading) {
        if (!isLoading) {
            this.paint.setTextSize(16.0F);
            // The horizontal position is based on the width of the fixed string "联网中...", not on
            // txt, so other texts are not centred exactly. The text size is set to 16 only for
            // this call and then restored to GameData.textSize.
            Graphics.getGraphics(gl).drawText(gl, txt + "...", Graphics.getWidth() / 2 - GameUtil.stringWidth
                            (this.paint, "联网中...") / 2, Graphics.getHeight() - 100,
                    -856448, -16777216, 20, this.paint);
            this.paint.setTextSize(GameData.textSize);
        } else {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingText(Objects.requireNonNull(App.getInstance().getGameView()));
                this.loadingDialog.setText(txt);
            } else {
                this.loadingDialog.setText(txt);
            }

            // The dialog is always non-null here, since it is created just above.
            if (this.loadingDialog != null) {
                this.paint.setTextSize(16.0F);
                Graphics.getGraphics(gl).drawText(gl, this.loadingDialog.getText(), Graphics.getWidth() / 2 - GameUtil.stringWidth
                        (this.paint, "联网中...") / 2, Graphics.getHeight() - 100, -856448, -16777216, 20, this.paint);
                this.paint.setTextSize(GameData.textSize);
            }
        }

    }

    public void setAnnouncement(JSONArray json) {
        DebugLog.traceCall(logTag, "setAnnouncement", "刚进入游戏时的公告=" + json);
        if (json != null) {
            this.announcementTitle = json.optString(0);
            String content = json.optString(1);
            this.announceBg = new com.eldato.engine.graphics.Animation2();
            this.announceBg.load("/sys/msgbg01.av", "pics", 23);
            this.announceBg.setFrame(0);
            this.announceArrow = new com.eldato.engine.graphics.Animation2();
            this.announceArrow.load("/teach/ttl_arw.av", "pics", 23);
            this.boldPaint = GameUtil.createPaint(Paint.Style.FILL, 22.0F);
            this.boldPaint.setFakeBoldText(true);
            // The body height is 220 minus the title line, which is font height plus spacing, and
            // a bottom band of spacing plus 22. Example: font height 26 with spacing 4 gives 220 -
            // 30 - 26 = 164.
            int viewHeight = 220 - (GameUtil.getFontHeight(this.boldPaint) + this.lineSpacing) - (this.lineSpacing + 22);
            // The shared paint is plain for the body text and switched back to bold afterwards.
            this.paint.setFakeBoldText(false);
            NoteView billboard = new NoteView(this.context, this.paint, 23);
            // Layout happens at width 365, then the note is resized to 375 by its full content
            // height. The panel keeps only viewHeight and scrolls the rest.
            billboard.setSize(365, viewHeight);
            // "\r\n" separates lines in the announcement body. The text colour is opaque black.
            billboard.setText(content, "\r\n", -16777216);
            billboard.setSize(375, billboard.getContentHeight());
            this.paint.setFakeBoldText(true);
            this.announcementPanel = new ButtonListener(this.context);
            this.announcementPanel.setSize(375, viewHeight);
            this.announcementPanel.setScrollY(0);
            this.announcementPanel.setContent(billboard);
            billboard.setParent(this.announcementPanel);
            this.announcementShown = true;
        }

    }

    public void setAllVisible(boolean visible) {
        if (GameData.getInstance().npcs != null) {
            for (int i = 0; i < GameData.getInstance().npcs.length; ++i) {
                GameData.getInstance().npcs[i].setVisible(visible);
                // Attached sub sprites must follow their npc, or they would stay drawn when the
                // npc is hidden.
                if (GameData.getInstance().npcs[i].subSprite != null) {
                    GameData.getInstance().npcs[i].subSprite.setVisible(visible);
                }
            }

        }
    }

	/** The items of the scene menu that a copy's corner icon opens (MenuItemClickListener). */
	static final String[] alertTitles = { "离开副本", "返回游戏" };

	public int getLoadStep() {
		return loadStep;
	}

	/** Mode 1 shows a copy's map, 0 a city's. */
	void switchMapMode(int mode) {
		viewMode = (byte) mode;
	}

	/** Asks for the copy's battle index (the next wave) once the refresh delay is over. */
	void reloadData(int index) {
		if (battleModel != null) {
			battleModel.index = index;
			sendCopyMapBattle();
		}
	}

	/** Stops walking and closes the scene menu, as a screen opening over the scene needs. */
	void resetUi() {
		resetStatus();
		awardEnabled = false;
	}

	/** Checks again which functions are open (atLogin false: in the game) and shows their icons. */
	void refreshFunctionState(boolean atLogin) {
		FunctionOpener.checkOpen(atLogin);
		PowerPanel.getCurrent().refreshFunctions();
	}

	/**
	 * The effect over a claimed reward (playRewardAnimation): once it has played, the claimed
	 * panel (privilegeState 1 salary, 2 online reward, 3 privilege) closes and the scene goes back
	 * to state 0.
	 */
	void paintSuccessAnimation(GL10 gl) {
		if (!drawAward || animMenuEf01 == null) {
			return;
		}
		animMenuEf01.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
		animMenuEf01.draw(gl);
		if (animMenuEf01.getFrame() < animMenuEf01.getFrameCount() - 1) {
			animMenuEf01.nextFrame(false);
			return;
		}
		drawAward = false;
		awardFlag = false;
		if (privilegeState == 1) {
			GameData.getInstance().getSalary = true;
			salaryOpen = false;
		} else if (privilegeState == 2) {
			claimOpen = false;
		} else if (privilegeState == 3) {
			GameData.getInstance().privilegeClaimed = true;
			privilegeOpen = false;
		}
		privilegeState = 0;
		if (state == 33) {
			state = 0;
		}
	}

	/** The daily salary panel of state 33: claim (332) and close. */
	void paintSalaryAward(GL10 gl) {
		if (!salaryOpen) {
			return;
		}
		if (salaryButton == null) {
			salaryButton = newPanelButton("领取", new SalaryClickListener(this));
			salaryCloseButton = newPanelButton("关闭", new CloseClickListener(this));
		}
		paintAwardPanel(gl, "每日俸禄", GameData.getInstance().getSalary ? "今日已领取" : "领取今日俸禄", salaryButton, salaryCloseButton);
	}

	/** The daily privilege rebate panel of state 33: claim the privilege ingots (352) and close. */
	void paintOnlineAward(GL10 gl) {
		if (!privilegeOpen || salaryOpen || claimOpen) {
			return;
		}
		if (privilegeButton == null) {
			privilegeButton = newPanelButton("领取", new PrivilegeClickListener(this));
			privilegeCloseButton = newPanelButton("关闭", new CloseClickListener(this));
		}
		paintAwardPanel(gl, "特权返利", "每日领取特权金锭", privilegeButton, privilegeCloseButton);
	}

	private Button2 newPanelButton(String text, ClickListener listener) {
		Button2 button = new Button2(context);
		button.setText(text);
		button.setImage(buttonImage);
		button.setPressedImage(buttonPressImage);
		button.setOnClickListener(listener);
		return button;
	}

	/** A 360x200 panel in the middle of the screen: title, text, then the claim and close buttons. */
	private void paintAwardPanel(GL10 gl, String title, String text, Button2 claim, Button2 close) {
		int w = 360;
		int h = 200;
		int left = (Graphics.getWidth() - w) / 2;
		int top = (Graphics.getHeight() - h) / 2;
		Graphics.of(gl).fillRect(gl, left, top, w, h, 0xcc000000, true);
		paint.setColor(0xFFFFFF00);
		Graphics.get(gl).drawString(gl, title, left + w / 2, top + 30, 17, paint);
		paint.setColor(0xFFFFFFFF);
		Graphics.get(gl).drawString(gl, text, left + w / 2, top + 90, 17, paint);
		claim.setPosition(left + w / 2 - Math.max(claim.getWidth(), 80) - 10, top + h - 50);
		claim.draw(gl);
		close.setPosition(left + w / 2 + 10, top + h - 50);
		close.draw(gl);
	}

	/**
	 * The bar under the notices in a city: the task frame with the task head when there is a task
	 * (drawTaskHead draws that), else the empty frame with "无任务" at the screen's top right.
	 */
	void drawUnitBar(GL10 gl) {
		if (taskBarImage == null || taskEmptyImage == null || (taskHead != null && taskHead.isVisible())) {
			return;
		}
		int x = Graphics.getWidth() - taskBarImage.getWidth() + 15;
		taskEmptyImage.draw(gl, x + (taskBarImage.getWidth() - taskEmptyImage.getWidth()) / 2,
				-15 + (taskBarImage.getHeight() - taskEmptyImage.getHeight()) / 2, 20);
		taskBarImage.draw(gl, x, -15, 20);
		if (noTaskText != null) {
			noTaskText.draw(gl, x + taskBarImage.getWidth() / 2, -15 + taskBarImage.getHeight() - 3, 33);
		}
	}
}
