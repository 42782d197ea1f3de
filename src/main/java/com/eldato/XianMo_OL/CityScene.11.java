package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.BossInfo;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.ElitePanel;
import com.eldato.UI.FieldBossView;
import com.eldato.UI.FunctionEntry;
import com.eldato.UI.GLGameView;
import com.eldato.UI.MenuList;
import com.eldato.UI.MessageBox;
import com.eldato.UI.PowerPanel;
import com.eldato.engine.Tools;
import com.eldato.engine.graphics.Animation;
import com.eldato.engine.graphics.GameObject;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.LayerManager;
import com.eldato.engine.graphics.Viewport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scene controller reached through the static instance. It drives map loading, overlays, scrolling
 * notices and function unlocks.
 */
public class CityScene {

	static CityScene instance;

	public static short frameCounter;

	static final String logTag = CityScene.class.getSimpleName() + " ";

	public static byte sceneMode = 1;// 特效

	byte[] buffer;

	public SceneHelper sceneHelper;

	public SceneEffect sceneEffect;

	public FunctionEntry[] functionEntries;

	public FunctionEntry bgAnim;

	public int state;

	public ButtonListener awardView;

	public Button2 awardSwitch;

	public boolean awardEnabled;

	public boolean functionPending;

	public boolean battleActive;

	public boolean Ticket;

	boolean changeMapByOrder;

	public boolean autoRound;

	boolean autoWalking;

	private boolean cityReturnPending;

	private boolean effectActive;

	private boolean announcementShown;

	private ButtonListener announcementPanel;

	private Paint boldPaint;

	byte cycle;

	boolean isModal;

	int loadStep;

	public Paint paint;

	private boolean hasEnemy;

	private BGNpc guideTarget;

	private String announcementTitle;

	private Animation announceBg;

	private Animation announceArrow;

	private int[] overlayBounds;

	private BossInfo everydayBossInfo;

	private int menuCursor;

	Button2 background;

	Countdown hudPanel;

	public Viewport viewport;

	private MenuList[] menuItems;

	private Image closeBtnPressImg;

	private Image closeBtnImg;

	boolean copyEntered;

	boolean copyPending;

	private boolean isDrawAlphaBg;

	public int effectX;

	private String[] scrollLines;

	private BigMapMarker[] scrollItems;

	private Image scrollBg;

	private int scrollCounter;

	private Image scrollIcon;

	boolean copyFlag;

	private Button2 guideButton;

	public int effectY;

	public LayerManager layerManager;

	public boolean bgShown;

	CopyMap battleModel;

	ChaseSprite enemySprite;

	SceneData sceneData;

	public int tickCount;

	UILayer battleHud;

	boolean waitCopyMap;

	public CityData cityData;

	Animation fxAnim;

	short[] targetPos;

	boolean appearStarted;

	GameObject menuFont;

	private int menuSpeed = 4;

	private ActionCallback PopupItemListener = new PopupItemHandler(this);

	long menuInterval = 5000L;

	private int panelWidth = 600;

	private int panelHeight = 400;

	private byte effectIndex = 0;

	private int retryDelay;

	public Context context;

	public void recoverMap() {

		DebugLog.verboseCall(logTag, "recoverMap", "111 changeMapByOrder=" + changeMapByOrder);

		// Runs only when a map change was requested. The map of the active copy (battleModel) wins
		// over the city map, and the flag is cleared once the reload has been issued.
		if (instance.changeMapByOrder) {
			String id;
			String name;
			String tag;
			String musicName;
			String bgPath;
			String eventPath;
			if (instance.battleModel != null) {
				id = instance.battleModel.getMapKey();
				name = instance.battleModel.getMapName();
				tag = instance.battleModel.getMapTag();
				musicName = instance.battleModel.getMusicName();
				bgPath = instance.battleModel.getBgPath();
				eventPath = instance.battleModel.getEventPath();
			} else {
				id = cityData.getMapKey();
				name = cityData.getMapName();
				tag = cityData.getMapTag();
				musicName = cityData.getMusicName();
				bgPath = cityData.getBgPath();
				eventPath = cityData.getEventPath();
			}
			instance.loadMap(id, name, tag, musicName, bgPath, eventPath, 12);

			instance.changeMapByOrder = false;

			DebugLog.verboseCall(logTag, "recoverMap", "222 changeMapByOrder=" + changeMapByOrder);

			ImageLoader.release(11);
			ImageLoader.release(12);
			try {
				System.gc();
				// Blocks the calling thread for two seconds after the pools are released. An
				// interrupt is swallowed, so the wait can end early without notice.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			for (short i = 0; layerManager.objects != null && i < layerManager.objects.length; i++) {
				final GameObject obj = layerManager.objects[i];
				if (obj != null && obj.type == 1) {
					DebugLog.verboseCall(logTag, "recoverMap", "后" + ((BGNpc) obj).getInfo());
				}
			}
		}
	}

