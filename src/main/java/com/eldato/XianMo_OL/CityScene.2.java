package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.ElitePanel;
import com.eldato.UI.GiftMenu;
import com.eldato.UI.GuideItem;
import com.eldato.UI.IconButton;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.TowerMap;
import com.eldato.UI.UIWindow;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageCache;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.LayerManager;
import com.eldato.engine.graphics.RenderState;
import com.eldato.engine.graphics.Sprite;
import java.util.Vector;

public class CityScene {
	static CityScene instance;
	public static boolean isNewGame;
	public static boolean showEventReplay;
	public static short statusValue;
	static final String logTag = CityScene.class.getSimpleName() + " ";
	public static boolean optionEnabled = true;
	public static byte optionLevel = 1;
	long startTime;
	String messageText;
	boolean lockState;
	public Animation2 startAnimation;
	public Image menuBackground;
	public SceneModel sceneModel;
	public GameInfo gameInfo;
	public GuideItem[] guideList;
	public GuideItem[] guideQueue;
	public GuideItem[] guideHistory;
	public GuideItem bgAnim;
	public boolean awardReceived;
	public int state;
	public UIWindow mainWindow;
	public AutoPath autoPath;
	boolean awardShown;
	boolean animating;
	public boolean functionPending;
	public boolean battleActive;
	public boolean Ticket;
	boolean fadeIn;
	boolean drawOverlay;
	int fadeStep;
	int fadeLimit;
	public boolean awardClosed;
	public boolean awardNew;
	public boolean awardExpired;
	public boolean extraReceived;
	boolean locked;
	private int sceneIndex;
	private IconButton factionButton;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private boolean announcementShown;
	private int returnX;
	private int returnY;
	private int returnDir;
	boolean isModal;
	int loadStep;
	private int prevPage;
	private byte loadPhase;
	private int pendingTaskId;
	int routeRegion;
	int routeFrom;
	int routeTo;
	int routeCurrent;
	SubView overlay;
	private boolean hasTaskTarget;
	public Paint paint;
	private Image taskBarImage;
	private IconButton taskBarButton;
	private IconButton imgTaskNpcName;
	private Image texture_taskHeadName;
	private int[] taskGuideIds;
	private Image taskEmptyImage;
	private Image noTaskText;
	Task npcDialogData;
	private IconButton leaveButton;
	private short[] hitBox;
	Image buttonPressImage;
	Image buttonImage;
	private Image altButtonPressImage;
	private Image altButtonImage;
	public RenderState renderState;
	private Image closeImage;
	private Image closePressImage;
	private int expandX;
	private int expandY;
	private long backgroundAlpha;
	private Image panelBackground;
	private Animation2 extraAnimation;
	boolean pendingFlag;
	private Animation2 touchAnimation;
	IconButton cornerIcon;
	private Image privilegeIcon;
	private UIWindow subWindow;
	public int frameCount;
	public LayerManager layerManager;
	public boolean bgShown;
	CopyMap battleModel;
	EventRunner eventRunner;
	public CityData cityData;
	short[] mapSize;
	boolean appearStarted;
	Sprite targetSprite;
	long menuTime = 1500L;
	private ActionCallback PopupItemListener = new ListenerImpl(this);
	ActionCallback inputListener = new InputListenerImpl(this);
	public Context context;

