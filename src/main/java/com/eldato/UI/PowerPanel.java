/*
 * Draws the city HUD strip and the folding function menus. The strip shows the player's head,
 * level, VIP level, an experience ring, stamina, three currency values and total combat power. The
 * bottom and right menus take their icon arrays from CityScene. drawFrame loads images once, then
 * each frame checks the quick-add stamina countdown, draws the strip and the menus, and overlays
 * the power-detail or quick-add panel when flagged. onTouchEvent maps taps to the hit rectangles
 * that the drawing recorded. A static function table read from a data file feeds the FunctionItem
 * objects in CityScene.salaryAwards; the static helpers filter these into per-layout arrays, and
 * the setters carry their flags up to parent entries.
 */
package com.eldato.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.HeartMethod;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.UI.NoteView;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.util.Objects;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Only one panel exists at a time. The constructor stores itself in instance, and getInstance
 * reuses it until releaseAll clears it, so the static helpers and listeners all reach the same
 * object through getCurrent.
 */
public class PowerPanel extends Widget {
   private String startTime;
   private String endTime;
   /**
    * Milliseconds between quick-add stamina ticks; 300000 is five minutes until loadQuickAddConfig
    * replaces it with the spacetime value.
    */
   private long quickAddInterval = 300000L;
   private String title;
   private String note;
   private NoteView noteView;
   private ButtonListener noteScroll;
   private Button2 closeButton;
   private Button2 quickCloseButton;
   /**
    * Overlay flags set by tapping areas 7 and 8. While either is true, drawFrame draws the centred
    * panel, and onTouchEvent swallows every touch that its close button or note scroller does not
    * take.
    */
   boolean showPowerDetail;
   boolean showQuickAddPanel;
   private Image levelIcon;
   private Image vipIcon;
   private Image valueBackground;
   private Image strengthIcon;
   private Image yuanLingIcon;
   private Image yuanBaoIcon;
   private Image shuiWenIcon;
   private IconButton vipBadge;
   private Image vipBadgeImage;
   private Paint arcPaint;
   private RectF arcBounds;
   private Image progressBitmap;
   private static PowerPanel instance;
   /**
    * Parallel arrays filled by loadFunctionData in data-file row order. functionIds drives the
    * lookups in getFunctionIcon and initFunctions, and clearFunctionData nulls all of them
    * together.
    */
   static String[] functionNames;
   static String[] functionIcons;
   public static int[] functionIds;
   public static int[][][] functionSubItems;
   static byte[] functionFlags;
   static int[] functionCosts;
   static byte[][] functionRequirements;
   static int[] functionLevels;
   static String[][] functionExtras;
   /**
    * Starting scroll velocity used by resetScroll. Being negative, it first moves the menus
    * backwards, until the per-frame step of scrollRange / scrollDivisor (24) turns the motion
    * around.
    */
   private int startY = -210;
   /**
    * 0 until loadImages has run, then -1; drawFrame draws nothing while it is still 0 or above.
    */
   private byte stage;
   private int screenWidth;
   private int screenHeight;
   private int scrollX;
   private int scrollY;
   private IconButton rightMenu;
   private IconButton foldedMenu;
   private Image foldButtonImage;
   private Image unfoldButtonImage;
   /**
    * Also sets the slide distance: drawDownMenu stops at (frameLimit + iconSpacing) *
    * scrollDivisor, that is 650 pixels from the corner, and the slot formulas divide the span by
    * it.
    */
   private int scrollDivisor = 10;
   public int scrollVelocity;
   private int scrollRange = 240;
   public int scrollStep;
   public boolean leftOpening;
   public boolean rightOpening;
   /**
    * Frames counted after the slide stops. The animated reordering in drawDownMenu and
    * drawRightMenu starts only once the count reaches 10, and resetScroll sets both back to 0.
    */
   private byte leftIdleTicks;
   private byte rightIdleTicks;
   /**
    * 1 draws the folded toggle button; 2 draws the unfolded toggle with both icon rows; 3, set by
    * setModeDetail, draws neither the strip nor any menu.
    */
   public int menuMode;
   public boolean hidden;
   private Image panelBackground;
   /**
    * Non-null while a quick-add countdown is registered with DialogManager; drawPowerPanel also
    * switches the quick-add title colour on it.
    */
   public Countdown quickAddTimer;
   public FadeHighlight tipView;
   /**
    * Fill and outline colours for the bordered stamina, level and VIP texts.
    */
   private int plainColor = -1;
   private int shadowColor = -16777216;
   /**
    * Number of tappable areas in the strip. initButtons raises it to 8 when quick add is enabled,
    * so that hitRects has a slot for the title.
    */
   private int hitCount = 7;
   /**
    * Each entry is {x, y, width, height}. drawPowerPanel builds an entry when it is null, and
    * clearHitRects nulls them all again, so the tap areas follow the last measured text widths.
    */
   private int[][] hitRects;
   /**
    * Pulse state for the experience ring: fadeAlpha moves by fadeStep each frame, and alphaFadeUp
    * flips at 100 and at 255.
    */
   private boolean alphaFadeUp;
   /**
    * Absolute server times in milliseconds bounding the quick-add window, set by parseQuickAddTime
    * and 0 until then.
    */
   private long quickAddStartTime;
   private long quickAddEndTime;
   private boolean quickAddEnabled = false;
   private int fadeAlpha = 200;
   private int fadeStep = 10;
   /**
    * Sum of the measured item widths. drawPowerPanel computes it only while it is 0, and
    * clearHitRects resets it; it places the right edge of the value background.
    */
   private int panelWidth;
   private String combatPowerText;
   /**
    * Id of the page last opened through this panel. Only while it is 0 or less does onTouchEvent
    * hand taps to the strip and the menus.
    */
   public static int currentMenu;
   private static final String logTag = PowerPanel.class.getSimpleName() + " ";
   private final byte initialFrame;
   /**
    * lastAngle keeps the sweep used for the cached ring bitmap, so the bitmap is redrawn only when
    * the experience fraction changes. firstFrame makes the first call just record the angle.
    */
   float lastAngle;
   boolean firstFrame;
   float sweepAngle;
   private byte frameLimit;
   /**
    * Set to request a fresh combat power text. drawPowerPanel then also clears every hit rectangle
    * and the measured width, because text of a new width moves every item placed after it.
    */
   public static boolean needsRefresh = true;
   public static byte iconSpacing = 5;
   /** The height of a function icon's row in the city's top function bar (the notices). */
   public static int itemHeight = 40;
   static byte spacing = 10;
   private Paint textPaint;

   /**
    * The body runs only while stage is 0. It loads the icons, builds the VIP badge with a 2500 ms
    * blink, and creates the toggle and close buttons. It then sets stage to -1 so that later
    * frames skip it. loadFoldImages must come before setupMenus, because the toggle buttons are
    * built from those two images.
    */
   private void loadImages() {
      if (this.stage >= 0 && this.stage == 0) {
         this.loadFoldImages();
         this.vipIcon = ImageLoader.loadImage("/ui/menu_icon_vip.png", getLimit());
         this.valueBackground = ImageLoader.loadImage("/ui/menu_bg58.png", getLimit());
         this.strengthIcon = ImageLoader.loadImage("/ui/menu_icon_tl.png", getLimit());
         this.yuanLingIcon = ImageLoader.loadImage("/ui/menu_icon_yl.png", getLimit());
         this.yuanBaoIcon = ImageLoader.loadImage("/ui/menu_icon_yb.png", getLimit());
         this.shuiWenIcon = ImageLoader.loadImage("/ui/menu_icon_sw.png", getLimit());
         // The head image of the player's own role serves as the level icon; its size sets the
         // strip's left offset and the VIP icon position.
         this.levelIcon = GameData.getInstance().teamRoles[GameData.selfIndex].loadHeadImage(getLimit());
         this.vipBadgeImage = ImageLoader.loadImage("/ui/menu_icon_vip02.png", getLimit());
         this.vipBadge = new IconButton(App.getInstance().getActivity());
         this.vipBadge.setImage(this.vipBadgeImage);
         this.vipBadge.setBlink(true);
         this.vipBadge.setBlinkTime(2500L);
         // These calls go through the static instance, which the constructor set to this same
         // object.
         instance.setupMenus();
         instance.initButtons();
         this.stage = -1;
      }
   }

   private void initButtons() {
      this.textPaint = GameUtil.createPaint();
      this.textPaint.setTextSize(15.0F);
      this.textPaint.setColor(-1);
      this.textPaint.setFakeBoldText(true);
      // hitRects is sized from hitCount on the next line, so the count must be raised first; with
      // seven slots, the quick-add branches of drawPowerPanel would index past the end.
      if (this.quickAddEnabled) {
         this.hitCount = 8;
      }

      this.hitRects = new int[this.hitCount][];
      this.panelBackground = ImageLoader.loadImage("/ui/menu_jhbg03.png", getLimit());
      this.closeButton = CommonUtil.createButton(this.getAppContext(), this.closeButton, "", ImageLoader.loadImage("/btn/menu_close.png", getLimit()), ImageLoader.loadImage("/btn/menu_closepress.png", getLimit()));
      // drawFrame draws this button only over the power-detail panel, and onTouchEvent offers
      // touches to it only then.
      this.closeButton.setListener(new ClosePanelListener(this));
      if (this.quickAddEnabled) {
         this.quickCloseButton = CommonUtil.createButton(this.getAppContext(), this.quickCloseButton, "", ImageLoader.loadImage("/btn/menu_close.png", getLimit()), ImageLoader.loadImage("/btn/menu_closepress.png", getLimit()));
         this.quickCloseButton.setListener(new ClearHFlagListener(this));
         this.tipView = new FadeHighlight(this);
         this.loadQuickAddConfig();
      }

   }

   /**
    * Starts folded (mode 1), then builds both toggle buttons and attaches their listeners.
    */
   private void setupMenus() {
      this.menuMode = 1;
      this.createFoldButtons();
      this.bindFoldListeners();
   }

   private void createFoldButtons() {
      // createFlexibleListView receives the current field and returns the button to keep.
      // rightMenu is the toggle shown in mode 2 and the anchor the icon rows slide towards;
      // foldedMenu is shown in mode 1.
      this.rightMenu = CommonUtil.createFlexibleListView(this.getAppContext(), this.rightMenu, this.foldButtonImage);
      this.foldedMenu = CommonUtil.createFlexibleListView(this.getAppContext(), this.foldedMenu, this.unfoldButtonImage);
   }