	public void showSceneEffect(int effectId) {
		// A sceneMode of 0 or below turns scene effects off entirely.
		if (sceneMode > 0) {
			if (sceneEffect == null) {
				sceneEffect = new SceneEffect();
				sceneEffect.setScreenSize(Graphics.getWidth(), Graphics.getHeight());
			}
			if (viewport != null) {
				sceneEffect.setOrigin(viewport.getX(), viewport.getY());
			}
			// 特效序号在1到8之间循环
			this.effectIndex++;
			// effectIndex starts at 0, so the first call yields 1. The value then cycles 1..8.
			if (this.effectIndex > 8) {
				this.effectIndex = 1;
			}
			byte index = this.effectIndex;
			byte level = sceneMode;
			sceneEffect.setLevel(level);
			sceneEffect.setTarget(effectX, effectY);
			effectActive = true;
			sceneEffect.setActive(true);
			sceneEffect.finished = false;
		}
	}

	public void enterDungeon(int dungeonID, int index) {

		// index > 0 releases current resources and opens at that index. Otherwise the current load
		// step is passed instead.
		if (index > 0) {
			releaseResources();
		}

		this.copyEntered = false;
		this.copyPending = false;
		this.copyFlag = false;
		// state is zeroed before the panel opens, so ElitePanel always receives state 0.
		this.state = 0;
		PowerPanel.getCurrent().refreshFunctions();
		if (index > 0) {
			ElitePanel.open(context, dungeonID, index).setState(this.state);
		} else {
			ElitePanel.open(context, dungeonID, this.getLoadStep()).setState(this.state);
		}

		App.getInstance().getViewLayer().refresh(ElitePanel.getInstance());
		PowerPanel.currentMenu = 18;
		resetStatus();
	}

	public void drawPopup(GL10 g) {
		if (awardEnabled && awardView != null) {
			// Centers the panel. Example: on an 800x480 screen a 600x400 panel sits at (100, 40),
			// with the close button at its top-right corner.
			int x = (Graphics.getWidth() - panelWidth) / 2;
			int y = (Graphics.getHeight() - panelHeight) / 2;

			Graphics.of(g)
			.fillRect(g, x, y, panelWidth, panelHeight, 0xff000000, true);

			awardSwitch.setPosition(x + panelWidth - awardSwitch.getWidth(), y);
			awardSwitch.draw(g);
			awardView.draw(g);
		}
	}

	public void reset() {
		BossMapScreen.bossType = BossMapScreen.bossTypeThree;
		enterSceneState((byte) -5);
	}

