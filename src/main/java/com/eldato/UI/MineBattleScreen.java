/*
 * Runs the mine-occupation event screen as one shared widget. init loads the area table from
 * /data/mine.txt, the images, maps and buttons, then sends binary requests (a short act code, the
 * user id as UTF, then fields for that act) and blocks in waitForLoad until requestPending is
 * cleared. onDraw and onTouchEvent branch on currentScreen: 4 is the overview of all areas with
 * the report and ranking panels, 5 is one area's mine pages with the occupy and guard dialogs, and
 * 6 is a battle stepped through stateCode in drawBattle. Each request passes a LandResultHandler
 * built on this screen, and the static forwarders at the end expose private update methods to
 * other classes of the package. Occupation figures live in the GameData singleton, which the draw
 * code reads every frame; once the event end time passes, a countdown dialog takes every touch and
 * closes the screen.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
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
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Background;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks from every button and tab arrive in onClick, which tells them apart by object identity,
 * so each button is a distinct field created once in initButtons.
 */
public class MineBattleScreen extends Widget implements ClickListener {
	/**
	 * Created by the first obtain call and kept afterwards; close does not clear it, so reopening
	 * reuses all loaded state.
	 */
	private static MineBattleScreen instance;
	private Image backgroundImage;
	Image buttonNormal;
	Image buttonPressed;
	private Image buttonNormalAlt;
	private Image buttonPressedAlt;
	private Image btnRightNormal;
	private Image btnRightPressed;
	private Image mineIcon;
	private Image returnSmallPressed;
	private Image returnSmallNormal;
	private Image closeNormal;
	private Image closePressed;
	private Image returnNormal;
	private Image returnPressed;
	private Image menuBg76;
	private Image menuBg76Selected;
	Image hpBarFill;
	Image hpBarBackground;
	private Image dataBackground;
	private Image goldIcon;
	private Image dialogBackground;
	Image crystalIcon;
	/**
	 * Set by every send method before the request goes out; waitForLoad loops until it is false
	 * again, and onTouchEvent swallows all touches while it is set.
	 */
	boolean requestPending;
	private Image helpIcon;
	public LandPushListener mineHelper;
	/**
	 * The random sequence from the battle reply's "random" array; it is handed to
	 * Battle.startBattle and written to the battle log file.
	 */
	private int[] randomValues;
	private CharacterData[] enemyBoxes;
	private CharacterData enemyPet;
	private CharacterData[] selfBoxes;
	private CharacterData selfPet;
	/**
	 * Enemy grid indices from "enemypos", each raised by 9 after parsing.
	 */
	private int[] enemyPositions;
	private int[] selfPositions;
	private int pfNum;
	private int bfNum;
	private int pfLevel;
	private int bfLevel;
	private String pfName;
	private String bfName;
	/**
	 * Built fresh for each battle in parseBattleResponse; null until the first battle.
	 */
	private Battle battleEngine;
	/**
	 * Raw battle reply text, parsed only when drawBattle runs with stateCode 1.
	 */
	String pendingBattleJson;
	/**
	 * After the battle's back button, 1 returns to the overview (screen 4) and any other value
	 * reopens the selected area; with 2, a won battle (result 1) also updates the fought mine's
	 * owner.
	 */
	int battleType;
	/**
	 * Set once the event end time has passed; from then on onDraw draws the countdown dialog every
	 * frame and onTouchEvent routes touches only to its button.
	 */
	boolean countdownStarted;
	long refreshStartTime; //计数时间
	int countdownMode;			//倒数计时模式  1.矿战结束  2.帮派解散 3.被踢出
	private Button2 countdownButton;
	/**
	 * Battle step for screen 6: 1 parses the reply, 2 plays the intro animation, 3 is the fight, 4
	 * and 5 show one of two end images with a back button; other values draw nothing.
	 */
	int stateCode;
	/**
	 * Server time when the fight started. The skip button appears once 5000 ms have passed, but
	 * drawBattle adds 1 to this value every frame, so at 60 frames a second the wait grows by 60
	 * ms for each second shown.
	 */
	private long battleStartTime;
	private int touchStartX;
	/**
	 * True while the area pages slide; onTouchEvent ignores all touches meanwhile and starts a new
	 * slide only when it is false.
	 */
	boolean scrolling;
	private Image helpIconPressed;
	Graphics graphics;
	Paint paint;
	private Background currentMap;
	/**
	 * Tile maps for area levels 2 to 5, keyed by the level as an Integer; level 1 has no entry.
	 */
	private HashMap mapLayers;
	Animation2[] roleAnimations;
	Animation2 progressAnimation;
	private Image pointOn;
	private Image pointOff;
	private Image[] pointImages;
	private Image tabNormal;
	private Image tabPressed;
	private Image tab2Normal;
	private Image tab2Pressed;
	private long lastTouchTime;
	/**
	 * Area level shown on screen 5; it picks the map layer and the guard dialog's title, and is
	 * the area passed to updateMineOwner after a won battle.
	 */
	int currentAreaNum;
	int touchedArea;
	private Image competeBackground;
	private Image stageIconFour;
	private Image stageIconFive;
	private Image headerLeft;
	private Image headerRight;
	/**
	 * Guard dialog on screen 5 (area income, leave and peace buttons); occupyMode is checked first
	 * when both are set.
	 */
	boolean guardMode;
	/**
	 * Zero-based page of the area list; scrolling to it uses currentPage * getWidth().
	 */
	int currentPage;
	/**
	 * The "result" value of the last battle reply, passed to battleCallback when the battle is
	 * skipped.
	 */
	private int resultCode;
	int listIndex;
	int listOffset;
	/**
	 * Occupy dialog on screen 5 for the mine at selectedSlot in selectedArea.
	 */
	boolean occupyMode;
	/**
	 * The area last filled by applyMineData; the dialogs, the grab checks and the battle return
	 * all read its mines.
	 */
	MineAreaInfo selectedArea;
	/**
	 * The "which" byte sent with act 3054; battleKind is the "type" byte.
	 */
	int battleSlot;
	/**
	 * Asks the next screen-5 onDraw to jump the list to currentPage and update the page dots.
	 */
	boolean scrollRequested;
	private Context context;
	/**
	 * 0 while init runs, 4 overview, 5 one area, 6 battle; onDraw and onTouchEvent do nothing
	 * screen-specific for other values.
	 */
	int currentScreen;
	/**
	 * One entry per row of the mine table, in table order; built once by loadMineConfig and then
	 * updated in place from replies.
	 */
	MineAreaInfo[] mineAreas;
	/**
	 * Faction ranking rows from the second part of the helper data, sorted; insertSlot keeps such
	 * a list at most 20 long.
	 */
	MineRankEntry[] helperSlots;
	/**
	 * Report rows from the first part of the helper data, with nulls where the player's own id
	 * was; appendHelper keeps such a list at most 10 long.
	 */
	MineReport[] helperRoles;
	private IconButton helpButton;
	private Button2 returnButton;
	private Button2 backButton;
	ScrollPanel rankList;
	private ScrollPanel reportList;
	ScrollPanel mineAreaList;
	private Button2 closeButton;
	private Button2 grabButtonRight;
	Button2 grabButtonLeft;
	private Button2 battleBackButton;
	private Button2 skipButton;
	private Button2 peaceButton;
	private Button2 leaveButton;
	private Button2 caveLeaveButton;
	private IconButton peaceIconButton;
	private MenuList leaveLink;
	private MenuList restoreButton;
	private TabButton[] panelTabs;
	/**
	 * Absolute screen positions of the three panel tabs, not offset by the widget's position.
	 */
	private int[][] tabPositions = new int[][] { { 540, 80 }, { 580, 88 },
			{ 650, 80 } };
	/**
	 * 1 shows the report list and 3 the ranking list; tab 2 is hidden, and panel 2 draws neither
	 * list.
	 */
	private int currentPanel;
	/**
	 * Number of page dots and pages on screen 5; a leftward swipe moves on only while currentPage
	 * + 1 is below it.
	 */
	int pointCount;
	private ActionCallback battleCallback;
	/**
	 * Number shown on the countdown button: 3, 2, 1, 0, then -1 for the exit label.
	 */
	int countdownValue;
	/**
	 * Area level under the last accepted ACTION_DOWN in handleMineTouch, or -1; an ACTION_UP acts
	 * only on the same area.
	 */
	int lastTouchFlag;
	/**
	 * Index into selectedArea.mines of the mine in the occupy dialog, -1 when none; the grab
	 * handler indexes with it directly, so it must be a valid index whenever the grab buttons can
	 * be pressed.
	 */
	int selectedSlot;
	int battleKind;
	/**
	 * Side hotspot under the last ACTION_DOWN on screen 4: 1 the health line, 2 the action-point
	 * line, 0 none.
	 */
	int pressedTab;
	/** The mine whose occupation was last asked for (3053); its reply marks it as the player's. */
	int selectedMineId;
	/** The land of the report last tapped, the one tracking asks about. */
	int selectedLandId;
	/** Shown over a mine under protection; without it the mine shows the text "免". */
	Image immuneIcon;

	/**
	 * Runs after the field initializers, so tabPositions gets the same table again; the rest sets
	 * the start state: report panel, one page dot, countdown at 3, no pressed area or slot, battle
	 * type 1.
	 */
	private MineBattleScreen(Context context) {
		super(context);
		this.tabPositions = new int[][] { { 540, 80 }, { 580, 88 },
				{ 650, 80 } };
		this.currentPanel = 1;
		this.pointCount = 1;
		this.battleCallback = new ServiceChoiceCallback(this);
		this.countdownValue = 3;
		this.lastTouchFlag = -1;
		this.selectedSlot = -1;
		this.battleKind = 1;
		this.pressedTab = 0;
	}

