/*
 * Runs the game's social screen. It is a modal widget with four tabs: friends, nearby players, the
 * player's own photo album and the weekly flower ranking. It also has a view for giving flowers to
 * another player's photos and views for picking, cropping and describing a new photo. The static
 * open methods share one instance and give it an entry state; each draw() call advances that
 * state, builds widgets lazily through prepare() and routes the frame to one draw method. onTouch
 * offers touches to widgets in priority order, and onClick reacts to button widgets. Server
 * requests are written as an act code, the user id and arguments, sent with a NetResponseHandler3
 * tied to this screen, and set busy.
 */
package com.eldato.UI;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.DownloadManager;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerPhotoScreen extends Widget implements ClickListener {
  /**
   * Page size given to each photo list through setSize; height and the other config numbers are
   * read by loadConfig from the confinfor section of the friend config and set back to zero by
   * resetConfig.
   */
  static int height;
  static int width;
  /**
   * Upper bound on the number of entries appendMessage keeps.
   */
  private static int maxInfor;
  /**
   * Most album slots initWidgets creates for the player's own photos, empty slot included.
   */
  static int numPhotoMax;
  /**
   * Price shown in the share-photo confirm dialog.
   */
  static int showCost;
  /**
   * Likeability that onBlessed adds to a friend who was blessed.
   */
  private static int likeability;
  /**
   * Smallest width and height, in pixels, a photo may have before it can be cropped.
   */
  static int photoMin;
  /**
   * Gift rows parsed from the conf section; initGiftWidgets reads column 1 as the kind, column 2
   * as "count,cost" and column 3 as the pay type.
   */
  static String[][] confTable;
  /**
   * Integer matrix parsed from the floweraward section of the same config text.
   */
  static int[][] flowerAwardTable;
  /**
   * Context kept by the constructor so the no-argument getInstance can rebuild the screen after
   * instance was dropped.
   */
  private static Context appContext;
  /**
   * Reputation granted per blessing; onBlessed adds it and shows it in the success message.
   */
  public static int reputation;
  static int blessedMoney;
  /**
   * The single shared screen; releaseAll and the close button in the bless and show states set it
   * back to null.
   */
  static FlowerPhotoScreen instance;
  static final String TAG = FlowerPhotoScreen.class.getSimpleName() + " ";
  /**
   * Open modes for getInstance(Context, int); only OPEN_SEARCH forces init back to state 0.
   */
  public static int OPEN_DEFAULT = 1;
  public static int OPEN_SEARCH = 2;

  /**
   * Equal to EDIT_ON while a photo is being edited; the discard button sets it back to 0, and
   * drawPhotos and onTouch switch their layout on it.
   */
  byte editMode;
  /**
   * Font height of textPaint, measured once when the paint is created; used to place the flower
   * header baseline and the second reward line.
   */
  int textLineHeight;
  private Image background;
  private Image background2;
  private Image background3;
  Image bgImage;
  private Image backImage;
  private Image backImagePressed;
  Image closeImage;
  Image closeImagePressed;
  private Image helpIcon;
  private Image menuIcon;
  Image btnNormal;
  Image btnPressed;
  Image btnNormalFlip;
  Image btnPressedFlip;
  Image btnBig;
  Image btnBigPressed;
  Image menuIcon04;
  Image menuIcon04Flip;
  Image menuIcon05;
  Image menuIcon05Flip;
  Image menuIcon06;
  ScreenPanel screenPanel;
  Image opt01;
  Image opt02;
  Image iconYl;
  Image iconYb;
  private Image icon36;
  Image cropArrow;
  Image cropArrowPressed;
  Image folderIcon;
  Image emptyFolderIcon;
  Image photoListIcon;
  Image folderListIcon;
  private Image rankHeader;
  private Button2 searchButton;
  private Button2 backButton;
  private Button2 returnButton;
  private Button2 whisperButton;
  private Button2 photoButton;
  private Button2 deleteFriendButton;
  private Button2 closeButton;
  private Button2 takePhotoButton;
  private Button2 galleryButton;
  private Button2 sharePhotoButton;
  private Button2 editPhotoButton;
  private Button2 deletePhotoButton;
  private Button2 savePhotoButton;
  private Button2 discardPhotoButton;
  Image menuIcon07;
  Image hygl02;
  Image hygl03;
  private Image tabBg;
  private Image tabBgSelected;
  private Image listBg;
  private Image btn02;
  private Image btn02Pressed;
  private Image abmBtn01;
  private Image abmBtn02;
  private Image abmBtn03;
  private Image abmBg02;
  Image xhbBg03;
  Image xhbBg02;
  Image starImage01;
  Image starImage02;
  private Image starImage03;
  Image[] starImages;
  Image pointOff;
  Image pointOn;
  Image shadowImage;
  Image backIcon;
  Image backIconPressed;
  Image defaultPic;
  Image jhBg03;
  private Image menuBg18;
  /**
   * Picker view created by the gallery button; it is drawn and touched only while state is
   * STATE_CAMERA.
   */
  PhotoListView cameraView;
  private PhotoScreenHandler handler;
  RankItem rankItem;
  int targetPlayerId;
  /**
   * Gift row whose reward and price are shown and charged; initGiftWidgets sets it to the first
   * row of confTable.
   */
  FlowerRankItem rewardItem;
  /**
   * Photo being viewed or edited; editPhotoButton and placePhotoItem set it, and the crop, save,
   * discard and large-photo paths all read it.
   */
  PhotoItem selectedPhotoItem;
  PhotoSelectPanel photoSelect;
  private PhotoCropView cutPhoto;
  /**
   * Reset by init(0) and reset(); touch handling checks the separate busy field instead.
   */
  boolean isBusy;
  /**
   * Player and photo index given to showPhotoView; changeState requests info for playerIdTarget
   * when the bless state starts.
   */
  int playerIdTarget;
  int photoIndexTarget;
  IconButton friendTab;
  IconButton nearbyTab;
  IconButton myPhotoTab;
  IconButton flowerTab;
  IconButton hoverTab;
  private IconButton toggleButton;
  IconButton giftButton;
  private ActionButton abmButton1;
  private ActionButton abmButton2;
  private ActionButton abmButton3;
  private TextInput searchBox;
  TextInput photoDescBox;
  ButtonListener friendList;
  ButtonListener nearbyList;
  ButtonListener searchList;
  ButtonListener flowerList;
  private ButtonListener flowerGiftList;
  PhotoViewer myPhotoList;
  PhotoViewer flowerPhotoList;
  PhotoViewer otherPhotoList;
  FriendItemView selectedItem;
  Paint textPaint;
  RivalInfoPanel photoPanel;
  FilterView filterView;
  /**
   * Set by every request method; while it is true onTouch dispatches nothing but still reports the
   * touch as handled. parseFlowerPhotoList clears it when the album is empty or cannot be parsed.
   */
  boolean busy;
  /**
   * 1 when the last requested download was a thumbnail and 0 for a full photo; each new download
   * overwrites it.
   */
  int thumbnailFlag;
  boolean isCameraMode;
  /**
   * Screen stage run by draw(): 0, 3 and 6 are entry stages that draw turns into 1, STATE_BLESS
   * and STATE_SHOW, and 2 and 5 are the crop and picker views. These values are separate from
   * statePart, so state 2 is crop while statePart 2 is the album tab.
   */
  byte state;
  byte STATE_CROP = 2;
  byte STATE_BLESS = 4;
  byte STATE_CAMERA = 5;
  byte STATE_SHOW = 7;
  /**
   * drawTabs maps these tab values to their tab buttons to pick the highlighted tab.
   */
  byte STATE_FRIEND = 0;
  byte STATE_NEARBY = 1;
  byte STATE_MYPHOTO = 2;
  byte STATE_FLOWER = 3;
  /**
   * Selected tab, one of the STATE_FRIEND to STATE_FLOWER values; -1 until init(0) picks a tab,
   * and getInstance treats a negative value as a screen that still needs init.
   */
  byte statePart = -1;
  byte MODE_NORMAL = 0;
  byte MODE_SEARCH = 1;
  /**
   * MODE_SEARCH shows searchList in place of the friend or nearby list, together with the return
   * button.
   */
  byte listMode = MODE_NORMAL;
  byte EDIT_ON = 1;
  // true while another player's photos are shown over the friend screen
  boolean otherPhotoShown = false;
  // the weekly flower ranking has been asked for since the screen was built
  boolean flowerLoaded;
  // list type of a viewer of photos of a player met outside the friend screen (after types 1 to 4)
  byte typeOtherNpc = 5;
  // colour behind a photo that is still loading (opaque dark grey)
  int photoBackground = 0xff303030;
  // the photo search menu is open; the size of the text boxes it draws its labels in
  boolean searchMenuShown;
  int glTextWidth = 120;
  int glTextHeight = 30;
  // colour over the part of a photo that the crop leaves out (half-transparent black)
  int maskColor = 0x80000000;
  private IconButton[] tabButtons = null;
  int textShadowColor = -16777216;
  int textColor = -1;
  String thumbDir = "/thumb/";
  String myPhotoDir = "/myphoto/";
  String otherThumbDir = "/otherthumb/";
  String otherPhotoDir = "/otherphoto/";
  String xianmoPhotoDir = "/xianmophoto/";
  /**
   * Which list a friend request came from; addFriendFromJson updates the flower ranking selection
   * for TYPE_FOLLOW_BYFRIENDS and rankItem for TYPE_FOLLOW_BYNEARBY.
   */
  byte followMode = -1;
  byte TYPE_FOLLOW_BYFRIENDS = 1;
  byte TYPE_FOLLOW_BYNEARBY = 2;
  String[] ignoredFiles = {".nomedia"};
  String[] imageExtensions = {".jpg", ".png"};
  /**
   * Screen size read once when the screen is built; the camera state fills this rectangle before
   * drawing cameraView.
   */
  int screenWidth = Graphics.getScreenWidth();
  int screenHeight = Graphics.getScreenHeight();
  int rowHeight = 30;
  int margin = 15;
  int defaultSize = 100;
  int padding = 15;
  /**
   * Monitors that keep the album, flower photo and friend lists from being replaced while draw()
   * is drawing them; the constructor creates one of each.
   */
  Object myPhotoLock;
  Object flowerPhotoLock;
  Object friendLock;

  private FlowerPhotoScreen(Context context) {
    super(context);
    // The context is stored statically so the parameterless getInstance can rebuild the screen
    // later.
    FlowerPhotoScreen.appContext = context;
    if (myPhotoLock == null) {
      myPhotoLock = new Object();
    }
    if (flowerPhotoLock == null) {
      flowerPhotoLock = new Object();
    }
    if (friendLock == null) {
      friendLock = new Object();
    }
  }

  /**
   * Builds a viewer of type 3 over the photos listed in photoPanel and shows it on top of the
   * friend screen. Each name gets a PhotoItem with the matching description, or "" when the
   * description array is shorter. Any previous viewer is disposed first. Only the first thumbnail
   * is loaded from otherThumbDir, and the page is reset to 0. photoPanel must be set and hold at
   * least one player, whose name is shown.
   */
  private void showOtherPhotos() {
    ButtonListener list = new ButtonListener(getContext());
    list.setSpacing(20);
    list.setSize(width, height);
    list.setMode(1);
    list.setSelection(-1);
    for (int i = 0; list != null && photoPanel.getPhotoNames() != null && i < photoPanel.getPhotoNames().length; i++) {
      list.addItem(photoPanel.getPhotoDescs() != null && i < photoPanel.getPhotoDescs().length
          ? new PhotoItem(this, getContext(), null, photoPanel.getPhotoDescs()[i], photoPanel.getPhotoNames()[i], false, false)
          : new PhotoItem(this, getContext(), null, "", photoPanel.getPhotoNames()[i], false, false));
    }
    PhotoViewer viewer = new PhotoViewer(this, getContext(), photoPanel.targetId, list, photoPanel.getFlowerCount(),
        photoPanel.getPlayers()[0].name, null, 3);
    viewer.setFileNames(photoPanel.getPhotoNames());
    viewer.setThumbNames(photoPanel.getThumbNames());
    if (otherPhotoList != null) {
      otherPhotoList.dispose();
      otherPhotoList = null;
    }
    otherPhotoList = viewer;
    if (otherPhotoList != null && photoPanel.getPhotoNames() != null) {
      DebugLog.log(TAG
          + "==photoList_otherPhoto.getId()photoList_otherPhoto.getId()photoList_otherPhoto.getId():" + otherPhotoList.sourceId);
      loadThumbnail(otherPhotoList.sourceId, otherThumbDir, 0, otherPhotoList);
    }
    otherPhotoList.setPage(0);
    otherPhotoShown = true;
  }

  /**
   * Opens the whisper panel for the selected player with parent state 43. A friend row carries a
   * FriendManager in data and any other row an AttributeNames, so the name and avatar are read by
   * that type. Intimacy is 0 when no info panel is open. The city scene is then moved to state 31.
   */
  private void doWords() {
    DebugLog.log(TAG + "======doWords()==========");
    TipPanel.create(getContext());
    TipPanel.getInstance().open();
    TipPanel.getInstance().setParentState(43);
    String name;
    int avatar;
    if (selectedItem.isFriend) {
      name = ((FriendManager) selectedItem.data).getName();
      avatar = ((FriendManager) selectedItem.data).getAvatar();
    } else {
      name = ((AttributeNames) selectedItem.data).name;
      avatar = ((AttributeNames) selectedItem.data).getAvatar();
    }
    int intimacy = photoPanel != null ? photoPanel.getIntimacy() : 0;
    TipPanel.getInstance().setTarget(name, selectedItem.playerId, avatar, intimacy);
    CityScene.getInstance().state = 31;
  }

  /**
   * Removes the selected friend from GameData, clears its friend mark in the flower ranking and
   * drops its row and head image. It then selects the row that took the old position. Example:
   * deleting row 2 of 5 selects the new row 2; deleting row 4 of 5 selects the new last row 3.
   * When the list becomes empty it is set to null and nothing stays selected.
   */
  final void deleteSelectedFriend() {
    int i = 0;
    int playerId = selectedItem.playerId;
    int index = friendList.getItems().indexOf(selectedItem);
    GameData.getInstance().friends = removeFriendById(GameData.getInstance().friends, playerId);
    int rankIndex = indexInFlowerList(playerId);
    if (rankIndex != -1) {
      ((RankItem) flowerList.getItem(rankIndex)).setFriend(false);
    }
    friendList.removeItem(selectedItem);
    App.getInstance().getImageCache().release(selectedItem.headImage);
    selectedItem.headImage = null;
    selectedItem = null;
    if (photoPanel != null) {
      photoPanel.release();
      photoPanel = null;
    }
    if (friendList.getCount() <= 0) {
      friendList = null;
    }
    // Renumber index to match positions in GameData friends, because showPlayerInfo uses index to
    // look up GameData friends.
    for (; friendList != null && i < friendList.getCount(); i++) {
      FriendItemView item = (FriendItemView) friendList.getItem(i);
      item.index = indexOfFriend(item.playerId, GameData.getInstance().friends);
    }
    if (index >= 0 && friendList != null && friendList.getCount() > 0 && index < friendList.getCount()) {
      selectedItem = (FriendItemView) friendList.getItem(index);
    } else if (index >= 0 && friendList != null && friendList.getCount() > 0) {
      selectedItem = (FriendItemView) friendList.getItem(friendList.getCount() - 1);
    }
    if (selectedItem != null) {
      showPlayerInfo(selectedItem.playerId);
    }
  }

  /**
   * Looks for an exact name match in the friend list first, then in the nearby list, and asks the
   * server only when neither has it. A local hit scrolls to index times (row height plus spacing):
   * row 3 with 60-pixel rows and 5 spacing scrolls to 195. It then selects the row, shows its info
   * and leaves search mode. An empty name shows a "please enter a player name" message and returns
   * false.
   */
  private boolean doSearch() {
    String str_name = searchBox.getText();
    DebugLog.log(TAG + "====str_name===000" + str_name + "000");
    boolean bool;
    if (str_name != null && !str_name.equals("")) {
      if (indexOfName(friendList, str_name) != -1) {
        int i = indexOfName(friendList, str_name);
        FriendItemView localFriendItemView = (FriendItemView) friendList.getItems().get(i);
        int j = i * (localFriendItemView.getHeight() + friendList.getSpacing());
        friendList.scrollTo(j);
        selectedItem = localFriendItemView;
        showPlayerInfo(selectedItem.playerId);
        statePart = STATE_FRIEND;
        listMode = MODE_NORMAL;
        hoverTab = null;
      } else if (indexOfName(nearbyList, str_name) != -1) {
        int i = indexOfName(nearbyList, str_name);
        FriendItemView localFriendItemView = (FriendItemView) nearbyList.getItems().get(i);
        int j = i * (localFriendItemView.getHeight() + nearbyList.getSpacing());
        nearbyList.scrollTo(j);
        selectedItem = localFriendItemView;
        showPlayerInfo(selectedItem.playerId);
        statePart = STATE_NEARBY;
        listMode = MODE_NORMAL;
        hoverTab = null;
        DebugLog.log(TAG + "doSearch()  state_part = STATE_NEARBY");
      } else {
        searchPlayer(str_name);
      }
      bool = true;
    } else {
      MessageBox.show("提示", "请填写玩家名称", null);
      bool = false;
    }
    return bool;
  }

  /**
   * Counts online entries in GameData's friend array for the "online/total" label of the friend
   * tab; returns 0 when there are no friends.
   */
  private byte getOnlineFriendCount() {
    byte b = 0;
    for (int i = 0; (GameData.getInstance().friends != null) && (i < GameData.getInstance().friends.length); i++)
      if (GameData.getInstance().friends[i].isOnline())
        b = (byte) (b + 1);
    return b;
  }

  /**
   * Drops every widget, list and selection so initWidgets builds them again; images are released
   * separately by release(), which calls this last.
   */
  public void reset() {
    searchButton = null;
    backButton = null;
    returnButton = null;
    whisperButton = null;
    photoButton = null;
    deleteFriendButton = null;
    closeButton = null;
    takePhotoButton = null;
    galleryButton = null;
    sharePhotoButton = null;
    editPhotoButton = null;
    deletePhotoButton = null;
    savePhotoButton = null;
    discardPhotoButton = null;
    listMode = MODE_NORMAL;
    friendTab = null;
    nearbyTab = null;
    myPhotoTab = null;
    flowerTab = null;
    hoverTab = null;
    tabButtons = null;
    toggleButton = null;
    giftButton = null;
    abmButton1 = null;
    abmButton2 = null;
    abmButton3 = null;
    friendList = null;
    nearbyList = null;
    searchList = null;
    flowerList = null;
    flowerGiftList = null;
    myPhotoList = null;
    flowerPhotoList = null;
    otherPhotoList = null;
    selectedItem = null;
    photoPanel = null;
    handler = null;
    rankItem = null;
    targetPlayerId = 0;
    rewardItem = null;
    selectedPhotoItem = null;
    photoSelect = null;
    cutPhoto = null;
    isBusy = false;
    playerIdTarget = 0;
    photoIndexTarget = 0;
  }

  /**
   * Zeroes every value loadConfig reads, so loadConfig must run again before the gift rows and
   * limits are usable.
   */
  private static void resetConfig() {
    height = 0;
    width = 0;
    maxInfor = 0;
    numPhotoMax = 0;
    showCost = 0;
    likeability = 0;
    reputation = 0;
    blessedMoney = 0;
    photoMin = 0;
    confTable = null;
    flowerAwardTable = null;
  }

  /**
   * Marks the first ranking row whose player is the selected player as selected; does nothing when
   * either list or selection is null.
   */
  private void markSelectedInFlowerList() {
    for (int i = 0; flowerList != null && selectedItem != null && i < flowerList.getCount(); i++) {
      RankItem item = (RankItem) flowerList.getItems().get(i);
      if (item.playerId == selectedItem.playerId) {
        item.selected = true;
        break;
      }
    }
  }

  /**
   * Asks for the weekly flower ranking with act 2208 followed by the user id, written as UTF and
   * empty when the id is null.
   */
  final void requestFlowerRank() {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(2208);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      String str = TAG + "获取鲜花的周榜单";
      DebugLog.info("联网", str);
      NetRequest.send(2208, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Position of the friend with that id in the given array, or -1 when the id is not positive, the
   * array is null or no entry matches.
   */
  int indexOfFriend(int paramInt, FriendManager[] paramArrayOfFriendManager) {
    if ((paramInt > 0) && (paramArrayOfFriendManager != null)) {
      for (int j = 0; j < paramArrayOfFriendManager.length; j++)
        if (paramInt == paramArrayOfFriendManager[j].getId())
          return j;
      return -1;
    }
    return -1;
  }

  /**
   * First row whose name equals the given name exactly (case-sensitive); -1 for a null list, a
   * null or empty name, or no match.
   */
  private int indexOfName(ButtonListener list, String name) {
    if (list != null && name != null && !name.equals("")) {
      for (int i = 0; i < list.getCount(); i++) {
        FriendItemView item = (FriendItemView) list.getItems().get(i);
        if (item != null && item.name != null && item.name.equals(name)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Shrinks a bitmap to fit maxWidth by maxHeight while keeping its aspect ratio, and never
   * enlarges it. Each ratio is the side divided by its limit, and the larger ratio above 1 sets
   * the scale. Example: 800x600 into 400x400 gives ratios 2 and 1.5, so the scale is 0.5 and the
   * result is 400x300. A bitmap already inside the box is passed through at its own size, and null
   * gives null.
   */
  Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
    float xScale = 1.0F;
    Bitmap result;
    if (bitmap == null) {
      DebugLog.log(TAG + "待压缩的bitmap为空!");
      result = null;
    } else {
      float widthRatio = (float) bitmap.getWidth() / maxWidth;
      float heightRatio = (float) bitmap.getHeight() / maxHeight;
      float yScale;
      if (widthRatio > 1.0F && heightRatio > 1.0F) {
        yScale = (float) (1.0 / (!(widthRatio > heightRatio) ? heightRatio : widthRatio));
        xScale = yScale;
      } else if (widthRatio > 1.0F) {
        yScale = (float) (1.0 / widthRatio);
        xScale = yScale;
      } else if (heightRatio > 1.0F) {
        yScale = (float) (1.0 / heightRatio);
        xScale = yScale;
      } else {
        yScale = 1.0F;
      }
      DebugLog.log(TAG + "==bitmap_dst.getWidth():" + bitmap.getWidth() + "==size_width:" + maxWidth
          + "==bitmap_dst.getHeight():" + bitmap.getHeight() + "==size_height" + maxHeight);
      DebugLog.log(TAG + "==xscale:" + xScale + "==yscale" + yScale);
      result = GameUtil.scaleBitmap(bitmap, (int) (bitmap.getWidth() * xScale), (int) (yScale * bitmap.getHeight()));
    }
    return result;
  }

  /**
   * OPEN_SEARCH, or a screen with no tab chosen yet, resets the screen to its entry state 0. Other
   * modes reuse the instance as it was left, only unhiding it and making it modal.
   */
  public static FlowerPhotoScreen getInstance(Context paramContext, int paramInt) {
    if (FlowerPhotoScreen.instance == null)
      FlowerPhotoScreen.instance = new FlowerPhotoScreen(paramContext);
    FlowerPhotoScreen.instance.setRemoved(false);
    FlowerPhotoScreen.instance.setModal(true);
    if (paramInt == OPEN_SEARCH || FlowerPhotoScreen.instance.statePart < 0) {
      FlowerPhotoScreen.instance.init((byte) 0);
      DebugLog.log(TAG + "gledittext_search == null");
    }
    return FlowerPhotoScreen.instance;
  }

  /**
   * Opens the screen at entry state 3 for one player's photo; draw() turns that into STATE_BLESS,
   * which requests the player's info for playerIdTarget.
   */
  public static FlowerPhotoScreen showPhotoView(Context paramContext, int paramInt1, int paramInt2) {
    if (FlowerPhotoScreen.instance == null)
      FlowerPhotoScreen.instance = new FlowerPhotoScreen(paramContext);
    FlowerPhotoScreen.instance.setRemoved(false);
    FlowerPhotoScreen.instance.setModal(true);
    FlowerPhotoScreen.instance.playerIdTarget = paramInt1;
    FlowerPhotoScreen.instance.photoIndexTarget = paramInt2;
    FlowerPhotoScreen.instance.init((byte) 3);
    DebugLog.log(TAG + "看晒照片 玩家playerId" + paramInt1 + "照片索引 photoIndex：" + paramInt2);
    return FlowerPhotoScreen.instance;
  }

  /**
   * Opens the screen at entry state 6 with an existing info panel; on the next frame draw() moves
   * to STATE_SHOW and builds the photo viewer from that panel.
   */
  public static FlowerPhotoScreen showRivalPhotos(Context context, RivalInfoPanel panel) {
    if (instance == null) {
      instance = new FlowerPhotoScreen(context);
    }
    instance.setRemoved(false);
    instance.setModal(true);
    instance.photoPanel = panel;
    instance.init((byte) 6);
    return instance;
  }

  /**
   * Only state 0 clears the friend, nearby and flower lists and picks the starting tab: friends
   * when GameData has a friend array, nearby players otherwise. Every state is stored for draw()
   * to act on.
   */
  private void init(byte state) {
    if (state == 0) {
      friendList = null;
      nearbyList = null;
      flowerList = null;
      isBusy = false;
      if (GameData.getInstance().friends != null)
        statePart = STATE_FRIEND;
      else {
        statePart = STATE_NEARBY;
        DebugLog.log(TAG + "init(byte state) state_part = STATE_NEARBY");
      }
    }
    this.state = state;
  }

  /**
   * Mode 1 loads the three tab backgrounds and all tab, crop and album art; any other mode loads
   * only the list background. Both paths then load the shared buttons and icons. Full-screen
   * backgrounds go into the negative image group and everything else into the positive one, so
   * release frees them as two groups.
   */
  private void loadImages(int paramInt) {
    if (paramInt == 1) {
      background = ImageLoader.load("/ui/hyglbg.jpg", -getImageGroup());
      background2 = ImageLoader.load("/ui/abmbg01.jpg", -getImageGroup());
      background3 = ImageLoader.load("/ui/xhbbg01.jpg", -getImageGroup());
    }
    if (paramInt != 1) {
      listBg = ImageLoader.load("/ui/ltbg.jpg", -getImageGroup());
    }
    bgImage = ImageLoader.load("/ui/abmbg03.png", -getImageGroup());
    if (paramInt == 1) {
      btnBig = ImageLoader.load("/btn/menu_btn04r.png", getImageGroup());
      btnBigPressed = ImageLoader.load("/btn/menu_btn04rpress.png", getImageGroup());
      btnNormal = ImageLoader.load("/btn/menu_btn01.png", getImageGroup());
      btnPressed = ImageLoader.load("/btn/menu_btn01press.png", getImageGroup());
      btnPressedFlip = ImageLoader.loadGray("/btn/menu_btn01press.png", getImageGroup(), true);
      btnNormalFlip = ImageLoader.loadGray("/btn/menu_btn01.png", getImageGroup(), true);
      btn02 = ImageLoader.load("/btn/menu_btn02.png", getImageGroup());
      btn02Pressed = ImageLoader.load("/btn/menu_btn02press.png", getImageGroup());
      hygl02 = ImageLoader.load("/ui/menu_hygl02.png", getImageGroup());
      hygl03 = ImageLoader.load("/ui/menu_hygl03.png", getImageGroup());
      menuIcon04 = ImageLoader.load("/ui/menu_hygl04.png", getImageGroup());
      menuIcon04Flip = ImageLoader.loadGray("/ui/menu_hygl04.png", getImageGroup(), true);
      menuIcon05 = ImageLoader.load("/ui/menu_hygl05.png", getImageGroup());
      menuIcon05Flip = ImageLoader.loadGray("/ui/menu_hygl05.png", getImageGroup(), true);
      menuIcon06 = ImageLoader.load("/ui/menu_hygl06.png", getImageGroup());
      menuIcon07 = ImageLoader.load("/ui/menu_hygl07.png", getImageGroup());
      helpIcon = ImageLoader.load("/ui/menu_help01.png", getImageGroup());
      menuIcon = ImageLoader.load("/ui/menu_help02.png", getImageGroup());
      tabBg = ImageLoader.load("/ui/menu_bg30.png", getImageGroup());
      tabBgSelected = ImageLoader.load("/ui/menu_bg31.png", getImageGroup());
      abmBtn01 = ImageLoader.load("/ui/abmbtn01.png", getImageGroup());
      abmBtn02 = ImageLoader.load("/ui/abmbtn02.png", getImageGroup());
      abmBtn03 = ImageLoader.load("/ui/abmbtn03.png", getImageGroup());
      abmBg02 = ImageLoader.load("/ui/abmbg02.png", getImageGroup());
      xhbBg03 = ImageLoader.load("/ui/xhbbg03.png", getImageGroup());
      xhbBg02 = ImageLoader.load("/ui/xhbbg02.png", getImageGroup());
      starImage01 = ImageLoader.load("/ui/menu_rank_star01.png", getImageGroup());
      starImage02 = ImageLoader.load("/ui/menu_rank_star02.png", getImageGroup());
      starImage03 = ImageLoader.load("/ui/menu_rank_star03.png", getImageGroup());
      cropArrow = ImageLoader.load("/btn/crop_arrow.png", getImageGroup());
      cropArrowPressed = ImageLoader.load("/btn/crop_arrow_pressed.png", getImageGroup());
      starImages = new Image[] {starImage01, starImage02, starImage03};
      folderIcon = ImageLoader.load("/ui/folder.png", getImageGroup());
      emptyFolderIcon = ImageLoader.load("/ui/emptyfolder.png", getImageGroup());
      photoListIcon = ImageLoader.load("/ui/photolist.png", getImageGroup());
      folderListIcon = ImageLoader.load("/ui/folderlist.png", getImageGroup());
      backIcon = ImageLoader.load("/btn/icon_back.png", getImageGroup());
      backIconPressed = ImageLoader.load("/btn/icon_back_pressed.png", getImageGroup());
      defaultPic = ImageLoader.load("/ui/default_pic.png", getImageGroup());
      jhBg03 = ImageLoader.load("/ui/menu_jhbg03.png", getImageGroup());
    }
    menuBg18 = ImageLoader.load("/ui/menu_bg18new.png", getImageGroup());
    opt01 = ImageLoader.load("/ui/menu_opt01.png", getImageGroup());
    opt02 = ImageLoader.load("/ui/menu_opt02.png", getImageGroup());
    iconYb = ImageLoader.load("/ui/menu_icon_yb.png", getImageGroup());
    iconYl = ImageLoader.load("/ui/menu_icon_yl.png", getImageGroup());
    icon36 = ImageLoader.load("/ui/menu_icon36.png", getImageGroup());
    backImage = ImageLoader.load("/btn/menu_btn_rtn.png", getImageGroup());
    backImagePressed = ImageLoader.load("/btn/menu_btn_rtnpress.png", getImageGroup());
    closeImage = ImageLoader.load("/btn/menu_close.png", getImageGroup());
    closeImagePressed = ImageLoader.load("/btn/menu_closepress.png", getImageGroup());
    pointOff = ImageLoader.load("/ui/menu_point02.png", getImageGroup());
    pointOn = ImageLoader.load("/ui/menu_point01.png", getImageGroup());
    btnBig = ImageLoader.load("/btn/menu_btn04r.png", getImageGroup());
    btnBigPressed = ImageLoader.load("/btn/menu_btn04rpress.png", getImageGroup());
    btnNormal = ImageLoader.load("/btn/menu_btn01.png", getImageGroup());
    btnPressed = ImageLoader.load("/btn/menu_btn01press.png", getImageGroup());
    btnPressedFlip = ImageLoader.loadGray("/btn/menu_btn01press.png", getImageGroup(), true);
    btnNormalFlip = ImageLoader.loadGray("/btn/menu_btn01.png", getImageGroup(), true);
    shadowImage = ImageLoader.load("/ui/shadow.png", getImageGroup());
  }

  /**
   * Act 343 packet: user id, a byte index, an int, then the raw bytes with no further length
   * field.
   */
  void uploadPhotoItem(int paramInt1, int paramInt2, byte[] paramArrayOfByte) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(343);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeByte(paramInt1);
      DataOutputStream.writeInt(paramInt2);
      DataOutputStream.write(paramArrayOfByte);
      String str1 = TAG + "更新图片,下标:" + paramInt1;
      DebugLog.info("联网", str1);
      NetRequest.send(343, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str1, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Act 344 sets the description of the photo at the given byte index; the text is written as UTF.
   */
  void sendPhotoDesc(int paramInt, String paramString) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(344);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeByte(paramInt);
      DataOutputStream.writeUTF(paramString);
      String str2 = TAG + "下标号:" + paramInt + "文件描述" + paramString;
      DebugLog.info("联网", str2);
      NetRequest.send(344, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str2, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Starts a download of photoName plus ".jpg" from the cache/photo folder of the given player on
   * the game server, handled by a PhotoDownloadCallback tied to this screen. thumbnail (1 for a
   * thumbnail, 0 for a full photo) is kept in thumbnailFlag.
   */
  private void requestPhotoDownload(int playerId, String photoName, int thumbnail) {
    DebugLog.log(TAG + "sendGetPhotosendGetPhotosendGetPhotosendGetPhotosendGetPhoto");
    this.thumbnailFlag = thumbnail;
    new DownloadManager().download(1, photoName,
        "http://" + GameData.serverAddress + "cache/photo/" + playerId + "/" + photoName + ".jpg", new PhotoDownloadCallback(this));
    DebugLog.log(TAG, "《==》下载图片的名字：" + photoName + "《==》玩家的id：" + playerId + "《==》是否是缩略图：" + thumbnail);
    DebugLog.log(TAG, "照片下载的url：http://" + GameData.serverAddress + "cache/photo/" + playerId + "/" + photoName + ".jpg");
  }

  /**
   * Shows the thumbnail named at index from the cache folder pathName, or downloads it when it is
   * not cached. The download uses the name without its extension, so "123s.jpg" is requested as
   * "123s" with thumbnail flag 1. The first cache check below only logs the result. A decoded
   * thumbnail is put on the item at the viewer's current page, whatever index was passed.
   */
  void loadThumbnail(int playerId, String pathName, int index, PhotoViewer viewer) {
    if (viewer == null) {
      DebugLog.log(TAG + "getNimPhotoToPhotoList photolist_dst==null");
    } else {
      DebugLog.log(viewer.getThumbNames(), TAG + "photolist_dst.getArr_str_minfileName()");
      if ((viewer.getThumbNames() != null) && (viewer.getThumbNames().length > 0)) {
        if (CommonUtil.findCacheFile(pathName + viewer.getThumbNames()[index]))
          DebugLog.log(TAG + "==================true=====================photolist_dst.getArr_str_fileName()[num_index]:" + viewer.getThumbNames()[index]);
        else
          DebugLog.log(TAG + "==================false=====================photolist_dst.getArr_str_fileName()[num_index]:" + viewer.getThumbNames()[index]);
      }
      if ((viewer.getThumbNames() != null) && (viewer.getThumbNames().length > 0)) {
        if (CommonUtil.findCacheFile(pathName + viewer.getThumbNames()[index])) {
          DebugLog.log(TAG + "本地有该文件,从本地读取 photolist_dst.getArr_str_fileName()[" + index + "]:" + viewer.getThumbNames()[index]);
          byte[] arr_byte = CommonUtil.readCacheFile(pathName + viewer.getThumbNames()[index]);
          updateThumbnail(BitmapFactory.decodeByteArray(arr_byte, 0, arr_byte.length), viewer, true);
        } else if ((viewer != null) && (viewer.getThumbNames() != null) && (index < viewer.getThumbNames().length)) {
          String str_filename = viewer.getThumbNames()[index];
          if ((str_filename != null) && (!str_filename.equals(""))) {
            requestPhotoDownload(playerId, str_filename.substring(0, str_filename.lastIndexOf(".")), 1);
          }
        }
      }
    }
  }

  /**
   * Sends an act that carries only a target player id; for act 2204 the id is also kept in
   * targetPlayerId.
   */
  void sendPlayerAction(int targetId, short type) {
    if (type == 2204) {
      this.targetPlayerId = targetId;
    }
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dOutputStream = new DataOutputStream(localByteArrayOutputStream);
      dOutputStream.writeShort(type);
      dOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      dOutputStream.writeInt(targetId);
      String str2 = TAG + "玩家编号:" + targetId;
      DebugLog.info("联网", str2);
      NetRequest.send(type, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str2, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Credits a blessing to a friend. The last friend with a matching id gets the configured
   * likeability. Unless skipReward is set, the id is also added to blessingIds, reputation is
   * added under act and type, and a success message shows the amount. Ids that are not in the
   * friend array change nothing.
   */
  public static void onBlessed(int playerId, boolean skipReward, int type, int act) {
    if (GameData.getInstance().friends != null) {
      int k = -1;
      for (int i = 0; i < GameData.getInstance().friends.length; i++) {
        if (GameData.getInstance().friends[i].getId() == playerId) {
          k = i;
        }
      }
      if (k >= 0) {
        GameData.getInstance().friends[k].addLikeability(likeability);
        if (!skipReward) {
          GameData.getInstance().blessingIds = GameUtil.append(GameData.getInstance().blessingIds, playerId);
          GameData.getInstance().addReputation(act, type, reputation);
          MessageBox.show("提示", "祝福成功！声望+" + reputation, null);
        }
      }
    }
  }

  /**
   * Act 341 packet: user id, the byte count as an int, the photo bytes, then the description as
   * UTF.
   */
  void uploadPhoto(int length, byte[] data, String desc) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(341);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeInt(length);
      DataOutputStream.write(data);
      DataOutputStream.writeUTF(desc);
      String str = TAG + "上传图片,byte数组的长度:" + length + "相片描述:" + desc;
      DebugLog.info("联网", str);
      NetRequest.send(341, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Puts a full-size photo on the item at the viewer's current page; a null viewer is only logged.
   */
  private void updatePhotoList(Bitmap bitmap, PhotoViewer viewer, String fileName) {
    if (viewer == null) {
      DebugLog.log(TAG
          + "upDatePhotoList(Bitmap bitmap, ButtonListener photoList_temp, String str_filename)bitmap==null");
    } else {
      int index = viewer.pageIndex;
      ((PhotoItem) viewer.photoList.getItems().get(index)).setPhoto(bitmap, fileName);
    }
  }

  /**
   * On success the bitmap is wrapped in an Image registered in the negative image group, so the
   * screen's release frees it, and the image becomes the thumbnail of the current page's item. On
   * failure the item's loadOk is set to false. The failure path reads viewer without a null check.
   */
  private void updateThumbnail(Bitmap bitmap, PhotoViewer viewer, boolean loaded) {
    if (loaded) {
      if (viewer != null) {
        Image image = new Image(bitmap);
        ImageLoader.register(image, -getImageGroup());
        int index = viewer.pageIndex;
        DebugLog.log(TAG + " 缩略图情况 当前的页数:" + index + "item 长度:" + viewer.photoList.getCount());
        ((PhotoItem) viewer.photoList.getItems().get(index)).setMinTexture(image);
        DebugLog.log(TAG + "已添加了缩略图");
      }
    } else {
      int index = viewer.pageIndex;
      DebugLog.log(TAG + " 缩略图情况 当前的页数:" + index + "item 长度:" + viewer.photoList.getCount());
      ((PhotoItem) viewer.photoList.getItems().get(index)).setLoadOk(loaded);
      DebugLog.log(TAG + "在没有成功返回数据的情况下：做的回调处理");
    }
  }

  /**
   * Routes a downloaded photo to the viewer in use. In state 1 the friend and nearby tabs use
   * otherPhotoList, the flower tab uses flowerPhotoList and the album tab uses myPhotoList. Every
   * other state uses otherPhotoList. A full photo opens a fresh PhotoSelectPanel when the selected
   * item is marked selected, and is also stored on the current item on the album tab.
   */
  void updateCurrentPhoto(Bitmap bitmap, String fileName, boolean thumbnail, boolean loaded) {
    PhotoViewer viewer;
    if (state == 1) {
      if (statePart != STATE_FRIEND && statePart != STATE_NEARBY) {
        if (statePart == STATE_FLOWER) {
          viewer = flowerPhotoList;
          DebugLog.log("社交", "state_part == STATE_FLOWERstate_part == STATE_FLOWER");
        } else if (statePart == STATE_MYPHOTO) {
          viewer = myPhotoList;
          DebugLog.log("社交", "state_part == STATE_MYPHOTO state_part == STATE_MYPHOTO");
        } else {
          viewer = null;
        }
      } else {
        viewer = otherPhotoList;
        DebugLog.log("社交", "state_part == STATE_FRIEND || state_part == STATE_NEARBY");
      }
    } else {
      viewer = otherPhotoList;
      DebugLog.log("社交", "0000000从晒照片过来的00000");
    }
    if (thumbnail) {
      DebugLog.log(TAG + "upDateCurrenPhoto(Bitmap bitmap, String filename, boolean boolean_small),缩略图情况");
      updateThumbnail(bitmap, viewer, loaded);
    } else {
      DebugLog.log(TAG + "upDateCurrenPhoto(Bitmap bitmap, String filename, boolean boolean_small),大图情况");
      if (selectedPhotoItem.selected) {
        DebugLog.log(TAG
            + "photoItem_select.boolean_expendphotoItem_select.boolean_expendphotoItem_select.boolean_expend");
        if (photoSelect != null) {
          photoSelect.release();
          photoSelect = null;
        }
        photoSelect = new PhotoSelectPanel(this, getContext(), bitmap, fileName);
        App.getInstance().getLoadingIndicator().hide();
      }
      if (statePart == STATE_MYPHOTO) {
        updatePhotoList(bitmap, viewer, fileName);
      }
    }
  }

  /**
   * Returns the head images of a friend, nearby or flower list to the image cache and clears them
   * on each row; type uses the statePart values to tell the row class.
   */
  private void releaseListImages(ButtonListener photoList, int type) {
    if (photoList != null) {
      java.util.List list;
      if (photoList != null) {
        list = photoList.getItems();
      } else {
        list = null;
      }
      if (list != null) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          if (type != STATE_FRIEND && type != STATE_NEARBY) {
            if (type == STATE_FLOWER) {
              RankItem rank = (RankItem) iterator.next();
              App.getInstance().getImageCache().release(rank.headImage);
              rank.headImage = null;
              continue;
            }
            if (type == STATE_MYPHOTO) {}
            continue;
          }
          FriendItemView item = (FriendItemView) iterator.next();
          App.getInstance().getImageCache().release(item.headImage);
          item.headImage = null;
        }
      }
    }
  }

  /**
   * Shows a single found player in searchList, created on first use and cleared afterwards. The
   * row is built from GameData's FriendManager when the player is already a friend, so friend-only
   * buttons apply, and it becomes the selection.
   */
  void showSearchResult(AttributeNames player) {
    if (searchList == null) {
      searchList = new ButtonListener(getContext());
      searchList.setPosition(10, 45);
      searchList.setSpacing(5);
      searchList.setSize(305, 370);
      searchList.setMode(0);
    } else {
      releaseListImages(searchList, STATE_FRIEND);
      searchList.clear();
    }
    int index = indexOfFriend(player.getId(), GameData.getInstance().friends);
    FriendItemView item;
    if (index >= 0) {
      item = new FriendItemView(this, getContext(), GameData.getInstance().friends[index], true, player.getId());
    } else {
      item = new FriendItemView(this, getContext(), player, false, player.getId());
    }
    selectedItem = item;
    searchList.addItem(item);
  }

  /**
   * Loads the full photo of selectedPhotoItem from the cache folder dir. A cache hit opens the
   * select panel when the item is marked selected, or else puts the photo on the viewer's current
   * page. A miss downloads the name at index in the viewer, without its extension and with
   * thumbnail flag 0. Names without a dot, an index out of range or a viewer without file names
   * hide the loading indicator instead.
   */
  void loadLargePhoto(String dir, int index, PhotoViewer viewer) {
    DebugLog.log(TAG + "得到最大图片的文件夹路径：" + dir + "文件的名字：" + selectedPhotoItem.getFileName()
        + "=当前的页数num_index:" + index);
    if (viewer.getFileNames() != null) {
      boolean exists = CommonUtil.findCacheFile(dir + selectedPhotoItem.getFileName());
      DebugLog.log(TAG + "本地查找相片的结果boolean_temp：" + exists);
      if (exists) {
        byte[] data = CommonUtil.readCacheFile(dir + selectedPhotoItem.getFileName());
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (selectedPhotoItem.selected) {
          if (photoSelect != null) {
            photoSelect.release();
            photoSelect = null;
          }
          photoSelect = new PhotoSelectPanel(this, getContext(), bitmap, selectedPhotoItem.getFileName());
          App.getInstance().getLoadingIndicator().hide();
        } else {
          updatePhotoList(bitmap, viewer, selectedPhotoItem.getFileName());
        }
      }
      if (!exists) {
        if (viewer != null && viewer.getFileNames() != null && index < viewer.getFileNames().length) {
          String fileName = viewer.getFileNames()[index];
          if (fileName != null && !fileName.equals("")) {
            int dot = fileName.lastIndexOf(".");
            if (dot != -1) {
              String baseName = fileName.substring(0, dot);
              requestPhotoDownload(viewer.sourceId, baseName, 0);
            } else {
              DebugLog.log(TAG, "名字不符合要求：" + fileName);
              App.getInstance().getLoadingIndicator().hide();
            }
          }
        } else {
          DebugLog.log(TAG, "不符合要求： 3333333333333");
          App.getInstance().getLoadingIndicator().hide();
        }
      }
    } else {
      DebugLog.log(TAG, "不符合要求： photolist_dst.getArr_str_fileName() == null");
      App.getInstance().getLoadingIndicator().hide();
    }
  }

  /**
   * Sorts by likeability (descending), then by level (descending) in the same array, then moves
   * online friends ahead of offline ones. The first two passes reorder the given array in place,
   * which is GameData's friend array when called from loadFriendList.
   */
  private FriendManager[] sortFriendList(FriendManager[] paramArrayOfFriendManager) {
    return paramArrayOfFriendManager != null
        ? sortOnlineFirst(sortFriends(sortFriends(paramArrayOfFriendManager, 1, 0), 1, 1)) : null;
  }

  /**
   * Returns a copy one shorter without the friend with the given id. Later entries are first
   * shifted down inside the given array, which is then copied without its last slot. An array of
   * one friend, a null array or a negative id gives null. An id not found shows a "not in the
   * friend array" message and returns the array unchanged.
   */
  private FriendManager[] removeFriendById(FriendManager[] paramArrayOfFriendManager, int paramInt) {
    if ((paramArrayOfFriendManager != null) && (paramInt >= 0) && (paramArrayOfFriendManager.length > 1)) {
      int i = -1;
      for (int j = 0; j < paramArrayOfFriendManager.length; j++)
        if (paramArrayOfFriendManager[j].getId() == paramInt)
          i = j;
      if (i >= 0) {
        for (; i < paramArrayOfFriendManager.length - 1; i++)
          paramArrayOfFriendManager[i] = paramArrayOfFriendManager[i + 1];
        FriendManager[] arrayOfFriendManager = new FriendManager[paramArrayOfFriendManager.length - 1];
        System.arraycopy(paramArrayOfFriendManager, 0, arrayOfFriendManager, 0, paramArrayOfFriendManager.length - 1);
        paramArrayOfFriendManager = arrayOfFriendManager;
      } else {
        MessageBox.show("提示", "不在好友数组中", null);
      }
    } else {
      paramArrayOfFriendManager = null;
    }
    return paramArrayOfFriendManager;
  }

  /**
   * Returns a new array with friend added at the end; a null array gives a one-element array, and
   * a null friend gives null.
   */
  private FriendManager[] appendFriend(FriendManager[] paramArrayOfFriendManager, FriendManager friend) {
    FriendManager[] friends = null;
    if (friend != null) {
      if (paramArrayOfFriendManager == null) {
        friends = new FriendManager[] {friend};
      } else {
        friends = new FriendManager[paramArrayOfFriendManager.length + 1];
        System.arraycopy(paramArrayOfFriendManager, 0, friends, 0, paramArrayOfFriendManager.length);
        friends[(friends.length - 1)] = friend;
      }
    }
    return friends;
  }

  /**
   * Parses the JSON object into player records through GameData, with images in this screen's
   * group; invalid JSON gives null.
   */
  AttributeNames[] parsePlayers(String json) {
    AttributeNames[] players = null;
    try {
      players = GameData.setTeamDataByJson(new JSONObject(json), getImageGroup());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return players;
  }

  // keeps at most maxInfor entries, dropping the oldest
  private String[] appendMessage(String[] messages, String message) {
    // Example with maxInfor 3: ["a","b","c"] plus "d" gives ["b","c","d"]. Two entries plus one
    // gives three, a null array gives a one-element array, and a null message returns the input
    // unchanged.
    if (message != null) {
      String[] result;
      if (messages == null) {
        result = new String[] {message};
      } else if (messages.length < maxInfor) {
        result = new String[messages.length + 1];
        System.arraycopy(messages, 0, result, 0, messages.length);
        result[messages.length] = message;
      } else {
        result = new String[maxInfor];
        System.arraycopy(messages, 1, result, 0, maxInfor - 1);
        result[maxInfor - 1] = message;
      }
      messages = result;
    }
    return messages;
  }

  /**
   * Act 2207 asks for the player's flower records and carries only the user id.
   */
  private void requestFlowerRecords() {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(2207);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      String str = TAG + "获取玩家的的鲜花记录";
      DebugLog.info("联网", str);
      NetRequest.send(2207, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Row index of the player in the weekly ranking, or -1 when absent or when the ranking is not
   * loaded.
   */
  private int indexInFlowerList(int playerId) {
    int i;
    for (i = 0; flowerList != null && i < flowerList.getCount(); i++) {
      RankItem item = (RankItem) flowerList.getItems().get(i);
      if (item != null && playerId == item.playerId) {
        return i;
      }
    }
    i = -1;
    return i;
  }

  /**
   * Entering state 1 loads the tab art. Entering STATE_BLESS loads the list background and
   * requests info for playerIdTarget. Entering STATE_SHOW loads only the list background. The new
   * state is stored last.
   */
  private void changeState(byte newState) {
    if (newState == 1) {
      DebugLog.log(GameData.getInstance().blessingIds, TAG + "GameData.getInstance().idArr_FriendBlessing");
      loadImages(1);
    }
    if (newState == STATE_BLESS) {
      loadImages((int) STATE_BLESS);
      instance.requestPlayerInfo(playerIdTarget);
    }
    if (newState == STATE_SHOW) {
      loadImages((int) STATE_SHOW);
    }
    this.state = newState;
  }

  /**
   * Act 2206 packet: the receiving player's id as an int and the gift row index as a byte.
   */
  final void sendFlower(int paramInt1, int paramInt2) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(2206);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeInt(paramInt1);
      DataOutputStream.writeByte(paramInt2);
      String str = TAG + "被送鲜花玩家的id:" + paramInt1 + "下标：" + paramInt2;
      DebugLog.info("联网", str);
      NetRequest.send(2206, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Adds the friend decoded from a JSON array to GameData, rebuilds the friend list under
   * friendLock and updates the list the request came from. A request from the friend screen marks
   * the player in the ranking and gives the selected row's status button the grey image. A request
   * from the ranking marks rankItem as a friend. Invalid JSON adds nothing and shows no message.
   */
  void addFriendFromJson(String paramString) {
    if (paramString != null && !paramString.equals("")) {
      try {
        JSONArray dataArray = new JSONArray(paramString);
        FriendManager friend = new FriendManager(dataArray);
        GameData.getInstance().friends = appendFriend(GameData.getInstance().friends, friend);
        if (followMode == TYPE_FOLLOW_BYFRIENDS) {
          synchronized (friendLock) {
            releaseListImages(friendList, STATE_FRIEND);
            friendList = null;
            loadFriendList(false);
          }
          markSelectedInFlowerList();
          selectedItem.statusButton.setImage(btnNormalFlip);
        } else if (followMode == TYPE_FOLLOW_BYNEARBY) {
          synchronized (friendLock) {
            releaseListImages(friendList, STATE_FRIEND);
            friendList = null;
            loadFriendList(false);
          }
          rankItem.setFriend(true);
        }
        MessageBox.show("提示", "已成功加为好友！", null);
      } catch (JSONException localJSONException) {
        localJSONException.printStackTrace();
      }
    }
  }

  /**
   * Draws the friend and nearby tabs: the background, the tabs, and then the search result, friend
   * list or nearby list with a placeholder text when the list is empty. With a selection and an
   * open info panel it draws the whisper, photo and (friends only) delete buttons left to right
   * from x 370 with 30-pixel gaps. Whisper is greyed for an offline friend and photo when the
   * player has no photos.
   */
  private void drawFriends(GL10 gl) {
    if (background != null)
      background.draw(gl, getLeft(), getTop(), 20);
    drawTabs(gl);
    if ((listMode == MODE_SEARCH) && (searchList != null) && (searchList.getItems() != null)) {
      searchList.draw(gl);
    } else if (statePart == STATE_FRIEND) {
      synchronized (friendLock) {
        if (friendList != null) {
          friendList.draw(gl);
        } else {
          Graphics.get(gl).drawString(gl, "您目前没有好友！", 135, 225, textColor, textShadowColor, 1, 3, textPaint);
        }
      }
    } else if (statePart == STATE_NEARBY) {
      if (nearbyList != null) {
        nearbyList.draw(gl);
      } else {
        Graphics.get(gl).drawString(gl, "附近没有玩家！", 135, 225, textColor, textShadowColor, 1, 3, textPaint);
      }
    }
    if (photoPanel != null)
      photoPanel.draw(gl);
    if ((selectedItem != null) && (photoPanel != null)) {
      int i = getLeft() + 370;
      int j = getTop() + 405;
      whisperButton.setPressedImage(btnPressed);
      whisperButton.setImage(btnNormal);
      if ((selectedItem.isFriend) && (!((FriendManager) selectedItem.data).isOnline())) {
        whisperButton.setPressedImage(btnPressedFlip);
        whisperButton.setImage(btnNormalFlip);
      }
      whisperButton.setPosition(i, j);
      whisperButton.draw(gl);
      i += 30 + btnNormal.getWidth();
      if ((selectedItem != null) && (photoPanel.getPhotoNames() != null) && (photoPanel.getPhotoNames().length >= 1)) {
        photoButton.setPressedImage(btnPressed);
        photoButton.setImage(btnNormal);
      } else {
        photoButton.setPressedImage(btnPressedFlip);
        photoButton.setImage(btnNormalFlip);
      }
      photoButton.setPosition(i, j);
      photoButton.draw(gl);
      if (selectedItem.isFriend) {
        i += 30 + btnNormal.getWidth();
        deleteFriendButton.setPosition(i, j);
        deleteFriendButton.draw(gl);
      }
    }
    // The search box and search button sit at y 420 on every frame; in search mode the return
    // button is added above, at y 115.
    int i = getTop() + 420;
    int j = getLeft() + 10;
    searchBox.setPosition(j, i);
    searchBox.draw(gl);
    j = getLeft() + 190;
    searchButton.setPosition(j, i);
    searchButton.draw(gl);
    if (listMode == MODE_SEARCH) {
      i = getTop() + 115;
      returnButton.setPosition(j, i);
      returnButton.draw(gl);
    }
  }

  /**
   * Builds the friend list only when none exists and GameData has friends. Rows follow the sorted
   * order, but each row's index is its position in GameData's array, which showPlayerInfo uses.
   * When isSelectedFirtItem is set, the first sorted row is selected and its info is requested.
   */
  private void loadFriendList(boolean isSelectedFirtItem) {
    if ((friendList == null) && (GameData.getInstance().friends != null)) {
      friendList = new ButtonListener(getContext());
      friendList.setPosition(10, 45);
      friendList.setSpacing(5);
      friendList.setSize(305, 370);
      friendList.setMode(0);
      FriendManager[] arr_friend = sortFriendList(GameData.getInstance().friends);
      for (int i = 0; i < arr_friend.length; i++) {
        FriendManager item = arr_friend[i];
        DebugLog.log(TAG + "名字===arr_friend[i].getName()===:" + arr_friend[i].getName() + "好感度==arr_friend[i].getLikeability()" + arr_friend[i].getLikeability());
        FriendItemView friendItem = new FriendItemView(this, getContext(), item, true, item.getId());
        friendItem.index = indexOfFriend(item.getId(), GameData.getInstance().friends);
        if ((i == 0) && (isSelectedFirtItem)) {
          selectedItem = friendItem;
          showPlayerInfo(friendItem.playerId);
        }
        friendList.addItem(friendItem);
      }
    }
  }

  /**
   * Builds the friend list again from GameData (after the server confirmed a change to it); a
   * friend who was selected stays selected in the new list.
   */
  void refreshFriendList() {
    int playerId = selectedItem != null && selectedItem.isFriend ? selectedItem.playerId : -1;
    releaseListImages(friendList, STATE_FRIEND);
    friendList = null;
    loadFriendList(false);
    for (int i = 0; playerId != -1 && friendList != null && i < friendList.getCount(); i++) {
      if (((FriendItemView) friendList.getItem(i)).playerId == playerId) {
        selectedItem = (FriendItemView) friendList.getItem(i);
      }
    }
  }

  /**
   * Stable split: online friends first, then offline ones, each group in its incoming order.
   * Example: [A offline, B online, C offline] gives [B, A, C]. null gives null.
   */
  private FriendManager[] sortOnlineFirst(FriendManager[] paramArrayOfFriendManager) {
    FriendManager[] arrayOfFriendManager = null;
    int i;
    if (paramArrayOfFriendManager != null) {
      for (i = 0; i < paramArrayOfFriendManager.length; i++)
        if (paramArrayOfFriendManager[i].isOnline())
          arrayOfFriendManager = appendFriend(arrayOfFriendManager, paramArrayOfFriendManager[i]);
      for (i = 0; i < paramArrayOfFriendManager.length; i++)
        if (!paramArrayOfFriendManager[i].isOnline())
          arrayOfFriendManager = appendFriend(arrayOfFriendManager, paramArrayOfFriendManager[i]);
    }
    return arrayOfFriendManager;
  }

  // the argument is not used; the selected photo's file name is looked up
  int indexOfSelectedPhoto(String fileName) {
    // Returns -1 when no item matches or myPhotoList.photoList is null.
    int i;
    for (i = 0; myPhotoList.photoList != null && i < myPhotoList.photoList.getCount(); i++) {
      PhotoItem item = (PhotoItem) myPhotoList.photoList.getItems().get(i);
      if (selectedPhotoItem.fileName != null && selectedPhotoItem.fileName.equals(item.fileName)) {
        return i;
      }
    }
    i = -1;
    return i;
  }

  /**
   * Opens the info panel for the player id at (325, 70). For a friend row with a valid index,
   * GameData's FriendManager at that index is passed along; other rows pass null.
   */
  void showPlayerInfo(int paramInt) {
    FriendManager localFriendManager = selectedItem != null && selectedItem.isFriend && selectedItem.index >= 0
        && GameData.getInstance().friends != null ? GameData.getInstance().friends[selectedItem.index] : null;
    photoPanel = RivalInfoPanel.show(getContext(), paramInt, localFriendManager, 325, 70);
  }

  /**
   * Draws the flower tab: background, tabs, the photo viewer or a "no photos" text, the column
   * header and the ranking list.
   */
  private void drawFlowers(GL10 gl) {
    if (background3 != null)
      background3.draw(gl, getLeft(), getTop(), 20);
    drawTabs(gl);
    if (flowerPhotoList != null)
      flowerPhotoList.draw(gl);
    else
      Graphics.get(gl).drawString(gl, "没有靓照哦~", 615, 275, 3, textPaint);
    int x = getLeft() + 10;
    int y = getTop() + 70;
    if (rankHeader == null) {
      // column titles of the flower ranking, rendered once into a texture
      Bitmap bitmap = Bitmap.createBitmap(400, 35, Bitmap.Config.ARGB_4444);
      Canvas canvas = new Canvas(bitmap);
      // Titles are shifted left by their half width in characters so they centre on fixed columns.
      // Example with 15-pixel characters: the five-character weekly title starts at 168 - 15*5/2 =
      // 131 and the two-character titles at column minus 15.
      int charWidth = GameUtil.getTextWidth(textPaint, "名");
      int baseline = textLineHeight / 2 + 17;
      canvas.drawText("排名", 33 - charWidth, baseline, textPaint);
      canvas.drawText("昵称", 88 - charWidth, baseline, textPaint);
      canvas.drawText("本周鲜花数", 168 - charWidth * 5 / 2, baseline, textPaint);
      canvas.drawText("总鲜花数", 258 - charWidth * 2, baseline, textPaint);
      rankHeader = Graphics.createImage(bitmap);
    }
    rankHeader.draw(gl, x, y, 20);
    if (flowerList != null)
      flowerList.draw(gl);
  }

  /**
   * Recreates the screen from the stored context when it was dropped and starts it at state 0;
   * returns null when no context was ever stored.
   */
  public static FlowerPhotoScreen getInstance() {
    if (instance == null && appContext != null) {
      instance = new FlowerPhotoScreen(appContext);
      instance.setRemoved(false);
      instance.setModal(true);
      instance.init((byte) 0);
    }
    return instance;
  }

  /**
   * Act 340 asks for the album list of the given player id.
   */
  void requestPhotoAlbum(int i) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(340);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeInt(i);
      String str = TAG + "获取玩家相册列表,玩家编号:" + i;
      DebugLog.info("联网", str);
      NetRequest.send(340, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Handles an album list on the flower tab only. The JSON array holds numeric photo ids at index
   * 0 and descriptions at index 1. Id 123 becomes file "123.jpg" and thumbnail "123s.jpg". The old
   * viewer is disposed under flowerPhotoLock, and the new one belongs to rankItem's player. Only
   * the first thumbnail is downloaded. An empty list or bad JSON clears busy.
   */
  void parseFlowerPhotoList(String json) {
    if (statePart == STATE_FLOWER) {
      if (flowerPhotoList != null) {
        synchronized (flowerPhotoLock) {
          flowerPhotoList.dispose();
          flowerPhotoList = null;
        }
      }
      DebugLog.log(TAG
          + "获得相册的列表，并处理的到第一张图片获得相册的列表，并处理的到第一张图片获得相册的列表，并处理的到第一张图片");
      ButtonListener list = new ButtonListener(getContext());
      list.setPosition(465, 127);
      list.setSpacing(20);
      list.setSize(width, height);
      list.setMode(1);
      list.setSelection(-1);
      DebugLog.log(TAG
          + "act == NetListener.ACT_PLAYER_GET_PHOTOLISTact == NetListener.ACT_PLAYER_GET_PHOTOLISTact == NetListener.ACT_PLAYER_GET_PHOTOLIST");
      try {
        JSONArray array = new JSONArray(json);
        JSONArray ids = array.optJSONArray(0);
        if (ids != null && ids.length() >= 1) {
          String[] thumbNames;
          String[] fileNames;
          if (ids != null) {
            fileNames = new String[ids.length()];
            thumbNames = new String[ids.length()];
          } else {
            thumbNames = null;
            fileNames = null;
          }
          for (int i = 0; ids != null && i < ids.length(); i++) {
            String fileName = ids.getLong(i) + ".jpg";
            thumbNames[i] = ids.getLong(i) + "s.jpg";
            fileNames[i] = fileName;
          }
          JSONArray descArray = array.optJSONArray(1);
          String[] descs;
          if (descArray != null) {
            descs = new String[descArray.length()];
            for (int i = 0; i < descs.length; i++) {
              descs[i] = descArray.getString(i);
            }
          } else {
            descs = null;
          }
          for (int i = 0; i < fileNames.length; i++) {
            list.addItem(descs != null && i < descs.length
                ? new PhotoItem(this, getContext(), null, descs[i], fileNames[i], false, false)
                : new PhotoItem(this, getContext(), null, "", fileNames[i], false, false));
          }
          flowerPhotoList = new PhotoViewer(this, getContext(), rankItem.getPlayerId(), list, fileNames, thumbNames, 1);
          if (fileNames.length >= 1) {
            if (flowerPhotoList != null && flowerPhotoList.getThumbNames() != null && flowerPhotoList.getThumbNames().length > 0) {
              String first = flowerPhotoList.getThumbNames()[0];
              if (first != null && !first.equals("")) {
                String baseName = first.substring(0, first.lastIndexOf("."));
                requestPhotoDownload(flowerPhotoList.sourceId, baseName, 1);
              }
            }
          } else {
            busy = false;
          }
        } else {
          DebugLog.log(TAG
              + "该玩家没有图片!该玩家没有图片!该玩家没有图片!该玩家没有图片!该玩家没有图片!该玩家没有图片!");
          busy = false;
        }
      } catch (JSONException e) {
        busy = false;
        e.printStackTrace();
      }
    }
  }

  /**
   * Draws the album tab around the photo frame at (575, 90). In edit mode: the three crop buttons
   * in a row under the frame with 15-pixel gaps, save and discard below them, and the description
   * box. Otherwise: take-photo and gallery buttons for an empty slot, or share, edit and delete
   * for a photo. Share and edit get the grey images when the photo has loaded but is not approved.
   */
  private void drawPhotos(GL10 gl) {
    if (background2 != null)
      background2.draw(gl, getLeft(), getTop(), 20);
    drawTabs(gl);
    int x = getLeft() + 575;
    int y = getTop() + 90;
    abmBg02.draw(gl, x, y, 20);
    if (editMode == EDIT_ON) {
      int bx = x - 5;
      int by = abmBg02.getHeight() + y + 15;
      abmButton1.moveTo(bx, by);
      abmButton1.draw(gl);
      bx = bx + abmBtn01.getWidth() + 15;
      abmButton2.moveTo(bx, by);
      abmButton2.draw(gl);
      bx = bx + abmBtn02.getWidth() + 15;
      abmButton3.moveTo(bx, by);
      abmButton3.draw(gl);
      int sx = getLeft() + 620;
      int sy = by + abmBtn01.getHeight() + 15;
      savePhotoButton.setPosition(sx, sy);
      savePhotoButton.draw(gl);
      int dx = getLeft() + 620;
      int dy = sy + btnNormal.getHeight() + 15;
      discardPhotoButton.setPosition(dx, dy);
      discardPhotoButton.draw(gl);
      if (myPhotoList != null) {
        myPhotoList.photoList.draw(gl);
      }
      photoDescBox.setPosition(getLeft() + 575, getTop() + 90);
      // Text typed in the box takes precedence over the item's stored description; with neither,
      // the box shows its hint.
      String desc = "";
      if (selectedPhotoItem.getPhotoInfo() != null && !selectedPhotoItem.getPhotoInfo().equals("")) {
        desc = selectedPhotoItem.getPhotoInfo();
      } else {
        photoDescBox.setHint("点击添加照片描述");
      }
      if (photoDescBox.getText() != null && !photoDescBox.getText().equals("")) {
        photoDescBox.setTextShown(true);
        desc = photoDescBox.getText();
      }
      CommonUtil.drawMultilineText(gl, desc, 595, 105, null, 10, 140, -1, textPaint);
      photoDescBox.draw(gl);
      if (selectedPhotoItem != null) {
        selectedPhotoItem.draw(gl);
      }
    } else if (myPhotoList != null) {
      int index = myPhotoList.pageIndex;
      if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getItems() != null && index < myPhotoList.photoList.getCount()
          && (PhotoItem) myPhotoList.photoList.getItems().get(index) != null
          && ((PhotoItem) myPhotoList.photoList.getItems().get(index)).loadOk
          && ((PhotoItem) myPhotoList.photoList.getItems().get(index)).noPhoto) {
        int bx = (abmBg02.getWidth() - btn02.getWidth()) / 2 + x;
        int by = abmBg02.getHeight() + y + 20;
        takePhotoButton.setPosition(bx, by);
        takePhotoButton.draw(gl);
        int gy = by + btnNormal.getHeight() + 10;
        galleryButton.setPosition(bx, gy);
        galleryButton.draw(gl);
        if (myPhotoList != null) {
          myPhotoList.draw(gl);
        }
      } else {
        int bx = getLeft() + 620;
        int by = abmBg02.getHeight() + y + 25;
        if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getItems() != null && index < myPhotoList.photoList.getCount()
            && (PhotoItem) myPhotoList.photoList.getItems().get(index) != null
            && ((PhotoItem) myPhotoList.photoList.getItems().get(index)).loadOk
            && !((PhotoItem) myPhotoList.photoList.getItems().get(index)).approved) {
          sharePhotoButton.setPressedImage(btnPressedFlip);
          sharePhotoButton.setImage(btnNormalFlip);
        } else {
          sharePhotoButton.setPressedImage(btnPressed);
          sharePhotoButton.setImage(btnNormal);
        }
        sharePhotoButton.setPosition(bx, by);
        sharePhotoButton.draw(gl);
        int ey = btnNormal.getHeight() + by + 10;
        if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getItems() != null && index < myPhotoList.photoList.getCount()
            && (PhotoItem) myPhotoList.photoList.getItems().get(index) != null
            && ((PhotoItem) myPhotoList.photoList.getItems().get(index)).loadOk
            && !((PhotoItem) myPhotoList.photoList.getItems().get(index)).approved) {
          editPhotoButton.setPressedImage(btnPressedFlip);
          editPhotoButton.setImage(btnNormalFlip);
        } else {
          editPhotoButton.setPressedImage(btnPressed);
          editPhotoButton.setImage(btnNormal);
        }
        editPhotoButton.setPosition(bx, ey);
        editPhotoButton.draw(gl);
        int dy = btnNormal.getHeight() + ey + 10;
        deletePhotoButton.setPosition(bx, dy);
        deletePhotoButton.draw(gl);
        if (myPhotoList != null) {
          myPhotoList.draw(gl);
        }
      }
    }
  }

  // image group of this screen; the negative value holds the large backgrounds
  public static int getImageGroup() {
    return 1043;
  }

  /**
   * Act 345 deletes the album photo at the given byte index.
   */
  void deletePhoto(int index) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(345);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeByte(index);
      String str = TAG + "删除图片,下标:" + index;
      DebugLog.info("联网", str);
      NetRequest.send(345, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Act 2205 searches for a player by name (UTF); doSearch uses it only when neither local list
   * contains the name.
   */
  private void searchPlayer(String name) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(2205);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeUTF(name);
      String str = TAG + "搜索玩家的名字:" + name;
      DebugLog.info("联网", str);
      NetRequest.send(2205, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Tabs are laid out left to right at x = (tab width + 5) * i + 10; with 120-pixel tabs that is
   * 10, 135, 260. A tab is highlighted when it is the tab of statePart or when it is hoverTab.
   */
  private void drawTabs(GL10 gl) {
    IconButton activeTab = statePart == STATE_FRIEND ? friendTab : statePart == STATE_NEARBY ? nearbyTab
        : statePart == STATE_MYPHOTO ? myPhotoTab : statePart == STATE_FLOWER ? flowerTab : null;
    for (int i = 0; (tabButtons != null) && (i < tabButtons.length); i++) {
      int j = (tabBg.getWidth() + 5) * i + 10;
      if ((activeTab != tabButtons[i]) && (hoverTab != tabButtons[i])) {
        tabButtons[i].setImage(tabBg);
      } else {
        tabButtons[i].setImage(tabBgSelected);
      }
      int k = j + tabBg.getWidth() / 2;
      int m = 10 + tabBg.getHeight() / 2;
      String str = "";
      if (tabButtons[i] == friendTab) {
        str = GameData.getInstance().friends != null
            ? "好友 " + (int) getOnlineFriendCount() + "/" + GameData.getInstance().friends.length : "好友 0/0";
      } else if (tabButtons[i] == nearbyTab) {
        str = "附近玩家";
      } else if (tabButtons[i] == myPhotoTab) {
        str = "我的相册";
      } else if (tabButtons[i] == flowerTab) {
        str = "鲜花榜";
      }
      tabButtons[i].setPosition(j, 10);
      tabButtons[i].draw(gl);
      Graphics.get(gl).drawString(gl, str, k, m, 3, textPaint);
    }
  }

  /**
   * The friend limit is Privilege entry 2; isFriendListFull compares the friend count against the
   * same entry.
   */
  public static int getMaxFriendCount() {
    return Privilege.get(2);
  }

  /**
   * Act 325 asks for a player's info; negative ids are skipped, and any exception while writing is
   * only printed.
   */
  void requestPlayerInfo(int playerId) {
    if (playerId >= 0) {
      try {
        busy = true;
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
        DataOutputStream.writeShort(325);
        DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
        DataOutputStream.writeInt(playerId);
        DebugLog.info("好友信息", "发送请求编号 act = 325,玩家ID  = " + playerId);
        NetRequest.send(325, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this),
            "发送请求编号 act = 325,玩家ID  = " + playerId, true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Draws the photo view of another player centred on the screen, with a close button at the
   * top-right corner of the frame. Once the current photo has loaded, it adds the gift list, the
   * reward and daily-limit text and the send button. Before otherPhotoList exists, only a
   * "connecting, please wait" text is drawn.
   */
  private void drawOtherPhotos(GL10 gl) {
    int i = 0;
    if (otherPhotoList == null) {
      Graphics.get(gl).drawString(gl, "联网中请稍等。。。。。。",
          Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2, 3, textPaint);
    } else {
      if ((state == STATE_BLESS || state == STATE_SHOW) && listBg != null) {
        listBg.draw(gl, getLeft(), getTop(), 20);
      }
      int index = otherPhotoList.pageIndex;
      PhotoItem item = (PhotoItem) otherPhotoList.photoList.getItems().get(index);
      int left;
      int top;
      if (bgImage != null) {
        left = (Graphics.getScreenWidth() - bgImage.getWidth()) / 2;
        top = (Graphics.getScreenHeight() - bgImage.getHeight()) / 2;
        bgImage.draw(gl, left, top, 20);
      } else {
        top = 0;
        left = 0;
      }
      if (bgImage != null) {
        int cx = bgImage.getWidth() + left - closeImagePressed.getWidth();
        closeButton.setPosition(cx, top);
        closeButton.draw(gl);
      }
      int by = top + 75;
      int bx = bgImage != null ? bgImage.getWidth() + left - 33 : i;
      menuBg18.draw(gl, bx, by, 24);
      if (otherPhotoList != null) {
        otherPhotoList.draw(gl);
      }
      if (otherPhotoList != null && otherPhotoList.photoList != null && item.loadOk) {
        flowerGiftList.setPosition(left + 350, top + 195);
        flowerGiftList.draw(gl);
        int tx = left + 372;
        int ty = top + 310;
        // The paint colour is changed only for the reward lines and set back to white (-1)
        // afterwards, because the same paint draws every other text.
        textPaint.setColor(-1390541);
        if (rewardItem != null) {
          String s = "获得奖励：" + rewardItem.getReputation() + "点声望";
          Graphics.get(gl).drawString(gl, s, tx, ty, 20, textPaint);
          // Kind 2 gifts need Privilege entry 3 to be non-zero; otherwise the text says whether
          // today's one send is used up.
          String s1 = rewardItem.kind == 2 && Privilege.get(3) == 0 ? "需要开通vip！"
              : GameData.getInstance().flowerSentToday
              ? "您今天的送花次数已用完了！"
              : "您今天还可以送一次！";
          int ty2 = textLineHeight + ty + 10;
          Graphics.get(gl).drawString(gl, s1, tx, ty2, 20, textPaint);
        }
        textPaint.setColor(-1);
        top += 285;
        giftButton.setPosition(left + 575, top);
        giftButton.draw(gl);
      }
    }
  }

  /**
   * Act 346 shows off the album photo at the given byte index; the share dialog warns that it
   * costs showCost.
   */
  void showMyPhoto(int index) {
    try {
      busy = true;
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream DataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      DataOutputStream.writeShort(346);
      DataOutputStream.writeUTF(GameData.userId != null ? GameData.userId : "");
      DataOutputStream.writeByte(index);
      String str = TAG + "玩家晒照片的编号:" + index;
      DebugLog.info("联网", str);
      NetRequest.send(346, localByteArrayOutputStream.toByteArray(), new NetResponseHandler3(this), str, true);
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  public static boolean isFriendListFull() {
    return GameData.getInstance().friends != null && GameData.getInstance().friends.length >= Privilege.get(2);
  }

  /**
   * Reads /data/friend.txt and fills the gift table (conf section), the award matrix (floweraward
   * section) and the numbers of the confinfor section. When the file cannot be read, both tables
   * are null.
   */
  public static void loadConfig() {
    String str = GameUtil.readText("/data/friend.txt");
    String[][] emptyTable = null;
    confTable = str != null ? GameUtil.parseTable(str, "conf:", "end", null, "\t") : emptyTable;
    String[][] emptyAwardTable = null;
    flowerAwardTable = CommonUtil.toIntMatrix(str != null ? GameUtil.parseTable(str, "floweraward:", "end", null, "\t") : emptyAwardTable);
    String str_before = "";
    if (str != null) {
      str_before = GameUtil.getSection(str, "confinfor:", "end");
    }
    height = GameUtil.getInt(str_before, "height");
    width = GameUtil.getInt(str_before, "width");
    maxInfor = GameUtil.getInt(str_before, "maxinfor");
    numPhotoMax = GameUtil.getInt(str_before, "numphotomax");
    showCost = GameUtil.getInt(str_before, "showcost");
    likeability = GameUtil.getInt(str_before, "likeability");
    reputation = GameUtil.getInt(str_before, "reputation");
    blessedMoney = GameUtil.getInt(str_before, "blessedmoney");
    photoMin = GameUtil.getInt(str_before, "photomin");
  }

  /**
   * Frees both image groups, disposes the album viewer, releases the instance, zeroes the config
   * and clears RivalInfoPanel's cache. Afterwards loadConfig must run again before another open.
   */
  public static void releaseAll() {
    App.getInstance().getImageCache().releaseGroup(getImageGroup());
    App.getInstance().getImageCache().releaseGroup(-getImageGroup());
    App.getInstance().getImageCache().releaseGroup(getImageGroup());
    App.getInstance().getImageCache().releaseGroup(-getImageGroup());
    if (instance != null) {
      if (instance.myPhotoList != null) {
        instance.myPhotoList.dispose();
        instance.myPhotoList = null;
      }
      instance.release();
    }
    resetConfig();
    RivalInfoPanel.clearCache();
    instance = null;
  }

  /**
   * Called on every frame of the main and gift states; all creation in initWidgets is guarded by
   * null checks, so later calls only do the cheap checks.
   */
  private void prepare() {
    initWidgets();
  }

  private void initWidgets() {
    if (textPaint == null) {
      textPaint = GameUtil.createPaint();
      textPaint.setAntiAlias(true);
      textPaint.setTextSize(15.0F);
      textPaint.setFakeBoldText(true);
      textPaint.setColor(-1);
      textLineHeight = GameUtil.getFontHeight(textPaint);
    }
    // The bless and show states need only the gift widgets; the main screen builds the list of the
    // current tab and, the first time, every tab and button.
    if ((state != STATE_BLESS) && (state != STATE_SHOW)) {
      if (statePart == STATE_FRIEND) {
        loadFriendList(true);
      } else if ((statePart == STATE_NEARBY) && (nearbyList == null) && (GameData.getInstance().otherRoles != null)) {
        nearbyList = new ButtonListener(getContext());
        nearbyList.setPosition(10, 45);
        nearbyList.setSpacing(5);
        nearbyList.setSize(305, 370);
        nearbyList.setMode(0);
        for (int i = 0; i < GameData.getInstance().otherRoles.length; i++) {
          AttributeNames player_item = GameData.getInstance().otherRoles[i];
          FriendItemView nearbyItem = new FriendItemView(this, getContext(), player_item, false, player_item.getId());
          if (i == 0) {
            selectedItem = nearbyItem;
            showPlayerInfo(nearbyItem.playerId);
          }
          nearbyList.addItem(nearbyItem);
        }
      }
      // One slot per uploaded photo plus one empty slot, capped at numPhotoMax. With 2 photos and
      // a cap of 5 that is 3 items; with 5 photos and a cap of 5 there is no empty slot. No photo
      // array gives a single empty slot. The flower records are then requested and the first
      // thumbnail is loaded from thumbDir.
      if ((statePart == STATE_MYPHOTO) && (myPhotoList == null)) {
        DebugLog.log(TAG + "new 新的 photoList_myPhoto");
        ButtonListener localPhotoList1 = new ButtonListener(getContext());
        localPhotoList1.setPosition(250, 127);
        localPhotoList1.setSpacing(20);
        localPhotoList1.setSize(width, height);
        localPhotoList1.setMode(1);
        localPhotoList1.setSelection(-1);
        String[] arr_str_photoName = GameData.getInstance().photoNames;
        String[] arr_str_thumbnail = GameData.getInstance().photoThumbs;
        String[] arr_str = GameData.getInstance().photoDescs;
        DebugLog.log(arr_str, TAG + "已经上传的相片的描述数组arr_str");
        if (arr_str_photoName != null) {
          DebugLog.log(TAG + "000000000000000000000000arr_str_photoName.length：" + arr_str_photoName.length);
          DebugLog.log(TAG + "9999999999999999999999999999num_photo_max:" + numPhotoMax);
          for (int i_myPhoto = 0; (i_myPhoto < arr_str_photoName.length + 1) && (i_myPhoto < numPhotoMax); i_myPhoto++) {
            DebugLog.log(TAG + "==arr_str_photoName.length + 1" + arr_str_photoName.length + "1==num_photo_max:" + numPhotoMax);
            PhotoItem i_myPhotoItem;
            if ((arr_str_photoName != null) && (i_myPhoto < arr_str_photoName.length)) {
              if ((arr_str != null) && (i_myPhoto < arr_str.length)) {
                i_myPhotoItem = new PhotoItem(this, getContext(), null, arr_str[i_myPhoto], arr_str_photoName[i_myPhoto], false, false);
                DebugLog.log(TAG + "photolist——myphoto中photoiem中的文件名字 arr_str_photoName[" + i_myPhoto + "]：" + arr_str_photoName[i_myPhoto]);
              } else {
                i_myPhotoItem = new PhotoItem(this, getContext(), null, "", arr_str_photoName[i_myPhoto], false, false);
              }
            } else {
              i_myPhotoItem = new PhotoItem(this, getContext(), null, "", "", true, false);
            }
            localPhotoList1.addItem(i_myPhotoItem);
            DebugLog.log(TAG + "加 i：" + i_myPhoto);
          }
        } else {
          localPhotoList1.addItem(new PhotoItem(this, getContext(), null, "", "", true, false));
          DebugLog.log(TAG
              + "\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0 ");
        }
        myPhotoList = new PhotoViewer(this, getContext(), GameData.getInstance().teamRoles[GameData.selfIndex].getId(),
            localPhotoList1, null, GameData.getInstance().photoInfo, arr_str_photoName, 2);
        DebugLog.log(TAG + "111111111111111111我的相册的item数目:" + myPhotoList.photoList.getCount());
        for (int m = 0; m < myPhotoList.photoList.getCount(); m++) {
          PhotoItem localPhotoItem = (PhotoItem) myPhotoList.photoList.getItems().get(m);
          DebugLog.log(TAG + "加入各个item的文件名字：==i:" + m + "==" + localPhotoItem.getFileName());
        }
        requestFlowerRecords();
        myPhotoList.setThumbNames(arr_str_thumbnail);
        loadThumbnail(myPhotoList.sourceId, thumbDir, 0, myPhotoList);
        DebugLog.log(TAG + "22222222222222我的相册的item数目:" + myPhotoList.photoList.getCount());
      }
      // friendTab being null stands for all tabs and crop buttons being missing, so they are built
      // together once.
      if (friendTab == null) {
        initGiftWidgets();
        friendTab = CommonUtil.createListView(getContext(), friendTab, tabBg);
        friendTab.setClickListener(new FriendTabTouchListener(this));
        nearbyTab = CommonUtil.createListView(getContext(), nearbyTab, tabBg);
        nearbyTab.setClickListener(new NearbyTabTouchListener(this));
        myPhotoTab = CommonUtil.createListView(getContext(), myPhotoTab, tabBg);
        myPhotoTab.setClickListener(new MyPhotoTabTouchListener(this));
        flowerTab = CommonUtil.createListView(getContext(), flowerTab, tabBg);
        flowerTab.setClickListener(new FlowerTabTouchListener(this));
        // Three tabs when the panel has widget 50 and four otherwise. With three, flowerTab takes
        // position 2; drawTabs still matches it with STATE_FLOWER.
        if (PowerPanel.getCurrent().getFunctionRects(50) == null) {
          tabButtons = new IconButton[] {friendTab, nearbyTab, myPhotoTab, flowerTab};
        } else {
          tabButtons = new IconButton[] {friendTab, nearbyTab, flowerTab};
        }
        abmButton1 = new ActionButton(this, getContext());
        abmButton1.setImage(abmBtn01);
        abmButton1.setClickListener(new ButtonOneTouchListener(this));
        abmButton2 = new ActionButton(this, getContext());
        abmButton2.setImage(abmBtn02);
        abmButton2.setClickListener(new ButtonTwoTouchListener(this));
        abmButton3 = new ActionButton(this, getContext());
        abmButton3.setImage(abmBtn03);
        abmButton3.setClickListener(this);
      }
      if (searchBox == null) {
        DebugLog.log(TAG + "gledittext_search == null");
        searchBox = new TextInput(getContext());
        searchBox.setHint("输入昵称");
        searchBox.setMarginX(15);
        searchBox.setMarginY(15);
        searchBox.setSize(170, 45);
        searchBox.setMaxLength(10);
      }
      if (photoDescBox == null) {
        photoDescBox = new TextInput(getContext());
        photoDescBox.setMarginX(20);
        photoDescBox.setMarginY(20);
        photoDescBox.setSize(180, 175);
        photoDescBox.setMaxLength(45);
      }
      // backButton being null stands for the whole set of action buttons being missing; they are
      // built together, all reporting clicks to onClick, except the toggle, which has its own
      // listener.
      if (backButton == null) {
        takePhotoButton = new Button2(getContext());
        takePhotoButton.setPressedImage(btn02Pressed);
        takePhotoButton.setImage(btn02);
        takePhotoButton.setText("拍照");
        takePhotoButton.setClickListener(this);
        galleryButton = new Button2(getContext());
        galleryButton.setPressedImage(btn02Pressed);
        galleryButton.setImage(btn02);
        galleryButton.setText("手机目录");
        galleryButton.setClickListener(this);
        sharePhotoButton = new Button2(getContext());
        sharePhotoButton.setText("晒照片");
        sharePhotoButton.setClickListener(this);
        editPhotoButton = new Button2(getContext());
        editPhotoButton.setText("修改");
        editPhotoButton.setClickListener(this);
        deletePhotoButton = new Button2(getContext());
        deletePhotoButton.setPressedImage(btnBigPressed);
        deletePhotoButton.setImage(btnBig);
        deletePhotoButton.setText("删除");
        deletePhotoButton.setClickListener(this);
        savePhotoButton = new Button2(getContext());
        savePhotoButton.setPressedImage(btnPressed);
        savePhotoButton.setImage(btnNormal);
        savePhotoButton.setText("保存");
        savePhotoButton.setClickListener(this);
        discardPhotoButton = new Button2(getContext());
        discardPhotoButton.setPressedImage(btnBigPressed);
        discardPhotoButton.setImage(btnBig);
        discardPhotoButton.setText("放弃");
        discardPhotoButton.setClickListener(this);
        backButton = new Button2(getContext());
        backButton.setPressedImage(backImagePressed);
        backButton.setImage(backImage);
        backButton.setClickListener(this);
        deleteFriendButton = new Button2(getContext());
        deleteFriendButton.setPressedImage(btnBigPressed);
        deleteFriendButton.setImage(btnBig);
        deleteFriendButton.setText("删除");
        deleteFriendButton.setClickListener(this);
        whisperButton = new Button2(getContext());
        whisperButton.setText("密语");
        whisperButton.setClickListener(this);
        photoButton = new Button2(getContext());
        photoButton.setText("照片");
        photoButton.setClickListener(this);
        searchButton = new Button2(getContext());
        searchButton.setPressedImage(btnPressed);
        searchButton.setImage(btnNormal);
        searchButton.setText("搜索");
        searchButton.setClickListener(this);
        returnButton = new Button2(getContext());
        returnButton.setPressedImage(btnPressed);
        returnButton.setImage(btnNormal);
        returnButton.setText("返回");
        returnButton.setClickListener(this);
        toggleButton = CommonUtil.createListView(getContext(), toggleButton, menuIcon);
        toggleButton.setToggle(true);
        toggleButton.setClickListener(new ShareTouchListener(this));
      }
    } else {
      initGiftWidgets();
    }
  }

  /**
   * Builds the close button, send button and gift list once, with one FlowerRankItem per config
   * row (count and cost from column 2, kind from column 1, pay type from column 3). The first row
   * becomes the default reward.
   */
  private void initGiftWidgets() {
    if (giftButton == null) {
      closeButton = new Button2(getContext());
      closeButton.setPressedImage(closeImagePressed);
      closeButton.setImage(closeImage);
      closeButton.setClickListener(this);
      giftButton = CommonUtil.createListView(getContext(), giftButton, icon36);
      giftButton.setClickListener(new SendFlowerTouchListener(this));
      flowerGiftList = new ButtonListener(getContext());
      flowerGiftList.setSpacing(5);
      flowerGiftList.setSize(305, 370);
      flowerGiftList.setMarginX(20);
      flowerGiftList.setMarginY(13);
      flowerGiftList.setMode(0);
      for (int i = 0; (confTable != null) && (i < confTable.length); i++) {
        int[] arrayOfInt = GameUtil.splitInts(confTable[i][2], ",");
        int count = arrayOfInt[0];
        int kind = CommonUtil.toInt(confTable[i][1]);
        int cost = arrayOfInt[1];
        int payType = CommonUtil.toInt(confTable[i][3]);
        FlowerRankItem localFlowerRankItem = new FlowerRankItem(this, getContext(), count, kind, cost, payType, i);
        if (i == 0)
          rewardItem = localFlowerRankItem;
        flowerGiftList.addItem(localFlowerRankItem);
      }
    }
  }

  /**
   * Applies a confirmed flower gift. It adds reputation, raises the flower count on the info panel
   * and the viewer, and drops the viewer's cached image so it is rebuilt with the new count. It
   * also marks today's send as used. The cost comes from coins when the gift's currency is 2 and
   * from money otherwise. Finally the ranking is reloaded if it lists the receiver.
   */
  final void onFlowerSent() {
    GameData.getInstance().addReputation(2206, 1, rewardItem.getReputation());
    if (photoPanel != null) {
      int count = photoPanel.getFlowerCount() + rewardItem.flowers;
      photoPanel.setFlowerCount(count);
    }
    otherPhotoList.flowerCount += rewardItem.flowers;
    App.getInstance().getImageCache().release(otherPhotoList.image);
    otherPhotoList.image = null;
    GameData.getInstance().flowerSentToday = true;
    if (rewardItem.currency == 2) {
      GameData.getInstance().addCoin(2206, 1, -rewardItem.cost);
    } else {
      GameData.getInstance().addMoney(2206, 1, -rewardItem.cost);
    }
    refreshFlowerRank();
  }

  // reloads the weekly ranking when the player just given flowers is listed in it
  private void refreshFlowerRank() {
    if (flowerList != null) {
      for (int i = 0; flowerList != null && i < flowerList.getCount(); i++) {
        RankItem item = (RankItem) flowerList.getItems().get(i);
        if (otherPhotoList.sourceId == item.playerId) {
          requestFlowerRank();
          return;
        }
      }
    }
  }

  /**
   * Decodes an image from a content URI and scales it so that it fits len through
   * GameUtil.scaleToMax. It returns null when decoding fails or throws. The stream is closed in
   * every case.
   */
  public Bitmap scalePhoto(Uri uri, int len) {
    Bitmap bitmap = null;
    DebugLog.log(TAG + "scalePhoto(Uri uri)scalePhoto(Uri uri)");
    ContentResolver contentResolver = App.getInstance().getContentResolver();
    InputStream in = null;
    try {
      System.gc();
      in = contentResolver.openInputStream(Uri.parse(uri.toString()));
      Bitmap myBitmap = BitmapFactory.decodeStream(in);
      if (myBitmap == null) {
        DebugLog.log(TAG, "scalePhoto(Uri uri, int max_size)uri.toString()uri.toString():" + uri.toString() + "myBitmap == null");
      } else {
        DebugLog.log(TAG, "scalePhoto(Uri uri, int max_size)uri.toString()uri.toString():" + uri.toString());
        Bitmap bmp = GameUtil.scaleToMax(myBitmap, len);
        new File(GameUtil.getStoragePath() + CamerMain.photoDir, "camera.jpg").deleteOnExit();
        bitmap = bmp;
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bitmap;
  }

  /**
   * Passes a cropped bitmap to the selected photo; it is ignored when the bitmap is null or the
   * album viewer does not exist.
   */
  public void setPhotoBitmap(Bitmap bitmap) {
    if ((bitmap != null) && (myPhotoList != null)) {
      selectedPhotoItem.setCutBitmap(bitmap);
      DebugLog.log("社交", "bitmap != null");
    } else {
      DebugLog.log("社交", "bitmap == null || photoList_myPhoto == null");
    }
  }

  /**
   * Advances the entry states before drawing (0 to 1, 3 to bless, 6 to show with the viewer
   * built), then draws the view of the current state. State 1 also draws the toggle and help icons
   * at (610, 40), the back button at the right edge of the background and the overlays: another
   * player's photos, the select panel or the filter view.
   */
  @Override
  public void draw(GL10 gl) {
    int i = 0;
    if (isShowing()) {
      if (state == 0) {
        changeState((byte) 1);
      }
      if (state == 3) {
        changeState(STATE_BLESS);
      }
      if (state == 6) {
        changeState(STATE_SHOW);
        showOtherPhotos();
      }
      if (state == STATE_CROP) {
        if (cutPhoto != null) {
          cutPhoto.draw(gl);
        } else {
          DebugLog.log(TAG + "裁剪的类为空裁剪的类为空裁剪的类为空裁剪的类为空裁剪的类为空");
        }
      }
      if ((state == STATE_BLESS) || (state == STATE_SHOW)) {
        prepare();
        if (photoSelect != null) {
          photoSelect.draw(gl);
        } else {
          drawOtherPhotos(gl);
        }
      }
      if (state == STATE_CAMERA) {
        Graphics.get(gl).fillRect(gl, 0, 0, screenWidth, screenHeight, -14671582, true);
        if (cameraView != null)
          cameraView.draw(gl);
      }
      if (state == 1) {
        prepare();
        if ((statePart != STATE_FRIEND) && (statePart != STATE_NEARBY)) {
          if (statePart == STATE_MYPHOTO) {
            synchronized (myPhotoLock) {
              drawPhotos(gl);
            }
          } else if (statePart == STATE_FLOWER) {
            synchronized (flowerPhotoLock) {
              drawFlowers(gl);
            }
          }
        } else {
          drawFriends(gl);
        }
        int x = getLeft() + 610 - menuIcon.getWidth() / 2;
        int y = getTop() + 40 - menuIcon.getHeight() / 2;
        toggleButton.setPosition(x, y);
        toggleButton.draw(gl);
        helpIcon.draw(gl, 610 + getLeft(), 40 + getTop(), 3);
        int bx = background != null ? getLeft() + background.getWidth() - 15 - backImage.getWidth() : i;
        int by = getTop() + 15;
        backButton.setPosition(bx, by);
        backButton.draw(gl);
        if (otherPhotoShown) {
          drawOtherPhotos(gl);
          if (photoSelect != null)
            photoSelect.draw(gl);
        } else if (statePart == STATE_FLOWER) {
          if (photoSelect != null)
            photoSelect.draw(gl);
        } else if ((statePart == STATE_MYPHOTO) && (editMode != EDIT_ON) && (myPhotoList.photoList != null)
            && (myPhotoList.photoList.getCount() >= 1) && (photoSelect != null)) {
          photoSelect.draw(gl);
        }
        if ((isCameraMode) && (filterView != null) && (filterView.state == -1))
          filterView.draw(gl);
      }
    }
  }

  // several empty-bodied conditions below are kept for the touch handling they trigger
  @Override
  public boolean onTouch(MotionEvent event) {
    // Returns true for every touch while the screen shows, so nothing behind the modal screen
    // receives it. It returns false only when the screen is hidden. While busy, touches are
    // ignored.
    boolean ret = true;
    if (!isShowing()) {
      ret = false;
    } else if (!busy) {
      if (state == STATE_CAMERA) {
        if ((cameraView != null) && (cameraView.onTouch(event))) {}
      } else if ((state != STATE_BLESS) && (state != STATE_SHOW)) {
        if (state == STATE_CROP) {
          if (cutPhoto != null)
            cutPhoto.onTouch(event);
        } else if (state == 1) {
          if (isCameraMode) {
            if ((filterView != null) && (filterView != null) && (filterView.state == -1) && (filterView.onTouch(event))) {}
          } else if ((photoSelect != null) && (photoSelect.onTouch(event))) {
            DebugLog.log(TAG + "ontouch operatePhoto_select != null operatePhoto_select != null");
          } else if (otherPhotoShown) {
            if ((closeButton == null) || (!closeButton.onTouch(event))) {
              if ((GameUtil.intersects(flowerGiftList.getLeft(), flowerGiftList.getTop(), flowerGiftList.getWidth(), flowerGiftList.getHeight(),
                  (int) event.getX(), (int) event.getY(), 1, 1)) && (flowerGiftList.onTouch(event))) {
                DebugLog.log(TAG + "===gllistview_search.onTouchEvent(event)===");
              } else if ((giftButton == null) || (!giftButton.onTouch(event))) {
                giftButton.setSelected(false);
                if ((otherPhotoList != null) && (otherPhotoList.onTouch(event))) {}
              }
            }
          } else if (((backButton == null) || (!backButton.onTouch(event))) && ((toggleButton == null) || (!toggleButton.onTouch(event)))) {
            // Widgets are tried in priority order (back, toggle, tabs, then the active list and
            // its buttons), and the first one that takes the touch ends the search.
            for (int i = 0; (tabButtons != null) && (i < tabButtons.length); i++) {
              if ((tabButtons[i] != null) && (tabButtons[i].onTouch(event)))
                return ret;
            }
            if ((statePart != STATE_FRIEND) && (statePart != STATE_NEARBY)) {
              if (statePart == STATE_MYPHOTO) {
                if ((myPhotoList != null) && (editMode != EDIT_ON) && (myPhotoList.onTouch(event))) {
                  return ret;
                }
                if (editMode == EDIT_ON) {
                  // The || chain is evaluated for its side effect: each widget gets the touch only
                  // when every widget before it declined, and the result is true either way.
                  if (abmButton1 != null && abmButton1.onTouch(event) || abmButton2 != null && abmButton2.onTouch(event)
                      || abmButton3 != null && abmButton3.onTouch(event) || savePhotoButton != null && savePhotoButton.onTouch(event)
                      || discardPhotoButton != null && discardPhotoButton.onTouch(event) || photoDescBox == null || !photoDescBox.onTouch(event)) {
                    return ret;
                  }
                  return ret;
                }
                if (myPhotoList != null) {
                  int index = myPhotoList.pageIndex;
                  if ((PhotoItem) myPhotoList.photoList.getItems().get(index) != null) {
                    if (((PhotoItem) myPhotoList.photoList.getItems().get(index)).noPhoto) {
                      // An empty slot offers the touch to the take-photo button and then to the
                      // gallery button, but only while the viewer is not scrolling.
                      if (!myPhotoList.scrolling && (takePhotoButton == null || !takePhotoButton.onTouch(event))
                          && galleryButton != null && galleryButton.onTouch(event)) {
                        return ret;
                      }
                      return ret;
                    }
                    if (!myPhotoList.scrolling && (sharePhotoButton == null || !sharePhotoButton.onTouch(event))
                        && (editPhotoButton == null || !editPhotoButton.onTouch(event))
                        && deletePhotoButton != null && deletePhotoButton.onTouch(event)) {
                      return ret;
                    }
                    return ret;
                  }
                }
                return ret;
              }
              if (statePart == STATE_FLOWER && (flowerPhotoList == null || !flowerPhotoList.onTouch(event)) && flowerList != null
                  && GameUtil.intersects(flowerList.getLeft(), flowerList.getTop(), flowerList.getWidth(), flowerList.getHeight(),
                  (int) event.getX(), (int) event.getY(), 1, 1) && flowerList.onTouch(event)) {
                return ret;
              }
              return ret;
            }
            if ((listMode == MODE_SEARCH) && (searchList != null) && (searchList.getItems() != null)) {
              if ((GameUtil.intersects(searchList.getLeft(), searchList.getTop(), searchList.getWidth(), searchList.getHeight(),
                  (int) event.getX(), (int) event.getY(), 1, 1)) && (searchList.onTouch(event))) {
                DebugLog.log(TAG + "===gllistview_search.onTouchEvent(event)===");
                return ret;
              }
            } else if (statePart == STATE_FRIEND
                ? friendList != null && GameUtil.intersects(friendList.getLeft(), friendList.getTop(), friendList.getWidth(), friendList.getHeight(),
                (int) event.getX(), (int) event.getY(), 1, 1) && friendList.onTouch(event)
                : statePart == STATE_NEARBY && nearbyList != null && GameUtil.intersects(nearbyList.getLeft(), nearbyList.getTop(),
                nearbyList.getWidth(), nearbyList.getHeight(), (int) event.getX(), (int) event.getY(), 1, 1) && nearbyList.onTouch(event)) {
              return ret;
            }
            // The search box, search button, return button, row buttons and info panel receive the
            // touch in that order through short-circuiting; the returned value does not depend on
            // which of them took it.
            if (searchBox != null && searchBox.onTouch(event) || searchButton != null && searchButton.onTouch(event)
                || listMode == MODE_SEARCH && returnButton != null && returnButton.onTouch(event)
                || selectedItem != null && photoPanel != null && (whisperButton != null && whisperButton.onTouch(event)
                || photoButton != null && photoButton.onTouch(event)
                || selectedItem != null && selectedItem.isFriend && deleteFriendButton != null && deleteFriendButton.onTouch(event))
                || photoPanel == null || !photoPanel.onTouch(event)) {
              return ret;
            }
            return ret;
          }
        }
      } else if ((photoSelect != null) && (photoSelect.onTouch(event))) {
        DebugLog.log(TAG + "ontouch operatePhoto_select != null operatePhoto_select != null");
      } else if (((otherPhotoList == null) || (!otherPhotoList.onTouch(event))) && ((closeButton == null) || (!closeButton.onTouch(event)))
          && ((flowerGiftList == null) || (!flowerGiftList.onTouch(event))) && ((giftButton == null) || (!giftButton.onTouch(event)))
          && (giftButton != null)) {
        giftButton.setSelected(false);
      }
    }
    return ret;
  }

  /**
   * Handles the button widgets. Returns true for each button it matches. Any other widget returns
   * false, and so does the share button after it opens its confirm dialog.
   */
  @Override
  public boolean onClick(Widget paramWidget) {
    boolean ret;
    if (paramWidget == takePhotoButton) {
      DebugLog.log("社交", "拍照");
      Intent intent = new Intent(App.getInstance().getActivity(), CamerMain.class);
      App.getInstance().getActivity().startActivityForResult(intent, 4);
      DebugLog.log("社交", "拍照结束");
      ret = true;
    } else if (paramWidget == galleryButton) {
      cameraView = null;
      cameraView = new PhotoListView(this, getContext());
      state = STATE_CAMERA;
      ret = true;
    } else if (paramWidget == abmButton3) {
      DebugLog.log("社交", "裁剪");
      Bitmap localBitmap1 = getCurrentBitmap();
      if ((localBitmap1 != null) && (!localBitmap1.isRecycled())) {
        if ((localBitmap1.getWidth() < photoMin) || (localBitmap1.getHeight() < photoMin)) {
          MessageBox.show("提示", "照片不能小于" + photoMin + "*" + photoMin, null);
          return true;
        }
        if (cutPhoto == null) {
          cutPhoto = new PhotoCropView(this, getContext(), localBitmap1, selectedPhotoItem.angleIndex);
        } else {
          cutPhoto.resetBitmap(localBitmap1, selectedPhotoItem.angleIndex);
        }
        DebugLog.log(TAG + "得到新的cutPhoto_selectcutPhoto_select");
        state = STATE_CROP;
      } else {
        DebugLog.log(TAG + "getCurrentBitmap() 为 空或已经被 recycled");
      }
      ret = true;
    } else if (paramWidget == deletePhotoButton) {
      if (myPhotoList != null)
        MessageBox.confirm("删除靓照", "删除靓照|是否确定？", new PhotoDeleteConfirmListener(this), null);
      ret = true;
    } else if (paramWidget == editPhotoButton) {
      DebugLog.log(TAG
          + "\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539");
      int i = myPhotoList.pageIndex;
      if ((myPhotoList != null) && (myPhotoList.photoList != null) && (myPhotoList.photoList.getItems() != null) && (i < myPhotoList.photoList.getCount())
          && ((PhotoItem) myPhotoList.photoList.getItems().get(i) != null) && (((PhotoItem) myPhotoList.photoList.getItems().get(i)).loadOk)
          && (!((PhotoItem) myPhotoList.photoList.getItems().get(i)).approved)) {
        MessageBox.show("提示", "图片不符合规则", null);
        ret = true;
      } else {
        if (myPhotoList != null) {
          selectedPhotoItem = (PhotoItem) myPhotoList.photoList.getItems().get(i);
          DebugLog.log(TAG + "num_indexnum_indexnum_indexnum_indexnum_index:" + i);
          if ((selectedPhotoItem.getPhotoInfo() != null) && (!selectedPhotoItem.getPhotoInfo().equals(""))) {
            String str_temp = selectedPhotoItem.getPhotoInfo();
            photoDescBox.setText(str_temp);
          } else {
            photoDescBox.setHint("点击添加照片描述");
          }
          if ((selectedPhotoItem.photoBitmap == null) || (selectedPhotoItem.photoBitmap.isRecycled())) {
            loadLargePhoto(myPhotoDir, i, myPhotoList);
          }
        }
        editMode = EDIT_ON;
        ret = true;
      }
    } else if (paramWidget == savePhotoButton) {
      if ((myPhotoList != null) && (selectedPhotoItem != null)) {
        DebugLog.log(TAG
            + "\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b581111111111111");
        String str_temp = photoDescBox.getText();
        String desc = str_temp == null ? "" : str_temp;
        selectedPhotoItem.setPhotoInfo(desc);
        selectedPhotoItem.sendPhoto();
        DebugLog.log(TAG
            + "\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58222222222222222");
      }
      cutPhoto = null;
      ret = true;
    } else if (paramWidget == discardPhotoButton) {
      selectedPhotoItem.reset();
      editMode = 0;
      cutPhoto = null;
      ret = true;
    } else if (paramWidget == backButton) {
      backButton.setPressed(false);
      close();
      ret = true;
    } else if (paramWidget == closeButton) {
      if ((state != STATE_BLESS) && (state != STATE_SHOW)) {
        if ((state == 1) && (otherPhotoShown)) {
          if (otherPhotoList != null) {
            otherPhotoList.dispose();
            otherPhotoList = null;
          }
          if (flowerGiftList != null) {
            java.util.List localArrayList;
            if (flowerGiftList != null) {
              localArrayList = flowerGiftList.getItems();
            } else {
              localArrayList = null;
            }
            if (localArrayList != null) {
              for (FlowerRankItem localFlowerRankItem : (ArrayList<FlowerRankItem>) localArrayList) {
                Image icon = localFlowerRankItem.iconImage;
                if (icon != null) {
                  App.getInstance().getImageCache().release(icon);
                  localFlowerRankItem.iconImage = null;
                }
              }
            }
          }
          otherPhotoShown = false;
        }
      } else {
        close();
        instance = null;
      }
      ret = true;
    } else if (paramWidget == deleteFriendButton) {
      if ((selectedItem != null) && (selectedItem.isFriend)) {
        MessageBox.confirm("删除好友", "删除好友" + FriendManager.find(selectedItem.playerId).getName() + "|是否确定",
            new FriendDeleteConfirmListener(this), null);
      } else {
        MessageBox.show("提示", "不是您的好友！", null);
      }
      ret = true;
    } else if (paramWidget == whisperButton) {
      if ((selectedItem.isFriend) && (!((FriendManager) selectedItem.data).isOnline())) {
        MessageBox.show("提示", "好友不在线", null);
        ret = true;
      } else {
        doWords();
        ret = true;
      }
    } else if (paramWidget == photoButton) {
      if ((selectedItem != null) && (photoPanel != null) && (photoPanel.getPhotoNames() != null) && (photoPanel.getPhotoNames().length > 0)) {
        if (!photoPanel.busy)
          showOtherPhotos();
        else
          MessageBox.show("提示", "照片读取中，请稍等！", null);
      } else {
        MessageBox.show("提示", "没有任何图片！", null);
      }
      ret = true;
    } else if (paramWidget == searchButton) {
      if ((photoPanel != null) && (photoPanel.busy)) {
        ret = true;
      } else {
        doSearch();
        ret = true;
      }
    } else if (paramWidget == returnButton) {
      if ((photoPanel != null) && (photoPanel.busy)) {
        ret = true;
      } else {
        if (statePart == STATE_FRIEND) {
          photoPanel = null;
          if ((friendList != null) && (friendList.getCount() > 0)) {
            selectedItem = (FriendItemView) friendList.getItem(0);
            friendList.scrollTo(0);
            showPlayerInfo(selectedItem.playerId);
          }
        } else if (statePart == STATE_NEARBY) {
          photoPanel = null;
          if ((nearbyList != null) && (nearbyList.getCount() > 0)) {
            FriendItemView localFriendItemView = (FriendItemView) nearbyList.getItem(0);
            nearbyList.scrollTo(0);
            selectedItem = localFriendItemView;
            showPlayerInfo(selectedItem.playerId);
          }
        }
        listMode = MODE_NORMAL;
        ret = true;
      }
    } else {
      if (paramWidget == sharePhotoButton) {
        int i = myPhotoList.pageIndex;
        if ((myPhotoList != null) && (myPhotoList.photoList != null) && (myPhotoList.photoList.getItems() != null) && (i < myPhotoList.photoList.getCount())
            && ((PhotoItem) myPhotoList.photoList.getItems().get(i) != null) && (((PhotoItem) myPhotoList.photoList.getItems().get(i)).loadOk)
            && (!((PhotoItem) myPhotoList.photoList.getItems().get(i)).approved)) {
          MessageBox.show("提示", "图片不符合规则", null);
          return true;
        }
        DebugLog.log(TAG + "晒照片");
        MessageBox.confirm("晒照片", "花费<img>/ui/menu_icon_yb.png</><0xffffff00>" + showCost + "</>，晒照片|是否确定？",
            new SnapshotCallback(this), null);
      }
      ret = false;
    }
    return ret;
  }

  /**
   * True as soon as a regular file in dir has a path ending with one of the extensions; folders
   * are skipped.
   */
  public boolean isHaveExtension(File dir, String[] extensions) {
    boolean found = false;
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (file.isFile()) {
        DebugLog.log(TAG, "isHaveExtension(String Path, String Extension)f.getPath()" + file.getPath());
        for (int j = 0; extensions != null && j < extensions.length; j++) {
          String extension = extensions[j];
          if (file.getPath().endsWith(extension)) {
            return true;
          }
        }
      }
    }
    DebugLog.log(TAG, "isHaveExtension(String Path, String Extension)f_dest.getPath() 没有违法的符合条件" + dir.getPath());
    return found;
  }

  // shell sort; order 0 ascending, else descending; key 0 likeability, else level
  public FriendManager[] sortFriends(FriendManager[] paramArrayOfFriendManager, int order, int key) {
    if (paramArrayOfFriendManager == null) {
      paramArrayOfFriendManager = null;
    } else {
      int length = paramArrayOfFriendManager.length;
      for (int gap = length / 2; gap != 0; gap /= 2) {
        for (int n = gap; n < length; n++) {
          FriendManager current = paramArrayOfFriendManager[n];
          int currentValue;
          if (key == 0)
            currentValue = paramArrayOfFriendManager[n].getLikeability();
          else
            currentValue = current.getLevel();
          int j = n - gap;
          int otherValue;
          if (key == 0)
            otherValue = paramArrayOfFriendManager[j].getLikeability();
          else
            otherValue = paramArrayOfFriendManager[j].getLevel();
          if (order == 0) {
            while ((currentValue < otherValue) && (j >= 0) && (j < length)) {
              paramArrayOfFriendManager[j + gap] = paramArrayOfFriendManager[j];
              j -= gap;
              if ((j < 0) || (j >= length))
                break;
              if (key == 0)
                otherValue = paramArrayOfFriendManager[j].getLikeability();
              else
                otherValue = paramArrayOfFriendManager[j].getLevel();
            }
          } else {
            while ((currentValue > otherValue) && (j >= 0) && (j < length)) {
              paramArrayOfFriendManager[j + gap] = paramArrayOfFriendManager[j];
              j -= gap;
              if ((j < 0) || (j >= length))
                break;
              if (key == 0)
                otherValue = paramArrayOfFriendManager[j].getLikeability();
              else
                otherValue = paramArrayOfFriendManager[j].getLevel();
            }
          }
          paramArrayOfFriendManager[j + gap] = current;
        }
      }
      for (int i3 = 0; (paramArrayOfFriendManager != null) && (i3 < paramArrayOfFriendManager.length); i3++) {
        if (key == 0)
          DebugLog.log(TAG + "000arr_friend_src[i].getLikeability()000" + paramArrayOfFriendManager[i3].getLikeability());
        else
          DebugLog.log(TAG + "00000000000arr_friend_src[i].getLv()00000000000" + paramArrayOfFriendManager[i3].getLevel());
      }
    }
    return paramArrayOfFriendManager;
  }

  /**
   * Wraps a picked bitmap in a new item placed at the album list origin and switches to edit mode;
   * myPhotoList must exist.
   */
  public void placePhotoItem(Bitmap bitmap) {
    selectedPhotoItem = new PhotoItem(this, getContext(), bitmap, "", "", false, true);
    selectedPhotoItem.setPosition(myPhotoList.photoList.getLeft(), myPhotoList.photoList.getTop());
    DebugLog.log(TAG
        + "placePhotoItem(Bitmap myBitmap)placePhotoItem(Bitmap myBitmap)placePhotoItem(Bitmap myBitmap)");
    editMode = EDIT_ON;
  }

  @Override
  public void release() {
    App.getInstance().getImageCache().releaseGroup(getImageGroup());
    App.getInstance().getImageCache().releaseGroup(-getImageGroup());
    App.getInstance().getImageCache().releaseGroup(getImageGroup());
    App.getInstance().getImageCache().releaseGroup(-getImageGroup());
    bgImage = null;
    background = null;
    background2 = null;
    background3 = null;
    listBg = null;
    releaseListImages(friendList, STATE_FRIEND);
    friendList = null;
    releaseListImages(nearbyList, STATE_NEARBY);
    releaseListImages(flowerList, STATE_FLOWER);
    releaseListImages(searchList, STATE_FRIEND);
    searchList = null;
    if (otherPhotoList != null) {
      otherPhotoList.dispose();
      otherPhotoList = null;
    }
    if (flowerPhotoList != null) {
      flowerPhotoList.dispose();
      flowerPhotoList = null;
    }
    if (myPhotoList != null) {
      myPhotoList.dispose();
      myPhotoList = null;
    }
    reset();
  }

  @Override
  public void close() {
    if ((photoPanel != null) && (31 != getParentState()) && (52 != getParentState())) {
      photoPanel.close();
      photoPanel = null;
    }
    if (31 == getParentState())
      TipPanel.shown = false;
    if (52 == getParentState()) {
      ActivityPanel2.shown = false;
    }
    if (instance != null) {
      instance.setRemoved(true);
    }
    CityScene.getInstance().state = getParentState();
    release();
    PowerPanel.getCurrent().setFunctionVisible(43, false);
  }

  /**
   * Requests the selected player's info again; used only on the friend and nearby tabs.
   */
  public void refreshPlayerInfo() {
    if (((statePart == STATE_FRIEND) || (statePart == STATE_NEARBY)) && (selectedItem != null))
      showPlayerInfo(selectedItem.playerId);
  }

  /**
   * The selected photo with its current rotation applied, or null when no photo is selected.
   */
  public Bitmap getCurrentBitmap() {
    return selectedPhotoItem != null ? selectedPhotoItem.getRotatedBitmap() : null;
  }

  private FlowerPushListener pushListener;

  /**
   * The listener of the flower pushes (acts 404 to 407), made once; the start registers it with
   * the socket.
   */
  public FlowerPushListener getSocketListener() {
    if (pushListener == null) {
      pushListener = new FlowerPushListener(this);
    }
    return pushListener;
  }

  /**
   * Creates the handler on first use and returns the same one afterwards until reset() clears it.
   */
  public PhotoScreenHandler getHandler() {
    if (handler == null) {
      handler = new PhotoScreenHandler(this);
    }
    return handler;
  }
}