	public void drawEntryButton(GL10 g) {
		// Drawn only while the loading view is not visible (View.VISIBLE is 0). The 0x7f alpha
		// gives a half-dim backdrop.
		if (announcementShown && App.getInstance().getLoadingView().getVisibility() != 0) {
			Graphics.of(g)
			.fillRect(g, 0, 0, Graphics.getWidth(), Graphics.getHeight(), 0x7f000000, true);
			if (announcementPanel != null) {
				int x = Graphics.getWidth() / 2;
				int y = Graphics.getHeight() / 2;
				announceBg.setPosition(x, y);
				announceBg.draw(g);
				if (frameCounter % 1 == 0) {
					announceBg.nextFrame(false);
				}
				// 背景动画播放到第13帧后再显示面板
				if (announceBg.getFrame() >= 13) {
					int startX = x - announcementPanel.getWidth() / 2 - 5;
					int startY = y - announcementPanel.getHeight() / 2;
					announcementPanel.setPosition(startX, startY);
					announcementPanel.draw(g);

					int titleY = startY - menuSpeed - Tools.fontHeight(boldPaint);
					boldPaint.setColor(0xff000000);
					Graphics.of(g)
					.drawString(g, announcementTitle, Graphics.getWidth() / 2, titleY, 17, boldPaint);

					int arrowX = announcementPanel.getWidth() + startX - 39;
					int arrowY = announcementPanel.getHeight() + startY + menuSpeed;
					announceArrow.setPosition(arrowX, arrowY + 13);
					announceArrow.draw(g);
					if (frameCounter % 2 == 0) {
						announceArrow.nextFrame(true);
					}
					boldPaint.setColor(0xff0000ff);
					Graphics graphics = Graphics.of(g);
					arrowX -= 39;
					graphics.drawString(g, "点击进入仙魔九界的世界", arrowX - 5, arrowY, 24, boldPaint);
					// The tap area is allocated once and then updated in place each frame. Its
					// height is fixed at 70.
					if (overlayBounds == null) {
						overlayBounds = new int[]{startX, arrowY, announcementPanel.getWidth(), 70};
					} else {
						overlayBounds[0] = startX;
						overlayBounds[1] = arrowY;
						overlayBounds[2] = announcementPanel.getWidth();
						overlayBounds[3] = 70;
					}
				}
			}
		}
	}

	public boolean isUsableItem(int i) {
		boolean result = Tools.contains(Task.taskManager.getFinishedIds(), i);

		if (!result) {
			BaseTask task = Task.taskManager.getTask(i);

			// Counts as usable when already finished or when the task has status 2.
			result = (task != null && task.getStatus() == 2);
		}
		return result;
	}

	public boolean checkAccess(int accessId, int functionId) {
		return openUI(accessId, functionId, 0);
	}

	public void drawScrollInfo(GL10 g) {

		if (scrollLines != null) {

			// Both images load together on first use into pool 10 and are reused afterwards.
			if (scrollBg == null) {
				scrollBg = ImageLoader.load("/ui/bpbg04.png", 10);
				scrollIcon = ImageLoader.load("/ui/menu_icon_ntc.png", 10);
			}

			int x = (Graphics.getWidth() - scrollBg.getWidth()) / 2;
			int width = scrollBg.getWidth();
			int height = scrollBg.getHeight();

			scrollBg.draw(g, x, 100, 20);
			scrollIcon.draw(g, x + 5, 94, 20);
			int clipX = x + 5 + scrollIcon.getWidth() - 3;
			Graphics.of(g)
					.setClip(g, clipX, 100, x + width - 10 - clipX, height);

			int i = 0;
			for (; i < scrollLines.length; i++) {

				if (!CommonUtil.isEmpty(scrollLines[i])) {
					if (scrollItems == null || i >= scrollItems.length) {
						// Text size is switched to 17 only while measuring and building the
						// marker, then restored.
						paint.setTextSize(17);
						if (scrollCounter >= 1000) {
							scrollCounter = 0;
						}
						// Marker ids run from 38000 to 38999 and then wrap to 38000.
						int id = 38000 + scrollCounter++;

						int w_colorfulText = Tools.stringWidth(paint, scrollLines[i]);
						DebugLog.traceCall(logTag, "paintScrollInfo", "w_colorfulText=" + w_colorfulText);
						BigMapMarker shopTip = new BigMapMarker(this, getContext(), paint, id);

						shopTip.setSize(w_colorfulText, height);
						shopTip.setText(scrollLines[i], "|", -2303700);
						// posY holds the start x, which is the right edge of the strip. posX holds
						// the text width, so the text begins fully off to the right and scrolls
						// in.
						shopTip.posY = (x + width);
						shopTip.posX = shopTip.getItemWidth(0) * shopTip.count + (shopTip.count - 1) * shopTip.spacing;

						// An item is only built while scrollItems is null or shorter than line i,
						// so item i is always the one built for line i.
						scrollItems = shopTip.append(scrollItems, shopTip);

						paint.setTextSize(GameData.textSize);
					}

					if (scrollItems[i] != null && scrollItems[i].visible == false) {
						// 前一条尚未滚动出足够距离时暂不绘制
						boolean continueLoop = true;

						// A line waits until the previous item's right edge (posY + posX) has
						// moved left of x + width - 10 - retryDelay. This keeps a gap between
						// consecutive scrolling lines.
						if (i - 1 >= 0 && scrollItems[i - 1] != null
								&& scrollItems[i - 1].posY + scrollItems[i - 1].posX > x + width - 10 - retryDelay) {
							continueLoop = false;
						}

						if (continueLoop) {
							// The item is drawn while its right edge is still right of the clip
							// start. Once it passes, the item and its line are cleared and that
							// slot never draws again.
							if (scrollItems[i].posY + scrollItems[i].posX > clipX) {
								scrollItems[i].draw(g, (height - scrollItems[i].getHeight()) / 2 + 100 + 1);
							} else {
								scrollItems[i].visible = true;
								App.getInstance().getViewLayer().remove(scrollItems[i].view);
								App.getInstance().getViewLayer().refresh(scrollItems[i].view);
								scrollItems[i] = null;
								scrollLines[i] = null;
							}
						}
					}
				}
			}
			Graphics.of(g).resetClip(g);

			boolean allNull = true;
			for (int j = 0; j < scrollLines.length; j++) {
				if (!CommonUtil.isEmpty(scrollLines[j])) {
					allNull = false;
					break;
				}
			}
			// When every line is empty both arrays are dropped, so the next set of lines starts
			// with fresh items.
			if (allNull) {
				scrollLines = null;
				scrollItems = null;
			}
		}
	}