   private void bindFoldListeners() {
      this.rightMenu.setListener(new PressStateListener(this));
      this.foldedMenu.setListener(new TouchInteractListener(this));
   }

   private void loadFoldImages() {
      this.foldButtonImage = ImageLoader.loadImage("/ui/menu_foldbtn.png", getLimit());
      this.unfoldButtonImage = ImageLoader.loadImage("/ui/menu_unfoldbtn.png", getLimit());
   }

   /**
    * Rewinds the slide for a fresh unfold: step 240 / 10 = 24, velocity -210, and both positions
    * back at the corner. Each frame, drawDownMenu adds the step to the velocity and the velocity
    * to the positions. With these numbers, the velocity turns positive after nine frames, and the
    * positions reach the target 650 pixels from the corner on the twelfth frame.
    */
   private void resetScroll() {
      this.screenWidth = Graphics.getScreenWidth() - 72;
      this.scrollStep = this.scrollRange / this.scrollDivisor;
      this.scrollVelocity = this.startY;
      this.scrollX = this.screenWidth;
      this.scrollY = this.screenHeight;
      this.leftIdleTicks = 0;
      this.rightIdleTicks = 0;
   }

   /**
    * Reads the quick-add settings only while startTime is empty, so the file is parsed once per
    * panel. The keys are starttime and endtime as H:M:S, spacetime in milliseconds, title and
    * note. The times are turned into server-time bounds at once.
    */
   private void loadQuickAddConfig() {
      if (CommonUtil.isEmpty(this.startTime)) {
         String config = GameUtil.readTextFile("/data/quickaddpower.txt");
         this.startTime = GameUtil.getValue(config, "starttime");
         this.endTime = GameUtil.getValue(config, "endtime");
         this.quickAddInterval = GameUtil.parseLong(GameUtil.getValue(config, "spacetime"));
         this.title = GameUtil.getValue(config, "title");
         this.note = GameUtil.getValue(config, "note");
         this.parseQuickAddTime();
      }
   }

   /**
    * Nulls the whole function table so that loadFunctionData will rebuild it; both
    * loadFunctionData and releaseAll call it.
    */
   private static void clearFunctionData() {
      functionIds = null;
      functionNames = null;
      functionIcons = null;
      functionFlags = null;
      functionLevels = null;
      functionSubItems = (int[][][])null;
      functionCosts = null;
      functionRequirements = (byte[][])null;
      functionExtras = (String[][])null;
   }

   /**
    * Creates the panel on first use. Every call, whether the panel is new or not, also makes it
    * non-modal and showing, so callers such as initFunctions show the panel as a side effect.
    */
   public static PowerPanel getInstance(Context context) {
      if (instance == null) {
         instance = new PowerPanel(context);
      }

      instance.setModal(false);
      instance.setShowing(true);
      return instance;
   }

   /**
    * Occupies a 70-pixel strip across the bottom of the screen. The menu corner sits 72 pixels in
    * from the right and bottom edges, and the toggle buttons are drawn there.
    */
   private PowerPanel(Context context) {
      super(context);
      this.initialFrame = 5;
      this.firstFrame = true;
      this.sweepAngle = 0.0F;
      this.screenWidth = Graphics.getScreenWidth() - 72;
      this.screenHeight = Graphics.getScreenHeight() - 72;
      this.frameLimit = 60;
      instance = this;
      this.setPosition(0, Graphics.getScreenHeight() - 70);
      this.setSize(Graphics.getScreenWidth(), 70);
   }

   /**
    * Lays the strip out left to right: stamina, the optional quick-add title, the three currency
    * values and total power. Each item is placed 15 pixels after the previous item's hit
    * rectangle. Then the head, level, VIP icon and experience ring are drawn at the left. Because
    * each x comes from the rectangle before it, the rectangles also serve as the layout cache, and
    * nulling them forces a new layout.
    */
   private void drawPowerPanel(GL10 gl, int x, int y) {
      this.textPaint.setTextSize(15.0F);
      // Items start 20 pixels inside the head's right edge, so the head overlaps the start of the
      // strip.
      int left = this.levelIcon.getWidth() + x - 20;
      int centerY = y + 3 + this.valueBackground.getHeight() / 2;
      int rowHeight = this.valueBackground.getHeight() + 3;
      String staminaText = GameData.getInstance().getEnergy() + "/" + (int)GameData.energyThreshold;
      // The combat power sum is formatted only on refresh, not every frame. Clearing the hit
      // rectangles here makes every later item measure itself against the new text.
      if (needsRefresh || this.combatPowerText == null) {
         getCurrent().clearHitRects();
         this.combatPowerText = CommonUtil.formatChineseNumberSimple((long)GameData.getInstance().sumPower(GameData.getInstance().teamRoles));
         needsRefresh = false;
      }

      // Stamina adds its icon width, 10 and its text width. Each currency and the power item add
      // the same parts plus 15 for the gap before them. The quick-add title adds its width plus
      // 10.
      if (this.panelWidth == 0) {
         this.panelWidth += this.strengthIcon.getWidth() + 10 + GameUtil.getStringWidth(this.textPaint, staminaText);
         if (this.quickAddEnabled) {
            this.panelWidth += GameUtil.getStringWidth(this.textPaint, this.title) + 10;
         }

         this.panelWidth += this.yuanLingIcon.getWidth() + 15 + 10 + GameData.getInstance().moneyView.getTextWidth();
         this.panelWidth += this.yuanBaoIcon.getWidth() + 15 + 10 + GameData.getInstance().coinView.getTextWidth();
         this.panelWidth += this.shuiWenIcon.getWidth() + 15 + 10 + GameData.getInstance().reputationView.getTextWidth();
         this.panelWidth += GameUtil.getStringWidth(this.textPaint, "总战力") + 15 + 10 + GameUtil.getStringWidth(this.textPaint, this.combatPowerText);
      }

      // Drawn first so the icons and texts lie over it; its x is panelWidth past the item start,
      // plus a 30-pixel margin.
      this.valueBackground.draw(gl, this.panelWidth + left + 30, centerY, 10);
      this.strengthIcon.draw(gl, left, centerY, 6);
      int textX = this.strengthIcon.getWidth() + left + 10;
      Graphics.getRenderer(gl).drawBorderText(gl, staminaText, textX, centerY, this.plainColor, this.shadowColor, 1, 6, this.textPaint);
      // hit rectangles: 0/1 level and VIP, 2..4 currencies, 5 stamina, 6 combat power, 7 quick add
      if (this.hitRects[5] == null) {
         this.hitRects[5] = new int[]{left, y, this.strengthIcon.getWidth() + 10 + GameUtil.getStringWidth(this.textPaint, staminaText), rowHeight};
      }

      if (this.quickAddEnabled) {
         // The title follows the stamina rectangle by 10 pixels. Its colour differs while the
         // quick-add countdown exists.
         int titleX = this.hitRects[5][0] + this.hitRects[5][2] + 10;
         if (this.quickAddTimer != null) {
            this.textPaint.setColor(-65536);
         } else {
            this.textPaint.setColor(-6450035);
         }

         Graphics.getRenderer(gl).drawText(gl, this.title, titleX, centerY - 1, 6, this.textPaint);
         if (this.hitRects[7] == null) {
            this.hitRects[7] = new int[]{titleX, y, GameUtil.getStringWidth(this.textPaint, this.title), rowHeight};
         }

         if (this.tipView != null) {
            this.tipView.draw(gl, textX + 15, centerY + 15);
         }
      }

      // The first currency follows the stamina item, or the title when quick add is enabled. For
      // example, a stamina rectangle at x 80 that is 60 wide puts the first currency at 155.
      int itemX = this.hitRects[5][0] + this.hitRects[5][2] + 15;
      if (this.quickAddEnabled) {
         itemX = this.hitRects[7][0] + this.hitRects[7][2] + 15;
      }

      this.yuanLingIcon.draw(gl, itemX, centerY, 6);
      GameData.getInstance().moneyView.draw(gl, itemX + this.yuanLingIcon.getWidth() + 10, centerY, 6);
      if (this.hitRects[2] == null) {
         this.hitRects[2] = new int[]{itemX, y, this.yuanLingIcon.getWidth() + 10 + GameData.getInstance().moneyView.getTextWidth(), rowHeight};
      }

      itemX = this.hitRects[2][0] + this.hitRects[2][2] + 15;
      this.yuanBaoIcon.draw(gl, itemX, centerY, 6);
      GameData.getInstance().coinView.draw(gl, itemX + this.yuanBaoIcon.getWidth() + 10, centerY, 6);
      if (this.hitRects[3] == null) {
         this.hitRects[3] = new int[]{itemX, y, this.yuanBaoIcon.getWidth() + 10 + GameData.getInstance().coinView.getTextWidth(), rowHeight};
      }

      itemX = this.hitRects[3][0] + this.hitRects[3][2] + 15;
      this.shuiWenIcon.draw(gl, itemX, centerY, 6);
      GameData.getInstance().reputationView.draw(gl, itemX + this.shuiWenIcon.getWidth() + 10, centerY, 6);
      if (this.hitRects[4] == null) {
         this.hitRects[4] = new int[]{itemX, y, this.shuiWenIcon.getWidth() + 10 + GameData.getInstance().reputationView.getTextWidth(), rowHeight};
      }

      itemX = this.hitRects[4][0] + this.hitRects[4][2] + 15;
      this.textPaint.setColor(-256);
      Graphics.getRenderer(gl).drawText(gl, "总战力", itemX, centerY, 6, this.textPaint);
      Graphics.getRenderer(gl).drawText(gl, this.combatPowerText, itemX + GameUtil.getStringWidth(this.textPaint, "总战力") + 10, centerY, 6, this.textPaint);
      if (this.hitRects[6] == null) {
         this.hitRects[6] = new int[]{itemX, y, GameUtil.getStringWidth(this.textPaint, "总战力") + 10 + GameUtil.getStringWidth(this.textPaint, this.combatPowerText), rowHeight};
      }

      // Head, level and VIP are drawn after the values, so they cover the overlapped start of the
      // strip.
      this.levelIcon.draw(gl, x, y, 20);
      int levelX = this.levelIcon.getWidth() + x - 27;
      int levelY = y + 64;
      Graphics.getRenderer(gl).drawBorderText(gl, "" + GameData.getInstance().teamRoles[GameData.selfIndex].getLevel(), levelX, levelY, this.plainColor, this.shadowColor, 1, 3, this.textPaint);
      int vipX = this.levelIcon.getWidth() / 2 + x - 10;
      int vipY = this.levelIcon.getHeight() + y - 10;
      this.vipIcon.draw(gl, vipX, vipY, 3);
      Graphics.getRenderer(gl).drawBorderText(gl, "" + GameData.getInstance().vipLevel, this.vipIcon.getWidth() / 2 + vipX - 20, vipY, -898, this.shadowColor, 1, 3, this.textPaint);
      boolean showBadge;
      // For channel 161 below level 5 the badge is not drawn; openPageByType applies the same
      // level rule before opening page 45.
      if (App.channelId.equals("161") && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < 5) {
         showBadge = false;
      } else {
         showBadge = true;
      }

      if (showBadge) {
         this.vipBadge.setPosition(x + 1, vipY - this.vipBadgeImage.getHeight() / 2 - 8);
         this.vipBadge.drawFrame(gl);
      }

      // Slot 0 is a fixed 95 by 74 box at the head. Slot 1 is the VIP icon's box, centred on vipX
      // and vipY.
      if (this.hitRects[0] == null) {
         this.hitRects[0] = new int[]{x, y, 95, 74};
      }

      if (this.hitRects[1] == null) {
         this.hitRects[1] = new int[]{vipX - this.vipIcon.getWidth() / 2, vipY - this.vipIcon.getHeight() / 2, this.vipIcon.getWidth(), this.vipIcon.getHeight()};
      }

      // Pulses the ring alpha by 10 per frame between 100 and 255. The bounds are tested before
      // the step, so from 200 the alpha falls to 100 over ten frames, then turns and climbs.
      if (this.fadeAlpha <= 100) {
         this.fadeAlpha = 100;
         this.alphaFadeUp = true;
      }

      if (this.fadeAlpha >= 255) {
         this.fadeAlpha = 255;
         this.alphaFadeUp = false;
      }

      if (this.alphaFadeUp) {
         this.fadeAlpha += this.fadeStep;
      } else {
         this.fadeAlpha -= this.fadeStep;
      }

      this.drawProgressRing(gl, levelX, levelY, this.fadeAlpha);
   }

