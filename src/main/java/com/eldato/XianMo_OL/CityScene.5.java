package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.CharacterParser;
import com.eldato.UI.FunctionItem;
import com.eldato.UI.FunctionManager;
import com.eldato.UI.TextButton;
import com.eldato.engine.Tool;
import com.eldato.engine.graphics.Animation;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.Renderer;
import com.eldato.engine.graphics.SceneObject;
import com.eldato.engine.graphics.SpriteLayer;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityScene {

  static CityScene instance;

  static final String TAG = CityScene.class.getSimpleName() + " ";

  public static boolean isEffectOn = true;

  public Battle battle;

  public FunctionItem[] enemyAnims;
  public FunctionItem[] anims3;
  public FunctionItem[] anims4;
  public FunctionItem[] anims5;
  public FunctionItem bgAnim;

  public boolean ticket;

  public int state;

  public WalkPath autoPath;

  public int[] addedPlayerIds;

  public int[] awardCounts;

  public boolean drawAward;

  public boolean functionPending;

  public boolean battleActive;

  public boolean teachPaused;

  boolean lockState;

  int fadeLimit;

  int fadeStep;

  public boolean awardAvailable;

  byte awardState;

  boolean bgBlink;

  public boolean awardNew;

  public boolean awardReceived;

  public boolean awardMarked;

  public boolean awardSeen;

  public boolean awardTaken;

  boolean extraReceived;

  private boolean menuLocked;
  private byte menuState;

  private boolean introRunning;
  private byte introTimer;

  private SpriteLayer decorLayer;

  byte loadStage;

  boolean isModal;

  int loadStep;

  private boolean hasTaskTarget;

  private Task currentTask;

  public Paint paint;

  private short[] hitBox;

  Image claimBtnImg;

  Image claimBtnPressImg;

  private CharacterData[] selfBoxes;

  boolean copyEntered;

  private Image roundBanner;

  String titleText;

  private int[] replayRandoms;

  private TextButton battlePanel;

  private int[] eventIds;
  private byte[] eventValues;
  private String[] eventNames;

  private boolean privilegeOpen;

  private long privilegeTime;

  private Animation animMenuEf01;

  byte privilegeState;

  private TextButton guideTarget;

  private int[] timer;

  public SpriteLayer layerManager;

  public boolean bgShown;

  SceneHandler handler;

  public int navigator;

  PathWalker battleHud;

  boolean autoRound;

  public CityData cityData;

  Animation fxAnim;

  public boolean enabled = true;

  /**
   * Wander and spawn area as x, y, width and height. Positions are drawn from x..x+width and
   * y..y+height.
   */
  public short[] debugValues = {100, 300, 1500, 140};

  public Context context;

  final void checkOnlineRewardTimer() {
    // The full timer check runs only while function 33 is not shown. When it is shown, the entry
    // is just dropped from anims3 once claimed.
    if (FunctionManager.getInstance().getShownFunction(33) == null) {
      if ( (GameData.getInstance().rewardId <= 0) ||
          (!Tool.contains(FunctionOpener.getRewardCodes(),
                          GameData.getInstance().rewardId))) {
        GameData.getInstance().onlineRewardDone = true;
        GameData.getInstance().onlineRewardReady = false;
        FunctionManager.getInstance().setAvailable(33, false);
        anims3 = FunctionManager.removeById(anims3, 33);
      }
      else {
        Logger.print(TAG, "setOnLineTime", "领奖编号=" + GameData.getInstance().rewardId);
        // Remaining time in milliseconds is the reward's minutes less the seconds already spent
        // online. For 30 minutes with 600 seconds online: 30*60*1000 - 600*1000 = 1,200,000 ms.
        // Zero or negative means the reward is already due.
        long l1 = FunctionOpener.getOnlineMinutes(GameData.getInstance().rewardId) *
            60 *
            1000 -
            GameData.getInstance().onlineSeconds * 1000L;
        Logger.print(TAG, "setOnLineTime", "倒计时=" + l1);
        if (l1 > 0L) {
          GameData.getInstance().onlineRewardDone = false;
          // An existing timer is reset rather than replaced, so only one online timer is ever
          // added to TimerManager.
          if (GameData.getInstance().onlineTimer == null) {
            GameData.getInstance().onlineTimer = new CountdownTimer(
                Objects.requireNonNull(TimerManager.getInstance()), l1,
                new CountdownCallback(this));
            TimerManager.getInstance().add(GameData.getInstance().onlineTimer);
          }
          else {
            GameData.getInstance().onlineTimer.reset(l1);
          }
          GameData.getInstance().onlineRewardReady = false;
          FunctionManager.getInstance().setAvailable(33, false);
        }
        else {
          // The ready flag and the anims3 entry are set only while a scene instance exists.
          if (instance != null) {
            GameData.getInstance().onlineRewardReady = true;
            FunctionManager.getInstance().setAvailable(33, true);
            anims3 = FunctionManager.addById(anims3, 33);
          }
        }
      }
      copyEntered = false;
      // A state of 33 goes back to 0 whenever this check runs with function 33 not shown.
      if (state == 33) {
        state = 0;
      }
    }
    else if (GameData.getInstance().onlineRewardClaimed) {
      anims3 = FunctionManager.removeById(anims3, 33);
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
      int[] arrayOfInt = this.currentTask.getTargetInfo();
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
          Logger.print(TAG, "checkStartTeachIng", "有教学，打开教学a");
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
          localObject2 = FunctionManager.getInstance().findFunction(this.bgAnim.parentId);
          if (localObject2 != null) {
            if ( (localObject2.layoutType == 0) ||
                (localObject2.layoutType == 3)) {
              hideHints();
              // Parents with layout 0 or 3 only get hints hidden and ticket set. The opened flags
              // and tutorial are not touched on this path.
              this.ticket = true;
              FunctionManager.getInstance().refresh();
            }
            else {
              FunctionManager.getInstance().setOpened(this.bgAnim.id, true);
              FunctionManager.getInstance().setOpened(this.bgAnim.parentId, true);
              if (this.bgAnim.hasTutorial) {
                Logger.print(TAG, "checkStartTeachIng", "有教学，打开教学b");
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
              Logger.print(TAG, "checkStartTeachIng", "有教学，打开教学i");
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
        localObject2 = FunctionManager.getInstance().findFunction(this.bgAnim.parentId);
        if (localObject2 != null) {
          localObject2.animating = true;
          localObject1 = localObject2;
        }
      }
      // layoutType chooses the list the item joins: 0 anims4, 1 enemyAnims, 2 anims3, 3 anims5.
      // Any other value is not queued.
      if (localObject1 != null) {
        hideHints();
        // Setting ticket makes the guard at the top fail. Nothing more is queued until ticket is
        // cleared elsewhere.
        this.ticket = true;
        if (localObject1.layoutType == 0) {
          this.anims4 = FunctionManager.append(this.anims4, localObject1);
          FunctionManager.getInstance().listChanged = true;
          FunctionManager.getInstance().refresh();
        }
        else if (localObject1.layoutType == 1) {
          this.enemyAnims = FunctionManager.append(this.enemyAnims, localObject1);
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
          this.anims3 = FunctionManager.append(this.anims3, localObject1);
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
          this.anims5 = FunctionManager.append(this.anims5, localObject1);
          FunctionManager.getInstance().extraListChanged = true;
          FunctionManager.getInstance().refresh();
        }
      }
    }
  }

  private void addOtherPlayers() {
    Logger.print(TAG, "addOtherPlayer",
         "GameData.getInstance().otherPlayers=" + GameData.getInstance().otherPlayers);
    if (GameData.getInstance().otherPlayers != null) {
      Logger.print(TAG, "addOtherPlayer",
           "GameData.getInstance().otherPlayers=" +
           GameData.getInstance().otherPlayers.length + ",midSpriteLayer=" +
           this.layerManager);
      for (int i = 0; i < GameData.getInstance().otherPlayers.length; i++) {
        if (this.layerManager != null) {
          // Hidden players are still added to the layer; only their visibility differs.
          if ( (isLocked()) || (!isEffectOn)) {
            GameData.getInstance().otherPlayers[i].setVisible(false);
            if (GameData.getInstance().otherPlayers[i].pet != null) {
              GameData.getInstance().otherPlayers[i].pet.setVisible(false);
            }
          }
          this.layerManager.add(GameData.getInstance().otherPlayers[i]);
        }
      }
      // Resetting these restarts the 2500 ms delay in updateOtherPlayers.
      this.privilegeOpen = false;
      this.privilegeTime = 0L;
    }
  }

  private void updateOtherPlayers() {
    if ( (isEffectOn) && (GameData.getInstance().otherPlayers != null)) {
      if (isLocked()) {
        // While locked, wandering is frozen and the 2500 ms delay does not start.
        return;
      }
      if (!this.privilegeOpen) {
        if (this.privilegeTime == 0L) {
          this.privilegeTime = System.currentTimeMillis();
        }
        // Nobody wanders for the first 2500 ms after the first call. Then even-indexed players get
        // a 10000 to 20000 ms wait. Odd-indexed players move on the next pass when their
        // lastMoveTime is still 0.
        if (System.currentTimeMillis() - this.privilegeTime > 2500L) {
          this.privilegeOpen = true;
          for (int i = 0; i < GameData.getInstance().otherPlayers.length; i++) {
            if (i % 2 == 0) {
              GameData.getInstance().otherPlayers[i].moveInterval = CommonUtil.random(10000, 20000);
              GameData.getInstance().otherPlayers[i].lastMoveTime = System.currentTimeMillis();
            }
          }
        }
      }
      else {
        for (int j = 0; j < GameData.getInstance().otherPlayers.length; j++) {
          if ( (GameData.getInstance().otherPlayers[j].lastMoveTime == 0L) ||
              (System.currentTimeMillis() - GameData.getInstance().otherPlayers[j].lastMoveTime >
               GameData.getInstance().otherPlayers[j].moveInterval)) {
            byte b1 = -1;
            GameData.getInstance().otherPlayers[j].moveInterval = CommonUtil.random(10000, 20000);
            int k;
            int m;
            // wander either to a random point in the area or next to a random NPC
            if (CommonUtil.random(0, 1) == 0) {
              // With the default debugValues this gives x from 100 to 1600 and y from 300 to 440.
              k = CommonUtil.random(this.debugValues[0],
                                    this.debugValues[0] + this.debugValues[2]);
              m = CommonUtil.random(this.debugValues[1],
                                    this.debugValues[1] + this.debugValues[3]);
            }
            else {
              // A random entry of hitBox is used as the id of a type-3 sprite to walk up to.
              int n = CommonUtil.random(0, this.hitBox.length - 1);
              Actor localerPeople = findSprite(this.hitBox[n], 3);
              if (localerPeople != null) {
                short s1 = localerPeople.x;
                short s2 = localerPeople.y;
                short[] arrayOfShort = localerPeople.anim.getFrameBox(0, 1, 0, 0);
                // Without a frame box, a 50 by 50 box is assumed, so the stand-off is 25.
                if (arrayOfShort == null) {
                  arrayOfShort = new short[] {
                      0, 0, 50, 50};
                }
                // The wanderer stands on whichever side of the NPC it already is, half the frame
                // width out and 30 below. Example: NPC at x 400 with width 80 and player at 500
                // gives target x 440.
                if (GameData.getInstance().otherPlayers[j].x >= localerPeople.x) {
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
            GameData.getInstance().otherPlayers[j].target[0] = (short) k;
            GameData.getInstance().otherPlayers[j].target[1] = (short) m;
            GameData.getInstance().otherPlayers[j].moveTo(GameData.getInstance().otherPlayers[j].target[0],
                GameData.getInstance().otherPlayers[j].target[1], b1);
            GameData.getInstance().otherPlayers[j].lastMoveTime = System.currentTimeMillis();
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
  private SceneObject[] getMapObjects() {
    int[][] arrayOfInt = null;
    String localsu = Tool.loadText("/bin/city" +
                                   this.cityData.getId() + "r.txt");

    short[] arrayOfShort1 = Tool.getShortArray(localsu, "roles");
    String[] arrayOfString = null;
    for (byte b1 = 0; (arrayOfShort1 != null) && (b1 < arrayOfShort1.length);
         b1 = (byte) (b1 + 1)) {
      short s1 = arrayOfShort1[b1];
      String strRole = Tool.substringBetween(localsu, "role" + s1 + ":",
                                             "role" + s1 + "End");
      if (strRole != null) {
        byte b2 = Tool.getByte(strRole, "amount");

        for (byte b3 = 0; b3 < b2; b3++) {
          String str = Tool.substringBetween(strRole, "group" + (b3 + 1) + ":",
                                             "group" + (b3 + 1) + "End");

          if (str != null) {
            short[] arrayOfShort2 = Tool.getShortArray(str, "pos");

            Tool.readValue(str, "preEvent");
            String str1 = Tool.getString(str, "walk");
            String str2 = Tool.getString(str, "expand");
            arrayOfInt = Tool.appendRow(arrayOfInt, new int[] {
                s1, arrayOfShort2[0], arrayOfShort2[1], arrayOfShort2[2],
                str1 == null ? 1 : 0});
            arrayOfString = Tool.appendString(arrayOfString, str2);
          }
        }
      }
    }

    Logger.printArray(TAG, " loadCityEventSprite", arrayOfInt, "spriteData");

    Vector localVector = new Vector();
    for (byte i = 0; (arrayOfInt != null) && (i < arrayOfInt.length); i = (byte) (i + 1)) {
      int j = arrayOfInt[i][0];
      int k = arrayOfInt[i][1];
      int m = arrayOfInt[i][2];
      int n = arrayOfInt[i][3];
      byte b4 = (byte) arrayOfInt[i][4];
      NpcSprite localObject;
      // Role 1 stands for the player's own character. An existing type-4 sprite with the same id
      // is reused before a new one is built.
      if (j == 1) {
        localObject = (NpcSprite) instance.findSprite(j, 4);
        if (localObject == null) {
          localObject = new NpcSprite(1, 18);
          localObject.name = GameData.getInstance().roles[GameData.roleIndex].name;
          localObject.picPath = GameData.getInstance().roles[
              GameData.roleIndex].picPath;
          localObject.picStyle = GameData.getInstance().roles[
              GameData.roleIndex].picStyle;
          Animation locala = new Animation();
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
          Tool.split(arrayOfString[i], ",");
          // The action before the switch to the battle picture is kept in savedAction.
          localObject.savedAction = (byte) localObject.anim.getCurrentAction();
          localObject.anim.load("/battle/" +
                         GameData.getInstance().roles[
                         GameData.roleIndex].getBattlePic(),
                         "pics", 18);

          localObject.setAction(Tool.parseByte(
              arrayOfString[i]));
          localObject.expanded = true;
        }

      }
      else {
        localObject = (NpcSprite) instance.findSprite(j, 4);
        if (localObject == null) {
          localObject = new NpcSprite(j, 18);
        }
        localObject.setAction(n);
        if ( (arrayOfString != null) && (!CommonUtil.isEmpty(arrayOfString[i])) ) {
          // For other roles the expand string holds picture, mirror flag and action, comma
          // separated. A mirror value of 1 mirrors the animation.
          String[] localObject2 = Tool.split(arrayOfString[i],
                                             ",");
          localObject.savedAction = (byte) localObject.anim.getCurrentAction();
          String str4 = localObject2[0];
          localObject.anim.load("/battle/" + str4, "pics", 18);

          byte b5 = Tool.parseByte(localObject2[1]);
          localObject.anim.setMirror(b5 == 1);


          localObject.setAction(
              Tool.parseByte(localObject2[2]));
          localObject.expanded = true;
        }
      }
      localObject.setPosition(k, m);
      localObject.setVisible(b4 == 1);
      localVector.addElement(localObject);
    }

    SceneObject[] arrayOfSprite = null;
    if (localVector.size() > 0) {
      arrayOfSprite = new SceneObject[localVector.size()];
      localVector.copyInto(arrayOfSprite);
    }
    return arrayOfSprite;
  }

  private void loadFactionOtherPlayers() {
    // The list is rebuilt from scratch. It holds only online, shown members other than the
    // player's own id.
    GameData.getInstance().otherPlayers = null;
    if ( (GameData.getInstance().roles != null) &&
        (GameData.getInstance().roles[GameData.roleIndex] != null)) {
      Faction localFaction = GameData.getInstance().roles[GameData.roleIndex].
          faction;
      if ( (localFaction != null) && (localFaction.members != null)) {
        for (int i = 0; i < localFaction.members.length; i++) {
          if (localFaction.members[i].online) {
            int j = localFaction.members[i].id;
            if ( (j != GameData.getInstance().roles[GameData.roleIndex].playerId) &&
                (localFaction.members[i].shown)) {
              String str = localFaction.members[i].name;
              int k = localFaction.members[i].roleId;
              int m = localFaction.members[i].level;
              int n = localFaction.members[i].rankId;
              int s1 = localFaction.members[i].titleId;
              int s2 = localFaction.members[i].petId;
              Sprite localSprite = new Sprite(k, 6, 22);
              localSprite.playerId = j;
              localSprite.name = str;
              localSprite.setLevel(m);
              localSprite.rankId = n;
              localSprite.titleId = s1;
              if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                localSprite.factionName = GameData.getInstance().roles[GameData.roleIndex].faction.name;
              }
              localSprite.nameImage = Renderer.createTextImage(str, -11560193,
                  -
                  12183031, 2, 255,
                  this.paint, 22);
              localSprite.setPosition(CommonUtil.random(this.debugValues[0],
                  this.debugValues[0] +
                  this.debugValues[2]),
                                      CommonUtil.random(this.debugValues[1],
                  this.debugValues[1] +
                  this.debugValues[3]));
              if (s2 > 0) {
                Pet localPet = new Pet(s2, 0, localSprite);
                if (localPet != null) {
                  localSprite.pet = localPet;
                  Animation locala = new Animation();
                  locala.load(localPet.getAnimPath(), "pics", 10);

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
              GameData.getInstance().otherPlayers = Sprite.append(GameData.getInstance()
                  .otherPlayers,
                  localSprite);
            }
          }
        }
        Logger.print(TAG, "loadFactionOtherPlayer",
             "帮派地图其他玩家otherPlayers=" + GameData.getInstance().otherPlayers);
        if (GameData.getInstance().otherPlayers != null) {
          Logger.print(TAG, "loadFactionOtherPlayer",
               "帮派地图其他玩家数=" + GameData.getInstance().otherPlayers.length);
        }
        // addOtherPlayers runs only when the faction and its member list exist.
        addOtherPlayers();
      }
    }
  }

  private void syncOtherPlayers() {
    if ( (GameData.getInstance().roles != null) &&
        (GameData.getInstance().roles[GameData.roleIndex] != null)) {
      Faction localFaction = GameData.getInstance().roles[GameData.roleIndex].
          faction;
      if (localFaction != null) {
        // addedPlayerIds are members to add. Ids already present in otherPlayers are skipped, and
        // ids unknown to the faction are ignored.
        if (this.addedPlayerIds != null) {
          for (int i = 0; i < this.addedPlayerIds.length; i++) {
            int j = this.addedPlayerIds[i];
            int k = 0;
            for (int m = 0;
                 (GameData.getInstance().otherPlayers != null) &&
                 (m < GameData.getInstance().otherPlayers.length); m++) {
              if (j == GameData.getInstance().otherPlayers[m].playerId) {
                k = 1;
                break;
              }
            }
            if (k == 0) {
              RankEntry localFactionMember = localFaction.findMember(j);
              if (localFactionMember != null) {
                String str = localFactionMember.name;
                int n = localFactionMember.roleId;
                int i1 = localFactionMember.level;
                int i2 = localFactionMember.rankId;
                int s1 = localFactionMember.titleId;
                Sprite localSprite = new Sprite(n, 6, 22);
                localSprite.playerId = j;
                localSprite.name = str;
                localSprite.setLevel(i1);
                localSprite.rankId = i2;
                localSprite.titleId = s1;
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                  localSprite.factionName = GameData.getInstance().roles[GameData.roleIndex].faction.name;
                }
                localSprite.nameImage = Renderer.createTextImage(str, -11560193,
                    -
                    12183031, 2, 255,
                    this.paint, 22);

                localSprite.setPosition(CommonUtil.random(this.debugValues[0],
                    this.debugValues[0] +
                    this.debugValues[2]),
                                        CommonUtil.random(this.debugValues[1],
                    this.debugValues[1] +
                    this.debugValues[3]));
                GameData.getInstance().otherPlayers = Sprite.append(GameData.getInstance()
                    .otherPlayers,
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
                    Animation locala = new Animation();
                    locala.load(localObject.getAnimPath(), "pics", 10);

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
                 (GameData.getInstance().otherPlayers != null) &&
                 (n < GameData.getInstance().otherPlayers.length); n++) {
              if (k == GameData.getInstance().otherPlayers[n].playerId) {
                m = n;
                break;
              }
            }
            if (m >= 0) {
              GameData.getInstance().otherPlayers[m].setVisible(false);
              if (this.layerManager != null) {
                if (GameData.getInstance().otherPlayers[m].pet != null) {
                  this.layerManager.remove(GameData.getInstance().otherPlayers[m].pet);
                }
                this.layerManager.remove(GameData.getInstance().otherPlayers[m]);
              }
              GameData.getInstance().otherPlayers = Sprite.remove(GameData.getInstance().otherPlayers,
                  GameData.getInstance().
                  otherPlayers[m]);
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
    Logger.print(TAG, "startPaint_Ani_successful", "开始画领俸禄和在线奖励成功后的动画");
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
          this.battlePanel.setImage(this.claimBtnImg);
          this.battlePanel.setPressedImage(this.claimBtnPressImg);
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
        CharacterData[] selfCharacters = CharacterParser.parseCharacters(localJSONObject1.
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
            enemyCharacters[m].load(localJSONArray1);
            // Enemies get the same type 12 as the self boxes parsed above.
            enemyCharacters[m].type = 12;
          }
        }




        int[] enemyPositions = CommonUtil.getIntArray(localJSONObject1,
                                                      "enemypos");

        this.battle = new Battle(Renderer.getWidth(),
                                 Renderer.getHeight(), selfCharacters,
                                 selfPositions, Pet.getBattlePets(),
                                 enemyCharacters, enemyPositions, null,
                                 false, new BattleCallback(this));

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
    if ( (!Tool.contains(this.eventValues, 0)) &&
        (!Tool.contains(this.eventValues, 1))) {

      this.eventIds = null;
      this.eventValues = null;
      this.eventNames = null;
      return true;
    }
    return false;
  }

}