	public boolean isBattleReady() {
		// True only with state 0, Ticket set and a boss view in its ready state: BossMapScreen
		// state 2 or FieldBossView state 3.
		return state == 0 && Ticket
				&& (
						(BossMapScreen.currentInstance() != null && BossMapScreen.currentInstance().state == 2)
						||
						(FieldBossView.getInstance() != null && FieldBossView.getInstance().state == 3));
	}

	public boolean isUsableWithFlag(int i) {
		boolean result = Tools.contains(Task.taskManager.getFinishedIds(), i);

		if (!result) {
			BaseTask task = Task.taskManager.getTask(i);

			// Same as isUsableItem but also requires the task's finished flag.
			result = (task != null
					&& task.getStatus() == 2
					&& task.finished
					);
		}
		return result;
	}

	public void resetFloatTexts() {
		if (GameData.getInstance().towerRoles != null) {
			if (GameData.getInstance().towerRoles.length > BossMapScreen.maxMonsters) {
				// Caps the displayed roles at maxMonsters by copying only the first maxMonsters
				// entries.
				GameData.getInstance().floatRoles = new AttributeNames[BossMapScreen.maxMonsters];
				System.arraycopy(GameData.getInstance().towerRoles, 0,
						GameData.getInstance().floatRoles, 0, BossMapScreen.maxMonsters);
			} else
				GameData.getInstance().floatRoles = GameData.getInstance().towerRoles;
		}
		if (GameData.getInstance().teamRoles != null
				&& GameData.getInstance().teamRoles[GameData.currentIndex] != null) {

			for (int i = 0; GameData.getInstance().floatRoles != null
					&& i < GameData.getInstance().floatRoles.length; i++) {
				GameData.getInstance().floatRoles[i].nameImage =
						Graphics.createTextImage(GameData.getInstance().floatRoles[i].name,
								-11560193, -12183031,
								2, 255, paint, 25);

				int x = CommonUtil.random(GameData.getInstance().spawnArea[0],
						GameData.getInstance().spawnArea[2]);
				int y = CommonUtil.random(GameData.getInstance().spawnArea[1],
						GameData.getInstance().spawnArea[1] + GameData.getInstance().spawnArea[3]);
				GameData.getInstance().floatRoles[i].setPosition(x, y);
				long maxValue = 0;

				if (BossMapScreen.startTimer != null) {
					long currentTime = GameData.getServerTime() - CommonUtil.getDayStart(GameData.getServerTime());
					maxValue = BossMapScreen.firstWaveStart - currentTime;
					if (BossMapScreen.bossType == 2) {
						// bossType 2 counts down to the second wave instead of the first.
						maxValue = BossMapScreen.secondWaveStart - currentTime;
					}
				}

				// Shows each role 2 to 10 thousand units after the wave start. Example: wave start
				// 60000 ahead gives showTime between now + 62000 and now + 70000. With no start
				// timer, maxValue stays 0.
				int taskId = CommonUtil.random((int) maxValue + 2000, (int) maxValue + 10000);

				GameData.getInstance().floatRoles[i].showTime = System.currentTimeMillis() + taskId;
			}
			addOtherPlayers();
		}
	}

