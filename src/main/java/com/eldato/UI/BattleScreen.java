/*
 * Shows one fight sent as JSON inside the NPC task menu and then gives control back to that menu.
 * The constructor only stores the data. The first draw call shows a loading animation taken from
 * the city scene, parses the data in loadBattle into a Battle, and moves the state from init
 * through loaded to done. In the done state, draw paints the background, round banner, side names
 * and the Battle each frame. onCallback, the ActionCallback handed to the Battle, picks which
 * dialog follows, and a click on skip or confirm sets the owner's menuState to 4, clears its
 * currentBattle and restarts the city music.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleScreen
      extends Widget implements ClickListener, ActionCallback {
   private boolean ready;
   String enemyTitle = "";
   String selfTitle = "";
   int selfLevel = 0;
   int enemyLevel = 0;

   //游戏状态

   private int state;
   /**
    * Load states, stepped only forward by draw. STATE_INIT runs once and loads, STATE_LOADED plays
    * the animation to its last frame, and STATE_DONE shows the fight; state starts at 0, so a new
    * screen begins in STATE_INIT.
    */
   private int STATE_DONE = 2;
   private int STATE_INIT = 0;
   private int STATE_LOADED = 1;

   private String enemyText = "";
   private String selfText = "";

   /**
    * Stays -1 until onCallback sets it to CHOICE_SKIP or CHOICE_CONFIRM; while it is -1 draw shows
    * the skip button, afterwards it shows the matching dialog with the confirm button.
    */
   private int selectedChoice = -1;

   private int CHOICE_SKIP = 0; //跳过
   private int CHOICE_CONFIRM = 1; //确定

   /**
    * Both sides' boxes as parsed by loadBattle and passed straight into the Battle; they stay null
    * when the data does not parse.
    */
   private CharacterData[] selfBoxes = null;
   private CharacterData[] enemyBoxes = null;

   /**
    * When set, its getFirstFactor replaces the action code that onCallback receives.
    */
   private ResultCallback callback;

   Battle battle;
   final NpcTaskMenu owner;
   private Button2 skipButton;
   private Button2 confirmButton;
   /**
    * Raw JSON kept by the constructor and parsed only on the first draw.
    */
   private String battleData;

   /**
	* 初始化数据
	*/

   public BattleScreen(NpcTaskMenu owner, Context context, String dataString, ResultCallback callback) {
      super(context);

      this.owner = owner;
      this.callback = callback;
      this.battleData = dataString;
      // Each new screen replaces the static instance, so the debug menu reaches the newest one
      // even before its data is loaded.
      instance = this;

   }

   /** The screen of the fight under way (the newest made); the city's debug menu reaches it here. */
   public static BattleScreen instance;
   /** The debug button that writes the fight's log now (Battle.saveLog), shown from the debug menu. */
   private Button2 outputButton;

   /**
    * Creates the button on the first call, with the owner's images and a listener that saves the
    * Battle log only once a Battle exists. draw shows it at bottom left only in the done state
    * with a Battle, and onTouch gives it the first chance at each touch.
    */
   public void setOutputButtonVisible(boolean visible) {
      if (outputButton == null) {
         outputButton = new Button2(getContext());
         outputButton.setPressedImage(owner.buttonPressedImage);
         outputButton.setImage(owner.buttonImage);
         outputButton.setText("输出");
         outputButton.setClickListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
               if (battle != null) {
                  battle.saveLog();
               }
               return true;
            }
         });
      }
      outputButton.setVisible(visible);
   }

   /**
	* 获取对阵的战斗骨骼标题
	*/
   private String joinBoxNames(CharacterData[] boxes) {
      // Returns the name of the first box whose number is 6 or less, or an empty string when boxes
      // is null or none match; no names are joined. Numbers 8, 3, 5 give the second box's name.
      String title = "";
      for (int i = 0; boxes != null && i < boxes.length; i++) {
         if (boxes[i].number <= 6) {
            title = boxes[i].name;
            break;
         }
      }
      return title;
   }

   /**
	* 加载战斗数据
	*/
   private void loadBattle(String dataString) {
      // A parse failure is only logged: data stays null, nothing below runs, battle stays null,
      // and draw then shows just the confirm button once it reaches the done state.
      JSONObject data = null;
      try {
         data = new JSONObject(dataString);
      }
      catch (JSONException e) {
         DebugLog.print(NpcTaskMenu.TAG + "Battle(Context context, String strData) 出现异常!");
         e.printStackTrace();
      }

      // An empty object is skipped the same way as unparseable text.
      if (data != null && data.length() != 0) {
         try {
            // The order read from random is passed to startBattle and also written to the log file
            // at the end.
            int battleOrderForRp[] = CommonUtil.toIntArray(data, "random");

            JSONObject initData = data.getJSONObject("initdata");

            //获得对方的阵形
            CharacterData enBattleBoxes[] = parseBoxes(initData.getJSONArray("enemybox"), NpcTaskMenu.getGroupId());
            //获得自己的阵形
            CharacterData myBattleBoxes[] = ArenaScreen.parseCharacterArray(initData.getJSONArray("selfbox"), NpcTaskMenu.getGroupId());

            //获得敌方的站位
            int enBattlePos[] = CommonUtil.toIntArray(initData, "enemypos");
            //获得自己的站位
            int myBattlePos[] = CommonUtil.toIntArray(initData, "selfpos");

            //=========保存战斗数据=========
            enemyBoxes = enBattleBoxes;
            selfBoxes = myBattleBoxes;

            // The name picked from the self boxes goes to enemyText and the one from the enemy
            // boxes to selfText; draw paints enemyText on the left and selfText on the right.
            String eText = joinBoxNames(myBattleBoxes); //自己
            String sText = joinBoxNames(enBattleBoxes); //敌人

            int pfnum = data.optInt("pfnum");
            int bfnum = data.optInt("bfnum");
            selfLevel = data.optInt("pflv");
            enemyLevel = data.optInt("bflv");

            // enemyTitle comes from pfnum and selfTitle from bfnum; the levels come from pflv and
            // bflv, and optInt gives 0 when a key is absent.
            Formation f1 = new Formation(pfnum);
            enemyTitle = f1.getName(); //敌人阵法
            selfTitle = new Formation(bfnum).getName(); //自己阵法

            //改变敌人的站位
            for (int i = 0; enBattlePos != null && i < enBattlePos.length; i++) {
               // Enemy positions are raised by 9 before they reach the Battle, so a sent 2 becomes
               // 11; the log lines below print the raised values.
               enBattlePos[i] += 9;
            }
            enemyText = eText;
            selfText = sText;

            ready = true;

            //=======================================
            DebugLog.info("获取大乱斗的战斗信息",
                          "battleOrderForRp = " + battleOrderForRp +
                          " ,enBattleBoxes = " + enBattleBoxes +
                          ",myBattleBoxes = " + myBattleBoxes +
                          ",enBattlePos = " + enBattlePos +
                          ",myBattlePos = " + myBattlePos);

            for (int i = 0; selfBoxes != null && i < selfBoxes.length; i++) {
               DebugLog.info("自己战斗属性箱------->", selfBoxes[i].name + "-->" + selfBoxes[i].number);
            }
            for (int i = 0; myBattlePos != null && i < myBattlePos.length; i++) {
               DebugLog.info("自己战斗位置------->", myBattlePos[i] + "");
            }

            for (int i = 0; enemyBoxes != null && i < enemyBoxes.length; i++) {
               DebugLog.info("敌人战斗属性箱------->", enemyBoxes[i].name + "-->" +
                             enemyBoxes[i].number + "--->enBattleBoxes[i].file" +
                             enemyBoxes[i].description);
            }
            for (int i = 0; enBattlePos != null && i < enBattlePos.length; i++) {
               DebugLog.info("敌人战斗位置------->", enBattlePos[i] + "");
            }

            //=========加载战斗数据=========
            battle = new Battle(Graphics.getScreenWidth(),
                                Graphics.getScreenHeight(),
                                selfBoxes,
                                myBattlePos,
                                null,
                                enemyBoxes,
                                enBattlePos,
                                null,
                                false,
                                this);

            // The Battle gets this screen as its ActionCallback. startBattle runs only when the
            // random order was present.
            if (battle != null) {

               if (battleOrderForRp != null) {
                  battle.startBattle(battleOrderForRp);
               }
            }

            // The replay is saved from initdata even when startBattle was skipped.
            battle.saveBattleReplay(data.getJSONObject("initdata"), 1);

            // The log file at logPath plus 2.txt gets the order joined by commas, then CRLF, then
            // the battledata string. An order of 3, 1, 2 gives 3,1,2 on the first line.
            StringBuffer bufff = new StringBuffer();
            for (int i = 0; battleOrderForRp != null && i < battleOrderForRp.length; i++) {
               bufff.append(battleOrderForRp[i]);
               if (i < battleOrderForRp.length - 1) {
                  bufff.append(",");
               }
            }

            FileUtil.writeText(battle.logPath + "2.txt",
                              bufff.toString() + "\r\n" + data.optString("battledata"));

         }
         catch (Exception e) {
            // Any failure in this block is printed and ignored, and fields already set keep their
            // values, so the boxes can be filled while battle stays null.
            e.printStackTrace();
         }
      }
   }

   /**
    * Linear search of the owner's static skeletonNames that skips null entries. It returns the
    * first matching index, or -1 when the list is null or has no match.
    */
   private int findIndexByName(String name) {
      int index = -1;
      for (int i = 0; NpcTaskMenu.skeletonNames != null && i < NpcTaskMenu.skeletonNames.length; i++) {
         if (NpcTaskMenu.skeletonNames[i] != null && NpcTaskMenu.skeletonNames[i].equals(name)) {
            index = i;
            break;
         }
      }
      return index;
   }

   /**
	* 初始化底部的对话按钮
	*/
   private void initButtons() {
      // Called from every draw, so each button is built only once. Both buttons report clicks to
      // this screen's onClick, and the skip button starts hidden.
      if (skipButton == null) {
         skipButton = new Button2(getContext());
         skipButton.setPressedImage(owner.buttonPressedImage);
         skipButton.setImage(owner.buttonImage);
         skipButton.setText("跳过");
         skipButton.setVisible(false);
         skipButton.setClickListener(this);
      }

      if (confirmButton == null) {
         confirmButton = new Button2(getContext());
         confirmButton.setPressedImage(owner.buttonPressedImage);
         confirmButton.setImage(owner.buttonImage);
         confirmButton.setText("确定");
         confirmButton.setClickListener(this);
      }
   }

   /**
    * A non-null callback overrides the incoming action with its getFirstFactor. Action 1 plays the
    * first result sound and picks the skip dialog, and 2 plays the second and picks the confirm
    * dialog. Any other value leaves selectedChoice as it was, so the skip button stays up if no
    * result has been chosen yet.
    */
   @Override
   public void onCallback(int action, String message) {
      if (callback != null) {
         action = callback.getFirstFactor();
      }

      if (action == 1) {
         App.getInstance().playSound(GameData.FIRST_RESULT_SOUND,100,false);
         selectedChoice = CHOICE_SKIP;
      }
      else if (action == 2) {
         App.getInstance().playSound(GameData.SECOND_RESULT_SOUND,100,false);
         selectedChoice = CHOICE_CONFIRM;
      }
   }

   @Override
   public void close() {
   }

   @Override
   public void draw(GL10 gl) {
      // Buttons are hidden at the start of each frame and shown again only by the branch that
      // draws them this frame.
      initButtons();

      skipButton.setVisible(false);
      confirmButton.setVisible(false);

      //初始状态,开始加载
      if (state == STATE_INIT) {
         // The first frame of the city's mainAnim is stretched to the screen using the width and
         // height at indices 2 and 3 of its frame rect: a 400 by 240 frame on an 800 by 480 screen
         // gives a scale of 2 on both axes. A random battle sound starts looping here.
         if (CityScene.getInstance().mainAnim != null) {
            CityScene.getInstance().mainAnim.setFrame(0);

            short spriteRect[];
            spriteRect = CityScene.getInstance().mainAnim.getFrameRect();

            if (spriteRect != null) {
               short w, h;
               w = spriteRect[2];
               h = spriteRect[3];

               float scaleX = (float) (Graphics.getScreenWidth()) / w;
               float scaleY = (float) (Graphics.getScreenHeight()) / h;

               CityScene.getInstance().mainAnim.drawScaled(gl,scaleX,scaleY);

            }
            else {
               CityScene
                     .getInstance()
                     .mainAnim
                     .draw(gl);
            }
            CityScene.getInstance().drawWaitText(gl,"加载中",false);
            App.getInstance().playSound(GameData.battleSounds[CommonUtil.randomInt(0,GameData.battleSounds.length - 1)],100,true);
         }

         // Loading runs in this same frame whether or not mainAnim exists, and only once, since
         // state leaves STATE_INIT right after.
         loadBattle(battleData);
         state = STATE_LOADED;
      }

      //已经加载图片
      if (state == STATE_LOADED) {
         // If mainAnim is null the state goes straight to DONE.
         if (CityScene.getInstance().mainAnim != null) {

            short spriteRect[];
            spriteRect = CityScene.getInstance().mainAnim.getFrameRect();

            if (spriteRect != null) {
               short w, h;
               w = spriteRect[2];
               h = spriteRect[3];

               float scaleX = (float) (Graphics.getScreenWidth()) / w;
               float scaleY = (float) (Graphics.getScreenHeight()) / h;

               CityScene.getInstance().mainAnim.drawScaled(gl,scaleX,scaleY);

            }
            else {
               CityScene
                     .getInstance()
                     .mainAnim
                     .draw(gl);
            }

            // The animation moves one step per frame. On its last frame it is rewound to 0, and
            // the done branch below already runs in this same call.
            CityScene.getInstance().mainAnim.advance(true);
            if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim
                  .getFrameCount() - 1) {
               state = STATE_DONE;
               CityScene.getInstance().mainAnim.setFrame(0);
            }

            CityScene.getInstance().drawWaitText(gl,"加载中",true);
         }
         else {
            state = STATE_DONE;
         }
      }

      //加载完毕
      if (state == STATE_DONE) {

         // With no Battle, as after a failed load, only the confirm button at bottom right is
         // drawn, and clicking it leaves the screen.
         if (battle != null) {
            // Units update only on even values of the city's frameCounter, so the fight moves at
            // half the draw rate.
            if ((CityScene.frameCounter % 2) == 0) {
               if (battle != null) {
                  battle.updateAllUnits();
               }
            }

            //更改背景
            if (owner.competeBackground == null)
               owner.competeBackground = ImageLoader
                     .loadImage("/ui/competebg.jpg",
                        -NpcTaskMenu.getGroupId());
            // The background is loaded once into the owner and kept there. This load passes the
            // negated group id, while the menu images below pass it as it is.
            if (owner.competeBackground != null) {
               owner.competeBackground.draw(gl,0,0,20);
            }

            owner.roundBanner.draw(gl,
                      Graphics.getScreenWidth() / 2,
                      0,
                      17);
            owner.paint.setTextSize(20);
            owner.paint.setColor(0xFFFFFFFF);

            // A round of 0 is shown as 1, so rounds 0 and 1 both read as round 1.
            Graphics
                  .getInstance(gl)
                  .drawString(gl,
                     "第" +
                     (battle.round == 0 ? 1 : battle.round) +
                     "回合",
                     Graphics.getScreenWidth() / 2, owner.roundBanner.getHeight() / 2,
                     3,
                     owner.paint);

            owner.paint.setTextSize(15);

            if (owner.menuBg70 == null)
               owner.menuBg70 = ImageLoader
                     .loadImage("/ui/menu_bg70.png",
                        NpcTaskMenu.getGroupId());

            if (owner.menuBg70 != null) {
               owner.menuBg70.draw(gl,0,0,20);
            }

            owner.paint.setColor(0xFFFFFFFF);
            if (owner.menuBg71 == null)
               owner.menuBg71 = ImageLoader
                     .loadImage("/ui/menu_bg71.png",
                        NpcTaskMenu.getGroupId());
            if (owner.menuBg71 != null) {
               owner.menuBg71.draw(gl,Graphics.getScreenWidth(),0,24);
            }

            owner.paint.setTextSize(13);
            owner.paint.setColor(-1447870);
            // Both names sit 63 pixels in from their screen edge, at a height of half of
            // menuBg70's height less 7.
            Graphics.getInstance(gl)
                    .drawString(gl,enemyText,getPosX() + 63,
                          getPosY() + owner.menuBg70.getHeight() / 2 -
                          7,
                          6,
                          owner.paint);
            Graphics
                  .getInstance(gl)
                  .drawString(gl,
                     selfText,
                     Graphics.getScreenWidth() - 63,
                     getPosY() + owner.menuBg70.getHeight() / 2 -
                     7,
                     10,
                     owner.paint);

            owner.paint.setTextSize(12);
            owner.paint.setColor(-2442679);

            owner.paint.setTextSize(14);

            battle.draw(gl);

            owner.paint.setTextSize(15);
            //直接放按钮
            if (selectedChoice == -1) {
               skipButton.setVisible(true);
               skipButton.setPosition(Graphics.getScreenWidth() - owner.buttonImage.getWidth(),
                             Graphics.getScreenHeight() - owner.buttonImage.getHeight());
               skipButton.draw(gl);
            }
            if (outputButton != null && outputButton.isVisible()) {
               outputButton.setPosition(0, Graphics.getScreenHeight() - owner.buttonImage.getHeight());
               outputButton.draw(gl);
            }

            //弹出对话框
            if (selectedChoice != -1) {

               if (selectedChoice == CHOICE_CONFIRM) {

                  if (owner.menuBg68 == null) {
                     owner.menuBg68 = ImageLoader
                           .loadImage("/ui/menu_bg68.png",
                              NpcTaskMenu.getGroupId());
                  }

                  if (owner.menuBg68 != null) {
                     owner.menuBg68
                           .draw(gl,
                              Graphics.getScreenWidth() / 2,
                              Graphics.getScreenHeight() / 2,
                              3);
                  }

                  int okButtonRealX1 =
                        Graphics.getScreenWidth() / 2 -
                        owner.buttonImage.getWidth() / 2;
                  // The button is centred horizontally and set near the dialog's lower edge:
                  // centre y plus half the dialog height, less half the button height and 35. A
                  // 480 screen, a 200 high dialog and a 60 high button give 240 + 100 - 30 - 35 =
                  // 275.
                  int okButtonRealY1 =
                        Graphics.getScreenHeight() / 2 +
                        owner.menuBg68.getHeight() / 2 -
                        owner.buttonImage.getHeight() /
                        2 - 35;

                  confirmButton.setPosition(okButtonRealX1,okButtonRealY1);
                  confirmButton.setVisible(true);
                  confirmButton.draw(gl);

               }
               else if (selectedChoice == CHOICE_SKIP) {

                  if (owner.menuBg67 == null) {
                     owner.menuBg67 = ImageLoader
                           .loadImage("/ui/menu_bg67.png",
                              NpcTaskMenu.getGroupId());
                  }

                  owner.menuBg67
                        .draw(gl,
                           Graphics.getScreenWidth() / 2,
                           Graphics.getScreenHeight() / 2,
                           3);

                  //确定
                  int okButtonRealX2 =
                        Graphics.getScreenWidth() / 2 -
                        owner.buttonImage.getWidth() / 2;
                  int okButtonRealY2 =
                        Graphics.getScreenHeight() / 2 +
                        owner.menuBg67.getHeight() / 2 -
                        owner.buttonImage.getHeight() /
                        2 - 35;

                  confirmButton.setVisible(true);
                  confirmButton
                        .setPosition(okButtonRealX2,
                        okButtonRealY2);
                  confirmButton.draw(gl);

               }

            }
         }
         else {
            confirmButton.setPosition(Graphics.getScreenWidth() - owner.buttonImage.getWidth(),
                             Graphics.getScreenHeight() - owner.buttonImage.getHeight());
            confirmButton.setVisible(true);
            confirmButton.draw(gl);
         }
      }

   }

   @Override
   public void update() {
   }

   @Override
   public boolean onTouch(MotionEvent e) {
      // A touch goes to the output button, then skip, then confirm, then the Battle, and stops at
      // the first that takes it. true is returned even when none does, so no touch passes through
      // this screen.
      if (outputButton != null && outputButton.isVisible() && outputButton.onTouch(e)) {
         return true;
      }
      if (skipButton != null) {
         if (skipButton.onTouch(e)) {
            return true;
         }
      }

      if (confirmButton != null) {
         if (confirmButton.onTouch(e)) {
            return true;
         }
      }

      if (battle != null) {
         if (battle.onTouch(e)) {
            return true;
         }
      }

      return true;
   }

   @Override
   public boolean onClick(Widget component) {
      // Skip and confirm have the same effect. Any other widget returns false; the output button
      // never comes here, because it has its own listener.
      boolean used = true;

      skipButton.setVisible(false);
      confirmButton.setVisible(false);

      if (component == skipButton) {

         owner.menuState = 4;
         owner.currentBattle = null;
         App
               .getInstance()
               .playSound(CityScene.getInstance().cityData
                     .getMusic(),100,true);
      }
      else if (component == confirmButton) {

         owner.menuState = 4;
         owner.currentBattle = null;
         App
               .getInstance()
               .playSound(CityScene.getInstance().cityData
                     .getMusic(),100,true);
      }
      else {
         used = false;
      }

      return used;
   }

   /**
    * Builds one CharacterData per JSON entry, and a null array gives null. A name found in
    * skeletonNames takes the file at the same index as its description and is marked special;
    * other names take AttributeNames.descriptionOf their number. An entry that throws is printed
    * and left filled only as far as it got, and the loop goes on.
    */
   public CharacterData[] parseBoxes(JSONArray array, int level_for_ai) {
      CharacterData boxes[] = null;
      if (array != null) {
         boxes = new CharacterData[array.length()];

         for (int i = 0; boxes != null && i < array.length(); i++) {
            boxes[i] = new CharacterData();

            JSONArray data = null;
            try {
               // optJSONArray gives null when the entry is not an array, and fromJsonArray is then
               // handed that null.
               data = array.optJSONArray(i);

               boxes[i].fromJsonArray(data);

               int pos = findIndexByName(boxes[i].name);

               if (pos != -1) {

                  // pos is already known not to be -1. The bounds check covers a skeletonFiles
                  // list shorter than skeletonNames, and in that case description stays unset
                  // while special is still true.
                  if (pos > -1 && NpcTaskMenu.skeletonFiles != null && pos < NpcTaskMenu.skeletonFiles.length) {
                     boxes[i].description = NpcTaskMenu.skeletonFiles[pos];
                  }

                  boxes[i].special = true;
               }
               else {
                  //骨骼
                  boxes[i].description = AttributeNames
                        .descriptionOf(boxes[i].number);
                  boxes[i].special = false;
               }

               // Every box gets initialHp 0 and the caller's image group as actionRange, as in ArenaScreen.
               boxes[i].initialHp = 0;
               boxes[i].actionRange = level_for_ai;
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      return boxes;
   }
}
