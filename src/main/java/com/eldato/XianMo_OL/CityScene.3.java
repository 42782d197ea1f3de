package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import com.eldato.UI.ActivityInfo;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.FieldBossView;
import com.eldato.UI.FunctionItem;
import com.eldato.UI.IconButton;
import com.eldato.UI.MessageBox;
import com.eldato.UI.PowerPanel;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Layer;
import com.eldato.engine.graphics.LayerManager;
import com.eldato.engine.graphics.MapData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 【城镇场景】
 */
public class CityScene {

	static CityScene instance;
	public static short frameCounter;
	static final String logTag = CityScene.class.getSimpleName() + " ";
	public static long idleTimeout = 10 * 1000L;
	public Battle battle;
	public FunctionItem mainItems[];
	public FunctionItem extraItems[];
	public FunctionItem anims3[];
	public FunctionItem anims4[];
	public FunctionItem anims5[];
	public FunctionItem selectedItem;
	public boolean loaded;
	public int selectIndex;
	public int[] awardCounts;
	public int[] addedPlayerIds;
	boolean Ticket;
	public boolean quickBattle;
	boolean walking;
	public boolean awardOpen;
	public boolean awardClosed;
	private Animation2 boxAni;
	private boolean autoWalkShowing;
	private byte loadStage;

	/** 加载战斗数据的阶段. */
	private int loadStep;
	private Layer targetSprite;
	public Paint paint;
	private CharacterData[] enemyBoxes;
	private IconButton leaveIcon;
	private IconButton taskHead;// 右上角任务引导
	private Image taskHeadText;
	private String taskHeadName;// 任务引导名称
	private int[] taskGuideIds;// 任务引导ID组数据
	Task npcDialogData;
	private Animation2 touchPointAnim;
	private int targetX;
	private int targetY;
	private GuideTarget guideTarget;
	boolean pendingRefresh;
	long refreshTime;
	private boolean showSpeech;
	private ActivityInfo everydayBossInfo;
	private short[] pendingIds;
	private int autoRound;
	private Image slowlyImage;
	Image claimBtnImg;
	Image claimBtnPressImg;
	private Button2 menuPanel;
	Button2 background;
	private int[] battleSelfIds;
	private int[] battleSelfPos;
	private CharacterData[] selfBoxes;
	public MapData mapSize;
	private boolean showOutput;
	private Image roundBanner;
	private boolean countingUp;
	private boolean countingDown;
	private int[] eventIds;
	private byte[] eventValues;
	private String[] eventNames;
	private Button2 closeButton;
	public int curPage;
	public LayerManager layerManager;
	public boolean bgShown;
	BattleModel battleModel;
	ChaseSprite enemyInfo;
	public int Navigator;
	short[] npcIds;
	short sceneId;
	private int[] enemyIds = { 1, 2, 3, 4, 5 };
	private int[] enemyPos = { 10, 11, 12, 13, 14 };// 敌方阵位数据
	BattleListener battleCallback = new BattleResultHandler(this);
	private long refreshDelay = 500L;
	private int bannerY = Graphics.getScreenHeight() - 88;
	public Context context;