	public boolean hasItem(int id) {
		return Tools.contains(Task.taskManager.getFinishedIds(), id);
	}

	public void loadBossEvent() {

		App.getInstance().getLoadingView().setLoadNote("加载" +
				everydayBossInfo.name + "BOSS活动资源");

		// Staged loader: each call performs one step, and loadStep doubles as the loading
		// percentage shown after the step.
		if (this.loadStep == 0) {
			PowerPanel.getCurrent().refreshFunctionLists(4);
			//清理一下标记
			this.appearStarted = false;
			this.menuFont = null;
			this.loadMap(everydayBossInfo.mapKey, everydayBossInfo.mapName, null, null, null, null, 26);

			this.loadStep = 20;
		} else if (this.loadStep == 20) {
			//将本地角色放在固定位置
			GameData.getInstance().teamRoles
			[GameData.currentIndex].setPosition(everydayBossInfo.rolePos[0], everydayBossInfo.rolePos[1]);

			GameData.getInstance().teamRoles
			[GameData.currentIndex].setDirection(1);

			if (layerManager != null) {
				layerManager.add(GameData.getInstance().teamRoles[GameData.currentIndex]);
			}

			centerView(GameData.getInstance().teamRoles[GameData.currentIndex].posX,
					GameData.getInstance().teamRoles[GameData.currentIndex].posY,
					Graphics.getWidth(), Graphics.getHeight());
			this.loadStep = 40;
		} else if (this.loadStep == 40) {
			short x = (short) (everydayBossInfo.bossArea[0] + everydayBossInfo.bossArea[2] / 2);
			short y = (short) (everydayBossInfo.bossArea[1] + everydayBossInfo.bossArea[3] / 2);
			short[] pos = new short[]{x, y};

			Animation bossAnim = new Animation();
			bossAnim.load(everydayBossInfo.aniPath, "pics", 26);
			ChaseSprite enemyBody = new ChaseSprite();

			enemyBody.depth = -10000;
			enemyBody.setAnimation(bossAnim);
			enemyBody.setPosition(pos[0], pos[1]);
			enemyBody.homePos = new short[]{pos[0], pos[1]};

			enemyBody.setDirection(0);
			enemyBody.setAction(ChaseSprite.DEFAULT_ACTION);
			enemyBody.area = everydayBossInfo.bossArea;
			enemyBody.bossData = everydayBossInfo.bossData;
			enemyBody.monsterIds = new int[]{everydayBossInfo.monsterId};
			enemyBody.enemyPos = everydayBossInfo.enemyPos;
			layerManager.add(enemyBody);

			enemyBody.setVisible(true);

			DebugLog.printShorts(pos, logTag + "pos ==>");

			DebugLog.printShorts(pos, logTag + "pos ==>");

			DebugLog.printInts(enemyBody.enemyPos, logTag + "enemy.enemyPos ==>");

			DebugLog.verbose(logTag, "ani =>" + bossAnim + "  everydayBoss.aniPath=>" + everydayBossInfo.aniPath);
			DebugLog.verbose(logTag, "enemy =>" + enemyBody);

			Ticket = true;

			this.loadStep = 60;

		} else if (this.loadStep == 60) {

			FieldBossView.open(context);
			if (FieldBossView.getInstance() != null) {
				FieldBossView.getInstance().onEnter(everydayBossInfo);
				// Advances only once the view exists, so this step is retried on later calls until
				// it does.
				this.loadStep = 70;
			}

		} else if (this.loadStep == 70) {
			if (FieldBossView.getInstance() != null) {
				FieldBossView.getInstance().sendStartRequests();
			}

			if (FieldBossView.getInstance().needRequest) {
				// Stays at 70 and resends start requests on each call until needRequest becomes
				// true.
				this.loadStep = 80;
			}

		} else if (this.loadStep == 80) {
			this.initTouchEffect();
			this.hideTaskGuide();

			this.loadStep = 100;

		} else if (this.loadStep == 100) {

			// Step 100 never advances, so every later call replays the music and resets state and
			// isModal.
			App.getInstance().playMusic(everydayBossInfo.music, 100, true);

			PowerPanel.getCurrent().hidden = true;

			this.state = 0;
			this.isModal = false;
		}
		App.getInstance().getLoadingView().setLoadingPercent(this.loadStep);
	}