   /**
    * Draws the experience fraction as a clockwise arc starting at Canvas angle 270, the top. The
    * arc is cached as a 50 by 50 texture and rebuilt only when the angle changes. For example, 250
    * of 1000 experience gives 90 degrees, a quarter circle. A level-up requirement of 0 or less
    * gives an empty ring.
    */
   private void drawProgressRing(GL10 gl, int x, int y, int alpha) {
      if (GameData.getInstance().teamRoles[GameData.selfIndex].getCurrentLvUpExp() <= 0L) {
         this.sweepAngle = 0.0F;
      } else {
         this.sweepAngle = (float)GameData.getInstance().teamRoles[GameData.selfIndex].getExp() / GameData.getInstance().teamRoles[GameData.selfIndex].getCurrentLvUpExp() * 360.0F;
         // When the computed angle is 0 although some experience exists, one degree is drawn
         // instead, so progress stays visible.
         if (this.sweepAngle == 0.0F && GameData.getInstance().teamRoles[GameData.selfIndex].getExp() > 0L) {
            this.sweepAngle = 1.0F;
         }
      }

      if (this.firstFrame) {
         this.lastAngle = this.sweepAngle;
         this.firstFrame = false;
      } else {
         // After the first frame, a sweep of 360 or more is shown as an empty ring; the first
         // frame keeps the angle it computed.
         if (this.sweepAngle >= 360.0F) {
            this.sweepAngle = 0.0F;
         }

         // The old texture is released before the reference is dropped, which frees its GL memory;
         // the null then triggers the rebuild below.
         if (this.lastAngle != this.sweepAngle) {
            this.lastAngle = this.sweepAngle;
            if (this.progressBitmap != null) {
               this.progressBitmap.release(gl);
            }

            this.progressBitmap = null;
         }
      }

      if (this.progressBitmap == null) {
         Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
         Canvas canvas = new Canvas(bitmap);
         canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
         if (this.arcBounds == null) {
            // The arc box runs from 5 to 46 on both axes inside the 50-pixel bitmap, leaving room
            // for the 3-pixel stroke. The box and the paint are built once.
            this.arcBounds = new RectF((bitmap.getWidth() - 40) / 2, (bitmap.getHeight() - 40) / 2, (bitmap.getWidth() + 42) / 2, (bitmap.getHeight() + 42) / 2);
            this.arcPaint = new Paint();
            this.arcPaint.setAntiAlias(true);
            this.arcPaint.setDither(true);
            this.arcPaint.setColor(2013200384);
            this.arcPaint.setStyle(Paint.Style.STROKE);
            this.arcPaint.setStrokeJoin(Paint.Join.ROUND);
            this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
            this.arcPaint.setStrokeWidth(3.0F);
         }

         this.arcPaint.setColor(-10947303);
         canvas.drawArc(this.arcBounds, 270.0F, this.sweepAngle, false, this.arcPaint);
         this.progressBitmap = Graphics.createImage(bitmap);
      }

      this.progressBitmap.drawAlpha(gl, x, y, 3, alpha, 1.0D, 1.0D);
   }

   /**
    * Returns the unlocked items of one layout type, sorted by GameUtil.sortArray with key 0. It
    * returns null when the input is null or nothing matches. refreshFunctionLists calls it with
    * types 0, 3, 1 and 2.
    */
   public static FunctionItem[] filterOpenFunctions(FunctionItem[] items, int layoutType) {
      FunctionItem[] result = null;
      if (items != null) {
         Vector list = new Vector();

         for(int i = 0; i < items.length; ++i) {
            if (items[i].layoutType == layoutType && items[i].unlocked) {
               list.addElement(items[i]);
            }
         }

         if (list.size() > 0) {
            result = new FunctionItem[list.size()];
            list.copyInto(result);
            GameUtil.sortArray(result, 0);
         } else {
            result = null;
         }
      }

      return result;
   }

   /**
    * Adds the item by identity if it is absent, and returns the array to keep. A null array
    * becomes a one-element array; otherwise the result is a copy one element longer, re-sorted.
    * When the item is already present, the same array comes back unchanged, so callers must always
    * store the returned value.
    */
   public static FunctionItem[] addFunction(FunctionItem[] items, FunctionItem item) {
      int index = -1;

      for(int i = 0; items != null && i < items.length; ++i) {
         if (items[i] == item) {
            index = i;
            break;
         }
      }

      if (index < 0) {
         if (items == null) {
            items = new FunctionItem[]{item};
         } else {
            FunctionItem[] grown = new FunctionItem[items.length + 1];
            System.arraycopy(items, 0, grown, 0, items.length);
            grown[grown.length - 1] = item;
            GameUtil.sortArray(grown, 0);
            items = grown;
         }
      }

      return items;
   }

