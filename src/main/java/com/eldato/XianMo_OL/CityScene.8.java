package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.ActivityInfo;
import com.eldato.UI.ArenaScreen;
import com.eldato.UI.AudioManager;
import com.eldato.UI.Button2;
import com.eldato.UI.ConfigCache;
import com.eldato.UI.FontCache;
import com.eldato.UI.FunctionEntry;
import com.eldato.UI.ImageCache;
import com.eldato.UI.MineBattleScreen;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.RaceScene;
import com.eldato.UI.RefinePanel;
import com.eldato.UI.SkillPanel;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.GameSprite;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.LayerManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class CityScene {
	static CityScene instance;
	public static short frameCounter;
	static final String logTag = CityScene.class.getSimpleName() + " ";
	Animation2[] animations;
	byte[] buffer;
	boolean appearing;
	ButtonGroup focusSprite;
	boolean leaving;
	Animation2 disappearAni;
	boolean messageShowing;
	long messageStartTime;
	String messageText;
	public FunctionEntry bgAnim;
	public int state;
	boolean awardBusy;
	public boolean awardFlag;
	public boolean functionPending;
	public boolean battleActive;
	public boolean sceneSwitching;
	boolean autoWalking;
	public boolean awardMarked;
	public boolean awardAvailable;
	public boolean awardNew;
	public boolean awardExpired;
	public boolean awardOwner;
	boolean LockState;
	private Animation2 bgAni;
	private boolean bgAniPlaying;
	private boolean bgAniDone;// 动画播放完毕标识
	/** 返回时主角的位置 */
	private int returnX;
	private int returnY;
	private int returnDir;
	boolean isModal;
	int loadStep;// 加载阶段
	private int resourceId;
	private boolean playingAppearAni;
	private Animation2 appearAni;
	public Paint paint;
	private Image bgImage;
	private boolean showSpeech;
	private Image speechBg;
	private ActivityInfo everydayBossInfo;
	Image claimBtnImg;// 领取图标
	Image claimBtnPressImg;// 领取按下图标
	private Image lockedBtnImg;// 不可领取时的按钮图标
	private Image lockedBtnPressImg;// 不可领取时的按钮按下图标
	private Image closeBtnPressImg;// 关闭按钮按下图标
	private Image closeBtnImg;// 关闭按钮图标
	boolean copyEntered;// 是否显示领奖面板
	private Image rewardBgImg1;
	private Image rewardBgImg2;
	private Image rewardTitleImg;
	private Button2 claimButton;
	private Button2 closeButton;
	private Animation2 acceptAni;
	Task acceptedTask;
	private Animation2 animMsgEf02;
	BaseTask completedTask;
	private Animation2 animRoleLevel;
	private boolean countingDown;
	private int alphaValue;// 当前文字透明度
	private boolean isDrawAlphaBg;// 是否不画地图名称条
	private boolean helper;// 是否显示文字信息条
	private String[] textLines;// 显示的文字
	private long salaryStart;// 文字颜色
	private long endTime;// 文字结束颜色
	private long salaryElapsed;// 文字完全显示后停留的时间
	private long elapsedTime;
	private byte Listener;// 逐行显示时当前的行
	private boolean isDrawAlphaFading;// 是否画黑色背景
	private Button2 GuideTarget;
	public LayerManager layerManager;
	public boolean bgShown;
	CopyMap battleModel;
	public int Navigator;
	UILayer battleHud;
	boolean fadeOut;
	public CityData cityData;
	Animation2 assetLoader;
	short[] mapSize;
	boolean appearStarted;
	byte animFrame;
	short appearX;
	short appearY;
	int counter;
	boolean active = true;
	long menuTime = 1500L;
	private int alphaStep = 5;
	private byte menuStyle = 2;// 提示信息的样式
	public Context context;

	private void loadSceneResources(int sceneType) {
		if (sceneType == 19) {
			App.getInstance().getLoader().setLoadNote("加载竞技场资源");
			ArenaScreen.create(context);
			ArenaScreen.getInstanceStatic().setResourceId(resourceId);
			ArenaScreen.getInstanceStatic().init();
			state = 19;
			isModal = false;
		} else if (sceneType == 82) {
			App.getInstance().getLoader().setLoadNote("加载洞天福地资源");
			MineBattleScreen.obtain(context);
			MineBattleScreen.getExistingInstance().setResourceId(resourceId);
			MineBattleScreen.getExistingInstance().init();
			state = 82;
			isModal = false;
		} else if (sceneType == 22) {
			App.getInstance().getLoader().setLoadNote("加载极速竞猜资源");
			RaceScene.getInstance(context);
			RaceScene.getInstance().setResourceId(resourceId);
			state = 22;
			isModal = false;
			GuideManager.trigger(2, 22, 0);
		} else if (sceneType == 25) {
			App.getInstance().getLoader().setLoadNote("加载护花资源");
			SkillPanel.create(context);
			SkillPanel.getInstance().setResourceId(resourceId);
			SkillPanel.getInstance().init();
			state = sceneType;
			isModal = false;
			GuideManager.trigger(2, 25, 0);
		} else if (sceneType == 13) {
			App.getInstance().getLoader().setLoadNote("加载炼魄资源");
			RefinePanel.create(context);
			RefinePanel.getInstance().setResourceId(resourceId);
			// Only 19, 82, 22, 25 and 13 are handled; any other type leaves state and isModal
			// unchanged. Unlike the other branches, RaceScene and RefinePanel get no init() call
			// here.
			state = sceneType;
			isModal = false;
		}
	}

	private void drawPendingAni(GL10 gl) {
		if ((assetLoader != null)) {
			assetLoader.draw(gl);
			if (frameCounter % 2 == 0) {
				if (assetLoader.getFrame() < (assetLoader.getFrameCount() - 1)) {
					assetLoader.nextFrame(false);
				} else { // 动画播放完毕
					// Clearing assetLoader first makes this branch run once. mapSize is applied
					// only when it holds exactly 5 values, and is then dropped so the bounds are
					// set a single time.
					assetLoader = null;
					if (mapSize != null && mapSize.length == 5) {
						battleHud.setBounds(mapSize[0], mapSize[1], mapSize[2],
								mapSize[3], mapSize[4]);
						mapSize = null;
					}
					battleHud.onEvent(0, 4);
				}
			}
		}
	}

	/** 发送换城命令 */
	private void sendChangeCity(int cityId) {
		try {
			// The event for 323 is set before the request goes out.
			setEvent(323, 0, null);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(323);// code
			// A null session id is sent as an empty string, because writeUTF cannot take null.
			out.writeUTF((GameData.sessionId != null ? GameData.sessionId : ""));
			// Layout is short code, UTF session id, then one byte. Only the low 8 bits of cityId
			// are sent.
			out.writeByte(cityId);
			String tip = "发送换城" + cityId;
			DebugLog.verboseCall(logTag, "sendChangeCity", tip);
			NetRequest.send(323, bos.toByteArray(), new NumberUtil(this), tip,
					false, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void drawMessage(GL10 gl) {
		if ((!messageShowing) || (messageText == null)) {
			return;
		}
		paint.setColor(0xFF000000);
		Graphics.getInstance(gl).fillRect(gl, 0, 0, Graphics.getWidth(), Graphics.getHeight(),
				0xFF000000, true);
		paint.setColor(0xFFFFFFFF);
		final int left = 40;
		final String[] lines = GameUtil.splitLines(paint, messageText, "|", Graphics.getWidth()
				- left);
		if (lines != null) {
			// Centres the block vertically: with height 480, 3 lines and font height 20, y = 240 -
			// 30 = 210, so lines sit at 210, 230 and 250.
			int y = Graphics.getHeight() / 2
					- (lines.length * GameUtil.getFontHeight(paint)) / 2;
			int i = 0;
			while (i < lines.length) {
				Graphics.getInstance(gl).drawString(
						gl, lines[i], Graphics.getWidth() / 2,
						y + (i * GameUtil.getFontHeight(paint)),
						17, paint);
				++i;
			}
		}
		// Zeroing menuTime means a later message ends on its first draw unless menuTime is set
		// again before it is shown.
		if (System.currentTimeMillis() - messageStartTime >= menuTime) {
			messageShowing = false;
			messageStartTime = 0L;
			menuTime = 0L;
			messageText = null;
			// 执行剧情--文字指引完毕
			battleHud.onEvent(2, 3);
		}
	}

	/** 发送得到副本日志 */
	private void sendGetCopyMapLog(int resId) {
		try {
			// awardFlag is set before sending, so it is already true while the request is in
			// flight.
			awardFlag = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(808);// code
			out.writeUTF((GameData.sessionId != null ? GameData.sessionId : ""));
			out.writeInt(resId);
			String tip = "发送获取副本日志";
			DebugLog.verboseCall(logTag, "sendGetCopyMapBattleLog", tip);
			NetRequest.send(808, bos.toByteArray(), new NumberUtil(this), tip,
					true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void drawBgAni(GL10 gl) {
		if (bgAniPlaying && (bgAni != null)) {
			bgAni.setPosition(battleModel.origin[0], battleModel.origin[1]);
			bgAni.draw(gl);
			if (frameCounter % 2 == 0) {
				bgAni.nextFrame(true);
			}
			// Action 0 plays first and action 1 follows. Only the end of action 1 finishes the
			// sequence.
			if (bgAni.getFrame() >= bgAni.getFrameCount() - 1) {
				if (bgAni.getAction() == 0) {
					bgAni.setAction(1);
					bgAni.setFrame(0);
				} else { // 动画播放完毕
					// bgAniDone keeps signal(12) and openBattleOverUI(3) from firing more than
					// once while it stays true.
					if (!bgAniDone) {
						bgAniPlaying = false;
						bgAni.setAction(0);
						bgAni.setFrame(0);
						bgAniDone = true;
						ImageLoader.signal(12);
						this.openBattleOverUI(3);
					}
				}
			}
		}
	}

	/** 绘制地图名称条 */
	private void drawMenuBg(GL10 gl) {
		if (!(bgShown && (battleModel != null) && (!isLocked()))
				|| isDrawAlphaBg) {
			return;
		}
		// The first call only loads the image. The bar and name are drawn from the next frame on.
		if (bgImage == null) {
			bgImage = ImageLoader.loadImage("/sys/menu_bg85.png", 10);
		} else {
			String menuName = battleModel.getName();
			paint.setColor(0xFFFFFFFF);
			bgImage.draw(gl, (Graphics.getWidth() - bgImage
					.getWidth()) / 2, 0, 20);
			Graphics.getInstance(gl).drawString(gl, menuName,
					Graphics.getWidth() / 2, bgImage.getHeight()
							/ 2 + 0, 3, paint);
		}
	}

	private void drawSpeech(GL10 gl) {
		// 文字指引
		if (!showSpeech) {
			return;
		}
		String text = cityData.getText();
		if (text == null) {
			return;
		}
		if (speechBg == null) {
			speechBg = ImageLoader.loadImage("/sys/menu_bg10.png",
					10);
		}
		if (speechBg != null) {
			// A finished fade-in starts the fade-out, and a finished fade-out hides the guide.
			if (advanceFadeIn(alphaStep)) {
				startAlphaFadeOut();
			} else {
				if (advanceFadeOut(alphaStep)) {
					hideTaskGuide();
				}
			}
			if (speechBg != null) {
				int top = (Graphics.getHeight() - speechBg.getHeight()) / 2;
				paint.setColor(0xFFFFFFFF);
				paint.setAlpha(alphaValue);
				speechBg.drawRegion(gl, 0, 0,
						speechBg.getWidth(),
						speechBg.getHeight(), 0, (Graphics.getWidth() - speechBg
								.getWidth()) / 2, top, 20,
						alphaValue, 1.0, 1.0);
				Graphics.getInstance(gl).drawString(gl, text,
						Graphics.getWidth() / 2, Graphics.getHeight()
								/ 2, 3, paint);
				// paint is shared, so alpha goes back to 255 to keep later text from drawing
				// faded.
				paint.setAlpha(255);
			}
		}

	}

	private void drawTaskAni(GL10 gl) {
		if (awardMarked && acceptAni != null) {
			acceptAni.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
			acceptAni.draw(gl);
			if (frameCounter % 2 == 0) {
				acceptAni.nextFrame(false);
			}
			// The task is accepted before checkOpenFunctions and updateState run, so both see it
			// as accepted.
			if (acceptAni.getFrame() >= acceptAni.getFrameCount() - 1) {

				awardMarked = false;
				acceptAni.setFrame(0);

				DebugLog.verboseCall(logTag, "paintAni_Task", "画完接任务动画");

				Task.taskManager.accept(acceptedTask);
				checkOpenFunctions();
				GameData.updateState(1);

				SubView.showTaskTip(acceptedTask);

				GuideManager.trigger(3, acceptedTask.id, 0);
				// 有新开教学时不自动寻路
				if (bgAnim != null && bgAnim.animating) {
					DebugLog.verboseCall(logTag, "paintAni_Task", "画完接任务动画，有新开教学"
							+ bgAnim.id + "，不自动寻路");
				} else {
					findPathByTask(acceptedTask);
				}
			}
		}

		// This block needs awardExpired clear, and drawLvUpAni plays only while it is set, so the
		// two never advance in the same frame.
		if (awardAvailable && !awardExpired && animMsgEf02 != null) {
			animMsgEf02.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
			animMsgEf02.draw(gl);
			if (frameCounter % 2 == 0) {
				animMsgEf02.nextFrame(false);
			}
			if (animMsgEf02.getFrame() >= animMsgEf02.getFrameCount() - 1) {
				DebugLog.verboseCall(logTag, "paintAni_Task", "画完交任务动画");
				Task.taskManager.complete(completedTask);
				DebugLog.verboseCall(logTag, "paintAni_Task",
						"updateTaskGuide()");
				instance.updateTaskGuide2();
				checkOpenFunctions();
				GameData.updateState(1);
				if (!hasReadyQuest()) {
					PowerPanel.getCurrent().setFunctionEnabled(8, false);
				}
				animMsgEf02.setFrame(0);
				DebugLog.verboseCall(logTag, "paintAni_Task", "画完交任务动画，是否有主角升级="
						+ awardNew);
				// A pending level up plays its animation first. The guide trigger or NPC dialog
				// then happens in drawLvUpAni.
				if (awardNew) {
					awardNew = false;
					startLevelUpAnim();
				} else {
					GuideManager.trigger(4, completedTask.id, 0);
					if (bgAnim != null && bgAnim.animating) {
						awardAvailable = false;
						awardExpired = false;
						DebugLog.verboseCall(logTag, "paintAni_Task",
								"画完交任务动画，有新开教学" + bgAnim.id + "，不自动寻路");
					} else {
						continueOpenNpcDialog();
					}
				}
			}
		}
	}

	private void drawLvUpAni(GL10 gl) {
		if (awardExpired && (animRoleLevel != null)) {
			animRoleLevel.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
			animRoleLevel.draw(gl);
			if (frameCounter % 2 == 0) {
				animRoleLevel.nextFrame(false);
			}
			if (animRoleLevel.getFrame() >= animRoleLevel.getFrameCount() - 1) {
				DebugLog.verboseCall(logTag, "paintAni_LvUp", "画完交任务后主角升级动画");
				animRoleLevel.setFrame(0);
				if (awardAvailable) {
					if (bgAnim != null && bgAnim.animating) {
						awardAvailable = false;
						awardExpired = false;
						GuideManager.trigger(4, completedTask.id, 0);
						DebugLog.verboseCall(logTag, "paintAni_Task",
								"画完交任务后主角升级动画，有新开教学" + bgAnim.id + "，不自动寻路");
					} else {
						continueOpenNpcDialog();
					}
				} else {
					awardExpired = false;
				}
			}
		}
	}

	private void drawSitLvUpAni(GL10 gl) {
		if (awardOwner) {
			if (animRoleLevel == null) {
				animRoleLevel = new Animation2();
				animRoleLevel.load("/sys/menu_rolelu.av", "pics", 10);
			}
			// animRoleLevel is shared with drawLvUpAni. Resetting it to frame 0 on finish lets
			// either caller replay it from the start.
			if (animRoleLevel != null) {
				animRoleLevel.setPosition(Graphics.getWidth() / 2, Graphics.getHeight() / 2);
				animRoleLevel.draw(gl);
				if (frameCounter % 2 == 0) {
					animRoleLevel.nextFrame(false);
				}
				if (animRoleLevel.getFrame() >= animRoleLevel.getFrameCount() - 1) {
					awardOwner = false;
					DebugLog.verboseCall(logTag, "paintAni_LvUpFromSit",
							"主角因打坐升级的动画播放完");
					animRoleLevel.setFrame(0);
				}
			}
		}
	}

	private void drawAppearAni(GL10 gl) {
		if (appearing) {
			// The disappear animation runs first. Returning keeps the appear animation from
			// drawing in the same frame.
			if (leaving && (disappearAni != null)) {
				disappearAni.draw(gl);
				if (frameCounter % 2 == 0) {
					if (disappearAni.getFrame() < (disappearAni.getFrameCount() - 1)) {
						disappearAni.nextFrame(false);
					} else {// 动画播放完毕
						leaving = false;
						if (appearAni == null) {
							appearAni = new Animation2();
							appearAni.load("/sys/appear.av", "pics", 18);
						}
						// The appear animation is placed at the sprite's current cell. The sprite
						// stays hidden until that animation ends.
						appearAni.setPosition(focusSprite.posX, focusSprite.posY);
						appearAni.setFrame(0);
						appearX = focusSprite.posX;
						appearY = focusSprite.posY;
						animFrame = 0;
						active = false;
						appearStarted = true;
					}
				}
				return;
			}
			if (playingAppearAni && (appearAni != null)) {
				appearAni.draw(gl);
				if (frameCounter % 2 == 0) {
					if (appearAni.getFrame() < (appearAni.getFrameCount() - 1)) {
						appearAni.nextFrame(false);
					} else {// 动画播放完毕
						playingAppearAni = false;
						focusSprite.setVisible(true);
						appearing = false;
						battleHud.onEvent(0, 8);
					}
				}
			}
		}
	}

	private void drawTextLines(GL10 gl) {
		if (isDrawAlphaFading) {
			Graphics.getInstance(gl).fillRect(gl, 0, 0, Graphics.getWidth(), Graphics.getHeight(),
					0xff000000, true);
		}
		if (helper && (textLines != null)) {
			if (textLines != null) {
				// 整个文字条的起始高度
				int y = Graphics.getHeight() / 2
						- (textLines.length * GameUtil.getFontHeight(paint)) / 2;
				if (!LockState) {
					// salaryStart and endTime hold colour values and are cast to int as ARGB.
					paint.setColor((int) salaryStart);
				}
				if (menuStyle == 1) {
					if (!LockState) {
						paint.setAlpha(alphaValue);
					}
					for (byte length = 0; length < textLines.length; length++) {
						if (!LockState) {
							Graphics.getInstance(gl).drawString(
									gl,
									textLines[length],
									Graphics.getWidth() / 2,
									y + (GameUtil.getFontHeight(paint) * length),
									17, paint);
						} else {
							Graphics.getInstance(gl).drawFadeEffectString(
									gl,
									textLines[length],
									Graphics.getWidth() / 2,
									y + (GameUtil.getFontHeight(paint) * length),
									(int) salaryStart, (int) endTime, 1,
									17, paint, alphaValue);
						}
					}
				} else if (menuStyle == 2) { // 逐行显示
					if (!LockState) {
						if (countingDown) {
							paint.setAlpha(alphaValue);
						}
					}
					for (byte length = 0; length < textLines.length; length++) {
						if (!LockState) {
							if (!countingDown) {
								if (length == Listener) {
									paint.setAlpha(alphaValue);
								} else if (length > Listener) {
									break;
								}
							}
							Graphics.getInstance(gl).drawString(
									gl,
									textLines[length],
									Graphics.getWidth() / 2,
									y + (GameUtil.getFontHeight(paint) * length),
									17, paint);
						} else {
							if (!countingDown) {
								if (length == Listener) {
									Graphics.getInstance(gl).drawFadeEffectString(
											gl,
											textLines[length],
											Graphics.getWidth() / 2,
											y + (GameUtil.getFontHeight(paint) * length),
											(int) salaryStart,
											(int) endTime, 1,
											17, paint,
											alphaValue);
								} else if (length > Listener) {
									break;
								} else {
									Graphics.getInstance(gl).drawFadeEffectString(
											gl,
											textLines[length],
											Graphics.getWidth() / 2,
											y + (GameUtil.getFontHeight(paint) * length),
											(int) salaryStart,
											(int) endTime, 1, 17,
											paint, 255);
								}
							} else {
								Graphics.getInstance(gl).drawFadeEffectString(
										gl,
										textLines[length],
										Graphics.getWidth() / 2,
										y + (GameUtil.getFontHeight(paint) * length),
										(int) salaryStart, (int) endTime, 1,
										17, paint, alphaValue);
							}
						}
					}
				}
			}
			if (menuStyle == 1) {
				if (advanceFadeIn(alphaStep)) {
					elapsedTime = System.currentTimeMillis();
				} else {
					// A positive elapsedTime means the text is holding at full alpha. After
					// salaryElapsed ms the fade out starts.
					if (elapsedTime > 0) {
						if (System.currentTimeMillis() - elapsedTime >= salaryElapsed) {
							elapsedTime = 0;
							startAlphaFadeOut();
						}
					} else {
						if (advanceFadeOut(alphaStep)) {
							helper = false;
							textLines = null;
							battleHud.onEvent(2, 3);
							// While awardBusy is set the black background stays on after the text
							// ends.
							if (!awardBusy) {
								isDrawAlphaFading = false;
							}
						}
					}
				}
			} else {
				if (menuStyle == 2) {
					if (advanceFadeIn(alphaStep)) {
						// Once every line has faded in, the hold timer starts. Until then each
						// finished fade moves on to the next line.
						if (Listener > textLines.length - 1) {
							elapsedTime = System.currentTimeMillis();
						} else {
							showNextLine();
							Listener++;
						}
					} else {
						if (elapsedTime > 0) {
							if (System.currentTimeMillis() - elapsedTime >= salaryElapsed) {
								elapsedTime = 0;
								startAlphaFadeOut();
							}
						} else {
							if (advanceFadeOut(alphaStep)) {
								helper = false;
								textLines = null;
								battleHud.onEvent(2, 3);
								if (!awardBusy) {
									isDrawAlphaFading = false;
								}
							}
						}
					}
				}
			}
		}
	}

	/** 贴到点领奖的面板 */
	private void drawRewardPanel(GL10 gl) {
		if (!copyEntered) {
			return;
		}
		int[] info = GunUtil.getRewardInfo(GameData.getInstance().rewardTimeIndex);
		if (info == null) {
			return;
		}
		Image bg = null;
		// Only reward types 1 and 3 have a background. For any other type the buttons are still
		// created, but nothing is drawn.
		if (info[0] == 1) {
			if (rewardBgImg1 == null) {
				rewardBgImg1 = ImageLoader
						.loadImage("/ui/menu_zxjlbg01.png", 10);
				rewardTitleImg = ImageLoader
						.loadImage("/ui/menu_tt_26.png", 10);
			}
			bg = rewardBgImg1;
		} else if (info[0] == 3) {
			// The title image is also checked here, since type 1 may not have loaded it yet.
			if (rewardBgImg2 == null || rewardTitleImg == null) {
				rewardBgImg2 = ImageLoader
						.loadImage("/ui/menu_zxjlbg02.png", 10);
				rewardTitleImg = ImageLoader
						.loadImage("/ui/menu_tt_26.png", 10);
			}
			bg = rewardBgImg2;
		}
		if (claimButton == null) {
			claimButton = new Button2(context);
			claimButton.setText("领取");
			claimButton.setImage(claimBtnImg);
			claimButton.setPressedImage(claimBtnPressImg);
			claimButton.setOnClickListener(new ClaimClickListener(this));
		}
		if (closeButton == null) {
			closeButton = new Button2(context);
			closeButton.setImage(closeBtnImg);
			closeButton.setPressedImage(closeBtnPressImg);
			closeButton.setOnClickListener(new CloseClickListener(this));
		}
		if (bg != null) {
			int left = (Graphics.getWidth() - bg
					.getWidth()) / 2;
			int top = (Graphics.getHeight() - bg
					.getHeight()) / 2;
			bg.draw(gl, left, top, 20);
			rewardTitleImg
					.draw(gl, bg.getWidth() / 2 + left,
							(top + 6), 17);
			closeButton.setPosition(bg.getWidth() + left - closeButton.getWidth(),
					top);
			closeButton.draw(gl);
			// Text size is raised to 15 for this panel only and restored below, because paint is
			// shared.
			paint.setTextSize(15.0F);
			if (!GameData.getInstance().rewardReady) {
				paint.setColor(0xFFFF0000);
				Graphics.getInstance(gl).drawEffectString(
						gl,
						"距下次领奖还有"
								+ GameData.getInstance().rewardTimer.getTimeText(1),
						Graphics.getWidth() >> 1, 160, 0xFFFF0000, 0, 2,
						17, paint);
			}
			paint.setColor(0xFFFFFFFF);
			Graphics.getInstance(gl).drawString(gl, info[1] + "",
					Graphics.getWidth() >> 1, 278, 17,
					paint);
			paint.setTextSize(GameData.textSize);
			if (claimButton != null) {
				claimButton.setPosition(Graphics.getWidth() / 2 - claimButton.getWidth()
						/ 2, 310);
				// The button images are swapped every frame, so the button follows rewardReady as
				// soon as it changes.
				if (!GameData.getInstance().rewardReady) {
					claimButton.setImage(lockedBtnImg);
					claimButton.setPressedImage(lockedBtnPressImg);
				} else {
					claimButton.setImage(claimBtnImg);
					claimButton.setPressedImage(claimBtnPressImg);
				}
				claimButton.draw(gl);
			}
		}
	}

	/** 发送加悬赏任务次数 */
	public void sendAddRewardTask() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(349);// code
			out.writeUTF((GameData.sessionId != null ? GameData.sessionId : ""));
			DebugLog.verboseCall(logTag, "sendAddRewardTaskTimes", "发送加悬赏任务次数");
			NetRequest.send(349, bos.toByteArray(), new NumberUtil(this),
					"发送加悬赏任务次数", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each cache is closed only if it exists. The menu index is reset so the next start opens on
	 * menu 0.
	 */
	public void releaseResources() {
		App.getInstance().getMusicPlayer().stop();
		if (AudioManager.getInstance() != null) {
			AudioManager.getInstance().close();
		}
		if (ImageCache.getInstance() != null) {
			ImageCache.getInstance().close();
		}
		if (FontCache.getInstance() != null) {
			FontCache.getInstance().close();
		}
		if (ConfigCache.getInstance() != null) {
			ConfigCache.getInstance().close();
		}
		PowerPanel.currentMenu = 0;
	}

	/**
	 * s is the cell column and t the cell row. The first kind-1 sprite on that cell is returned,
	 * or null when there is none or no layer is loaded.
	 */
	public ButtonGroup findPlayerAt(int s, int t) {
		short z = 0;
		while ((layerManager != null) && (layerManager.sprites != null)
				&& (z < layerManager.sprites.length)) {
			GameSprite sprite = layerManager.sprites[z];
			if (sprite != null) {
				if (sprite.kind == 1) {
					ButtonGroup group = (ButtonGroup) sprite;
					if (group.getCellY() == t
							&& group.getCellX() == s) {
						return (ButtonGroup) sprite;
					}
				}
			}
			z += 1;
		}
		return null;
	}

	public void enterSceneState(byte stateId) {
		// loadStep restarts at 0 so the load task begins from its first stage.
		loadStep = 0;
		App.getInstance().getLoader().start(new SceneEnterTask(this, stateId));
		resetStatus();
		// The return position is captured only outside battle, so entering a scene from a battle
		// keeps the earlier spot.
		if (!battleActive) {
			returnX = GameData.getInstance().players[GameData.playerIndex].posX;
			returnY = GameData.getInstance().players[GameData.playerIndex].posY;
			returnDir = GameData.getInstance().players[GameData.playerIndex].walker.getDirection();
		}
	}
}
