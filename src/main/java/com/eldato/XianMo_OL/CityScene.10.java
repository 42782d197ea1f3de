package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import com.eldato.UI.ActivityPanel2;
import com.eldato.UI.ActivityRewardWindow;
import com.eldato.UI.ArenaScreen;
import com.eldato.UI.BossMapScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.ButtonListener;
import com.eldato.UI.CopyMapPanel;
import com.eldato.UI.CrossServerContestView;
import com.eldato.UI.EquipPanel;
import com.eldato.UI.FactionPanel;
import com.eldato.UI.FieldBossView;
import com.eldato.UI.FlowerPhotoScreen;
import com.eldato.UI.FriendPanel;
import com.eldato.UI.FunctionIcon;
import com.eldato.UI.GuildPanel;
import com.eldato.UI.HerbGardenView;
import com.eldato.UI.IconButton;
import com.eldato.UI.LoginView;
import com.eldato.UI.MailPanel;
import com.eldato.UI.MeleeBattle;
import com.eldato.UI.MessageBox;
import com.eldato.UI.MineBattleScreen;
import com.eldato.UI.PetPanel;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.RaceScene;
import com.eldato.UI.RankPanel;
import com.eldato.UI.RefinePanel;
import com.eldato.UI.ShopPanel;
import com.eldato.UI.SkillPanel;
import com.eldato.UI.TeamPanel;
import com.eldato.engine.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class CityScene{
	String[] lowestLevelKillNames;
	static final String logTag = CityScene.class.getSimpleName() + " ";
	private com.eldato.engine.graphics.Image roundBanner;
	private IconButton leaveIcon;
	private IconButton leaveButton;
	boolean copyPending;
	private boolean isFinalRound;
	public boolean awardFinished;
	private int[] battleSelfPos;
	String[] firstKillNames;
	private int[] replayRandoms;
	private int[][] listButtonRects;
	byte[] buffer;
	private int[] overlayBounds;
	private int[] lowestKillHitRects;
	private boolean announcementShown;
	private int[] Timer;
	Button2 background;
	com.eldato.engine.graphics.Image menuBg;
	String[][] listButtonLabels;
	private Button2 GuideTarget;
	private Button2 menuPanel;
	private ButtonListener announcementPanel;
	public static boolean isMusicOn = true;
	private Button2 okButton;
	SubView overlay;
	private boolean hasTaskTarget;
	private com.eldato.engine.graphics.Animation2 autoWalkAnim;
	private boolean autoWalkShowing;
	byte loadStage;
	Countdown hudPanel;
	public static boolean debugMode;
	public static short frameCounter;
	public static byte sceneMode = 1;
	public static long idleTimeout = 10000L;
	com.eldato.engine.graphics.Animation2[] animations;
	boolean updatePending;
	boolean effectsEnabled;
	boolean guideActive;
	boolean blackout;
	public com.eldato.engine.graphics.Animation2 loadingAnim;
	public com.eldato.engine.graphics.Image roundTitle;
	public Battle battle;
	public BattleData battleData;
	public FunctionIcon[] functionIcons;
	public boolean paused;
	public int state;
	boolean animating;
	public boolean awardFlag;
	public boolean battleActive;
	public boolean Ticket;
	int focusIndex;
	public boolean autoRound;
	boolean autoWalking;
	public boolean awardMarked;
	public boolean awardAvailable;
	public boolean replaying;
	public boolean awardExpired;
	public boolean autoFight;
	private long idleStartTime;
	private boolean drawing;
	boolean isModal;
	public Paint paint;
	private com.eldato.engine.graphics.Animation2 announceBg;
	private long rewardTimestamp;
	private int copyListIndex;
	com.eldato.engine.graphics.Image claimBtnImg;
	com.eldato.engine.graphics.Image claimBtnPressImg;
	private long backgroundAlpha;
	boolean copyEntered;
	boolean salaryFlag;
	Task acceptedTask;
	boolean isSaving;
	private boolean isDrawAlphaBg;
	public int scrollX;
	private Button2 battlePanel;
	CopyMap copyTarget;
	boolean copyFlag;
	public int scrollY;
	public com.eldato.engine.graphics.LayerManager layerManager;
	public boolean bgShown;
	CopyMap battleModel;
	boolean chatActive;
	ChatScript chatScript;
	public int Navigator;
	SceneMap sceneMap;
	boolean flashing;
	public byte menuKind;
	com.eldato.engine.graphics.Animation2 extraAnim;
	short[] regionSize;
	boolean touchLocked;
	byte viewMode;
	short mapWidth;
	short mapHeight;
	int tick;
	boolean showNames = true;
	long fadeDuration = 1500L;
	long menuInterval = 5000L;
	private int bannerY = com.eldato.engine.graphics.Graphics.getScreenHeight() - 88;
	public boolean enabled2 = true;
	public Context context;

	/**
	 * A null task is ignored. salaryFlag and acceptedTask are set before the request is sent.
	 * While salaryFlag is set, drawFrame skips checkTeachEvents. The packet is the short 702, the
	 * session key (empty when null, since writeUTF cannot take null) and the task id. An
	 * IOException is only printed.
	 */
	public void sendAcceptTask(Task task) {
		if (task != null) {
			try {
				salaryFlag = true;
				this.acceptedTask = task;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeShort(702);
				out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				out.writeInt(task.getId());
				String desc = "发送接任务" + task.getId();
				DebugLog.verboseCall(logTag, "sendAcceptTask", desc);
				NetRequest.send(702, buffer.toByteArray(), new NumberUtil(this), desc, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * While isModal is set, only the loader chosen by Navigator runs and nothing is drawn.
	 * Navigator values not listed do nothing.
	 */
	public void drawFrame(GL10 gl) {
		if (isModal) {
			if (Navigator == -1) {
				loadCity2();
			} else if (Navigator == -2) {
				loadCopyMap();
			} else if (Navigator == -3) {
				advanceLoadStep();
			} else if (Navigator == 38) {
				loadWorldMap();
			} else if (Navigator == -4) {
				loadFactionMap();
			} else if (Navigator == -5) {
				loadBossScene();
			} else if (Navigator == 19 || Navigator == 13 || Navigator == 22 || Navigator == 25 || Navigator == 82) {
				loadSceneResources(Navigator);
			} else if (Navigator == -6) {
				loadBossEvent();
			}
		} else {
			if (state == 0 || state == 33) {
				if (animating) {
					com.eldato.engine.graphics.Graphics.get(gl).fillRect(gl, 0, 0, com.eldato.engine.graphics.Graphics.getScreenWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight(), ((int) backgroundAlpha), true);
				}
				if (flashing) {
					// While flashing, menuKind is 4 on one frame in four and 0 otherwise.
					if (frameCounter % 4 == 0) {
						menuKind = 4;
					} else {
						menuKind = 0;
					}
				} else {
					menuKind = 0;
				}
				drawMenuBg(gl);
				drawLayers2(gl);
				if (chatActive && chatScript != null && chatScript.showing) {
					chatScript.draw(gl);
				}
				// The four draws between this call and its mirror at the restore are in map
				// coordinates, shifted by the scroll offset. The translation has to be undone
				// right after, or every HUD element drawn later would move with the map.
				gl.glTranslatef(-scrollX, -scrollY, 0.0f);
				drawPendingAni(gl);
				drawEffects(gl);
				drawBgAni(gl);
				drawAppearAni(gl);
				gl.glTranslatef(scrollX, scrollY, 0.0f);

				// The idle timer starts on the first frame after drawing is set and is measured
				// against GameData.currentTime(). Once idleTimeout ms pass, respawn is switched
				// off. A timeout of zero or less turns this off. An idleStartTime of 0 means the
				// timer is not running, and it is zeroed whenever battleData is active.
				if (battleData != null && isMusicOn && !Ticket && !bgShown && !battleActive && !isLocked()) {
					if (drawing) {
						drawing = false;
						idleStartTime = GameData.currentTime();
					}
					if (idleStartTime > 0 && GameData.currentTime() - idleStartTime > idleTimeout && idleTimeout > 0) {
						battleData.setRespawn(false);
					}
					if (battleData.active) {
						idleStartTime = 0;
					} else {
						battleData.draw(gl);
					}
				}
				drawItemQueue(gl);
				drawMessage(gl);
				drawTextLines(gl);
				if (blackout) {
					com.eldato.engine.graphics.Graphics.get(gl).fillRect(gl, 0, 0, com.eldato.engine.graphics.Graphics.getScreenWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight(), -16777216, true);
				}
				if (!isLocked() && !isDrawAlphaBg) {
					if (!bgShown) {
						if (battleActive) {
							// leaveIcon must be set whenever leaveButton is, because it is used
							// unchecked. The icon overhangs the top-right corner by 15 px, and the
							// button is centred on it.
							if (leaveButton != null) {
								leaveIcon.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() - leaveIcon.getWidth() + 15, -15);
								leaveButton.setPosition(leaveIcon.getX() + (leaveIcon.getWidth() - leaveButton.getWidth()) / 2, leaveIcon.getY() + (leaveIcon.getHeight() - leaveButton.getHeight()) / 2);
								leaveButton.draw(gl);
								leaveIcon.draw(gl);
								com.eldato.engine.graphics.Graphics.get(gl).drawOutlinedString(gl, "离开", leaveButton.getX() + leaveButton.getWidth() / 2, leaveButton.getY() + leaveButton.getHeight() - 3, -983296, -12183031, 1 | 32, paint);
							}
							syncOtherPlayers();
						} else if (Ticket) {
							if (Navigator == -5) {
								if (BossMapScreen.currentInstance() != null) {
									BossMapScreen.currentInstance().draw(gl);
								}
							} else if (Navigator == -6) {
								if (FieldBossView.getInstance() != null) {
									FieldBossView.getInstance().drawFrame(gl);
								}
							}
						} else {
							drawTaskHead(gl);
							if (autoWalking && autoWalkShowing) {
								if (autoWalkAnim == null) {
									autoWalkAnim = new com.eldato.engine.graphics.Animation2();
									autoWalkAnim.load("/sys/autowalk01.av", "pics", 10);
								}
								if (autoWalkAnim != null) {
									autoWalkAnim.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, com.eldato.engine.graphics.Graphics.getScreenHeight() / 2);
									autoWalkAnim.draw(gl);
									if (frameCounter % 2 == 0) {
										autoWalkAnim.nextFrame(true);
									}
								}
							}
						}
					}
					if (!bgShown && !Ticket) {
						drawUnitRow(gl);
						drawUnitBar(gl);
					}
					if (!awardFlag && !salaryFlag && !isSaving && !awardMarked && !awardAvailable && !awardExpired && PowerPanel.currentMenu == 0) {
						checkTeachEvents();
					}
					// The function 42 icon sits 5 px above the banner and needs roundBanner loaded
					// for its height.
					boolean flag1 = Ticket && isBattleReady() ? false : true;
					if (flag1 && GameData.getInstance().tipIconMode == 1) {
						FunctionIcon it = PowerPanel.getCurrent().findFunction(42);
						if (it != null && roundBanner != null) {
							it.draw(gl, 10, com.eldato.engine.graphics.Graphics.getScreenHeight() - roundBanner.getHeight() - 5 - it.getHeight());
						}
					}
					if (PowerPanel.getCurrent() != null && enabled2) {
						FunctionIcon it = PowerPanel.getCurrent().findFunction(31);
						if (com.eldato.UI.TipPanel.getInstance() != null && it != null && roundBanner != null) {
							updateScroll();
							// The banner is drawn only while bannerY is less than 5 px below the
							// screen bottom. bannerY starts at screen height minus 88.
							if (bannerY < com.eldato.engine.graphics.Graphics.getScreenHeight() + 5) {
								if (enabled2) {
									if (com.eldato.UI.TipPanel.getInstance().hasMessage()) {
										int i = 0;
										int l = 0;
										// On boss maps other than type three, the banner shifts
										// 147 px left and the text width drops from 517 to 370.
										if (Ticket && BossMapScreen.bossType != BossMapScreen.bossTypeThree) {
											l = -147;
											i = 370;
										} else {
											i = 517;
										}
										roundBanner.drawRegion(gl, 0, 0, roundBanner.getWidth(), roundBanner.getHeight(), 2, l, bannerY, 20, 150, 1.0, 1.0);
										int k = com.eldato.UI.TipPanel.getInstance().getLineHeight(3);
										// Centres the text line in the banner plus 2 px. For a 40
										// px banner and a 20 px line, the text sits at bannerY +
										// 12.
										int j = bannerY + 2 + (roundBanner.getHeight() - k) / 2;
										com.eldato.UI.TipPanel.getInstance().drawLine(gl, 3, 90, j, i);
									}
								}
								it.draw(gl, 10, bannerY + (roundBanner.getHeight() - it.getHeight()) / 2);
								com.eldato.UI.TipPanel.getInstance().drawAt(gl, 75, bannerY + 20);
							}
						}
					}
					boolean flag2 = bgShown || Ticket ? false : true;
					if (flag2 && PowerPanel.getCurrent() != null) {
						FunctionIcon it = PowerPanel.getCurrent().findFunction(51);
						if (it != null) {
							// Bottom-right placement is 72 px plus iconMargin plus the icon size
							// in from both edges. Layout mode 1 lowers it by 67 px.
							int i = com.eldato.engine.graphics.Graphics.getScreenWidth() - 72 - PowerPanel.iconMargin - it.getWidth();
							int j = com.eldato.engine.graphics.Graphics.getScreenHeight() - 72 - PowerPanel.iconMargin - it.getHeight();
							if (PowerPanel.getCurrent().layoutMode == 1) {
								j += 67;
							}
							// In debugMode the icon stays hidden for 3000 ms, counted from the
							// first frame that reaches here. It is then drawn once with the reward
							// sound, and debugMode is cleared so later frames draw it normally. A
							// rewardTimestamp of 0 means the wait has not started.
							if (debugMode) {
								if (rewardTimestamp == 0) {
									rewardTimestamp = System.currentTimeMillis();
								}
								if (System.currentTimeMillis() - rewardTimestamp >= 3000) {
									it.draw(gl, i, j);
									App.getInstance().playSound(GameData.rewardSound, 100, 1);
									debugMode = false;
									rewardTimestamp = 0;
								}
							} else {
									it.draw(gl, i, j);
							}
						}
					}
				}

				drawLeaveCopy(gl);
				drawSpeech(gl);
				if (state == 33) {
					drawRewardPanel(gl);
					paintSalaryAward(gl);
					paintOnlineAward(gl);
				}
				if (state == 0) {
					drawWorldSelect(gl);
				}
			} else if (state == -1) {
				if (loadStage == 0) {
					if (loadingAnim != null) {
						loadingAnim.setFrame(0);
						// size[2] and size[3] are the frame width and height. The first frame is
						// stretched to fill the screen.
						short size[] = loadingAnim.getFrameSize();
						if (size != null) {
							short w = size[2];
							short h = size[3];
							float sx = ((float) com.eldato.engine.graphics.Graphics.getScreenWidth()) / w;
							float sy = ((float) com.eldato.engine.graphics.Graphics.getScreenHeight()) / h;
							loadingAnim.drawScaled(gl, sx, sy);
						} else {
							loadingAnim.draw(gl);
						}
						drawWaitText(gl, "加载中", false);
					}
					if (awardFinished) {
						stepInitState();
					} else {
						loadBattleStep();
					}
				} else if (loadStage == 1) {
					if (loadingAnim != null) {
						short size[] = loadingAnim.getFrameSize();
						if (size != null) {
							short w = size[2];
							short h = size[3];
							float sx = ((float) com.eldato.engine.graphics.Graphics.getScreenWidth()) / w;
							float sy = ((float) com.eldato.engine.graphics.Graphics.getScreenHeight()) / h;
							loadingAnim.drawScaled(gl, sx, sy);
						} else {
							loadingAnim.draw(gl);
						}
						// When the loading animation reaches its last frame, stage 2 begins, image
						// group 12 is released and the battle starts. Randoms come from
						// replayRandoms if awardFinished, or from battleModel at replayIndex if
						// autoRound. A final round starts with null. Otherwise the copy battle is
						// requested from the server.
						loadingAnim.nextFrame(true);
						if (loadingAnim.getFrame() >= loadingAnim.getFrameCount() - 1) {
							loadStage = 2;
							loadingAnim.setFrame(0);
							com.eldato.engine.graphics.ImageLoader.release(12);
							if (awardFinished) {
								battle.startBattle(replayRandoms);
								// replayRandoms is used for a single battle only and then cleared.
								replayRandoms = null;
							} else if (autoRound) {
								int[] randoms = battleModel.getRandoms(battleModel.replayIndex);
								DebugLog.dumpInts(logTag, "paint", randoms, "回放随机数=" + randoms);
								battle.startBattle(randoms);
								if (background != null) {
									background.setEnabled(false);
								}
								if (hudPanel != null) {
									hudPanel.reset(menuInterval);
								}
							} else if (isFinalRound) {
								battle.startBattle((int[]) null);
							} else {
								sendBattleCopyRequest();
							}
						}
						drawWaitText(gl, "加载中", true);
					}
				} else if (battle != null) {
					roundTitle.draw(gl, com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, 0, 17);
					paint.setColor(-1);
					// Round 0 is shown as round 1.
					com.eldato.engine.graphics.Graphics.get(gl).drawString(gl, "第" + (battle.round == 0 ? 1 : battle.round) + "回合", com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, roundTitle.getHeight() / 2, 3, paint);
					// Clipping is off only while the battle draws and must be restored afterwards.
					com.eldato.engine.graphics.Image.setClipping(false);
					battle.drawFrame(gl);
					com.eldato.engine.graphics.Image.setClipping(true);
					if (loadStage == 2) {
						if (awardFinished) {
							if (battlePanel != null) {
								battlePanel.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() - battlePanel.getWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight() - battlePanel.getHeight());
								battlePanel.draw(gl);
							}
						} else if (background != null) {
							background.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() - background.getWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight() - background.getHeight());
							background.draw(gl);
						}
					} else if (loadStage == 3) {
						if (awardFinished) {
							if (menuBg == null) {
								menuBg = com.eldato.engine.graphics.ImageLoader.load("/ui/menu_bg67.png", 12);
							}
							if (menuBg != null) {
								int dy = (com.eldato.engine.graphics.Graphics.getScreenHeight() - menuBg.getHeight()) / 2;
								menuBg.draw(gl, com.eldato.engine.graphics.Graphics.getScreenWidth() / 2, dy, 17);
								if (okButton == null) {
									okButton = new Button2(context);
									okButton.setText("确定");
									okButton.setImage(claimBtnImg);
									okButton.setPressedImage(claimBtnPressImg);
									okButton.setListener(new OkClickListener(this));
								}
								if (okButton != null) {
									// The OK button is created once and placed 264 px below the
									// top of menuBg, which is vertically centred.
									okButton.setPosition(com.eldato.engine.graphics.Graphics.getScreenWidth() / 2 - okButton.getWidth() / 2, dy + 264);
									okButton.draw(gl);
								}
							}
						}
					} else if (loadStage == 4) {
					}
					if (menuPanel != null) {
						menuPanel.draw(gl);
					}
				}
			} else if (state == 38) {
				if (overlay != null) {
					overlay.draw(gl);
					drawWorldSelect(gl);
				}
			} else if (state == 29) {
				if (ShopPanel.getInstance() != null) {
					ShopPanel.getInstance().draw(gl);
				}
			} else if (state == 19) {
				if (EquipPanel.instance != null) {
					EquipPanel.instance.draw(gl);
				}
			} else if (state == 13) {
				if (SkillPanel.getInstance() != null) {
					SkillPanel.getInstance().draw(gl);
				}
			} else if (state == 30) {
				if (RefinePanel.getInstance() != null) {
					RefinePanel.getInstance().draw(gl);
				}
			} else if (state == 31) {
				if (com.eldato.UI.TipPanel.getInstance() != null) {
					com.eldato.UI.TipPanel.getInstance().draw(gl);
				}
			} else if (state == 22) {
				if (GuildPanel.getInstance() != null) {
					GuildPanel.getInstance().draw(gl);
				}
			} else if (state == 26) {
				if (FactionPanel.getInstance() != null) {
					FactionPanel.getInstance().draw(gl);
				}
			} else if (state == 25) {
				if (ArenaScreen.getInstance() != null) {
					ArenaScreen.getInstance().draw(gl);
				}
			} else if (state == 32) {
				if (ActivityPanel2.getInstance() != null) {
					ActivityPanel2.getInstance().draw(gl);
				}
			} else if (state == 82) {
				if (ActivityRewardWindow.getInstance() != null) {
					ActivityRewardWindow.getInstance().draw(gl);
				}
			} else if (state == 43) {
				if (MineBattleScreen.getInstance() != null) {
					MineBattleScreen.getInstance().draw(gl);
				}
			} else if (state == 57) {
				if (HerbGardenView.getInstance() != null) {
					HerbGardenView.getInstance().draw(gl);
				}
			} else if (state == 52) {
				if (FlowerPhotoScreen.getInstance() != null) {
					FlowerPhotoScreen.getInstance().draw(gl);
				}
			} else if (state == 53) {
				if (RaceScene.getInstance() != null) {
					RaceScene.getInstance().draw(gl);
				}
			} else if (state == 41 || state == 63 || state == 76) {
				if (FriendPanel.getInstance() != null) {
					FriendPanel.getInstance().draw(gl);
				}
			} else if (state == 44) {
				if (CrossServerContestView.getInstance() != null) {
					CrossServerContestView.getInstance().draw(gl);
				}
			} else if (state == 67) {
				if (MeleeBattle.getInstance() != null) {
					MeleeBattle.getInstance().draw(gl);
				}
			} else if (state == 83) {
				if (PetPanel.getInstance() != null) {
					PetPanel.getInstance().draw(gl);
				}
			} else if (state == 74) {
				if (RankPanel.getInstance() != null) {
					RankPanel.getInstance().draw(gl);
				}
			} else if (state == 72) {
				if (MailPanel.getInstance() != null) {
					MailPanel.getInstance().draw(gl);
				}
			} else if (state == 77 && TeamPanel.getInstance() != null) {
				TeamPanel.getInstance().draw(gl);
			}
			// These are drawn in every non-modal state and last, so they lie over everything else.
			drawAlphaBg(gl, 0, 0, com.eldato.engine.graphics.Graphics.getScreenWidth(), com.eldato.engine.graphics.Graphics.getScreenHeight());
			drawDebugLabel(gl);
		}
	}

	/**
	 * The flag only decides whether awardFlag is raised. The request is sent either way.
	 */
	public void sendGetNewRewardTask(boolean flag) {
		try {
			if (flag) {
				awardFlag = true;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeShort(705);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.verboseCall(logTag, "sendGetNewRewardTask", "发送获取新的悬赏任务");
			NetRequest.send(705, buffer.toByteArray(), new NumberUtil(this), "发送获取新的悬赏任务", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true and so swallows every touch while the announcement is shown, even before its
	 * background animation has finished. Touches reach announcementPanel only after the last
	 * frame. A release (ACTION_UP) inside overlayBounds closes and releases window 23. Only after
	 * that are the pending battle applied and the task guide enabled.
	 */
	public boolean handleCloseTouch(MotionEvent event) {
		boolean flag = true;
		if (announcementShown) {
			if (announceBg.getFrame() >= announceBg.getFrameCount() - 1) {
				if (announcementPanel != null) {
					announcementPanel.onTouch(event);
				}
				if (event.getAction() == 1) {
					int ex = (int) event.getX();
					int ey = (int) event.getY();
					if (overlayBounds != null && GameUtil.intersects(overlayBounds[0], overlayBounds[1], overlayBounds[2], overlayBounds[3], ex, ey, 1, 1)) {
						announcementShown = false;
						App.getInstance().getUiManager().closeWindow(23);
						App.getInstance().getUiManager().releaseWindow(23);
						announcementPanel = null;
						applyPendingBattle();
						enableTaskGuide();
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * With no network the message box is shown and true is returned, whatever msg is. Otherwise
	 * only messages beginning with one of the listed disconnect texts trigger a relogin and return
	 * true. For null or any other text it returns false, and the caller must handle it.
	 */
	public boolean handleNetworkError(String msg) {
		boolean handled = true;
		if (LoginView.checkNetworkType() == 0) {
			MessageBox.show("提示", "无网络连接，请开启网络后重新启动游戏", new ConfirmHandler(this));
		} else {
			if (msg == null
					|| !(msg.startsWith("已断开连接") || msg.startsWith("尚未登录帐号")
							|| msg.startsWith("网络连接异常")
							|| msg.startsWith("连接超时") || msg.startsWith("已断开")
							|| msg.startsWith("IO异常") || msg.startsWith("尚未登录角色"))) {
				handled = false;
			} else {
				App.getInstance().relogin();
			}
		}
		return handled;
	}

	/**
	 * Each call adds a new TaskListener. Nothing here checks for one already registered.
	 */
	public void registerListener() {
		App.getInstance().getTaskCenter().addListener(new TaskListener(this));
	}

	/**
	 * Clears every sprite whose goodsId matches, not just the first one. The layer manager is
	 * rebuilt only if at least one sprite was removed.
	 */
	public void removeGoodsById(int goodsId) {
		int i = 0;
		if (layerManager != null) {
			int j = 0;
			for (; layerManager.sprites != null && i < layerManager.sprites.length; i = (short) (i + 1)) {
				com.eldato.engine.graphics.Sprite sprite = layerManager.sprites[i];
				if (sprite != null && sprite.goodsId == goodsId) {
					layerManager.sprites[i] = null;
					j = 1;
				}
			}

			if (j != 0) {
				layerManager.rebuild();
			}
		}
	}

	/**
	 * Does nothing while menu 17 is already current. With useCurrent 0 the list opens at
	 * getLoadStep(), resources are released, the copy flags are reset and state returns to 0. Any
	 * other value reopens the list at copyListIndex. A null list is only logged.
	 */
	public void openGeneralCopyMap(int cityId, int useCurrent) {
		if (PowerPanel.currentMenu != 17) {
			DebugLog.verboseCall(logTag, "openGeneralCopyMap", "打开城市" + cityId + "的普通副本");
			CopyMap[] maps = CopyMap.listByCity(cityId, 1);
			if (maps != null) {
				if (useCurrent == 0) {
					CopyMapPanel.create(context, maps, getLoadStep());
					if (PowerPanel.currentMenu != 17) {
						releaseResources();
					}
					copyEntered = false;
					copyPending = false;
					copyFlag = false;
					state = 0;
					PowerPanel.getCurrent().refreshFunctions();
				} else {
					CopyMapPanel.create(context, maps, copyListIndex);
				}
				DebugLog.verboseCall(logTag, "openGeneralCopyMap", "MenuPanUI.state=" + PowerPanel.currentMenu);
				// The return menu must be read before currentMenu is overwritten with 17 on the
				// following lines.
				CopyMapPanel.getInstance().setReturnMenu(PowerPanel.currentMenu);
				App.getInstance().getUiManager().showWindow(CopyMapPanel.getInstance());
				PowerPanel.currentMenu = 17;
				GuideManager.trigger(2, 17, 0);
			} else {
				DebugLog.verboseCall(logTag, "openGeneralCopyMap", "打开普通副本为空");
			}
		}
	}

	/**
	 * awardFlag is set before sending. This blocks checkTeachEvents in drawFrame and the
	 * hit-testing in handleTouchSelect. The packet is the short 802, the session key and the copy
	 * id.
	 */
	public void sendGoCopyMap(CopyMap copyMap) {
		if (copyMap != null) {
			try {
				awardFlag = true;
				copyTarget = copyMap;
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeShort(802);
				out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				out.writeInt(copyMap.getId());
				String desc = "发送进入副本" + copyMap.getId();
				DebugLog.verboseCall(logTag, "sendGoCopyMap", desc);
				NetRequest.send(802, buffer.toByteArray(), new NumberUtil(this), desc, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draw order matters, because later animations cover earlier ones.
	 */
	public void drawLayers(GL10 gl) {
		drawTaskAni(gl);
		drawLvUpAni(gl);
		paintSuccessAnimation(gl);
		drawSitLvUpAni(gl);
	}

	/**
	 * Consumes touches only when bgShown and awardFinished hold and state is not -1. Nothing is
	 * hit-tested while awardFlag is set or GuideTarget takes the event. Only ACTION_DOWN is
	 * tested. The Timer rect wins over lowestKillHitRects, and both win over the list rows. The
	 * first matching row sends element 0 of its label row, parsed by GameUtil.toInt.
	 */
	public boolean handleTouchSelect(MotionEvent event) {
		boolean flag = true;
		if (bgShown && awardFinished && state != -1) {
			if (!awardFlag && (GuideTarget == null || !GuideTarget.onTouch(event))) {
				if (event.getAction() == 0) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (Timer != null && GameUtil.intersects(Timer[0], Timer[1], Timer[2], Timer[3], x, y, 1, 1)) {
						sendGetCopyMapLog(GameUtil.toInt(firstKillNames[0]));
					} else if (lowestKillHitRects != null && GameUtil.intersects(lowestKillHitRects[0], lowestKillHitRects[1], lowestKillHitRects[2], lowestKillHitRects[3], x, y, 1, 1)) {
						sendGetCopyMapLog(GameUtil.toInt(lowestLevelKillNames[0]));
					} else if (listButtonRects != null) {
						for (byte i = 0; i < listButtonRects.length; i++) {
							if (listButtonRects[i] != null && GameUtil.intersects(listButtonRects[i][0], listButtonRects[i][1], listButtonRects[i][2], listButtonRects[i][3], x, y, 1, 1)) {
								// listButtonLabels must have a row for every non-null row of
								// listButtonRects.
								sendGetCopyMapLog(GameUtil.toInt(listButtonLabels[i][0]));
								return flag;
							}
						}
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}
}
