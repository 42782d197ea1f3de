package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.UI.ActitivitisesWap;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.CrossServerContestView;
import com.eldato.UI.EquipPanel;
import com.eldato.UI.FactionCleanPanel;
import com.eldato.UI.FactionEventTimer;
import com.eldato.UI.FactionTurnPanel;
import com.eldato.UI.FunctionButton;
import com.eldato.UI.IconButton;
import com.eldato.UI.LoginView;
import com.eldato.UI.MailDialog;
import com.eldato.UI.MeleeBattle;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.NpcTaskMenu;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.RaceScene;
import com.eldato.UI.SkillPanel;
import com.eldato.UI.TipPanel;
import com.eldato.UI.UnlockGuide;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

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
  public FunctionButton[] anims3;
  public FunctionButton[] anims4;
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
  private Image closeBtnPressImg;
  private Image closeBtnImg;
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
        GuideTarget.setPressedImage(closeBtnImg);
        GuideTarget.setImage(closeBtnPressImg);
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
        // The body text is drawn at 16 px. The shared paint is set back to Game.textSize at the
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
        paint.setTextSize(Game.textSize);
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
    this.paint = GameUtil.createPaint(Paint.Style.FILL, Game.textSize);
    this.paint.setFakeBoldText(true);
  }

  // Runs one stage of game loading per call; the step number doubles as the loading percentage.
  private void advanceLoadStep() {
    if (this.loadStep == 0) {
      App.getInstance().getLoadingView().setLoadNote("初始化游戏资源");
      Game.initResources();
      TipPanel.init(this.context);
      TipPanel.getInstance().clear();

      LoginView.releaseUi();

      Game.getInstance().loadResources(this.context);
      Game.initConfig();

      this.loadStep += 5;
    } else if (this.loadStep == 5) {
      Game.getInstance().loadLocalData(this.context);

      this.loadStep += 5;
    } else if (this.loadStep == 10) {
      // Roles must be parsed first because everything after this reads roles[Game.roleIndex].
      Game.getInstance().roles = Game.parseRoles(Game.loginData, 10);
      PowerPanel.getInstance(this.context);
      PowerPanel.getCurrent().setModeDetail();
      App.getInstance().getGameView().uiLayer.add(PowerPanel.getCurrent());
      PowerPanel.getCurrent().initFunctions();

      Game.getInstance().setDataByJson(Game.loginData);

      LoginView.loadAllModules();
      SocketManager.getInstance().ready = true;
      // The countdown runs for giftEndTime minus the current time, which is negative when the end
      // time has already passed.
      Game.getInstance().giftCountdown = new Countdown(Objects.requireNonNull(ShutterListener.getInstance()), Game.getInstance().giftEndTime - Game.currentTime(), new giftTimer(this));
      ShutterListener.getInstance().addCountdown(Game.getInstance().giftCountdown);
      DebugLog.verboseCall(logTag, "setDataByJson", "翻翻乐冷却时间" + Game.getInstance().roles[Game.roleIndex].flipCardCooldownEnd + "," + CommonUtil.formatTime(Game.getInstance().roles[Game.roleIndex].flipCardCooldownEnd));
      DebugLog.verboseCall(logTag, "setDataByJson", "帮派打扫的时间" + Game.getInstance().roles[Game.roleIndex].factionCleanTime + "," + CommonUtil.formatTime(Game.getInstance().roles[Game.roleIndex].factionCleanTime));
      if (Game.getInstance().hasFaction()) {
        // Clean and flip-card cooldowns start only for faction level 2 or higher. Event timers run
        // only while the event end is still ahead, and the start countdown only when
        // factionEventState is 0.
        if (Game.getInstance().roles[Game.roleIndex].faction.level >= 2) {
          FactionCleanPanel.startCooldown(Game.getInstance().roles[Game.roleIndex].factionCleanTime - Game.currentTime());
          FactionTurnPanel.startCooldown(Game.getInstance().roles[Game.roleIndex].flipCardCooldownEnd - Game.currentTime());
          if (EquipPanel.eventEndTime > Game.currentTime()) {
            if (Game.getInstance().roles[Game.roleIndex].factionEventState == 0) {
              FactionEventTimer.setStartCountdown(EquipPanel.eventStartTime - Game.currentTime());
            }
            FactionEventTimer.setOpenCountdown(EquipPanel.eventOpenTime - Game.currentTime());
            FactionEventTimer.setEndCountdown(EquipPanel.eventEndTime - Game.currentTime());
          }
        }
        if (!Game.getInstance().roles[Game.roleIndex].welfareClaimed) {
          MessageManager2.getInstance().addNoticeWithCount("帮派福利", "您今日<0xff9afc00>帮派福利</>尚未领取，请前往领取。", 46, Game.currentTime(), 2, MessageManager2.noticeType);
        }
        if (Game.getInstance().roles[Game.roleIndex].incenseCount == 0) {
          MessageManager2.getInstance().addNoticeWithCount("帮派上香", "您今日还未<0xff9afc00>帮派上香</>，请前往上一炷香提升帮派功勋及声望吧。", 46, Game.currentTime(), 4, MessageManager2.noticeType);
        }
        if (!Game.getInstance().roles[Game.roleIndex].demonHuntDone && EquipPanel.isEventAvailable(1, false)) {
          DebugLog.traceCall(logTag, "loadGameData", "上线可以帮派降妖除魔");
          MessageManager2.getInstance().addNoticeWithCount("帮派降妖除魔", "您今日的帮派活动<0xff9afc00>降妖除魔</>尚未完成，请前往召集帮众助您一臂之力吧。", 46, Game.currentTime(), 1, MessageManager2.noticeType);
        } 
      } 
      SubView.setWorldData(Game.getInstance().worldInfo, Game.getInstance().worldState);
      Game.getInstance().moneyDisplay = new AnimatedNumber(Game.getInstance().getMoney());
      Game.getInstance().ingotDisplay = new AnimatedNumber(Game.getInstance().getIngot());
      Game.getInstance().ingotDisplay.setColor(-1513935);
      Game.getInstance().couponDisplay = new AnimatedNumber(Game.getInstance().getCoupon());
      Game.getInstance().couponDisplay.setColor(-1513935);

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

      if (PowerPanel.getCurrent().getFunctionRects(77) == null && CrossServerContestView.getInstance() != null && Game.getInstance() != null && Game.getInstance().crossServerState == 0) {
        CrossServerContestView.getInstance().requestCrossServerData();
      }


      this.loadStep = 30;
    } else if (this.loadStep == 30) {
      applyPendingNetData();
      // Stays at step 30, calling applyPendingNetData again on each call, until isResourceReady()
      // returns true.
      if (isResourceReady()) {

        // The pending task is requested only when its id is positive, its state is nonzero, and it
        // is not already in the task list, so no duplicate request is made.
        if (Game.getInstance().pendingTaskId > 0 && Game.getInstance().pendingTaskState != 0 && !Task.taskManager.containsTask(Task.taskManager.getTaskList(), Game.getInstance().pendingTaskId))
        {

          Task.taskManager.requestTask(Game.getInstance().pendingTaskId);
        }
        if (Game.getInstance().rewardTaskCount > 0 && NpcDialog.findTask() == null) {

          sendGetNewRewardTask(false);
        }
        this.loadStep = 40;
      }
    } else if (this.loadStep == 40) {
      App.getInstance().getLoadingView().setLoadNote("加载游戏资源");
      loadBoxAnim();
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
      applyPendingNetData();
      // Like step 30, this repeats until isResourceReady() returns true, and only then does it set
      // phase 0.
      if (isResourceReady()) {
        PowerPanel.getCurrent().checkFunctionsOpen();
        Game.setPhase(0);
        this.loadStep = 82;
      }
    
    } else if (this.loadStep == 82) {
      checkOnlineRewardTimer();
      DebugLog.verboseCall(logTag, "loadGameData", "特权到期时间=" + Game.getInstance().roles[Game.roleIndex].privilegeExpireTime + ",系统时间=" + Game.currentTime());

      DebugLog.verboseCall(logTag, "loadGameData", "特权是否到期=" + Game.getInstance().isExpired(Game.getInstance().roles[Game.roleIndex].privilegeExpireTime));
      DebugLog.verboseCall(logTag, "loadGameData", "特权返还是否领了=" + Game.getInstance().privilegeRebateClaimed);
      // Function 33 is added when the rebate feature is off, or when the rebate is unclaimed and
      // the privilege has not expired.
      if (!Game.getInstance().privilegeRebateOpen || (!Game.getInstance().privilegeRebateClaimed && !Game.getInstance().isExpired(Game.getInstance().roles[Game.roleIndex].privilegeExpireTime))) {

        this.anims3 = PowerPanel.addFunctionById(this.anims3, 33);
        PowerPanel.getCurrent().setFunctionEnabled(33, true);
      } 
      if (isNewGame) {
        PowerPanel.getCurrent().setFunctionVisible(61, true);
      }
      this.loadStep = 100;
    }
    else if (this.loadStep == 100) {
      if (Game.getInstance().copyMapId > 0) {
        this.cityData = new CityData(Game.getInstance().roles[Game.roleIndex].getMapId());
        this.loadPhase = 1;
        CopyMap copyMap = new CopyMap(Game.getInstance().copyMapId);
        startCopyBattle(copyMap);
        copyMap.setStep(Game.getInstance().copyMapStep);
        this.Navigator = -2;

        this.idleStartTime2 = System.currentTimeMillis();
      } else {
        switchState(Game.getInstance().roles[Game.roleIndex].getMapId(), 1);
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

        RaceScene.reloadConfig();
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
    
      Game.getInstance().checkDailyReset();
      Game.getInstance().checkActivities();

      if (PowerPanel.getCurrent().getFunctionRects(25) == null) {
        SkillPanel.promptUpgrade();
      }

      if (PowerPanel.getCurrent().getFunctionRects(6) == null) {
        // The loop stops at the first skill that can be upgraded, so at most one notice is added;
        // null roles or skills end the loop early.
        for (int i = 0; Game.getInstance().roles != null && Game.getInstance().roles[Game.roleIndex] != null && Game.getInstance().roles[Game.roleIndex].mentalSkills != null && i < Game.getInstance().roles[Game.roleIndex].mentalSkills.length; i++) {

          if (Game.getInstance().roles[Game.roleIndex].mentalSkills[i] != null && Game.getInstance().roles[Game.roleIndex].mentalSkills[i].unlocked && Game.getInstance().roles[Game.roleIndex].getLevel() >= Game.getInstance().roles[Game.roleIndex].mentalSkills[i].getRequiredLevel() && Game.getInstance().getSkillPoints() >= Game.getInstance().roles[Game.roleIndex].mentalSkills[i].getUpgradeCost()) {


            MessageManager2.getInstance().addNoticeSimple("升级心法", "有心法可以升级了，快去升级提升能力吧。|注：心法界面左右拖拽可进行翻页。", 6, Game.currentTime(), MessageManager2.noticeType);

            break;
          } 
        } 
      } 

      isPaused = true;

      if (LoginView.noticeStep != 1 && isPaused) {
        MessageManager2.getInstance().addNoticeSimple("友情提示", "亲，您可以在系统中设置不接收系统消息来节省流量哦！", 23, Game.currentTime(), MessageManager2.noticeType);
      }

      if (!isMusicOn && weatherEffectLevel > 0) {
        MessageManager2.getInstance().addNoticeSimple("天气效果", "亲，游戏新加入了“天气效果”，可以到系统中设置去开启哦（影响速度的话可以关闭）", 23, Game.currentTime(), MessageManager2.noticeType);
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
              MessageManager2.getInstance().addNoticeSimple("印魂", "亲，您有装备印魂等级仍为1级，赶紧去印魂提升能力吧！", 4, Game.currentTime(), MessageManager2.noticeType);

              bool = true;
              break;
            } 
          } 
        } 
        if (bool) {
          break;
        }
      } 

      if (Game.getInstance().hasNewReward) {
        MessageManager2.getInstance().addNoticeSimple("奖励领取", "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0, Game.currentTime(), MessageManager2.noticeType);
      }




      MailDialog.loadMailFromFile();

      // Each push entry is [int, string, long]. An entry that is not an array is logged and
      // skipped, and the remaining entries are still dispatched.
      JSONArray jSONArray = Game.loginData.optJSONArray("push");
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
      if (Game.getInstance().roles[Game.roleIndex].privilegeLevel > 0 && !Game.getInstance().isExpired(Game.getInstance().roles[Game.roleIndex].privilegeExpireTime) && (Game.getInstance().roles[Game.roleIndex].privilegeExpireTime - Game.currentTime()) / 1000L / 60L / 60L < 48L)
      {
        MessageManager2.getInstance().addNoticeSimple("特权到期", "尊敬的玩家，您购买的特权即将到期，您享有的众多特权将在到期时消失，如果您想继续享有特权能力，请续费购买。", 45, Game.currentTime(), MessageManager2.noticeType);
      }




      // Matches the prefix "user" with exactly 9 characters in total, for example "user12345".
      if (Game.account.startsWith("user") && Game.account.length() == 9) {
        MessageManager2.getInstance().addNoticeSimple("修改密码", "尊敬的玩家，您的帐号是“快速游戏”时系统分配的帐号，因为<0xff00ff00>系统分配的密码与帐号是一样的</>，为了安全起见，如您没有修改过密码，请在“系统图标”中的“帐号管理”里面修改密码", 23, Game.currentTime(), MessageManager2.noticeType);
      }








    
      // loginData is read in step 10 and by the push loop above, so it is cleared last; any later
      // read sees null.
      Game.loginData = null;
      ActitivitisesWap.loadActiveData();
    } 
    


    // The bar shows the step value after this call's update, so the first call reports 5.
    App.getInstance().getLoadingView().setLoadingPercent(this.loadStep);
  }
}
