/*
 * Shows a faction card-flipping screen: a 5×5 grid of cards the player turns over one at a time
 * for one of six kinds of reward, with a list of possible prizes for the faction level, a log of
 * wins and a cooldown until the next 8-hourly refresh. Static tables that loadConfig parses from a
 * tab-separated text file map reward ids to names, parameters, descriptions and colour levels, and
 * every lookup searches them. obtain hands out one shared instance; its first draw loads images
 * and sounds, builds the prize list and asks the server for prize info, and each later draw
 * renders the screen and steps the flip. During a flip, flipping shrinks the card, flipBack grows
 * its back and credits the reward, and awaitingResult plays a burst, shows the message and starts
 * the cooldown. While the panel is open it consumes every touch, and close releases its textures
 * and clears the instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

public class FactionTurnPanel
  extends Widget
{
  /**
   * True from the moment the card has fully turned until the burst animation reaches its last
   * frame; while set, draw plays the burst over the selected card and onTouchEvent swallows every
   * touch.
   */
  private boolean awaitingResult;
  /**
   * Second half of the flip: set when flipping ends, it grows the card back to full width, then
   * credits the reward and hands over to awaitingResult.
   */
  private boolean flipBack;
  private Image backgroundImage;
  private Image returnImage;
  private Image returnPressedImage;
  private Button2 returnButton;
  private Image helpImage1;
  private Image helpImage2;
  private Animation2 flipAnimation;
  private IconButton helpButton;
  ButtonListener tipsView;
  private TextListPanel tipsList;
  static FactionTurnPanel instance;
  Image cardBackImage;
  private Image cardFrontImage;
  Image iconCopper;
  Image iconGold;
  Image iconReputation;
  Image iconReading;
  Image iconPearl;
  Image iconDouble;
  /**
   * Horizontal scale of the flipping card; it falls from 1 to 0.1 while flipping and climbs back
   * to 1 during flipBack.
   */
  float flipScale;
  /**
   * Multiplies flipScale horizontally during the shrink only, so the drawn width goes 1.0, 0.9×1.1
   * = 0.99, 0.8×1.2 = 0.96 and so on, down to 0.1×2 = 0.2.
   */
  float flipScaleX;
  /**
   * Vertical scale: grows with flipScaleX to 2 while shrinking, then falls by 0.1 per frame during
   * flipBack and is pinned to 1 at the end.
   */
  float flipScaleY;
  /**
   * The 25 cards of the 5×5 grid, indexed row by row; the slot numbers in the reward tables index
   * this array.
   */
  IconButton[] cardSlots;
  /**
   * Log lines drawn down the left side; rowLabels[j] is drawn right after colLabels[j], so
   * rowLabels must never be longer than colLabels.
   */
  String[] colLabels;
  /**
   * Each row holds a reward id as text, parsed with Integer.parseInt to pick the colour, and the
   * text drawn after the matching colLabels entry.
   */
  String[][] rowLabels;
  /**
   * 0 until the first draw has loaded the images, 1 once the screen can be drawn and touched.
   */
  private byte state;
  /**
   * Shown beside the grid; obtain copies it from the player's faction level.
   */
  private int turnsLeft;
  /**
   * Row [reward id, slot] for the card being flipped; it is appended to pendingRewards once the
   * card has turned, then cleared.
   */
  int[] selectedSlots;
  /**
   * [kind, amount] of the prize just won; kind 1 to 6 chooses the icon and the GameData credit in
   * buildRewardMessage. It is read twice, once to credit and once for the message, then cleared.
   */
  int[] rewardResult;
  /**
   * Colour of the currency figures and, line by line, of the log rows; it is reset to -1 (opaque
   * white) after the log is drawn, so the next frame's currency text is white again.
   */
  private int textColorOverride;
  /**
   * Outline colour: 255 × 16777216 overflows int to -16777216, that is 0xFF000000, opaque black.
   */
  private int textBackColor;
  /**
   * Rows [reward id, slot] of cards already turned when the grid is built; buildSlots shows their
   * icons instead of the card front.
   */
  int[][] slotRewards;
  /**
   * Rows [reward id, slot] whose description is drawn in the corner of the card; flips made on
   * this screen are appended here.
   */
  int[][] pendingRewards;
  /**
   * Parallel arrays with one entry per row of the reward section; a lookup finds the index of an
   * id in rewardIds and reads the same index here.
   */
  private static int[] rewardIds;
  private static String[] rewardNames;
  /**
   * Comma-separated integers per reward; element 0 is the reward kind (1 to 6) that picks the card
   * icon.
   */
  private static int[][] rewardParams;
  private static byte[] rewardFlagsA;
  private static byte[] rewardFlagsB;
  private static String[] rewardDescs;
  /**
   * Colour level of each reward, looked up in colorIds to colour its description and log line.
   */
  private static byte[] rewardLevels;
  /**
   * Colour table: id, ARGB value (stored as long and cast to int when drawn) and a name that is
   * also the file under /music/ loaded for that entry.
   */
  private static byte[] colorIds;
  private static long[] colorValues;
  private static String[] colorNames;
  /**
   * Maps a faction level to the reward ids that buildTips lists; explainParams[j] pairs with
   * explainIds[j].
   */
  private static int[] explainIds;
  private static int[][] explainParams;
  private static byte[] logoData;
  private static String[] logoNames;
  /**
   * Sound ids returned by soundPlayer.load, one per colour entry, in colorIds order.
   */
  int[] musicIds;
  /**
   * First half of the flip; while set, draw shrinks the card front each frame and touches are
   * swallowed.
   */
  boolean flipping;
  /**
   * While set, the selected card is made inactive so it cannot be pressed again; it is cleared
   * when flipBack finishes.
   */
  boolean blocked;
  /**
   * Asks the next state-1 draw to drop both reward tables and the log and fetch them again.
   */
  boolean needReset;
  int[] unusedArray;
  /**
   * Made lazily by getRewardDialog and dropped by resetInstance.
   */
  private FlipPushListener rewardDialog;
  /**
   * Set before each server request; while it is true onTouchEvent swallows all touches. Here it is
   * cleared only when writing the request fails.
   */
  boolean requestPending;
  /**
   * Index into cardSlots of the card being flipped; the flip, the burst and the reward icon all
   * use it.
   */
  int selectedIndex;
  SoundPlayer soundPlayer;
  Paint textPaint;
  /**
   * Prefix for log messages: the simple class name followed by a space.
   */
  static final String logTag = FactionTurnPanel.class.getSimpleName() + " ";
  
  private FactionTurnPanel(Context context)
  {
    super(context);
    // -1 as ARGB is opaque white; scales of 1 draw the card unscaled.
    this.textColorOverride = -1;
    this.textBackColor = 255*16777216;
    this.flipScale = 1.0F;
    this.flipScaleX = 1.0F;
    this.flipScaleY = 1.0F;
    // 15-point filled paint shared by all text here; draw changes its size and colour along the
    // way and returns it to 15 points.
    this.textPaint = GameUtil.createPaint(Paint.Style.FILL, 15.0F);
    this.textPaint.setFakeBoldText(true);
  }
  
  /**
   * Returns the one panel, creating it on first use, and reopens it clean: open, active, with no
   * flip phase or block left over. State 0 makes the next draw run loadImages, which reloads only
   * when the images are missing.
   */
  public static FactionTurnPanel obtain(Context context)
  {
    if (instance == null) {
      instance = new FactionTurnPanel(context);
    }
    instance.setClosed(false);
    instance.setActive(true);
    instance.flipping = false;
    instance.flipBack = false;
    instance.blocked = false;
    instance.needReset = false;
    instance.awaitingResult = false;
    // turnsLeft keeps its old value when no role is loaded yet.
    if (GameData.getInstance().isRoleLoaded()) {
      instance.turnsLeft = GameData.getInstance().teamRoles[GameData.selfIndex].faction.level;
    }
    instance.state = 0;
    return instance;
  }
  
  /** With mode 0 the reward is applied to the selected card, otherwise the message text is returned. */
  private String buildRewardMessage(int[] reward, int mode)
  {
    String str = null;
    // reward[0] is the kind and reward[1] the amount; a kind outside 1 to 6 changes nothing and
    // yields no message, so mode 1 then returns null.
    switch (reward[0])
    {
    case 1: 
      if (mode == 0)
      {
        this.cardSlots[this.selectedIndex].setImage(this.iconCopper);
        // Each credit passes GameData the same code, 1923, that the flip request writes, followed
        // by 1.
        GameData.getInstance().addMoney(1923, 1, reward[1]);
      }
      else
      {
        str = "恭喜你翻到" + reward[1] + "铜钱";
      }
      break;
    case 2: 
      if (mode == 0)
      {
        this.cardSlots[this.selectedIndex].setImage(this.iconReputation);
        GameData.getInstance().addReputation(1923, 1, reward[1]);
      }
      else
      {
        str = "恭喜你翻到" + reward[1] + "声望";
      }
      break;
    case 3: 
      if (mode == 0)
      {
        this.cardSlots[this.selectedIndex].setImage(this.iconGold);
        GameData.getInstance().addCoin(1923, 1, reward[1]);
      }
      else
      {
        str = "恭喜你翻到" + reward[1] + "金锭";
      }
      break;
    case 4: 
      if (mode == 0)
      {
        this.cardSlots[this.selectedIndex].setImage(this.iconReading);
        GameData.getInstance().addSee(1923, 1, reward[1]);
      }
      else
      {
        str = "恭喜你翻到" + reward[1] + "阅历";
      }
      break;
    case 5: 
      if (mode == 0)
      {
        this.cardSlots[this.selectedIndex].setImage(this.iconPearl);
        GameData.getInstance().addItem(1923, 1, 1, reward[1]);
      }
      else
      {
        str = "恭喜你翻到" + reward[1] + "个一元珠";
      }
      break;
    case 6: 
      if (mode == 0)
      {
        this.cardSlots[this.selectedIndex].setImage(this.iconDouble);
        GameData.getInstance().addDoubleLottery(1923, 1, reward[1]);
      }
      else
      {
        str = "恭喜你翻到" + reward[1] + "个双倍符";
      }
      break;
    }
    return str;
  }
  
  /**
   * Starts or restarts the shared flip cooldown: the first call creates the Countdown on the
   * dialog manager with a FlipActivityNotifier and adds it there, and later calls only reset it.
   * draw passes the milliseconds until the next refresh. Nothing happens before GameData exists.
   */
  public static void startCooldown(long duration)
  {
    if (GameData.getInstance() == null) {
      return;
    }
    if (GameData.getInstance().flipCooldown == null)
    {
      GameData.getInstance().flipCooldown = new Countdown(Objects.requireNonNull(DialogManager.get()), duration, new FlipActivityNotifier());
      DialogManager.get().add(GameData.getInstance().flipCooldown);
      return;
    }
    GameData.getInstance().flipCooldown.reset(duration);
  }
  
  /**
   * Reward lookups search rewardIds linearly and read the parallel array at the index found; they
   * return null for an unknown id and find ids only after loadConfig has run.
   */
  final String getRewardName(int id)
  {
    int index = CommonUtil.indexOf(rewardIds, id);
    if (index >= 0) {
      return rewardNames[index];
    }
    return null;
  }
  
  private String getRewardDesc(int id)
  {
    int index = CommonUtil.indexOf(rewardIds, id);
    if (index >= 0) {
      return rewardDescs[index];
    }
    return null;
  }
  
  public static FactionTurnPanel getInstance()
  {
    return instance;
  }
  
  /** The one panel, made (unopened) when there is none yet, so that its push listener can be registered at the game's start. */
  public static FactionTurnPanel getInstance(Context context)
  {
    if (instance == null) {
      instance = new FactionTurnPanel(context);
    }
    return instance;
  }
  
  final int[] getRewardParams(int id)
  {
    int index = CommonUtil.indexOf(rewardIds, id);
    if (index >= 0) {
      return rewardParams[index];
    }
    return null;
  }
  
  /**
   * Group key for every image loaded here; release drops this group and its negative together.
   */
  public static int getTextureFlag()
  {
    return 1559;
  }
  
  /**
   * Reward ids listed for a faction level, or null when the level has no explain row.
   */
  private int[] getExplainParams(int id)
  {
    int index = CommonUtil.indexOf(explainIds, id);
    if (index >= 0) {
      return explainParams[index];
    }
    return null;
  }
  
  private byte getRewardLevel(int id)
  {
    int index = CommonUtil.indexOf(rewardIds, id);
    if (index >= 0) {
      return rewardLevels[index];
    }
    return 0;
  }
  
  /**
   * ARGB of a colour id, or 0 (fully transparent black) when the id is unknown.
   */
  private long getColorValue(int id)
  {
    int index = CommonUtil.indexOf(colorIds, id);
    if (index >= 0) {
      return colorValues[index];
    }
    return 0L;
  }
  
  /** The colour level of a reward, as the tips list colours its lines. */
  final byte getRewardType(int id)
  {
    return getRewardLevel(id);
  }
  
  /** The colour (ARGB) of a colour level. */
  final long getBlueColor(byte level)
  {
    return getColorValue(level);
  }
  
  /** Open from obtain until close. */
  final boolean isOpen()
  {
    return !isClosed();
  }
  
  /**
   * Drops the reward dialog and releases the textures; release also clears instance, so the next
   * obtain builds a new panel.
   */
  public static void resetInstance()
  {
    if (instance != null)
    {
      instance.rewardDialog = null;
      instance.release();
    }
  }
  
  private String getColorName(int id)
  {
    int index = CommonUtil.indexOf(colorIds, id);
    if (index >= 0) {
      return colorNames[index];
    }
    return null;
  }
  
  /**
   * Rebuilds every static table from /data/factionturnhappy.txt: each section between its label
   * and "end" is split into tab-separated rows and appended column by column into parallel arrays.
   * The tables are cleared first, so a second call replaces rather than duplicates them; a missing
   * section leaves its arrays null.
   */
  public static void loadConfig()
  {
    String text = GameUtil.readText("/data/factionturnhappy.txt");
    String[][] logoRows = GameUtil.parseSection(text, "logo:", "end", null, "\t");
    String[][] rewardRows = GameUtil.parseSection(text, "factionturnhappy:", "end", null, "\t");
    String[][] colorRows = GameUtil.parseSection(text, "color:", "end", null, "\t");
    String[][] explainRows = GameUtil.parseSection(text, "explain:", "end", null, "\t");
    clearData();
    if (logoRows != null)
    {
      for (int j = 0; j < logoRows.length; j++)
      {
        // Logo rows: byte id, then name.
        logoData = GameUtil.appendByte(logoData, GameUtil.toByte(logoRows[j][0]));
        logoNames = GameUtil.appendString(logoNames, logoRows[j][1]);
      }
    }
    if (rewardRows != null)
    {
      for (int j = 0; j < rewardRows.length; j++)
      {
        // Reward row columns: id, name, comma-separated params, two byte flags, description,
        // colour level.
        rewardIds = GameUtil.appendInt(rewardIds, GameUtil.toInt(rewardRows[j][0]));
        rewardNames = GameUtil.appendString(rewardNames, rewardRows[j][1]);
        rewardParams = GameUtil.appendRow(rewardParams, GameUtil.splitInts(rewardRows[j][2], ","));
        rewardFlagsA = GameUtil.appendByte(rewardFlagsA, GameUtil.toByte(rewardRows[j][3]));
        rewardFlagsB = GameUtil.appendByte(rewardFlagsB, GameUtil.toByte(rewardRows[j][4]));
        rewardDescs = GameUtil.appendString(rewardDescs, rewardRows[j][5]);
        rewardLevels = CommonUtil.appendByte(rewardLevels, GameUtil.toByte(rewardRows[j][6]));
      }
    }
    if (colorRows != null)
    {
      for (int j = 0; j < colorRows.length; j++)
      {
        colorIds = GameUtil.appendByte(colorIds, GameUtil.toByte(colorRows[j][0]));
        // Colour row columns: id, ARGB value, sound file name.
        colorValues = CommonUtil.appendLong(colorValues, GameUtil.toLong(colorRows[j][1]));
        colorNames = GameUtil.appendString(colorNames, colorRows[j][2]);
      }
    }
    if (explainRows != null)
    {
      // explainParams is sized up front and filled by index while explainIds grows by appending,
      // so the two stay aligned row for row.
      explainParams = new int[explainRows.length][];
      for (int j = 0; j < explainRows.length; j++)
      {
        explainIds = GameUtil.appendInt(explainIds, GameUtil.toInt(explainRows[j][0]));
        explainParams[j] = GameUtil.splitInts(explainRows[j][1], ",");
      }
    }
  }
  
  /**
   * Loads images, buttons, sounds and the prize list once, guarded by backgroundImage being null,
   * then starts the prize-info request; whichever branch runs, it ends by setting state 1 so that
   * draw goes on to render.
   */
  private void loadImages()
  {
    if (this.backgroundImage == null)
    {
      this.backgroundImage = ImageLoader.load("/ui/fflbg01.jpg", getTextureFlag());
      this.cardFrontImage = ImageLoader.load("/ui/fflbg02.png", getTextureFlag());
      this.iconCopper = ImageLoader.load("/beticon/jbp_a10.png", getTextureFlag());
      this.iconGold = ImageLoader.load("/beticon/jbp_a07.png", getTextureFlag());
      this.iconReputation = ImageLoader.load("/beticon/jbp_a11.png", getTextureFlag());
      this.iconReading = ImageLoader.load("/beticon/jbp_a08.png", getTextureFlag());
      this.iconPearl = ImageLoader.load("/beticon/jbp_a09.png", getTextureFlag());
      this.iconDouble = ImageLoader.load("/beticon/jbp_a19.png", getTextureFlag());
      
      this.flipAnimation = new Animation2();
      this.flipAnimation.load("/sys/menuef02.av", "pics", getTextureFlag());
      
      this.returnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getTextureFlag());
      this.returnPressedImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getTextureFlag());
      this.returnButton = new Button2(getHostContext());
      this.returnButton.setImage(this.returnImage);
      this.returnButton.setPressedImage(this.returnPressedImage);
      this.returnButton.setListener(new CloseClickListener2(this));
      
      this.helpImage1 = ImageLoader.load("/ui/menu_help01.png", getTextureFlag());
      this.helpImage2 = ImageLoader.load("/ui/menu_help02.png", getTextureFlag());
      this.helpButton = new IconButton(getHostContext());
      this.helpButton.setImage(this.helpImage2);
      this.helpButton.setPressEffect(true);
      this.helpButton.setListener(new OpenShopListener(this));
      // One sound per colour entry, with the file name taken from the colour name; skipped when
      // the colour section was absent.
      if (colorIds != null)
      {
        this.soundPlayer = new SoundPlayer(10);
        this.musicIds = new int[colorIds.length];
        byte index = 0;
        while (index < this.musicIds.length)
        {
          this.musicIds[index] = this.soundPlayer.load("/music/" + getColorName(colorIds[index]));
          index = (byte)(index + 1);
        }
      }
      buildTips();
      // Sets requestPending, so onTouchEvent swallows every touch while that flag stays set.
      requestPrizeInfo();
    }
    this.state = 1;
  }
  
  /**
   * Recreates all 25 cards. A slot listed in slotRewards shows the icon for its reward's kind,
   * with the first matching row winning and an unknown kind leaving no image; every other slot
   * shows the card front, and every card gets a FlipCardListener.
   */
  final void buildSlots()
  {
    this.cardSlots = null;
    this.cardSlots = new IconButton[25];
    
    for (int i = 0; i < this.cardSlots.length; i++)
    {
      this.cardSlots[i] = new IconButton(getHostContext());
      if (this.slotRewards != null)
      {
        boolean found = false;
        for (int j = 0; j < this.slotRewards.length; j++)
        {
          // Rows are [reward id, slot]; rows for other slots are skipped.
          if (i != this.slotRewards[j][1]) {
            continue;
          }
          switch (getRewardParams(this.slotRewards[j][0])[0])
          {
          case 1: 
            this.cardSlots[i].setImage(this.iconCopper);
            break;
          case 2: 
            this.cardSlots[i].setImage(this.iconReputation);
            break;
          case 3: 
            this.cardSlots[i].setImage(this.iconGold);
            break;
          case 4: 
            this.cardSlots[i].setImage(this.iconReading);
            break;
          case 5: 
            this.cardSlots[i].setImage(this.iconPearl);
            break;
          case 6: 
            this.cardSlots[i].setImage(this.iconDouble);
            break;
          default: 
            break;
          }
          found = true;
          break;
        }
        if (!found) {
          this.cardSlots[i].setImage(this.cardFrontImage);
        }
      }
      else
      {
        this.cardSlots[i].setImage(this.cardFrontImage);
      }
      this.cardSlots[i].setListener(new FlipCardListener(this));
    }
  }
  
  /** Next refresh time: 1:00 plus a multiple of 8 hours (GMT+8). */
  private long computeNextTime()
  {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    calendar.setTimeInMillis(GameData.getServerTime());
    // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so base becomes
    // 01:00:00.000 today in GMT+8.
    calendar.set(11, 1);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 0);
    long base = calendar.getTimeInMillis();
    long now = GameData.getServerTime();
    // Before 01:00 the next refresh is today's 01:00.
    if (now < base) {
      return base;
    }
    long elapsed = now - base;
    // 28800000 ms is 8 hours: base is rounded down to the last refresh, and a non-zero remainder
    // adds one more step. At 10:30 elapsed is 9.5 h, base becomes 09:00 and the result is 17:00;
    // at exactly 09:00 the result is 09:00 itself.
    base += elapsed / 28800000L * 28800000L;
    long extra;
    if (elapsed % 28800000L == 0L) {
      extra = 0L;
    } else {
      extra = 28800000L;
    }
    return base + extra;
  }
  
  /**
   * Nulls every static table so loadConfig appends into empty arrays.
   */
  private static void clearData()
  {
    logoData = null;
    logoNames = null;
    rewardIds = null;
    rewardNames = null;
    rewardParams = (int[][])null;
    rewardFlagsA = null;
    rewardFlagsB = null;
    rewardDescs = null;
    rewardLevels = null;
    colorIds = null;
    colorValues = null;
    colorNames = null;
    explainIds = null;
    explainParams = (int[][])null;
  }
  
  /**
   * Asks the server to flip the card in slot with a message of short 1923, the user id as UTF (an
   * empty string when unknown) and the slot as one byte, answered through FlipHttpListener.
   * requestPending is set first and is cleared here only if building the message fails.
   */
  public void sendFlipRequest(int slot)
  {
    try
    {
      this.requestPending = true;
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      out.writeShort(1923);
      String str;
      if (GameData.userId != null) {
        str = GameData.userId;
      } else {
        str = "";
      }
      out.writeUTF(str);
      out.writeByte(slot);
      // str is reused as the label sent along with the request.
      str = "发送获取翻翻乐的编号" + slot;
      NetRequest.send(1923, byteStream.toByteArray(), new FlipHttpListener(this), str, false, true);
    }
    catch (IOException e)
    {
      this.requestPending = false;
      e.printStackTrace();
    }
  }
  
  /**
   * Renders the panel each frame while it is open. A frame in state 0 loads everything; in state 1
   * the frame draws the background, buttons, currencies, grid, log, cooldown text and prize list,
   * then advances whichever flip phase is active.
   */
  @Override
  public void draw(GL10 gl)
  {
    if (isOpen())
    {
      if (this.state == 0) {
        loadImages();
      }
      if (this.state == 1)
      {
        // A requested reset runs once: both reward tables and the log are dropped and fetched again.
        if (this.needReset)
        {
          this.pendingRewards = ((int[][])null);
          this.slotRewards = ((int[][])null);
          this.rowLabels = ((String[][])null);
          this.colLabels = null;
          requestPrizeInfo();
          this.needReset = false;
        }
        if (this.backgroundImage != null) {
          this.backgroundImage.draw(gl, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2, 3);
        }
        if (this.returnButton != null)
        {
          // The return button sits 15 px in from the right edge of the background and 15 px below
          // the panel's top; help sits at x 536 just below that top.
          this.returnButton.setPosition(this.backgroundImage.getWidth() - this.returnButton.getBoxWidth() - 15, getPosY() + 15);
          this.returnButton.draw(gl);
          int helpY = getPosY() + 17;
          this.helpImage1.draw(gl, 536, helpY, 20);
          this.helpButton.setPosition(536, helpY);
          this.helpButton.draw(gl);
        }
        // Money, gold and the player's own contribution are drawn at y 28, at x 100, 222 and 350.
        Graphics.of(gl).drawOutlinedString(gl, "" + CommonUtil.formatNumber(GameData.getInstance().getMoney()), 100, 28, this.textColorOverride, this.textBackColor, 1, 3, this.textPaint);
        Graphics.of(gl).drawOutlinedString(gl, "" + CommonUtil.formatNumber((long)GameData.getInstance().getCoin()), 222, 28, this.textColorOverride, this.textBackColor, 1, 3, this.textPaint);
        
        int contribution = GameData.getInstance().teamRoles[GameData.selfIndex].contribution;
        Graphics.of(gl).drawOutlinedString(gl, "" + CommonUtil.formatNumber((long)contribution), 350, 28, this.textColorOverride, this.textBackColor, 1, 3, this.textPaint);
        if (this.cardSlots != null)
        {
          for (int j = 0; j < this.cardSlots.length; j++)
          {
            // Done inside the loop, so the selected card's active flag follows blocked on every
            // frame.
            if (this.blocked) {
              this.cardSlots[this.selectedIndex].setActive(false);
            } else {
              this.cardSlots[this.selectedIndex].setActive(true);
            }
            // Row-major placement with a 6 px gap from (257, 85): slot 7 is column 2, row 1, so
            // for a card w wide and h high it sits at x = 257 + 2(w + 6), y = 85 + (h + 6).
            int x = 257 + j % 5 * (this.cardFrontImage.getWidth() + 6);
            int y = 85 + j / 5 * (this.cardFrontImage.getHeight() + 6);
            if (this.cardSlots[j] != null)
            {
              this.cardSlots[j].setPosition(x, y);
              this.cardSlots[j].draw(gl);
            }
            this.textPaint.setColor(-1);
            // Cards in pendingRewards get their reward description in the lower-right corner,
            // coloured by the reward's colour level.
            for (int i = 0; (this.pendingRewards != null) && (i < this.pendingRewards.length); i++) {
              if (j == this.pendingRewards[i][1])
              {
                int color = (int)getColorValue(getRewardLevel(this.pendingRewards[i][0]));
                Graphics.of(gl).drawOutlinedString(gl, getRewardDesc(this.pendingRewards[i][0]), this.cardFrontImage.getWidth() + x - 3, this.cardFrontImage.getHeight() + y - 5, color, -16777216, 40, this.textPaint);
              }
            }
          }
        }
        this.textPaint.setColor(-16777216);
        this.textPaint.setTextSize(17.0F);
        if (this.colLabels != null) {
          for (int j = 0; j < this.colLabels.length; j++) {
            // Log lines start at y 117 and step by the font height plus 5.
            Graphics.of(gl).drawString(gl, this.colLabels[j], 13, (GameUtil.getFontHeight(this.textPaint) + 5) * j + 117, 20, this.textPaint);
          }
        }
        if (this.rowLabels != null)
        {
          for (int j = 0; j < this.rowLabels.length; j++)
          {
            // Each log row takes the colour of its reward's level; the id text must parse as an
            // int.
            this.textColorOverride = ((int)getColorValue(getRewardLevel(Integer.parseInt(this.rowLabels[j][0]))));
            int labelWidth = CommonUtil.getTextWidth(this.textPaint, this.colLabels[j]);
            Graphics.of(gl).drawOutlinedString(gl, this.rowLabels[j][1], labelWidth + 13, (GameUtil.getFontHeight(this.textPaint) + 5) * j + 117, this.textColorOverride, -16777216, 1, 20, this.textPaint);
          }
        }
        this.textPaint.setTextSize(15.0F);
        this.textPaint.setColor(-1);
        this.textColorOverride = -1;
        // Status line y: five card pitches below the grid top at 85, plus 3, with the pitch taken
        // from the card width.
        int textY = (this.cardFrontImage.getWidth() + 6) * 5 + 85 + 3;
        // A running cooldown wins; otherwise getFactionDays() of 2 or more shows that flipping is
        // allowed, and anything less shows the joining-day notice.
        if ((GameData.getInstance().flipCooldown != null) && (!GameData.getInstance().flipCooldown.isFinished()))
        {
          Graphics.of(gl).drawString(gl, "冷却时间:" + GameData.getInstance().flipCooldown.getFormattedTime(0), 257, textY, 20, this.textPaint);
        }
        else if (GameData.getInstance().teamRoles[GameData.selfIndex].getFactionDays() >= 2L)
        {
          Graphics.of(gl).drawString(gl, "可以翻", 257, textY, 20, this.textPaint);
        }
        else
        {
          Graphics.of(gl).drawString(gl, "入帮当天不可以翻", 257, textY, 20, this.textPaint);
        }
        this.textPaint.setColor(-13261);
        this.textPaint.setTextSize(18.0F);
        Graphics.of(gl).drawString(gl, "" + this.turnsLeft, 702, 95, 3, this.textPaint);
        this.textPaint.setTextSize(15.0F);
        // Matches computeNextTime's refreshes at 01:00 plus steps of 8 hours.
        Graphics.of(gl).drawString(gl, "每日1 、9、17时刷新", 602, textY, 24, this.textPaint);
        
        if (this.tipsView != null)
        {
          Graphics.of(gl).drawString(gl, "帮派等级越高，可", 636, this.tipsView.getPosY() + this.tipsView.getBoxHeight() + 16, 20, this.textPaint);
          Graphics.of(gl).drawString(gl, "翻到的物品越好", 636, this.tipsView.getPosY() + this.tipsView.getBoxHeight() + 35, 20, this.textPaint);
        }
        
        this.textPaint.setColor(-1);
        if (this.tipsView != null) {
          this.tipsView.draw(gl);
        }
        // Burst phase: the animation is centred on the selected card and advances only on even
        // frameCounter values, so it runs at half the frame rate.
        if ((this.awaitingResult) && (this.flipAnimation != null))
        {
          this.flipAnimation.setPosition(this.cardSlots[this.selectedIndex].getPosX() + this.cardFrontImage.getWidth() / 2, this.cardSlots[this.selectedIndex].getPosY() + this.cardFrontImage.getHeight() / 2);
          this.flipAnimation.draw(gl);
          if (CityScene.frameCounter % 2 == 0) {
            this.flipAnimation.advance(true);
          }
          // On the last frame the animation rewinds and the phase ends; if a result is held, its
          // message is shown and the cooldown runs until the next refresh from computeNextTime.
          if (this.flipAnimation.getFrame() == this.flipAnimation.getFrameCount() - 1)
          {
            this.flipAnimation.setFrame(0);
            this.awaitingResult = false;
            if (this.rewardResult != null)
            {
              String message = buildRewardMessage(this.rewardResult, 1);
              this.rewardResult = null;
              MessageBox.show("提示", message, null);
              GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime = computeNextTime();
              startCooldown(GameData.getInstance().teamRoles[GameData.selfIndex].nextFlipTime - GameData.getServerTime());
            }
          }
        }
        if (this.flipping)
        {
          // Shrink phase: each frame takes 0.1 off flipScale and adds 0.1 to both stretch factors,
          // and the card front is drawn centred on its slot, flipScale × flipScaleX wide and
          // flipScaleY high. Near 0.1 the values are pinned to (0.1, 2, 2) and flipBack takes
          // over.
          if (this.flipScale >= 0.1D)
          {
            this.flipScale = ((float)(this.flipScale - 0.1D));
            this.flipScaleX = ((float)(this.flipScaleX + 0.1D));
            this.flipScaleY = ((float)(this.flipScaleY + 0.1D));
            if (this.flipScale <= 0.1D)
            {
              this.flipScale = 0.1F;
              this.flipScaleX = 2.0F;
              this.flipScaleY = 2.0F;
              this.flipping = false;
              this.flipBack = true;
            }
          }
          Image image = this.cardFrontImage;
          int width = this.cardFrontImage.getWidth();
          int height = this.cardFrontImage.getHeight();
          int slotX = this.cardSlots[this.selectedIndex].getPosX();
          int centerX = this.cardFrontImage.getWidth() / 2 + slotX;
          int slotY = this.cardSlots[this.selectedIndex].getPosY();
          image.drawScaled(gl, 0, 0, width, height, 0, centerX, this.cardFrontImage.getHeight() / 2 + slotY, 3, 255, this.flipScale * this.flipScaleX, this.flipScaleY);
        }
        if (this.flipBack)
        {
          // Grow phase: the back widens by 0.1 of flipScale per frame while its height falls from
          // 2. At 1 both are pinned, the card is unblocked, the reward is credited and its icon
          // set, the flipped row is logged in pendingRewards and the burst starts.
          if (this.flipScale < 1.0F)
          {
            this.flipScale = ((float)(this.flipScale + 0.1D));
            this.flipScaleY = ((float)(this.flipScaleY - 0.1D));
            if (this.flipScale >= 1.0F)
            {
              this.flipScale = 1.0F;
              this.flipScaleY = 1.0F;
              this.flipBack = false;
              this.blocked = false;
              this.awaitingResult = true;
              buildRewardMessage(this.rewardResult, 0);
              this.pendingRewards = CommonUtil.appendRow(this.pendingRewards, this.selectedSlots);
              this.selectedSlots = null;
            }
          }
          Image image = this.cardBackImage;
          // Sized by the front image so both halves of the turn share one box.
          int width = this.cardFrontImage.getWidth();
          int height = this.cardFrontImage.getHeight();
          int slotX = this.cardSlots[this.selectedIndex].getPosX();
          int centerX = this.cardFrontImage.getWidth() / 2 + slotX;
          int slotY = this.cardSlots[this.selectedIndex].getPosY();
          image.drawScaled(gl, 0, 0, width, height, 0, centerX, this.cardFrontImage.getHeight() / 2 + slotY, 3, 255, this.flipScale, this.flipScaleY);
        }
      }
    }
  }
  
  /**
   * While the panel is open every touch is consumed whether or not a child used it, and it returns
   * false only when closed. Children get the touch only when no request is pending and no flip
   * phase runs: the return button, the help button, then, in state 1, the prize list and the cards
   * in order, stopping at the first that takes it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    if (isOpen())
    {
      if (this.requestPending) {
        handled = true;
      } else if ((!this.flipBack) && (!this.flipping))
      {
        if (this.awaitingResult) {
          handled = true;
        } else if ((this.returnButton != null) && (this.returnButton.onTouchEvent(event))) {
          handled = true;
        } else if ((this.helpButton != null) && (this.helpButton.onTouchEvent(event))) {
          handled = true;
        } else {
          if (this.state == 1)
          {
            if ((this.tipsView != null) && (this.tipsView.onTouchEvent(event))) {
              return true;
            }
            for (int i = 0; (this.cardSlots != null) && (i < this.cardSlots.length); i++) {
              if ((this.cardSlots[i] != null) && (this.cardSlots[i].onTouchEvent(event))) {
                return true;
              }
            }
          }
          handled = true;
        }
      }
      else {
        handled = true;
      }
    }
    return handled;
  }
  
  /**
   * Drops both texture groups, clears the reward tables, the log and the pending result, and nulls
   * instance, so the next obtain builds a new panel.
   */
  @Override
  public void release()
  {
    App.getInstance().getImageCache().releaseGroup(getTextureFlag());
    App.getInstance().getImageCache().releaseGroup(-getTextureFlag());
    App.getInstance().getImageCache().releaseGroup(getTextureFlag());
    App.getInstance().getImageCache().releaseGroup(-getTextureFlag());
    this.rowLabels = ((String[][])null);
    this.colLabels = null;
    this.pendingRewards = ((int[][])null);
    this.slotRewards = ((int[][])null);
    this.rewardResult = null;
    instance = null;
  }
  
  /**
   * Marks the panel closed, sets EquipPanel's state to 1 and releases; it acts on the shared
   * instance, which release then clears.
   */
  @Override
  public void close()
  {
    instance.setClosed(true);
    EquipPanel.getInstance().state = 1;
    release();
  }
  
  /**
   * Builds the prize list for the player's faction level: the level's explain row gives reward
   * ids, and their names become the lines of a TextListPanel inside a 93×250 view at (657, 152).
   * With no explain row, tipsView keeps its previous value.
   */
  public void buildTips()
  {
    int[] rewardIdList = getExplainParams(GameData.getInstance().teamRoles[GameData.selfIndex].faction.level);
    String[] names;
    if (rewardIdList != null)
    {
      names = null;
      for (int i = 0; i < rewardIdList.length; i++) {
        names = GameUtil.appendString(names, getRewardName(rewardIdList[i]));
      }
    }
    else
    {
      names = null;
    }
    if (names != null)
    {
      this.tipsView = new ButtonListener(getHostContext());
      this.tipsView.setSize(93, 250);
      this.tipsView.setSpacing(0);
      this.tipsView.setPosition(657, 152);
      
      this.tipsList = new TextListPanel(this, getHostContext(), names, rewardIdList);
      this.tipsView.setContent(this.tipsList);
      this.textPaint.setTextSize(15.0F);
    }
  }
  
  /**
   * Asks for the prize info with short 1925 and the user id as UTF, answered by the same
   * FlipHttpListener as flips; requestPending is handled as in sendFlipRequest.
   */
  public void requestPrizeInfo()
  {
    try
    {
      this.requestPending = true;
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      out.writeShort(1925);
      String str;
      if (GameData.userId != null) {
        str = GameData.userId;
      } else {
        str = "";
      }
      out.writeUTF(str);
      NetRequest.send(1925, byteStream.toByteArray(), new FlipHttpListener(this), "发送获取获奖的信息", false, true);
    }
    catch (IOException e)
    {
      this.requestPending = false;
      e.printStackTrace();
    }
  }
  
  /**
   * Creates the panel's FlipPushListener on first call and keeps it until resetInstance drops it.
   */
  public FlipPushListener getRewardDialog()
  {
    if (this.rewardDialog == null) {
      this.rewardDialog = new FlipPushListener(this);
    }
    return this.rewardDialog;
  }
}