	/**
	 * The context is used only when the instance is first built; later calls return the same
	 * object, unpaused and visible, without reading the argument.
	 */
	public static MineBattleScreen obtain(Context context) {
		if (instance == null)
			instance = new MineBattleScreen(context);
		instance.setPaused(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Turns a past server time into the largest whole unit elapsed: 90 minutes gives l = 90, i =
	 * 30, j = 1, k = 0 and so "1小时前". Under a minute, or a time in the future (negative l), gives
	 * "刚刚".
	 */
	final String formatTime(long time) {
		long l = (GameData.getServerTime() - time) / 1000L / 60L;
		long i = l % 60L;
		long j = l / 60L % 24L;
		long k = l / 60L / 24L;
		String str = "";
		if (k > 0L)
			str = k + "天前";
		else if (j > 0L)
			str = j + "小时前";
		else if (i > 0L)
			str = i + "分钟前";
		else
			str = "刚刚";
		return str;
	}

	/**
	 * Marks dot index as on and every other dot as off: index 2 of 4 dots gives off, off, on, off.
	 * The loop guard tests index rather than i, so an index past the array leaves every dot as it
	 * was; otherwise the inner check ends the loop once i reaches the end.
	 */
	final void selectPointIcon(int index) {
		for (int i = 0; (pointImages != null)
				&& (index < pointImages.length); i++)
			if (i < pointImages.length) {
				if (i == index)
					pointImages[i] = pointOn;
				else
					pointImages[i] = pointOff;
			} else
				return;
	}

	/**
	 * Finds mines by id in every area (areaNum is not read) and sets their progress to hp. When
	 * the id is the player's current mine slot, GameData's recovery time and health percent
	 * follow. Every matching mine is updated, not only the first.
	 */
	final void updateMineCollect(int mineId, int hp, int areaNum,
			long recoverTime) {
		for (int i = 0; (mineAreas != null) && (i < mineAreas.length); i++) {
			if (mineAreas[i] == null)
				continue;
			for (int j = 0; (mineAreas[i].mines != null)
					&& (j < mineAreas[i].mines.length); j++) {
				if ((mineAreas[i].mines[j] == null)
						|| (mineAreas[i].mines[j].id != mineId))
					continue;
				mineAreas[i].mines[j].progress = hp;
				if (GameData.getInstance().mineSlotId == mineId) {
					GameData.getInstance().hpRecoverTime = recoverTime;
					GameData.getInstance().hpPercent = hp;
				}
			}
		}
	}

	/**
	 * Applies an occupation change to the local tables. For acts other than 3052 only the first
	 * area whose level equals areaNum is searched: act 3053, or 3054 with type 1, writes the
	 * player in as owner, taking level, faction text, peace end and start time from the player and
	 * GameData; any other act clears the mine and lowers the area's count. Act 3052 skips the mine
	 * search, records the player's occupation of that area in GameData and raises its count. The
	 * which argument is not read.
	 */
	private void updateMineOwner(int act, int areaNum, int mineId,
			String ownerName, int ownerId, int ownerPower, int type,
			int which) {
		for (int i = 0; (mineAreas != null) && (i < mineAreas.length); i++) {
			if ((mineAreas[i] == null) || (mineAreas[i].areaLevel != areaNum))
				continue;
			if (act != 3052) {
				for (int j = 0; (mineAreas[i].mines != null)
						&& (j < mineAreas[i].mines.length); j++) {
					if ((mineAreas[i].mines[j] == null)
							|| (mineAreas[i].mines[j].id != mineId))
						continue;
					// A newly taken mine starts at progress 100, and GameData.hpPercent is set to
					// match.
					if ((act == 3053)
							|| ((act == 3054) && (type == 1))) {
						mineAreas[i].mines[j].occupied = true;
						mineAreas[i].mines[j].ownerId = ownerId;
						mineAreas[i].mines[j].mineName = ownerName;
						mineAreas[i].mines[j].reserve = ownerPower;
						mineAreas[i].mines[j].progress = 100;
						mineAreas[i].mines[j].level = GameData.getInstance().teamRoles[GameData.selfIndex]
								.getLevel();
						mineAreas[i].mines[j].occupyTime = GameData
								.getServerTime();
						mineAreas[i].mines[j].protectEnd = GameData.getInstance().peaceEndTime;
						mineAreas[i].mines[j].statusText = GameData.getInstance().teamRoles[GameData.selfIndex].factionName;
						GameData.getInstance().occupyStartTime = mineAreas[i].mines[j].occupyTime;
						GameData.getInstance().mineAreaNum = mineAreas[i].areaLevel;
						GameData.getInstance().mineSlotId = mineId;
						GameData.getInstance().hpPercent = 100;
						// memberCount becomes the number of formation slots holding a value above
						// -1, the same count getMineCount makes.
						int[] slots = Formation
								.getActiveSlotValues(GameData.getInstance().teamRoles[GameData.selfIndex]);
						int k = 0;
						for (int m = 0; (slots != null) && (m < slots.length); m++) {
							if (slots[m] > -1)
								k++;
						}
						GameData.getInstance().memberCount = k;
					} else {
						mineAreas[i].mines[j].occupied = false;
						mineAreas[i].mines[j].ownerId = 0;
						mineAreas[i].mines[j].mineName = "";
						mineAreas[i].mines[j].reserve = 0;
						mineAreas[i].mines[j].progress = 0;
						mineAreas[i].mines[j].occupyTime = 0L;
						mineAreas[i].count--;
					}
					// Stops at the first mine with this id.
					return;
				}
				// Also stops when the matching area has no such mine, so later areas with the same
				// level are never searched.
				return;
			} else {
				GameData.getInstance().occupyStartTime = GameData
						.getServerTime();
				GameData.getInstance().mineAreaNum = areaNum;
				GameData.getInstance().mineSlotId = mineId;
				GameData.getInstance().hpPercent = 100;
				// The 3052 branch keeps looping, so every area with this level has its count
				// raised.
				mineAreas[i].count++;
				GameData.getInstance().memberCount = getMineCount();
			}
		}
	}

	/**
	 * Sends act 3059 about targetId. Like every send method here, the body is a big-endian short
	 * act code, the user id as modified UTF-8 (an empty string when null), then the act's own
	 * fields; requestPending is raised first so init and touches wait. The handler is given
	 * targetName.
	 */
	final void requestBattleData(int targetId, String targetName) {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3059);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			out.writeInt(targetId);
			LandResultHandler handler = new LandResultHandler(this);
			handler.targetName = targetName;
			NetRequest.send(3059, stream.toByteArray(), handler,
					"发送请求编号 act = " + 3059, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the area of level areaNum from a reply where each entry is [id, slot, owner] and owner
	 * is [ownerId, name, reserve, progress, occupyTime, level, protectEnd, statusText]. Only as
	 * many mines are written as both arrays hold. A missing owner clears the mine; an empty owner
	 * array leaves it unchanged. The area becomes selectedArea even when data is null or empty; an
	 * unknown level changes nothing.
	 */
	private void applyMineData(int areaNum, JSONArray data) {
		for (int i = 0; (mineAreas != null) && (i < mineAreas.length); i++) {
			if ((mineAreas[i] == null)
					|| (mineAreas[i].areaLevel != areaNum))
				continue;
			if ((data != null) && (data.length() > 0)) {
				for (int j = 0; (mineAreas[i].mines != null)
						&& (j < data.length())
						&& (j < mineAreas[i].mines.length); j++) {
					JSONArray entry = data.optJSONArray(j);
					mineAreas[i].mines[j].id = entry.optInt(0);
					mineAreas[i].mines[j].slot = entry.optInt(1);
					JSONArray owner = entry.optJSONArray(2);
					if (owner != null) {
						if (owner.length() > 0) {
							mineAreas[i].mines[j].ownerId = owner.optInt(0);
							mineAreas[i].mines[j].mineName = owner.optString(1, "");
							mineAreas[i].mines[j].reserve = owner.optInt(2);
							mineAreas[i].mines[j].progress = owner.optInt(3);
							mineAreas[i].mines[j].occupyTime = owner.optLong(4);
							mineAreas[i].mines[j].level = owner.optInt(5);
							mineAreas[i].mines[j].protectEnd = owner.optLong(6);
							mineAreas[i].mines[j].statusText = owner.optString(7);
							// A mine counts as occupied only when both the owner id and the
							// reserve are non-zero; an owner id with reserve 0 stays free.
							if ((mineAreas[i].mines[j].ownerId != 0)
									&& (mineAreas[i].mines[j].reserve != 0))
								mineAreas[i].mines[j].occupied = true;
							else
								mineAreas[i].mines[j].occupied = false;
						}
					} else {
						mineAreas[i].mines[j].ownerId = 0;
						mineAreas[i].mines[j].mineName = "";
						mineAreas[i].mines[j].reserve = 0;
						mineAreas[i].mines[j].progress = 0;
						mineAreas[i].mines[j].occupyTime = 0L;
						mineAreas[i].mines[j].level = 0;
						mineAreas[i].mines[j].occupied = false;
					}
				}
			}
			this.selectedArea = mineAreas[i];
			return;
		}
	}

	/**
	 * Builds the next battle from a JSON reply. It resets the previous battle's fields, reads
	 * "result", both sides' units from "initdata", their positions, formation numbers and levels
	 * and the optional pets, then creates the Battle, saves its replay and logs the random
	 * sequence with "battledata". It throws on null or empty input and on any missing required key
	 * (getJSONObject, getJSONArray), which drawBattle turns into a message and a return to the
	 * area.
	 */
	private void parseBattleResponse(String battleDataStr, int btlType)
			throws Exception {
		DebugLog.verbose("战斗变黑", "netStrData  = " + battleDataStr);
		if ((battleDataStr == null) || ("".equals(battleDataStr)))
			throw new Exception("战斗数据错误");

		JSONObject response = new JSONObject(battleDataStr);

		// The earlier battle's arrays and names are dropped only when a battle was parsed before;
		// on the first battle they are already null.
		if ((this.enemyBoxes != null) || (this.randomValues != null)) {
			this.randomValues = null;
			this.enemyBoxes = null;
			this.selfBoxes = null;
			this.enemyPositions = null;
			this.selfPositions = null;
			this.pfNum = 0;
			this.bfNum = 0;
			this.pfLevel = 0;
			this.bfLevel = 0;
			this.pfName = null;
			this.bfName = null;
		}

		resultCode = response.optInt("result");
		// A won battle of type 2 updates selectedArea.mines[selectedSlot] through the act-3054
		// path with battleKind as the type: type 1 marks the mine as the player's, any other type
		// clears it.
		if ((btlType == 2) && (resultCode == 1)) {
			logDebug("战斗后", "type = " + battleKind + " which = "
					+ battleSlot);
			updateMineOwner(3054, currentAreaNum,
					selectedArea.mines[selectedSlot].id,
					GameData.getInstance().teamRoles[GameData.selfIndex].name,
					GameData.getInstance().teamRoles[GameData.selfIndex].getId(),
					GameData.getInstance().teamRoles[GameData.selfIndex].getPower(),
					battleKind, battleSlot);
		}

		this.randomValues = CommonUtil.toIntArray(response, "random");

		JSONObject initData = response.getJSONObject("initdata");
		this.enemyBoxes = parsePets(initData.getJSONArray("enemybox"), getPicsId());
		this.selfBoxes = parsePets(initData.getJSONArray("selfbox"), getPicsId());

		this.enemyPositions = CommonUtil.toIntArray(initData, "enemypos");
		this.selfPositions = CommonUtil.toIntArray(initData, "selfpos");

		this.pfNum = response.optInt("pfnum");
		this.bfNum = response.optInt("bfnum");
		this.pfLevel = response.optInt("pflv");
		this.bfLevel = response.optInt("bflv");
		// Formation names come from the formation numbers; drawBattle shows them in the header
		// with the levels.
		this.pfName = (new Formation(this.pfNum).getName());
		this.bfName = (new Formation(this.bfNum).getName());

		// Enemy indices are shifted up by 9 before Battle receives them, e.g. 2 becomes 11.
		for (int i = 0; (this.enemyPositions != null)
				&& (i < this.enemyPositions.length); i++) {
			this.enemyPositions[i] += 9;
		}

		// A side without a pet array gets a null pet rather than an empty CharacterData.
		this.enemyPet = new CharacterData();
		JSONArray enemyPetData = initData.optJSONArray("enemypet");
		if (enemyPetData != null) {
			this.enemyPet.fromJsonArray(enemyPetData);
			this.enemyPet.description = Pet
					.getPetDescription(this.enemyPet.number);
		} else {
			this.enemyPet = null;
		}
		this.selfPet = new CharacterData();
		JSONArray selfPetData = initData.optJSONArray("selfpet");
		if (selfPetData != null) {
			this.selfPet.fromJsonArray(selfPetData);
			this.selfPet.description = Pet
					.getPetDescription(this.selfPet.number);
		} else {
			this.selfPet = null;
		}
		this.battleEngine = new Battle(
				Graphics.getScreenWidth(), Graphics.getScreenHeight(),
				this.selfBoxes, this.selfPositions, this.selfPet,
				this.enemyBoxes, this.enemyPositions, this.enemyPet, false,
				this.battleCallback);
		this.battleEngine.saveBattleReplay(
				response.getJSONObject("initdata"), 1);

		// The log text is the random values joined by commas, e.g. [3, 7, 1] gives "3,7,1", then
		// CRLF and the raw battledata string, written to the engine's log path plus "2.txt".
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; (this.randomValues != null)
				&& (j < this.randomValues.length); j++) {
			buffer.append(this.randomValues[j]);
			if (j < this.randomValues.length - 1)
				buffer.append(",");
		}

		FileUtil.writeText(this.battleEngine.logPath
						+ "2.txt", buffer.toString()
						+ "\r\n"
						+ response.optString("battledata"));
	}

	final void logDebug(String tag, String message) {
		DebugLog.info(tag, message);
	}

	/**
	 * Draws the end-of-event dialog centred on the widget, building its button on first use. The
	 * label counts whole seconds since refreshStartTime: under 1000 ms shows 3, under 2000 shows
	 * 2, under 3000 shows 1, under 4000 shows 0, then "退出"; 2500 ms gives 1. mode picks the
	 * message (1 event over, 2 faction dissolved, 3 removed from faction); any other value draws
	 * an empty tip.
	 */
	private void drawCountdown(GL10 gl, int mode) {
		if (this.countdownButton == null) {
			// 使用 CommonUtil 统一创建尺寸化按钮
			this.countdownButton = CommonUtil.createSizedButton(
					getContext(), this.countdownButton, "3", buttonNormal, buttonPressed);
			this.countdownButton.setOnClickListener(this);
		}
		if (this.dialogBackground != null) {
			int i = getX()
					+ (getWidth() - this.dialogBackground.getWidth()) / 2;
			int j = getY()
					+ (getHeight() - this.dialogBackground.getHeight()) / 2;
			this.dialogBackground.draw(gl, i, j, 20);
			if (this.countdownButton != null) {
				int k = j + 194;
				// The button's x is the dialog centre less the close image's width, so
				// closePressed must be loaded before the countdown can draw.
				int l = i + this.dialogBackground.getWidth() / 2
						- this.closePressed.getWidth();
				this.countdownButton.setPosition(l, k);
				if (GameData.getServerTime() - this.refreshStartTime < 1000L)
					this.countdownValue = 3;
				else if (GameData.getServerTime()
						- this.refreshStartTime < 2000L)
					this.countdownValue = 2;
				else if (GameData.getServerTime()
						- this.refreshStartTime < 3000L)
					this.countdownValue = 1;
				else if (GameData.getServerTime()
						- this.refreshStartTime < 4000L)
					this.countdownValue = 0;
				else {
					this.countdownValue = -1;
				}
				String tip = "";
				if (this.countdownValue >= 0)
					this.countdownButton.setText("" + this.countdownValue);
				else {
					this.countdownButton.setText("退出");
				}
				if (mode == 1)
					tip = "洞天福地活动已结束";
				else if (mode == 2)
					tip = "您所在的帮派已解散";
				else if (mode == 3) {
					tip = "您已被踢出帮派";
				}

				int centerX = (i + this.dialogBackground.getWidth() / 2);

				// The text size is saved and restored so the paint keeps the caller's size after
				// the dialog.
				float f = this.paint.getTextSize();
				this.graphics.drawString(gl, "洞天福地", centerX, j + 17, -19456,
						-16777216, 3, this.paint);
				this.paint.setTextSize(16.0F);
				this.paint.setColor(-256);
				this.graphics.drawString(gl, tip, centerX, j + 85, -65536,
						-16777216, 1, 17, this.paint);
				this.paint.setTextSize(f);
				this.countdownButton.onDraw(gl);
			}
			this.paint.setColor(-256);
		}
	}

	/**
	 * Draws the right-hand panel of screen 4: return button, visible tabs, the report or ranking
	 * list by currentPanel, then the health, income, occupation and action lines at fixed offsets.
	 * mineId is not read. With areaNum above 0 the health bar uses hp; otherwise the member count
	 * comes from the formation and the bar is drawn full at 100%.
	 */
	private void drawMineDetail(GL10 gl, int areaNum, int mineId,
			long occupyTime, int hp, int memberCount, int income,
			int actionPoints) {
		if (this.returnButton != null)
			this.returnButton.onDraw(gl);
		int i;
		for (i = 0; (this.panelTabs != null)
				&& (i < this.panelTabs.length); i++) {
			if ((this.panelTabs[i] == null) || (!this.panelTabs[i].isVisible()))
				continue;
			this.panelTabs[i].onDraw(gl);
		}

		if (this.currentPanel == 1) {
			if (this.reportList != null)
				this.reportList.onDraw(gl);
		}
		else if ((this.currentPanel == 3) && (this.rankList != null)) {
			// Under the ranking list, a rounded band shows the player's faction name and level,
			// only when both faction and factionName are set; i is reused for the band's y.
			this.rankList.onDraw(gl);
			i = this.rankList.getY()
					+ this.rankList.getHeight() + 4;
			this.graphics
					.fillRoundRect(gl, this.rankList.getX() - 5, i,
							this.rankList.getWidth(), 34, 5, 2130706432, true,
							1, 8);
			this.paint.setColor(-65536);
			if ((GameData.getInstance().teamRoles[GameData.selfIndex].faction != null)
					&& (GameData.getInstance().teamRoles[GameData.selfIndex].factionName != null)) {
				this.graphics
						.drawString(gl,
								GameData.getInstance().teamRoles[GameData.selfIndex].factionName,
								this.rankList.getX(), i + 17, -65536,
								-16777216, 6, this.paint);
				this.graphics
						.drawString(gl,
								""
										+ GameData.getInstance().teamRoles[GameData.selfIndex].faction.level,
								this.rankList.getX() + 254, i + 17,
								-65536, -16777216, 10, this.paint);
			}
		}
		this.paint.setTextSize(17.0F);
		this.graphics.drawString(gl, "剩余血量", getX() + 508, getY() + 438, -860633,
				-16777216, 6, this.paint);
		this.paint.setTextSize(14.0F);
		this.paint.setColor(-16777216);
		if (areaNum > 0) {
			String memberText = memberCount + "人";
			i = GameUtil.stringWidth(this.paint, memberText);
			this.graphics.drawString(gl, memberText, getX() + 581,
					getY() + 438, 6, this.paint);
			this.hpBarBackground.draw(gl, getX() + 581 + i + 8
					+ this.hpBarBackground.getWidth() / 2, getY() + 438, 3);
			int j = (this.hpBarBackground.getWidth() - this.hpBarFill.getWidth()) / 2
					+ getX() + 581 + i + 8;
			// The fill is cut to hp percent of its width: an 80-pixel fill at hp 45 draws 36
			// pixels; hp outside 0 to 100 is not clamped.
			this.hpBarFill.drawRegion(gl, 0, 0, this.hpBarFill.getWidth() * hp / 100,
					this.hpBarFill.getHeight(), 0, j, getY() + 438, 6, 225,
					1.0D, 1.0D);
			this.paint.setTextSize(15.0F);
			this.paint.setColor(-1);
			this.graphics.drawString(gl, hp + "%", j
					+ this.hpBarFill.getWidth() / 2, getY() + 438, -1, -902617, 3,
					this.paint);
		} else {
			int[] slots = Formation
					.getActiveSlotValues(GameData.getInstance().teamRoles[GameData.selfIndex]);
			int k = 0;
			for (int m = 0; (slots != null)
					&& (m < slots.length); m++) {
				if (slots[m] > -1)
					k++;
			}
			String memberText = k + "人";
			int m = GameUtil.stringWidth(this.paint, memberText);
			this.graphics.drawString(gl, memberText, getX() + 581,
					getY() + 438, 6, this.paint);
			this.hpBarBackground.draw(gl, getX() + 581 + m + 8
					+ this.hpBarBackground.getWidth() / 2, getY() + 438, 3);
			int n = (this.hpBarBackground.getWidth() - this.hpBarFill.getWidth()) / 2
					+ getX() + 581 + m + 8;
			this.hpBarFill.drawRegion(gl, 0, 0, this.hpBarFill.getWidth() * 100 / 100,
					this.hpBarFill.getHeight(), 0, n, getY() + 438, 6, 225,
					1.0D, 1.0D);
			this.paint.setTextSize(15.0F);
			this.paint.setColor(-1);
			this.graphics.drawString(gl, "100%", n
					+ this.hpBarFill.getWidth() / 2, getY() + 438, -1,
					-902617, 3, this.paint);
		}
		this.paint.setTextSize(17.0F);
		this.graphics.drawString(gl, "当前收益", getX() + 508, getY() + 414, -860633,
				-16777216, 6, this.paint);
		this.paint.setTextSize(14.0F);
		this.paint.setColor(-16777216);
		String incomeText = income + "玄晶矿";
		this.graphics.drawString(gl, incomeText, getX() + 581,
				getY() + 414, 6, this.paint);
		this.paint.setTextSize(17.0F);
		this.graphics.drawString(gl, "当前占领", getX() + 508, getY() + 390, -860633,
				-16777216, 6, this.paint);
		this.paint.setTextSize(14.0F);
		this.paint.setColor(-16777216);
		String text;
		// With no area held, the occupation line stays empty.
		if (areaNum > 0) {
			text = getAreaName(areaNum) + "   "
					+ CommonUtil.formatClock(GameData
							.getServerTime() - occupyTime);
			this.graphics.drawString(gl, text, getX() + 581,
					getY() + 390, 6, this.paint);
		}
		this.paint.setTextSize(17.0F);
		this.graphics.drawString(gl, "行动值", getX() + 508, getY() + 365, -860633,
				-16777216, 6, this.paint);
		this.paint.setTextSize(14.0F);
		this.paint.setColor(-16777216);
		// Action points are shown against a fixed maximum of 150.
		text = actionPoints + "/150";
		this.graphics.drawString(gl, text, getX() + 581,
				getY() + 365, 6, this.paint);
	}

	/**
	 * Unpacks helper data of at least three parts: [0] report rows, [1] faction ranking rows, [2]
	 * an object of mine counts keyed by area level as a string, [3] the event end time. Shorter
	 * input changes nothing, and an empty part leaves its list as it was. A missing fourth part
	 * reads as 0 through optLong, which onDraw treats as an event already over.
	 */
	private void loadHelpers(JSONArray data) {
		if ((data == null) || (data.length() < 3))
			return;
		JSONArray roles = data.optJSONArray(0);
		JSONArray slots = data.optJSONArray(1);
		JSONObject counts = data.optJSONObject(2);
		int i;
		if ((roles != null) && (roles.length() > 0)) {
			this.helperRoles = new MineReport[roles.length()];
			for (i = 0; i < this.helperRoles.length; i++) {
				// Reports about the player's own id are skipped, leaving a null at that index so
				// positions match the reply.
				if ((roles.optJSONArray(i) != null)
						&& (roles.optJSONArray(i).optInt(1) != GameData
								.getInstance().teamRoles[GameData.selfIndex]
								.getId()))
					this.helperRoles[i] = new MineReport(this,
							roles.optJSONArray(i), 0L);
			}
		}
		if ((slots != null) && (slots.length() > 0)) {
			this.helperSlots = new MineRankEntry[slots.length()];
			for (i = 0; i < this.helperSlots.length; i++) {
				this.helperSlots[i] = new MineRankEntry(
						slots.optJSONArray(i));
			}
			// Sorted with key 0 before the player's faction row is looked up.
			GameUtil.sortArray(this.helperSlots,
					0);
			// The role's own faction entry is kept on the role, where the ranking pushes update it.
			for (i = 0; i < this.helperSlots.length; i++) {
				if ((this.helperSlots[i] != null) && (this.helperSlots[i].id == GameData
						.getInstance().teamRoles[GameData.selfIndex].factionId))
					GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry = this.helperSlots[i];
			}
		}
		// Each area's count is replaced by its entry, or 0 when its level is absent from the
		// object.
		if (counts != null)
			for (i = 0; (this.mineAreas != null)
					&& (i < this.mineAreas.length); i++)
				if (this.mineAreas[i] != null) {
					this.mineAreas[i].count = counts
							.optInt("" + this.mineAreas[i].areaLevel, 0);
				}
		// The fourth part is when today's event ends (server time, ms): the screen counts down to it.
		GameData.getInstance().mineEventEndTime = data.optLong(3);
	}

	/**
	 * True when the touch point, taken as a zero-size rectangle, falls inside the given rectangle.
	 */
	private boolean hitTest(MotionEvent event, int x,
			int y, int width, int height) {
		return GameUtil.intersects((int) event.getX(), (int) event.getY(),
				0, 0, x, y, width, height);
	}

	/**
	 * Turns each entry into a CharacterData with its description, special off, initialHp 0 and
	 * actionRange set to picsId. An entry that fails to parse is logged and left as a default
	 * CharacterData in its slot; a null array gives null and an empty one a zero-length array.
	 */
	public static CharacterData[] parsePets(JSONArray array,
			int picsId) {
		CharacterData[] pets = null;
		if (array != null) {
			pets = new CharacterData[array.length()];
			for (int i = 0; (pets != null)
					&& (i < array.length()); i++) {
				pets[i] = new CharacterData();
				try {
					JSONArray entry = array.optJSONArray(i);
					pets[i].fromJsonArray(entry);
					pets[i].description = AttributeNames
							.descriptionOf(pets[i].number);
					pets[i].special = false;
					pets[i].initialHp = 0;
					pets[i].actionRange = picsId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pets;
	}

	/**
	 * Names for area levels 1 to 5; any other level gives "", so text built from it simply lacks a
	 * name.
	 */
	final String getAreaName(int areaNum) {
		String str = "";
		if (areaNum == 4)
			str = "玄冰密室";
		else if (areaNum == 2)
			str = "洞天泉";
		else if (areaNum == 5)
			str = "无极玄门阵";
		else if (areaNum == 3)
			str = "灵剑山庄";
		else if (areaNum == 1) {
			str = "黑风洞";
		}
		return str;
	}

	/**
	 * Sets progress on every mine owned by roleId in any area; when roleId is the player's,
	 * GameData.hpPercent follows.
	 */
	final void setRoleMineProgress(int roleId, int progress) {
		for (int i = 0; (this.mineAreas != null)
				&& (i < this.mineAreas.length); i++) {
			if (this.mineAreas[i] == null)
				continue;
			for (int j = 0; (this.mineAreas[i].mines != null)
					&& (j < this.mineAreas[i].mines.length); j++) {
				if ((this.mineAreas[i].mines[j] == null)
						|| (this.mineAreas[i].mines[j].ownerId != roleId))
					continue;
				this.mineAreas[i].mines[j].progress = progress;
				if (GameData.getInstance().teamRoles[GameData.selfIndex]
						.getId() != roleId)
					continue;
				GameData.getInstance().hpPercent = progress;
			}
		}
	}

	/**
	 * Sends act 3054 with the mine id as an int and type and which as single bytes, so only their
	 * low 8 bits are sent. The handler gets type and which as targetMode and callMode.
	 */
	final void sendOccupyMine(int mineId, int type, int which) {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3054);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			out.writeInt(mineId);
			out.writeByte(type);
			out.writeByte(which);
			LandResultHandler handler = new LandResultHandler(this);
			handler.targetMode = type;
			handler.callMode = which;
			logDebug("洞天福地", "act = 3054 type = " + type
					+ " which = " + which);
			NetRequest.send(3054, stream.toByteArray(), handler,
					"发送请求编号 act = " + 3054, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a tap on the overview into entering an area. The first area whose box (cellX, cellY
	 * from the widget's corner, offsetX wide, offsetY tall) holds the point is taken. ACTION_DOWN
	 * remembers the level only when none is remembered; ACTION_UP on the same level acts, on
	 * another level forgets it. Level 1 asks for confirmation through UpdateCallback unless the
	 * player already holds it; other levels send act 3055 at once. Touches outside every box
	 * return false.
	 */
	private boolean handleMineTouch(MotionEvent event) {
		boolean handled = false;
		int j = 0;
		for (int i = 0; (this.mineAreas != null)
				&& (i < this.mineAreas.length); i++) {
			if ((this.mineAreas[i] == null)
					|| (!(hitTest(event,
							getX() + this.mineAreas[i].cellX,
							getY() + this.mineAreas[i].cellY,
							this.mineAreas[i].offsetX,
							this.mineAreas[i].offsetY))))
				continue;
			j = this.mineAreas[i].areaLevel;
			break;
		}
		if (j > 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				DebugLog.info("洞天福地", "Down ------  lastFlag = "
						+ this.lastTouchFlag + "   flag = " + j);
				if (this.lastTouchFlag == -1) {
					this.lastTouchFlag = j;
					handled = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				DebugLog.info("洞天福地", "lastFlag = "
						+ this.lastTouchFlag + "   flag = " + j);
				if (this.lastTouchFlag != -1) {
					if (j == this.lastTouchFlag) {
						this.lastTouchTime = GameData.getServerTime();
						this.touchedArea = j;
						if (j == 1) {
							if (GameData.getInstance().mineAreaNum != 1) {
								logDebug("洞天福地", "矿区编号 num = " + j);
								MessageBox.showConfirm("" + getAreaName(j),
										"即将进入" + getAreaName(j) + "|确定进入？",
										new UpdateCallback(this), null);
							} else {
								MessageBox.showMessage("", "当前已在"
										+ getAreaName(GameData
												.getInstance().mineAreaNum), null);
							}
						} else {
							logDebug("洞天福地", "矿区编号 num = " + j);
							sendEnterArea(j);
						}
						handled = true;
					} else {
						this.lastTouchFlag = -1;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Maps a mine index to a page of five: index 7 gives page 1 (indices 5 to 9). Pages are tried
	 * from maxPage - 1 down to 1; an index that fits none, including 0 to 4, gives 0, and with
	 * maxPage 1 the loop does not run.
	 */
	private int calcPage(int index, int maxPage) {
		int i = 0;
		for (int j = maxPage - 1; j != 0; j--) {
			logDebug("翻页", "  计算 page = " + j + " index = "
					+ index);
			if ((index >= j * 5 + 0)
					&& (index <= j * 5 + 4)) {
				i = j;
				logDebug("翻页", "  计算 page = " + j);
				break;
			}
		}
		return i;
	}

	/**
	 * panel is 1-based: panel 1 selects tab 0 and deselects the rest.
	 */
	private void selectTab(int panel) {
		for (int i = 0; (this.panelTabs != null)
				&& (i < this.panelTabs.length); i++)
			if (panel - 1 == i) {
				if (this.panelTabs[i] != null)
					this.panelTabs[i].setSelected(true);
			} else if (this.panelTabs[i] != null)
				this.panelTabs[i].setSelected(false);
	}

	/**
	 * Two hotspots start at x 590 and are as wide as the health bar background: y 423 to 448 is
	 * the health line (1), y 355 to 375 the action line (2). ACTION_DOWN records the spot and
	 * consumes the touch. ACTION_UP on the same spot shows the time left until the next 20% health
	 * or 10 action points and consumes the touch only when such a recovery is pending.
	 */
	private boolean handleSideTouch(MotionEvent event) {
		int i = 0;
		if ((event.getX() >= getX() + 590)
				&& (event.getX() <= getX() + 590
						+ this.hpBarBackground.getWidth())) {
			if ((event.getY() >= getY() + 423)
					&& (event.getY() <= getY() + 448))
				i = 1;
			else if ((event.getY() >= getY() + 355)
					&& (event.getY() <= getY() + 355 + 20))
				i = 2;
		}
		if (i > 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.pressedTab = i;
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (this.pressedTab > 0) {
					if (i == this.pressedTab) {
						if (this.pressedTab == 1) {
							if (GameData.getInstance().hpRecoverTime
									- GameData.getServerTime() > 0L) {
								MessageBox.showMessage("",
										CommonUtil.formatMinutesSeconds(GameData
												.getInstance().hpRecoverTime
												- GameData.getServerTime())
												+ "后回复20%生命",
										null);
								return true;
							}
						} else if ((this.pressedTab == 2)
								&& (GameData.getInstance().actionRecoverTime
										- GameData.getServerTime() > 0L)) {
							MessageBox.showMessage("",
									CommonUtil.formatMinutesSeconds(GameData
											.getInstance().actionRecoverTime
											- GameData.getServerTime())
											+ "后回复10点行动值", null);
							return true;
						}
					}
				} else {
					this.pressedTab = 0;
				}
			}
		}
		return false;
	}

	/** The menu the city opened the mine battle from (openUI's param). */
	public void setResourceId(int menu) {
		setParentMenu(menu);
	}

	/**
	 * Unlike obtain, never creates the screen: it returns null until obtain has run.
	 */
	public static MineBattleScreen getExistingInstance() {
		if (instance != null) {
			instance.setVisible(true);
			instance.setPaused(false);
		}
		return instance;
	}

	/**
	 * Sends act 3053 with the mine id; updateMineOwner treats act 3053 as the player taking that
	 * mine.
	 */
	final void sendAbandonMine(int mineId) {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3053);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			out.writeInt(mineId);
			NetRequest.send(3053, stream.toByteArray(),
					new LandResultHandler(this),
					"发送请求编号 act = " + 3053, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3062 with one int.
	 */
	final void sendQuery(int value) {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3062);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			out.writeInt(value);
			LandResultHandler handler = new LandResultHandler(this);
			NetRequest.send(3062, stream.toByteArray(), handler,
					"发送请求编号 act = " + 3062, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3055 with the area level; handleMineTouch, the battle back button and a failed
	 * battle parse all come through here.
	 */
	private void sendEnterArea(int areaNum) {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3055);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			out.writeInt(areaNum);
			NetRequest.send(3055, stream.toByteArray(),
					new LandResultHandler(this),
					"发送请求编号 act = " + 3055, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the player's occupation from GameData and recounts members from the formation. Codes
	 * 463 and 460 also clear income and health recovery time and mark the mine data as not loaded,
	 * so the next init sends act 3051 again.
	 */
	final void resetMineState(int code) {
		GameData.getInstance().hpPercent = 100;
		GameData.getInstance().occupyStartTime = 0L;
		GameData.getInstance().mineAreaNum = 0;
		GameData.getInstance().mineSlotId = 0;
		GameData.getInstance().memberCount = getMineCount();
		GameData.getInstance().hpRestoreCount = 0;
		GameData.getInstance().actionRecoverTime = 0L;
		if ((code == 463) || (code == 460)) {
			GameData.getInstance().mineIncome = 0;
			GameData.getInstance().hpRecoverTime = 0L;
			GameData.getInstance().mineDataLoaded = false;
		}
	}

	/**
	 * Image group used by every load on this screen; reloadResources releases this group and its
	 * negative.
	 */
	public static int getPicsId() {
		return 1082;
	}

	/**
	 * Loads one tile map for each area level 2 to 5 with a view-sized viewport and caching on;
	 * onDraw looks them up by currentAreaNum, so level 1 draws no map.
	 */
	private void initMapLayers() {
		this.mapLayers = new HashMap<>();
		for (int i = 2; i < 6; i++) {
			Background tileMap = new Background();
			if (i == 2)
				tileMap.load("/map/copymap16_1.map");
			else if (i == 3)
				tileMap.load("/map/city6_1.map");
			else if (i == 4)
				tileMap.load("/map/copymap5_1.map");
			else if (i == 5)
				tileMap.load("/map/copymap15_1.map");
			tileMap.setImageSource("pics", getPicsId());
			tileMap.setViewport(0, 0, Graphics.getViewWidth(),
					Graphics.getViewHeight());
			tileMap.setCached(true);
			this.mapLayers.put(i, tileMap);
		}
	}

	/**
	 * Six role animations whose files are swapped in pairs: slot 0 holds role02, slot 1 role01,
	 * slot 2 role04 and so on; then the progress animation, whose size is logged.
	 */
	private void initRoleAnimations() {
		this.roleAnimations = new Animation2[6];
		for (int i = 0; i < this.roleAnimations.length; i++) {
			this.roleAnimations[i] = new Animation2();
			if (i + 1 == 1) {
				this.roleAnimations[i].load("/role/role02.av", "pics", getPicsId());
			} else if (i + 1 == 2) {
				this.roleAnimations[i].load("/role/role01.av", "pics", getPicsId());
			} else if (i + 1 == 3) {
				this.roleAnimations[i].load("/role/role04.av", "pics", getPicsId());
			} else if (i + 1 == 4) {
				this.roleAnimations[i].load("/role/role03.av", "pics", getPicsId());
			} else if (i + 1 == 5) {
				this.roleAnimations[i].load("/role/role06.av", "pics", getPicsId());
			} else {
				if (i + 1 != 6)
					continue;
				this.roleAnimations[i].load("/role/role05.av", "pics", getPicsId());
			}
		}

		this.progressAnimation = new Animation2();
		this.progressAnimation.load("/pub/pea_jinkuang.av", "pics",
				getPicsId());
		logDebug("动画", "w = " + (int) this.progressAnimation.width + " h = "
				+ (int) this.progressAnimation.height);
	}

	/**
	 * Blocks the caller until requestPending is false, waking at least every 100 ms to check;
	 * there is no time limit.
	 */
	private void waitForLoad() {
		do
			if (this.requestPending)
				try {
					// The frame that runs init holds GLGameView.frameLock, which the reply waits
					// for: the lock is given up while waiting.
					synchronized (com.eldato.XianMo_OL.GLGameView.frameLock) {
						com.eldato.XianMo_OL.GLGameView.frameLock.wait(100L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			else
				return;
		while (true);
	}

	/**
	 * The area list spans the whole widget and holds a MineAreaView; its pages are getWidth()
	 * apart, matching the currentPage * getWidth() scroll targets.
	 */
	private void initScrollPanel() {
		this.mineAreaList = new ScrollPanel(this.getContext());
		this.mineAreaList.setPosition(this.getX(), this.getY());
		this.mineAreaList.setContent((Widget) new MineAreaView(this, this.getContext()));
		this.mineAreaList.setSize(this.getWidth(), this.getHeight());
		this.mineAreaList.setOrientation(1);
		this.mineAreaList.setScrollBarMode(-1);
	}

	/**
	 * Sends act 3051 with only the user id; init sends it only while GameData says the mine data
	 * is not loaded.
	 */
	private void sendMineList() {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3051);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			NetRequest.send(3051, stream.toByteArray(),
					new LandResultHandler(this),
					"发送请求编号 act = " + 3051, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3056 with only the user id; init sends it after the first wait, and the area
	 * screen's back button sends it again.
	 */
	private void sendRefreshInfo() {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3056);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			NetRequest.send(3056, stream.toByteArray(),
					new LandResultHandler(this),
					"发送请求编号 act = " + 3056, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3052 with only the user id; updateMineOwner handles act 3052 by recording the
	 * player's area occupation.
	 */
	final void sendMineInfo() {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3052);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			NetRequest.send(3052, stream.toByteArray(),
					new LandResultHandler(this),
					"发送请求编号 act = " + 3052, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3060 with only the user id.
	 */
	final void sendTribute() {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3060);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			NetRequest.send(3060, stream.toByteArray(),
					new LandResultHandler(this),
					"发送请求编号 act = " + 3060, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3057 with only the user id.
	 */
	final void sendRobMine() {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3057);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			LandResultHandler handler = new LandResultHandler(this);
			NetRequest.send(3057, stream.toByteArray(), handler,
					"发送请求编号 act = " + 3057, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends act 3061 with only the user id.
	 */
	final void sendBuyGold() {
		try {
			this.requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(3061);
			out.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			LandResultHandler handler = new LandResultHandler(this);
			NetRequest.send(3061, stream.toByteArray(), handler,
					"发送请求编号 act = " + 3061, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds mineAreas once from the rows between "mine:" and "end" of /data/mine.txt, split by
	 * tabs. Columns used: 0 level, 1 name, 2 maximum mines, 3 income, 6 minutes per payout (stored
	 * in spacingY). Level 1 gets no mines array, so its row must give a maximum of 0 or less,
	 * which the overview shows as "无限制". Levels above 5 keep 0 for cellX, cellY and spacingX.
	 */
	private void loadMineConfig() {
		// rows starts null, so the table is read on every call.
		String[][] rows = (String[][]) null;
		if (rows == null)
			rows = GameUtil.parseTable(GameUtil.readResource("/data/mine.txt"), "mine:",
					"end", null, "\t");
		if ((rows != null) && (this.mineAreas == null)) {
			this.mineAreas = new MineAreaInfo[rows.length];
			for (int i = 0; i < rows.length; i++) {
				this.mineAreas[i] = new MineAreaInfo();
				this.mineAreas[i].areaName = rows[i][1];
				this.mineAreas[i].income = GameUtil.parseInt(rows[i][3]);
				this.mineAreas[i].areaLevel = GameUtil.parseInt(rows[i][0]);
				this.mineAreas[i].maxMines = GameUtil.parseInt(rows[i][2]);
				this.mineAreas[i].spacingY = GameUtil.parseInt(rows[i][6]);
				if (this.mineAreas[i].areaLevel != 1)
					this.mineAreas[i].mines = new MineItem[this.mineAreas[i].maxMines];

				for (int j = 0; j < this.mineAreas[i].maxMines; j++)
					this.mineAreas[i].mines[j] = new MineItem();
				if (this.mineAreas[i].areaLevel == 1) {
					this.mineAreas[i].cellX = 330;
					this.mineAreas[i].cellY = 290;
					this.mineAreas[i].spacingX = 352;
				} else if (this.mineAreas[i].areaLevel == 2) {
					this.mineAreas[i].cellX = 10;
					this.mineAreas[i].cellY = 262;
					this.mineAreas[i].spacingX = 131;
				} else if (this.mineAreas[i].areaLevel == 3) {
					this.mineAreas[i].cellX = 330;
					this.mineAreas[i].cellY = 46;
					this.mineAreas[i].spacingX = 344;
				} else if (this.mineAreas[i].areaLevel == 4) {
					this.mineAreas[i].cellX = 10;
					this.mineAreas[i].cellY = 46;
					this.mineAreas[i].spacingX = 115;
				} else if (this.mineAreas[i].areaLevel == 5) {
					this.mineAreas[i].cellX = 170;
					this.mineAreas[i].cellY = 110;
					this.mineAreas[i].spacingX = 248;
				}
				// Touch boxes are 150 by 130, or 150 by 180 for level 5 and above.
				this.mineAreas[i].offsetX = 150;
				if (this.mineAreas[i].areaLevel < 5)
					this.mineAreas[i].offsetY = 130;
				else
					this.mineAreas[i].offsetY = 180;
			}
		}
	}

	/**
	 * Gold cost of a health restore by hpRestoreCount: 0 gives 15, 1 gives 30, 2 gives 50, and 3
	 * or more, or a negative count, gives 100.
	 */
	final int getOccupyCost() {
		int i = GameData.getInstance().hpRestoreCount;
		int j = 15;
		if (i == 0)
			j = 15;
		else if (i == 1)
			j = 30;
		else if (i == 2)
			j = 50;
		else
			j = 100;
		return j;
	}

	/**
	 * Gold cost of protection by peaceCount: 0 gives 30, 1 gives 60, 2 gives 100, anything else
	 * 150.
	 */
	final int getGuardCost() {
		int i = GameData.getInstance().peaceCount;
		int j = 150;
		if (i == 0)
			j = 30;
		else if (i == 1)
			j = 60;
		else if (i == 2)
			j = 100;
		else
			j = 150;
		return j;
	}

	/**
	 * Returns the list page holding roleId's mine in the first area of level areaNum, through
	 * calcPage; 0 when that area or mine is not found. Only that first area is searched.
	 */
	public int findPageOfRole(int areaNum, int roleId, int maxPage) {
		int i = 0;
		logDebug("翻页", "areaNum   = " + areaNum + "  roleId = "
				+ roleId + "  maxPage = " + maxPage);
		for (int j = 0; (this.mineAreas != null)
				&& (j < this.mineAreas.length); j++) {
			logDebug("翻页", "mineAreaInfoes[" + j + "] = "
					+ this.mineAreas[j]);
			if ((this.mineAreas[j] == null)
					|| (this.mineAreas[j].areaLevel != areaNum))
				continue;
			for (int k = 0; (this.mineAreas[j].mines != null)
					&& (k < this.mineAreas[j].mines.length); k++) {
				if (this.mineAreas[j].mines[k] != null)
					logDebug(
							"翻页",
							"mineAreaInfoes[" + j + "].mines[" + k + "] = "
									+ this.mineAreas[j].mines[k].ownerId
									+ "  roleid = " + roleId);
				if ((this.mineAreas[j].mines[k] == null)
						|| (this.mineAreas[j].mines[k].ownerId != roleId))
					continue;
				i = calcPage(k, maxPage);
				logDebug("翻页", " page = " + i);
				return i;
			}

			break;
		}
		return i;
	}

	/**
	 * Returns the index of the first non-null row whose remaining is at least rank: remaining 1,
	 * 3, 5 with rank 4 gives 2. With no such row the result is slots.length (the end), and with
	 * null slots it is -1.
	 */
	public int findSlotIndex(MineRankEntry[] slots, int rank) {
		int index = slots != null ? slots.length : -1;
		for (int i = 0; (slots != null) && (i < slots.length); i++) {
			if ((slots[i] == null) || (slots[i].remaining < rank))
				continue;
			index = i;
			break;
		}
		return index;
	}

	/**
	 * Draws the current screen, then the countdown dialog over it. The countdown starts the first
	 * time the event end time is at or before the server time and counts from that end time, so
	 * opening the screen 4 seconds or more after the end shows "退出" at once.
	 */
	@Override
	public void onDraw(GL10 gl10) {
		// Graphics is bound to the first GL10 seen and kept.
		if (this.graphics == null)
			this.graphics = Graphics.create(gl10);

		if (this.currentScreen == 4) {
			if (this.backgroundImage != null) {
				this.backgroundImage.draw(gl10, getX(), getY(), 20);
				if (this.returnButton != null)
					this.returnButton.onDraw(gl10);
				this.goldIcon.draw(gl10, getX() + 27, getY() + 25, 6);
				this.dataBackground.draw(gl10, getX() + 60, getY() + 25, 6);
				this.paint.setColor(-256);
				int goldX = (getX() + 60);
				this.graphics
						.drawString(gl10,
								""
										+ GameData.getInstance().getCoin(),
								goldX
										+ this.dataBackground.getWidth() / 2,
								getY() + 25, 3, this.paint);
				// The remaining protection time is shown beside the gold only while peaceEndTime
				// is in the future.
				if (GameData.getInstance().peaceEndTime
						- GameData.getServerTime() > 0L)
					this.graphics.drawString(
							gl10,
							"免战剩余时间："
									+ CommonUtil
											.formatMinutesSeconds(GameData
													.getInstance().peaceEndTime
													- GameData
															.getServerTime()), getX() + 150,
							getY() + 25, -65536, -16777216, 6, this.paint);
				if (this.helpButton != null) {
					this.helpButton.onDraw(gl10);
					this.helpIcon.draw(gl10, getX() + 528
							+ this.helpIconPressed.getWidth() / 2, getY() + 40, 3);
				}
				this.paint.setColor(-1);

				// Each area's count and income are printed at a fixed spot for its level; the
				// count reads "count/max", with "无限制" when max is 0 or less, and income reads
				// "income个/spacingY分钟".
				for (int i = 0; (this.mineAreas != null)
						&& (i < this.mineAreas.length); i++) {
					if (this.mineAreas[i] == null)
						continue;
					this.paint.setColor(-256);
					int j = 0;
					int k = 0;
					if (this.mineAreas[i].areaLevel == 1) {
						j = 340;
						k = 390;
					} else if (this.mineAreas[i].areaLevel == 2) {
						j = 18;
						k = 358;
					} else if (this.mineAreas[i].areaLevel == 3) {
						j = 340;
						k = 144;
					} else if (this.mineAreas[i].areaLevel == 4) {
						j = 18;
						k = 144;
					} else if (this.mineAreas[i].areaLevel == 5) {
						j = 180;
						k = 256;
					}
					this.graphics.drawString(gl10, "矿点   ", j, k, -1055478,
							-16777216, 1, 36, this.paint);
					this.paint.setColor(-1);

					this.graphics.drawString(gl10, this.mineAreas[i].count + "/"
									+ (this.mineAreas[i].maxMines > 0 ? (Object) Integer
											.valueOf(this.mineAreas[i].maxMines)
											: "无限制"), j
							+ GameUtil.stringWidth(this.paint, "矿点   "), k,
							36, this.paint);

					int m = k + (GameUtil.fontHeight(this.paint) + 10);
					this.graphics.drawString(gl10, "收益   ", j, m, -1055478,
							-16777216, 1, 36, this.paint);
					this.paint.setColor(-1);
					this.graphics.drawString(gl10, this.mineAreas[i].income + "个/"
							+ this.mineAreas[i].spacingY + "分钟", j
							+ GameUtil.stringWidth(this.paint, "收益   "), m, 36,
							this.paint);
				}

				// The peace icon shows only while an area above level 1 is held, the restore link
				// only while holding one with health under 100, and the leave link while holding
				// any.
				if ((this.peaceIconButton != null) && (GameData.getInstance().mineAreaNum > 1)) {
					this.peaceIconButton.onDraw(gl10);
				}
				if ((this.restoreButton != null) && (GameData.getInstance().mineAreaNum != 0)
						&& (GameData.getInstance().hpPercent < 100)) {
					this.restoreButton.onDraw(gl10);
				}
				if ((this.leaveLink != null) && (GameData.getInstance().mineAreaNum != 0)) {
					this.leaveLink.onDraw(gl10);
				}
				this.drawMineDetail(gl10, GameData.getInstance().mineAreaNum,
						GameData.getInstance().mineSlotId, GameData
								.getInstance().occupyStartTime, GameData.getInstance().hpPercent, GameData
								.getInstance().memberCount, GameData.getInstance().mineIncome, GameData
								.getInstance().power);
			}
		} else if (this.currentScreen == 5) {
			// The viewport's negative origin centres the map: a 1000-wide map on an 800-wide view
			// starts at -100.
			this.currentMap = (Background) this.mapLayers.get(this.currentAreaNum);
			if (this.currentMap != null) {
				this.currentMap.setViewport(-(this.currentMap.getWidth() - Graphics.getViewWidth()) / 2,
						-(this.currentMap.getHeight() - Graphics.getViewHeight()) / 2,
						Graphics.getViewWidth(), Graphics.getViewHeight());
				this.graphics.fillCircle(gl10, getX() + getWidth() / 2,
						getY() + getHeight() / 2, 30, -16711936, true, 1);
				this.graphics.drawString(gl10, "" + this.currentAreaNum,
						getX() + getWidth() / 2, getY() + getHeight() / 2, 3,
						this.paint);
				this.currentMap.draw(gl10, 0, 0);
			}
			if (this.backButton != null)
				this.backButton.onDraw(gl10);
			if (this.mineAreaList != null) {
				this.mineAreaList.onDraw(gl10);
				// The jump runs after the list has drawn, so the new page shows from the next
				// frame.
				if (this.scrollRequested) {
					logDebug("滚动", "distance = " + this.currentPage * getWidth());
					selectPointIcon(this.currentPage);
					this.mineAreaList.scrollTo(this.currentPage * getWidth());
					this.scrollRequested = false;
				}
			}
			// Dots go left to right, each step moving by a dot width plus 6 pixels, and only when
			// pointImages holds at least pointCount entries.
			if (this.pointCount > 0) {
				int pointX = (getWidth() - this.pointCount * this.pointOff.getWidth()
						+ (this.pointCount - 1) * 6) / 2 + getX();
				for (int i = 0; (this.pointImages != null)
						&& (this.pointCount <= this.pointImages.length)
						&& (i < this.pointCount); i++) {
					if (this.pointImages[i] != null) {
						this.pointImages[i].draw(gl10, pointX, getY() + getHeight() - 12, 36);
						pointX += this.pointOff.getWidth() + 6;
					}
				}
			}
			// Both dialogs are centred in the widget with the close button at the dialog's top
			// right.
			if ((this.occupyMode || this.guardMode) && (this.dialogBackground != null)) {
				int x = getX() + (getWidth() - this.dialogBackground.getWidth()) / 2;
				int y = getY() + (getHeight() - this.dialogBackground.getHeight()) / 2;
				this.dialogBackground.draw(gl10, x, y, 20);
				if (this.closeButton != null) {
					this.closeButton.setPosition(this.dialogBackground.getWidth() + x
							- this.closePressed.getWidth(), y);
					this.closeButton.onDraw(gl10);
				}
				// The occupy dialog draws its content only when selectedSlot points at an existing
				// mine of selectedArea.
				if (this.occupyMode) {
					if ((this.selectedSlot >= 0) && (this.selectedArea != null)
							&& (this.selectedArea.mines != null)
							&& (this.selectedSlot < this.selectedArea.mines.length)
							&& (this.selectedArea.mines[this.selectedSlot] != null)) {
						float textSize = this.paint.getTextSize();
						this.paint.setTextSize(16.0F);
						this.paint.setColor(-19456);
						this.paint.setFakeBoldText(true);
						this.graphics.drawString(gl10,
								this.selectedArea.mines[this.selectedSlot].mineName + " Lv"
										+ this.selectedArea.mines[this.selectedSlot].level,
								x + this.dialogBackground.getWidth() / 2, y + 17, -19456,
								-16777216, 1, 3, this.paint);
						// The sentence is measured whole to centre it, then drawn in three
						// coloured pieces.
						String text = this.selectedArea.mines[this.selectedSlot].mineName
								+ "当前正在" + this.selectedArea.areaName;
						int textWidth = GameUtil.stringWidth(this.paint, text);
						int i2 = x + (this.dialogBackground.getWidth() - textWidth) / 2;
						this.graphics.drawString(gl10,
								this.selectedArea.mines[this.selectedSlot].mineName, i2,
								y + 64, 20, this.paint);
						int i3 = i2 + GameUtil.stringWidth(this.paint,
								"" + this.selectedArea.mines[this.selectedSlot].mineName);
						this.paint.setColor(-1);
						this.graphics.drawString(gl10, "当前正在", i3, y + 64, 20, this.paint);
						int i4 = i3 + GameUtil.stringWidth(this.paint, "当前正在");
						this.paint.setColor(-19456);
						this.graphics.drawString(gl10, "" + this.selectedArea.areaName, i4,
								y + 64, 20, this.paint);
						int i5 = y + 64 + GameUtil.fontHeight(this.paint) + 10;
						String incomeText = "收益: " + this.selectedArea.income + "玄晶矿/"
								+ this.selectedArea.spacingY + "分钟";
						int incomeWidth = GameUtil.stringWidth(this.paint, incomeText);
						int i6 = x + (this.dialogBackground.getWidth() - incomeWidth) / 2;
						this.paint.setColor(-1);
						this.graphics.drawString(gl10, "收益： ", i6, i5, 20, this.paint);
						int i7 = i6 + GameUtil.stringWidth(this.paint, "收益： ");
						this.paint.setColor(-16711936);
						String incomeValue = "" + this.selectedArea.income;
						this.graphics.drawString(gl10, incomeValue, i7, i5, 20, this.paint);
						int i8 = i7 + GameUtil.stringWidth(this.paint, incomeValue);
						this.paint.setColor(-1);
						this.graphics.drawString(gl10, "玄晶矿/" + this.selectedArea.spacingY
								+ "分钟", i8, i5, 20, this.paint);
						int i9 = GameUtil.fontHeight(this.paint) + 10 + i5;
						int i10 = y + 160;
						if (this.grabButtonLeft != null) {
							this.grabButtonLeft.setPosition(this.dialogBackground.getWidth() / 4
									+ x - this.buttonNormal.getWidth() / 2, i10);
							// The left grab button greys below 30 action points and the right one
							// below 30 gold, matching the costs printed under them.
							if (GameData.getInstance().power < 30) {
								this.grabButtonLeft.setPressedImage(this.buttonPressedAlt);
								this.grabButtonLeft.setNormalImage(this.buttonNormalAlt);
							} else {
								this.grabButtonLeft.setPressedImage(this.buttonPressed);
								this.grabButtonLeft.setNormalImage(this.buttonNormal);
							}
							this.grabButtonLeft.onDraw(gl10);
							int i11 = i10 + (this.buttonPressed.getHeight() + 10);
							int i12 = this.dialogBackground.getWidth() / 4 + x
									- GameUtil.stringWidth(this.paint, "消耗 30 行动值") / 2;
							this.paint.setColor(-1);
							this.graphics.drawString(gl10, "消耗", i12, i11, 20, this.paint);
							int i13 = i12 + GameUtil.stringWidth(this.paint, "消耗");
							this.paint.setColor(-16711936);
							this.graphics.drawString(gl10, " 30 ", i13, i11, 20, this.paint);
							int i14 = i13 + GameUtil.stringWidth(this.paint, " 30 ");
							this.paint.setColor(-1);
							this.graphics.drawString(gl10, "行动值", i14, i11, 20, this.paint);
						}
						int i11 = y + 160;
						if (this.grabButtonRight != null) {
							this.grabButtonRight.setPosition(this.dialogBackground.getWidth() * 3 / 4
									+ x - this.buttonNormal.getWidth() / 2, i11);
							if (GameData.getInstance().getCoin() < 30) {
								this.grabButtonRight.setPressedImage(this.buttonPressedAlt);
								this.grabButtonRight.setNormalImage(this.buttonNormalAlt);
							} else {
								this.grabButtonRight.setPressedImage(this.buttonPressed);
								this.grabButtonRight.setNormalImage(this.buttonNormal);
							}
							this.grabButtonRight.onDraw(gl10);
							int i12 = i11 + (this.buttonPressed.getHeight() + 10);
							int i13 = this.dialogBackground.getWidth() * 3 / 4 + x
									- GameUtil.stringWidth(this.paint, "消耗 30 金锭") / 2;
							this.paint.setColor(-1);
							this.graphics.drawString(gl10, "消耗", i13, i12, 20, this.paint);
							int i14 = i13 + GameUtil.stringWidth(this.paint, "消耗");
							this.paint.setColor(-10240);
							this.graphics.drawString(gl10, " 30 ", i14, i12, 20, this.paint);
							int i15 = i14 + GameUtil.stringWidth(this.paint, " 30 ");
							this.paint.setColor(-1);
							this.graphics.drawString(gl10, "金锭", i15, i12, 20, this.paint);
						}
						this.paint.setTextSize(textSize);
					}
				} else if (this.guardMode) {
					int i2 = x + this.dialogBackground.getWidth() / 2;
					this.paint.setColor(-19456);
					this.paint.setFakeBoldText(true);
					this.graphics.drawString(gl10, getAreaName(this.currentAreaNum), i2, y + 17,
							-19456, -16777216, 1, 3, this.paint);
					int i3 = y + 64 + GameUtil.fontHeight(this.paint) / 2;
					this.graphics.drawString(gl10, "福地收益： ", i2, i3, -19456, 1, 10, this.paint);
					this.paint.setColor(-1);
					this.graphics.drawString(gl10, this.selectedArea.income + "玄晶矿/"
							+ this.selectedArea.spacingY, i2, i3, 6, this.paint);
					int i4 = i3 + (GameUtil.fontHeight(this.paint) + 10);
					this.graphics.drawString(gl10, "当前收益： ", x + this.dialogBackground.getWidth() / 2,
							i4, -19456, 1, 10, this.paint);
					this.graphics.drawString(gl10, GameData.getInstance().mineIncome + "玄晶矿",
							i2, i4, 6, this.paint);
					int i5 = i4 + (GameUtil.fontHeight(this.paint) + 10);
					this.graphics.drawString(gl10, "挖矿时间： ", x + this.dialogBackground.getWidth() / 2,
							i5, -19456, 1, 10, this.paint);
					this.graphics.drawString(gl10,
							CommonUtil.formatClock(GameData.getServerTime()
									- GameData.getInstance().occupyStartTime), i2,
							i5, 6, this.paint);
					int i6 = GameUtil.fontHeight(this.paint) + 10 + i5;
					int i7 = y + 160;
					// Level 5 has no peace button; its dialog shows only a centred leave button.
					if (this.currentAreaNum != 5) {
						if (this.leaveButton != null) {
							this.leaveButton.setPosition(this.dialogBackground.getWidth() * 3 / 4
									+ x - this.buttonNormal.getWidth() / 2, i7);
							this.leaveButton.onDraw(gl10);
						}
						if (this.peaceButton != null) {
							this.peaceButton.setPosition(this.dialogBackground.getWidth() / 4
									+ x - this.buttonNormal.getWidth() / 2, i7);
							int cost = getGuardCost();
							// During protection the peace button greys and the remaining time
							// shows under it; otherwise it greys only when gold is below
							// getGuardCost().
							if (GameData.getServerTime() < GameData.getInstance().peaceEndTime) {
								this.peaceButton.setPressedImage(this.buttonPressedAlt);
								this.peaceButton.setNormalImage(this.buttonNormalAlt);
								this.graphics.drawString(gl10,
										"免战剩余时间："
												+ CommonUtil.formatMinutesSeconds(GameData
														.getInstance().peaceEndTime
														- GameData.getServerTime()),
										this.dialogBackground.getWidth() / 4 + x
												- this.buttonNormal.getWidth() / 2,
										this.dialogBackground.getHeight() + y
												- GameUtil.fontHeight(this.paint),
										-65536, -16777216, 1, 36, this.paint);
							} else if (GameData.getInstance().getCoin() < cost) {
								this.peaceButton.setPressedImage(this.buttonPressedAlt);
								this.peaceButton.setNormalImage(this.buttonNormalAlt);
							} else {
								this.peaceButton.setPressedImage(this.buttonPressed);
								this.peaceButton.setNormalImage(this.buttonNormal);
							}
							this.peaceButton.onDraw(gl10);
							this.paint.setColor(-19456);
							int i8 = i7 + (this.peaceButton.getHeight() + 10);
							if (cost != 0) {
								this.graphics.drawString(gl10, "消耗" + cost + "金锭",
										x + this.dialogBackground.getWidth() / 4, i8,
										-19456, 1, 3, this.paint);
							}
						}
					} else if (this.leaveButton != null) {
						this.leaveButton.setPosition(this.dialogBackground.getWidth() / 2 + x
								- this.buttonNormal.getWidth() / 2, i7);
						this.leaveButton.onDraw(gl10);
					}
				}
			}
		} else if (this.currentScreen == 6) {
			drawBattle(gl10);
		}
		if ((!(this.countdownStarted))
				&& (GameData.getInstance().mineEventEndTime <= GameData
						.getServerTime())) {
			this.countdownValue = 3;
			this.countdownMode = 1;
			this.refreshStartTime = GameData.getInstance().mineEventEndTime;
			this.countdownStarted = true;
		}

		if (this.countdownStarted)
			drawCountdown(gl10, this.countdownMode);
	}

	/**
	 * Consumes every touch, returning true on all paths. Pending requests and page slides block
	 * all input, the countdown gives touches only to its button, and otherwise each screen offers
	 * the touch to its widgets in a fixed order until one takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((this.requestPending) || (this.scrolling))
			return true;

		// While the countdown runs, every touch is consumed. The countdown button receives
		// touches once countdownValue is 0 (the fourth second) or over (退出).
		if (this.countdownStarted) {
			if (this.countdownValue <= 0) {
				if ((this.countdownButton != null)
						&& (this.countdownButton.onTouchEvent(event)))
					return true;
			}
		} else if (this.currentScreen == 6) {
			// During the fight the skip button is offered the touch after 5000 ms, then the battle
			// engine; in states 4 and 5 only the back button gets touches.
			if (this.stateCode == 3) {
				if (((GameData.getServerTime() - this.battleStartTime > 5000L) && (this.skipButton != null)
								&& (this.skipButton.onTouchEvent(event)))
						|| ((this.battleEngine != null) && (this.battleEngine
								.onTouchEvent(event))))
					return true;
			} else if (((this.stateCode != 4) && (this.stateCode != 5))
					|| (this.battleBackButton == null)
					|| (!(this.battleBackButton.onTouchEvent(event))))
				return true;
		} else if (this.currentScreen == 4) {
			// Overview order: side hotspots, peace icon, leave link, restore link (the last three
			// only while an area is held), help, return, tabs, the open list, then the area boxes.
			if (handleSideTouch(event))
				return true;
			if ((this.peaceIconButton != null)
					&& (GameData.getInstance().mineAreaNum != 0)
					&& (this.peaceIconButton.onTouchEvent(event)))
				return true;
			if ((this.leaveLink != null)
					&& (GameData.getInstance().mineAreaNum != 0)
					&& (this.leaveLink.onTouchEvent(event)))
				return true;
			if ((this.restoreButton != null)
					&& (GameData.getInstance().mineAreaNum != 0)
					&& (GameData.getInstance().hpPercent < 100)
					&& (this.restoreButton.onTouchEvent(event)))
				return true;
			if ((this.helpButton != null) && (this.helpButton.onTouchEvent(event)))
				return true;
			if ((this.returnButton != null)
					&& (this.returnButton.onTouchEvent(event)))
				return true;

			for (int i = 0; (this.panelTabs != null)
					&& (i < this.panelTabs.length); i++) {
				if ((this.panelTabs[i] == null)
						|| (!(this.panelTabs[i].isVisible())))
					continue;
				if (this.panelTabs[i].onTouchEvent(event)) {
					return true;
				}
			}

			if ((this.currentPanel == 3) && (this.rankList != null)
					&& (GameUtil.intersects((int) event.getX(), (int) event.getY(), 0,
							0, this.rankList.getX(), this.rankList.getY(),
							this.rankList.getWidth(), this.rankList.getHeight()))
					&& (this.rankList.onTouchEvent(event)))
				return true;
			if (this.currentPanel == 1)
				if ((this.reportList != null)
						&& (GameUtil.intersects((int) event.getX(), (int) event.getY(), 0,
								0, this.reportList.getX(), this.reportList
										.getY(), this.reportList.getWidth(),
								this.reportList.getHeight()))
						&& (this.reportList.onTouchEvent(event))) {
					// A list drag under 20 pixels is marked as not dragged, so its rows can treat
					// the touch as a tap.
					if (this.reportList.getDragDistance() < 20)
						this.reportList.setDragged(false);
					else
						this.reportList.setDragged(true);
					return true;
				}
			if (handleMineTouch(event))
				return true;
		}
		else if (this.currentScreen == 5) {
			// With a dialog open only its buttons get touches; everything else is swallowed.
			if (this.occupyMode) {
				if (((this.closeButton != null) && (this.closeButton
						.onTouchEvent(event)))
						|| ((this.grabButtonLeft != null) && (this.grabButtonLeft
								.onTouchEvent(event)))
						|| (this.grabButtonRight == null)
						|| (!(this.grabButtonRight.onTouchEvent(event))))
					return true;
			}
			else if (this.guardMode) {
				if (((this.closeButton != null) && (this.closeButton
						.onTouchEvent(event)))
						|| ((this.leaveButton != null) && (this.leaveButton
								.onTouchEvent(event)))
						|| (this.currentAreaNum == 5)
						|| (this.peaceButton == null)
						|| (!(this.peaceButton.onTouchEvent(event))))
					return true;
			}
			else if (((this.backButton == null)
					|| (!(this.backButton.onTouchEvent(event))))
					&& (GameUtil.intersects((int) event.getX(), (int) event.getY(), 0,
							0, this.mineAreaList.getX(), this.mineAreaList.getY(),
							this.mineAreaList.getWidth(), this.mineAreaList.getHeight()))) {
				// In the area list, a horizontal move of more than 50 pixels from the ACTION_DOWN
				// point slides one page: leftward to the next page while one exists, rightward to
				// the previous one. The list's drag flag is cleared whenever it takes the touch.
				if ((this.mineAreaList != null)
						&& (this.mineAreaList.onTouchEvent(event))) {
					this.mineAreaList.setDragged(false);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					this.touchStartX = ((int) event.getX());
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int j = (int) event.getX();
					if ((!(scrolling)) && (Math.abs(this.touchStartX - j) > 50))
						if (this.touchStartX > j) {
							if ((this.currentPage + 1 < this.pointCount)
									&& (this.mineAreaList != null)) {
								// scrolling is set before the slide starts; touches stay blocked
								// until it is cleared again.
								this.scrolling = true;
								this.mineAreaList
										.smoothScrollTo((this.currentPage + 1)
														* getWidth(),
												40.0F,
												new IncrementListener(this));
							}
						} else if ((j > this.touchStartX)
								&& (this.currentPage > 0)
								&& (this.mineAreaList != null)) {
							this.scrolling = true;
							this.mineAreaList.smoothScrollTo((this.currentPage - 1)
									* getWidth(), 40.0F,
									new DecrementListener(this));
						}
				}
			}
		}
		return true;
	}

	/**
	 * Handles clicks by widget identity and always returns true; clicks from the help button or
	 * any widget not listed do nothing.
	 */
	@Override
	public boolean onClick(Widget item) {
		if (item == this.helpButton)
			return true;
		if (item == this.countdownButton) {
			// Clearing countdownStarted lets onDraw start the countdown again if the screen is
			// shown while the end time is still past.
			this.countdownStarted = false;
			close();
			return true;
		}
		if (item == this.caveLeaveButton) {
			MessageBox.showConfirm("黑风洞",
					"当前正在<0xff00ff00>黑风洞</>，即将离开|是否确定？",
					new ReopenCallback(this), null);
			return true;
		}
		if ((item == this.peaceButton) || (this.peaceIconButton == item)) {
			int cost = getGuardCost();
			// Protection can be bought only once peaceEndTime has passed. A zero cost confirms
			// without a price; otherwise gold below the cost is refused before any confirm is
			// shown.
			if (GameData.getServerTime() - GameData.getInstance().peaceEndTime >= 0L) {
				if (cost == 0)
					MessageBox.showConfirm(
							"免战",
							"高挂免战牌|30分钟内将不受任何人攻击|是否高挂免战牌？",
							new RefreshCallback(this), new ClearFlagCallback(this));
				else if (GameData.getInstance().getCoin() < cost)
					MessageBox.showMessage("", "金锭不足，无法免战", null);
				else
					MessageBox.showConfirm("免战", "使用" + cost + "金锭挂出免战牌|30分钟内将不受任何人攻击|是否高挂免战牌？",
							new MineRefreshListener(this), new MineClearFlagListener(
									this));
			}
			else {
				MessageBox.showMessage("", "当前正在免战期间", null);
			}
			return true;
		}

		if ((item == this.leaveButton) || (this.leaveLink == item)) {
			// Leaving needs a held slot or area; the confirm goes through ReopenCallback, as the
			// cave leave button's does.
			if ((GameData.getInstance().mineSlotId == 0) && (GameData.getInstance().mineAreaNum == 0)) {
				MessageBox.showMessage("", "尚未占领任何福地", null);
			} else {
				MessageBox.showConfirm(
						"离开",
						"当前正在"
								+ getAreaName(GameData.getInstance().mineAreaNum) + "中|确定离开？",
						new ReopenCallback(this), null);
			}
			return true;
		}
		// Restore asks to spend getOccupyCost() gold, e.g. 30 on the second restore
		// (hpRestoreCount 1).
		if (item == this.restoreButton) {
			if (GameData.getInstance().mineAreaNum == 0) {
				MessageBox.showMessage("", "尚未占领任何福地，无需领取", null);
			} else if (GameData.getInstance().hpPercent < 100)
				MessageBox.showConfirm(
						"恢复生命",
						"消耗" + getOccupyCost() + "金锭恢复当前出战人物生命|是否恢复生命？",
						new ReloadCallback2(this), null);
			else
				MessageBox.showMessage("", "当前生命已满，无需恢复生命", null);
			return true;
		}

		if (item == this.skipButton) {
			if ((this.battleEngine == null) || (this.battleCallback == null))
				return true;
			// Skipping jumps the engine to its end and reports resultCode through battleCallback
			// at once.
			this.battleEngine.skip();
			this.battleCallback.onCallback(this.resultCode, "");
			return true;
		}
		if (item == this.battleBackButton) {
			logDebug("战斗", "battleType =  " + this.battleType);
			// Type 1 battles return to the overview; others request the area again (act 3055) or,
			// with no selected area, fall back to screen 5. City music restarts either way.
			if (this.battleType == 1) {
				this.currentScreen = 4;
				this.stateCode = 0;
			} else {
				if (this.selectedArea != null)
					sendEnterArea(this.selectedArea.areaLevel);
				else {
					this.currentScreen = 5;
					this.stateCode = 0;
				}
			}
			App.getInstance().playMusic(CityScene.getInstance().cityData.getMusic(),
							100, true);
			return true;
		}
		int j;
		if (item == this.returnButton) {
			close();
			return true;
		}
		if (item == this.backButton) {
			sendRefreshInfo();
			return true;
		}
		// Grabbing closes the dialog first, so every refusal below leaves it closed.
		if ((item == this.grabButtonLeft)
				|| (item == this.grabButtonRight)) {
			this.occupyMode = false;
			if (this.selectedArea != null) {
				if (GameData.getServerTime() < this.selectedArea.mines[this.selectedSlot].protectEnd) {
					MessageBox.showMessage("", "免战期间，不得抢夺", null);
					return true;
				}
				// i becomes the income of an area holding a mine of the player, or stays -1. The
				// break leaves only the inner loop, so with mines in several areas the last area
				// found sets i.
				int i = -1;
				for (int k = 0; (this.mineAreas != null)
						&& (k < this.mineAreas.length); k++) {
					if ((this.mineAreas[k] == null)
							|| (this.mineAreas[k].mines == null))
						continue;
					for (int m = 0; m < this.mineAreas[k].mines.length; m++) {
						if ((this.mineAreas[k].mines[m] == null)
								|| (this.mineAreas[k].mines[m].ownerId != GameData
										.getInstance().teamRoles[GameData.selfIndex]
										.getId()))
							continue;
						i = this.mineAreas[k].income;
						break;
					}
				}
				// The left button needs more than 30 action points (30 itself is refused) and sets
				// type 1, which 0; the right button needs 30 gold and leaves battleKind and
				// battleSlot as they were.
				if (item == this.grabButtonLeft) {
					if (GameData.getInstance().power <= 30) {
						MessageBox.showMessage("", "抢占失败，行动值不足", null);
						return true;
					}

					this.battleKind = 1;
					this.battleSlot = 0;
				} else {
					if (GameData.getInstance().getCoin() < 30) {
						MessageBox.showMessage("", "抢占失败，金锭不足", null);
						return true;
					}

				}
				logDebug(
						"洞天福地",
						"当前抢占的矿位 "
								+ this.selectedArea.income
								+ " / "
								+ i);
				// A target paying no more than the player's current area asks first, e.g. target
				// 15 against current 20; otherwise act 3054 goes out with type 1, which 1. With no
				// held mine i is -1, so every target goes straight out.
				if (this.selectedArea.income <= i) {
					MessageBox.showConfirm(
							this.selectedArea.mines[this.selectedSlot].mineName + " Lv"
									+ this.selectedArea.mines[this.selectedSlot].level,
							this.selectedArea.mines[this.selectedSlot].mineName + "所占领的"
									+ this.selectedArea.areaName
									+ "|收益不高于你当前的收益|确认抢夺？",
							"不替换当前矿",
							new GrabConfirmCallback(this, item),
							null, new ModeSelectCallback(this),
							getPicsId(), 0);
				}
				else {
					this.battleKind = 1;
					this.battleSlot = 1;
					sendOccupyMine(this.selectedArea.mines[this.selectedSlot].id,
							this.battleKind, this.battleSlot);
				}
			}
			return true;
		}

		// The close button shuts whichever dialog is open; closing the occupy dialog also forgets
		// selectedSlot.
		if (item == this.closeButton) {
			if (this.occupyMode) {
				this.occupyMode = false;
				this.selectedSlot = -1;
				return true;
			}
			if (this.guardMode) {
				this.guardMode = false;
				return true;
			}
			return true;
		}

		// Tab i selects panel i + 1 and scrolls that panel's list back to the top.
		for (int i = 0; (this.panelTabs != null)
				&& (i < this.panelTabs.length); i++) {
			if (item != this.panelTabs[i])
				continue;
			j = i + 1;
			this.currentPanel = j;
			if (this.currentPanel == 1) {
				if (this.reportList != null)
					this.reportList.scrollTo(0);
			} else if ((this.currentPanel == 3) && (this.rankList != null))
				this.rankList.scrollTo(0);
			selectTab(this.currentPanel);
			break;
		}
		return true;
	}

	/**
	 * Puts role in front and keeps at most 10 rows: with 10 old rows the last one is dropped. A
	 * null role returns roles unchanged; a null list gives a one-row list.
	 */
	public MineReport[] appendHelper(MineReport[] roles, MineReport role) {
		MineReport[] result = null;
		if (role != null)
			if (roles != null) {
				if (roles.length < 10)
					result = new MineReport[roles.length + 1];
				else
					result = new MineReport[10];
				for (int i = 0; i < result.length; i++)
					if (i == 0)
						result[i] = role;
					else
						result[i] = roles[(i - 1)];
			} else {
				result = new MineReport[] { role };
			}
		else
			result = roles;
		return result;
	}

	/**
	 * Inserts slot at the index findSlotIndex gives and keeps at most 20 rows. Rows after the new
	 * one move down a place and their remaining goes up by 1 on the shared objects themselves:
	 * remaining 1, 2, 3 with a new 2 gives 1, new 2, 3, 4. With 20 rows the last one falls off. A
	 * null slot returns slots; null slots gives a one-row list.
	 */
	public MineRankEntry[] insertSlot(MineRankEntry[] slots, MineRankEntry slot) {
		MineRankEntry[] result = (MineRankEntry[]) null;
		if (slot == null) {
			result = slots;
		}
		else if (slots == null) {
			result = new MineRankEntry[] { slot };
		}
		else {
			if (slots.length < 20)
				result = new MineRankEntry[slots.length + 1];
			else
				result = new MineRankEntry[slots.length];
			int i = findSlotIndex(slots, slot.remaining);
			// A place past every row's is appended (dropped when the list is full).
			if (i > -1)
				for (int j = 0; j < result.length; j++) {
					if (j < i) {
						result[j] = slots[j];
					} else if (j == i) {
						result[j] = slot;
					} else {
						slots[(j - 1)].remaining += 1;
						result[j] = slots[(j - 1)];
					}
				}
		}
		return result;
	}

	/**
	 * Runs one step of the battle per frame by stateCode. State 1 draws the first frame of the
	 * city's main animation with a loading text and parses pendingBattleJson: success moves to 2,
	 * failure reopens the area (or screen 5) and shows the error. States 1 and 2 do nothing while
	 * mainAnim is null.
	 */
	public void drawBattle(GL10 gl10) {
		int i = 0;
		if (this.stateCode == 1) {
			try {
				if (CityScene.getInstance().mainAnim != null) {
					CityScene.getInstance().mainAnim.setFrame(0);
					short[] bounds = CityScene.getInstance().mainAnim
							.getBounds();
					if (bounds != null) {
						short width = bounds[2];
						short height = bounds[3];
						// The scale stretches the animation's bounds (width at index 2, height at
						// 3) to the full screen, e.g. a 400-wide bound on an 800-wide screen draws
						// at 2.0.
						float f1 = (float) Graphics.getScreenWidth() / width;
						float f2 = (float) Graphics.getScreenHeight() / height;
						CityScene.getInstance().mainAnim.draw(gl10, f1, f2);
					} else {
						CityScene.getInstance().mainAnim.draw(gl10);
					}
					CityScene.getInstance().drawWaitText(gl10, "加载中", false);
					try {
						this.parseBattleResponse(this.pendingBattleJson,
								this.battleType);
						this.stateCode = 2;
					} catch (Exception e) {
						if (this.selectedArea != null) {
							this.sendEnterArea(this.selectedArea.areaLevel);
						}
						else {
							this.currentScreen = 5;
							this.stateCode = 0;
						}
						MessageBox.showMessage("", "" + e.getMessage(), null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (this.stateCode == 2) {
			if (CityScene.getInstance().mainAnim != null) {
				short[] bounds = CityScene.getInstance().mainAnim
						.getBounds();
				if (bounds != null) {
					short width = bounds[2];
					short height = bounds[3];
					float f1 = (float) Graphics.getScreenWidth() / width;
					float f2 = (float) Graphics.getScreenHeight() / height;
					CityScene.getInstance().mainAnim.draw(gl10, f1, f2);
				} else {
					CityScene.getInstance().mainAnim.draw(gl10);
				}
				CityScene.getInstance().mainAnim.advance(true);
				// At the intro's last frame a random battle track starts, the fight starts if both
				// sides, their positions and the engine are present, and the animation rewinds for
				// the next battle.
				if (CityScene.getInstance().mainAnim.getFrame() >= CityScene
						.getInstance().mainAnim.getFrameCount() - 1) {
					App.getInstance()
							.playMusic(GameData.battleSounds[CommonUtil
									.randomInt(0,
											GameData.battleSounds.length - 1)],
									100, true);
					if ((this.enemyBoxes != null)
							&& (this.selfBoxes != null)
							&& (this.selfPositions != null)
							&& (this.enemyPositions != null)
							&& (this.battleEngine != null))
						this.battleEngine.startBattle(this.randomValues);
					this.stateCode = 3;
					this.battleStartTime = GameData.getServerTime();
					CityScene.getInstance().mainAnim.setFrame(0);
				}
				CityScene.getInstance().drawWaitText(gl10, "加载中", true);
			}
		} else if ((this.stateCode == 3) || (this.stateCode == 4)
				|| (this.stateCode == 5)) {
			// The background is loaded again if it was released.
			if (this.competeBackground == null)
				this.competeBackground = ImageLoader
						.load("/ui/competebg.jpg",
								getPicsId());
			this.competeBackground.draw(gl10, getX(), getY(), 20);
			this.headerLeft.draw(gl10, 0, 0, 20);
			this.paint.setColor(-1);
			this.headerRight.draw(gl10, getWidth(), 0, 24);
			this.paint.setTextSize(13.0F);

			this.paint.setColor(-1447870);
			String str1 = "";

			// Header names are those of the first unit on each side with number 6 or below; if the
			// enemy side has none, str1 still holds the player's name and it is shown on both
			// sides.
			for (int j = 0; (this.selfBoxes != null)
					&& (j < this.selfBoxes.length); j++) {
				if (this.selfBoxes[j].number <= 6) {
					str1 = this.selfBoxes[j].name;
					break;
				}
			}
			this.graphics.drawString(gl10, str1, getX() + 63, getY()
					+ this.headerLeft.getHeight() / 2 - 7, 6, this.paint);

			for (; (this.enemyBoxes != null)
					&& (i < this.enemyBoxes.length); i++) {
				if (this.enemyBoxes[i].number <= 6) {
					str1 = this.enemyBoxes[i].name;
					break;
				}
			}
			this.graphics.drawString(gl10, "" + str1, getWidth() - 63, getY()
					+ this.headerLeft.getHeight() / 2 - 7, 10,
					this.paint);

			this.paint.setTextSize(12.0F);
			this.paint.setColor(-2442679);

			int k = GameUtil.fontHeight(this.paint);
			if (this.pfName != null)
				this.graphics.drawString(gl10,
						this.pfName + this.pfLevel + "级", getX() + 63,
						getY() + this.headerLeft.getHeight() / 2 + k - 5, 6,
						this.paint);

			if (this.bfName != null) {
				this.graphics.drawString(gl10,
						this.bfName + this.bfLevel + "级", getWidth()
								- 63,
						getY() + this.headerLeft.getHeight() / 2 + k - 5, 10,
						this.paint);
			}

			this.paint.setTextSize(15.0F);

			// Units advance on even frames only, half the drawing rate, while drawFrame runs every
			// frame.
			if ((CityScene.frameCounter % 2 == 0) && (this.battleEngine != null)) {
				this.battleEngine.updateAllUnits();
			}
			if (this.battleEngine != null) {
				this.battleEngine.drawFrame(gl10);
				this.battleStartTime += 1L;
			}

			if ((this.stateCode == 3)
					&& (GameData.getServerTime() - this.battleStartTime > 5000L)
					&& (this.skipButton != null))
				this.skipButton.onDraw(gl10);
			// After the fight the end image (state 4 or 5) sits in the centre with the back button
			// in its lower part.
			if (this.stateCode != 3) {
				if (this.stateCode == 4)
					this.stageIconFour.draw(gl10, getX() + getWidth()
							/ 2, getY() + getHeight() / 2, 3);
				else if (this.stateCode == 5)
					this.stageIconFive.draw(gl10, getX() + getWidth()
							/ 2, getY() + getHeight() / 2, 3);
				if (this.battleBackButton != null) {
					this.battleBackButton.setPosition(getX() + getWidth()
							/ 2 - this.buttonNormal.getWidth() / 2, getY()
							+ getHeight() / 2
							+ this.stageIconFour.getHeight() / 2
							- this.buttonNormal.getHeight() - 13);

					this.battleBackButton.onDraw(gl10);
				}
			}
		}
	}

	/**
	 * Releases this screen's image group and its negative counterpart from the shared cache.
	 */
	@Override
	public void reloadResources() {
		App.getInstance().getImageCache().releaseGroup(getPicsId());
		App.getInstance().getImageCache()
				.releaseGroup(-getPicsId());
		App.getInstance().getImageCache().releaseGroup(getPicsId());
	}

	/**
	 * Hands the city back its previous state, closes the occupy dialog and frees the images; the
	 * instance and its data stay for the next obtain.
	 */
	@Override
	public void close() {
		CityScene.getInstance().state = getPrevState();
		this.occupyMode = false;
		reloadResources();
	}

	/**
	 * Prepares the screen in a fixed order and blocks until the server answers: table, maps and
	 * animations, images, then size and centred position from the background, which button and
	 * list positions depend on. Then buttons, the act-3051 request if needed, a wait, act 3056,
	 * another wait, and the side and area lists. currentScreen stays 0 until the end, when it
	 * becomes 4.
	 */
	public void init() {
		this.currentScreen = 0;
		if (this.mineAreas == null)
			loadMineConfig();

		PowerPanel.getCurrent().setFunctionVisible(82, false);
		App.getInstance().getLoadingView().setLoadingPercent(20);
		initMapLayers();
		initRoleAnimations();
		this.battleKind = 1;
		this.backgroundImage = ImageLoader.load(
				"/ui/wkbg01.jpg", getPicsId());
		this.dataBackground = ImageLoader.load(
				"/ui/menu_databg.png", getPicsId());
		this.goldIcon = ImageLoader.load(
				"/ui/menu_icon_yb.png", getPicsId());
		this.crystalIcon = ImageLoader.load(
				"/ui/menu_icon_mj.png", getPicsId());
		this.competeBackground = ImageLoader
				.load("/ui/competebg.jpg", getPicsId());

		setSize(this.backgroundImage.getWidth(), this.backgroundImage.getHeight());
		setPosition(
				(Graphics.getScreenWidth() - this.backgroundImage
						.getWidth()) / 2, (Graphics.getScreenHeight() - getHeight()) / 2);

		this.buttonNormal = ImageLoader.load(
				"/btn/menu_btn01.png", getPicsId());
		this.buttonPressed = ImageLoader
				.load("/btn/menu_btn01press.png", getPicsId());
		this.buttonNormalAlt = ImageLoader.loadGray(
				"/btn/menu_btn01.png", getPicsId(), true);
		this.buttonPressedAlt = ImageLoader.loadGray(
				"/btn/menu_btn01press.png", getPicsId(), true);

		this.btnRightNormal = ImageLoader
				.load("/btn/menu_btn04r.png", getPicsId());
		this.btnRightPressed = ImageLoader
				.load("/btn/menu_btn04rpress.png", getPicsId());

		this.returnSmallPressed = ImageLoader.load(
				"/btn/menu_btn_rtnsspress.png", getPicsId());
		this.returnSmallNormal = ImageLoader
				.load("/btn/menu_btn_rtnss.png", getPicsId());
		this.returnNormal = ImageLoader
				.load("/btn/menu_btn_rtn.png", getPicsId());
		this.returnPressed = ImageLoader.load(
				"/btn/menu_btn_rtnpress.png", getPicsId());
		this.pointOn = ImageLoader.load(
				"/ui/menu_point01.png", getPicsId());
		this.pointOff = ImageLoader.load(
				"/ui/menu_point02.png", getPicsId());

		this.mineIcon = ImageLoader.load(
				"/ui/menu_icon63.png", getPicsId());
		this.tab2Pressed = ImageLoader.load(
				"/ui/zstbtn04press.png", getPicsId());
		this.tab2Normal = ImageLoader.load(
				"/ui/zstbtn04.png", getPicsId());
		this.tabPressed = ImageLoader.load(
				"/ui/zstbtn03press.png", getPicsId());
		this.tabNormal = ImageLoader
				.load("/ui/zstbtn03.png", getPicsId());

		this.pointImages = new Image[4];
		for (int i = 0; i < 4; i++) {
			if (i == 0)
				this.pointImages[i] = this.pointOn;
			else
				this.pointImages[i] = this.pointOff;
		}
		this.closeNormal = ImageLoader.load(
				"/btn/menu_close.png", getPicsId());
		this.closePressed = ImageLoader.load(
				"/btn/menu_closepress.png", getPicsId());
		this.hpBarFill = ImageLoader.load(
				"/battle/bar_hp_mini.png", getPicsId());
		this.hpBarBackground = ImageLoader.load(
				"/battle/bar_bg_mini.png", getPicsId());

		this.menuBg76Selected = ImageLoader.load(
				"/ui/menu_bg76slt.png", getPicsId());
		this.menuBg76 = ImageLoader.load("/ui/menu_bg76.png",
				getPicsId());

		this.headerLeft = ImageLoader.load(
				"/ui/menu_bg70.png", getPicsId());
		this.headerRight = ImageLoader.load(
				"/ui/menu_bg71.png", getPicsId());
		this.stageIconFour = ImageLoader.load(
				"/ui/menu_bg68.png", getPicsId());
		this.stageIconFive = ImageLoader.load(
				"/ui/menu_bg67.png", getPicsId());

		this.helpIcon = ImageLoader.load(
				"/ui/menu_help01.png", getPicsId());
		this.helpIconPressed = ImageLoader.load(
				"/ui/menu_help02.png", getPicsId());
		this.dialogBackground = ImageLoader.load(
				"/ui/menu_jhbg03.png", getPicsId());

		this.paint = GameUtil.createPaint();
		this.paint.setFakeBoldText(true);
		this.paint.setAntiAlias(true);
		App.getInstance().getLoadingView().setLoadingPercent(40);
		initButtons();
		App.getInstance().getLoadingView().setLoadingPercent(60);
		App.getInstance().getLoadingView().setLoadNote("获取网络数据");
		// The mine list is requested only while the data is not loaded; otherwise the bar jumps to
		// 70.
		if (!GameData.getInstance()
				.mineDataLoaded)
			sendMineList();
		else {
			App.getInstance().getLoadingView().setLoadingPercent(70);
		}
		waitForLoad();
		sendRefreshInfo();
		waitForLoad();

		// The report and ranking lists share one rectangle at (508, 126) inside the widget;
		// currentPanel decides which is drawn and touched.
		this.reportList = new ScrollPanel(this.context);
		this.reportList.setSize(290, 186);
		this.reportList.setItemSpacing(4);
		this.reportList.setContent(new MineReportPanel(this, getContext()));
		this.reportList.setOrientation(0);
		this.reportList.setScrollBarMode(0);
		this.reportList.setPosition(getX() + 508, getY() + 126);
		App.getInstance().getLoadingView().setLoadingPercent(90);

		this.rankList = new ScrollPanel(this.context);
		this.rankList.setSize(290, 150);
		this.rankList.setItemSpacing(4);
		this.rankList.setContent(new FactionRankView(this, getContext()));
		this.rankList.setOrientation(0);
		this.rankList.setScrollBarMode(0);
		this.rankList.setPosition(getX() + 508, getY() + 126);

		initScrollPanel();
		App.getInstance().getLoadingView().setLoadingPercent(100);
		this.currentScreen = 4;
	}

	/**
	 * Creates every button with positions taken from the widget's current place, so it runs after
	 * setPosition. Tab 2 ("仇人榜") is built hidden; the other tabs are "战报" and "排行榜".
	 */
	public void initButtons() {
		this.peaceIconButton = CommonUtil.createListView(this.context,
				this.peaceIconButton, this.mineIcon);
		this.peaceIconButton.setPosition(getX() + 10, getY() + 400);
		this.peaceIconButton.setOnClickListener(this);
		this.leaveLink = new MenuList(this.context);
		this.leaveLink.setText("离开>>>", this.paint);
		this.leaveLink.setColor(-16776961);
		this.leaveLink.setUnderline(true, -16776961);
		this.leaveLink.setOnClickListener(this);
		this.leaveLink.setPosition(getX() + 724,
				getY() - GameUtil.fontHeight(this.paint) / 2 + 394);
		this.restoreButton = new MenuList(this.context);
		this.restoreButton.setText("恢复生命", this.paint);
		this.restoreButton.setColor(-16776961);
		this.restoreButton.setUnderline(true, -16776961);
		this.restoreButton.setOnClickListener(this);
		this.restoreButton.setPosition(getX() + 724,
				getY() - GameUtil.fontHeight(this.paint) / 2 + 442);
		this.returnButton = CommonUtil.createSizedButton(
				this.getContext(), this.returnButton, "", this.returnNormal,
				this.returnPressed);
		this.returnButton.setPosition(getX() + getWidth() - 15
				- this.returnButton.getWidth(), getY() + 15);
		this.returnButton.setOnClickListener(this);
		this.backButton = CommonUtil.createSizedButton(
				this.getContext(), this.backButton, "返回", this.buttonNormal,
				this.buttonPressed);
		this.backButton.setPosition(getX() + getWidth() - 15
				- this.buttonNormal.getWidth(), getY() + getHeight() - 15
				- this.buttonNormal.getHeight());
		this.backButton.setOnClickListener(this);
		this.closeButton = CommonUtil.createSizedButton(
				this.getContext(), this.closeButton, "", this.closeNormal,
				this.closePressed);
		this.closeButton.setOnClickListener(this);
		this.grabButtonLeft = CommonUtil.createSizedButton(
				this.getContext(), this.grabButtonLeft, "抢占",
				this.buttonNormal, this.buttonPressed);
		this.grabButtonLeft.setOnClickListener(this);
		this.grabButtonRight = CommonUtil.createSizedButton(
				this.getContext(), this.grabButtonRight, "抢占",
				this.buttonNormal, this.buttonPressed);
		this.grabButtonRight.setOnClickListener(this);
		this.battleBackButton = CommonUtil.createSizedButton(
				this.getContext(), this.battleBackButton, "返回",
				this.buttonNormal, this.buttonPressed);
		this.battleBackButton.setOnClickListener(this);
		this.skipButton = CommonUtil.createSizedButton(
				this.getContext(), this.skipButton, "跳过", this.buttonNormal,
				this.buttonPressed);
		this.skipButton.setOnClickListener(this);
		this.skipButton.setPosition(getX() + getWidth()
				- this.buttonNormal.getWidth(), getY() + getHeight()
				- this.buttonPressed.getHeight());

		this.leaveButton = CommonUtil.createSizedButton(
				this.getContext(), this.leaveButton, "离开", this.btnRightNormal,
				this.btnRightPressed);
		this.leaveButton.setOnClickListener(this);
		this.caveLeaveButton = CommonUtil.createSizedButton(
				this.getContext(), this.caveLeaveButton, "",
				this.returnSmallNormal, this.returnSmallPressed);
		this.caveLeaveButton.setPosition(getX() + 413, getY() + 352);
		this.caveLeaveButton.setOnClickListener(this);

		this.peaceButton = CommonUtil.createSizedButton(
				this.getContext(), this.peaceButton, "免战", this.buttonNormal,
				this.buttonPressed);
		this.peaceButton.setOnClickListener(this);
		this.helpButton = CommonUtil.createListView(this.getContext(),
				this.helpButton, this.helpIconPressed);
		this.helpButton.setPosition(getX() + 528, getY() + 40
				- this.helpIconPressed.getHeight() / 2);
		this.helpButton.setHighlight(true);
		this.helpButton.setOnClickListener(this);

		this.panelTabs = new TabButton[3];
		for (int i = 0; i < this.panelTabs.length; i++) {
			String title;
			if (i + 1 == 2)
				title = ("仇人榜");
			else if (i + 1 == 1)
				title = ("战报");
			else
				title = ("排行榜");

			this.panelTabs[i] = new TabButton(this.getContext());
			if (i + 1 == 2)
				this.panelTabs[i].setVisible(false);
			this.panelTabs[i].setNormalImage(this.menuBg76);
			this.panelTabs[i].setSelectedImage(this.menuBg76Selected);
			this.panelTabs[i].setPosition(this.tabPositions[i][0],
					this.tabPositions[i][1]);
			this.panelTabs[i].setText(title);
			this.panelTabs[i].setOnClickListener(this);
		}
		selectTab(this.currentPanel);
	}

	/**
	 * Counts formation slots holding a value above -1, e.g. [3, -1, 5, -1] gives 2; a null slot
	 * array gives 0.
	 */
	public int getMineCount() {
		int[] slots = Formation
				.getActiveSlotValues(GameData.getInstance().teamRoles[GameData.selfIndex]);
		int i = 0;
		for (int j = 0; (slots != null)
				&& (j < slots.length); j++) {
			if (slots[j] > -1)
				i++;
		}
		return i;
	}

	/** Unpauses the screen (makes it active) or pauses it. */
	void setPaused(boolean paused) {
		setActive(!paused);
	}

	/**
	 * Package-level forwarders that let other classes of the package reach private members of the
	 * screen.
	 */
	static void logDebug(MineBattleScreen screen, String tag, String message) {
		screen.logDebug(tag, message);
	}

	static String getAreaName(MineBattleScreen screen, int areaNum) {
		return screen.getAreaName(areaNum);
	}

	static void loadHelpers(MineBattleScreen screen, JSONArray data) {
		screen.loadHelpers(data);
	}

	static void applyMineData(MineBattleScreen screen, int areaNum, JSONArray data) {
		screen.applyMineData(areaNum, data);
	}

	static void updateMineOwner(MineBattleScreen screen, int act, int areaNum, int mineId, String ownerName,
			int ownerId, int ownerPower, int type, int which) {
		screen.updateMineOwner(act, areaNum, mineId, ownerName, ownerId, ownerPower, type, which);
	}

	static void sendEnterArea(MineBattleScreen screen, int areaNum) {
		screen.sendEnterArea(areaNum);
	}

	/**
	 * Creates the push listener on first use and returns the same one afterwards.
	 */
	public LandPushListener getHelper() {
		if (this.mineHelper == null)
			this.mineHelper = new LandPushListener(this);
		return this.mineHelper;
	}
}