	public void openFunction(int index_) {

		FunctionEntry active = null;

		// Records the id only once, so calling this twice for the same function adds no duplicate.
		if (!Tools.contains(
				GameData.getInstance().teamRoles[GameData.currentIndex].openedFunctions, index_)) {
			//插入功能值为当前值增加置位功能
			GameData.getInstance().teamRoles[GameData.currentIndex].openedFunctions
			= Tools.append(
					GameData.getInstance().teamRoles[GameData.currentIndex].openedFunctions
					, index_);
		}

		FunctionEntry lastNew = PowerPanel.getCurrent().findFunction(index_);
		DebugLog.traceCall(logTag, "openFunction", "最后新开的功能=" + lastNew);
		if (lastNew != null)
		{
			lastNew.unlocked = true;
			DebugLog.traceCall(logTag, "openFunction", "最后新开的功能编号=" + lastNew.id);
			if (lastNew.id == 24)
			{
				if (GameData.getInstance().teamRoles[GameData.currentIndex].mount == null) {
					Mount.refreshMount(
							GameData.getInstance().teamRoles[GameData.currentIndex], 10);
					active = lastNew;
				} else {
					active = lastNew;
				}

			} else if (lastNew.id == 32)
			{
				// 激活所有的技能栏
				for (byte index_2 = 0; GameData.getInstance().teamRoles[GameData.currentIndex].skillBar != null
						&& GameData.getInstance().teamRoles[GameData.currentIndex].skillBar.slots != null
						&& index_2 < GameData.getInstance().teamRoles[GameData.currentIndex].skillBar.slots.length; index_2++) {
					// Only locked slots are moved to state 1; slots already open are left
					// untouched.
					if (GameData.getInstance().teamRoles[GameData.currentIndex].skillBar.slots[index_2].isLocked()) {
						GameData.getInstance().teamRoles[GameData.currentIndex].skillBar.slots[index_2]
								.setState(1);
					}
				}
				active = lastNew;

			} else if (lastNew.id == 7)
			{

				GameData.getInstance().teamRoles[GameData.currentIndex].meridians[0].setOpen(true);
				MessageBox.show("经脉",
						"恭喜您， " + GameData.getInstance().teamRoles[GameData.currentIndex].meridians[0].getName()
						+ " 已成功开启",
						null, 12);
				active = lastNew;
			}
			else if (lastNew.id == 39
			|| lastNew.id == 40) {
				FunctionOpener.refresh();
				active = lastNew;
			} else if (lastNew.id == 42) {
				GameData.getInstance().robCount = 0;
				active = lastNew;
			} else if (lastNew.id == 66) {
				//发送更新新功能请求
				GameData.getInstance().reportAction(336, 1, 1, GameData.getServerTime());
				refreshFunctionState(false);
				active = lastNew;
			} else if (lastNew.id == 4) {
				Equipment[] equipmentsArray = Equipment.getAll(0);
				for (int i = 0; equipmentsArray != null && i < equipmentsArray.length; i++) {
					int needLv = Equipment
							.getRequiredLevel(equipmentsArray[i]
									.getType());
					DebugLog.verboseCall(logTag, "openFunction", "检测开启装备印魂" + i + ",需要等级" + needLv + "，当前主角等级="
							+ GameData.getInstance().teamRoles[GameData.currentIndex].getLevel());
					// Soul binding opens only for equipment whose required level the leading role
					// has reached.
					if (GameData.getInstance().teamRoles[GameData.currentIndex]
							.getLevel() >= needLv) {
						equipmentsArray[i].soulEnabled = true;
					}
				}
				active = lastNew;
			} else if (lastNew.id == 71) {
				if (App.isSingleGame()
						&& (!GameData.firstCheckPassed
						|| !GameData.secondCheckPassed
						|| !GameData.thirdCheckPassed)) {
					active = lastNew;
				}
			} else if (lastNew.id == 47) {
				active = lastNew;
				BossMapScreen.refreshTimers();
			} else {
				active = lastNew;
			}
			// Status 0 entries only animate when they carry a tutorial. Any other status always
			// animates.
			if (active.getStatus() == 0) {
				if (active.hasTutorial) {
					active.animating = true;
				}
			} else {
				active.animating = true;
			}
			functionPending = false;
			// Only the most recently opened function keeps its highlight; the previous one is
			// switched off.
			if (bgAnim != null) {
				bgAnim.animating = false;
			}

			bgAnim = active;

			GuideManager.update();
		}
		if (bgAnim != null) {
			DebugLog.traceCall(logTag, "openFunction", "所有新开的功能," + bgAnim + ",编号=" + bgAnim.id
					+ ",isopen=" + getInstance().bgAnim.unlocked
					+ ",new=" + getInstance().bgAnim.animating);
		} else {
			DebugLog.traceCall(logTag, "openFunction", "所有新开的功能为null");
		}
	}