	// Loads the city scene in stages; loadStep is also reported as the loading percentage.
	private void loadCity2() {
		Logger.print(logTag + "loadCity()" + loadStep);
		if(loadStep == 0) {
			App.getInstance().getLoadingView().setLoadNote("加载城市资源");
			ImageCache.clear(ImageLoader.getImageMap());
			PowerPanel.getCurrent().refreshFunctionLists(1);
			texture_taskHeadName = null;
			Logger.verboseCall(logTag, "loadCity", "texture_taskHeadName 2222");
			taskGuideIds = null;
			npcDialogData = null;
			imgTaskNpcName = null;
			Graphics.setResourceGroup(11);
			loadMap(cityData.getMapFile(), cityData.getTileFile(), cityData.getLayerFile(), cityData.getObjectFile(), cityData.getBackgroundFile(), cityData.getExtraFile(), 11);
			loadStep = 5;
		}
		else if(loadStep == 5) {
			Logger.verboseCall(logTag, "loadCity", "loadingPercent=5");
			App.getInstance().getLoadingView().setLoadNote("联网获取数据中");

			// Tower and elite data are cleared only on an actual city change. With loadPhase 1 the
			// change-city request is not sent.
			if(cityData.getId() != this.prevPage) {
				TowerMap.clearData();
				ElitePanel.clearData();
				if(loadPhase != 1) {
					sendChangeCity(cityData.getId());
				}
			}

			Logger.verboseCall(logTag, "loadCity", "加载本城的副本数据");
			// Only lists not yet cached are requested. The current city asks with true here, while
			// other cities are queued later with false.
			if(!CopyMap.isStoryLoaded(cityData.getId())) {
				sendGetCopyMapList(cityData.getId(), 2, true, 1);
			}
			if(!CopyMap.isEliteLoaded(cityData.getId())) {
				sendGetCopyMapList(cityData.getId(), 1, true, 1);
			}
			initLoadState();
			loadStep = 10;
		}
		else if(loadStep == 10) {
			// This step repeats until isResourceReady() is true, which holds the progress bar at
			// 10.
			applyPendingNetData();
			if(isResourceReady()) {
				loadStep = 20;
			}
		}
		else if(loadStep == 20) {
			App.getInstance().getLoadingView().setLoadNote("加载城市资源");
			GameData.getInstance().roles[GameData.selfIndex].setPosition(cityData.getSpawnPos()[0], cityData.getSpawnPos()[1]);
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().roles[GameData.selfIndex]);
				layerManager.addAll(GameData.getInstance().roles);
			}
			loadStep = 40;
		}
		else if(loadStep == 40) {

			// Reset first because loadCityNpcs appends each NPC id to it; otherwise ids from
			// earlier loads would pile up.
			hitBox = null;

			NpcTask[] npcTasks = loadCityNpcs();
			for(short i = 0; layerManager != null && npcTasks != null && i < npcTasks.length; i++) {
				layerManager.add(npcTasks[i]);
			}

			// Returning from a copy map, faction map or boss map, or reloading the city of a
			// pending task, puts the player back where they left instead of at the spawn point.
			if(bgShown || battleActive || Ticket || pendingTaskId == cityData.getId()) {
				// A saved position with either coordinate at 0 counts as unset and falls through
				// to placing the player by the target role.
				if(returnX != 0 && returnY != 0) {
					GameData.getInstance().roles[GameData.selfIndex].x = (short)returnX;
					GameData.getInstance().roles[GameData.selfIndex].y = (short)returnY;
					GameData.getInstance().roles[GameData.selfIndex].setDirection(returnDir);
					// Modes 2 and 3 force a fixed facing (0 and 1) that overrides the saved
					// direction.
					if(GameData.getInstance().roles[GameData.selfIndex].actorInfo.getMode() == 2) {
						GameData.getInstance().roles[GameData.selfIndex].setDirection(0);
					}
					else if(GameData.getInstance().roles[GameData.selfIndex].actorInfo.getMode() == 3) {
						GameData.getInstance().roles[GameData.selfIndex].setDirection(1);
					}
				}
				else {
					if(bgShown) {
						ButtonGroup genialnessTemp = findPlayerAt(GameData.targetRoleId, 3);
						if(genialnessTemp != null) {
							// This local shadows the hitBox field. Without a rect, a 50x50 box is
							// assumed, so the player stands 25 px left of and 30 px below the
							// target.
							short[] hitBox = genialnessTemp.actorInfo.getRect(0, 1, 0, 0);
							if(hitBox == null) hitBox = new short[] {0, 0, 50, 50};
							GameData.getInstance().roles[GameData.selfIndex].x = (short)(genialnessTemp.x - hitBox[2] / 2);
							GameData.getInstance().roles[GameData.selfIndex].y = (short)(genialnessTemp.y + 30);
						}
					}
				}
				// Cleared so the next load of this same city spawns normally.
				pendingTaskId = 0;
			}

			Pet petTemp;
			// The pet follows the player and is placed 50 px left of and 50 px above them, e.g. a
			// player at (400, 300) puts the pet at (350, 250).
			if((petTemp = GameData.getInstance().pet) != null) {
				GameData.getInstance().roles[GameData.selfIndex].pet = petTemp;
				petTemp.battleField = GameData.getInstance().roles[GameData.selfIndex];
				Animation2 anim = new Animation2();
				anim.load(petTemp.getAnimPath(), "pics", 10);
				petTemp.setAnimation(anim);
				petTemp.setDirection(1);
				petTemp.setPosition(GameData.getInstance().roles[GameData.selfIndex].x - 50, GameData.getInstance().roles[GameData.selfIndex].y - 50);
				petTemp.setVisible(true);
				petTemp.layer = 1;
				petTemp.setAction((byte)7);

				layerManager.add(petTemp);
			}

			inputListener.onAction(0, null);
			loadStep = 41;
		}
		else if(loadStep == 41) {
			// This again waits for resources, then spreads the list requests for all unlocked
			// cities over this step and the next: elite here, story at 60.
			applyPendingNetData();
			if(isResourceReady()) {
				for(int i = 1; i <= GameData.getInstance().maxCityId; i++) {
					if(!CopyMap.isEliteLoaded(i)) {
						sendGetCopyMapList(i, 1, false, 1);
					}
				}
				loadStep = 60;
			}
		}
		else if(loadStep == 60) {
			for(int i = 1; i <= GameData.getInstance().maxCityId; i++) {
				if(!CopyMap.isStoryLoaded(i)) {
					sendGetCopyMapList(i, 2, false, 1);
				}
			}

			readCityEventFile();

			if(autoPath != null) {
				Sprite[] MapObject;
				if((MapObject = getMapObjects()) != null) {
					for(short i = 0; layerManager != null && MapObject != null && i < MapObject.length; i++) {
						layerManager.add(MapObject[i]);
					}
				}
			}
			centerView(GameData.getInstance().roles[GameData.selfIndex].x, GameData.getInstance().roles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
			loadStep = 80;
		}
		else if(loadStep == 80) {
			initCityButtons();
			initTouchEffect();

			loadAnimations();
			handleDebugToggle(cityData.getDebugText());
			Task.taskManager.update();

			Logger.verboseCall(logTag, "loadCity", "updateTaskGuide()");
			updateTaskGuide2();

			BaseTask[] taskTemp = Task.taskManager.getTasks();
			for(int i = 0; taskTemp != null && i < taskTemp.length; i++) {
				Logger.verboseCall(logTag, "loadCity", "task=" + i + "=" + taskTemp[i].name);
			}

			// These flags only steer the return positioning of one load, so they are dropped once
			// it is done.
			bgShown = false;
			battleActive = false;
			Ticket = false;

			// Only loadPhase 2 resets the scene state here.
			if(loadPhase == 2) {
				state = 0;
			}

			loadStep = 100;
		}
		else if(loadStep == 100) {
			// The start-of-city battle and task guide are applied only when no load is pending and
			// no announcement was shown. A pending load re-arms the announcement flag instead.
			if(isLoadPending() == false) {
				if(announcementShown == false) {
					applyPendingBattle();
					enableTaskGuide();
				}

				// Guide 37 with a pending tutorial starts right after the city is loaded
				if(functionPending == false && awardReceived == false && getInstance().bgAnim != null && bgAnim.id == 37 && bgAnim.hasTutorial) {
					Logger.verboseCall(logTag, "loadCity", "有教学，打开教学h");
					GuideManager.start(bgAnim.id);
					bgAnim.animating = false;
					getInstance().functionPending = true;
				}
			}
			else {
				announcementShown = false;
			}

			isModal = false;

			App.getInstance().playMusic(cityData.getMusic(), 100, true);

			if(instance.notInBattle()) {
				PowerPanel.getCurrent().hidden = false;
				PowerPanel.getCurrent().setModeFold();
				awardClosed = true;
			}

			// maxCityId only ever grows. Function 61 becomes visible once past city 1, or in city
			// 1 for a new game.
			if(GameData.getInstance().maxCityId < this.cityData.getId()) {
				GameData.getInstance().maxCityId = this.cityData.getId();
				if(GameData.getInstance().maxCityId > 1 || (GameData.getInstance().maxCityId == 1 && isNewGame)) {
					PowerPanel.getCurrent().setFunctionVisible(61, true);
				}
			}

			GameData.getInstance().refreshState();

			// The faction reminder is posted only while the player has no faction (id <= 0) and
			// function 46 has no rects.
			if(PowerPanel.getCurrent().getFunctionRects(46) == null &&
					GameData.getInstance().roles[GameData.selfIndex].factionId <= 0) {
				MessageManager2.getInstance().addNoticeSimple(
						"帮派",
						"亲，您当前还未加入帮派，独乐乐不如众乐乐，快去<img>/ui/menu_icon32.png</>，加入帮派和大家一起冒险吧。",
						46,
						GameData.getSelfId(),
						MessageManager2.TYPE_PRIVATE);
			}

			if(GiftMenu.find(getContext()) != null) {
				GiftMenu.reset();
				GiftMenu.refresh();
			}

			showEventReplay = false;
		}
		// Each call advances at most one stage, and the stage number doubles as the loading
		// percentage.
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	/**
	 * Loaded at most once: the task bar and start animation are each guarded by null, so the city
	 * and copy-map loaders can both call this.
	 */
	private void initCityButtons() {
		if(taskBarImage == null) {
			taskBarImage = ImageLoader.loadImage("/ui/menu_stgfr.png", 10);
			taskBarButton = new IconButton(context);
			taskBarButton.setImage(taskBarImage);
			taskBarButton.setToggle(true);
			taskBarButton.setShowPressed(false);
			taskEmptyImage = ImageLoader.loadImage("/ui/menu_stg_null.png", 10);
			if(noTaskText == null) {
				noTaskText = Graphics.createTextImage("无任务", -983296, -12183031, 2, 255, paint, 10);
			}
			closeImage = ImageLoader.loadImage("/btn/menu_close.png", 10);
			closePressImage = ImageLoader.loadImage("/btn/menu_closepress.png", 10);
			buttonImage = ImageLoader.loadImage("/btn/menu_btn01.png", 10);
			buttonPressImage = ImageLoader.loadImage("/btn/menu_btn01press.png", 10);
			altButtonImage = ImageLoader.createImage("/btn/menu_btn01.png", 10, true);
			altButtonPressImage = ImageLoader.createImage("/btn/menu_btn01press.png", 10, true);
			panelBackground = ImageLoader.loadImage("/ui/menu_bg09new.png", 10);
		}
		if(startAnimation == null) {
			startAnimation = new Animation2();
			startAnimation.load("/sys/btstart.av", "pics", 10);
			startAnimation.setPosition(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2);
			menuBackground = Util.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
		}
	}

	/**
	 * Returns null, not an empty array, when the city has no NPCs. cityIds, npcIds and positions
	 * are parallel tables indexed together.
	 */
	private NpcTask[] loadCityNpcs() {
		Vector<NpcTask> vector = new Vector<>();
		NpcTask.loadTable();
		for(int i = 0; NpcTask.cityIds != null && i < NpcTask.cityIds.length; i++) {
			if(NpcTask.cityIds[i] == cityData.getId()) {
				short npcId = NpcTask.npcIds[i];
				Logger.verboseCall(logTag, "loadCityNPC", "城市NPC编号为" + (int) npcId);
				short[] pos = NpcTask.positions[i];
				NpcTask npc = new NpcTask(npcId, cityData.getId(), 11);
				npc.setPosition(pos[0], pos[1]);
				npc.setVisible(true);
				vector.addElement(npc);
				hitBox = GameUtil.append(hitBox, npcId);
			}
		}
		NpcTask[] npcs = null;
		if(vector.size() > 0) {
			npcs = new NpcTask[vector.size()];
			vector.copyInto(npcs);
		}
		return npcs;
	}

	private void loadCopyMap() {
		App.getInstance().getLoadingView().setLoadNote("加载副本资源");
		if(loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(2);

			// Marks that a copy map was entered so the next city load restores the saved return
			// position.
			bgShown = true;
			appearStarted = false;

			targetSprite = null;

			loadMap(battleModel.getMapFile(), battleModel.getTileFile(), battleModel.getLayerFile(), battleModel.getObjectFile(), battleModel.getBackgroundFile(), battleModel.getExtraFile(), 12);
			loadStep = 20;
		}
		else if(loadStep == 20) {
			GameData.getInstance().roles[GameData.selfIndex].setPosition(battleModel.startPos[0], battleModel.startPos[1]);
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().roles[GameData.selfIndex]);
				layerManager.addAll(GameData.getInstance().roles);
			}
			centerView(GameData.getInstance().roles[GameData.selfIndex].x, GameData.getInstance().roles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
			battleModel.prepare();
			switchMapMode(1);
			if(battleModel != null && battleModel.hasStartEvent()) {
				Logger.verboseCall(logTag, "loadCopyMap", "curCopyMap.startEvent.expand=" + battleModel.startEvent.expand);
				// expand is "x,y[,alpha]". "300,200,500" centres the view on (300, 200) and sets
				// backgroundAlpha to 500. At least two fields are read.
				if(Util.isEmpty(battleModel.startEvent.expand) == false) {
					String[] picAndPoint = GameUtil.split(battleModel.startEvent.expand, ",");
					awardShown = true;
					expandX = GameUtil.parseInt(picAndPoint[0]);
					expandY = GameUtil.parseInt(picAndPoint[1]);
					centerView(expandX, expandY, Graphics.getScreenWidth(), Graphics.getScreenHeight());
					if(picAndPoint.length >= 3) {
						animating = true;
						backgroundAlpha = GameUtil.parseLong(picAndPoint[2]);
					}
				}
			}

			loadStep = 40;
		}
		else if(loadStep == 40) {
			loadCopyObjects();
			if(battleModel.getTaskRoleCount() > 0) {
				ButtonGroup genialnessTemp = findRoleByIdAndKind(battleModel.getTaskRoleCount() - 3, 5);
				if(genialnessTemp != null) {
					// The player is put 150 px left of the located task role's hitBox[0].
					GameData.getInstance().roles[GameData.selfIndex].x = (short)(((ChaseSprite)genialnessTemp).hitBox[0] - 150);
					centerView(GameData.getInstance().roles[GameData.selfIndex].x, GameData.getInstance().roles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
				}
				// Task roles use ids offset by -3, so a count of 2 hides roles -3 and -2 until
				// events reveal them.
				for(byte i = 0; i < battleModel.getTaskRoleCount(); i++) {
					ButtonGroup group;
					if((group = findRoleByIdAndKind(i - 3, 5)) != null) {
						group.setVisible(false);
					}
				}
			}

			Pet petTemp;
			if((petTemp = GameData.getInstance().pet) != null) {
				petTemp.battleField = GameData.getInstance().roles[GameData.selfIndex];
				Animation2 anim = new Animation2();
				anim.load(petTemp.getAnimPath(), "pics", 10);
				petTemp.setAnimation(anim);
				petTemp.setDirection(1);
				petTemp.setPosition(GameData.getInstance().roles[GameData.selfIndex].x - 50, GameData.getInstance().roles[GameData.selfIndex].y - 50);
				petTemp.setVisible(true);
				petTemp.layer = 1;
				petTemp.setAction((byte)7);
				layerManager.add(petTemp);
			}

			loadStep = 60;
		}
		else if(loadStep == 60) {
			loadStep = 80;
		}
		else if(loadStep == 80) {
			Image pic = ImageLoader.loadImage(cityData.getLeaveIconPath(), 12);
			leaveButton = new IconButton(context);
			leaveButton.setImage(pic);
			leaveButton.setListener(new AcceptButtonListener(this));
			initCityButtons();
			initTouchEffect();

			if(privilegeIcon == null) {
				privilegeIcon = ImageLoader.loadImage("/ui/menu_icon54.png", 10);
				cornerIcon = new IconButton(context);
				cornerIcon.setImage(privilegeIcon);
				cornerIcon.setListener(new MenuButtonListener(this));
			}

			hideTaskGuide();

			loadStep = 100;
		}
		else if(loadStep == 100) {
			if(battleModel != null && battleModel.hasStartEvent()) {
				executeStartEvent();
			}
			App.getInstance().playMusic(instance.battleModel.music, 100, true);

			if(instance.notInBattle()) {
				PowerPanel.getCurrent().setModeFold();
			}

			isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	/**
	 * With a start event, every object is added hidden so the event decides when each appears.
	 */
	private void loadCopyObjects() {
		Sprite[] objects = battleModel.getObjects();
		for(short i = 0; layerManager != null && objects != null && i < objects.length; i++) {
			if(battleModel != null && battleModel.hasStartEvent()) {
				objects[i].setVisible(false);
			}
			layerManager.add(objects[i]);
		}
	}

	private void loadFactionMap() {
		App.getInstance().getLoadingView().setLoadNote("加载帮派地图资源");
		if(loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(3);
			appearStarted = false;

			targetSprite = null;

			loadMap(null, FactionMap.mapName, null, null, null, null, 22);
			loadStep = 20;
		}
		else if(loadStep == 20) {
			// battleActive is false on the first entry, which uses the faction map entry point.
			// Once set below, later loads restore menuX/menuY and use menuWidth as the facing.
			if(!battleActive) {
				GameData.getInstance().roles[GameData.selfIndex].setPosition(FactionMap.enterPos[0], FactionMap.enterPos[1]);
				GameData.getInstance().roles[GameData.selfIndex].setDirection(1);
			}
			else {
				GameData.getInstance().roles[GameData.selfIndex].setPosition(menuX, menuY);
				GameData.getInstance().roles[GameData.selfIndex].setDirection(menuWidth);
			}
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().roles[GameData.selfIndex]);
			}
			centerView(GameData.getInstance().roles[GameData.selfIndex].x, GameData.getInstance().roles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());

			Pet petTemp;
			if((petTemp = GameData.getInstance().pet) != null) {
				petTemp.battleField = GameData.getInstance().roles[GameData.selfIndex];
				Animation2 anim = new Animation2();
				anim.load(petTemp.getAnimPath(), "pics", 10);
				petTemp.setAnimation(anim);
				petTemp.setDirection(1);
				petTemp.setPosition(GameData.getInstance().roles[GameData.selfIndex].x - 50, GameData.getInstance().roles[GameData.selfIndex].y - 50);
				petTemp.setVisible(true);
				petTemp.layer = 1;
				petTemp.setAction((byte)7);
				layerManager.add(petTemp);
			}

			loadFactionOtherPlayers();

			loadStep = 40;
			battleActive = true;
		}
		else if(loadStep == 40) {
			// Each npcPos row is {npcId, x, y}.
			for(short i = 0; layerManager != null && FactionMap.npcPos != null && i < FactionMap.npcPos.length; i++) {
				int npcId = FactionMap.npcPos[i][0];
				Logger.verboseCall(logTag, "loadFactionMap", "帮派地图NPC编号为" + npcId);
				NpcTask npc = new NpcTask(npcId, cityData.getId(), 22);
				npc.setPosition(FactionMap.npcPos[i][1], FactionMap.npcPos[i][2]);
				npc.setVisible(true);
				layerManager.add(npc);
			}

			loadStep = 60;
		}
		else if(loadStep == 60) {
			loadStep = 80;
		}
		else if(loadStep == 80) {
			Image pic = ImageLoader.loadImage(cityData.getLeaveIconPath(), 22);
			factionButton = new IconButton(context);
			factionButton.setImage(pic);
			factionButton.setListener(new MapButtonListener(this));

			initTouchEffect();

			hideTaskGuide();

			loadStep = 100;
		}
		else if(loadStep == 100) {
			App.getInstance().playMusic(FactionMap.mapMusic, 100, true);

			PowerPanel.getCurrent().setModeFold();
			PowerPanel.getCurrent().hidden = false;
			state = 0;
			isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	private int getSceneIndex() {
		return sceneIndex;
	}

	/**
	 * Returns false when there is no start event. NPC groups 1 and 7 are hidden before the event
	 * runs.
	 */
	private boolean executeStartEvent() {
		boolean started = true;
		if(battleModel != null && battleModel.hasStartEvent()) {
			if(eventRunner == null) {
				eventRunner = new EventRunner();
			}
			setNpcVisible((byte)1, false, false);
			setNpcVisible((byte)7, false, false);
			eventRunner.start(battleModel.startEvent);
		}
		else {
			started = false;
		}
		return started;
	}

	/**
	 * Returns false when there is no end event. It parses expand like the start event but hides
	 * only NPC group 1.
	 */
	private boolean executeEndEvent() {
		boolean started = true;
		if(battleModel != null && battleModel.hasEndEvent()) {
			Logger.verboseCall(logTag, "executeEndEvent", "curCopyMap.endEvent.expand=" + battleModel.endEvent.expand);
			if(Util.isEmpty(battleModel.endEvent.expand) == false) {
				String[] picAndPoint = GameUtil.split(battleModel.endEvent.expand, ",");
				awardShown = true;
				expandX = GameUtil.parseInt(picAndPoint[0]);
				expandY = GameUtil.parseInt(picAndPoint[1]);
				centerView(expandX, expandY, Graphics.getScreenWidth(), Graphics.getScreenHeight());
				if(picAndPoint.length >= 3) {
					animating = true;
					backgroundAlpha = GameUtil.parseLong(picAndPoint[2]);
				}
			}
			if(eventRunner == null) {
				eventRunner = new EventRunner();
			}
			setNpcVisible((byte)1, false, false);
			eventRunner.start(battleModel.endEvent);
		}
		else {
			started = false;
		}
		return started;
	}

	private void loadWorldMap() {
		App.getInstance().getLoadingView().setLoadNote("加载大地图资源");
		// With a task target the overlay also gets routeTo. This loader jumps straight from 0 to
		// 100.
		if(loadStep == 0) {
			if(hasTaskTarget) {
				overlay = new SubView(context, Graphics.getScreenWidth(), Graphics.getScreenHeight(), routeRegion, routeFrom, routeTo, routeCurrent, PopupItemListener);
			}
			else {
				overlay = new SubView(context, Graphics.getScreenWidth(), Graphics.getScreenHeight(), routeRegion, routeFrom, routeCurrent, PopupItemListener);
			}
			loadStep = 100;
		}
		else if(loadStep == 100) {
			hideTaskGuide();

			// The world map runs in state 38 rather than state 0.
			state = 38;
			isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}

	private void loadBossResources() {
		if(BossMapScreen.bossType == BossMapScreen.bossTypeThree) {
			App.getInstance().getLoadingView().setLoadNote("加载帮派boss资源");
		}
		else {
			App.getInstance().getLoadingView().setLoadNote("加载世界boss资源");
		}
		if(loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(4);

			appearStarted = false;

			targetSprite = null;

			// bossType is 1-based, so type 1 reads index 0 of the boss tables.
			loadMap(null, GameData.getInstance().bossMapNames[BossMapScreen.bossType - 1], null, null, null, null, 25);
			loadStep = 20;
		}
		else if(loadStep == 20) {
			GameData.getInstance().roles[GameData.selfIndex].setPosition(GameData.getInstance().bossEnterPos[0], GameData.getInstance().bossEnterPos[1]);
			GameData.getInstance().roles[GameData.selfIndex].setDirection(1);
			if(layerManager != null) {
				layerManager.add(GameData.getInstance().roles[GameData.selfIndex]);
			}

			centerView(GameData.getInstance().roles[GameData.selfIndex].x, GameData.getInstance().roles[GameData.selfIndex].y, Graphics.getScreenWidth(), Graphics.getScreenHeight());

			loadStep = 40;
			// Marks that a boss map was entered so the next city load restores the saved return
			// position.
			Ticket = true;
		}
		else if(loadStep == 40) {
			// The boss stands at the centre of bossHeadRect {x, y, w, h}. For example, {100, 40,
			// 60, 80} gives (130, 80).
			short[] bossHead = {(short)(GameData.getInstance().bossHeadRect[0] + GameData.getInstance().bossHeadRect[2] / 2), (short)(GameData.getInstance().bossHeadRect[1] + GameData.getInstance().bossHeadRect[3] / 2)};

			Animation2 bossTx = new Animation2();
			bossTx.load(GameData.getInstance().bossAnimPaths[BossMapScreen.bossType - 1], "pics", 25);
			ChaseSprite sprite = new ChaseSprite();
			sprite.spriteId = -1;
			sprite.setAnimation(bossTx);
			sprite.setPosition(bossHead[0], bossHead[1]);
			sprite.pathBounds = new short[] {bossHead[0], bossHead[1]};
			byte index = (byte)Util.randomInt(0, 1);
			sprite.setDirection(0);
			sprite.setStep(ChaseSprite.STEP_SIZE);

			sprite.hitBox = GameData.getInstance().bossHeadRect;
			sprite.touching = GameData.getInstance().bossTouchRect;

			sprite.tileCoords = new int[] {GameData.getInstance().bossTileIndices[BossMapScreen.bossType - 1]};
			sprite.spriteCoords = GameData.getInstance().bossTileCoords;
			layerManager.add(sprite);

			loadStep = 60;
		}
		else if(loadStep == 60) {
			// This step repeats until the boss screen instance exists, then enters its stage once.
			BossMapScreen.getInstance(context);
			if(BossMapScreen.currentInstance() != null) {
				BossMapScreen.currentInstance().onEnterStage();
				loadStep = 70;
			}
		}
		else if(loadStep == 70) {
			if(BossMapScreen.currentInstance() != null) {
				BossMapScreen.currentInstance().requestJoinData();
			}

			// Join data is re-requested on every call until the screen reports needsRefresh.
			if(BossMapScreen.currentInstance().needsRefresh) {
				loadStep = 80;
			}
		}
		else if(loadStep == 80) {
			initTouchEffect();
			hideTaskGuide();
			loadStep = 100;
		}
		else if(loadStep == 100) {
			App.getInstance().playMusic(GameData.getInstance().bossMusic, 100, true);

			// Unlike the other maps, the power panel stays hidden on boss maps.
			PowerPanel.getCurrent().hidden = true;
			state = 0;
			isModal = false;

			GuideManager.trigger(2, 47, 0);
		}
		App.getInstance().getLoadingView().setLoadingPercent(loadStep);
	}
}
