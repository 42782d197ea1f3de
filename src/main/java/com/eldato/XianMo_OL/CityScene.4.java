package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.UI.Button2;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.UiRoot;
import com.eldato.engine.GameUtil;
import com.eldato.engine.NetLog;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.MapLayer;
import com.eldato.engine.graphics.SpriteLayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;
import org.json.JSONObject;

public class CityScene {

	public int state;
	
	private MapLayer bgLayer;
	private MapLayer groundLayer;

	public MapLayer background2;
	
	public SpriteLayer layerManager;
	
	private SpriteLayer buildingLayer;
	
	private SpriteLayer decorLayer;
	
	public boolean battleActive;
	
	public boolean functionPending;
	
	public BattleData battleData;
	public boolean sceneReady;
	
	public static boolean isSceneActive;
	
	public static boolean isPaused;
	
	public static boolean isNewGame;
	
	public static boolean isSceneLoaded;
	
	/** 背景层x轴偏移 */
	private int bgOffsetX;
	public static short frameCounter;
	
	public static boolean showTouchPoint;
	
	static final String logTag = CityScene.class.getSimpleName() + " ";

	public static boolean isMusicOn = true;
	public static boolean isEffectOn = true;
	public static boolean isNetworkLogOn = true;
	public static boolean isDebugOn = true;
	public static int cityScrollOffset[] = {0,0};
	
	public CityData cityData;
	