	public void sendOpenFunction(int index) {
		ByteArrayOutputStream outStream = null;
		DataOutputStream outObj = null;
		try {
			outStream = new ByteArrayOutputStream();
			outObj = new DataOutputStream(outStream);
			// Packet layout: short command 336, UTF session key (an empty string when there is
			// none), short function id.
			outObj.writeShort(336);
			outObj.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			outObj.writeShort(index);

			byte[] data = outStream.toByteArray();

			String printMsg = "发送开启功能" + index;

			DebugLog.verboseCall(logTag, "sendOpenFunction", printMsg);
			NumberUtil actionCall = new NumberUtil(this);
			//requestMode 表示 对应的功能ID
			actionCall.requestMode = index;

			NetRequest.send(336, data,
					actionCall, printMsg, false, true
					);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isIdle() {
		// Idle means no battle HUD lock, no overlay, no background shown, no battle and no pending
		// boss ticket.
		return !isLocked() && !isDrawAlphaBg && !bgShown && !battleActive && !Ticket;
	}

	public void suspend() {
		autoRound = true;
		if (hudPanel != null) hudPanel.reset(menuInterval);

		background.setEnabled(false);

		resetMap();
	}

	public void resetMap() {
		loadStep = 0;
		PowerPanel.getCurrent().setModeDetail();

		// state -1 and loadStep 0 restart the scene's load sequence.
		state = -1;
		cycle = 0;

		// 随机播放一首背景音乐
		App.getInstance().playMusic(GameData.musicList[CommonUtil.random(0, GameData.musicList.length - 1)], 100, true);
	}

	public void locateEnemy() {
		enemySprite = (ChaseSprite) findRole(-3, 5);
		// The map resets only when an enemy was found.
		if (enemySprite != null) {
			hasEnemy = true;
			resetMap();
		}
	}

	public void returnCity() {

		// Item 802 is granted when the copy is left with no waves killed.
		if (battleModel != null && battleModel.getKilledWaves() == 0) {
			GameData.getInstance().addItem(802, 1, GameData.copyId);
		}

		DebugLog.verboseCall(logTag, "returnCity", "副本回到城市");

		DebugLog.verboseCall(logTag, "returnCity", "11当前已经过的最新副本编号=" + GameData.getInstance().bestCopyId);
		DebugLog.verboseCall(logTag, "returnCity", "11当前已经过的最新副本波数=" + GameData.getInstance().bestCopyWave);

		if (battleModel != null) {
			if (battleModel.getCopyType() == 1) {
				DebugLog.verboseCall(logTag, "returnCity", "11当前副本编号=" + battleModel.getCopyId());
				DebugLog.verboseCall(logTag, "returnCity", "11当前副本杀完怪的波数=" + (int) battleModel.getKilledWaves());
				// Best progress is ordered by copy id first and then by waves killed. It is
				// tracked only for copy type 1.
				if (battleModel.getCopyId() > GameData.getInstance().bestCopyId
						|| (battleModel.getCopyId() == GameData.getInstance().bestCopyId
						&& battleModel.getKilledWaves() > GameData.getInstance().bestCopyWave)) {
					GameData.getInstance().bestCopyId = battleModel.getCopyId();
					GameData.getInstance().bestCopyWave = battleModel.getKilledWaves();
				}
			}
		}

		DebugLog.verboseCall(logTag, "returnCity", "22当前已经过的最新副本编号=" + GameData.getInstance().bestCopyId);
		DebugLog.verboseCall(logTag, "returnCity", "22当前已经过的最新副本波数=" + GameData.getInstance().bestCopyWave);

		enterCity(cityData.getId(), 3);
		// Cleared after enterCity has been issued.
		cityReturnPending = false;
	}

	public void resetStatus() {
		if (GameData.getInstance().teamRoles != null
				&& GameData.getInstance().teamRoles[GameData.currentIndex] != null) {
			autoWalking = false;
			if (guideTarget != null)
				guideTarget.setMarked(false);
			GameData.getInstance().teamRoles[GameData.currentIndex].walking = false;
			if (GameData.getInstance().teamRoles[GameData.currentIndex].vehicle != null) {
				// Vehicle type 2 forces direction 0 and type 3 forces direction 1. Other types
				// keep the current direction.
				if (GameData.getInstance().teamRoles[GameData.currentIndex].vehicle.getType() == 2)
					GameData.getInstance().teamRoles[GameData.currentIndex].setDirection(0);
				else if (GameData.getInstance().teamRoles[GameData.currentIndex].vehicle.getType() == 3) {
					GameData.getInstance().teamRoles[GameData.currentIndex].setDirection(1);
				}
			}
		}
	}

	public void finish() {
		clearMapObjects();
		isDrawAlphaBg = true;
	}

	public void showMenu() {
		if (App.getInstance().getLoadingView().getVisibility() != 0
				&& GLGameView.currentState == GLGameView.runningState) {
			// A second call closes an open popup instead of rebuilding it.
			if (awardEnabled) awardEnabled = false;
			else {
				// The list is built once; later calls only toggle awardEnabled.
				if (menuItems == null) {
					awardSwitch = new Button2(instance.context);
					awardSwitch.setText("");
					awardSwitch.setImage(closeBtnImg);
					awardSwitch.setPressedImage(closeBtnPressImg);
					awardSwitch.setListener(new CloseClickListener(this));

					// The list sits 60 in and 20 down from the panel corner and is 120 narrower
					// and 40 shorter. This leaves equal margins on each side.
					int x = 60 + (Graphics.getWidth() - panelWidth) / 2;
					int y = 20 + (Graphics.getHeight() - panelHeight) / 2;

					awardView = new ButtonListener(context);
					awardView.setPosition(x, y);
					awardView.setSpacing(10);
					awardView.setMargin(10);
					awardView.setSize(panelWidth - 120, panelHeight - 40);
					awardView.setScrollMode(0);
					MenuList[] menuList = new MenuList[alertTitles.length];
					menuItems = menuList;

					for (int i = 0; i < menuList.length; i++) {
						menuList[i] = new MenuList(context);
						menuList[i].setSize(awardView.getWidth() - 150, 0);
						menuList[i].setText(alertTitles[i], paint);
						menuList[i].setTextColor(-1);
						menuList[i].setListener(new MenuItemClickListener(this));

						awardView.addItem(menuList[i]);
					}
				}

				awardEnabled = true;
			}
		}
	}

	public boolean isLocked() {
		boolean isLocked = battleHud != null && battleHud.locked;
		return isLocked;
	}
}
