/*
 * Runs a two-page prize draw screen: the first draw() call loads the item tables, sprites, sounds
 * and buttons, then each frame paints the board, advances a numeric state machine and renders
 * prices, balances and two record lists. Clicking the draw button sends a request through
 * NetRequest with a handler object, and draw() consumes DrawResult entries from resultQueue one at
 * a time, charging a free draw or coin, animating the highlight, applying the reward and recording
 * the prize. The panel is a singleton from getInstance, and state 0 makes draw() reload
 * everything, which is what refresh() sets. The field mode picks which half of the item table
 * (itemsFirst or itemsSecond) and which pair of sprite arrays is active.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.MusicPlayer;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.AnimationFrames;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class CornucopiaPanel extends Widget implements ClickListener
{
  /**
   * Singleton shared by getInstance and getExisting; release() clears it so the next getInstance
   * builds a fresh panel.
   */
  private static CornucopiaPanel instance;
  private Image bgImage;
  private Image frameImage;
  private ButtonGroup buttonGroup;
  private Button2 helpButton;
  /**
   * Top-left corner shared by the help button and the pulsing frame image drawn over it.
   */
  private int[] helpPos;
  /**
   * Alpha of the help frame overlay, swept between 0 and 255 in steps of 10 per frame; fadeDown
   * gives the current direction.
   */
  private int fadeAlpha;
  private boolean fadeDown;
  Button2 backButton;
  boolean visible = true;
  Button2 taobaoButton;
  IconButton icon10Button;
  private Image iconNormal;
  private Image iconPressed;
  IconButton icon75Button;
  private Image icon75Normal;
  private Image icon75Pressed;
  ArrayList topRecords;
  ArrayList recentRecords;
  Paint paint;
  private Image goldIcon;
  private Image ingotIcon;
  private Image goldBg;
  private Image ingotBg;
  /**
   * Time of the last highlight step in state 2, reused in states 4 to 6 to pace the enlarged
   * sprite's frame changes.
   */
  private long pieceTimer;
  /**
   * Cached five-draw price, recomputed only while no batch is running so the shown figure stays
   * fixed as the batch spends draws.
   */
  private int fiveCost;
  /**
   * Paces menuAnim in state 4, which advances one frame every 200 ms.
   */
  private long spinTimer;
  /**
   * Paces the 100 ms frame advance of the board sprites and overlay animations.
   */
  private long idleTimer;
  private final byte modeOne = 1;
  private final byte modeTwo = 2;
  /**
   * Two-phase delay timer: 0 means not started, so the first expired check stores the current time
   * and a later check acts and resets it to 0.
   */
  private long stageTimer;
  /**
   * spinCount counts highlight steps taken in state 2, and spinTotal is the number of steps before
   * state 3.
   */
  int spinCount;
  int spinTotal;
  /**
   * Double-reward toggle; it is enabled only while GameData reports a positive double lottery
   * count and is hidden in mode 2.
   */
  CheckBox doubleOption;
  private Image doubleIcon;
  /**
   * When true, a single paid draw first asks for confirmation through a dialog instead of sending
   * at once.
   */
  static boolean showBuyConfirm = true;
  Animation2 menuAnim;
  private Animation2 eqpAnim;
  private Animation2 frontAnim;
  /**
   * Results taken from resultQueue since the batch began; the batch ends when this reaches
   * streakTarget.
   */
  int playCount;
  int roundCount;
  /**
   * Name of the player's own role, used as the name on recent records for this player's wins.
   */
  private String itemKey;
  private SoundPlayer soundPlayer;
  private int moveSoundId;
  /**
   * Sound ids per quality, indexed by the quality column; index 0 also plays for items whose
   * reward column is "0".
   */
  private int[] qualitySoundIds;
  /**
   * shakeCount is the number of frames left to shake, and shakeOffset toggles between 0 and 5
   * pixels of vertical translation while shaking is set.
   */
  private int shakeCount;
  private int shakeOffset;
  private boolean shaking;
  /**
   * When true, the five-draw path shows a confirmation dialog; when false it sends the request
   * directly.
   */
  static boolean skipBuyConfirm = true;
  /**
   * Scale of the double icon, set to 4 on entering state 5 and to 1 once the shake starts, so the
   * large size shows for one frame.
   */
  private float scale;
  int streakTarget = 5;
  /**
   * True while a five-draw run is in progress; it keeps the controls disabled between results
   * until playCount reaches streakTarget.
   */
  boolean batchActive;
  private Object lock;
  /**
   * Set while one result is being shown, so draw() takes no further entry from resultQueue until
   * state 6 returns to idle.
   */
  private boolean resultPending;
  public MusicPlayer bgMusic;
  /**
   * Parsed item table. By use, column 0 is the item number, 1 the name, 2 the image or .av file, 3
   * the overlay type, 4 "x,y", 5 the quality, 6 the reward data or "0", and 8 the sprite label.
   */
  private String[][] allItems;
  String[][] activeItems;
  String[][] itemsFirst;
  String[][] itemsSecond;
  /**
   * Quality rows indexed by quality value: column 2 is a colour parsed as a long, column 3 a sound
   * file name.
   */
  String[][] qualityTable;
  /**
   * Front (full) and back (faded) sprites for the active half; the first and second arrays are
   * built once and swapped in by reference.
   */
  PositionedSprite[] activeFront;
  PositionedSprite[] activeBack;
  PositionedSprite[] firstFront;
  PositionedSprite[] firstBack;
  PositionedSprite[] secondFront;
  PositionedSprite[] secondBack;
  /**
   * Index into activeItems of the highlighted item; in state 2 it wraps to 0 past the last row.
   */
  int currentItem;
  CheckBox fiveOption;
  /**
   * 1 or 2; it picks the item half, the price base in getCost and which icon button handles
   * touches.
   */
  byte mode;
  // 0 loading, 1 idle, 2 spinning, 3 settling, 4 revealing, 5 double bonus, 6 finishing
  public int state;
  /**
   * Role level below which a red notice is drawn next to icon75Button in mode 1.
   */
  int unlockLevel;
  LinkedList resultQueue;
  /**
   * Whether the current result pays double; it multiplies every reward amount in applyReward and
   * leads to state 5.
   */
  boolean doubleMode;
  /**
   * Double lottery count captured when a five-draw batch starts with the double option checked, or
   * 0 otherwise.
   */
  int goldHeld;

  /** The price of a draw of owner at the free-draw counter index (see the instance getCost). */
  static int getCost(CornucopiaPanel owner, int index)
  {
    return owner.getCost(index);
  }

  // price of one draw; the free-draw counter goes negative for paid draws and the price doubles after ten of them
  private int getCost(int index)
  {
    // Example: in mode 1, index -10 gives 10 and index -11 gives 20; in mode 2 the same indices
    // give 20 and 40.
    int result = this.mode == 2 ? 20 : 10;

    if (index < -10) {
      result = 2 * result;
    }

    return result;
  }

  public static CornucopiaPanel getInstance(Context context)
  {
    // The lock object is created only on first construction; later calls clear the destroyed flag
    // and show the existing panel without reloading, since state is kept.
    if (instance == null) {
      instance = new CornucopiaPanel(context);
      instance.lock = new Object();
    } else {
      instance.setDestroyed(false);
      instance.setVisible(true);
    }
    return instance;
  }

  /**
   * Releases the three images held across reloads and drops the singleton; the scene-group images
   * are released separately in recycle().
   */
  public void release() {
    if (instance != null) {
      App.getInstance().getImageCache().release(instance.bgImage);
      App.getInstance().getImageCache().release(instance.doubleIcon);
      App.getInstance().getImageCache().release(instance.frameImage);
      instance = null;
    }
  }

  /**
   * state keeps its default 0 here, so the first draw() call runs loadResources.
   */
  private CornucopiaPanel(Context context) { super(context); this.unlockLevel = 86; this.resultQueue = new LinkedList();
  }

  /**
   * Keeps only item numbers above 0 that exist in column 0 of allItems; addFirst puts the newest
   * prize at the top of the list.
   */
  final void addTopRecord(int itemIndex, boolean isTriple, boolean addFirst)
  {
    PrizeInfo obj = new PrizeInfo(this);
    obj.num = itemIndex;

    DebugLog.print("rankingObj.num =>" + obj.num);
    if (obj.num > 0) {
      int index = CommonUtil.indexOfRow(this.allItems, 0, obj.num);
      if (index >= 0) {
        obj.isThree = isTriple;
        if (this.topRecords == null)
          this.topRecords = new ArrayList();
        if (addFirst)
          this.topRecords.add(0, obj);
        else
          this.topRecords.add(obj);
      }
    }
  }

  /**
   * With addFirst false the record is always appended. With addFirst true only quality above 2 is
   * kept: quality 4 goes to the front, and any other such quality goes before the first existing
   * record whose quality is below 4. If the list is empty or every record is quality 4, that
   * record is not added.
   */
  final void addRecentRecord(String playerName, int itemIndex, boolean isTriple, boolean addFirst)
  {
    PrizeInfo record = new PrizeInfo(this);
    record.name = playerName;
    record.num = itemIndex;
    record.isThree = isTriple;
    if (this.recentRecords == null)
      this.recentRecords = new ArrayList();
    if (addFirst) {
      // itemIndex is 1-based over the whole table, so item 1 reads allItems[0].
      int quality = GameUtil.parseInt(this.allItems[(itemIndex - 1)][5]);
      if (quality > 2) {
        if (quality == 4)
          this.recentRecords.add(0, record);
        else if ((this.recentRecords != null) && (this.recentRecords.size() > 0)) {
          for (int m = 0; m < this.recentRecords.size(); m++) {
            PrizeInfo m1 = (PrizeInfo)this.recentRecords.get(m);
            int mQuality = GameUtil.parseInt(this.allItems[(m1.num - 1)][5]);

            DebugLog.traceCall("聚宝盆", "addRanking", "i=" + m + ",品质=" + mQuality);
            if (mQuality < 4) {
              this.recentRecords.add(m, record);
              return;
            }
          }
          return;
        }
      }
    } else {
      this.recentRecords.add(record);
    }
  }

  /**
   * rewardData is "type,amount". The amount is doubled when doubleMode is set; for example "6,3"
   * with doubleMode adds 6 free draws. Types with no branch grant nothing but still fire the event
   * below.
   */
  private void applyReward(String itemId, String rewardData)
  {
    int[] rewards = GameUtil.splitInts(rewardData, ",");
    if (rewards[0] == 1)
      GameData.getInstance().addCoin(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    else if (rewards[0] == 2)
      GameData.getInstance().addCoin(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    else if (rewards[0] == 3)
      GameData.getInstance().addReputation(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    else if (rewards[0] == 4)
      GameData.getInstance().addReputation(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    else if (rewards[0] == 5) {
      GameData.getInstance().addDoubleLottery(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
      // Gaining double lottery entries makes the double option usable again at once.
      this.doubleOption.setEnabled(true);
    } else if (rewards[0] == 6) {
      GameData.getInstance().freeLottery += rewards[1] * (this.doubleMode ? 2 : 1);
    } else if (rewards[0] == 8) {
      GameData.getInstance().luckPoints += rewards[1] * (this.doubleMode ? 2 : 1);
    } else if (rewards[0] == 9) {
      GameData.getInstance().addSee(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    } else if (rewards[0] == 10) {
      GameData.getInstance().addPoints(1101, 1, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    } else if ((rewards[0] != 11) && (rewards[0] == 12)) {
      GameData.getInstance().addSoul(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    } else if (rewards[0] == 13) {
      GameData.getInstance().addSpiritExp(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    } else if (rewards[0] == 14) {
      GameData.getInstance().addContribution(1101, 1, rewards[1] * (this.doubleMode ? 2 : 1));
    } else if (rewards[0] == 15) {
      GameData.getInstance().addPoints(1101, 1, 3, rewards[1] * (this.doubleMode ? 2 : 1));
    } else if (rewards[0] == 16) {
      GameData.getInstance().vitality += rewards[1] * (this.doubleMode ? 2 : 1);
    } else if (rewards[0] == 17) {
      GameData.getInstance().addExpPool(1101, 1, (long)(rewards[1] * (this.doubleMode ? 2 : 1)));
    }

    // Fired for every applied reward; the second event below also needs a quality of at least 2.
    FunctionOpener.notifyEvent(7, 1, 1, true);

    // itemId holds the quality column (draw passes column 5), not an item number.
    int quality = GameUtil.parseInt(itemId);

    if (quality >= 2)
      FunctionOpener.notifyEvent(7, 1, 2, true);
  }

  /**
   * Returns the current singleton without creating one, so it is null before the first getInstance
   * or after release.
   */
  public static CornucopiaPanel getExisting()
  {
    return instance;
  }

  /**
   * Draws at most 8 rows, 41 px apart. Record numbers run over both halves: with 12 rows in
   * itemsFirst, number 5 reads itemsFirst[4] and number 15 reads itemsSecond[2]. The colour is
   * parsed as a long and cast so ARGB values above the int range keep their bits.
   */
  private void drawRecentRecords(GL10 g) {
    this.paint.setTextSize(18.0F);
    if ((this.recentRecords != null) && (this.recentRecords.size() > 0)) {
      for (int m = 0; (m < this.recentRecords.size()) && (m < 8); m++) {
        PrizeInfo record = (PrizeInfo)this.recentRecords.get(m);
        this.paint.setColor(-1);
        this.paint.setFakeBoldText(true);
        Graphics.getInstance(g).drawString(g, "【" + record.name + "】", 18, 56 + m * 41, 20, this.paint);
        if (record.num <= this.itemsFirst.length) {
          this.paint.setColor((int)GameUtil.parseLong(this.qualityTable[GameUtil.parseInt(this.itemsFirst[(record.num - 1)][5])][2]));
          Graphics.getInstance(g).drawString(g, this.itemsFirst[(record.num - 1)][1] + (record.isThree ? " X2" : ""), 195, 56 + (m * 41 + 19), 24, this.paint);
        } else {
          this.paint.setColor((int)GameUtil.parseLong(this.qualityTable[GameUtil.parseInt(this.itemsSecond[(record.num - 1 - this.itemsFirst.length)][5])][2]));
          Graphics.getInstance(g).drawString(g, this.itemsSecond[(record.num - 1 - this.itemsFirst.length)][1] + (record.isThree ? " X2" : ""), 195, 56 + (m * 41 + 19), 24, this.paint);
        }
      }
    }
  }

  /**
   * Draws at most 5 rows, 35 px apart. Unlike the recent list it finds the row by matching column
   * 0 with indexOfRow, and it skips numbers at or below 0 and numbers not found.
   */
  private void drawTopRecords(GL10 g)
  {
    this.paint.setTextSize(18.0F);
    if ((this.topRecords != null) && (this.topRecords.size() > 0)) {
      this.paint.setFakeBoldText(true);
      for (int m = 0; (m < this.topRecords.size()) && (m < 5); m++) {
        PrizeInfo record = (PrizeInfo)this.topRecords.get(m);
        if (record.num <= 0)
          continue;
        if (record.num <= this.itemsFirst.length) {
          int mIdx = CommonUtil.indexOfRow(this.itemsFirst, 0, record.num);
          if (mIdx >= 0) {
            this.paint.setColor((int)GameUtil.parseLong(this.qualityTable[GameUtil.parseInt(this.itemsFirst[mIdx][5])][2]));
            Graphics.getInstance(g).drawString(g, this.itemsFirst[mIdx][1] + (record.isThree ? " X2" : ""), 604, 109 + m * 35, 20, this.paint);
          }
        } else {
          int mIdx = CommonUtil.indexOfRow(this.itemsSecond, 0, record.num);
          if (mIdx >= 0) {
            this.paint.setColor((int)GameUtil.parseLong(this.qualityTable[GameUtil.parseInt(this.itemsSecond[mIdx][5])][2]));
            Graphics.getInstance(g).drawString(g, this.itemsSecond[mIdx][1] + (record.isThree ? " X2" : ""), 604, 109 + m * 35, 20, this.paint);
          }
        }
      }
    }
  }

  /**
   * Group id that tags every image loaded for this panel, so recycle() can free them together.
   */
  public static int getSceneId()
  {
    return 1029;
  }

  /**
   * Runs on the rendering thread from draw() while state is 0, and reports progress to the loading
   * view in steps of 20. Buttons and check boxes are kept across reloads, but their listeners and
   * enabled states are set again.
   */
  private void loadResources()
  {
    App.getInstance().getLoadingView().setLoadingListener(null);
    App.getInstance().getLoadingView().setLoadingPercent(20);
    App.getInstance().getLoadingView().setLoadNote("加载聚宝盆资源中");
    this.bgImage = ImageLoader.load("/ui/jbpbg.jpg", getSceneId());
    setSize(this.bgImage.getWidth(), this.bgImage.getHeight());

    this.helpPos = new int[] { 539, 23 };

    this.paint = GameUtil.createPaint();
    this.buttonGroup = new ButtonGroup(getContext());
    this.topRecords = new ArrayList();
    this.recentRecords = new ArrayList();

    this.itemKey = GameData.getInstance().teamRoles[GameData.selfIndex].name;

    this.eqpAnim = new Animation2();
    this.eqpAnim.load("/sys/eqpslt.av", "pics", getSceneId());
    this.frontAnim = new Animation2();
    this.frontAnim.load("/sys/menu_jbp_fr.av", "pics", getSceneId());
    this.menuAnim = new Animation2();
    this.menuAnim.load("/sys/menu_jbp_con.av", "pics", getSceneId());

    this.goldIcon = ImageLoader.load("/ui/menu_icon_sbf.png", getSceneId());
    this.ingotIcon = ImageLoader.load("/ui/menu_icon_yb.png", getSceneId());
    this.goldBg = ImageLoader.load("/ui/menu_bg55.png", getSceneId());
    this.ingotBg = ImageLoader.load("/ui/menu_databg03.png", getSceneId());
    String data;
    // Tables are parsed only once per instance. Each half gets length/2 rows, so with an odd row
    // count the last row is in neither half.
    if (this.allItems == null) {
      data = GameUtil.readText("/data/cornucopia.txt");
      this.allItems = GameUtil.parseTable(data, "data:", "end", null, "\t");
      this.itemsFirst = new String[this.allItems.length / 2][];
      this.itemsSecond = new String[this.allItems.length / 2][];
      System.arraycopy(this.allItems, 0, this.itemsFirst, 0, this.allItems.length / 2);
      System.arraycopy(this.allItems, this.allItems.length / 2, this.itemsSecond, 0, this.allItems.length / 2);
      this.qualityTable = GameUtil.parseTable(data, "quality:", "end", null, "\t");
    }
    // Music exists only under this flag, and close() and the end of this method check the same
    // flag before using it.
    if (CityScene.isNetworkLogOn) {
      this.bgMusic = new MusicPlayer();
      this.bgMusic.load("/music/bet.mp3");
    }
    // Sounds load only under this flag; draw() and close() test it before touching soundPlayer.
    // Five quality sounds come from qualityTable rows 0 to 4.
    if (CityScene.isDebugOn) {
      this.soundPlayer = new SoundPlayer(10);
      this.moveSoundId = this.soundPlayer.load("/music/quality_move.mp3");
      this.qualitySoundIds = new int[5];
      for (int i = 0; i < this.qualitySoundIds.length; i++) {
        this.qualitySoundIds[i] = this.soundPlayer.load("/music/" + this.qualityTable[i][3]);
      }
    }
    App.getInstance().getLoadingView().setLoadingPercent(40);
    this.mode = ((byte)1);
    this.activeItems = this.itemsFirst;

    // Both halves are built up front, so switching mode only needs the array references changed.
    buildFirstPieces();
    buildSecondPieces();
    this.activeFront = this.firstFront;
    this.activeBack = this.firstBack;

    App.getInstance().getLoadingView().setLoadingPercent(60);

    this.doubleIcon = ImageLoader.load("/beticon/jbp_x2.png", getSceneId());

    if (this.frameImage == null) {
      this.frameImage = ImageLoader.load("/ui/menu_help02.png", 2);
    }

    if (this.helpButton == null) {
      this.helpButton = new Button2(getContext());
      this.helpButton.setImage(ImageLoader.load("/ui/menu_help01.png", 2));
      this.helpButton.setPosition(this.helpPos[0], this.helpPos[1]);
      this.helpButton.setClickListener(this);
    }

    if (this.backButton == null) {
      this.backButton = new Button2(getContext());
      this.backButton.setImage(ImageLoader.load("/btn/menu_btn_rtn.png", 2));
      this.backButton.setPressedImage(ImageLoader.load("/btn/menu_btn_rtnpress.png", 2));
      this.backButton.setPosition(getX() + 731, getY() + 17);
    }

    this.backButton.setClickListener(this);

    if (this.taobaoButton == null) {
      this.taobaoButton = new Button2(getContext());
      this.taobaoButton.setText("淘宝");
      this.taobaoButton.setImage(ImageLoader.load("/btn/menu_btn01.png", 2));
      this.taobaoButton.setPressedImage(ImageLoader.load("/btn/menu_btn01press.png", 2));
      this.taobaoButton.setDisabledImage(ImageLoader.loadGray("/btn/menu_btn01.png", 2, true));
      this.taobaoButton.setPosition(getX() + 629, getY() + 402);
    }

    this.taobaoButton.setClickListener(this);
    this.taobaoButton.setEnabled(false);

    App.getInstance().getLoadingView().setLoadingPercent(80);

    if (this.doubleOption == null) {
      this.doubleOption = new CheckBox(getContext());
      this.doubleOption.setImage(ImageLoader.load("/ui/menu_opt02.png", 2));
      this.doubleOption.setPressedImage(ImageLoader.load("/ui/menu_opt01.png", 2));
      this.doubleOption.setPosition(getX() + 580, getY() + 332);
      this.doubleOption.setText("使用双倍符");
      this.doubleOption.setTextColor(-14044147);
    }
    if (this.fiveOption == null) {
      this.fiveOption = new CheckBox(getContext());
      this.fiveOption.setImage(ImageLoader.load("/ui/menu_opt02.png", 2));
      this.fiveOption.setPressedImage(ImageLoader.load("/ui/menu_opt01.png", 2));
      this.fiveOption.setPosition(getX() + 580, getY() + 365);
      this.fiveOption.setText("连续5次快速淘宝");
      this.fiveOption.setTextColor(-16125709);

    }

    if (GameData.getInstance().getDoubleLottery() <= 0L) {
      this.doubleOption.setEnabled(false);
      this.doubleOption.setChecked(false);
    } else {
      this.doubleOption.setEnabled(true);
    }

    if (this.icon10Button == null) {
      this.iconNormal = ImageLoader.load("/ui/menu_icon10.png", 2);
      this.iconPressed = ImageLoader.loadGray("/ui/menu_icon10.png", 2, true);
      this.icon10Button = CommonUtil.createListView(getContext(), this.icon10Button, this.iconNormal);
      this.icon10Button.setPosition(getX() + 15, getY() + 398);
      this.icon10Button.setOnClick(new Icon10Listener(this));
    }
    if (this.icon75Button == null) {
      this.icon75Normal = ImageLoader.load("/ui/menu_icon75.png", 2);
      this.icon75Pressed = ImageLoader.loadGray("/ui/menu_icon75.png", 2, true);
      this.icon75Button = CommonUtil.createListView(getContext(), this.icon75Button, this.icon75Normal);
      this.icon75Button.setPosition(getX() + 18, getY() + 395);
      this.icon75Button.setOnClick(new Icon75Listener(this));
    }

    // Each reload adds the five controls to the ButtonGroup built fresh above, so no control is
    // added twice.
    this.buttonGroup.add(this.backButton);
    this.buttonGroup.add(this.taobaoButton);
    this.buttonGroup.add(this.doubleOption);
    this.buttonGroup.add(this.fiveOption);
    this.buttonGroup.add(this.helpButton);

    App.getInstance().getLoadingView().setLoadingPercent(100);
    this.currentItem = 0;
    this.spinCount = 0;
    this.spinTotal = 0;

    // The draw button is enabled while a free draw remains or the coin covers the next paid draw.
    if (canAffordNext())
      this.taobaoButton.setEnabled(true);
    else {
      this.taobaoButton.setEnabled(false);
    }
    this.backButton.setEnabled(true);
    this.backButton.setFocused(false);

    if (GameData.getInstance().getDoubleLottery() <= 0L) {
      this.doubleOption.setEnabled(false);
      this.doubleOption.setChecked(false);
    } else {
      this.doubleOption.setEnabled(true);
    }

    if (CityScene.isNetworkLogOn) {
      this.bgMusic.play(true);
    }
    // Idle before the record requests go out, so the board is usable at once.
    this.state = 1;

    try
    {
      DrawResultHandler drawHandler = new DrawResultHandler(this);
      // Each request is a short message id, the user id or an empty string, and a byte with the
      // count of records wanted (5 top, 10 recent), sent with a DrawResultHandler.
      if ((this.topRecords == null) || (this.topRecords.size() == 0)) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeShort(1102);
        dos.writeUTF(GameData.userId != null ? GameData.userId : "");
        dos.writeByte(5);
        NetRequest.send(1102, bos.toByteArray(), drawHandler);
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      dos.writeShort(1103);
      dos.writeUTF(GameData.userId != null ? GameData.userId : "");
      dos.writeByte(10);
      NetRequest.send(1103, bos.toByteArray(), drawHandler);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Free draws left means affordable. Otherwise the next draw is priced at counter minus 1,
   * because draw() decrements the counter before charging. Example: counter 0 in mode 1 gives
   * getCost(-1) = 10; counter -10 gives getCost(-11) = 20.
   */
  final boolean canAffordNext() {
    boolean result = true;

    if (GameData.getInstance().freeLottery <= 0) {
      int nextCost = getCost(GameData.getInstance().freeLottery - 1);

      if (GameData.getInstance().getCoin() < nextCost) {
        result = false;
      }
    }
    return result;
  }

  /**
   * Only draws beyond the free ones are charged. With 2 free draws left, i runs -1 to -3, so mode
   * 1 costs 30; with 5 or more free draws the loop is empty and the cost is 0. With counter -8 in
   * mode 1 the indices -9 to -13 cost 10+10+20+20+20 = 80.
   */
  private int calcFiveCost()
  {
    int total = 0;
    if (GameData.getInstance().freeLottery > 0) {
      DebugLog.traceCall("聚宝盆", "allowFivePlay", "有免费次数" + GameData.getInstance().freeLottery);
      int remaining = GameData.getInstance().freeLottery + 0;
      for (int i = -1; i >= remaining - 5; i--)
        total += getCost(i);
      DebugLog.traceCall("聚宝盆", "allowFivePlay", -(remaining - 5) + "次快速需金锭" + total + "，有金锭" + GameData.getInstance().getCoin());
    } else {
      int remaining = GameData.getInstance().freeLottery;
      for (int i = 1; i <= 5; i++)
        total += getCost(remaining - i);
    }
    return total;
  }

  /**
   * Each row gets a full-colour front sprite and a back sprite at alpha 150 at the same position
   * relative to the panel. For .png the second setImage wins, so the back shows the bitmap with
   * alpha applied. For .av the back uses its own frame set textured at alpha 150. Rows with other
   * extensions get no image.
   */
  private void buildFirstPieces() {
    this.firstFront = new PositionedSprite[this.itemsFirst.length];
    this.firstBack = new PositionedSprite[this.itemsFirst.length];
    for (int i = 0; i < this.itemsFirst.length; i++) {
      this.firstFront[i] = new PositionedSprite(this);
      this.firstBack[i] = new PositionedSprite(this);
      if (this.itemsFirst[i][2].endsWith(".png")) {
        this.firstFront[i].setImage(ImageLoader.load("/beticon/" + this.itemsFirst[i][2], getSceneId()));
        this.firstBack[i].setImage(ImageLoader.loadGray("/beticon/" + this.itemsFirst[i][2], getSceneId(), true));

        Bitmap bmp = GameUtil.applyAlpha(GameUtil.loadBitmap("/beticon/" + this.itemsFirst[i][2]), 150);
        this.firstBack[i].setImage(Graphics.fromBitmap(bmp));
      } else if (this.itemsFirst[i][2].endsWith(".av")) {
        Animation2 anim = new Animation2();
        anim.load("/beticon/" + this.itemsFirst[i][2], "pics", getSceneId());
        this.firstFront[i].setAnimation(anim);
        Animation2 anim1 = new Animation2();
        AnimationFrames hub = new AnimationFrames();
        hub.load("/beticon/" + this.itemsFirst[i][2], "pics");
        hub.createTextures("pics", null, null, null, null, 150, false, false, getSceneId());
        anim1.setFrames(hub);
        this.firstBack[i].setAnimation(anim1);
      }

      int[] position = GameUtil.splitInts(this.itemsFirst[i][4], ",");
      this.firstFront[i].setPosition(getX() + position[0], getY() + position[1]);
      this.firstBack[i].setPosition(getX() + position[0], getY() + position[1]);
      this.firstFront[i].labelLevel = GameUtil.parseLevel(this.itemsFirst[i][5]);
      this.firstBack[i].labelLevel = GameUtil.parseLevel(this.itemsFirst[i][5]);
      this.firstFront[i].label = this.itemsFirst[i][8];
      this.firstBack[i].label = this.itemsFirst[i][8];
      this.firstBack[i].alpha = 150;
    }
  }

  /**
   * Same construction as buildFirstPieces, for the second half of the table.
   */
  private void buildSecondPieces() {
    this.secondFront = new PositionedSprite[this.itemsSecond.length];
    this.secondBack = new PositionedSprite[this.itemsSecond.length];
    for (int i = 0; i < this.itemsSecond.length; i++) {
      this.secondFront[i] = new PositionedSprite(this);
      this.secondBack[i] = new PositionedSprite(this);
      if (this.itemsSecond[i][2].endsWith(".png")) {
        this.secondFront[i].setImage(ImageLoader.load("/beticon/" + this.itemsSecond[i][2], getSceneId()));
        this.secondBack[i].setImage(ImageLoader.loadGray("/beticon/" + this.itemsSecond[i][2], getSceneId(), true));
        Bitmap bmp = GameUtil.applyAlpha(GameUtil.loadBitmap("/beticon/" + this.itemsSecond[i][2]), 150);
        this.secondBack[i].setImage(Graphics.fromBitmap(bmp));
      } else if (this.itemsSecond[i][2].endsWith(".av")) {
        Animation2 anim = new Animation2();
        anim.load("/beticon/" + this.itemsSecond[i][2], "pics", getSceneId());
        this.secondFront[i].setAnimation(anim);
        Animation2 anim1 = new Animation2();
        AnimationFrames hub = new AnimationFrames();
        hub.load("/beticon/" + this.itemsSecond[i][2], "pics");
        hub.createTextures("pics", null, null, null, null, 150, false, false, getSceneId());
        anim1.setFrames(hub);
        this.secondBack[i].setAnimation(anim1);
      }

      int[] position = GameUtil.splitInts(this.itemsSecond[i][4], ",");
      this.secondFront[i].setPosition(getX() + position[0], getY() + position[1]);
      this.secondBack[i].setPosition(getX() + position[0], getY() + position[1]);
      this.secondFront[i].labelLevel = GameUtil.parseLevel(this.itemsSecond[i][5]);
      this.secondBack[i].labelLevel = GameUtil.parseLevel(this.itemsSecond[i][5]);
      this.secondFront[i].label = this.itemsSecond[i][8];
      this.secondBack[i].label = this.itemsSecond[i][8];
      this.secondBack[i].alpha = 150;
    }
  }

  /**
   * Order per frame: shake and translate, load if needed, background and controls, take a queued
   * result, run the state branch, then prices, records and balances, and finally undo the
   * translation.
   */
  @Override
  public void draw(GL10 g)
  {
    // Starting from 0, eight toggles give offsets 5,0,5,0,5,0,5,0, so the screen ends unshifted.
    if ((this.shaking) && (this.shakeCount > 0)) {
      this.shakeOffset = (5 - this.shakeOffset);
      this.shakeCount -= 1;
    }
    g.glTranslatef(0.0F, this.shakeOffset, 0.0F);
    // Loading happens inside the frame, so the first frame after refresh() blocks until every
    // resource is loaded.
    if (this.state == 0) {
      DebugLog.verbose("聚宝盆", "开始加载聚宝盆资源");
      loadResources();
      DebugLog.verbose("聚宝盆", "聚宝盆资源载入完毕");
    }
    this.bgImage.draw(g, getX(), getY(), 20);

    this.frameImage.drawRegion(g, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 0, this.helpPos[0], this.helpPos[1], 20, this.fadeAlpha, 1.0D, 1.0D);

    if (this.fadeDown) {
      this.fadeAlpha -= 10;
      if (this.fadeAlpha < 0) {
        this.fadeAlpha = 0;
        this.fadeDown = false;
      }
    } else {
      this.fadeAlpha += 10;
      if (this.fadeAlpha > 255) {
        this.fadeAlpha = 255;
        this.fadeDown = true;
      }
    }
    this.buttonGroup.draw(g);
    // Mode 1 shows the double option, so the five-draw option sits one row lower; mode 2 hides and
    // disables it and moves the five-draw option up.
    if (this.mode == 1) {
      this.doubleOption.setVisible(true);
      this.doubleOption.setEnabled(GameData.getInstance().getDoubleLottery() > 0L);
      this.fiveOption.setPosition(getX() + 580, getY() + 365);
      this.icon75Button.draw(g);
      this.icon75Button.setImage(this.icon75Pressed);
      if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < this.unlockLevel) {
        this.paint.setColor(-65536);
        Graphics.getInstance(g).drawString(g, this.unlockLevel + "级开启", this.icon75Button.getX() + 85, this.icon75Button.getY() + this.icon75Button.getHeight() / 2 + 20, 6, this.paint);
      }
    } else {
      this.doubleOption.setVisible(false);
      this.doubleOption.setEnabled(false);
      this.fiveOption.setPosition(getX() + 580, getY() + 332);
      this.icon10Button.draw(g);
      this.icon10Button.setImage(this.iconPressed);
    }
    // Both icons are disabled every frame and re-enabled only in the idle branch below, so mode
    // switching only works between draws.
    this.icon10Button.setEnabled(false);
    this.icon75Button.setEnabled(false);
    // Taking a result moves straight to state 3, records a double use locally and charges the
    // draw; resultPending keeps later results queued until this one finishes.
    if ((!this.resultPending) && (this.resultQueue.peek() != null)) {
      DrawResult result = (DrawResult)this.resultQueue.poll();
      this.currentItem = result.itemIndex;
      this.doubleMode = result.continueFlag;

      this.state = 3;
      this.resultPending = true;
      this.menuAnim.setFrame(0);
      this.playCount += 1;

      if (result.continueFlag) {
        GameData.getInstance().addDoubleLottery(0, 1, -1);
      }

      // Every draw decrements the counter. A paid draw is then charged getCost of the new value,
      // the same price canAffordNext shows before the click.
      if (GameData.getInstance().freeLottery > 0)
      {
        GameData.getInstance().freeLottery--;
      } else {
        GameData.getInstance().freeLottery--;
        int nextCost = getCost(GameData.getInstance().freeLottery);
        GameData.getInstance().addCoin(1101, 1, -nextCost);
      }

      if (GameData.getInstance().getDoubleLottery() <= 0L) {
        this.doubleOption.setChecked(false);
        this.doubleOption.setEnabled(false);
      }
    }
    // Idle: every item is drawn in full colour and the icons are usable.
    if (this.state == 1) {
      this.icon10Button.setEnabled(true);
      this.icon10Button.setImage(this.iconNormal);
      this.icon75Button.setEnabled(true);
      this.icon75Button.setImage(this.icon75Normal);
      for (int i = 0; (this.activeFront != null) && (i < this.activeFront.length); i++) {
        this.activeFront[i].draw(g);
      }

      if (System.currentTimeMillis() - this.idleTimer > 100L) {
        for (int i = 0; (this.activeFront != null) && (i < this.activeFront.length); i++) {
          this.activeFront[i].nextFrame();
        }
        this.idleTimer = System.currentTimeMillis();
      }
    } else if ((this.state == 2) || (this.state == 3)) {
      for (int i = 0; (this.activeFront != null) && (i < this.activeFront.length); i++) {
        if (i == this.currentItem)
          this.activeFront[i].draw(g);
        else {
          this.activeBack[i].draw(g);
        }
      }

      // Column 3 chooses the highlight overlay: 0 uses eqpAnim, 1 frontAnim, and any other value
      // draws none.
      String itemKey = this.activeItems[this.currentItem][4];
      int itemType = GameUtil.parseInt(this.activeItems[this.currentItem][3]);
      int[] position = GameUtil.splitInts(itemKey, ",");
      if (itemType == 0)
        this.eqpAnim.draw(g, getX() + position[0], getY() + position[1]);
      else if (itemType == 1) {
        this.frontAnim.draw(g, getX() + position[0], getY() + position[1]);
      }
      // Example with spinTotal 20: steps 1 to 15 come every 80 ms and the last 5 every 400 ms,
      // wrapping at the end of the half.
      if (this.state == 2) {
        if (this.spinCount < this.spinTotal)
        {
          // the last five steps move slowly
          int threshold = this.spinCount < this.spinTotal - 5 ? 80 : 400;

          if (System.currentTimeMillis() - this.pieceTimer > threshold) {
            this.currentItem += 1;
            this.spinCount += 1;

            if (CityScene.isDebugOn) {
              this.soundPlayer.playAt(this.moveSoundId, 500, 1);
            }
            if (this.currentItem > this.activeItems.length - 1) {
              this.currentItem = 0;
            }
            this.pieceTimer = System.currentTimeMillis();
          }

        }
        else
          this.state = 3;
      }
      else if ((this.state == 3) && 
        (System.currentTimeMillis() - this.stageTimer > 1000L)) {
        if (this.stageTimer > 0L) {
          this.state = 4;
          if (CityScene.isDebugOn) {
            // Items whose reward column is "0" play the quality-0 sound whatever their quality.
            if (this.activeItems[this.currentItem][6].equals("0"))
              this.soundPlayer.play(this.qualitySoundIds[0], 1);
            else {
              this.soundPlayer.play(this.qualitySoundIds[GameUtil.parseInt(this.activeItems[this.currentItem][5])], 1);
            }
          }

          this.stageTimer = 0L;
        } else {
          this.stageTimer = System.currentTimeMillis();
        }
      }
      if (System.currentTimeMillis() - this.idleTimer > 100L) {
        this.eqpAnim.advance(true);
        this.frontAnim.advance(true);
        for (int i = 0; (this.activeFront != null) && (i < this.activeFront.length); i++) {
          this.activeFront[i].nextFrame();
          this.activeBack[i].nextFrame();
        }

        this.idleTimer = System.currentTimeMillis();
      }
    } else if ((this.state == 4) || (this.state == 5) || (this.state == 6)) {
      for (int i = 0; (this.activeFront != null) && (i < this.activeFront.length); i++) {
        if (i == this.currentItem) {
          PositionedSprite current = this.activeFront[i];
          if (this.state == 4) {
            current.drawOffset(g, 0, 0);
          }
          else {
            current.draw(g);
          }
        } else {
          PositionedSprite current = this.activeBack[i];
          if (this.state == 4) {
            current.drawOffset(g, 0, 0);
          }
          else {
            current.draw(g);
          }
        }
      }
      // The chosen item is drawn again at a fixed centre point under menuAnim, with its name below
      // it in the quality colour.
      PositionedSprite current = this.activeFront[this.currentItem];
      current.drawAt(g, getX() + 395, getY() + 241);
      this.menuAnim.draw(g, getX() + 395, getY() + 241);
      int quality = GameUtil.parseInt(this.activeItems[this.currentItem][5]);
      int color = (int)GameUtil.parseLong(this.qualityTable[quality][2]);

      this.paint.setColor(color);
      this.paint.setFakeBoldText(true);
      Graphics.getInstance(g).drawString(g, this.activeItems[this.currentItem][1], getX() + 397, getY() + 292, 3, this.paint);
      if (System.currentTimeMillis() - this.pieceTimer > 100L) {
        current.nextFrame();
        this.pieceTimer = System.currentTimeMillis();
      }
      if (System.currentTimeMillis() - this.idleTimer > 100L) {
        for (int i = 0; (this.activeFront != null) && (i < this.activeFront.length); i++) {
          this.activeFront[i].nextFrame();
          this.activeBack[i].nextFrame();
        }

        this.idleTimer = System.currentTimeMillis();
      }
      // The reward is applied when menuAnim sits on its last frame. In mode 2 the item number is
      // offset by itemsFirst.length, so numbers stay 1-based and unique over both halves: with 12
      // first-half rows, currentItem 2 records as 15.
      if (this.state == 4) {
        if (System.currentTimeMillis() - this.spinTimer > 200L) {
          if (this.menuAnim.getFrame() == this.menuAnim.getFrameCount() - 1) {
            if (!this.activeItems[this.currentItem][6].equals("0")) {
              if (this.mode == 1) {
                addTopRecord(this.currentItem + 1, this.doubleMode, true);
                addRecentRecord(this.itemKey, this.currentItem + 1, this.doubleMode, true);
              } else {
                addTopRecord(this.currentItem + 1 + this.itemsFirst.length, this.doubleMode, true);
                addRecentRecord(this.itemKey, this.currentItem + 1 + this.itemsFirst.length, this.doubleMode, true);
              }

              applyReward(this.activeItems[this.currentItem][5], this.activeItems[this.currentItem][6]);
              // A double result goes through state 5 for the enlarged icon and shake; any other
              // result goes straight to the finishing state.
              if (this.doubleMode) {
                this.scale = 4.0F;
                this.state = 5;
              } else {
                this.state = 6;
              }
            } else {
              FunctionOpener.notifyEvent(7, 1, 1, true);
              this.state = 6;
            }
          }

          this.menuAnim.advance(false);
          this.spinTimer = System.currentTimeMillis();
        }
      } else if (this.state == 5) {
        this.doubleIcon.drawScaled(g, getX() + 463, getY() + 240, 3, 255, this.scale, this.scale);
        if (!this.shaking) {
          this.shaking = true;
          this.shakeCount = 8;
          this.scale = 1.0F;
        } else {
          if (System.currentTimeMillis() - this.stageTimer > 2000L) {
            if (this.stageTimer > 0L) {
              this.shaking = false;
              this.state = 6;
              this.stageTimer = 0L;
            } else {
              this.stageTimer = System.currentTimeMillis();
            }
          }
        }
      } else if ((this.state == 6) && 
        (System.currentTimeMillis() - this.stageTimer > 100L)) {
        if (this.stageTimer > 0L)
        {
          this.state = 1;
          // doubleMode is cleared only outside a batch and once no double lottery entries remain.
          if ((!this.batchActive) && (GameData.getInstance().getDoubleLottery() <= 0L))
            this.doubleMode = false;
          if (this.playCount >= this.streakTarget)
            this.batchActive = false;

          // Controls come back only after the whole batch, so a five-draw run cannot be
          // interrupted.
          if (!this.batchActive) {
            if (canAffordNext())
              this.taobaoButton.setEnabled(true);
            else
              this.taobaoButton.setEnabled(false);
            this.backButton.setEnabled(true);
            this.doubleOption.setClickable(true);
            this.fiveOption.setClickable(true);
          }
          this.stageTimer = 0L;
          this.resultPending = false;
        } else {
          this.stageTimer = System.currentTimeMillis();
        }
      }
    }
    this.paint.setFakeBoldText(true);
    this.paint.setColor(-256);
    if (this.fiveOption.isChecked()) {
      if (!this.batchActive)
        this.fiveCost = calcFiveCost();
      Graphics.getInstance(g).drawString(g, "连续5次快速淘宝需" + this.fiveCost + "金锭", 680, 454, 17, this.paint);
    } else if (GameData.getInstance().freeLottery > 0) {
      Graphics.getInstance(g).drawString(g, "今日还剩免费淘宝次数" + GameData.getInstance().freeLottery + "次", 680, 454, 17, this.paint);
    } else {
      // Same counter-minus-1 pricing as canAffordNext.
      int nextCost = getCost(GameData.getInstance().freeLottery - 1);
      Graphics.getInstance(g).drawString(g, "此次淘宝需花费" + nextCost + "金锭", 680, 454, 17, this.paint);
    }

    drawTopRecords(g);
    drawRecentRecords(g);
    this.paint.setFakeBoldText(true);
    // In mode 1 the double lottery balance is drawn first and the coin balance shifts right to
    // x+656; in mode 2 the coin balance takes the first slot.
    int m = getX() + 580;
    int m1 = getY() + 310;
    if (this.mode == 1) {
      this.paint.setColor(-1);
      this.goldIcon.draw(g, m, m1, 6);
      this.goldBg.draw(g, m + 5 + this.goldIcon.getWidth(), m1, 6);
      Graphics.getInstance(g).drawString(g, String.valueOf(GameData.getInstance().getDoubleLottery()), m + 5 + this.goldBg.getWidth() / 2 + this.goldIcon.getWidth(), m1, 3, this.paint);
      m = getX() + 656;
    }
    this.paint.setColor(-256);
    this.ingotIcon.draw(g, m, m1, 6);
    this.ingotBg.draw(g, m + 5 + this.ingotIcon.getWidth(), m1, 6);
    Graphics.getInstance(g).drawString(g, String.valueOf(GameData.getInstance().getCoin()), m + 5 + this.ingotBg.getWidth() / 2 + this.ingotIcon.getWidth(), m1, 3, this.paint);

    this.doubleOption.draw(g);
    this.paint.setFakeBoldText(false);
    g.glTranslatef(0.0F, -this.shakeOffset, 0.0F);
  }

  /**
   * In mode 2 icon10Button gets the touch first, and in mode 1 icon75Button. Only if it does not
   * consume the touch is the icon's pressed look cleared and the event passed to the ButtonGroup.
   */
  @Override
  public boolean onTouch(MotionEvent e1) {
    boolean result = true;
    if (((this.mode != 2) || (this.icon10Button == null) || (!this.icon10Button.onTouch(e1)))
        && ((this.mode != 1) || (this.icon75Button == null) || (!this.icon75Button.onTouch(e1)))) {
      if (this.icon75Button != null) {
        this.icon75Button.setPressed(false);
      }
      result = this.buttonGroup.onTouch(e1);
    }
    return result;
  }

  /**
   * Always reports the click as handled.
   */
  @Override
  public boolean onClick(Widget widget) {
    if (widget == this.backButton) {
      // Leaving is allowed only when idle, so a running draw cannot be abandoned midway.
      if (this.state == 1) {
        close();
        recycle();
        setDestroyed(true);
        PowerPanel.currentMenu = getParentState();
        App.getInstance().resumeSound();
      }
    }
    else if (widget == this.taobaoButton) {
      if (this.taobaoButton.isEnabled()) {
        // A five-draw batch in mode 2 needs 5 free bag slots and enough coin for calcFiveCost
        // before it sends or asks for confirmation.
        if (this.fiveOption.isChecked()) {
          if ((GameData.getInstance().getFreeBagSlots() < 5) && (this.mode == 2))
            MessageBox.showAlert("", "背包中必须剩余5个空格子才能开始淘宝！", null);
          else if (GameData.getInstance().getCoin() >= calcFiveCost())
          {
            // Controls are locked and the batch counters reset before the request, so the first
            // result counts from 0 toward streakTarget.
            if (!skipBuyConfirm) {
              this.taobaoButton.setEnabled(false);
              this.backButton.setEnabled(false);
              this.doubleOption.setClickable(false);
              this.fiveOption.setClickable(false);
              this.doubleMode = false;
              if ((GameData.getInstance().getDoubleLottery() > 0L) && (this.doubleOption.isChecked())) {
                this.doubleMode = true;
                this.goldHeld = ((int)GameData.getInstance().getDoubleLottery());
              }
              else {
                this.goldHeld = 0;
              }
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream(bos);
              try {
                // Request layout: message id 1101, user id or empty string, mode byte, then 1 or 0
                // for the double flag.
                dos.writeShort(1101);
                dos.writeUTF(GameData.userId != null ? GameData.userId : "");
                dos.writeByte(this.mode);
                dos.writeByte(this.doubleMode ? 1 : 0);
                this.roundCount = 0;
                this.playCount = 0;
                this.batchActive = true;
                NetRequest.send(1101, bos.toByteArray(), new ContinueDrawResultHandler(this, this.doubleMode), true);
              }
              catch (IOException e) {
                e.printStackTrace();
              }
            } else {
              MessageBox.showConfirm("淘宝", "连续" + this.streakTarget + "次快速淘宝需要" + calcFiveCost() + "金锭|是否确定？", "不再询问", new ConfirmListener(this), null, new CancelListener(this), 0, 0);
            }
          }
          else MessageBox.showToast("提示", "金锭不够连续淘宝" + this.streakTarget + "次！", null, 12);
        }
        else if (canAffordNext()) {
          // A single draw in mode 2 needs at least one free bag slot.
          if ((GameData.getInstance().getFreeBagSlots() <= 0) && (this.mode == 2))
            MessageBox.showAlert("", "背包中必须剩余1个空格子才能开始淘宝！", null);
          else if ((GameData.getInstance().freeLottery <= 0) && (showBuyConfirm)) {
            MessageBox.showConfirm("淘宝", "使用" + getCost(GameData.getInstance().freeLottery - 1) + "金锭进行淘宝|是否确定？", "不再询问", new DrawRequestListener(this), null, new ServerFlagListener(this), 0, 0);
          }
          else {
            // Locks the draw and back buttons and the double option until state 6 re-enables them
            // after this result.
            this.taobaoButton.setEnabled(false);
            this.backButton.setEnabled(false);
            this.doubleOption.setClickable(false);
            this.doubleMode = false;
            if ((GameData.getInstance().getDoubleLottery() > 0L) && (this.doubleOption.isChecked()))
              this.doubleMode = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
              dos.writeShort(1101);
              dos.writeUTF(GameData.userId != null ? GameData.userId : "");
              dos.writeByte(this.mode);
              dos.writeByte(this.doubleMode ? 1 : 0);
              NetRequest.send(1101, bos.toByteArray(), new DrawResultHandler(this), true);
            }
            catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else MessageBox.showToast("提示", "金锭不足，无法淘宝！", null, 12);
      }
    }
    else if (widget == this.helpButton) {
      App.getInstance().showHelp(GameData.getInstance().getHelpTitle(18), GameData.getInstance().getHelpText(18));
    }
    return true;
  }

  /**
   * Drops the lists and ButtonGroup and frees every image tagged with the scene id; state is not
   * changed here.
   */
  @Override
  public void recycle() {
    this.buttonGroup = null;
    this.topRecords = null;
    this.recentRecords = null;
    ImageLoader.releaseScene(getSceneId());
    App.getInstance().getImageCache().releaseGroup(getSceneId());
  }

  /**
   * Stops and frees the sounds under the same flags used when loading, returns the city scene to
   * the parent state and clears function flag 29 on the power panel.
   */
  @Override
  public void close()
  {
    if (CityScene.isNetworkLogOn) {
      this.bgMusic.stop();
      this.bgMusic.close();
    }
    this.bgMusic = null;
    if (CityScene.isDebugOn) {
      this.soundPlayer.close();
    }
    this.soundPlayer = null;

    CityScene.getInstance().state = getParentState();

    recycle();

    PowerPanel.getCurrent().setFunctionOpen(29, false);
  }

  /**
   * Setting state 0 makes the next draw() reload all resources through loadResources.
   */
  @Override
  public void refresh() {
    this.state = 0;
  }
}