	public Paint paint;
	
	
	/**
	 * The four flags are read in the same order WriteSet writes them, so changing either order
	 * breaks stored settings. A read failure is only printed. Flags read before it keep their new
	 * values, and the enable calls below are skipped.
	 */
	public static void ReadSet(DataInputStream dis){
		try {
			isMusicOn = dis.readBoolean();
			isEffectOn = dis.readBoolean();
			isNetworkLogOn = dis.readBoolean();
			isDebugOn = dis.readBoolean();
			NetLog.setEnabled(isNetworkLogOn);
			SoundPlayer.setEnabled(isDebugOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The field order must match ReadSet.
	 */
	public static void WriteSet(DataOutputStream dos){
		try {
			dos.writeBoolean(isMusicOn);
			dos.writeBoolean(isEffectOn);
			dos.writeBoolean(isNetworkLogOn);
			dos.writeBoolean(isDebugOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Task npcDialogData;
	public boolean bgShown;
	AchievementNew chatScript;
	public boolean awardFlag;
	
	private boolean isDrawAlphaBg;	
	
	/** 升级文本动画 */
	private Animation2 animLevelUp;	
	/** 是否在执行透明度淡出 */
	private boolean countingDown;
	/** 是否在执行透明度淡入 */
	private boolean countingUp;	
	private int alphaValue;
	private boolean isDrawAlphaFading;
	public ButtonListener awardView;
	public Button2 awardSwitch;
	public boolean awardEnabled;
	public boolean awardAvailable;
	public boolean awardExpired;
	boolean awardShown;
	byte awardState;
	boolean awardBusy;
	
	NpcTask ListenerImpl;
	
	public boolean bgBlink;
	
	public static boolean isDebugLogShow;
	boolean fading;
	private boolean animating;
	private long backgroundAlpha;
	UILayer battleHud;
	
	public CityEvent autoPath;
	private int expandX;
	private int expandY;

	public int scrollX;
	public int scrollY;
	
    boolean copyEventEnabled;


	boolean fadeIn;
	private int alphaFadeStep = 5;
	boolean animating2;
	private Animation2 animMenuEf01;
	private Animation2 acceptAni;
	private boolean alwaysRunCityEvent;
	private Animation2 animRoleLevel;
	private Animation2 animMsgEf02;
	

	private void drawAlphaBg(GL10 gl,int x, int y, int w, int h) {
		if (isDrawAlphaBg) {
			
			if (awardBusy) {
					// While awardBusy is set, a pending isDrawAlphaFading skips the fade-in and
					// jumps straight to a fade-out from full alpha. When that fade-out ends, the
					// overlay closes and awardBusy is cleared.
					if(isDrawAlphaFading){
						endAnimation(0);
						isDrawAlphaFading = false;
						startAlphaFadeOut();
					}else if (advanceFadeOut(alphaFadeStep)) {
						endAnimation(1);
						DebugLog.verboseCall(logTag,"drawAlphaBg", "closeDrawAlphaBg 111");
						closeDrawAlphaBg();
						awardBusy = false;
					}
				
			} else if (advanceFadeIn(alphaFadeStep)) {
				endAnimation(0);
				startAlphaFadeOut();
				state = 0;
			} else if (advanceFadeOut(alphaFadeStep)) {
				endAnimation(1);
				DebugLog.verboseCall(logTag,"drawAlphaBg", "closeDrawAlphaBg 222");
				closeDrawAlphaBg();
			}
			// The fill colour is black with alphaValue in the top byte, so 128 gives 0x80000000.
			// At 255 the shift reaches the sign bit, and that still reads as full alpha.
			Graphics.get(gl).fillRect(gl, x, y, w, h, (alphaValue << 24), true);
		}
	
	}

	/**
	 * Adds one reward entry. Type 6 builds Equipment from the "extend" array, and any other type
	 * builds an Item from the whole object. p 1 marks it as in the bag and p 2 as not in the bag.
	 * Any other p leaves inBag untouched. A null object adds nothing.
	 */
	private void addRewardFromJson(JSONObject oj, int p) {
		if (oj != null) {
			int type = oj.optInt("type");
			int reardId = oj.optInt("id");
			int rewardNum = oj.optInt("num");
			if (type == 6) {
				Equipment equse = new Equipment(oj.optJSONArray("extend"), reardId, rewardNum);
				equse.setIcon(ImageLoader.load(equse
						.getIconName(), UiRoot
						.current()));
				Equipment.add(equse);
				equse.isNew = false;
				if (p == 1) {
					equse.inBag = true;
				} else if (p == 2) {
					equse.inBag = false;
				}
			} else {
				Item goods = new Item(oj);
				// The gift-box hint appears only when window 2 is not open, the item is type 5,
				// and the current role's level has reached the item's level. The text names the
				// bag for p 1 and the warehouse for p 2.
				if (PowerPanel.getInstance().getWindow(2) == null) {
					if (goods.getType() == 5) {
						int leveID = goods.getLevel();
						if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= leveID) {
							if (p == 1) {
								MessageManager2.getInstance().show("开启礼包",
										"亲，背包中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
										2, GameData.getHandler(),
										MessageManager2.defaultStyle);
							} else if (p == 2) {
								MessageManager2.getInstance().show("开启礼包",
										"亲，仓库中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
										2, GameData.getHandler(),
										MessageManager2.defaultStyle);
							}
						}
					}
				}
				goods.setIcon(ImageLoader.load(goods.getIconName(),
						UiRoot.current()));
				Item.add(goods);
				goods.isNew = false;
				if (p == 1) {
					goods.inBag = true;
				} else if (p == 2) {
					goods.inBag = false;
				}
			}
		}
	}
	
	
	/**
	 * 移动镜头
	 * @param x 目标点的X坐标
	 * @param y 目标点的Y坐标
	 * @param xSpeed X方向的移动速度
	 * @param ySpeed Y方向的移动速度
	 * @param gameViewW 游戏窗口宽度
	 * @param gameViewH 游戏窗口高度
	 */
	private boolean moveCamera(int x,int y,float xSpeed,float ySpeed,int gameViewW,int gameViewH) {
		//镜头左上角在地图上的坐标
		int cameraX = x - gameViewW / 2;
		// The camera is first centred on the target, then clamped to the range 0 to map size minus
		// view size. A map smaller than the view pins it to 0. With a 2000 px map and an 800 px
		// view, target x 1900 gives 1500, which is clamped to 1200.
		int cameraY = y - gameViewH / 2;
		/**边界检测*/
		if (cameraX < 0) {
			cameraX = 0;
		} else if(cameraX > background2.getWidth() - (gameViewW)){
			cameraX = background2.getWidth() - (gameViewW);
			if(cameraX < 0){
				cameraX = 0;
			}
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if(cameraY > background2.getHeight() - (gameViewH)){
			cameraY = background2.getHeight() - (gameViewH);
			if(cameraY < 0){
				cameraY = 0;
			}
		}
		/**X方向，flagX为true表示本次X方向没有移动*/
		boolean flagX = true;
		// Each call moves scrollX at most one speed step toward the clamped target and never past
		// it. The float speed is truncated after adding, so 2.7 advances 2 px. flagX stays true
		// only if X did not move, and the method returns true only when neither axis moved.
		if (scrollX < cameraX && (scrollX < (background2.getWidth() - gameViewW))) {
			scrollX = (int) ( scrollX + (xSpeed) );
			if (scrollX > cameraX )  {
				scrollX  = cameraX ;
			}
			flagX = false;
		} else if (scrollX > cameraX && scrollX > (0)) {
			scrollX = (int) ( scrollX - (xSpeed) );
			if (scrollX < (cameraX))  {
				scrollX = (cameraX) ;
			}
			flagX = false;
		}
		
		if (bgLayer != null) {
			// Parallax offset for the far layers. scrollX is scaled from the map's scroll range
			// onto the background layer's scroll range. With a 2000 px map, a 1200 px background
			// and an 800 px view, scrollX 600 gives 600 * 400 / 1200 = 200.
			bgOffsetX = scrollX * (bgLayer.getWidth() - gameViewW)/ (background2.getWidth() - gameViewW);
		}
		
		boolean flagY = true;
		if (scrollY < cameraY && (scrollY < (background2.getHeight() - gameViewH))) {
			scrollY = (int) (scrollY + (ySpeed));
			if (scrollY > cameraY )  {
				scrollY  = (cameraY) ;
			}
			flagY = false;
		} else if(scrollY > cameraY && (scrollY > (0))) {
			scrollY = (int) (scrollY - (ySpeed));
			if (scrollY < cameraY ) {
				scrollY  = (cameraY) ;
			}
			flagY = false;
		}	
		if (bgLayer != null) {
			// bgLayer and buildingLayer follow the parallax offset horizontally, and the other
			// layers follow scrollX. groundLayer is always pinned to y 0.
			bgLayer.setViewport(bgOffsetX,scrollY,gameViewW,gameViewH);
		}
		if(buildingLayer != null){
			buildingLayer.setViewport(bgOffsetX,scrollY, gameViewW, gameViewH);
		}
		if(background2 != null){
			background2.setViewport(scrollX, scrollY,gameViewW,gameViewH);
		}
		if(groundLayer != null){
			groundLayer.setViewport(scrollX, 0,gameViewW,gameViewH);
		}
		if(layerManager != null){
			layerManager.setViewport(scrollX, scrollY,gameViewW,gameViewH);
		}
		
		if(decorLayer != null){
			decorLayer.setViewport(scrollX, scrollY, gameViewW, gameViewH);
		}
		
		if(battleData != null){
			battleData.setPosition(scrollX,scrollY);
		}
		
		
		if(battleData != null){
			
			battleData.setViewSize(gameViewW,gameViewH);
		}
		
		//判断是否已经移动到位
		return (flagX && flagY); 
	}
	
	private boolean isContinueOpenNpcDialog(NpcTask npc){
		boolean isOpen = false;
		if(npcDialogData != null){
			
		// The path is read as flag, city id, npc id, so a non-null array must hold at least three
		// entries. The dialog reopens only when the flag is 1 and both ids match the current city
		// and npc.
		int[] mainTaskPahtData = npcDialogData.getMainTaskPath();
		DebugLog.verboseCall(logTag,"isContinueOpenNpcDialogUI", mainTaskPahtData, "mainTaskPahtData");
		if(npc != null && mainTaskPahtData != null){
			if(mainTaskPahtData[0] == 1){
				if(mainTaskPahtData[1] == cityData.getCityId() && mainTaskPahtData[2] == npc.getNpcId()){
					DebugLog.verboseCall(logTag,"isContinueOpenNpcDialogUI", "完成任务后，不同的任务在同一个NPC处直接再次弹出Npc对话界面");
					isOpen = true;
				}
			}
		}
		}
		return isOpen;
	}

	
	private void setContinueOpenNpcDialogUI() {
		boolean isOpen = false;
		isOpen = isContinueOpenNpcDialog(ListenerImpl);
		DebugLog.verboseCall(logTag,"setContinueOpenNpcDialogUI", "isOpen="
				+ isOpen);
		if (isOpen) {
			enterCity(ListenerImpl);
		}
		// The award flags are cleared whether or not the dialog reopens.
		awardAvailable = false;
		awardExpired = false;
	}

	private void sendGetTaskList(){
		try {
			setEvent(701, 0, null);
			// Every request here has the same body: the opcode as a short, then the session key as
			// UTF, empty when null. The short written must equal the first argument passed to
			// NetRequest.send.
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(701);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendGetTaskList", "发送获取任务列表");
			NetRequest.send(701,record.toByteArray(),new NumberUtil(this),"发送获取任务列表");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void sendGetItemList(){
		try {
			setEvent(501, 0, null);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(501);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendGetItemList", "发送获取物品列表");
			NetRequest.send(501,record.toByteArray(),new NumberUtil(this),"发送获取物品列表");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void initLoadState(){
		try {
			// The nearby player list is cleared before the request, so the previous players are
			// not kept while it is pending.
			GameData.getInstance().cityPlayers = null;
			setEvent(324, 0, null);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(324);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			// This extra byte follows the session key only in this request.
			dos.writeByte(10);
			DebugLog.verboseCall(logTag,"sendGetCityOtherPlayer", "发送获取城市周围玩家");
			NetRequest.send(324,record.toByteArray(),new NumberUtil(this),"发送获取城市周围玩家",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void sendDebugResetData(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(0x2711);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendDebugResetData", "发送到第二天Debug数据重置");
			NetRequest.send(0x2711,record.toByteArray(),new NumberUtil(this),"发送到第二天Debug数据重置",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void sendJjcRanking(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(906);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendJjcRanking", "发送获取竞技场排名");
			
			NetRequest.send(906,record.toByteArray(),new NumberUtil(this),"发送获取竞技场排名",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void sendAddPowerHalfHour(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(326);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendAddPowerHalfHour", "发送半小时加体力");
			NetRequest.send(326, record.toByteArray(), new NumberUtil(this),
					"发送半小时加体力", false, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送领取在线奖励
	 */
	final void sendGetOnLineAward(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(328);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendGetOnLineAward", "发送领取在线奖励");
			NetRequest.send(328,record.toByteArray(),new NumberUtil(this),"发送领取在线奖励",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void sendGetSalary(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(332);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendGetSalary", "发送领取每日俸禄");
			NetRequest.send(332,record.toByteArray(),new NumberUtil(this),"发送领取每日俸禄",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 每日领取特权金锭
	 */
	final void sendGetPrivilegeYuanBao(){
		try {
			awardFlag = true;
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(352);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendGetPrivilegeYuanBao", "发送领取每日特权金锭");
			
			NetRequest.send(352, record.toByteArray(), new NumberUtil(this),
					"发送领取每日特权金锭", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void sendStopSit(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(335);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendStopSit", "发送结束打坐");
			NetRequest.send(335,record.toByteArray(),new NumberUtil(this),"发送结束打坐",false,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void sendEscortIng(){
		try {
			setEvent(1701, 0, null);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(1701);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendEscortIng", "发送获取正在护花的人的数据");
			NetRequest.send(1701,record.toByteArray(),new NumberUtil(this),"发送获取正在护花的人的数据",false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void sendGoFactionMap(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(1920);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendGoFactionMap", "发送进入帮派地图");
			NetRequest.send(1920,record.toByteArray(),new NumberUtil(this),"发送进入帮派地图",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	final void sendLeaveFactionMap(){
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(record);
			dos.writeShort(1921);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			DebugLog.verboseCall(logTag,"sendLeaveFactionMap", "发送离开帮派地图");
			NetRequest.send(1921,record.toByteArray(),new NumberUtil(this),"发送离开帮派地图",true,false,0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

private void loadAnimations() {
	// Each animation is loaded once and kept, and a non-null field is reused.
	if (acceptAni == null) {
		acceptAni = new Animation2();
		acceptAni.load("/sys/menu_msgef01.av", "pics", 10);
		}
	if (animMsgEf02 == null) {
		animMsgEf02 = new Animation2();
		animMsgEf02.load("/sys/menu_msgef02.av", "pics", 10);
		}
	if (animRoleLevel == null) {
		animRoleLevel = new Animation2();
		animRoleLevel.load("/sys/menu_rolelu.av", "pics", 10);
	}
	if (animLevelUp == null) {
		animLevelUp = new Animation2();
		animLevelUp.load("/sys/levelups.av", "pics", 10);
	}
	if (animMenuEf01 == null) {
	animMenuEf01 = new Animation2();
		animMenuEf01.load("/sys/menuef01.av", "pics", 10);
		}
	}	
	
	private void startLevelUpAnim() {
		// It is loaded here as well, so the level-up effect works even if loadAnimations has not
		// run.
		if (animRoleLevel == null) {
			animRoleLevel = new Animation2();
			animRoleLevel.load("/sys/menu_rolelu.av", "pics", 10);
		}
		awardExpired = true;
		DebugLog.verboseCall(logTag,"startPaint_Ani_lvup", "开始画交任务后主角升级动画");
		App.getInstance().playEffect(GameData.levelUpEffect, 100, 1);
	}
	
	private void closeDrawAlphaBg() {
		isDrawAlphaBg = false;
		// When awardState is 2 the power panel is left as it is. Otherwise it is folded, and it is
		// unhidden only if bgShown is false.
		if (awardState != 2) {
			if (!bgShown) {
				PowerPanel.getInstance().hidden = false;
			}
			PowerPanel.getInstance().setModeFold();
		}
	}
	
	private void clearMapObjects() {
		// Starts a fade-in from alpha 0.
		alphaValue = 0;
		countingUp = true;
	}
	
	private void stopAlphaFadeIn() {
		countingUp = false;
	}
	
	private void startAlphaFadeOut() {
		// Starts a fade-out from full alpha 255.
		alphaValue = 255;
		countingDown = true;
	}
	private void stopAlphaFadeOut() {
		countingDown = false;
	}

	private void readCityEventFile() {
		// Cleared first, so a city with no event file or no qualifying event keeps no event from
		// the previous city.
		autoPath = null;
		String text = GameUtil.readText("/bin/city" + cityData.getCityId()
				+ "e.txt");
		
		if(text!=null){
			
			DebugLog.verboseCall(logTag, "readCityEventFile", "当前到达的最后的城市编号=" + GameData.getInstance().lastCityId);
			DebugLog.verboseCall(logTag, "readCityEventFile", "当前城市编号=" + cityData.getCityId());
			DebugLog.verboseCall(logTag, "readCityEventFile", "是否是新游戏=" + isNewGame);
			DebugLog.verboseCall(logTag, "readCityEventFile", "是否总是执行城市事件=" + alwaysRunCityEvent);
			
		
			short eventsCount = GameUtil.getShort(text, "eventAmount");
			// Events are numbered from 1, and each body lies between "eventN:" and "eventNEnd".
			for (byte i = 0; i < eventsCount; i++) {
				int start = i + 1;
				String event = GameUtil.between(text, "event" + start + ":", "event"
						+ start + "End");	
				if (event != null) {
					short id = GameUtil.getShort(event, "id");
					// Events are built only when arriving at a city beyond lastCityId, in a new
					// game, or when alwaysRunCityEvent is set.
					if (GameData.getInstance().lastCityId < cityData.getCityId() || isNewGame||alwaysRunCityEvent) {
						byte type = GameUtil.getByte(event, "type");
						String name = GameUtil.getString(event, "name");
						short[] area = GameUtil.getShortArray(event, "area");
						boolean auto = GameUtil.getBoolean(event, "auto");
						boolean loop = GameUtil.getBoolean(event, "loop");
						boolean enable = GameUtil.getBoolean(event, "enable");
						String expand = GameUtil.getString(event, "expand");
						String[][] script = GameUtil.getTable(event, "script:","scriptEnd", null);
						// Events without an area are skipped. Each accepted event replaces
						// autoPath, so the last one in the file wins.
						if(area!=null){
							CityEvent event_city = new CityEvent();
							event_city.id = id;
							event_city.name = name;
							event_city.type = type;
							event_city.area = area;
							event_city.auto = auto;
							event_city.loop = loop;
							event_city.enabled = enable;
							event_city.script = script;
							event_city.expand = expand;
							autoPath = event_city;
							DebugLog.verboseCall(logTag, "readCityEventFile",
									"event_city.expand=" + autoPath.expand);
							if (!CommonUtil.isEmpty(autoPath.expand)) {
								// expand is "x,y" or "x,y,n". The view moves to x,y, and a third
								// field is parsed as a long into backgroundAlpha and also sets
								// animating. "640,360" only moves the view, while "640,360,500"
								// also sets backgroundAlpha to 500. A non-empty expand must have
								// at least two fields.
								String[] ss = GameUtil.split(
										autoPath.expand, ",");
								awardShown = true;
								expandX = GameUtil
										.parseInt(ss[0]);
								expandY = GameUtil
										.parseInt(ss[1]);
								moveViewTo(
										expandX,
										expandY,
										Graphics.screenWidth(),
										Graphics.screenHeight());
								if (ss.length >= 3) {
									animating = true;
									backgroundAlpha = GameUtil
											.parseLong(ss[2]);
								}
							}
						}
					}
				}
			}
			DebugLog.verboseCall(logTag, "readCityEventFile", "城市事件=" + autoPath);
		}
		
	}

}
