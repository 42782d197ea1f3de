/*
 * Drives one arena battle through a byte phase that drawScreen, drawOverlay and onTouch read every
 * frame. Phase 1 loads the start animation and, when flagged, sends the start request or opens the
 * battle log; phase 2 plays that animation to its last frame and then starts the Battle; phase 3
 * runs the battle with a skip button; phases 4 and 5 show the win or lose frame with its buttons.
 * applyBattleData fills the shared TipPanel fields and sets battlePending, and the next phase-1
 * frame consumes that flag to build the Battle. In manual mode the self side comes from the local
 * team through startBattle; in autoBattle mode it comes from the payload. BattleResultListener
 * ends the battle by setting phase 4 or 5.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleScreen3 {
   /**
    * Shared panel state: payload, parsed units, images, some buttons and the request flags that
    * this class and its listeners read and write.
    */
   final TipPanel screen;
   /**
    * drawScreen handles 1 (loading), 2 (start animation) and 3 to 5 (battle scene); drawOverlay
    * draws result frames only for 4 (win) and 5 (lose).
    */
   byte phase;
   private Button2 skipButton;
   private Button2 confirmButton;
   /**
    * When set, the next phase-1 frame builds the widgets once and clears the flag.
    */
   boolean pendingInit;
   /**
    * Recreated for each battle when battlePending is consumed; it stays null until then, and the
    * draw and touch code checks for that.
    */
   Battle battle;
   public int rank;
   private Button2 compareButton;
   CheckBox challengeMenu;
   CheckBox announceMenu;
   /**
    * Receives the battle's end result; BattleExitListener also calls it directly with
    * screen.result when the player skips.
    */
   ActionCallback battleListener;
   /**
    * In autoBattle mode the Battle is built from the payload's self units, and the win frame shows
    * only the compare and confirm buttons.
    */
   public boolean autoBattle;
   /**
    * A spectator always ends on the lose frame, regardless of the reported result.
    */
   public boolean spectator;

   public BattleScreen3(TipPanel screen, boolean autoBattle, boolean spectator) {
      this.screen = screen;
      this.battleListener = new BattleResultListener(this);
      this.autoBattle = autoBattle;
      this.spectator = spectator;
   }

   /**
    * Returns the name of the first unit whose number is 6 or less, or an empty string when units
    * is null or has no such unit. Elements must be non-null. For example, numbers {12, 4, 3}
    * return the name at index 1.
    */
   private String getLeadName(CharacterData[] units) {
      String name = "";

      for(int i = 0; units != null && i < units.length; ++i) {
         if(units[i].number <= 6) {
            name = units[i].name;
            break;
         }
      }

      return name;
   }

   /**
    * Copies a battle payload into the screen fields and marks it pending for the next phase-1
    * frame. "random", "initdata", "enemybox" and "selfbox" are required. A missing one throws
    * JSONException, which is only printed, so the fields are left partly filled and battlePending
    * stays unset. Optional keys read through optInt become 0 when absent.
    */
   void applyBattleData(JSONObject data) {
      try {
         // Resets the enemy, self-unit, name and level fields of any earlier battle, so a payload
         // that fails partway leaves them null or zero rather than stale.
         if(this.screen.enemyUnits != null || this.screen.randomSeq != null) {
            this.screen.randomSeq = null;
            this.screen.enemyUnits = null;
            this.screen.selfUnits = null;
            this.screen.playerLevel = 0;
            this.screen.selfName = null;
            this.screen.enemyPos = null;
            this.screen.enemyFormationId = 0;
            this.screen.enemyLevel = 0;
            this.screen.enemyName = null;
         }

         this.screen.battleData = data;
         this.screen.randomSeq = CommonUtil.toIntArray(data, "random");
         JSONObject initData = data.getJSONObject("initdata");
         this.screen.playerLevel = data.optInt("pflv");
         this.screen.selfName = (new Formation(data.optInt("pfnum"))).getName();
         this.screen.selfPetId = initData.optInt("selfpid");
         this.screen.enemyPetId = initData.optInt("enemypid");
         this.screen.enemyUnits = ArenaScreen.parseCharacterArray(initData.getJSONArray("enemybox"), TipPanel.getImageMode());
         this.screen.selfUnits = ArenaScreen.parseCharacterArray(initData.getJSONArray("selfbox"), TipPanel.getImageMode());
         // Each pet is built as an empty object and replaced by null when the payload has no pet
         // array, so it ends up either fully parsed or null.
         this.screen.enemyPet = new CharacterData();
         JSONArray enemyPetArray = initData.optJSONArray("enemypet");
         if(enemyPetArray != null) {
            this.screen.enemyPet.fromJsonArray(enemyPetArray);
            this.screen.enemyPet.description = Pet.getPetDescription(this.screen.enemyPet.number);
         } else {
            this.screen.enemyPet = null;
         }

         this.screen.selfPet = new CharacterData();
         JSONArray selfPetArray = initData.optJSONArray("selfpet");
         if(selfPetArray != null) {
            this.screen.selfPet.fromJsonArray(selfPetArray);
            this.screen.selfPet.description = Pet.getPetDescription(this.screen.selfPet.number);
         } else {
            this.screen.selfPet = null;
         }

         // Each lead name is read from the freshly parsed units, so it depends on selfbox and
         // enemybox being parsed first.
         this.screen.selfLeadName = this.getLeadName(this.screen.selfUnits);
         this.screen.enemyLeadName = this.getLeadName(this.screen.enemyUnits);
         this.screen.enemyPos = CommonUtil.toIntArray(initData, "enemypos");
         this.screen.selfPos = CommonUtil.toIntArray(initData, "selfpos");
         this.screen.enemyFormationId = data.optInt("bfnum");
         this.screen.enemyLevel = data.optInt("bflv");
         this.screen.playerLevel = data.optInt("pflv");
         // This stored result is what the skip button reports if the battle is cut short.
         this.screen.result = data.optInt("result");
         this.screen.enemyName = (new Formation(this.screen.enemyFormationId)).getName();

         // enemy slots follow the nine self slots
         for(int i = 0; this.screen.enemyPos != null && i < this.screen.enemyPos.length; ++i) {
            // For example, enemy positions {1, 5} become {10, 14}, keeping them apart from the
            // self range.
            this.screen.enemyPos[i] += 9;
         }

         this.screen.battlePending = true;
         // logId is overwritten only by a positive logid, so a payload without one keeps the
         // earlier id.
         if(data.optInt("logid") > 0) {
            this.screen.logId = data.optInt("logid");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Loads the frame and panel images and creates the skip, confirm, replay and compare buttons
    * and the two checkboxes, each wired to its listener. It runs lazily from drawOverlay when
    * confirmButton is null, from drawScreen when pendingInit is set, and in the battle phases when
    * leftPanelBg is null. The skip button and checkboxes are created anew on every call.
    */
   private void initWidgets() {
      this.screen.backgroundImage = ImageLoader.loadImage("/ui/competebg.jpg", TipPanel.getImageMode());
      this.screen.battleBackground = ImageLoader.loadImage("/ui/hhbg02.jpg", TipPanel.getImageMode());
      this.screen.leftPanelBg = ImageLoader.loadImage("/ui/menu_bg70.png", TipPanel.getImageMode());
      this.screen.rightPanelBg = ImageLoader.loadImage("/ui/menu_bg71.png", TipPanel.getImageMode());
      this.screen.mainBg = ImageLoader.loadImage("/ui/hhbg.jpg", TipPanel.getImageMode());
      this.screen.winFrame = ImageLoader.loadImage("/ui/menu_bg67.png", TipPanel.getImageMode());
      this.screen.loseFrame = ImageLoader.loadImage("/ui/menu_bg68.png", TipPanel.getImageMode());
      this.skipButton = new Button2(this.screen.getHostView());
      this.skipButton.setText("跳过");
      this.skipButton.setImage(ImageLoader.loadImage("/btn/menu_btn01.png", 2));
      this.skipButton.setPressedImage(ImageLoader.loadImage("/btn/menu_btn01press.png", 2));
      this.skipButton.setClickListener(new BattleExitListener(this));
      // createButton receives the current field, which is still null on the first call.
      this.confirmButton = CommonUtil.createButton(this.screen.getHostView(), this.confirmButton, "确定",
              ImageLoader.loadImage("/btn/menu_btn01.png", 2), ImageLoader.loadImage("/btn/menu_btn01press.png", 2));
      this.confirmButton.setClickListener(new WorldAnnounceListener(this));
      this.screen.replayButton = CommonUtil.createButton(this.screen.getHostView(), this.screen.replayButton, "",
              ImageLoader.loadImage("/btn/menu_btn_repup.png", 2), ImageLoader.loadImage("/btn/menu_btn_reppress.png", 2));
      this.screen.replayButton.setClickListener(new ForceStartListener(this));
      this.compareButton = CommonUtil.createButton(this.screen.getHostView(), this.compareButton, "对比",
              ImageLoader.loadImage("/btn/menu_btn01.png", 2), ImageLoader.loadImage("/btn/menu_btn01press.png", 2));
      this.compareButton.setClickListener(new ComputeResultListener(this));
      Image optionImage = ImageLoader.loadImage("/ui/menu_opt01.png", TipPanel.getImageMode());
      Image optionPressedImage = ImageLoader.loadImage("/ui/menu_opt02.png", TipPanel.getImageMode());
      this.challengeMenu = new CheckBox(this.screen.getHostView());
      this.challengeMenu.setImage(optionImage);
      this.challengeMenu.setPressedImage(optionPressedImage);
      this.challengeMenu.setText("向对方炫耀挑衅");
      this.challengeMenu.setClickListener(new NoOpListener2(this));
      this.announceMenu = new CheckBox(this.screen.getHostView());
      this.announceMenu.setImage(optionImage);
      this.announceMenu.setPressedImage(optionPressedImage);
      // The gold cost is written into the label when the checkbox is built, so a later change to
      // goldCost appears only after the widgets are rebuilt.
      this.announceMenu.setText("公告天下（需要" + this.screen.goldCost + "金锭）");
      this.announceMenu.setClickListener(new GoldCheckListener(this));
   }

   /**
    * Builds the self side from the local player's team instead of the payload. It reads the active
    * formation slots, puts them in slot order and converts each battle role into CharacterData. It
    * then creates the Battle with the payload's enemy side, loads initdata, writes a log file and
    * moves to phase 2.
    */
   public void startBattle() {
      this.screen.selfLeadName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
      this.screen.selfUnits = null;
      this.screen.selfPos = Formation.getActiveSlotIds(GameData.getInstance().teamRoles[GameData.selfIndex]);
      this.screen.selfSlotValues = Formation.getActiveSlotValues(GameData.getInstance().teamRoles[GameData.selfIndex]);
      // Both arrays are indexed by slot minus one for slots 1 to 9. Positions outside that range
      // are dropped, and for a repeated slot only its first value is kept.
      int[] occupied = new int[9];
      int[] slotValues = new int[9];

      int slot;
      int index;
      // For example, selfPos {7, 2, 5} with values {a, b, c} marks indices 6, 1 and 4 and stores
      // a, b and c there.
      for(slot = 1; slot <= 9; ++slot) {
         for(index = 0; index < this.screen.selfPos.length; ++index) {
            if(slot == this.screen.selfPos[index]) {
               occupied[slot - 1] = 1;
               slotValues[slot - 1] = this.screen.selfSlotValues[index];
               break;
            }
         }
      }

      // Both arrays are nulled so the loop below rebuilds them from scratch; if no slot is
      // occupied they stay null.
      this.screen.selfPos = null;
      this.screen.selfSlotValues = null;

      // rebuild the positions in slot order
      for(slot = 1; slot <= 9; ++slot) {
         if(occupied[slot - 1] == 1) {
            // Continuing the example, this yields selfPos {2, 5, 7} and selfSlotValues {b, c, a}.
            this.screen.selfPos = GameUtil.appendInt(this.screen.selfPos, slot);
            this.screen.selfSlotValues = GameUtil.appendInt(this.screen.selfSlotValues, slotValues[slot - 1]);
         }
      }

      // members lines up index by index with the sorted slot values. If it is null, selfUnits
      // stays null and the Battle receives no self units.
      AttributeNames[] members = GameData.getInstance().getBattleRolesByIds(GameData.getInstance().teamRoles, this.screen.selfSlotValues);
      if(members != null) {
         this.screen.selfUnits = new CharacterData[members.length];
      }

      for(index = 0; this.screen.selfUnits != null && index < this.screen.selfUnits.length; ++index) {
         AttributeNames member = members[index];
         // A null member leaves a null entry at that index of selfUnits.
         if(member != null) {
            this.screen.selfUnits[index] = new CharacterData();
            this.screen.selfUnits[index].number = member.getNumber();
            this.screen.selfUnits[index].name = member.name;
            this.screen.selfUnits[index].prof = member.getProfession();
            this.screen.selfUnits[index].description = AttributeNames.descriptionOf(member.getNum());
            this.screen.selfUnits[index].special = false;
            this.screen.selfUnits[index].level = member.getLevel();
            this.screen.selfUnits[index].initialHp = 0;
            this.screen.selfUnits[index].maxHp = member.maxHp(true, false);
            this.screen.selfUnits[index].hp = member.getCurrentHp();
            this.screen.selfUnits[index].force = member.forceValue();
            this.screen.selfUnits[index].skill = member.skillValue();
            this.screen.selfUnits[index].magic = member.magicValue();
            this.screen.selfUnits[index].speed = member.speedWith(true);
            this.screen.selfUnits[index].mom = member.angerValue();
            this.screen.selfUnits[index].crit = member.critWith(true);
            this.screen.selfUnits[index].tough = member.toughWith(true);
            this.screen.selfUnits[index].hit = member.hitWith(true);
            this.screen.selfUnits[index].dodge = member.dodgeWith(true);
            this.screen.selfUnits[index].destroy = member.destroyWith(true);
            this.screen.selfUnits[index].blocking = member.blockingWith(true);
            this.screen.selfUnits[index].kill = member.killWith(true);
            this.screen.selfUnits[index].commonAtk = member.commonAttack(true);
            this.screen.selfUnits[index].commonDef = member.commonDefense(true);
            this.screen.selfUnits[index].skillAtk = member.skillAttack(true);
            this.screen.selfUnits[index].skillDef = member.skillDefense(true);
            this.screen.selfUnits[index].magicAtk = member.magicAttack(true);
            this.screen.selfUnits[index].magicDef = member.magicDefense(true);
            this.screen.selfUnits[index].skillNum = member.skillNum;
            this.screen.selfUnits[index].skillTable = (int[][])null;
            String skillText;
            // The role's detail lines are joined with CRLF after each line and stored in the id
            // field; for example, {"A", "B"} gives "A\r\nB\r\n". A role without detail lines gets
            // an empty string.
            if(member.detailLines != null) {
               skillText = "";

               for(int line = 0; line < member.detailLines.length; ++line) {
                  skillText = skillText + member.detailLines[line] + "\r\n";
               }
            } else {
               skillText = "";
            }

            this.screen.selfUnits[index].id = skillText;
         }
      }

      // The self pet comes from the player's main pet and replaces any pet parsed from the
      // payload.
      this.screen.selfPet = Pet.getMainPetInfo();
      DebugLog.print("loadBattle() 我方入战人物selfBox=" + this.screen.selfUnits);
      DebugLog.print("loadBattle() 我方入战人物battleSelfPos=" + this.screen.selfPos);
      DebugLog.print("loadBattle() 敌方enemyBox=" + this.screen.enemyUnits);
      DebugLog.print("loadBattle() 敌方enemyPos=" + this.screen.enemyPos);
      this.battle = new Battle(Graphics.getWidth(), Graphics.getHeight(), this.screen.selfUnits, this.screen.selfPos, this.screen.selfPet, this.screen.enemyUnits, this.screen.enemyPos, this.screen.enemyPet, false, this.battleListener);
      DebugLog.print("logId ==========================================>" + this.screen.logId);

      try {
         // A missing initdata throws JSONException, which is printed and skips the log write, but
         // the phase still advances to 2.
         this.battle.loadInitData(this.screen.battleData.getJSONObject("initdata"), 1);
         StringBuffer buffer = new StringBuffer();

         // The random sequence is joined with commas, so {3, 8, 1} becomes "3,8,1", followed by
         // CRLF and the raw battledata string, and written to logPath plus "2.txt".
         for(int i = 0; i < this.screen.randomSeq.length; ++i) {
            buffer.append(this.screen.randomSeq[i]);
            if(i < this.screen.randomSeq.length - 1) {
               buffer.append(",");
            }
         }

         FileUtil.writeText(this.battle.logPath + "2.txt", buffer.toString() + "\r\n" + this.screen.battleData.optString("battledata"));
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // In phase 2 the start animation plays, and the Battle is started once the animation reaches
      // its last frame.
      this.phase = 2;
   }

   /**
    * Draws the result frame for phases 4 and 5 centred over mainBg and offset by x and y, lines
    * the buttons up along its bottom edge, and then draws any battle tip. The widgets are created
    * on the first call.
    */
   public void drawOverlay(int x, int y, GL10 gl) {
      if(this.confirmButton == null) {
         this.initWidgets();
      }

      int left;
      int top;
      if(this.phase == 4) {
         // Centring example: mainBg 800 wide, a 500-wide frame and x 0 give left 150.
         left = (this.screen.mainBg.getWidth() - this.screen.winFrame.getWidth()) / 2 + x;
         top = (this.screen.mainBg.getHeight() - this.screen.winFrame.getHeight()) / 2 + y;
         this.screen.winFrame.draw(gl, left, top, 20);
         // A manual win shows confirm centred, compare on the left, replay on the right and both
         // checkboxes. An autoBattle win shows only compare on the left and confirm on the right.
         if(!this.autoBattle) {
            // Every bottom-row button uses the same y: frame top plus frame height, minus half of
            // confirm's height, minus 36.
            this.confirmButton.setPosition(left + this.screen.winFrame.getWidth() / 2 - this.confirmButton.getWidth() / 2, top + this.screen.winFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
            this.confirmButton.draw(gl);
            this.compareButton.setPosition(left + 30, top + this.screen.winFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
            this.compareButton.draw(gl);
            this.screen.replayButton.setPosition(left + this.screen.winFrame.getWidth() - 30 - this.screen.replayButton.getWidth(), top + this.screen.winFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
            this.screen.replayButton.draw(gl);
            this.challengeMenu.setPosition(left + 80, top + 200);
            this.challengeMenu.draw(gl);
            this.announceMenu.setPosition(left + this.screen.winFrame.getWidth() / 2 + 20, top + 200);
            this.announceMenu.draw(gl);
         } else {
            this.confirmButton.setPosition(left + this.screen.winFrame.getWidth() - this.confirmButton.getWidth() - 40, top + this.screen.winFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
            this.confirmButton.draw(gl);
            this.compareButton.setPosition(left + 40, top + this.screen.winFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
            this.compareButton.draw(gl);
         }
      } else if(this.phase == 5) {
         left = (this.screen.mainBg.getWidth() - this.screen.loseFrame.getWidth()) / 2 + x;
         top = (this.screen.mainBg.getHeight() - this.screen.loseFrame.getHeight()) / 2 + y;
         this.screen.loseFrame.draw(gl, left, top, 20);
         // The lose frame always has replay, compare and confirm and never the checkboxes,
         // whatever autoBattle is.
         this.screen.replayButton.setPosition(left + this.screen.loseFrame.getWidth() - 30 - this.screen.replayButton.getWidth(), top + this.screen.loseFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
         this.screen.replayButton.draw(gl);
         this.compareButton.setPosition(left + 30, top + this.screen.loseFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
         this.compareButton.draw(gl);
         this.confirmButton.setPosition(left + this.screen.loseFrame.getWidth() / 2 - this.confirmButton.getWidth() / 2, top + this.screen.loseFrame.getHeight() - this.confirmButton.getHeight() / 2 - 36);
         this.confirmButton.draw(gl);
      }

      // Once finished, the tip is dropped so it is neither drawn nor offered touches again.
      if(this.screen.battleTip != null) {
         this.screen.battleTip.draw(gl);
         if(this.screen.battleTip.isFinished()) {
            this.screen.battleTip = null;
         }
      }

   }

   /**
    * Always returns true, so every event counts as handled. The battle tip gets the event first.
    * In phases 4 and 5 the result widgets follow; in phase 3 the skip button comes next and then
    * the battle; in every other phase the event goes straight to the battle.
    */
   public boolean onTouch(MotionEvent event) {
      if(this.screen.battleTip != null && this.screen.battleTip.onTouch(event)) {
         return true;
      } else {
         // each widget gets the event only if no earlier one consumed it
         if(this.phase == 4 || this.phase == 5) {
            if((this.confirmButton == null || !this.confirmButton.onTouch(event)) && (this.screen.replayButton == null || !this.screen.replayButton.onTouch(event)) && (this.compareButton == null || !this.compareButton.onTouch(event))) {
               // The checkboxes receive touches only in phase 4, and only after all three buttons
               // have declined the event.
               if(this.phase == 4) {
                  if(this.challengeMenu == null || !this.challengeMenu.onTouch(event)) {
                     if(this.announceMenu != null) {
                        this.announceMenu.onTouch(event);
                     }
                  }
               }
            }
         } else if(this.phase != 3 || this.skipButton == null || !this.skipButton.onTouch(event)) {
            if(this.battle != null) {
               this.battle.onTouch(event);
            }
         }

         return true;
      }
   }

   /**
    * Per-frame driver of the phase machine. Phase 1 prepares the shared start animation, fires any
    * one-shot request flagged on the screen and consumes pending battle data. Phase 2 waits for
    * the animation to finish. Phases 3 to 5 draw the battle scene, over which drawOverlay later
    * puts the result frame.
    */
   public void drawScreen(int x, int y, GL10 gl) {
      if(this.phase == 1) {
         if(this.pendingInit) {
            this.pendingInit = false;
            this.initWidgets();
         }

         // The start animation and banner image live on the CityScene singleton, are loaded once,
         // and are reused across battles.
         if(CityScene.getInstance().mainAnim == null) {
            CityScene.getInstance().mainAnim = new Animation2();
            CityScene.getInstance().mainAnim.load("/sys/btstart.av", "pics", 10);
            CityScene.getInstance().mainAnim.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
         }

         if(CityScene.getInstance().menuBackground == null) {
            CityScene.getInstance().menuBackground = CommonUtil.loadImage((Image)null, "/sys/menu_bg10.png", 10, false);
         }

         // The frame is stretched to fill the screen, using screen size divided by frame size from
         // frameInfo[2] and frameInfo[3]; a 1280x720 screen and a 640x360 frame give a scale of 2
         // by 2. Without frame info it is drawn unscaled.
         if(CityScene.getInstance().mainAnim != null) {
            CityScene.getInstance().mainAnim.setSpeed(0);
            short[] frameInfo = CityScene.getInstance().mainAnim.getFrameInfo();
            if(frameInfo != null) {
               float frameWidth = frameInfo[2];
               float frameHeight = frameInfo[3];
               float scaleX = (float)Graphics.getWidth() / frameWidth;
               float scaleY = (float)Graphics.getHeight() / frameHeight;
               CityScene.getInstance().mainAnim.draw(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().mainAnim.draw(gl);
            }

            CityScene.getInstance().drawWaitText(gl, "加载中", false);
         }

         // The flag is cleared before sending so that later frames do not send again. The payload
         // is the short 355 (also passed as the request id), the role name as UTF (empty when
         // null) and playerId. The reply goes to screen.netListener, while a Countdown with
         // BattleErrorListener is shown as a dialog.
         if(this.screen.sendStartRequest) {
            this.screen.sendStartRequest = false;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            try {
               out.writeShort(355);
               out.writeUTF(GameData.roleName != null?GameData.roleName:"");
               out.writeInt(this.screen.playerId);
               NetRequest.send(355, bytes.toByteArray(), this.screen.netListener);
               this.screen.waitCountdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), 500L, new BattleErrorListener(this));
               DialogManager.getInstance().show(this.screen.waitCountdown);
            } catch (Exception e) {
               // On failure only the loading indicator is hidden; the flag is already cleared, so
               // no retry happens.
               App.getInstance().getLoadingIndicator().hide();
               e.printStackTrace();
            }
         } else if(this.screen.applyResultPending) {
            // This opens the battle log once. A positive logId takes priority and is also copied
            // into lastLog; otherwise lastLog's positive id is used; otherwise logId is passed as
            // it is, even when it is not positive.
            this.screen.applyResultPending = false;
            if(this.screen.logId > 0) {
               if(this.screen.lastLog != null) {
                  this.screen.lastLog.id = this.screen.logId;
               }

               TipPanel.showBattleLog(this.screen, this.screen.logId);
            } else if(this.screen.lastLog != null && this.screen.lastLog.id > 0) {
               TipPanel.showBattleLog(this.screen, this.screen.lastLog.id);
            } else {
               TipPanel.showBattleLog(this.screen, this.screen.logId);
            }
         }

         // Pending data is consumed only in phase 1, and the previous Battle is dropped first.
         // Both branches end in phase 2.
         if(this.screen.battlePending) {
            this.screen.battlePending = false;
            this.battle = null;
            if(!this.autoBattle) {
               this.startBattle();
            } else {
               // This repeats the construction, initdata load and log write from the end of
               // startBattle, but uses the self units, positions and pet parsed from the payload.
               this.battle = new Battle(Graphics.getWidth(), Graphics.getHeight(), this.screen.selfUnits, this.screen.selfPos, this.screen.selfPet, this.screen.enemyUnits, this.screen.enemyPos, this.screen.enemyPet, false, this.battleListener);
               DebugLog.print("logId ==========================================>" + this.screen.logId);

               try {
                  this.battle.loadInitData(this.screen.battleData.getJSONObject("initdata"), 1);
                  StringBuffer buffer = new StringBuffer();

                  int i;
                  for(i = 0; i < this.screen.randomSeq.length; ++i) {
                     buffer.append(this.screen.randomSeq[i]);
                     if(i < this.screen.randomSeq.length - 1) {
                        buffer.append(",");
                     }
                  }

                  FileUtil.writeText(this.battle.logPath + "2.txt", buffer.toString() + "\r\n" + this.screen.battleData.optString("battledata"));
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               this.phase = 2;
            }
         }
      } else if(this.phase == 2) {
         // If mainAnim is null, nothing is drawn and the phase stays at 2.
         if(CityScene.getInstance().mainAnim != null) {
            short[] frameInfo = CityScene.getInstance().mainAnim.getFrameInfo();
            if(frameInfo != null) {
               float frameWidth = frameInfo[2];
               float frameHeight = frameInfo[3];
               float scaleX = (float)Graphics.getWidth() / frameWidth;
               float scaleY = (float)Graphics.getHeight() / frameHeight;
               CityScene.getInstance().mainAnim.draw(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().mainAnim.draw(gl);
            }

            CityScene.getInstance().mainAnim.setLoop(true);
            // The battle starts once the current frame reaches frameCount minus 1; with 12 frames,
            // that happens at frame 11. It is then started with the payload's random sequence.
            if(CityScene.getInstance().mainAnim.getCurrentFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
               this.battle.startBattle(this.screen.randomSeq);
               App.getInstance().getLoadingIndicator().hide();
               this.phase = 3;
            }

            CityScene.getInstance().drawWaitText(gl, "加载中", true);
         }
      } else if(this.phase == 3 || this.phase == 4 || this.phase == 5) {
         if(this.screen.backgroundImage != null) {
            // The background position is taken from half of battleBackground's size, so
            // battleBackground must be loaded whenever backgroundImage is.
            this.screen.backgroundImage.draw(gl, this.screen.battleBackground.getWidth() / 2 + x, this.screen.battleBackground.getHeight() / 2 + y, 3);
         }

         if(this.battle != null) {
            // The widgets and images are rebuilt if the panel images are missing, since the
            // drawing below needs them.
            if(this.screen.leftPanelBg == null) {
               this.initWidgets();
            }

            // menuBackground was loaded in phase 1, and the round label below is centred on its
            // height.
            CityScene.getInstance().menuBackground.draw(gl, Graphics.getWidth() / 2, 0, 17);
            this.screen.paint.setTextSize(20.0F);
            this.screen.paint.setColor(-1);
            // Round 0, before the first round has been counted, is shown as round 1.
            Graphics.getTextDrawer(gl).drawText(gl, "第" + (this.battle.round == 0?1:this.battle.round) + "回合", Graphics.getWidth() / 2, CityScene.getInstance().menuBackground.getHeight() / 2, 3, this.screen.paint);
            this.screen.leftPanelBg.draw(gl, 0, 0, 20);
            this.screen.paint.setColor(-1);
            int screenWidth = Graphics.getWidth();
            this.screen.rightPanelBg.draw(gl, screenWidth, 0, 24);
            this.screen.paint.setTextSize(13.0F);
            this.screen.paint.setColor(-1447870);
            // The self lead name sits 63 px right of the panel origin, and the enemy's sits 63 px
            // in from the right edge, both just above the middle of the panel height.
            Graphics.getTextDrawer(gl).drawText(gl, this.screen.selfLeadName, this.screen.panelX() + 63, this.screen.panelY() + this.screen.leftPanelBg.getHeight() / 2 - 7, 6, this.screen.paint);
            Graphics.getTextDrawer(gl).drawText(gl, this.screen.enemyLeadName, screenWidth - 63, this.screen.panelY() + this.screen.leftPanelBg.getHeight() / 2 - 7, 10, this.screen.paint);
            this.screen.paint.setTextSize(12.0F);
            this.screen.paint.setColor(-2442679);
            int textHeight = GameUtil.textHeight(this.screen.paint);
            // The second line, formation name plus level, sits one text height below the lead
            // names on each side.
            Graphics.getTextDrawer(gl).drawText(gl, this.screen.selfName + this.screen.playerLevel + "级", this.screen.panelX() + 63, this.screen.panelY() + this.screen.leftPanelBg.getHeight() / 2 + textHeight - 5, 6, this.screen.paint);
            Graphics.getTextDrawer(gl).drawText(gl, this.screen.enemyName + this.screen.enemyLevel + "级", screenWidth - 63, this.screen.panelY() + this.screen.leftPanelBg.getHeight() / 2 + textHeight - 5, 10, this.screen.paint);
            this.battle.draw(gl);
            // Units update only on even frame counts, so unit state advances at half the draw
            // rate.
            if(CityScene.frameCounter % 2 == 0) {
               this.battle.updateAllUnits();
            }

            // The skip button is shown in the bottom-right corner only while the battle is
            // running, not on the result frames.
            if(this.phase == 3 && this.skipButton != null) {
               this.skipButton.setPosition(Graphics.getWidth() - this.skipButton.getWidth(), Graphics.getHeight() - this.skipButton.getHeight());
               this.skipButton.draw(gl);
            }
         }
      }

   }
}
