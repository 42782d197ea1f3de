package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityData;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The elite copies of a city: pages of three copies (CopyListSprite) with their stars and sweep
 * checkboxes, the selected copy's details (CopyInfoSprite), the other cities to switch to
 * (CopyNameSprite), and the enter, reset, sweep and close buttons. Its requests: 801 the city's
 * elite list, 802 enter a copy, 806 reset the city's copies (all answered to
 * NetworkResponseListener3).
 */
public class ElitePanel extends Widget {
   static final String TAG = ElitePanel.class.getSimpleName() + " ";
   static Paint paint = GameUtil.createPaint(Paint.Style.FILL, 16.0F);
   private static ElitePanel instance;
   /** Gold a reset of a city's elite copies costs, and how many resets a city has a day. */
   static final int RESET_COST = 20;
   static final int RESETS_A_DAY = 2;

   CopyMap[] copies;
   CopyMap selectedCopy;
   int selectedIndex;
   CopyMap[] sweepCopies;
   /** The cities that have elite copies, and the one shown / asked for. */
   int[] cityIds;
   int currentCity;
   int targetCity;
   boolean needRefresh;
   boolean requesting;
   boolean showing;
   int resetCost = RESET_COST;
   int resetTimesLeft = RESETS_A_DAY;
   int state;
   /** Pictures: a copy's icon and its passed-today look, locked, frame, glow, stars, checkboxes. */
   Image[] copyIcons;
   Image[] passedIcons;
   Image lockedIcon;
   Image lockMark;
   Image frameIcon;
   Image selectGlow;
   Image starOn;
   Image starOff;
   Image checkOnImage;
   Image checkOffImage;
   private Image background;
   /** Made from text when first drawn; null makes the next draw make it again. */
   Image infoTexture;
   Image cityTexture;
   String[] infoLines;
   int[][] copyRects;
   int[][] cityRects;
   CheckBox[] sweepChecks;
   /** The pages of copies, the details and the city names, in drawing order. */
   Widget[] cells;
   Object cacheData;
   Image cacheImage;
   int iconGap = 20;
   int bottomGap = 40;
   int rowGap = 10;
   int lineGap = 4;
   int columnWidth = 110;
   int textBorderColor = 0xff000000;
   int infoColor = 0xffffffff;
   int glowAlpha = 255;
   boolean glowRising;
   int glowStep = 15;
   Button2 enterButton;
   private Button2 resetButton;
   private Button2 sweepButton;
   private Button2 closeButton;
   private int page;

