package com.eldato.XianMo_OL;

import android.content.Context;
import android.view.MotionEvent;
import com.eldato.UI.MessageBox;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.FunctionButton;
import com.eldato.UI.MineBattleScreen;
import com.eldato.UI.ShopPanel;
import com.eldato.UI.RaceScene;
import com.eldato.UI.RefinePanel;
import com.eldato.UI.CrossServerContestView;
import com.eldato.UI.MeleeBattle;
import com.eldato.UI.ActivityRewardWindow;
import com.eldato.UI.FieldBossView;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.ArenaScreen;
import com.eldato.UI.SkillPanel;
import com.eldato.UI.GuildPanel;
import com.eldato.UI.EquipPanel;
import com.eldato.UI.FactionPanel;
import com.eldato.UI.ActivityPanel2;
import com.eldato.UI.HerbGardenView;
import com.eldato.UI.FlowerPhotoScreen;
import com.eldato.UI.CornucopiaPanel;
import com.eldato.UI.Button2;
import com.eldato.UI.IconButton;
import com.eldato.UI.ButtonListener;
import com.eldato.engine.graphics.Animation2;
import java.util.Vector;

import org.json.JSONArray;

/**
 * City map scene: state picks which panel or mode gets touches, and Navigator with resourceId
 * holds a pending modal target.
 */
public class CityScene {
  public static boolean hasWipeList;
  public static short frameCounter;
  static final String logTag = CityScene.class.getSimpleName() + " ";
  public static int[] cityScrollOffset = {0, 0};