   /**
    * Slides the bottom icon row in and, once it has settled, animates newly unlocked icons. Each
    * frame adds scrollStep to scrollVelocity and the velocity to scrollX and scrollY. When the
    * motion is forward and reaches the target, the positions snap to it and the step and velocity
    * drop to 0. On that settling frame, each settled item's stage becomes the number of animating
    * items after it, which is how many slots it must still slide.
    */
   private void drawDownMenu(GL10 gl) {
      boolean settled = true;
      int index = 0;
      if (CityScene.getInstance().anims4 != null) {
         int stepX = this.frameLimit + iconSpacing;
         int stepY = this.frameLimit + iconSpacing;
         int targetX = this.screenWidth - stepX * this.scrollDivisor;
         int targetY = this.screenHeight - stepY * this.scrollDivisor;
         this.scrollVelocity += this.scrollStep;
         this.scrollX += this.scrollVelocity;
         this.scrollY += this.scrollVelocity;
         if (this.scrollX >= targetX && this.scrollVelocity > 0) {
            this.scrollX = targetX;
            this.scrollY = targetY;
            this.scrollStep = 0;
            this.scrollVelocity = 0;

            // Example with animating flags F, T, F, T: item 0 gets stage 2, item 2 gets stage 1,
            // and the two animating items keep their stage.
            for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
               if (!CityScene.getInstance().anims4[i].animating) {
                  CityScene.getInstance().anims4[i].stage = 0;

                  for(int next = i + 1; next < CityScene.getInstance().anims4.length; ++next) {
                     if (CityScene.getInstance().anims4[next].animating) {
                        CityScene.getInstance().anims4[i].stage++;
                     }
                  }
               }
            }

            for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
               DebugLog.verboseCall(logTag, "paintDownMenu", "下面功能num=" + CityScene.getInstance().anims4[i].id + ","
                     + CityScene.getInstance().anims4[i] + ",isopen=" + CityScene.getInstance().anims4[i].unlocked
                     + ",new=" + CityScene.getInstance().anims4[i].animating + ",newOpenCountAfterSelfIcon="
                     + CityScene.getInstance().anims4[i].stage);
            }

            if (CityScene.getInstance().anims5 != null) {
               for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
                  if (!CityScene.getInstance().anims5[i].animating) {
                     CityScene.getInstance().anims5[i].stage = 0;

                     for(int next = i + 1; next < CityScene.getInstance().anims5.length; ++next) {
                        if (CityScene.getInstance().anims5[next].animating) {
                           CityScene.getInstance().anims5[i].stage++;
                        }
                     }
                  }
               }

               for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
                  DebugLog.verboseCall(logTag, "paintDownMenu", "右面功能num=" + CityScene.getInstance().anims5[i].id + ","
                        + CityScene.getInstance().anims5[i] + ",isopen=" + CityScene.getInstance().anims5[i].unlocked
                        + ",new=" + CityScene.getInstance().anims5[i].animating + ",newOpenCountAfterSelfIcon="
                        + CityScene.getInstance().anims5[i].stage);
               }
            }

            // Once the slide settles after an award was received, a pending unlock whose parent is
            // in layout 0 or 3 is marked open on both itself and its parent. With a tutorial, the
            // guide starts and the item stays, with functionPending set; otherwise bgAnim is
            // cleared. Both opening flags and awardReceived are then reset, so this block runs
            // once.
            if (CityScene.getInstance().bgAnim != null && CityScene.getInstance().awardReceived && (CityScene.getInstance().bgAnim.getStatus() == 2 || CityScene.getInstance().bgAnim.getStatus() == 5)) {
               FunctionItem parent = getCurrent().findFunction(CityScene.getInstance().bgAnim.parentId);
               if (parent != null && (parent.layoutType == 0 || parent.layoutType == 3)) {
                  getCurrent().setFunctionOpen(CityScene.getInstance().bgAnim.id, true);
                  getCurrent().setFunctionOpen(CityScene.getInstance().bgAnim.parentId, true);
                  if (CityScene.getInstance().bgAnim.hasTutorial) {
                     DebugLog.verboseCall(logTag, "checkStartTeachIng", "有教学，打开教学c");
                     GuideManager.startGuide(CityScene.getInstance().bgAnim.id);
                     CityScene.getInstance().bgAnim.animating = false;
                     CityScene.getInstance().functionPending = true;
                  } else {
                     CityScene.getInstance().bgAnim = null;
                  }

                  this.leftOpening = false;
                  this.rightOpening = false;
                  CityScene.getInstance().awardReceived = false;
               }
            }
         }

         int count = 0;

         for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
            ++count;
         }

         int baseX = this.scrollX;
         // Places the row between the slid position and the toggle button: firstX keeps
         // (scrollDivisor - count) tenths of the span, and gap splits the rest into count slots.
         // Example: with the button at 1208, scrollX at 558 and 4 icons, firstX = 558 + 650 * 6 /
         // 10 = 948 and gap = 260 / 4 = 65.
         int firstX = (this.rightMenu.getPosX() - this.scrollX) * (this.scrollDivisor - count) / this.scrollDivisor + baseX;
         int gap = (this.rightMenu.getPosX() - firstX) / count;
         boolean staticLayout;
         // The animated reorder runs only while leftOpening is set and the slide has stopped, and
         // only after ten idle frames; otherwise the static layout below is drawn.
         if (!this.leftOpening) {
            staticLayout = true;
         } else if (this.scrollVelocity == 0 && this.scrollStep == 0) {
            ++this.leftIdleTicks;
            if (this.leftIdleTicks < 10) {
               staticLayout = true;
            } else {
               this.leftIdleTicks = 10;
               staticLayout = false;
            }
         } else {
            staticLayout = true;
         }

         if (!staticLayout) {
            for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
               int itemX = firstX + i * gap;
               if (!CityScene.getInstance().anims4[i].animating) {
                  // A settled item with stage above 0 is drawn stage slots to the right of its own
                  // slot and moves left 10 pixels a frame. Each time sortIndex reaches gap, the
                  // item has crossed one slot, and its stage drops by one. With a gap of 65, each
                  // slot takes seven frames.
                  if (CityScene.getInstance().anims4[i].stage > 0) {
                     int movingX = (CityScene.getInstance().anims4[i].stage + i) * gap + firstX - CityScene.getInstance().anims4[i].sortIndex;
                     CityScene.getInstance().anims4[i].sortIndex += 10;
                     if (CityScene.getInstance().anims4[i].sortIndex >= gap) {
                        // When the item reaches a slot and the next item is no longer moving, the
                        // animating item at index stage + i, the slot just vacated, is told to
                        // fade in.
                        if (i + 1 < CityScene.getInstance().anims4.length
                              && CityScene.getInstance().anims4[i + 1].stage <= 0
                              && CityScene.getInstance().anims4[i].stage + i < CityScene.getInstance().anims4.length
                              && CityScene.getInstance().anims4[CityScene.getInstance().anims4[i].stage + i].animating) {
                           DebugLog.verboseCall(logTag, "paintMenu", "aaanum=" + CityScene.getInstance().anims4[CityScene.getInstance().anims4[i].stage + i].id);
                           CityScene.getInstance().anims4[CityScene.getInstance().anims4[i].stage + i].fadingIn = true;
                        }

                        CityScene.getInstance().anims4[i].stage--;
                        CityScene.getInstance().anims4[i].sortIndex = 0;
                        if (CityScene.getInstance().anims4[i].stage <= 0) {
                           CityScene.getInstance().anims4[i].stage = 0;
                        }
                     }

                     CityScene.getInstance().anims4[i].draw(gl, movingX, this.screenHeight);
                  } else {
                     CityScene.getInstance().anims4[i].draw(gl, itemX, this.screenHeight);
                  }
               } else {
                  // An animating first item with no animating item after it fades in at once,
                  // since no slide will trigger its fade.
                  if (i == 0) {
                     int next = 1;

                     while(true) {
                        boolean noneNew;
                        if (next < CityScene.getInstance().anims4.length) {
                           if (!CityScene.getInstance().anims4[next].animating) {
                              ++next;
                              continue;
                           }

                           noneNew = false;
                        } else {
                           noneNew = true;
                        }

                        if (noneNew) {
                           CityScene.getInstance().anims4[i].fadingIn = true;
                        }
                        break;
                     }
                  }

                  // Animating items stay hidden until fadingIn is set, which leaves their slot
                  // empty during the slide.
                  if (CityScene.getInstance().anims4[i].fadingIn) {
                     CityScene.getInstance().anims4[i].draw(gl, itemX, this.screenHeight);
                  }
               }
            }

            // leftOpening is cleared once no item is animating and none holds an unlockAnim, which
            // returns the row to the static layout.
            for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
               if (CityScene.getInstance().anims4[i].animating) {
                  settled = false;
                  break;
               }

               if (CityScene.getInstance().anims4[i].unlockAnim != null) {
                  settled = false;
                  break;
               }
            }

            if (settled) {
               this.leftOpening = false;
            }

            return;
         }

         int closedCount = 0;

         for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
            if (!CityScene.getInstance().anims4[i].animating) {
               ++closedCount;
            }
         }

         // The static layout draws only the settled items, packed after the slots of the new ones.
         // For example, with 4 icons of which 2 are new, the settled ones go to firstX + 130 and
         // firstX + 195.
         int itemX = (count - closedCount) * gap + firstX;

         for(; index < CityScene.getInstance().anims4.length; ++index) {
            if (!CityScene.getInstance().anims4[index].animating) {
               CityScene.getInstance().anims4[index].draw(gl, itemX, this.screenHeight);
               itemX += gap;
            }
         }
      }
   }

   /**
    * Adds the catalogue entry for the id when the array lacks that id; an id that findFunction
    * cannot find leaves the array unchanged. As with addFunction, callers must use the returned
    * array.
    */
   public static FunctionItem[] addFunctionById(FunctionItem[] items, int id) {
      int index = -1;

      for(int i = 0; items != null && i < items.length; ++i) {
         if (items[i].id == id) {
            index = i;
            break;
         }
      }

      if (index < 0) {
         FunctionItem item = getCurrent().findFunction(id);
         if (item != null) {
            items = addFunction(items, item);
         }
      }

      return items;
   }

   /**
    * Returns the icon path under /ui/, or the empty string when the id is unknown or its icon
    * column was 0. For id 1 the path follows the player's profession instead: profession 2 gives
    * /ui/menu_icon01_02.png.
    */
   public static String getFunctionIcon(int id) {
      String icon = "";
      DebugLog.verboseCall(logTag, "getIcon", "num=" + id);
      int index = CommonUtil.indexOf(functionIds, id);
      if (index >= 0 && !CommonUtil.isEmpty(functionIcons[index])) {
         if (id == 1 && GameData.getInstance().teamRoles != null) {
            icon = "/ui/menu_icon01_0" + GameData.getInstance().teamRoles[GameData.selfIndex].getProfession() + ".png";
         } else {
            icon = "/ui/" + functionIcons[index];
         }

         DebugLog.verboseCall(logTag, "getIcon", "icon=" + icon);
      }

      return icon;
   }

   /**
    * Vertical counterpart of drawDownMenu for anims5. It uses the same slot formula on y against
    * the toggle button and the same stage sliding and fade-in. The column stays at x =
    * screenWidth, sortIndex advances by 1 pixel per frame, and the shared scroll values are only
    * read here, as drawDownMenu advances them earlier in the same frame.
    */
   private void drawRightMenu(GL10 gl) {
      boolean settled = true;
      int index = 0;
      if (CityScene.getInstance().anims5 != null) {
         int count = 0;

         for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
            ++count;
         }

         int baseY = this.scrollY;
         // Example: with the button at y 648, scrollY at -2 and 3 icons, firstY = -2 + 650 * 7 /
         // 10 = 453 and gap = 195 / 3 = 65.
         int firstY = (this.rightMenu.getPosY() - this.scrollY) * (this.scrollDivisor - count) / this.scrollDivisor + baseY;
         int gap = (this.rightMenu.getPosY() - firstY) / count;
         boolean staticLayout;
         if (!this.rightOpening) {
            staticLayout = true;
         } else if (this.scrollVelocity == 0 && this.scrollStep == 0) {
            ++this.rightIdleTicks;
            if (this.rightIdleTicks < 10) {
               staticLayout = true;
            } else {
               this.rightIdleTicks = 10;
               staticLayout = false;
            }
         } else {
            staticLayout = true;
         }

         if (!staticLayout) {
            for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
               int itemY = firstY + i * gap;
               if (!CityScene.getInstance().anims5[i].animating) {
                  // One pixel per frame here, so a 65-pixel slot takes 65 frames to cross.
                  if (CityScene.getInstance().anims5[i].stage > 0) {
                     int movingY = (CityScene.getInstance().anims5[i].stage + i) * gap + firstY - CityScene.getInstance().anims5[i].sortIndex;
                     CityScene.getInstance().anims5[i].sortIndex++;
                     if (CityScene.getInstance().anims5[i].sortIndex >= gap) {
                        if (i + 1 < CityScene.getInstance().anims5.length
                              && CityScene.getInstance().anims5[i + 1].stage <= 0
                              && CityScene.getInstance().anims5[i].stage + 1 < CityScene.getInstance().anims5.length
                              && CityScene.getInstance().anims5[CityScene.getInstance().anims5[i].stage + i].animating) {
                           CityScene.getInstance().anims5[CityScene.getInstance().anims5[i].stage + i].fadingIn = true;
                        }

                        CityScene.getInstance().anims5[i].stage--;
                        CityScene.getInstance().anims5[i].sortIndex = 0;
                        if (CityScene.getInstance().anims5[i].stage <= 0) {
                           CityScene.getInstance().anims5[i].stage = 0;
                        }
                     }

                     CityScene.getInstance().anims5[i].draw(gl, this.screenWidth, movingY);
                  } else {
                     CityScene.getInstance().anims5[i].draw(gl, this.screenWidth, itemY);
                  }
               } else {
                  if (i == 0) {
                     int next = 1;

                     while(true) {
                        boolean noneNew;
                        if (next < CityScene.getInstance().anims5.length) {
                           if (!CityScene.getInstance().anims5[next].animating) {
                              ++next;
                              continue;
                           }

                           noneNew = false;
                        } else {
                           noneNew = true;
                        }

                        if (noneNew) {
                           CityScene.getInstance().anims5[i].fadingIn = true;
                        }
                        break;
                     }
                  }

                  if (CityScene.getInstance().anims5[i].fadingIn) {
                     CityScene.getInstance().anims5[i].draw(gl, this.screenWidth, itemY);
                  }
               }
            }

            for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
               if (CityScene.getInstance().anims5[i].animating) {
                  settled = false;
                  break;
               }

               if (CityScene.getInstance().anims5[i].unlockAnim != null) {
                  settled = false;
                  break;
               }
            }

            if (settled) {
               this.rightOpening = false;
            }

            return;
         }

         int closedCount = 0;

         for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
            if (!CityScene.getInstance().anims5[i].animating) {
               ++closedCount;
            }
         }

         // As in drawDownMenu, settled items are packed below the empty slots left for the new
         // ones.
         int itemY = (count - closedCount) * gap + firstY;

         for(; index < CityScene.getInstance().anims5.length; ++index) {
            if (!CityScene.getInstance().anims5[index].animating) {
               CityScene.getInstance().anims5[index].draw(gl, this.screenWidth, itemY);
               itemY += gap;
            }
         }
      }
   }

   /**
    * Returns the array without the first entry whose id matches, or the input unchanged when none
    * matches; a null input gives null.
    */
   public static FunctionItem[] removeFunctionById(FunctionItem[] items, int id) {
      if (items != null) {
         int index = -1;

         for(int i = 0; items != null && i < items.length; ++i) {
            if (items[i].id == id) {
               index = i;
               break;
            }
         }

         if (index >= 0) {
            items = removeAt(items, index);
         }

         return items;
      }

      items = null;
      return items;
   }

   public static PowerPanel getCurrent() {
      return instance;
   }

   /**
    * Shifts the entries after index one place left inside the passed array, then copies all but
    * the last entry into a new array. The passed array is therefore altered: removing index 1 from
    * [a, b, c] returns [a, c] and leaves the passed array as [a, c, c].
    */
   private static FunctionItem[] removeAt(FunctionItem[] items, int index) {
      FunctionItem[] result;
      if (items == null) {
         result = null;
      } else {
         for(int i = index; index >= 0 && i < items.length - 1; ++i) {
            items[i] = items[i + 1];
         }

         result = new FunctionItem[items.length - 1];
         System.arraycopy(items, 0, result, 0, items.length - 1);
      }

      return result;
   }

   /**
    * The same constant is passed with every image this panel loads and, with both signs, to the
    * window and group calls in releaseAll.
    */
   public static int getLimit() {
      return 1000;
   }

   /**
    * Parses /data/function.txt once, while functionIds is null, from the tab-separated block
    * between function: and end. Each row holds: id; name; icon (0 for none); a flag byte; a level;
    * sub-items as groups split by | with values split by commas (0 for none); a cost; optional
    * comma-separated requirement bytes; and optional |-separated extras (0 for none). It also
    * sizes CityScene.salaryAwards to the row count, and initFunctions fills that array afterwards.
    */
   public static void loadFunctionData() {
      if (functionIds == null) {
         String[][] table = GameUtil.parseTable(GameUtil.readTextFile("/data/function.txt"), "function:", "end", null, "\t");
         clearFunctionData();
         if (table != null) {
            functionIcons = new String[table.length];
            functionSubItems = new int[table.length][][];
            functionExtras = new String[table.length][];
            CityScene.getInstance().salaryAwards = new FunctionItem[table.length];

            for(int i = 0; i < table.length; ++i) {
               // The append helpers grow ids, names, flags, levels and costs by one entry per row,
               // so their indexes match the rows. The pre-sized icon, sub-item and extra arrays
               // keep null where the file has 0.
               functionIds = GameUtil.appendInt(functionIds, GameUtil.parseInt(table[i][0]));
               functionNames = GameUtil.appendString(functionNames, table[i][1]);
               if (!table[i][2].equals("0")) {
                  functionIcons[i] = table[i][2];
               }

               functionFlags = GameUtil.appendByte(functionFlags, GameUtil.parseByte(table[i][3]));
               functionLevels = GameUtil.appendInt(functionLevels, GameUtil.parseInt(table[i][4]));
               if (!table[i][5].equals("0")) {
                  functionSubItems[i] = GameUtil.splitInt2D(table[i][5], "|", ",");
               }

               functionCosts = GameUtil.appendInt(functionCosts, GameUtil.parseInt(table[i][6]));
               if (table[i].length > 7) {
                  functionRequirements = GameUtil.appendBytes(functionRequirements, GameUtil.splitBytes(table[i][7], ","));
               }

               if (table[i].length > 8 && !table[i][8].equals("0")) {
                  functionExtras[i] = GameUtil.splitString(table[i][8], "|");
               }
            }
         }
      }

   }

   /**
    * Closes the panel's windows and releases its groups for both signs of getLimit, drops the
    * singleton and clears the function table. The next getInstance then builds a fresh panel, and
    * the next loadFunctionData rereads the file.
    */
   public static void releaseAll() {
      App.getInstance().getUiManager().closeWindow(getLimit());
      App.getInstance().getUiManager().closeWindow(-getLimit());
      App.getInstance().getUiManager().releaseGroup(getLimit());
      App.getInstance().getUiManager().releaseGroup(-getLimit());
      instance = null;
      clearFunctionData();
   }

   /**
    * For menu 4, openPageByType shows GatherPanel and returns true, so no detail view is built.
    * Any other menu opens EquipmentDetailView for the equipment, linked back to the previous
    * currentMenu.
    */
   public void openPage(int menu, Equipment equipment) {
      // the seal (4, which the 印魂 notice names) is the menu's own page
      if (menu == 4 && this.openPageByType(menu)) {
         return;
      }
      EquipmentDetailView.show(this.getAppContext(), equipment, menu).setPreviousMenu(currentMenu);
      App.getInstance().getUiManager().addWidget(EquipmentDetailView.getInstance());
      currentMenu = menu;
   }

   /**
    * Like openPage, but also passes an attribute to the detail view; no menu is routed elsewhere
    * first.
    */
   public void openPageWithFn(int menu, Equipment equipment, AttributeNames attribute) {
      EquipmentDetailView.showWithAttribute(this.getAppContext(), equipment, attribute, menu).setPreviousMenu(currentMenu);
      App.getInstance().getUiManager().addWidget(EquipmentDetailView.getInstance());
      currentMenu = menu;
   }

   /**
    * Sets hasNewTeach on the item and keeps its parent in step. True always marks the parent;
    * false clears the parent only when no other child of that parent still has the flag. The
    * item's own flag is already false by then, so it cannot hold the parent on. Ids missing from
    * salaryAwards are ignored.
    */
   public void setFunctionOpen(int id, boolean open) {
      FunctionItem item = this.findFunction(id);
      if (item != null) {
         item.hasNewTeach = open;
         FunctionItem parent = getCurrent().findFunction(item.parentId);
         if (parent != null) {
            if (!open) {
               boolean siblingOpen = false;

               for(int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
                  if (CityScene.getInstance().salaryAwards[i].parentId == parent.id && CityScene.getInstance().salaryAwards[i].parentId != id && CityScene.getInstance().salaryAwards[i].hasNewTeach) {
                     siblingOpen = true;
                     break;
                  }
               }

               if (!siblingOpen) {
                  parent.hasNewTeach = open;
               }
            } else {
               parent.hasNewTeach = open;
            }
         }
      }

   }

   /**
    * Pushes the equipment list page with the old currentMenu as its previous menu, then records
    * 14.
    */
   public void openListPage(Equipment equipment) {
      EquipmentListView.show(this.getAppContext(), equipment).setPreviousMenu(currentMenu);
      App.getInstance().getUiManager().addWidget(EquipmentListView.instance);
      currentMenu = 14;
   }

   public void openDetailPage(Item item) {
      ItemDetailView.show(this.getAppContext(), item).setPreviousMenu(currentMenu);
      App.getInstance().getUiManager().addWidget(ItemDetailView.instance);
      currentMenu = 16;
   }

   /**
    * Per-frame entry point. It loads images on the first visible frame, then runs the quick-add
    * check and draws in layers: the strip, then the current mode's toggle button and menus, then
    * either overlay panel, so overlays lie on top.
    */
   @Override
   public void drawFrame(GL10 gl) {
      if (this.isVisible()) {
         this.loadImages();
         if (this.stage < 0) {
            this.checkQuickAddPower();
            CityScene.getInstance().paint.setColor(-1);
            if (!this.hidden && (this.menuMode == 1 || this.menuMode == 2)) {
               this.drawPowerPanel(gl, 0, 0);
            }

            if (this.menuMode == 1) {
               this.foldedMenu.setPosition(this.screenWidth, this.screenHeight);
               this.foldedMenu.drawFrame(gl);
            } else if (this.menuMode == 2) {
               this.rightMenu.setPosition(this.screenWidth, this.screenHeight);
               this.rightMenu.drawFrame(gl);
               this.drawDownMenu(gl);
               this.drawRightMenu(gl);
            }

            if (this.showPowerDetail) {
               this.textPaint.setTextSize(15.0F);
               // The detail panel is centred on screen. Each team member gets a line with their
               // power and its share of the total to one decimal place; for example, 3000 of 12000
               // shows 25.0%.
               int panelX = (Graphics.getScreenWidth() - this.panelBackground.getWidth()) / 2;
               int panelY = (Graphics.getScreenHeight() - this.panelBackground.getHeight()) / 2;
               this.panelBackground.draw(gl, panelX, panelY, 20);
               int totalPower = GameData.getInstance().sumPower(GameData.getInstance().teamRoles);
               Graphics.getRenderer(gl).drawBorderText(gl, "总战力：" + totalPower, panelX + this.panelBackground.getWidth() / 2, panelY + 16, -256, -16777216, 1, 3, this.textPaint);
               this.textPaint.setColor(-1);
               int centerX = panelX + this.panelBackground.getWidth() / 2;
               int lineY = panelY + 56;
               AttributeNames[] parts = GameData.getInstance().getBattleRoles(GameData.getInstance().teamRoles);

               for(int i = 0; i < parts.length; ++i) {
                  // Names end at a fixed offset from centerX, set by a fixed label's width, so
                  // every value column starts at centerX + 5.
                  Graphics.getRenderer(gl).drawText(gl, parts[i].name + "战力：", centerX - GameUtil.getStringWidth(this.textPaint, "仙魔九界游战力："), lineY, 20, this.textPaint);
                  int power = parts[i].getPower();
                  Graphics.getRenderer(gl).drawText(gl, "" + power, centerX + 5, lineY, 20, this.textPaint);
                  Graphics.getRenderer(gl).drawText(gl, "（" + GameUtil.formatFloat(power * 100.0F / totalPower, 1) + "%）", GameUtil.getStringWidth(this.textPaint, "" + power) + (centerX + 5), lineY, 20, this.textPaint);
                  lineY += GameUtil.getFontHeight(this.textPaint) + 6;
               }

               this.closeButton.setPosition(this.panelBackground.getWidth() + panelX - this.closeButton.getViewWidth(), panelY);
               this.closeButton.drawFrame(gl);
            }

            if (this.showQuickAddPanel) {
               int panelX = (Graphics.getScreenWidth() - this.panelBackground.getWidth()) / 2;
               int panelY = (Graphics.getScreenHeight() - this.panelBackground.getHeight()) / 2;
               this.panelBackground.draw(gl, panelX, panelY, 20);
               this.textPaint.setTextSize(15.0F);
               Graphics.getRenderer(gl).drawBorderText(gl, this.title, panelX + this.panelBackground.getWidth() / 2, panelY + 16, -256, -16777216, 1, 3, this.textPaint);
               // The remaining time is shown only while the countdown runs, repeats and still has
               // at least one interval left. It is one interval minus the time since the last
               // tick, and 0秒 is shown when the formatter returns nothing.
               if (this.quickAddTimer != null && !this.quickAddTimer.isFinished() && this.quickAddTimer.repeating && this.quickAddTimer.interval <= this.quickAddTimer.remaining) {
                  String timeLeft = CommonUtil.formatDuration(this.quickAddTimer.interval - (System.currentTimeMillis() - this.quickAddTimer.lastTick));
                  this.textPaint.setColor(-256);
                  String shown = CommonUtil.isEmpty(timeLeft) ? "0秒" : timeLeft;
                  Graphics.getRenderer(gl).drawText(gl, shown + "后加5点体力", panelX + this.panelBackground.getWidth() / 2, panelY + 45, 17, this.textPaint);
               }

               // The note scroller is built once. The note view is first sized to the area and
               // given the text split on |, then resized to its content height, so the
               // ButtonListener can scroll it within an area that is the panel height minus 110
               // pixels.
               if (this.noteView == null) {
                  this.textPaint.setTextSize(17.0F);
                  int noteWidth = this.panelBackground.getWidth() - 40;
                  int noteY = panelY + 80;
                  int noteHeight = this.panelBackground.getHeight() + panelY - noteY - 30;
                  this.noteView = new NoteView(this.getAppContext(), this.textPaint, getLimit());
                  this.noteView.setSize(noteWidth - 10, noteHeight);
                  this.noteView.setText(this.note, "|", -1);
                  this.noteView.setSize(noteWidth - 10, this.noteView.getContentHeight());
                  this.noteScroll = new ButtonListener(this.getAppContext());
                  this.noteScroll.setSize(noteWidth, noteHeight);
                  this.noteScroll.setScrollType(0);
                  this.noteScroll.setPosition(20 + panelX, noteY);
                  this.noteScroll.setContent(this.noteView);
                  this.noteView.setScrollView(this.noteScroll);
               }

               if (this.noteScroll != null) {
                  this.noteScroll.drawFrame(gl);
               }

               this.quickCloseButton.setPosition(this.panelBackground.getWidth() + panelX - this.quickCloseButton.getViewWidth(), panelY);
               this.quickCloseButton.drawFrame(gl);
            }
         }

      }
   }

   /**
    * Opens WipeView with the given maps, flag and value, linked back to the previous currentMenu,
    * then records 27.
    */
   public void openBattleResult(CopyMap[] maps, boolean flag, int value) {
      WipeView.open(this.getAppContext(), maps, flag, value);
      WipeView.getInstance().setPreviousMenu(currentMenu);
      App.getInstance().getUiManager().addWidget(WipeView.getInstance());
      currentMenu = 27;
   }

   /**
    * Opens the page for a function id, sets the page's previous menu to the current one and
    * currentMenu to the id, and returns whether the id was accepted. It returns false for unknown
    * ids, for 6 without a mental skill (after an alert), for 70 unless rank is 1 to 500, and for
    * 73 without a gift. It returns true for 45 even when the channel and level rules keep the VIP
    * page shut, for 80 after its no-pet alert, and for 75, which starts a separate activity
    * without touching currentMenu.
    */
   public boolean openPageByType(int type) {
      boolean opened = true;
      if (type == 1) {
         RolePanel.show(this.getAppContext()).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(RolePanel.getInstance());
         currentMenu = 1;
      } else if (type == 2) {
         BagUI.show(this.getAppContext()).setPreviousMenu(currentMenu);
         // While the guide for function 2 is active, the bag opens on a gift selection.
         // Professions 1, 2 and 3 select the tab of the same number; any other profession selects
         // tab 0.
         if (GuideManager.getCurrent() != null && GuideManager.getCurrent().functionId == 2) {
            int tab = 0;
            byte job = GameData.getInstance().teamRoles[GameData.selfIndex].getProfession();
            if (job == 1) {
               tab = 1;
            } else if (job == 2) {
               tab = 2;
            } else if (job == 3) {
               tab = 3;
            }

            BagUI.getInstance().selectGiftItem(5, tab);
         }

         App.getInstance().getUiManager().addWidget(BagUI.getInstance());
         currentMenu = 2;
      } else if (type == 4) {
         GatherPanel.show(this.getAppContext()).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(GatherPanel.instance);
         currentMenu = 4;
      } else if (type == 5) {
         FormationView.show(this.getAppContext()).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(FormationView.instance);
         currentMenu = 5;
      } else if (type == 6) {
         if (HeartMethod.getMentalSkill(GameData.getInstance().teamRoles[GameData.selfIndex]) == null) {
            MessageBox.showAlert("提示", "当前无心法", null);
            opened = false;
         } else {
            MentalSkillPanel.show(this.getAppContext()).setPreviousMenu(currentMenu);
            App.getInstance().getUiManager().addWidget(MentalSkillPanel.instance);
            currentMenu = 6;
         }
      } else if (type == 7) {
         MeridianPanel.show(this.getAppContext()).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MeridianPanel.instance);
         currentMenu = 7;
      } else if (type == 23) {
         SettingsPanel.obtain(this.getAppContext());
         SettingsPanel.getInstance().initPaint();
         SettingsPanel.getInstance().setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(SettingsPanel.getInstance());
         currentMenu = 23;
      } else if (type == 8) {
         MenuPanel.show(this.getAppContext(), 8).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 8;
      } else if (type == 12) {
         MenuPanel.show(this.getAppContext(), 12).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 12;
      } else if (type == 11) {
         MenuPanel.show(this.getAppContext(), 11).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 11;
      } else if (type == 51) {
         MailDialog.show(this.getAppContext()).setPreviousMenu(currentMenu);
         Vector messages = MessageManager2.getInstance().getList(2);
         // With no messages in list 2, the mail dialog opens on tab 1.
         if (messages == null || messages != null && messages.size() == 0) {
            MailDialog.setSelectedTab(1);
         }

         App.getInstance().getUiManager().addWidget(MailDialog.getInstance());
         currentMenu = 51;
      } else if (type == 54) {
         MenuPanel.show(this.getAppContext(), 54).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 54;
      } else if (type == 61) {
         MenuPanel.show(this.getAppContext(), 61).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 61;
      } else if (type == 65) {
         MenuPanel.show(this.getAppContext(), 65).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 65;
      } else if (type == 45) {
         boolean allowed;
         if (!App.channelId.equals("161") || GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() >= 5) {
            allowed = true;
         } else {
            allowed = false;
         }

         if (allowed && !App.channelId.equals("999")) {
            VipPanel.show(this.getAppContext()).setPreviousMenu(currentMenu);
            App.getInstance().getUiManager().addWidget(VipPanel.getInstance());
            currentMenu = 45;
         }
      } else if (type == 68) {
         MenuPanel.show(this.getAppContext(), 68).setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
         currentMenu = 68;
      } else if (type == 69 || type == 70) {
         if (type == 70 && (GameData.getInstance().rank <= 0 || GameData.getInstance().rank > 500)) {
            opened = false;
         } else {
            MenuPanel.show(this.getAppContext(), type).setPreviousMenu(currentMenu);
            App.getInstance().getUiManager().addWidget(MenuPanel.getInstance());
            currentMenu = type;
         }
      } else if (type == 59) {
         ExchangeActivityView.getInstance(this.getAppContext());
         ExchangeActivityView.getCurrent().setPreviousMenu(currentMenu);
         App.getInstance().getUiManager().addWidget(ExchangeActivityView.getCurrent());
         currentMenu = type;
      } else if (type == 73) {
         if (!GameData.getInstance().hasGift) {
            opened = false;
         } else {
            GiftMenu.getInstance(this.getAppContext()).setPreviousMenu(currentMenu);
            App.getInstance().getUiManager().addWidget(GiftMenu.getCurrentInstance());
            currentMenu = type;
         }
      } else if (type == 75) {
         Intent intent = new Intent();
         intent.setClass(this.getAppContext(), ActitivitisesWap.class);
         App.getInstance().getActivity().startActivity(intent);
      } else if (type == 80) {
         if (GameData.getInstance().petCurrent == null) {
            MessageBox.showAlert("", "您没有宠物！", null);
         } else {
            PetSkillPanel.obtain(this.getAppContext()).setPreviousMenu(currentMenu);
            App.getInstance().getUiManager().addWidget(PetSkillPanel.peek());
            currentMenu = 80;
         }
      } else {
         opened = false;
      }

      return opened;
   }

   /**
    * Taps reach the strip only when no page is open, the hit rectangles exist and the strip is
    * shown. The overlay's buttons take touches first, and an open overlay swallows every other
    * touch. Down and move events inside a rectangle are consumed without action; the up event acts
    * on area = index + 1.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = false;
      // Touches are ignored entirely while the city scene shows one of its screens (state other
      // than 0, which lie below the HUD: a fight or a load among them) or is busy.
      if (CityScene.getInstance().state == 0 && CityScene.getInstance().isMenuIdle()) {
         if (currentMenu <= 0 && this.hitRects != null && !this.hidden) {
            if (this.showPowerDetail && this.closeButton != null && this.closeButton.onTouchEvent(event)) {
               return true;
            }

            if (this.showQuickAddPanel) {
               if (this.quickCloseButton != null && this.quickCloseButton.onTouchEvent(event)) {
                  return true;
               }

               if (this.noteScroll != null && this.noteScroll.onTouchEvent(event)) {
                  return true;
               }
            }

            if (this.showPowerDetail || this.showQuickAddPanel) {
               return true;
            }

            for(int i = 0; i < this.hitRects.length; ++i) {
               // GameUtil.intersects is given a zero-size box at the touch point and tests it
               // against each rectangle in index order.
               if (this.hitRects[i] != null && GameUtil.intersects(this.hitRects[i][0], this.hitRects[i][1], this.hitRects[i][2], this.hitRects[i][3], (int)event.getX(), (int)event.getY(), 0, 0)) {
                  if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                     return true;
                  }

                  if (event.getAction() == MotionEvent.ACTION_UP) {
                     // Areas 1 and 2, the head and the VIP icon, open UI 45; area 7 opens the
                     // power detail and area 8 the quick-add panel. Areas 3 to 6 show a timed
                     // message with the money, coin, reputation or stamina value. While the energy
                     // timer runs, the stamina message shows the time until the next 5 points
                     // instead.
                     int area = i + 1;
                     String text = "";
                     if (area == 1) {
                        CityScene.getInstance().openUI(45, 0, 0);
                     } else if (area == 2) {
                        CityScene.getInstance().openUI(45, 0, 0);
                     } else if (area == 7) {
                        this.showPowerDetail = true;
                     } else if (area == 8) {
                        this.showQuickAddPanel = true;
                     } else {
                        if (area == 3) {
                           text = "铜钱：" + GameData.getInstance().getMoney();
                        } else if (area == 4) {
                           text = "金锭：" + GameData.getInstance().getCoin();
                        } else if (area == 5) {
                           text = "声望：" + GameData.getInstance().getReputation();
                        } else if (area == 6) {
                           text = "当前体力：" + GameData.getInstance().getEnergy() + "，最大体力：" + (int)GameData.energyThreshold;
                           if (GameData.getInstance().energyTimer != null && !GameData.getInstance().energyTimer.isFinished()) {
                              text = CommonUtil.formatDuration(GameData.getInstance().energyTimer.remaining) + "后加5点体力";
                           }
                        }

                        MessageBox.showTimed("提示", text, null, 0, 1000L, 0, 0);
                     }

                     return true;
                  }
               }
            }
         }

         // Menus get the touch only when no page is open and the power detail is closed; while a
         // page is open, every touch is reported as handled.
         if (currentMenu <= 0 && !this.showPowerDetail) {
            if (this.menuMode == 1) {
               if (this.foldedMenu != null && this.foldedMenu.onTouchEvent(event)) {
                  handled = true;
               }
            } else if (this.menuMode == 2) {
               // Unfolded icons respond only after the slide stops, and touches during the slide
               // are consumed. The first icon that takes the touch wins, with the bottom row
               // checked before the right column. Every other icon in the winning row then hides
               // its hints.
               if (this.scrollVelocity == 0 && this.scrollStep == 0) {
                  if (CityScene.getInstance().anims4 != null) {
                     int touchedId = 0;

                     for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
                        if (CityScene.getInstance().anims4[i].onTouch(event)) {
                           touchedId = CityScene.getInstance().anims4[i].id;
                           break;
                        }
                     }

                     if (touchedId > 0) {
                        for(int i = 0; i < CityScene.getInstance().anims4.length; ++i) {
                           if (CityScene.getInstance().anims4[i].id != touchedId) {
                              CityScene.getInstance().anims4[i].hideHints();
                           }
                        }

                        return true;
                     }
                  }

                  if (CityScene.getInstance().anims5 != null) {
                     int touchedId = 0;

                     for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
                        if (CityScene.getInstance().anims5[i].onTouch(event)) {
                           touchedId = CityScene.getInstance().anims5[i].id;
                           break;
                        }
                     }

                     if (touchedId > 0) {
                        for(int i = 0; i < CityScene.getInstance().anims5.length; ++i) {
                           if (CityScene.getInstance().anims5[i].id != touchedId) {
                              CityScene.getInstance().anims5[i].hideHints();
                           }
                        }

                        return true;
                     }
                  }

                  if (this.rightMenu != null && this.rightMenu.onTouchEvent(event)) {
                     handled = true;
                  }
               } else {
                  handled = true;
               }
            }
         } else {
            handled = true;
         }
      }

      return handled;
   }

   public boolean containsValue(int[] values, int value) {
      return GameUtil.contains(values, value);
   }

   /**
    * Rebuilds four CityScene icon arrays from the unlocked functions of layouts 0, 3, 1 and 2:
    * anims4, anims5, enemyAnims and anims3. It keeps only functions whose iconData includes group,
    * and an empty result becomes null. Function 33 is then dropped from anims3 under the rules
    * below.
    */
   public void refreshFunctionLists(int group) {
      FunctionItem[] downItems = filterOpenFunctions(CityScene.getInstance().salaryAwards, 0);
      Vector downList = new Vector();

      for(int i = 0; downItems != null && i < downItems.length; ++i) {
         if (GameUtil.hasValue(downItems[i].iconData, group)) {
            downList.addElement(downItems[i]);
         }
      }

      if (downList.size() > 0) {
         CityScene.getInstance().anims4 = new FunctionItem[downList.size()];
         downList.copyInto(CityScene.getInstance().anims4);
      } else {
         CityScene.getInstance().anims4 = null;
      }

      GameUtil.sortArray(CityScene.getInstance().anims4, 0);
      FunctionItem[] rightItems = filterOpenFunctions(CityScene.getInstance().salaryAwards, 3);
      Vector rightList = new Vector();

      for(int i = 0; rightItems != null && i < rightItems.length; ++i) {
         if (GameUtil.hasValue(rightItems[i].iconData, group)) {
            rightList.addElement(rightItems[i]);
         }
      }

      if (rightList.size() > 0) {
         CityScene.getInstance().anims5 = new FunctionItem[rightList.size()];
         rightList.copyInto(CityScene.getInstance().anims5);
      } else {
         CityScene.getInstance().anims5 = null;
      }

      GameUtil.sortArray(CityScene.getInstance().anims5, 0);
      FunctionItem[] enemyItems = filterOpenFunctions(CityScene.getInstance().salaryAwards, 1);
      Vector enemyList = new Vector();

      for(int i = 0; enemyItems != null && i < enemyItems.length; ++i) {
         if (GameUtil.hasValue(enemyItems[i].iconData, group)) {
            enemyList.addElement(enemyItems[i]);
         }
      }

      if (enemyList.size() > 0) {
         CityScene.getInstance().enemyAnims = new FunctionItem[enemyList.size()];
         enemyList.copyInto(CityScene.getInstance().enemyAnims);
      } else {
         CityScene.getInstance().enemyAnims = null;
      }

      GameUtil.sortArray(CityScene.getInstance().enemyAnims, 0);
      FunctionItem[] topItems = filterOpenFunctions(CityScene.getInstance().salaryAwards, 2);
      Vector topList = new Vector();

      for(int i = 0; topItems != null && i < topItems.length; ++i) {
         if (GameUtil.hasValue(topItems[i].iconData, group)) {
            topList.addElement(topItems[i]);
         }
      }

      if (topList.size() > 0) {
         CityScene.getInstance().anims3 = new FunctionItem[topList.size()];
         topList.copyInto(CityScene.getInstance().anims3);
      } else {
         CityScene.getInstance().anims3 = null;
      }

      GameUtil.sortArray(CityScene.getInstance().anims3, 0);
      if (getCurrent().getFunctionRects(33) == null) {
         // When 33 has no pending conditions, it is removed if privilegeRebateOpen and
         // activityDone hold and either the buff time is reached or the privilege was claimed,
         // since A or (not A and claimed) reduces to A or claimed. When it still has conditions,
         // activityDone alone removes it.
         if (GameData.getInstance().privilegeRebateOpen && GameData.getInstance().activityDone && (GameData.getInstance().isTimeReached(GameData.getInstance().teamRoles[GameData.selfIndex].buffTime) || !GameData.getInstance().isTimeReached(GameData.getInstance().teamRoles[GameData.selfIndex].buffTime) && GameData.getInstance().privilegeClaimed)) {
            CityScene.getInstance().anims3 = removeFunctionById(CityScene.getInstance().anims3, 33);
         }
      } else if (GameData.getInstance().activityDone) {
         CityScene.getInstance().anims3 = removeFunctionById(CityScene.getInstance().anims3, 33);
      }

   }

   /**
    * Same parent propagation as setFunctionOpen, applied to pendingHint: setting the flag on a
    * child always sets it on the parent.
    */
   public void setFunctionVisible(int id, boolean visible) {
      FunctionItem item = this.findFunction(id);
      if (item != null) {
         item.pendingHint = visible;
         FunctionItem parent = getCurrent().findFunction(item.parentId);
         if (parent != null) {
            if (!visible) {
               boolean siblingVisible = false;

               for(int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
                  if (CityScene.getInstance().salaryAwards[i].parentId == parent.id && CityScene.getInstance().salaryAwards[i].parentId != id && CityScene.getInstance().salaryAwards[i].pendingHint) {
                     siblingVisible = true;
                     break;
                  }
               }

               if (!siblingVisible) {
                  parent.pendingHint = visible;
               }
            } else {
               parent.pendingHint = visible;
            }
         }
      }

   }

   @Override
   public void onPause() {
   }

   /**
    * Same rule again for pendingBadge: clearing it on a child clears the parent only when no
    * sibling still holds it.
    */
   public void setFunctionEnabled(int id, boolean enabled) {
      FunctionItem item = this.findFunction(id);
      if (item != null) {
         item.pendingBadge = enabled;
         FunctionItem parent = getCurrent().findFunction(item.parentId);
         if (parent != null) {
            if (!enabled) {
               boolean siblingEnabled = false;

               for(int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
                  if (CityScene.getInstance().salaryAwards[i].parentId == parent.id && CityScene.getInstance().salaryAwards[i].parentId != id && CityScene.getInstance().salaryAwards[i].pendingBadge) {
                     siblingEnabled = true;
                     break;
                  }
               }

               if (!siblingEnabled) {
                  parent.pendingBadge = enabled;
               }
            } else {
               parent.pendingBadge = enabled;
            }
         }
      }

   }

   @Override
   public void close() {
   }

   /**
    * Linear search of salaryAwards by id. It returns the first match, or null when the scene, the
    * array or the id is missing. Every setter and add helper here looks entries up through it.
    */
   public FunctionItem findFunction(int id) {
      FunctionItem found = null;

      for(int i = 0; CityScene.getInstance() != null && CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
         if (CityScene.getInstance().salaryAwards[i].id == id) {
            found = CityScene.getInstance().salaryAwards[i];
            break;
         }
      }

      return found;
   }

   /** True when the function id is in the opened list given, or its entry has been unlocked. */
   public boolean isUnlocked(int[] opened, int id) {
      FunctionItem item = this.findFunction(id);
      return GameUtil.contains(opened, id) || item != null && item.unlocked;
   }

   /**
    * Returns the unlock conditions of a function that is neither in the player's opened list nor
    * unlocked. Null means the function is open or unknown, and refreshFunctionLists relies on this
    * for id 33.
    */
   public int[][] getFunctionRects(int id) {
      int[][] conditions = null;
      if (GameUtil.contains(GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, id)) {
         conditions = null;
      } else {
         FunctionItem item = getCurrent().findFunction(id);
         if (item != null) {
            if (item.unlocked) {
               conditions = null;
            } else {
               conditions = item.conditions;
            }
         }
      }

      return conditions;
   }

   /**
    * Resetting panelWidth along with the rectangles makes the next drawPowerPanel measure and
    * place every item again; until then, onTouchEvent finds no tap areas.
    */
   public void clearHitRects() {
      this.panelWidth = 0;
      if (this.hitRects != null) {
         for(byte i = 0; i < this.hitRects.length; ++i) {
            this.hitRects[i] = null;
         }
      }

   }

   /**
    * In mode 3, drawFrame draws neither the strip nor any menu.
    */
   public void setModeDetail() {
      this.menuMode = 3;
   }

   /**
    * Returns to the folded toggle, sets CityScene's awardClosed and clears awardOpen.
    */
   public void setModeFold() {
      this.menuMode = 1;
      CityScene.getInstance().awardClosed = true;
      CityScene.getInstance().awardOpen = false;
   }

   /**
    * resetScroll runs first so the slide restarts from the corner at velocity -210; the scene
    * flags are set opposite to setModeFold.
    */
   public void setModeUnfold() {
      this.resetScroll();
      this.menuMode = 2;
      CityScene.getInstance().awardClosed = false;
      CityScene.getInstance().awardOpen = true;
   }

   /**
    * Converts the H:M:S strings to absolute server times by adding each offset to the day start
    * that CommonUtil returns for the current server time. For example, 10:30:00 adds 37,800,000
    * ms. A string that does not split into exactly three numbers leaves the old bound in place.
    */
   public void parseQuickAddTime() {
      if (!CommonUtil.isEmpty(this.startTime)) {
         long dayStart = CommonUtil.startOfDayGmt8(GameData.getServerTime());
         int[] start = GameUtil.splitInts(this.startTime, ":");
         DebugLog.dumpInts(logTag, "setQuickAddPowerData", start, "start");
         if (start != null && start.length == 3) {
            this.quickAddStartTime = start[0] * 60 * 60 * 1000 + dayStart + start[1] * 60 * 1000 + start[2] * 1000;
         }

         DebugLog.verboseCall(logTag, "setQuickAddPowerData", "快速加体力开始时间=" + CommonUtil.formatDateTime(this.quickAddStartTime));
         int[] end = GameUtil.splitInts(this.endTime, ":");
         DebugLog.dumpInts(logTag, "setQuickAddPowerData", end, "end");
         if (end != null && end.length == 3) {
            this.quickAddEndTime = dayStart + end[0] * 60 * 60 * 1000 + end[1] * 60 * 1000 + end[2] * 1000;
         }

         DebugLog.verboseCall(logTag, "setQuickAddPowerData", "快速加体力结束时间=" + CommonUtil.formatDateTime(this.quickAddEndTime));
      }

   }

   /**
    * Posts the quick-add title and note as a private notice stamped with the server time, but only
    * once the config has been loaded.
    */
   public void saveQuickAddState() {
      if (!CommonUtil.isEmpty(this.startTime)) {
         MessageManager2.getInstance().addNoticeSimple(this.title, this.note, 0, GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
      }

   }

   /**
    * Runs every frame from drawFrame. If the config is loaded, stamina is below the threshold and
    * the server time is within [start, end), it starts one countdown running from now to the end
    * time, ticking every quickAddInterval. When stamina is full, it finishes and drops the
    * countdown. Once a countdown exists, leaving the time window is not checked here.
    */
   public void checkQuickAddPower() {
      boolean noConfig = CommonUtil.isEmpty(this.startTime);

      try {
         if (!noConfig) {
            if (GameData.getInstance().getEnergy() < GameData.energyThreshold) {
               if (GameData.getServerTime() >= this.quickAddStartTime && GameData.getServerTime() < this.quickAddEndTime && this.quickAddTimer == null) {
                  DebugLog.verboseCall(logTag, "setQuickAddPowerTime", "体力未满，在时间段内，开启5分钟加体力时间倒计时");
                  // requireNonNull throws when there is no DialogManager. The catch below swallows
                  // that, no timer is stored, and the next frame tries again.
                  this.quickAddTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), this.quickAddEndTime - GameData.getServerTime(), this.quickAddInterval, new TaskResultCallback(this));
                  DialogManager.getInstance().addTimer(this.quickAddTimer);
               }
            } else if (this.quickAddTimer != null) {
               DebugLog.verboseCall(logTag, "setQuickAddPowerTime", "体力已满关闭5分钟加体力时间倒计时");
               this.quickAddTimer.setFinished(true);
               this.quickAddTimer = null;
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Builds one FunctionItem per id at the same index in salaryAwards. loadFunctionData must have
    * run first, since it sizes that array. Going through getInstance also sets the panel non-modal
    * and showing.
    */
   public void initFunctions() {
      for(int i = 0; functionIds != null && i < functionIds.length; ++i) {
         CityScene.getInstance().salaryAwards[i] = new FunctionItem(Objects.requireNonNull(getInstance(App.getInstance().getActivity())), functionIds[i]);
      }

   }

   /**
    * Re-evaluates every function's unlock state. Parents 41 and 63 are then locked, and removed
    * from the player's opened list, when none of their children is unlocked. Only after that does
    * CityScene.checkOpenFunctions act on the result.
    */
   public void checkFunctionsOpen() {
      boolean hasSecondSonOpen = true;

      for(int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
         CityScene.getInstance().salaryAwards[i].checkUnlocked();
         DebugLog.verboseCall(logTag, "checkAllFunctionNumOpen", "检测所有的功能模块的开启条件，功能" + CityScene.getInstance().salaryAwards[i].id + ",isOpen=" + CityScene.getInstance().salaryAwards[i].unlocked);
      }

      int index = 0;
      boolean hasFirstSonOpen;
      while(true) {
         if (CityScene.getInstance().salaryAwards == null || index >= CityScene.getInstance().salaryAwards.length) {
            hasFirstSonOpen = false;
            break;
         }

         if (CityScene.getInstance().salaryAwards[index].parentId == 41 && CityScene.getInstance().salaryAwards[index].unlocked) {
            hasFirstSonOpen = true;
            break;
         }

         ++index;
      }

      DebugLog.verboseCall(logTag, "checkAllFunctionNumOpen", "111isHaveSonOpen=" + hasFirstSonOpen);
      if (!hasFirstSonOpen) {
         FunctionItem parent = getCurrent().findFunction(41);
         if (parent != null) {
            parent.unlocked = false;
            GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions = GameUtil.removeValue(GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, 41);
         }
      }

      // hasSecondSonOpen starts true and is cleared only when the scan ends without finding an
      // unlocked child of 63.
      int secondIndex = 0;
      while(true) {
         if (CityScene.getInstance().salaryAwards == null || secondIndex >= CityScene.getInstance().salaryAwards.length) {
            hasSecondSonOpen = false;
            break;
         }

         if (CityScene.getInstance().salaryAwards[secondIndex].parentId == 63 && CityScene.getInstance().salaryAwards[secondIndex].unlocked) {
            break;
         }

         ++secondIndex;
      }

      DebugLog.verboseCall(logTag, "checkAllFunctionNumOpen", "222isHaveSonOpen=" + hasSecondSonOpen);
      if (!hasSecondSonOpen) {
         FunctionItem parent = getCurrent().findFunction(63);
         if (parent != null) {
            parent.unlocked = false;
            GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions = GameUtil.removeValue(GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, 63);
         }
      }

      CityScene.getInstance().checkOpenFunctions();
   }

   /**
    * Calls showHints and then hideHints on every function in salaryAwards, in that order;
    * refreshFunctions below calls only hideHints.
    */
   public void updateFunctions() {
      for(int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
         CityScene.getInstance().salaryAwards[i].showHints();
         CityScene.getInstance().salaryAwards[i].hideHints();
      }

   }

   public void refreshFunctions() {
      for(int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; ++i) {
         CityScene.getInstance().salaryAwards[i].hideHints();
      }

   }
}