	/*
	 * 加载战斗数据
	 */
	private void loadBattleStep() {
		// The enemy box counter is used only in step 60.
		int i1 = 0;
		if (quickBattle) {
			battle = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(),
					selfBoxes, battleSelfPos,FunctionManager.getBattleSpeed(), enemyBoxes, enemyPos, null,
					battleModel.getBattleParam(battleModel.index), battleCallback);
			
			// Each call advances one stage: 0, 20, 40, 60, 80, then 100 sets loadStage to 1.
			loadStep = 100;
		}if (loadStep == 0) {
			loadStep += 20;
		} else if (loadStep == 20) {
			// Both buttons are created together on first use, so menuPanel is non-null whenever
			// background is. Visibility is still reset on every load.
			if(background ==null){
				
				menuPanel = new Button2(context);
				menuPanel.setText("输出");
				menuPanel.setImage(claimBtnImg);
				menuPanel.setPressedImage(claimBtnPressImg);
				menuPanel.setListener(new OutputClickListener(this));
				background = new Button2(context);
				background.setText("跳过");
				background.setImage(claimBtnImg);
				background.setPressedImage(claimBtnPressImg);
				background.setListener(new SkipClickListener(this));
			}
			
			menuPanel.setVisible(showOutput);
			background.setVisible(false);
			loadStep += 20;
		} else if (loadStep == 40) {
			selfBoxes = null;
			{
				battleSelfPos = Formation.getPositions(GameData.getInstance().roles[GameData.selfIndex]);
				battleSelfIds = Formation.getRoleIds(GameData.getInstance().roles[GameData.selfIndex]);
				for (int i = 0; i < battleSelfPos.length; i++) {
					AttributeNames role = GameData.getInstance().findRole(GameData.getInstance().roles,
							battleSelfIds[i]);
					DebugLog.verboseCall(logTag,"loadBattle","我方阵位排序前数据，位置"+battleSelfPos[i]+"，人id="+battleSelfIds[i]+"，人编号="+role.getRoleNo()+"，人名="+role.name);
				}
				int[] is=new int[9];
				int[] jis=new int[9];

				// 按阵位1~9重新排序
				for (int i = 1; i <= 9; i++) {

					for (int j = 0; j < battleSelfPos.length; j++) {
						if(i==battleSelfPos[j]){

							is[i-1]=1;
							jis[i-1]=battleSelfIds[j];
							// The break keeps the first id found for this position.
							break;
						}
					}
				}
				battleSelfPos=null;
				battleSelfIds=null;
				for (int i = 1; i <= 9; i++) {
					if(is[i-1]==1){
						battleSelfPos = GameUtil.appendInt(battleSelfPos,i);
						battleSelfIds = GameUtil.appendInt(battleSelfIds, jis[i-1]);
					}
				}

				for (int i = 0; i < battleSelfPos.length; i++) {
					AttributeNames role = GameData.getInstance().findRole(GameData.getInstance().roles,
							battleSelfIds[i]);
					DebugLog.verboseCall(logTag,"loadBattle","我方阵位排序后数据，位置"+battleSelfPos[i]+"，人id="+battleSelfIds[i]+"，人编号="+role.getRoleNo()+"，人名="+role.name);
				}
				AttributeNames[] roles = GameData.getInstance().findRoles(GameData.getInstance().roles,
						battleSelfIds);
				if (roles != null) {
					// Sized to the roles found. A null role leaves its slot null, and selfBoxes
					// stays null when no role is found.
					selfBoxes = new CharacterData[roles.length];
				}else {
					DebugLog.verboseCall(logTag, "loadBattle", "我方入战人物为空");
				}
				Formation powerPlan = Formation.getActive(GameData.getInstance().roles[GameData.selfIndex]);
				DebugLog.verboseCall(logTag, "loadBattle", "当前启用的阵法"+powerPlan);
				for (int i = 0; selfBoxes != null && i < selfBoxes.length; i++) {
					AttributeNames role = roles[i];
					if (role != null) {
					selfBoxes[i] = new CharacterData();
					selfBoxes[i].roleNo = role.getRoleNo();
					selfBoxes[i].name = role.name;
					selfBoxes[i].level = role.getLevel();
					selfBoxes[i].profession = role.getProfession();
					selfBoxes[i].isEnemy = false;
					selfBoxes[i].hp = role.getHp();
					selfBoxes[i].anger = 0;
					selfBoxes[i].maxHp = role.getMaxHp(false);
					selfBoxes[i].attack = role.getAttack(true, false);
					selfBoxes[i].defense = role.getDefense();
					selfBoxes[i].speed = role.getSpeed();
					selfBoxes[i].skillId = role.getSkillId();
					selfBoxes[i].hit = role.getHit(true);
					selfBoxes[i].headId = role.getHeadId();
					selfBoxes[i].crit = role.getCrit(true);
					selfBoxes[i].dodge = role.getDodge(true);
					selfBoxes[i].block = role.getBlock(true);
					selfBoxes[i].counter = role.getCounter(true);
					selfBoxes[i].pierce = role.getPierce(true);
					selfBoxes[i].resist = role.getResist(true);
					selfBoxes[i].heal = role.getHeal(true);
					selfBoxes[i].physAttack = role.getPhysAttack(true);
					selfBoxes[i].magicAttack = role.getMagicAttack(true);
					selfBoxes[i].physDefense = role.getPhysDefense(true);
					selfBoxes[i].magicDefense = role.getMagicDefense(true);
					selfBoxes[i].strength = role.getStrength(true);
					selfBoxes[i].agility = role.getAgility(true);

					selfBoxes[i].star = role.star;
					selfBoxes[i].formationBonus = null;
					String text = "";
					if (role.descLines != null) {
						for (int k = 0; k < role.descLines.length; k++) {
							// Every line ends with CRLF, so {"A","B"} gives "A\r\nB\r\n".
							text += role.descLines[k] + "\r\n";
						}
					}

					selfBoxes[i].desc = text;
					}
				}
				loadStep += 20;
			}
		} else if (loadStep == 60)
		{
			 if(enemyInfo!=null)
			 {
				// Enemy data from enemyInfo replaces the defaults of ids 1..5 at positions 10..14,
				// and it stays in these fields for later loads.
				enemyIds = enemyInfo.enemyIds;
				enemyPos = enemyInfo.enemyPos;
			 }
			DebugLog.dumpInts(logTag,"loadBattle",enemyIds,"敌方编号");
			DebugLog.dumpInts(logTag,"loadBattle",enemyPos,"敌方阵位数据");
			if(!Ticket)
			{
				// In Ticket mode the enemy boxes are not rebuilt, and the ones from the previous
				// load are kept.
				enemyBoxes = new CharacterData[enemyIds.length];
				for (; i1 < enemyBoxes.length; i1++) {
					enemyBoxes[i1] = new CharacterData(enemyIds[i1]);
					enemyBoxes[i1].actionRange = 17;
				}
			}

			loadStep += 20;
		} else if (loadStep == 80) {
			DebugLog.verboseCall(logTag, "loadBattle", "我方入战人物selfBox="+selfBoxes);
			DebugLog.verboseCall(logTag, "loadBattle", "我方入战人物battleSelfPos="+battleSelfPos);
			DebugLog.verboseCall(logTag, "loadBattle", "敌方enemyBox="+enemyBoxes);
			DebugLog.verboseCall(logTag, "loadBattle", "敌方enemyPos="+enemyPos);
			battle = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(),
					selfBoxes, battleSelfPos,FunctionManager.getBattleSpeed(), enemyBoxes, enemyPos, null,
					battleModel.getBattleParam(battleModel.index), battleCallback);
			