  public Battle battle;
  public int state;
  boolean isDrawColor;
  public boolean rewardBusy;
  public boolean useAltPanel;
  public boolean awardFlag;
  public boolean battleActive;
  public boolean copyPending;
  public boolean awardOpen;
  public boolean awardClosed;
  public boolean drawAward;
  public boolean copyEntered;
  public boolean dialogShown;
  private boolean battleOverPending;
  private IconButton leaveButton;
  private byte menuPhase;
  byte battlePhase;
  private int returnX;
  private int returnY;
  private int returnDir;
  boolean isModal;
  int loadStage;
  private int resourceId;
  private int prevPage;
  private byte loadPhase;
  int routeTarget;
  int routeRegion;
  int routeFrom;
  int routeTo;
  SubView overlay;
  private Task currentTask;
  private IconButton cityButton;
  private IconButton taskHead;
  private Animation2 animation;
  private int[] overlayBounds;
  private Button2 menuPanel;
  Button2 background;
  boolean claimOpen;
  private Button2 claimButton;
  private Button2 closeButton;
  boolean salaryOpen;
  boolean salaryFlag;
  boolean isSaving;
  private boolean isDrawAlphaBg;
  private byte runState;
  public int scrollX;
  private Button2 okButton;
  private Button2 battlePanel;
  private Button2 wipeOkButton;
  ButtonListener titleView;
  private Button2 salaryButton;
  private Button2 salaryCloseButton;
  boolean privilegeOpen;
  private Button2 privilegeButton;
  private Button2 privilegeCloseButton;
  IconButton cornerIcon;
  public int scrollY;
  public boolean bgShown;
  CopyMap battleModel;
  boolean chatActive;
  MenuView chatScript;
  public int Navigator;
  UILayer battleHud;
  boolean bgBlink;
  public CityData cityData;
  Animation2 fxAnim;
  short[] mapSize;
  public boolean enabled2 = true;
  public Context context;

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
            GameData.getInstance().teamRoles[GameData.currentRole].name);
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
            byte sex = GameData.getInstance().teamRoles[GameData.currentRole].getSex();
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
        if (currentTask.state == 2 && !currentTask.completed) {
          int i = 0;
          while (true) {
            if (currentTask.targets == null)
              break;
            if (i >= currentTask.targets.length)
              break;
            if (!currentTask.checkCondition(i)) {
              // Only a type 2 target gives a count: column 3 is the map type and column 4 the
              // required total, less progress already made. Types 1, 3, 4 and 5 leave both at 0.
              if (currentTask.targets[i][0] == 1) {
                needKill = 0;
                needMapType = 0;
                break;
              } else if (currentTask.targets[i][0] == 2) {
                needMapType = currentTask.targets[i][3];
                needKill = currentTask.targets[i][4] - currentTask.progress[i];
                break;
              } else if (currentTask.targets[i][0] == 3) {
                needKill = 0;
                needMapType = 0;
                break;
              } else if (currentTask.targets[i][0] == 4) {
                needKill = 0;
                needMapType = 0;
                break;
              } else if (currentTask.targets[i][0] == 5) {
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
      if (GameData.getInstance().teamRoles[GameData.currentRole].arenaTimes > 0
          && GameData.getInstance().teamRoles[GameData.currentRole].getLevel() >= 10) {
        // These branches open nothing here. They reset loadStage, drop the loader listener, record
        // Navigator and resourceId and set isModal, so the opening happens later.
        loadStage = 0;
        App.getInstance().getLoader().setListener(null);
        Navigator = num;
        resourceId = param;
        isModal = true;
      } else {
        // Below level 10 the call fails with a message. At level 10 or more with no arena times
        // left, the ranking request is sent and the call still returns true.
        if (GameData.getInstance().teamRoles[GameData.currentRole].getLevel() < 10) {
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
      App.getInstance().onPanelOpened();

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
      App.getInstance().getLoader().setListener(null);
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
      if (GameData.getInstance().teamRoles[GameData.currentRole].factionId <= 0) {
        MessageBox.show("提示", "未加入帮派", null);
        return false;
      }
      loadStage = 0;
      App.getInstance().getLoader().setListener(null);
      Navigator = num;
      resourceId = param;
      isModal = true;
    } else if (num == 33) {
      // Opens the first unclaimed of privilege, salary, then reward. When all three are claimed
      // nothing opens, state stays as it was, and true is still returned.
      if (!GameData.getInstance().privilegeClaimed
          && !GameData.getInstance().isClaimed(GameData.getInstance().teamRoles[GameData.currentRole].privilegeId)) {
        privilegeOpen = true;
        state = num;
      } else if (!GameData.getInstance().salaryClaimed) {
        salaryOpen = true;
        state = num;
      } else if (!GameData.getInstance().rewardClaimed) {
        claimOpen = true;
        state = num;
      }
    } else if (num == 13) {
      loadStage = 0;
      App.getInstance().getLoader().setListener(null);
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
      App.getInstance().getLoader().setListener(null);
      Navigator = num;
      resourceId = param;
      isModal = true;
    } else if (num == 43) {
      FlowerPhotoScreen.create(context, FlowerPhotoScreen.defaultMode);
      FlowerPhotoScreen.getInstance().openFrom(param);
      state = num;
    } else if (num == 57) {
      MeleeBattle.show(context);
      MeleeBattle.peekInstance().openFrom(param);
      state = num;
      GuideManager.trigger(2, num, 0);
    } else if (num == 46) {// 打开帮派界面
      if (GameData.getInstance().teamRoles[GameData.currentRole].factionId > 0) {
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
      if ((param == 31) && (GameData.getInstance().teamRoles[GameData.currentRole].factionId > 0)) {
        MessageBox.show("提示", "已加入帮派", null);
        return false;
      }
      ActivityPanel2.open(context, param2);
      ActivityPanel2.getInstance().openFrom(param);

      state = num;
    } else if (num == 53)// 打开帮派界面
    {
      if (GameData.getInstance().teamRoles[GameData.currentRole].factionId <= 0) {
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
      long time2 = GameData.currentTime()
          - CommonUtil.startOfDay(GameData.currentTime());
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
      com.eldato.UI.SettingPanel.create(context);
      com.eldato.UI.SettingPanel.getInstance().openFrom(param);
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
      CrossServerContestView.open(context, param2);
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
    // Action 0 is MotionEvent.ACTION_DOWN, so only the down event is logged.
    if (event.getAction() == 0) // 当触点落在屏幕上时。
    {
      DebugLog.verboseCall(logTag, "onTouchEvent",
          "MenuPanUI.state=" + PowerPanel.currentMenu + ",state=" + state);
    }
    // Any open power panel menu takes all input before the scene state is looked at.
    if (PowerPanel.currentMenu > 0) {
      return true;
    }

    // While the wipe list is up, its OK button and title view get the event and everything else is
    // blocked.
    if (((state == 38) || (state == 0)) && (hasWipeList)) {
      if ((wipeOkButton != null) && (wipeOkButton.onTouch(event)))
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
      // These overlays block all scene input, including walking.
      if ((drawAward) || (copyEntered) || (dialogShown) || (isDrawAlphaBg)) {
        return true;
      }

      if ((isLocked()) || (isDrawAlphaBg)) {
      } else {
        if ((battleOverPending)) {
        } else {
          if (PowerPanel.getCurrent() != null && enabled2) {
            FunctionButton function = PowerPanel.getCurrent().findFunction(31);
            if ((!awardClosed) && (!awardOpen)) {
              if ((function != null) && (function.onTouch(event)))
                return true;
            }
          }
        }
        if ((!bgShown && !copyPending)) {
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
            if ((taskHead != null) && (taskHead.onTouch(event)))
              return true;
            if (((battleModel != null) && (battleModel.getState() == 2)) && (cornerIcon != null) && (cornerIcon.onTouch(event))) {
              return true;
            }
          }
        }
        else if (battleActive) {
          if ((leaveButton != null) && (leaveButton.onTouch(event))) {
            return true;
          }
        } else if (copyPending) {
          if (Navigator == -5) {
            if ((BossMapScreen.getInstance() != null) &&
                (BossMapScreen.getInstance().onTouchEvent(event)))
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
            FunctionButton function = PowerPanel.getCurrent().findFunction(8);
            if ((function != null) && (function.onTouch(event))) {
              return true;
            }
            function = PowerPanel.getCurrent().findFunction(62);
            if ((function != null) && (function.onTouch(event))) {
              return true;
            }

          }
        }

        if ((!bgShown && !copyPending) && (PowerPanel.getCurrent() != null)) {
          FunctionButton function = PowerPanel.getCurrent().findFunction(51);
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
        // Action 0 is down and 2 is move. Both walk to the touch point in map coordinates, which
        // is the screen position plus the scroll offset. Functions refresh only on move.
        if ((event.getAction() == 0) || (event.getAction() == 2)) {
          int x = (int) (event.getX() + scrollX);
          int y = (int) (event.getY() + scrollY);
          setObjCopyMapNum(0);
          walkTo(x, y, null, event);
          if (event.getAction() == 2) {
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
      if (RaceScene.getInstance() != null) {
        return RaceScene.getInstance().onTouchEvent(event);
      }
    } else if (state == 26) {
      if (ActivityRewardWindow.getInstance() != null) {
        return ActivityRewardWindow.getInstance().onTouchEvent(event);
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
      if (com.eldato.UI.SettingPanel.getInstance() != null) {
        return com.eldato.UI.SettingPanel.getInstance().onTouch(event);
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
    App.getInstance().getLoader().setListener(new WipeLoadListener(this));
    resetStatus();
    // The return point is saved only when not already in battle, so entering again keeps the spot
    // from before the first entry.
    if (!battleActive) {
      returnX = GameData.getInstance().teamRoles[GameData.currentRole].posX;
      returnY = GameData.getInstance().teamRoles[GameData.currentRole].posY;
      returnDir = GameData.getInstance().teamRoles[GameData.currentRole].sprite.getDirection();
    }
    menuPhase = ((byte) type);
  }

  public void switchState(int num, int type) {
    loadStage = 0;
    Navigator = -1;
    // Type 1 keeps the current loader listener, while other types install a scene listener.
    // Navigator is reset to -1 either way.
    if (type != 1) {
      App.getInstance().getLoader().setListener(new SceneLoadListener(this));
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

}
