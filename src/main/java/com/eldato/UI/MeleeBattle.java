/*
 * Drives a timed melee event panel on Android: it reads the event schedule and limits from a
 * config file, turns clock strings into GMT+8 timestamps for the current day, and schedules
 * sign-up and end countdowns through DialogManager. One shared instance is created by show or
 * getInstance, and its static fields (schedule, ranking, battle reports, list capacity) outlive
 * the widget's images and lists. The first draw after show runs init, which loads images, builds
 * buttons and lists, then picks phase 2 during the sign-up window or sends a ranking request
 * otherwise. Drawing and touch handling branch on phase, and join, ranking and battle-log requests
 * go out as small binary packets through NetRequest with a NetResponseListener2 bound to this
 * panel. loadConfig has to run first for any countdown to appear: while battleTimes is null,
 * scheduleSignUp does nothing and the countdown area shows the ended text.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

public class MeleeBattle extends Widget implements ClickListener {
	/**
	 * The single shared panel; show and getInstance create it lazily, and release or close drop
	 * its views but leave it in place for reuse.
	 */
	static MeleeBattle instance;
	/**
	 * Rows of the tab-separated "killinfor:" table from the config file; clearBattleData sets it
	 * back to null.
	 */
	static String[][] killInfo;
	/**
	 * Capacity of both the on-screen report list and the report array, read from config key
	 * "logmax"; addToLog and addToArray drop the oldest entry once this many are held, and
	 * clearBattleData resets it to 0.
	 */
	private static int logMax;
	/**
	 * Ranking rows kept across panel rebuilds so buildWidgets can recreate rankView without a new
	 * request; refleshGlvRanking replaces it.
	 */
	static RankInfo[] rankInfos;
	/**
	 * Report data that buildWidgets turns into BattleRecordItem rows each time the panel
	 * initialises.
	 */
	static BattleReportInfo[] battleReports;
	static int endKillAward;
	static int rewardMax;
	/**
	 * Config value "timel" read as minutes and stored in milliseconds, e.g. 30 becomes 1,800,000.
	 */
	private static long startOffset;
	/**
	 * Config value "timee" read as seconds and stored in milliseconds, e.g. 60 becomes 60,000.
	 */
	private static long endOffset;
	/**
	 * Countdown to sign-up start, created by scheduleSignUp and registered with DialogManager;
	 * clearBattleData sets it to null.
	 */
	static Countdown signUpTimer;
	/**
	 * Countdown to the event end, created by scheduleEnd only when at least minCountdown remains.
	 */
	static Countdown endTimer;
	
	/**
	 * Epoch milliseconds chosen by findCurrentTime from the config schedule; null before
	 * loadConfig, when the config has no schedule, or after clearBattleData, so every reader
	 * checks for null first.
	 */
	public static long[] battleTimes;// [报名开始, 报名结束, 比赛开始, 比赛结束]
	
	public Image cornerBg;
	
	// COMPONENTS
	
	
	private Image background;
	
	private Image returnImage;
	private Image returnPressImage;
	Image closeImage;
	Image closePressImage;
	Image tabPressImage;
	Image tabImage;

	private Image helpImage1, helpImage2;
	
	Image statusImage1, statusImage2, statusImage3, statusImage4, statusImage5;
	/**
	 * Drawn next to the running totals of the two rewards in the phase 2 reward rows.
	 */
	Image ylIcon,swIcon;// 本次活动积累获得的印鉴和声望的小图标

	private Button2 closeButton, returnButton;
	
	Button2 backButton;
	private Button2 joinButton;
	
	private Image joinImage, joinPressImage;
	private Image joinImageGray, joinPressImageGray;
	
	private IconButton helpIcon;
	
	/**
	 * Drawn right after the countdown label when set; drawCountdown sets it to null once the event
	 * has ended.
	 */
	private Countdown statusView;
	/**
	 * Ranking list on the left of the panel at (originX, originY + 73), filled with
	 * KillRankingItem rows.
	 */
	private ButtonListener rankView;
	/**
	 * Separate ranking list of at most three rows, drawn and touched only in phase 4 and rebuilt
	 * by refreshRankPreview.
	 */
	private ButtonListener resultList;
	/**
	 * Battle report list at (originX + 232, originY + 103); addToLog and buildWidgets build it
	 * with the same size and spacing so both paths look alike.
	 */
	ButtonListener logList;
	BattleReplayScreen replayView;
	/**
	 * Top-left corner of the centred background; every widget and text position is an offset from
	 * it, and it stays at its previous value (0 at first) when the background fails to load.
	 */
	private int originX, originY;
	/**
	 * Set when a request is sent; while true, onTouchEvent passes no touch to any widget but still
	 * reports it as consumed.
	 */
	boolean loading;
	/**
	 * While set, touches in phases 2 and 4 go only to backButton and this panel, and it is drawn
	 * after everything else so it sits on top.
	 */
	RivalInfoPanel dialog;
	
	static String logTag = MeleeBattle.class.getSimpleName() + " ";
	
	private BattleResultHandler helper;
	
	/**
	 * Starts at 0, which draw and onTouchEvent treat as the loading screen with only the help icon
	 * and return button active.
	 */
	byte phase = 0; // 2 - rank; 3 - replay; 4 - result
	
	/**
	 * restoreState sets it back to 0, and draw calls init while it is 0, so each show rebuilds
	 * images and widgets on the next frame.
	 */
	private byte state; // 0 - preload; 1 - complete
	
	Paint paint;
	int textHeight;
	
	
	/**
	 * Countdowns shorter than this (10 s) are not created by scheduleSignUp or scheduleEnd.
	 */
	static long minCountdown = 10000;
	/**
	 * Id of the last battle log requested by fetchBattleLog.
	 */
	long logId;
	BattleRecordItem currentReport;
	private MeleeBattle(Context con) {
		super(con);		
	}
	/**
	 * Turns an "H:M:S" string into epoch milliseconds for that clock time on the current GMT+8
	 * date, using server time to pick the day; null or empty input returns 0. The string needs at
	 * least three fields.
	 */
	private static long getMillis(String str_time) {
		long milli = 0;
		if (str_time != null && !str_time.equals("")) {
			// 大乱斗的时间直接按照北京时间来计算
			// 1.分割时间为时 分 秒
			int[] n_time = GameUtil.splitToInts(str_time,
					":");
			// For "20:30:05" this is 20*3600 + 30*60 + 5 = 73,805 seconds; the largest valid
			// value, 86,399, times 1000 still fits in an int.
			int second = n_time[0] * 60 * 60 + n_time[1] * 60 + n_time[2];
			// 这个time是从1970年起到现在的毫秒数
			TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
			// Clearing hour, minute, second and millisecond in a GMT+8 calendar gives that day's
			// midnight there, whatever the device's own time zone is.
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(GameData.getServerTime());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			milli = cal.getTimeInMillis() + (second * 1000);

		} else {
			DebugLog.print(logTag + "getMillis(String str_time) str_time为空");
		}
		return milli;
	}
	
	/**
	 * Reuses the existing instance when there is one; restoreState sets state back to 0, so the
	 * next draw runs init again even for a reused panel.
	 */
	public static MeleeBattle show(final Context context) {
		if (instance == null){
			instance = new MeleeBattle(context);
		}
		
		instance.restoreState();
		
		instance.setClosed(false);
		instance.setActive(true);
		return instance;
	}

	
	/**
	 * Builds the request as short 2001, the user id in modified UTF-8 (empty when unknown), then
	 * the 64-bit log id; battleType goes to the response helper and loading blocks touches while
	 * the request is out.
	 */
	void fetchBattleLog(long logId, int battleType) {
		try {
			this.logId = logId;
			loading = true;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			short op_code = 2001;
			output.writeShort(op_code);
			// 发送该op_code 用来添加监听
			output.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			// 日志编号
			output.writeLong(logId);
			NetResponseListener2 helper = new NetResponseListener2(this);
			helper.setBattleType(battleType);
			String logMsg = "获取战斗日志：" + " 日志ID = " + logId
					+ " 请求编号：" + op_code;
			DebugLog.print(logTag + "获取大乱斗的战斗信息" + logMsg);
			NetRequest.send(2001, buffer.toByteArray(), helper, logMsg,true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Formats the time left until a target as HH:MM:SS against server time, or returns null when
	 * nothing is left. Example: 3,725,000 ms left gives 3,725 s, so 1 h, 2 min, 5 s and
	 * "01:02:05"; hours are not capped, so 125 h prints as "125".
	 */
	public String formatCountdown(long time) {
		long timeToEnd = time - GameData.getServerTime();
		int sec = (int) ((timeToEnd / 1000) % 60);
		int min = (int) (timeToEnd / 1000 / 60) % 60;
		int hour = (int) (timeToEnd / 1000 / 60 / 60);
		String name = null;
		if (timeToEnd > 0) {
			if (hour >= 10) {
				name = hour + ":";
			} else {
				name = "0" + hour + ":";
			}
			if (min >= 10) {
				name += min + ":";
			} else {
				name = name + "0" + min + ":";
			}
			if (sec >= 10) {
				name += sec;
			} else {
				name = name + "0" + sec;
			}
		}
		return name;
	}

	/**
	 * Folder prefix for the files saveBattleLog writes.
	 */
	public static String logDirectory = "/superbattle_log/";

	/**
	 * File-name prefixes passed to ActionLogger by saveLog for type 1 and type 2 entries.
	 */
	public static String battleLogKey = "spblogbatt";
	public static String rankLogKey = "spblogrank";
	
   /**
    * Writes one entry through ActionLogger with the prefix picked by type; any type other than 1
    * or 2 writes nothing.
    */
   public void saveLog(String string, int type /* 1 - battle, 2 - rank*/) {
	   if (type == 1) {
		   ActionLogger.logToFileWithPrefix(battleLogKey, 0, 0, string, false);
	   } else if (type ==2) {
		   ActionLogger.logToFileWithPrefix(rankLogKey, 0, 0, string, false);
	   }
   }
	/**
	 * Writes the text to a new folder named by the current time in milliseconds, e.g.
	 * "/superbattle_log/<millis>/name.txt", so repeated saves of the same name land in separate
	 * folders.
	 */
	public static void saveBattleLog(String fileName, String battleLog) {
		String filename = logDirectory + System.currentTimeMillis() + "/"
				+ fileName + ".txt";
		FileUtil.writeText(filename, battleLog);
		DebugLog.print(logTag + "保存的战斗记录的文件夹名字:" + logDirectory
				+ System.currentTimeMillis() + "/" + fileName);
	}

	/**
	 * Appends one report row, creating the list first with the same geometry buildWidgets uses
	 * when none exists yet; a null row is only logged.
	 */
	void addToLog(BattleRecordItem batReItem_src) {
		DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)开始");
		if (logList == null) {
			DebugLog.print(logTag
					+ "addToGlvLog(BatReItem batReItem_src) gllistview_log == null");
			logList = new ButtonListener(
					getContext());
			logList.setPosition(originX + 232,
					originY + 103);
			logList.setSpacing(10);
			logList.setRowHeight(30);
			logList.setSize(555
					, 300);
			logList.setSelectedIndex(0);
		} else {
			DebugLog.print(logTag
					+ "addToGlvLog(BatReItem batReItem_src) gllistview_log != null");
		}
		if (batReItem_src == null) {
			DebugLog.print(logTag
					+ "addToGlvLog(BatReItem batReItem_src)batReItem_src==null");
		} else {
			DebugLog.print(logTag + "==gllistview_log.getItemCount():"
					+ logList.getItemCount() + "==num_logMax:" + logMax);
			// Example with logMax 5 and five rows: row 0 is released and removed, leaving four,
			// and the new row goes in at index 4, the end, so the list keeps the newest five.
			if (logList.getItemCount() >= logMax) {
				// 列表已满时移除最早的一条
				BattleRecordItem temp = (BattleRecordItem) logList.getItem(0);
				if (temp != null) {
					temp.release();
				}
				logList.removeItem(logList.getItem(0));
				logList.insertItem(logMax - 1, batReItem_src);
			} else {
				logList.addItem((Widget) batReItem_src);
			}
			DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)结束");
		}
	}

	/**
	 * Returns a new array rather than changing the one passed in, so the caller has to store the
	 * result; a null report returns the input unchanged and a null array gives a one-element
	 * array.
	 */
	BattleReportInfo[] addToArray(BattleReportInfo[] reports, BattleReportInfo report) {
		DebugLog.print(logTag
				+ "BattleReportInfor[] addToArr(BattleReportInfor[] arr_dst, BattleReportInfor battleRe_temp)");
		if (report == null) {
			DebugLog.print(logTag + "更新战报的数组battleRe_temp == null");
		} else if (reports == null) {
			reports = new BattleReportInfo[]{report};
			DebugLog.print(logTag + "arr_dst == null battleRe_temp != null");
		} else {
			BattleReportInfo[] result;
			// Example with logMax 3: [a, b] plus c gives [a, b, c], and [a, b, c] plus d shifts
			// everything down one place to give [b, c, d].
			if (reports.length < logMax) {
				result = new BattleReportInfo[reports.length + 1];
				System.arraycopy(reports, 0, result, 0, reports.length);
				result[result.length - 1] = report;
				DebugLog.print(logTag + "arr_dst.length < num_logMax battleRe_temp != null");
			} else {
				// 数组已满时丢弃最早的一条
				result = new BattleReportInfo[reports.length];
				System.arraycopy(reports, 1, result, 0, reports.length - 1);
				result[reports.length - 1] = report;
				DebugLog.print(logTag + "arr_dst.length >= num_logMax battleRe_temp != null");
			}
			DebugLog.print(logTag
					+ "addToArr(BattleReportInfor[] arr_dst, BattleReportInfor battleRe_temp) 结束");
			reports = result;
		}
		return reports;
	}
	
	/**
	 * Tears down all event state: the positive and negated image groups, the static schedule, the
	 * instance's views and rank rows, and the four melee reward counters in GameData.
	 */
	public void reset() {

		App.getInstance().getImageCache().releaseGroup(getWindowId());
		
		App.getInstance().getImageCache().releaseGroup(- getWindowId());
		App.getInstance().getImageCache().releaseGroup(getWindowId());
		App.getInstance().getImageCache().releaseGroup(- getWindowId());
		
		clearBattleData();
		
		if (instance != null) {
			instance.release();
			
			for (int i = 0; instance.rankView != null && instance.rankView.getItems() != null && i < instance.rankView.getItemCount(); i++) {
				KillRankingItem rank = (KillRankingItem)instance.rankView.getItems().get(i);
				if (rank != null) {
					rank.release();
				}
			}
			instance.rankView = null; 
		}

		rankInfos = null;
		battleReports = null;
		GameData.getInstance().meleePrestige = 0;
		GameData.getInstance().meleeSeal = 0;
		GameData.getInstance().meleeSealTotal = 0;
		GameData.getInstance().meleePrestigeTotal = 0;
	}

	/**
	 * The help sign's animation offset: it stays in its column and bobs 2 px up every other 8
	 * frames, so the icon button and its image move together.
	 */
	static int offsetX() {
		return 0;
	}

	static int offsetY() {
		// With frameCounter 0 to 7 the offset is 0, with 8 to 15 it is -2, then it repeats every
		// 16 frames.
		return (CityScene.frameCounter / 8) % 2 == 0 ? 0 : -2;
	}

	/**
	 * Image cache group key: loadImages files the background under the negated id and the other
	 * images under this id, so release can drop the background group on its own.
	 */
	public static int getWindowId() {
		return 1057;
	}

	/**
	 * Starts the end countdown for the time left until battleTimes[3]; callers check battleTimes
	 * for null before calling.
	 */
	private static void scheduleEnd() {
		long timeDelta = battleTimes[3] - GameData.getServerTime();
		if (timeDelta < minCountdown) {
			DebugLog.print(logTag + "大乱斗一结束 倒计时时间小于:" + minCountdown);
		} else {
			endTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()),
					timeDelta, new BrawlEndCallback());
			DialogManager.getInstance().addCountdown(endTimer);
		}
	}

	/**
	 * Empties the schedule array before dropping it, so any holder of the same array reference
	 * also sees zeros.
	 */
	static void clearBattleData() {
		logMax = 0;
		if (battleTimes != null) {
			battleTimes[0] = 0L;
			battleTimes[1] = 0L;
			battleTimes[2] = 0L;
			battleTimes[3] = 0L;
			battleTimes = null;
		}
		startOffset = 0L;
		signUpTimer = null;
		killInfo = null;
	}

	/**
	 * Reads "/data/spb.txt" and pulls limits and offsets from its "conf:" to "confEnd" section,
	 * the kill table, and the "spdtime:" schedule table, then keeps the event that is current by
	 * server time in battleTimes.
	 */
	public static void loadConfig() {
		
		String str_data = GameUtil.readFile("/data/spb.txt");
		String configStr = "";
		if (str_data != null) {
			configStr = GameUtil.substringBetween(str_data, "conf:", "confEnd");
		}
		logMax = GameUtil.getInt(configStr, "logmax");
		endKillAward = GameUtil.getInt(configStr, "endkillaw");
		rewardMax = GameUtil.getInt(configStr, "reawmax");

		if (str_data != null) {
			// A missing file leaves killInfo and the time table null, which in turn leaves
			// battleTimes null.
			killInfo = GameUtil.parseTable(str_data, "killinfor:", "end", null, "\t");
		}

		startOffset = GameUtil.parseLong(GameUtil.getString(configStr, "timel")) * 60 * 1000;
		 
		endOffset = GameUtil.parseLong(GameUtil.getString(configStr, "timee")) * 1000;

		// 读取时间的信息
		String[][] arr2_timeInfor = null;

		// 读取战斗的时间
		if (str_data != null) {
			arr2_timeInfor = GameUtil.parseTable(str_data, "spdtime:", "end", null, "\t");
		}

		DebugLog.printStringMatrix(arr2_timeInfor, "脚本读取的时间信息" + "str_time"
				+ logTag);

		long[][] timeLong = null;
		timeLong = getBattleTimeInfor(arr2_timeInfor);

		battleTimes = findCurrentTime(timeLong);
	}

	/**
	 * Builds one four-value row per schedule line: column 1 is the sign-up start and column 2 the
	 * event start, both through getMillis. Example: start 20:00, startOffset 30 min and endOffset
	 * 60 s set both index 1 and index 3 to 20:29:00.
	 */
	private static long[][] getBattleTimeInfor(String[][] arr2_timeInfor) {
		long[][] timeLong = null;
		if (arr2_timeInfor != null) {
			timeLong = new long[arr2_timeInfor.length][];
			for (int i = 0; i < arr2_timeInfor.length; i++) {
				timeLong[i] = new long[4];
				timeLong[i][0] = getMillis(arr2_timeInfor[i][1]);
				timeLong[i][2] = getMillis(arr2_timeInfor[i][2]);
				timeLong[i][1] = timeLong[i][2] + startOffset - endOffset;
				timeLong[i][3] = timeLong[i][2] + startOffset - endOffset;

			}
		} else {
			DebugLog.print(logTag
					+ "getBattleTimeInfor(String[][] arr2_timeInfor) 中arr2_timeInfor==null");
		}
		return timeLong;
	}

	/**
	 * Get-or-create without showing the panel, for the login's push-listener registration.
	 */
	public static MeleeBattle getInstance(final Context context) {
		if (instance == null) {
			instance = new MeleeBattle(context);
		}
		return instance;
	}

	/**
	 * Returns the shared panel without creating it, so it is null until show or getInstance has
	 * run.
	 */
	public static MeleeBattle peekInstance() {
		return instance;
	}

	/**
	 * Does nothing once the player has joined. Before sign-up opens it starts the end countdown
	 * and a sign-up countdown; while sign-up is open it starts the end countdown, posts a notice
	 * and shows function 57 on the power panel. Comparisons are strict, so at exactly
	 * battleTimes[0] neither branch runs.
	 */
	public static void scheduleSignUp() {
		if (!GameData.getInstance().meleeJoined) {
			if (battleTimes != null && GameData.getServerTime() < battleTimes[0]) {

				MeleeBattle.scheduleEnd();

				DebugLog.print(logTag + "大乱斗报名还没有开始");
				long timeDelta = battleTimes[0] - GameData.getServerTime();
				if (timeDelta < minCountdown) {
					DebugLog.print(logTag + "大乱斗报名还没有开始 倒计时时间小于:"
							+ minCountdown);
				} else {
					MeleeBattle.signUpTimer = new Countdown(
							Objects.requireNonNull(DialogManager
									.getInstance()), timeDelta,
							new BrawlSignUpCallback());
					DialogManager.getInstance()
							.addCountdown(MeleeBattle.signUpTimer);
				}

			} else if (battleTimes != null
					&& GameData
							.getServerTime() > battleTimes[0] && GameData
							.getServerTime() < battleTimes[1]) {

				MeleeBattle.scheduleEnd();

				DebugLog.print(logTag + "大乱斗预报名已开始，并且报名没有结束");

				MessageManager2.getInstance()
						.addNoticeSimple(
								"大乱斗参赛",
								"大乱斗可以参赛啦",
								57,
								GameData.getServerTime(),
								MessageManager2.TYPE_PRIVATE);

				PowerPanel.getCurrent()
						.setFunctionVisible(
								57,
								true);

			}
		}

	}

	/**
	 * True only while server time is strictly between battleTimes[0] and battleTimes[1]; false
	 * whenever battleTimes is null.
	 */
	public boolean isInBattle() {

		return battleTimes != null
				&& battleTimes[0] < GameData.getServerTime()
				&& GameData.getServerTime() < battleTimes[1];
	}

	/**
	 * Applies any ranking GameData is holding and then clears it there, so each pending ranking is
	 * applied once; with none pending the current rank list stays.
	 */
	public void restoreState() {
		refleshGlvRanking(GameData.getInstance().meleeRanking);
		GameData.getInstance().meleeRanking = null;
		state = 0;
	}
	
	private void tick() {
	}

	/**
	 * Created on first call and the same handler is returned after that.
	 */
	public BattleResultHandler getSocketListener() {
		if (helper == null) {
			helper = new BattleResultHandler(this);
		}
		return helper;
	}
	
	/**
	 * Gray join images are loaded from the same files as the normal ones, and draw switches
	 * between them once sign-up has closed.
	 */
	private void loadImages() {
	
		background = ImageLoader.load("/ui/dldbg.jpg", - getWindowId());
		
		returnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getWindowId());
		returnPressImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getWindowId());
		closeImage = ImageLoader.load("/btn/menu_close.png", getWindowId());
		closePressImage = ImageLoader.load("/btn/menu_closepress.png", getWindowId());
		
		helpImage1 = ImageLoader.load("/ui/menu_help01.png", getWindowId());
		helpImage2 = ImageLoader.load("/ui/menu_help02.png", getWindowId());

		tabPressImage =ImageLoader.load("/btn/menu_btn01press.png",getWindowId());
		tabImage = ImageLoader.load("/btn/menu_btn01.png",getWindowId());
		
		swIcon= ImageLoader.load("/ui/menu_icon_sw.png",getWindowId());
		ylIcon =ImageLoader.load("/ui/menu_icon_yl.png",getWindowId());
		
		joinImage = ImageLoader.load("/btn/menu_btn_join.png", getWindowId());
		joinPressImage = ImageLoader.load("/btn/menu_btn_joinpress.png", getWindowId());
		
		joinImageGray = ImageLoader.loadGray("/btn/menu_btn_join.png", getWindowId(), true);
		joinPressImageGray = ImageLoader.loadGray("/btn/menu_btn_joinpress.png", getWindowId(), true);
		cornerBg = CommonUtil.loadImage(null, "/sys/menu_bg10.png", 10, false);
		
		// Centres the background: a 1280 px screen with an 800 px background gives originX = 240.
		if (background != null) {
			originX = (Graphics.getScreenWidth() - background.getWidth()) / 2;
			originY = (Graphics.getScreenHeight() - background.getHeight()) / 2;
		}
	}

	/**
	 * 创建按钮、战报列表和排名列表
	 */
	private void buildWidgets() {
		// Created once and shared by all text drawing; draw code that changes its colour or size
		// sets it back to white at 15 px afterwards.
		if (paint == null) {
			paint = GameUtil.createPaint();
			paint.setAntiAlias(true);
			paint.setTextSize(15);
			paint.setFakeBoldText(true);
	 		paint.setColor(0xffffffff);
	 		textHeight = GameUtil.getFontHeight(paint);
		}
		
		// All five buttons are created together behind this one check; release sets closeButton to
		// null, so the next init creates all of them again.
		if (closeButton == null) {
			closeButton = new Button2(getContext());
			closeButton.setPressedImage(closePressImage);
			closeButton.setImage(closeImage);
			closeButton.setListener(this);
			
			returnButton = new Button2(getContext());
			returnButton.setPressedImage(returnPressImage);
			returnButton.setImage(returnImage);
			returnButton.setListener(this);
			
			backButton = new Button2(getContext());
			backButton.setPressedImage(tabPressImage);
			backButton.setImage(tabImage);
			backButton.setText("返回");
			backButton.setListener(this);
			
			helpIcon = CommonUtil.createListView(getContext(), helpIcon, helpImage2);
			helpIcon.setAnimated(true);
			helpIcon.setListener(this);
			
			joinButton = new Button2(getContext());
			joinButton.setListener(this);
		}
		
		// Rebuilds the report list from battleReports on every init, releasing the old rows first;
		// null entries are skipped.
		if (battleReports != null) {
			if (logList != null) {
				for (int i = 0; logList != null && logList.getItems() != null && i < logList.getItemCount(); i++) {
					BattleRecordItem log = (BattleRecordItem)logList.getItems().get(i);
					if (log != null) {
						log.release();
					}
				}
			}
			logList = null;
			DebugLog.print(logTag
					+ "addToGlvLog(BatReItem batReItem_src) gllistview_log == null&& arr_battleRe != null arr_battleRe.length:"
					+ battleReports.length);
			logList = new ButtonListener(getContext());
			logList.setPosition(originX + 232,
					originY + 103);
			logList.setSpacing(10);
			logList.setRowHeight(30);

			logList.setSize(555
					, 300);
			logList.setSelectedIndex(0);
			for (int i = 0; i < battleReports.length; i++) {
				if(battleReports[i]!=null){
					BattleRecordItem batReItem = new BattleRecordItem(
							this, getContext(),
							battleReports[i].logId,
							battleReports[i].battleType,
							battleReports[i].attacker,
							battleReports[i].defender,
							battleReports[i].result,
							battleReports[i].time,
							battleReports[i].reward);
					logList.addItem((Widget) batReItem);
				}
			}
		} else if(battleReports==null){
			DebugLog.print(logTag +"arr_battleRe==null");	
		}

		// Built only when no rank list exists yet, so a list set up earlier by restoreState is
		// kept.
		if (rankView == null && rankInfos != null) {
			rankView = new ButtonListener(getContext());
			rankView.setPosition(originX,
					originY + 73);
			rankView.setSpacing(5);
			rankView.setSize(205, 390);
			rankView.setSelectedIndex(0);
			for (int i = 0; rankInfos != null && i < rankInfos.length; i++) {
				if(rankInfos[i]!=null){
					KillRankingItem killItem = new KillRankingItem(this,
							getContext(),
							rankInfos[i].id,
							rankInfos[i].camp,
							rankInfos[i].roleFlag,
							rankInfos[i].name,
							rankInfos[i].killCount
							);
					rankView.addItem((Widget) killItem);
				}
			}
		}
	
	}

	/**
	 * Builds up to three rows from an array of per-player arrays laid out as [id, name, camp,
	 * flag, kills]; missing fields stay 0 or "", and the fields are reset for each row so a short
	 * row does not reuse the previous one's values. A JSONException keeps the rows added before
	 * it.
	 */
	void refreshRankPreview(JSONArray jsRanks) {
		resultList = null;
		resultList = new ButtonListener(
				getContext());
		resultList.setPosition(originX,
				originY + 73);
		resultList.setSpacing(5);
		resultList.setSize(205, 390);
		resultList.setSelectedIndex(0);
		String name = "";
		int num_kill = 0;
		int num_id = 0;
		int flag_role = 0;
		int num_c = 0;
		try {
			// 只显示前三名
			for (int i = 0; jsRanks != null && i < jsRanks.length()
					&& i < 3; i++) {

				JSONArray rankInfo = jsRanks.getJSONArray(i);
				num_id = 0;
				name = "";
				num_c = 0;
				flag_role = 0;
				num_kill = 0;
				for (int j = 0; rankInfo != null && j < rankInfo.length(); j++) {
					if (j == 0) {
						num_id = rankInfo.optInt(j);
					} else if (j == 1) {
						name = rankInfo.optString(j);
					} else if (j == 3) {
						flag_role = rankInfo.optInt(j);
					} else if (j == 2) {
						num_c = rankInfo.optInt(j);
					} else if (j == 4) {
						num_kill = rankInfo.optInt(j);
					}

				}
				DebugLog.print(logTag + "编号num_id:" + num_id + "连杀num_kill"
						+ num_kill);
				KillRankingItem killItem = new KillRankingItem(this,
						getContext(), num_id,
						num_c, flag_role, name,
						num_kill);
				resultList.addItem((Widget) killItem);

			}
		} catch (JSONException e) {
			DebugLog.print(logTag
					+ "refleshGlvRankingNRT(String str_data) 报异常");
			e.printStackTrace();
		}

	}

	/**
	 * A null array leaves the ranking as it is. Otherwise old rows are released, rankView is
	 * rebuilt, and rankInfos is sized to the whole array but only its first three slots are
	 * filled; buildWidgets skips the null slots. An empty array leaves rankInfos null and the list
	 * empty.
	 */
	final void refleshGlvRanking(JSONArray jsRanks) {

		if (jsRanks != null) {
			for (int i = 0; rankView != null && rankView.getItems() != null && i < rankView.getItemCount(); i++) {
				KillRankingItem killItem = (KillRankingItem)rankView.getItems().get(i);
				if (killItem != null) {
					killItem.release();
				}
			}
			
			rankInfos = null;
			
			rankView = null;
			rankView = new ButtonListener(getContext());
			rankView.setPosition(originX,
					originY + 73);
			rankView.setSpacing(5);
			rankView.setSize(205, 390);
			rankView.setSelectedIndex(0);
			String name = "";
			int num_kill = 0;
			int num_id = 0;
			int flag_role = 0;
			int num_c = 0;
			try {
				if (jsRanks != null && jsRanks.length() > 0) {
					rankInfos = new RankInfo[jsRanks.length()];
				}
				// 只显示前三名
				for (int i = 0; jsRanks != null && i < jsRanks.length() && i < 3; i++) {

					JSONArray rankInfo = jsRanks.getJSONArray(i);
					num_id = 0;
					name = "";
					num_c = 0;
					flag_role = 0;
					num_kill = 0;
					for (int j = 0; rankInfo != null && j < rankInfo.length(); j++) {
						if (j == 0) {
							num_id = rankInfo.optInt(j);
						} else if (j == 1) {
							name = rankInfo.optString(j);
						} else if (j == 2) {
							num_c = rankInfo.optInt(j);
						}  else if (j == 3) {
							flag_role = rankInfo.optInt(j);
						} else if (j == 4) {
							num_kill = rankInfo.optInt(j);
						}

					}
					DebugLog.print(logTag + "编号num_id:" + num_id + "连杀num_kill"
							+ num_kill);
					KillRankingItem killItem = new KillRankingItem(this,
							getContext(), num_id,
							num_c, flag_role,  name,
							num_kill);
					RankInfo rankInfoItem = new RankInfo(this, num_id,
							num_c, flag_role, name,
							num_kill
							);
					rankInfos[i] = rankInfoItem;
					rankView.addItem((Widget) killItem);

				}
			} catch (JSONException e) {
				DebugLog.print(logTag
						+ "refleshGlvRanking(String str_data) 报异常");
				e.printStackTrace();
			}

		}
		
	
	}

	/**
	 * Before battleTimes[2] it counts down to the start, between [2] and [3] to the end, and in
	 * any other case shows the ended text and drops statusView. The label is drawn in red and
	 * statusView is placed right after its measured width.
	 */
	private void drawCountdown(GL10 gl, int x, int y) {
		String label = null;
		if (battleTimes != null && GameData.getServerTime() < battleTimes[2]) {
			label = "距离比赛开始还有 "
					+ formatCountdown(battleTimes[2]);
		} else if (battleTimes != null && battleTimes[2] < GameData
				.getServerTime() && GameData
						.getServerTime() < battleTimes[3]) {
			label = "距离比赛结束还有 "
					+ formatCountdown(battleTimes[3]);
		} else {
			statusView = null;
			label = "比赛已结束！";
		}
		paint.setColor(0xffde2c06);
		Graphics.get(gl).drawString(gl, label, x, y, 20,
				paint);
		x += CommonUtil.getTextWidth(paint, label);			//倒计时剩余时间，秒倒计时
		
		if (statusView != null) {
			statusView.draw(gl, paint, x, y);
		}
		paint.setColor(0xffffffff);
	}

	@Override
	public void draw(GL10 gl) {
		
		// Runs once after each show; init sets state to 1 before returning.
		if (state == 0) {
			// 初始化控件 状态设置为complete
			init();
		}

		if (state == 1) {

			if (phase == 2) {

				tick();

				// 背景
				if (background != null) {
					background.draw(gl, originX, originY,
							20);
				}
				// 倒计时
				drawCountdown(gl, originX + 230, originY + 30);
				
				// 参赛的按钮
				if (battleTimes != null && battleTimes[0] < GameData.getServerTime() && GameData.getServerTime() < battleTimes[3]) {

						if (!GameData.getInstance().meleeJoined) {	//未参加此次大乱斗
							
							int createPointX = originX+653;
							int createPointY = originY+390;
							if (battleTimes != null && GameData.getServerTime() < battleTimes[1]) {	//比赛报名阶段
								joinButton.setImage(joinImage);
								joinButton.setPressedImage(joinPressImage);
							} else {
								joinButton.setImage(joinImageGray);
								joinButton.setPressedImage(joinPressImageGray);
							}							
							joinButton.setPosition(createPointX, createPointY);	
							joinButton.draw(gl);
						} else {
							paint.setTextSize(30);
							paint.setColor(0xfff00000);
							int px = originX + 717;
							int py = originY + 423;
							Graphics.get(gl).drawString(gl, "已参战", px, py, 3, paint);
							paint.setColor(0xffffffff);
							paint.setTextSize(15);
						}
					} else { //非正常状况按钮灰化

						joinButton.setImage(joinImageGray);
						joinButton.setPressedImage(joinPressImageGray);
						
						int createPointX = originX+653;
						int createPointY = originY+390;
						joinButton.setPosition(createPointX, createPointY);					
						joinButton.draw(gl);
						
					}
			
					// 结算的面板，声望，印鉴
					int convertorRewardPointX = originX+317;
					int convertorRewardPointY = originY+407;
					// 本次活动获得的声望显示
					Graphics.get(gl).drawString(gl, ""+GameData.getInstance().meleePrestige, convertorRewardPointX, convertorRewardPointY, 3, paint);

					convertorRewardPointX = originX+317;
					convertorRewardPointY = originY+437;
					// 本次活动获得的印鉴显示
					Graphics.get(gl).drawString(gl, ""+GameData.getInstance().meleeSeal, convertorRewardPointX, convertorRewardPointY, 3, paint);
								
					String sw = "本次活动累计获得";
					int swPointX = originX+490;			//本次活动声望获得累计												
					int swPointY = originY+407;			
					Graphics.get(gl).drawString(gl, sw, swPointX, swPointY, 10, paint);
					
					// Each total row is laid out as label, a 10 px gap, the icon, then another 10
					// px gap plus the icon width before the number.
					swPointX += 10;										//调整位置
					swIcon.draw(gl, swPointX, swPointY, 6);	//绘制累计声望icon
					
					swPointX += swIcon.getWidth() + 10;											//调整位置
					Graphics.get(gl).drawString(gl, ""+GameData.getInstance().meleePrestigeTotal, swPointX, swPointY, 6, paint);
					//印鉴累计显示
					String yl ="本次活动累计获得";
					int ylPointX = originX+490;
					int ylPointY = originY+437;
					Graphics.get(gl).drawString(gl, yl, ylPointX, ylPointY, 10, paint);
					
					ylPointX += 10;
					ylIcon.draw(gl, ylPointX, ylPointY, 6);
					ylPointX += ylIcon.getWidth() + 10;
					Graphics.get(gl).drawString(gl, ""+GameData.getInstance().meleeSealTotal, ylPointX, ylPointY, 6, paint);
		
					if (rankView != null) {
						rankView.draw(gl);
					}
					
					if (logList != null) {
						logList.draw(gl);
					}

					// 帮助

					int helpX = originX + 550;
					int helpY = originY + 40;
					
					int helpIconX = offsetX() + helpX - helpImage2.getWidth() / 2;	//帮助按钮动画偏移
					int helpIconY = offsetY() + helpY - helpImage2.getHeight() / 2;
					helpIcon.setPosition(helpIconX, helpIconY);
					helpIcon.draw(gl);
					
					helpImage1.draw(gl, helpX + offsetX(), helpY + offsetY(), 3);

					/*--------------------返回按钮的显示------------------*/
					

					int returnX =background != null? originX + background.getWidth()
							- returnButton.getWidth()- 17 : 0;// 绘制返回按钮
					int returnY = originY + 17;		//返回按钮边界
					
					returnButton.setPosition(returnX, returnY);
					returnButton.draw(gl);
					
					if(dialog != null){
						dialog.draw(gl);
						if(dialog.state == 2 && backButton != null && backButton.isVisible()){
							backButton.draw(gl);
						}
					}

			} else if (phase == 3) {
				
				// Shows the replay once it exists; until then the scene's main animation is
				// stretched to fill the screen with the loading text on top, e.g. a 400 px wide
				// frame on an 800 px screen gives scaleX 2.0.
				if (replayView != null) {
					replayView.draw(gl);		//回放页面的绘制
				} else if (CityScene.getInstance().mainAnim != null) {	
					CityScene.getInstance().mainAnim.setFrame(0);
					// Index 2 and 3 of the bounds are used as the frame width and height.
					short[] bounds = CityScene.getInstance().mainAnim.getBounds();
					if (bounds != null) {
						short width = bounds[2];
						short height = bounds[3];
						float scaleX = (float)Graphics.getScreenWidth() / (float)width;
						float scaleY = (float)Graphics.getScreenHeight() / (float)height;
						CityScene.getInstance().mainAnim.draw(gl, scaleX, 
								scaleY);
					} else {
						CityScene.getInstance().mainAnim.draw(gl);
					}
					CityScene.getInstance().drawWaitText(gl, "加载中", false);
				}
				
			} else if (phase == 4) {
				
				if (background != null) {
					background.draw(gl, originX, originY,
							20);
				}
				drawCountdown(gl, originX + 420, originY + 203);
			
			
				synchronized (instance) {
					if (resultList != null) {
						resultList.draw(gl);
					}
					
				}				
			
				/*--------------------帮助的显示------------------*/
		
				int helpX1 = originX + 550;
				int helpY1 = originY + 40;
				
				int helpIconX1 = offsetX() + helpX1 - helpImage2.getWidth() / 2;	//帮助按钮动画偏移
				int helpIconY1 = offsetY() + helpY1 - helpImage2.getHeight() / 2;
				helpIcon.setPosition(helpIconX1, helpIconY1);
				helpIcon.draw(gl);
				
				helpImage1.draw(gl, helpX1 + offsetX(), helpY1 + offsetY(), 3);
		
				/*--------------------返回按钮的显示------------------*/
				
		
				int cloneX2 =background != null? originX + background.getWidth()
						- returnButton.getWidth()- 17 : 0;// 绘制返回按钮
				int cloneY2 = originY + 17;		//返回按钮边界
				
				returnButton.setPosition(cloneX2, cloneY2);
				returnButton.draw(gl);
							
			
			if (dialog != null) {
				dialog.draw(gl);
				if (dialog.state == 2
						&& backButton != null && backButton.isVisible()) {
					backButton.draw(gl);
					}	
				}				
			 } else {
				// Any other phase is the loading screen, with only the background, the wait text,
				// the help icon and the return button.
				if (background != null) {
					background.draw(gl, originX, originY,
							20);
				}	

				CityScene.getInstance().drawWaitText(gl, "加载中", false);
				
				/*--------------------帮助的显示------------------*/
		
				int helpX = originX + 550;
				int helpY = originY + 40;
				
				int helpIconX = offsetX() + helpX - helpImage2.getWidth() / 2;	//帮助按钮动画偏移
				int helpIconY = offsetY() + helpY - helpImage2.getHeight() / 2;
				helpIcon.setPosition(helpIconX, helpIconY);
				helpIcon.draw(gl);
				
				helpImage1.draw(gl, helpX + offsetX(), helpY + offsetY(), 3);
		
				/*--------------------返回按钮的显示------------------*/
				
		
				int returnX =background != null? originX + background.getWidth()
						- returnButton.getWidth()- 17 : 0;// 绘制返回按钮
				int returnY = originY + 17;		//返回按钮边界
				
				returnButton.setPosition(returnX, returnY);
				returnButton.draw(gl);
				
				
			}
		} 
	}

	// 依次把触摸事件交给各控件，直到有控件处理为止
	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		// When visible this handler always returns true, so touches stop here even while loading
		// or when no widget took them.
		if (!isVisible()) {
			return false;
		}
		if (!loading)
		{
			if (phase == 2)
			{
				if (dialog != null) {
					if (backButton != null && backButton.onTouchEvent(motion)){
					}else if(dialog != null && dialog.onTouchEvent(motion)){
		
					}
					
					return true;
				} else {
					
					// The first widget that takes the touch ends the chain; a player who has
					// joined never reaches joinButton.
					if (rankView != null && rankView.onTouchEvent(motion)) {

					} else if (logList != null && logList.onTouchEvent(motion)) {

					} else if (helpIcon != null && helpIcon.onTouchEvent(motion)) {

					} else if (returnButton != null && returnButton.onTouchEvent(motion)) {

					} else if (GameData.getInstance().meleeJoined) {

					} else if (joinButton != null
							&& joinButton.onTouchEvent(motion)) {

					}

				}
			} else if (phase == 3) {
				// During replay only the replay view gets touches.
				if (replayView != null && replayView.onTouchEvent(motion)) {
	
				}
				
			} else if (phase == 4) {
	
				if (dialog != null) {
					if (backButton != null && backButton.onTouchEvent(motion)) {
					

					} else if (dialog != null && dialog.onTouchEvent(motion)) {

					}
					
					return true;
				} else if (helpIcon != null && helpIcon.onTouchEvent(motion)) {

				} else if (returnButton != null && returnButton.onTouchEvent(motion)) {

				} else if (resultList != null && resultList.onTouchEvent(motion)) {

				}
			} else {

				if (helpIcon != null && helpIcon.onTouchEvent(motion)) {

				} else if (returnButton != null && returnButton.onTouchEvent(motion)) {

				}
			}
		}
		
		return true;
	}
	
	/**
	 * Sends request 2004 carrying only the user id, and blocks touches through loading until the
	 * reply is handled.
	 */
	private void requestRankList()	{
		try {
			loading = true;
			ByteArrayOutputStream byteS = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(byteS);
			short op_code = 2004;
			dos.writeShort(op_code);
			// 加入op_code 用来添加监听
			// 发送验证的明文
			dos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			String logMsg = logTag + "获取乱斗的排名信息";
			DebugLog.debug("获取乱斗的排名信息", logMsg);
			NetRequest.send(2004, byteS.toByteArray(), new NetResponseListener2(
					this), logMsg,true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Sends request 2002 carrying only the user id; joinButton's click is the only caller shown.
	 */
	private void requestJoin() {
		try {
			loading = true;
			ByteArrayOutputStream byteS =new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(byteS);								
			short op_code = 2002;
			dos.writeShort(op_code);
			
			dos.writeUTF(GameData.userId != null ? GameData.userId: "");
			String logMsg = logTag + "参加战乱斗的信息";
			DebugLog.debug("大乱斗中参战的信息", logMsg);
			NetRequest.send(2002, byteS.toByteArray(), new NetResponseListener2(this), logMsg,true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	@Override
	public void close() {

		// During sign-up, closing the phase 4 screen goes back to phase 2 instead of closing the
		// panel.
		if(phase == 4){
			// 如果该玩家刚好在报名期间,不关闭而回到排名页面
			if(isInBattle()){
				phase = 2;
				return;
			}
		}
		
		MeleeBattle.instance.setClosed(true);
		
		// Hands control back to the city scene state saved as this panel's parent, then closes
		// function 57 on the power panel before dropping resources.
		CityScene.getInstance().state = getParentState();

		PowerPanel.getCurrent().setFunctionOpen(57, false);

		release();
	}
	@Override
	public void release() {
		// Drops the background's negated image group here; the positive group goes through
		// Graphics.releaseGroup further down.
		App.getInstance().getImageCache().releaseGroup(-getWindowId());
		
		background = null;
		statusImage1 = null;
		statusImage2 = null;
		statusImage3 = null;
		statusImage4 = null;
		statusImage5 = null;
		
		closeButton = null;
		
//		除去控件
		for (int i = 0; logList != null && logList.getItems() != null && i < logList.getItemCount(); i++) {
			BattleRecordItem log = (BattleRecordItem)logList.getItems().get(i);
			if (log != null) {
				log.release();
			}
		}
		logList = null;
		
		for (int i = 0; rankView != null && rankView.getItems() != null && i < rankView.getItemCount(); i++) {
			KillRankingItem rank = (KillRankingItem)rankView.getItems().get(i);
			if (rank != null) {
				rank.release();
			}
		}
		rankView = null; 
		
		
		Graphics.releaseGroup(getWindowId());
		// The cache refresh is queued on the GL thread rather than run here, since image work has
		// to happen on that thread.
		App.getInstance().getGameView().runOnGlThread(new CacheRefreshTask(this));
	}

	@Override
	public boolean onClick(Widget widget) {
		
		// backButton is drawn and touched only while dialog is set, so dialog is expected to be
		// non-null when this runs.
		if (widget == backButton) {
			dialog.release();
			dialog = null;
		}
		if (widget == returnButton) {	//关闭当前的窗口
			close();
		}
		// Help entry 33 supplies both the title and the text shown.
		if (widget == helpIcon) {
			String title = GameData.getInstance().getHelpTitle(33);  //获取大乱斗的帮助标题
			String msg = GameData.getInstance().getHelpText(33); //获取大乱斗的帮助信息
			App.getInstance().showHelp(title, msg);
		}
		if (widget == joinButton) {
			requestJoin();
		}

		// Returns false for every widget.
		return false;
	}

	/**
	 * 加载图片、创建控件，然后进入排名页面或请求排名信息
	 */
	private void init() {
		
		// Images load before widgets because the buttons take their images, and the lists their
		// positions, from what loadImages sets.
		loadImages();

		buildWidgets();

		checkBattleStart();
		
		// Set before choosing the phase so a frame drawn while the ranking request is out does not
		// call init again.
		state = 1;

		//在报名期间显示本次活动累积获得
		if (isInBattle()) {
			phase = 2;
		} else {
			//否则请求排名
			requestRankList();
		}
	}

	private void checkBattleStart() {
	if ((rankInfos == null)
				&& (battleTimes != null)
				&& (battleTimes[0] < GameData.getServerTime()) &&
				(GameData.getServerTime() < battleTimes[3])) {
		}
	}
	
	// 取第一场还没结束的比赛，都已结束时取最后一场
	private static long[] findCurrentTime(long[][] arr_timeLong) {
		if (arr_timeLong != null) {
			long[] nowBattleArr = null;
			for (int i = 0; i < arr_timeLong.length; i++) {
				if (GameData.getServerTime() < arr_timeLong[i][3]) {
					nowBattleArr = arr_timeLong[i];
					break;
				}
			}
			if (nowBattleArr == null) {
				nowBattleArr = arr_timeLong[arr_timeLong.length - 1];
			}
			return nowBattleArr;
		}
		DebugLog.print(logTag + "getCurrentBattleTimeInfor(long[][] arr2_num_time) arr2_num_time==null");
		return null;
	}

}