   private ElitePanel(Context context) {
      super(context);
      setSize(Math.min(620, Graphics.getScreenWidth()), Math.min(420, Graphics.getScreenHeight()));
      setPosition((Graphics.getScreenWidth() - getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);
      background = ImageLoader.loadImage("/ui/elite_bg.png", 18);
      Image icon = ImageLoader.loadImage("/ui/elite_icon.png", 18);
      Image passed = ImageLoader.loadImage("/ui/elite_icon_pass.png", 18);
      lockedIcon = ImageLoader.loadImage("/ui/elite_lock.png", 18);
      lockMark = ImageLoader.loadImage("/ui/elite_lockmark.png", 18);
      frameIcon = ImageLoader.loadImage("/ui/elite_frame.png", 18);
      selectGlow = ImageLoader.loadImage("/ui/elite_glow.png", 18);
      starOn = ImageLoader.loadImage("/ui/star_on.png", 18);
      starOff = ImageLoader.loadImage("/ui/star_off.png", 18);
      checkOnImage = ImageLoader.loadImage("/ui/check_on.png", 18);
      checkOffImage = ImageLoader.loadImage("/ui/check_off.png", 18);
      copyIcons = new Image[] { icon };
      passedIcons = new Image[] { passed };
      enterButton = button("进入", new EliteCopyEnterListener(this));
      resetButton = button("重置", new ResetCopyClickListener(this));
      sweepButton = button("扫荡", new ScanCopyClickListener(this));
      closeButton = button("关闭", new ViewCloseListener(this));
      CopyMap.loadConfig();
      for (int i = 0; CopyMap.cityIds != null && i < CopyMap.cityIds.length; i++) {
         if (CopyMap.types[i] == 2 && GameUtil.indexOf(cityIds, CopyMap.cityIds[i]) < 0) {
            cityIds = GameUtil.appendInt(cityIds, CopyMap.cityIds[i]);
         }
      }
   }

   private Button2 button(String text, ClickListener listener) {
      Button2 b = new Button2(getContext());
      b.setImage(ImageLoader.loadImage("/btn/menu_btn01.png", 18));
      b.setPressedImage(ImageLoader.loadImage("/btn/menu_btn02.png", 18));
      b.setText(text);
      b.setListener(listener);
      return b;
   }

   /**
    * Opens the elite copies of city cityId (the shared panel, made on first use), selecting copy
    * selectId when it is one of them. The list is asked for when the city's has not come yet.
    */
   public static ElitePanel open(Context context, int cityId, int selectId) {
      if (instance == null) {
         instance = new ElitePanel(context);
      }
      instance.currentCity = cityId;
      instance.targetCity = cityId;
      instance.page = 0;
      instance.refresh();
      for (int i = 0; instance.copies != null && i < instance.copies.length; i++) {
         if (instance.copies[i].getId() == selectId) {
            instance.select(i);
         }
      }
      if (!CopyMap.isCityLoaded(cityId)) {
         instance.requestCopies(cityId, 2);
      }
      instance.setPanelVisible(true);
      instance.show(18);
      return instance;
   }

   public static ElitePanel getInstance() {
      return instance;
   }

   /** Forgets what the shared panel shows (a city change): it is built again when next opened. */
   public static void clearData() {
      if (instance != null) {
         instance.copies = null;
         instance.selectedCopy = null;
         instance.releaseTextures();
      }
   }

   /** A new server day: every city may reset its copies again. */
   public static void resetDaily() {
      if (instance != null) {
         instance.resetTimesLeft = RESETS_A_DAY;
         instance.needRefresh = true;
      }
   }

   /** How many of copies were passed today (what a reset makes enterable again). */
   static int countResettable(CopyMap[] copies) {
      int n = 0;
      for (int i = 0; copies != null && i < copies.length; i++) {
         if (copies[i] != null && copies[i].isPassedToday()) {
            n++;
         }
      }
      return n;
   }

   /** Asks the server to reset the elite copies of cityId (806). */
   static void requestReset(ElitePanel panel, int cityId) {
      send(panel, 806, cityId, -1, "发送重置城市" + cityId + "的精英副本");
   }

   /** Asks for the list of type (2 elite) copies of cityId (801). */
   void requestCopies(int cityId, int type) {
      targetCity = cityId;
      send(this, 801, cityId, type, "发送获取城市" + cityId + "的精英副本列表");
   }

   /** Asks to enter copy (802), the forge page (its 寻路) and the bag it came from closed; the reply starts it. */
   void enterCopy(CopyMap copy) {
      if (copy != null) {
         selectedCopy = copy;
         if (EquipmentListView.instance != null) {
            EquipmentListView.instance.copyRequested = true;
            EquipmentListView.instance.close();
            BagUI.getInstance().close();
         }
         send(this, 802, copy.getId(), -1, "发送进入精英副本" + copy.getId());
      }
   }

   private static void send(ElitePanel panel, int act, int value, int second, String desc) {
      try {
         byte[] body = second >= 0 ? MenuPage.request(act, value, second) : MenuPage.request(act, value);
         DebugLog.verboseCall(TAG, "send", desc);
         panel.requesting = true;
         NetRequest.send(act, body, new NetworkResponseListener3(panel), desc, true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /** The cleared copies not passed today and not left out, or null for none. */
   CopyMap[] findSweepCopies() {
      CopyMap[] list = null;
      for (int i = 0; copies != null && i < copies.length; i++) {
         CopyMap c = copies[i];
         if (CopyMap.isCleared(c.getId()) && !c.isPassedToday() && !c.skipSweep) {
            CopyMap[] grown = new CopyMap[list == null ? 1 : list.length + 1];
            if (list != null) {
               System.arraycopy(list, 0, grown, 0, list.length);
            }
            grown[grown.length - 1] = c;
            list = grown;
         }
      }
      return list;
   }

   void setPanelVisible(boolean visible) {
      setVisible(visible);
      showing = visible;
   }

   public void setState(int state) {
      this.state = state;
   }

   private void select(int index) {
      selectedIndex = index;
      selectedCopy = copies[index];
      page = index / 3;
      enterButton.setEnabled(!selectedCopy.isPassedToday());
      refreshInfo();
   }

   /** The selected copy's details, one a line: name, stars, monsters and drops. */
   void refreshInfo() {
      if (selectedCopy == null) {
         infoLines = null;
         return;
      }
      String[] lines = { selectedCopy.getName(), "星级：" + selectedCopy.getStars() + "/3",
            "今日：" + (selectedCopy.isPassedToday() ? "已通关" : "未通关") };
      String[] enemies = GameUtil.split(selectedCopy.getEnemyInfo(), "\n");
      String[] drops = GameUtil.split(selectedCopy.getDropNames(), "\n");
      for (int i = 0; enemies != null && i < enemies.length; i++) {
         lines = GameUtil.appendString(lines, enemies[i]);
      }
      for (int i = 0; drops != null && i < drops.length; i++) {
         lines = GameUtil.appendString(lines, "掉落：" + drops[i]);
      }
      infoLines = lines;
   }

   /** Shows the current city's elite copies anew (after a list, a reset or a city switch). */
   @Override
   public void refresh() {
      needRefresh = false;
      copies = CopyMap.listByCity(currentCity, 2);
      int n = copies == null ? 0 : copies.length;
      Image icon = copyIcons == null ? null : copyIcons[0];
      Image passed = passedIcons == null ? null : passedIcons[0];
      copyIcons = new Image[Math.max(n, 1)];
      passedIcons = new Image[Math.max(n, 1)];
      for (int i = 0; i < copyIcons.length; i++) {
         copyIcons[i] = icon;
         passedIcons[i] = passed;
      }
      copyRects = new int[n][];
      sweepChecks = new CheckBox[n];
      resetTimesLeft = RESETS_A_DAY - CopyMap.getResetCount(currentCity);
      releaseTextures();
      int x = getX() + 30;
      int y = getY() + 50;
      cells = null;
      for (int p = 0; p * 3 < n; p++) {
         CopyListSprite list = new CopyListSprite(this, getContext(), p);
         list.setPosition(x, y);
         cells = append(cells, list);
      }
      CopyInfoSprite info = new CopyInfoSprite(this, getContext(), getWidth() / 2 - 40, 150);
      info.setPosition(x, y + 160);
      cells = append(cells, info);
      CopyNameSprite names = new CopyNameSprite(this, getContext(), getWidth() / 2 - 40, cityIds == null ? 0 : cityIds.length - 1);
      names.setPosition(getX() + getWidth() / 2 + 20, y + 160);
      cells = append(cells, names);
      if (n > 0) {
         select(Math.min(selectedIndex, n - 1));
      } else {
         selectedCopy = null;
         infoLines = null;
      }
   }

   private static Widget[] append(Widget[] list, Widget w) {
      Widget[] grown = new Widget[list == null ? 1 : list.length + 1];
      if (list != null) {
         System.arraycopy(list, 0, grown, 0, list.length);
      }
      grown[grown.length - 1] = w;
      return grown;
   }

   @Override
   public void releaseTextures() {
      if (infoTexture != null) {
         App.getInstance().getImageCache().release(infoTexture);
         infoTexture = null;
      }
      if (cityTexture != null) {
         App.getInstance().getImageCache().release(cityTexture);
         cityTexture = null;
      }
   }

   @Override
   public void drawFrame(GL10 gl) {
      if (needRefresh) {
         refresh();
      }
      if (background != null) {
         background.draw(gl, getX(), getY(), 20);
      }
      Graphics.get(gl).drawString(gl, CityData.getCityName(currentCity) + " 精英副本", getX() + getWidth() / 2, getY() + 24, 0xffffff00,
            textBorderColor, 1, 17, paint);
      // The page shown, then the details and the city names.
      int pages = copies == null ? 0 : (copies.length + 2) / 3;
      for (int i = 0; cells != null && i < cells.length; i++) {
         if (cells[i] == null || (cells[i] instanceof CopyListSprite && i != page)) {
            continue;
         }
         cells[i].draw(gl);
      }
      Graphics.get(gl).drawString(gl, "今日可重置" + resetTimesLeft + "次" + (pages > 1 ? "  " + (page + 1) + "/" + pages : ""),
            getX() + 30, getY() + getHeight() - 70, infoColor, textBorderColor, 1, 20, paint);
      int bx = getX() + 30;
      int by = getY() + getHeight() - 50;
      Button2[] buttons = { enterButton, resetButton, sweepButton, closeButton };
      for (int i = 0; i < buttons.length; i++) {
         buttons[i].setPosition(bx, by);
         buttons[i].draw(gl);
         bx += Math.max(buttons[i].getWidth(), 80) + 20;
      }
   }

   /**
    * Buttons first, then the list page (whose taps select copies); a tap on another city's name
    * switches to it; a tap left or right of the list turns its page.
    */
   @Override
   public boolean handleTouch(MotionEvent event) {
      if (!isVisible() || requesting) {
         return true;
      }
      Button2[] buttons = { enterButton, resetButton, sweepButton, closeButton };
      for (int i = 0; i < buttons.length; i++) {
         if (buttons[i].onTouch(event)) {
            return true;
         }
      }
      int action = event.getAction() & MotionEvent.ACTION_MASK;
      if (action != MotionEvent.ACTION_UP) {
         return true;
      }
      int px = (int) event.getX();
      int py = (int) event.getY();
      for (int i = 0; cityRects != null && i < cityRects.length; i++) {
         if (cityRects[i] != null && GameUtil.rectsIntersect(cityRects[i][0], cityRects[i][1], cityRects[i][2], cityRects[i][3], px, py, 0, 0)) {
            targetCity = otherCity(i);
            if (targetCity != currentCity) {
               new ActionResultListener2(this).onCallback(0, null);
            }
            return true;
         }
      }
      if (cells != null && page < cells.length && cells[page] instanceof CopyListSprite) {
         Widget list = cells[page];
         if (py >= list.getScreenY() && py < list.getScreenY() + list.getHeight()) {
            int pages = copies == null ? 0 : (copies.length + 2) / 3;
            if (px < list.getScreenX() && page > 0) {
               page--;
            } else if (px > list.getScreenX() + list.getWidth() && page < pages - 1) {
               page++;
            } else {
               list.onTouch(event);
            }
         }
      }
      return true;
   }

   /** The i-th city of the names drawn (the current city is left out of them). */
   private int otherCity(int i) {
      int index = 0;
      for (int k = 0; cityIds != null && k < cityIds.length; k++) {
         if (cityIds[k] == currentCity) {
            continue;
         }
         if (index++ == i) {
            return cityIds[k];
         }
      }
      return currentCity;
   }

   @Override
   public void close() {
      setPanelVisible(false);
      setClosed(true);
      new ClearFieldsRunnable(this).run();
      releaseTextures();
      if (App.getInstance().getUiManager() != null) {
         App.getInstance().getUiManager().removeWidget(this);
      }
   }
}
