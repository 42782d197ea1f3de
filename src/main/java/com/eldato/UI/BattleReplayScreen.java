/*
 * Replays a melee battle from the JSON text given to the constructor, inside the MeleeBattle owner
 * whose images, paint and phase it uses. onDraw runs a three-step state machine: the first frame
 * draws the loading animation and parses the data into a Battle, the loading state plays that
 * animation to its last frame, and the ready state draws the battle, the headers and the buttons.
 * The Battle reports the outcome through onCallback, or the skip button forces one through
 * onClick; either way this sets choice, which swaps the skip button for a result panel. The OK
 * button hands control back by setting the owner's phase to 2 and clearing its replayView.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BattleReplayScreen extends Widget implements ClickListener,
		ActionCallback {
	com.eldato.XianMo_OL.Battle battle;
	private Button2 skipButton;
	private Button2 okButton;
	private Button2 compareButton;
	/**
	 * Starts at 0, which equals stateInit, so the first onDraw begins parsing; it only moves
	 * forward, to stateLoading and then stateReady.
	 */
	private int state;
	String selfRank = "";
	String enemyRank = "";
	int selfLevel = 0;
	int enemyLevel = 0;

	/**
	 * True when the selfbox lead is the current player; decides which result command in onCallback
	 * counts as a win.
	 */
	private boolean selfAttacker;

	/**
	 * Two role ids for the compare dialog, filled once by loadBattleData.
	 */
	private int[] mainRoleIds;
	/**
	 * Dialog opened by the compare button; while set, it receives every touch.
	 */
	private UiDialog popup;
	final MeleeBattle owner;

	public BattleReplayScreen(MeleeBattle owner, Context context,
			String strData, int battleType) {
		super(context);
		this.owner = owner;
		this.battleData = strData;
		this.battleType = battleType;
	}

	/**
	 * Returns the name of the first box whose number is 6 or below, or an empty string when the
	 * array is null or has no such box; with boxes numbered 8, 4 and 2 it returns the name of the
	 * box numbered 4.
	 */
	private String findLeadName(CharacterData[] boxes) {
		String leadName = "";
		for (int i = 0; (boxes != null) && (i < boxes.length); i++) {
			if (boxes[i].number <= 6) {
				leadName = boxes[i].name;
				break;
			}
		}

		return leadName;
	}

	private int stateReady = 2;
	private int stateInit = 0;
	private int stateLoading = 1;
	private String selfName = "";
	private String enemyName = "";
	/**
	 * Stays -1 while the battle plays; onCallback or the skip button sets it to choiceWatch or
	 * choiceCompare, which picks the result panel drawn.
	 */
	private int choice = -1;
	private int choiceWatch = 0;
	private int choiceCompare = 1;
	private String battleData;
	private int battleType;
	private CharacterData[] selfBoxes = null;
	private CharacterData[] enemyBoxes = null;

	/**
	 * Called once, from the init state of onDraw. A parse failure leaves root null and sets
	 * nothing, so battle stays null and the ready state draws nothing; an exception later in the
	 * block is printed and keeps the fields assigned so far.
	 */
	private void loadBattleData(String strData) {
		JSONObject root = null;
		try {
			root = new JSONObject(strData);
		} catch (JSONException e) {
			DebugLog.print(MeleeBattle.logTag
					+ "Battle(Context context, String strData) 出现异常!");
			e.printStackTrace();
		}
		if ((root != null) && (0 != root.length())) {
			DebugLog.verbose(MeleeBattle.logTag, "大乱斗战斗的数据：" + root.toString());
			try {
				int[] battleOrder = CommonUtil.toIntArray(root,
						"random");
				JSONObject initData = root
						.getJSONObject("initdata");

				CharacterData[] parsedEnemyBoxes = ArenaScreen
						.parseCharacterArray(initData.getJSONArray("enemybox"),
								MeleeBattle.getWindowId());
				CharacterData[] parsedSelfBoxes = ArenaScreen
						.parseCharacterArray(initData.getJSONArray("selfbox"),
								MeleeBattle.getWindowId());
				int[] enemyPos = CommonUtil.toIntArray(initData,
						"enemypos");
				int[] selfPos = CommonUtil.toIntArray(initData,
						"selfpos");
				this.enemyBoxes = parsedEnemyBoxes;
				this.selfBoxes = parsedSelfBoxes;
				String selfLead = findLeadName(parsedSelfBoxes);
				String enemyLead = findLeadName(parsedEnemyBoxes);

				int pfNum = root.optInt("pfnum");
				int bfNum = root.optInt("bfnum");

				this.selfLevel = root.optInt("pflv");
				this.enemyLevel = root.optInt("bflv");

				int int_id_self_temp = initData.optInt("selfpid");
				int int_id_enemy_temp = initData.optInt("enemypid");
				DebugLog.verbose(MeleeBattle.logTag, "int_id_self_temp:"
						+ int_id_self_temp + "===>int_id_enemy_temp:"
						+ int_id_enemy_temp);
				// Puts selfpid first only when it matches the current player's role id, otherwise
				// enemypid first; the compare button needs exactly these two entries.
				if (int_id_self_temp == GameData.getInstance().teamRoles[GameData.selfIndex]
						.getId()) {
					this.mainRoleIds = CommonUtil.appendInt(mainRoleIds,
							int_id_self_temp);
					this.mainRoleIds = CommonUtil.appendInt(mainRoleIds,
							int_id_enemy_temp);
				} else {
					this.mainRoleIds = CommonUtil.appendInt(mainRoleIds,
							int_id_enemy_temp);
					this.mainRoleIds = CommonUtil.appendInt(mainRoleIds,
							int_id_self_temp);
				}
				DebugLog.printInts(mainRoleIds, "intArr_id_mainRole");
				this.selfRank = new Formation(pfNum).getName();
				this.enemyRank = new Formation(bfNum).getName();

				// 不属于当前玩家的一方站位编号加 9
				if ((selfLead != null)
						&& (((String) selfLead)
								.equals(GameData.getInstance().teamRoles[GameData.selfIndex].name))) {
					for (int i = 0; (enemyPos != null)
							&& (i < enemyPos.length); i++) {
						enemyPos[i] += 9;
					}
					this.selfName = ((String) selfLead);
					this.enemyName = ((String) enemyLead);
					this.selfAttacker = true;
				} else {
					for (int i = 0; (selfPos != null)
							&& (i < selfPos.length); i++) {
						selfPos[i] += 9;
					}
					this.selfName = ((String) enemyLead);
					this.enemyName = ((String) selfLead);
					this.selfAttacker = false;
				}
				DebugLog.info("获取大乱斗的战斗信息", "battleOrderForRp = " + battleOrder
						+ " ,enBattleBoxes = " + this.enemyBoxes
						+ ",myBattleBoxes = " + this.selfBoxes
						+ ",enBattlePos = " + enemyPos + ",myBattlePos = "
						+ selfPos);

				// A missing enemypet or selfpet array gives a null pet that is passed on to the
				// Battle.
				CharacterData enemyPet = new CharacterData();
				JSONArray petArray = initData.optJSONArray("enemypet");
				if (petArray != null) {
					enemyPet.fromJsonArray(petArray);
					enemyPet.description = Pet
							.getPetDescription((enemyPet).number);
				} else {
					enemyPet = null;
				}

				CharacterData petInfo = new CharacterData();
				petArray = initData.optJSONArray("selfpet");
				if (petArray != null) {
					petInfo.fromJsonArray(petArray);
					petInfo.description = Pet.getPetDescription((petInfo).number);
				} else {
					petInfo = null;
				}

				// The screen passes itself as the ActionCallback, so the Battle reports its result
				// to onCallback; startBattle is skipped when the random order is absent.
				this.battle = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(),
						this.selfBoxes, selfPos, petInfo,
						this.enemyBoxes, enemyPos, enemyPet, false,
						this);
				if (this.battle != null && battleOrder != null) {
					this.battle.startBattle(battleOrder);
				}
				this.battle.saveBattleReplay(initData, 1);
				DebugLog.verbose(MeleeBattle.logTag,
						"-->---------------------loadBattleForBattleRp()==>生产1日志");
				// Joins the order with commas, so 3, 1, 2 gives 3,1,2, then writes it, a CRLF and
				// the raw battledata text to the battle's log path with 2.txt appended.
				StringBuffer orderText = new StringBuffer();
				for (int i = 0; battleOrder != null && i < battleOrder.length; i++) {
					orderText.append(battleOrder[i]);
					if (i < battleOrder.length - 1) {
						orderText.append(",");
					}
				}
				FileUtil.writeText(this.battle.logPath + 2 + ".txt",
						orderText.toString() + "\r\n"
								+ root.optString("battledata"));
				DebugLog.verbose(MeleeBattle.logTag,
						"----------->--------------------------==>生产2日志");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates each button once and reuses it on later frames; only skip starts visible, and all
	 * three send clicks to onClick.
	 */
	private void initButtons() {
		if (this.skipButton == null) {
			this.skipButton = new Button2(getContext());
			this.skipButton.setImage(owner.closeImage);
			this.skipButton.setPressedImage(owner.closePressImage);
			this.skipButton.setText("跳过");
			this.skipButton.setClickListener(this);
		}

		if (this.okButton == null) {
			this.okButton = new Button2(getContext());
			this.okButton.setImage(owner.closeImage);
			this.okButton.setPressedImage(owner.closePressImage);
			this.okButton.setText("确定");
			this.okButton.setClickListener(this);
			this.okButton.setVisible(false);
		}

		if (this.compareButton == null) {
			this.compareButton = new Button2(getContext());
			this.compareButton.setImage(owner.closeImage);
			this.compareButton.setPressedImage(owner.closePressImage);
			this.compareButton.setText("对比");
			this.compareButton.setClickListener(this);
			this.compareButton.setVisible(false);
		}
	}

	/**
	 * When selfAttacker, command 1 plays the win sound and selects choiceWatch, and command 2
	 * plays the lose sound and selects choiceCompare; otherwise the mapping is reversed. Any other
	 * command leaves choice unchanged.
	 */
	@Override
	public void onCallback(int command, String info) {
		if (this.selfAttacker) {
			if (command == 1) {
				App.getInstance().playMusic(GameData.soundWin, 100, false);
				this.choice = this.choiceWatch;
			} else if (command == 2) {
				App.getInstance().playMusic(GameData.soundLose, 100, false);
				this.choice = this.choiceCompare;
			}
		} else if (command == 1) {
			App.getInstance().playMusic(GameData.soundLose, 100, false);
			this.choice = this.choiceCompare;
		} else if (command == 2) {
			App.getInstance().playMusic(GameData.soundWin, 100, false);
			this.choice = this.choiceWatch;
		}
	}

	/**
	 * Called every frame. All buttons are hidden first and shown again only where this frame draws
	 * them, so their visibility follows the current state and choice.
	 */
	@Override
	public void onDraw(GL10 gl) {
		int j;
		int k;
		initButtons();
		this.skipButton.setVisible(false);
		this.okButton.setVisible(false);
		this.compareButton.setVisible(false);
		// Draws one loading frame before the synchronous parse in loadBattleData, then moves to
		// the loading state so the parse runs only once.
		if (state == this.stateInit) {
			if (CityScene.getInstance().mainAnim != null) {
				CityScene.getInstance().mainAnim.setFrame(0);
				short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
				if (frameRect != null) {
					j = frameRect[2];
					k = frameRect[3];
					// Stretches the animation frame to fill the screen: an 800-pixel-wide screen
					// and a 400-pixel-wide frame give a horizontal scale of 2.0. The cast keeps
					// the division in floating point.
					float f1 = ((float) Graphics.getScreenWidth()) / j;
					float f2 = ((float) Graphics.getScreenHeight()) / k;
					CityScene.getInstance().mainAnim.drawScaled(gl, f1, f2);
				} else {
					CityScene.getInstance().mainAnim.draw(gl);
				}
				CityScene.getInstance().drawWaitText(gl, "加载中", false);
			}

			loadBattleData(this.battleData);
			this.state = this.stateLoading;
		}

		// Needs mainAnim; without it the state stays at loading. The music call repeats on each
		// frame of this state, picking a random track from battleSounds.
		if ((state == this.stateLoading)
				&& (CityScene.getInstance().mainAnim != null)) {
			short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
			if (frameRect != null) {
				j = frameRect[2];
				k = frameRect[3];
				float f1 = ((float) Graphics.getScreenWidth()) / j;
				float f2 = ((float) Graphics.getScreenHeight()) / k;
				CityScene.getInstance().mainAnim.drawScaled(gl, f1, f2);
			} else {
				CityScene.getInstance().mainAnim.draw(gl);
			}
			App.getInstance().playMusic(GameData.battleSounds[CommonUtil.randomInt(0,GameData.battleSounds.length - 1)], 100, true);
			CityScene.getInstance().mainAnim.play(true);
			// Leaves loading once the animation reaches its last frame, and rewinds it to frame 0.
			if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim
					.getFrameCount() - 1) {
				state = this.stateReady;
				CityScene.getInstance().mainAnim.setFrame(0);
			}
			CityScene.getInstance().drawWaitText(gl, "加载中", true);
		}

		if (state == this.stateReady && this.battle != null) {
			// Units advance only on even values of the city frame counter, half the drawing rate.
			if ( CityScene.frameCounter % 2 == 0
					&& this.battle != null) {
				this.battle.updateAllUnits();
			}
			if (owner.statusImage1 == null) {
				owner.statusImage1 = ImageLoader.load(
						"/ui/competebg.jpg", -MeleeBattle.getWindowId());
			}
			if (owner.statusImage1 != null) {
				owner.statusImage1.draw(gl, 0, 0, 20);
			}
			owner.cornerBg.draw(gl, Graphics.getScreenWidth() / 2, 0, 17);
			owner.paint.setTextSize(20.0F);
			owner.paint.setColor(-1);// 白色
			// The header shows round 1 while round is still 0.
			Graphics
					.from(gl)
					.drawString(gl,
							"第"
									+ (this.battle.round == 0 ? 1
											: this.battle.round) + "回合",
							Graphics.getScreenWidth() / 2, owner.cornerBg.getHeight() / 2,
							3,
							owner.paint);
			owner.paint.setTextSize(15.0F);
			if (owner.statusImage2 == null) {
				owner.statusImage2 = ImageLoader.load(
						"/ui/menu_bg70.png", MeleeBattle.getWindowId());
			}
			if (owner.statusImage2 != null) {
				owner.statusImage2.draw(gl, 0, 0, 20);				
			}
		
			owner.paint.setColor(-1);

			if (owner.statusImage3 == null) {
				owner.statusImage3 = ImageLoader.load(
						"/ui/menu_bg71.png", MeleeBattle.getWindowId());
			}
			if (owner.statusImage3 != null) {
				owner.statusImage3.draw(gl, Graphics.getScreenWidth(), 0, 24);
			}

			// 名字
			owner.paint.setTextSize(13F);
			owner.paint.setColor(-1447870);
			Graphics
					.from(gl)
					.drawString(gl,
							selfName,
							getX() + 63,
							getY()
									+ owner.statusImage2.getHeight() / 2
									- 7, 6,
							owner.paint);
			Graphics
					.from(gl)
					.drawString(gl,
							enemyName,
							Graphics.getScreenWidth() - 63,
							getY()
									+ owner.statusImage2.getHeight() / 2
									- 7, 10,
							owner.paint);

			// 阵名
			owner.paint.setTextSize(12F);
			owner.paint.setColor(-2442679);
			// The rank lines sit one font height below the name lines; both are offset from the
			// middle of statusImage2.
			int rankHeight = GameUtil.getFontHeight(owner.paint);
			Graphics.from(gl).drawString(gl,
					this.selfRank + this.selfLevel + "级", getX() + 63,
					getY() + owner.statusImage2.getHeight() / 2 + rankHeight - 5,
					6, owner.paint);
			Graphics.from(gl).drawString(gl, this.enemyRank + this.enemyLevel + "级",
					Graphics.getScreenWidth() - 63,
					getY() + owner.statusImage2.getHeight() / 2 + rankHeight - 5,
					10, owner.paint);

			owner.paint.setTextSize(14F);
			this.battle.draw(gl);
			owner.paint.setTextSize(15.0F);// 重新把字体设为合适的大小

			// 跳过按钮
			if (this.choice == -1) {
				this.skipButton.setVisible(true);
				this.skipButton.setPosition(Graphics.getScreenWidth()
						- owner.closePressImage.getWidth(), Graphics.getScreenHeight()
						- owner.closePressImage.getHeight());
				this.skipButton.onDraw(gl);
			}
			if (this.choice != -1) {
				if (this.choice == this.choiceCompare) {
					if (owner.statusImage4 == null) {
						owner.statusImage4 = ImageLoader.load("/ui/menu_bg68.png", MeleeBattle.getWindowId());
					}

					if (owner.statusImage4 != null) {
						owner.statusImage4.draw(gl,
								Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2,
								3);
					}
					// Panel left edge: compare starts at a quarter of the panel width and OK ends
					// at three quarters. With an 800-wide screen and a 400-wide panel, i is 200,
					// compare starts at 300 and OK ends at 500. The shared y is the panel bottom
					// minus half a button height minus 35.
					int i = (Graphics.getScreenWidth() - this.owner.statusImage4.getWidth()) / 2;
					j = Graphics.getScreenHeight() / 2 + this.owner.statusImage4.getHeight() / 2 - this.owner.closePressImage.getHeight()
							/ 2 - 35;
					k = i + this.owner.statusImage4.getWidth() / 4;
					this.compareButton.setVisible(true);
					this.compareButton.setPosition(k, j);
					this.compareButton.onDraw(gl);

					k = i + this.owner.statusImage4.getWidth() * 3 / 4 - this.owner.closePressImage.getWidth();
					this.okButton.setVisible(true);
					this.okButton.setPosition(k, j);
					this.okButton.onDraw(gl);
				} else if (this.choice == this.choiceWatch) {
					if (owner.statusImage5 == null) {
						owner.statusImage5 = ImageLoader.load("/ui/menu_bg67.png", MeleeBattle.getWindowId());
					}

					owner.statusImage5.draw(gl, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight()
							/ 2, 3);
					// Same layout as the compare panel, but here j holds the x and k the y.
					int i = (Graphics.getScreenWidth() - this.owner.statusImage5.getWidth()) / 2;
					j = i + this.owner.statusImage5.getWidth() * 3 / 4 - this.owner.closePressImage.getWidth();
					k = Graphics.getScreenHeight() / 2 + this.owner.statusImage5.getHeight() / 2 - this.owner.closePressImage.getHeight()
							/ 2 - 35;
					this.okButton.setVisible(true);
					this.okButton.setPosition(j, k);
					this.okButton.onDraw(gl);

					j = i + this.owner.statusImage5.getWidth() / 4;
					this.compareButton.setVisible(true);
					this.compareButton.setPosition(j, k);
					this.compareButton.onDraw(gl);
				}
				// The dialog draws over the panel and is released once it reports closed, which
				// lets onTouch reach the buttons again.
				if (this.popup != null) {
					this.popup.onDraw(gl);
					if (this.popup.isClosed()) {
						this.popup = null;
					}
				}
			}
		}
	}

	/**
	 * An open popup gets every touch; otherwise the event goes to skip, OK, compare and then the
	 * battle, stopping at the first that handles it. Always returns true, so every event is
	 * consumed here.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		if (popup != null) {
			if (this.popup.onTouch(event)) {
			}
		} else if (((this.skipButton != null) && (this.skipButton
				.onTouch(event)))
				|| ((this.okButton != null) && (this.okButton.onTouch(event)))
				|| ((this.compareButton != null) && (this.compareButton
						.onTouch(event))) || ((this.battle != null) && (this.battle
				.handleTouch(event)))) {
		}
		return true;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void close() {

	}

	/**
	 * Hides all buttons at once; the next onDraw shows whichever the new choice calls for. Skip
	 * forces a result from battleType: 1 gives the win sound and watch panel, 2 the lose sound and
	 * compare panel, and any other type leaves choice at -1. OK sets the owner's phase to 2, drops
	 * this screen from replayView and restores the looping city music.
	 */
	@Override
	public boolean onClick(Widget sender) {
		this.skipButton.setVisible(false);
		this.okButton.setVisible(false);
		this.compareButton.setVisible(false);

		if (sender == this.skipButton) {
			if (battleType == 1) {
				App.getInstance().playMusic(GameData.soundWin, 100, false);
				this.choice = this.choiceWatch;
			} else if (battleType == 2) {
				App.getInstance().playMusic(GameData.soundLose, 100, false);
				this.choice = this.choiceCompare;
			}
		} else if (sender == this.okButton) {
			owner.phase = 2;
			owner.replayView = null;
			App.getInstance().playMusic(
					CityScene.getInstance().cityData.getMusic(), 100, true);
		} else {
			// Any sender other than skip or OK ends up here and returns false; the dialog opens
			// only for the compare button with exactly two role ids.
			if (sender == this.compareButton && this.mainRoleIds != null && this.mainRoleIds.length == 2)
				this.popup = UiDialog.create(getContext(), mainRoleIds[0],
						mainRoleIds[1], MeleeBattle.getWindowId());
			return false;
		}
		return true;
	}
}