			loadStep += 20;
		} else if (loadStep == 100) {
			loadStage = 1;
		}
	}

	/**
	 * 刷新任务引导
	 */
	private void updateTaskGuide2() {
		BaseTask itemToDisplay = null;
		BaseTask[] everydayTasks = Task.taskManager.getTasks();
		for (int i = 0; everydayTasks != null && i < everydayTasks.length; i++) {
			if (((Task) everydayTasks[i]).state == 2 && ((Task) everydayTasks[i]).finished) {
				itemToDisplay = everydayTasks[i];
				break;
			}
		}
		// Fallback order: the first mainline task that is in state 1 or 2 and can be accepted,
		// then the first task in state 2, then the first acceptable task in state 1, then the
		// first task of all. The first pass above is only for tasks in state 2 that are finished.
		if(itemToDisplay==null)
		{
			BaseTask[] mainlineTasks = Task.taskManager.getTasksOfType((byte)1);
			boolean Mandatory = true;
			if(mainlineTasks!=null)
			{
				if((((Task) mainlineTasks[0]).state == 2 || ((Task) mainlineTasks[0]).state == 1)&&(((Task) mainlineTasks[0]).canAccept()))
				{
					itemToDisplay = mainlineTasks[0];
					Mandatory = false;
				}
			}
			
			if(Mandatory)
			{
			 everydayTasks = Task.taskManager.getTasks();
			 for (int i = 0; everydayTasks != null && i < everydayTasks.length; i++) {
	
					if (((Task) everydayTasks[i]).state == 2) {
	
						itemToDisplay = everydayTasks[i];
						break;
					}
	
			}
			if((itemToDisplay==null)&&(everydayTasks!=null))
			{
			 for (int i = 0; everydayTasks != null && i < everydayTasks.length; i++) {
	
					if (((Task) everydayTasks[i]).state == 1 && ((Task) everydayTasks[i]).canAccept()) {
	
						itemToDisplay = everydayTasks[i];
						break;
					}
			}
			}
	
	
	
			if ((itemToDisplay == null)&&(everydayTasks!=null)) {
	
				itemToDisplay = everydayTasks[0];
	
			}
			}
		}
		
		boolean needsUpdate = true;

		if (itemToDisplay != null) {
			// Counts as a change only when a previous task exists and its id differs; with
			// npcDialogData null, unchanged guides do not trigger a refresh.
			boolean taskChanged = (npcDialogData != null)
					&& (npcDialogData.getId() != itemToDisplay.getId());

			int[] taskGuides = ((Task) itemToDisplay).getGuideIds();
			if (taskGuides != null) {

				if (taskGuideIds != null) {
					if (taskGuides.length == taskGuideIds.length) {
						boolean mismatch = false;
						for (byte i = 0; i < taskGuides.length; i++) {

							if (taskGuides[i] != taskGuideIds[i]) {
								mismatch = true;
								break;
							}

						}
						if (mismatch) {
							taskGuideIds = taskGuides;
						} else {
							// 引导数据未变，仅当任务切换时才刷新
							needsUpdate = taskChanged;
						}
					} else {
						taskGuideIds = taskGuides;
					}
				} else {
					taskGuideIds = taskGuides;
				}

			} else {
				taskGuideIds = null;
			}
		} else {
			// With no task to show, the head is cleared only if guides were shown before;
			// otherwise nothing is redone.
			if (taskGuideIds == null) {
				needsUpdate = false;
			}
			taskGuideIds = null;
		}
		if (needsUpdate) {
			if (taskGuideIds != null) {
				DebugLog.verboseCall(logTag, "updateTaskGuide", "更新右上角任务引导");
				npcDialogData = (Task) itemToDisplay;
				

				String str_imageURL = ((Task) itemToDisplay).getHeadImage();
				DebugLog.verboseCall(logTag, "updateTaskGuide", "任务名=" + ((Task) itemToDisplay).getTaskName());
				DebugLog.verboseCall(logTag, "updateTaskGuide", "任务图像=" + str_imageURL);
				Image topTip = ImageLoader.loadImage(str_imageURL, 11);
				String str_nameOfTaskGuide = ((Task) itemToDisplay).getGuideName();
				DebugLog.verboseCall(logTag, "updateTaskGuide", "str_nameOfTaskGuide=" + str_nameOfTaskGuide);
				setTaskHead(topTip, str_nameOfTaskGuide);

			} else {
				npcDialogData = null;
				DebugLog.verboseCall(logTag, "updateTaskGuide", "无右上角任务引导了");
				setTaskHead((Image)null, (String)null);

			}

		}

	}

	/**
	 * 初始化触控特效
	 */
	private void initTouchEffect() {
		if (touchPointAnim == null) {
			touchPointAnim = new Animation2();
			touchPointAnim.load("/sys/touch_pnt.av", "pics", 10);

			guideTarget = new GuideTarget();
			guideTarget.setAnimation(touchPointAnim);
			guideTarget.setVisible(false);
		}

		// Append runs on every call, while the animation and target are created only once.
		layerManager.append(guideTarget);
	}

	/**
	 * 延迟到期后重新加载数据
	 */
	private void checkPendingRefresh() {
		// Fires only once more than refreshDelay (500 ms) has passed. The flag is cleared before
		// reloading, so each request reloads once.
		if (pendingRefresh && System.currentTimeMillis() - refreshTime > refreshDelay) {
			pendingRefresh = false;
			refreshTime = 0L;
			reloadData(battleModel.getNextParam(battleModel.index));
		}
	}

	private void loadBoxAni() {
		if (boxAni == null) {
			DebugLog.verboseCall(logTag, "loadBoxAni", "loadBoxAni");
			boxAni = new Animation2();
			boxAni.load("/sys/boxani.av", "pics", 10);
			boxAni.setAction(0);
			boxAni.setFrame(0);
		}
	}

	private void enableTaskGuide() {
		showSpeech = true;
		clearMapObjects();
	}

	/**
	 * 引导任务
	 */
	private void hideTaskGuide() {
		showSpeech = false;
		// Restores full opacity and stops both fade counters, so the next show starts from a known
		// state.
		paint.setAlpha(255);
		countingUp = false;
		countingDown = false;
	}

	/**
	 * 场景滚动
	 */
	private void updateScroll() {
		if (awardOpen) {

			// Moves 15 px per call. Opening slides the banner down until it rests 5 px below the
			// screen. Closing slides it up until its bottom meets the screen's bottom edge.
			this.bannerY += 15;
			if (this.bannerY >= Graphics.getScreenHeight() + 5) {
				bannerY = Graphics.getScreenHeight() + 5;
				awardOpen = false;
			}
		} else if (awardClosed) {
			this.bannerY -= 15;
			if (this.bannerY <= Graphics.getScreenHeight() - roundBanner.getHeight()) {
				this.bannerY = Graphics.getScreenHeight() - roundBanner.getHeight();
				awardClosed = false;
			}

		}

	}

	private NpcTask findNpcAt(short[] args) {

		for (short i = 0; (layerManager != null) && (layerManager.layers != null) && (i < layerManager.layers.length); i++) {
			Layer layer =  this.layerManager.layers[i];
			if ((layer != null)&&(layer.layerType == 1)) {
			
				GuideTarget headIndex = (GuideTarget) layer;
				if(headIndex.getType() == 3)
				{
					NpcTask npc =(NpcTask) headIndex;
					if (npc.contains(args)) 
					{
						return npc;
					}
				}
			}
		}
		return null;
	}

	public static CityScene getInstance() {
		return instance;
	}

	/**
	 * The first Context given creates the single instance, and later Contexts are ignored. The
	 * no-argument getter returns null until this has run once.
	 */
	public static CityScene getInstance(Context param) {
		if (instance == null) {
			instance = new CityScene(param);
		}
		return instance;
	}

	private void setNpcVisible(byte npcId, boolean visible, boolean removeIfHidden) {
		short i = 0;
		if (layerManager != null) {
			for (i = 0; (layerManager.layers != null)
					&& (i < layerManager.layers.length); i++) {
				Layer layer =  this.layerManager.layers[i];
				if ((layer != null)&&(layer.layerType == 1)) {
					GuideTarget type = (GuideTarget) layer;
					DebugLog.verboseCall(logTag, "setNpcVisible", "前"+type.getNpcNo());
				}
			}
			boolean changed =false;
			for (i = 0; (layerManager.layers != null)&& (i < layerManager.layers.length); i++) {
				Layer layer =  this.layerManager.layers[i];
				if ((layer != null)&&(layer.layerType == 1)) {
					GuideTarget hideIfTypeMatches = (GuideTarget) layer;
					// Matches on getType(), not on the NPC number. Layers are removed only when
					// they end up hidden and removeIfHidden is set.
					if (hideIfTypeMatches.getType() == npcId) {
						hideIfTypeMatches.setVisible(visible);
						if ((!hideIfTypeMatches.isVisible()) && removeIfHidden) {
							// Matching slots are only nulled during the loop and compacted once
							// afterwards, so indices stay valid while iterating.
							this.layerManager.layers[i] = null;
							changed = true;
						}
					}
				}
			}
			if (changed) {
				layerManager.compact();
			}
			for (i = 0; (layerManager.layers != null) && (i < layerManager.layers.length); i++) {
				Layer layer =  this.layerManager.layers[i];
				if ((layer != null)&&(layer.layerType == 1)) {
					GuideTarget type = (GuideTarget) layer;
					DebugLog.verboseCall(logTag, "setNpcVisible", "后"+type.getNpcNo());
				}
			}
		}
	}

	private void walkTo(int x, int y, Layer myLayer, MotionEvent mpe) {
		DebugLog.verboseCall(logTag, "walkTo", "x="+x+",y="+y+",myLayer="+myLayer);
		int x1;
		if (!bgShown) {
			targetSprite = null;
			if (myLayer != null) {
				this.autoWalkShowing = true;
				targetSprite = myLayer;
			} else {
				this.autoWalkShowing = false;
				if (this.layerManager != null) {
					// A 50x50 box centred on the touch point. For example, a touch at (200,300)
					// gives {175,275,50,50}. NPCs are tried first; only if none is hit are type-6
					// layers and player roles searched.
					short[] args = { (short) (x - 25), (short) (y - 25), 50, 50 };
					targetSprite = findNpcAt(args);
					if (targetSprite == null){
						Layer[] selected = null;
						for (short i = 0; layerManager.layers != null && i < layerManager.layers.length; i++) {
							Layer layer = layerManager.layers[i];
							if (layer != null && layer.layerType == 1 && ((GuideTarget)layer).getType() == 6) {
								selected = CommonUtil.append(
										selected, layerManager.layers[i]);
							}
						}
						for (short i = 0; GameData.getInstance().roles != null
								&& i < GameData.getInstance().roles.length; i++) {
							selected = CommonUtil.append(
									selected, GameData.getInstance().roles[i]);
						}
						targetSprite = this.layerManager.findAt(args, selected, 2);
					}
					DebugLog.verboseCall(logTag,"walkTo","触摸到"+(targetSprite != null ? targetSprite.name+"编号"+
							((GuideTarget)targetSprite).getNpcNo() : targetSprite));
				}
			}

			if (targetSprite != null) {
				// The stop point is half the frame width to the side of the sprite where the
				// player stands, 30 below its y. With the default width of 50 the offset is 25.
				short[] correctArgs = this.targetSprite.frames.getRect(0, 1, 0, 0);
				if (correctArgs == null) {
					correctArgs = new short[]{0, 0, 50, 50};
				}
			
					if (GameData.getInstance().roles[GameData.selfIndex].x >= this.targetSprite.x) 
					{
						short xLocal = this.targetSprite.x;
						targetX = xLocal + correctArgs[2] / 2;
						targetY = this.targetSprite.y + 30;
					} 
					else 
					{
						targetX = this.targetSprite.x - correctArgs[2] / 2;
						targetY = this.targetSprite.y + 30;
					}


					// x1 is passed to moveTo: 0 when the stop point is at or right of the sprite,
					// 1 when left of it, and -1 for a plain walk to the touch point.
					if (targetX >= this.targetSprite.x) {
						x1 = 0;
					} else {
						x1 = 1;
					}
				
			} else {
				this.targetX = x;
				this.targetY = y;
				x1 = -1;
			}
		} else {
			GuideTarget targetRole = null;
			if(battleModel != null)
			{
				targetRole = findRoleByIdAndKind(battleModel.getId() - 3, 5);
				if ((targetRole != null) && (!targetRole.isVisible())) {
					targetRole = null;
				}
				}

			targetX = x;
			targetY = y;

			if ((targetRole != null) && (targetRole instanceof ChaseSprite)) {
				ChaseSprite archer = (ChaseSprite) targetRole;

				if (archer.rangeRect != null) {
					short roleLeftX = archer.rangeRect[0];
					int roleRightX = roleLeftX + archer.rangeRect[2];

					// The target x is clamped to the right edge of the chase sprite's range, that
					// is, rangeRect x plus width.
					if (roleRightX < this.targetX) {
						this.targetX = roleRightX;
					}
				}
			}
			x1 = -1;
		}

		this.walking = true;
		if (this.guideTarget != null) {
			guideTarget.setPosition(targetX, targetY);
			guideTarget.setVisible(true);
		}

		if(!Ticket)
		{
			PowerPanel.getInstance().hide();
		}
		awardClosed = true;

		GameData.getInstance().roles[GameData.selfIndex].inSpecialArea = false;
		short[] mSize = mapSize.getAreas(1);
		if (mSize != null) {
			// Areas are flat quadruples (x, y, w, h). The target is treated as a 1x1 rect, so the
			// flag is set when the target point falls in any type-1 area.
			for (int j = 0; j < mSize.length; j += 4) {
				if (GameUtil.rectIntersects(mSize[j], mSize[j + 1], mSize[j + 2],
						mSize[j + 3], this.targetX, targetY, 1, 1)) {
					GameData.getInstance().roles[GameData.selfIndex].inSpecialArea = true;
					break;
				}
			}
		}

		if (Navigator == -5) {
			if ((CityScene.getInstance().Ticket)
					&& (BossMapScreen.currentInstance() != null)
					&& (BossMapScreen.currentInstance().status != 2)
					&& ((BossMapScreen.reviveTimer != null)
							|| (BossMapScreen.startTimer != null))) {
				// startX holds the player's y and startY the x limit, so the map's right edge is
				// mapArea[0]+mapArea[2]. When the player is at or below bossPanelPos[1], the panel
				// width is taken off. For example, 0+960-200 gives 760.
				short startX = GameData.getInstance().roles[GameData.selfIndex].y;
				int startY = GameData.getInstance().mapArea[0]
						+ GameData.getInstance().mapArea[2];
				if ((BossMapScreen.currentInstance().bossPanelPos != null)
						&& (startX >= BossMapScreen.currentInstance().bossPanelPos[1])) {
					startY = (int) (startY - BossMapScreen.currentInstance().bossPanelPos[0]);
				}

				if (this.targetX > startY) {
					this.targetX = startY;
					GameData.getInstance().roles[GameData.selfIndex].blocked = true;

					if (mpe != null) {
						// getAction()==0 is ACTION_DOWN, so the notice appears once per touch
						// rather than on every move event.
						if (mpe.getAction() == 0) {
							if (BossMapScreen.startTimer != null) {
								MessageBox.show("提示", "尚未开始！",
										null);
							} else {

								MessageBox.show("提示", "复活中！",
										null);
							}
						}

					}

				}

			}
		} else if (Navigator == -6) {
			if ((CityScene.getInstance().Ticket)
					&& (FieldBossView.getInstance() != null)
					&& (FieldBossView.getInstance().status != 3) 
					&& (FieldBossView.currentBoss != null) 
					&& ((FieldBossView.reviveTimer != null) 
					&& (FieldBossView.reviveTimer.get(0) != null))) {
				short startX = GameData.getInstance().roles[GameData.selfIndex].y;
				int startY = everydayBossInfo.winSteps[0]
						+ everydayBossInfo.winSteps[2];
				if ((FieldBossView.getInstance().hpBarPos != null)
						&& (startX >= FieldBossView.getInstance().hpBarPos[1])) {
					startY = (int) (startY - FieldBossView.getInstance().hpBarPos[0]);
				}

				if (this.targetX > startY) {
					this.targetX = startY;
					GameData.getInstance().roles[GameData.selfIndex].blocked = true;

					if (mpe != null) {
						if (mpe.getAction() == 0) {
							
								MessageBox.show("提示", "复活中！",
										null);
							

						}

					}

				}

			}

		}

		GameData.getInstance().roles[GameData.selfIndex].moveTo(targetX, targetY, x1);


	}

	private void setEvent(int event, int isVisible, String selectedSprite) {
		// eventIds, eventValues and eventNames are parallel and always grow together. A known
		// event is updated in place, and a new one is appended to all three.
		int i = CommonUtil.indexOf(this.eventIds, event);
		if (i >= 0) {
			this.eventValues[i] = (byte) isVisible;
			this.eventNames[i] = selectedSprite;
		} else {
			this.eventIds = GameUtil.appendInt(this.eventIds, event);
			this.eventValues = GameUtil.appendByte(this.eventValues,
					isVisible);
			this.eventNames = GameUtil
					.appendString(this.eventNames, selectedSprite);
		}
	}

	private void sendGetCopyMapList(int cpID, int levelID, boolean level,
			int self_1) {
		try {
			if (level) {
				// When level is set, event 801 is reset to 0 before the request goes out.
				setEvent(801, 0, null);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Payload order: short message id, UTF token (empty when there is none), int city id,
			// int copy type. The log text marks type 2 as the elite list.
			dos.writeShort(801);
			dos.writeUTF(GameData.token != null ? GameData.token : "");
			dos.writeInt(cpID);
			dos.writeInt(levelID);
			String str = "发送获取城市" + cpID + "的普通副本列表";
			if (levelID == 2) {
				str = "发送获取城市" + cpID + "的精英副本列表";
			}
			DebugLog.verboseCall(logTag, "sendGetCopyMapList", str);
			NumberUtil cmData = new NumberUtil(this);
			cmData.copyType = levelID;
			cmData.cityId = cpID;

			// self_1 picks between the two sendMessage overloads. Any other value than 1 takes the
			// second one.
			if (self_1 == 1) {
				NetClient.sendMessage(801, baos.toByteArray(), cmData, str, false, true);
			} else {
				NetClient.sendMessage(801, baos.toByteArray(), cmData, str, true, true, 0L);
			}

		} catch (IOException e) {
			// The stream only writes to memory, so the exception is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 设置任务引导的头像和提示语
	 * @param texture 图片
	 * @param name 右上角名字
	 */
	private void setTaskHead(Image texture, String name) {
		if (texture != null) {
			if (taskHead == null) {
				// The head button and its listener are created once and reused for later tasks.
				taskHead = new IconButton(context);
				taskHead.setListener(new TaskHeadClickListener(this));
			}
			taskHead.setIcon(texture);
			taskHeadName = name;
			DebugLog.verboseCall(logTag, "setTaskHead", "texture_taskHeadName 3333");
			taskHeadText = Graphics.createTextImage(taskHeadName,
					-983296, -12183031, 2, 255,
					paint, 11);
			taskHead.setVisible(true);
			// leaveIcon follows the task head's visibility and must already exist here.
			leaveIcon.setVisible(true);
		} else {
			this.taskHeadName = null;
			DebugLog.verboseCall(logTag, "setTaskHead", "texture_taskHeadName 4444");
			taskHeadText = null;
			if(taskHead != null)
			{
				taskHead.setVisible(false);
			}
			leaveIcon.setVisible(false);
		}

	}
	

}
