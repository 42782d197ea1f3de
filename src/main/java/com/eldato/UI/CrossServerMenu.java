/*
 * A single shared menu widget for a cross-server activity, whose look depends on the static mode
 * (41, 63 or 76). getOrCreate shows it and zeroes initState, so the next displayed draw builds
 * every image and button through initLayout and moves initState to 1; after that the award list
 * and, while showAreaPicker is set, the area picker are drawn. In the picker, pickArea sends a
 * sign-up request or, once CrossServerContestView.signupEnd has passed, closes the menu and calls
 * CityScene.openUI(77, 0, area). close and release free the images tagged with getBgId() and drop
 * the singleton.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class CrossServerMenu extends Widget {

	static final String TAG = CrossServerMenu.class.getSimpleName() + " ";

	/** 活动编号 **/
	static int mode;
	
	/**
	 * 0 until draw has run initLayout, then 1. getOrCreate sets it back to 0 on every call, so
	 * each reopen rebuilds the layout on its next frame.
	 */
	private byte initState;

	/**
	 * Scrolling list holding one PreviewPanel2 per salary award whose parentId equals mode; close
	 * casts every item back to PreviewPanel2.
	 */
	private ButtonListener serverList;

	private Image bgImage;
	private Image backNormal;
	private Image backPressed;
	private Button2 backButton;
	/**
	 * Button and icon images shared by the area buttons; hdIcon's width also sets the width of the
	 * award list.
	 */
	Image btnNormal;
	Image btnPressed;
	Image hdIcon;

	private Image helpNormal;
	private Image helpPressed;
	private IconButton helpButton;

	private Button2 closeButton;
	private Image closeNormal;
	private Image closePressed;
	private Image panelBg;

	private Button2 area1Button;
	private Button2 area2Button;
	private Button2 area3Button;
	private Button2 area4Button;

	/**
	 * Area index, 0 to 3, last passed to pickArea; sendSignUp writes it as the last byte of the
	 * request.
	 */
	int area;
	/**
	 * When true, close puts CityScene's state back to getPrevState() before releasing the menu.
	 */
	boolean restoreCity;

	/**
	 * Draws the area picker over the list while true; getOrCreate and pickArea both clear it.
	 */
	public boolean showAreaPicker;

	/**
	 * Set by sendSignUp; while true, onTouch passes no event to any child but still reports it as
	 * handled.
	 */
	public boolean signingUp;

	/**
	 * The one live menu; release sets it to null, so getInstance returns null after close.
	 */
	private static CrossServerMenu instance;

	/**
	 * Paint shared by every string draw here; draw changes its colour and size in the picker and
	 * puts it back to white and 15 afterwards.
	 */
	Paint textPaint = GameUtil.createPaint(Paint.Style.FILL, 15.0F);

	private CrossServerMenu(Context context) {
		super(context);
		textPaint.setFakeBoldText(true);
	}

	public static CrossServerMenu getInstance() {
		return instance;
	}

	/**
	 * Makes the instance on first use. Every call then makes it non-modal and visible, hides the
	 * picker and resets initState, so a reused instance lays itself out again.
	 */
	public static CrossServerMenu getOrCreate(Context context) {
		if (instance == null) {
			instance = new CrossServerMenu(context);
		}
		instance.setModal(false);
		instance.setVisible(true);
		instance.showAreaPicker = false;
		instance.initState = 0;
		return instance;
	}

	/**
	 * 设置模型
	 */
	public static void setMode(int m) {
		mode = m;
	}

	/**
	 * Every image this menu loads is tagged with group 1041, which lets release free them all by
	 * group.
	 */
	public static int getBgId() {
		return 1041;
	}

	public static void disposeInstance() {
		if (instance != null) {
			instance.release();
		}
	}

	/**
	 * Runs once per opening from draw. The background image is chosen by mode and sets the
	 * widget's size; the help button exists only for mode 63, and the picker's close and area
	 * buttons only for mode 76.
	 */
	private void initLayout() {
		if (mode == 41) {
			bgImage = ImageLoader.load("/ui/hdbg.jpg", getBgId());
		} else if (mode == 63) {
			bgImage = ImageLoader.load("/ui/rcbg01.jpg", getBgId());
		} else if (mode == 76) {
			bgImage = ImageLoader.load("/ui/kfhdbg.jpg", getBgId());
		}

		// Centres the menu on screen using the background's size; for example an 800x480 screen
		// with a 600x400 background puts the menu at (100, 40).
		setPosition(
				(Graphics.getScreenWidth() - bgImage.getWidth()) / 2,
				(Graphics.getScreenHeight() - bgImage.getHeight()) / 2);
		setSize(bgImage.getWidth(),
				bgImage.getHeight());

		backNormal = ImageLoader.load("/btn/menu_btn_rtn.png", getBgId());
		backPressed = ImageLoader.load("/btn/menu_btn_rtnpress.png",
				getBgId());
		backButton = new Button2(getOwnerContext());
		backButton.setImage(backNormal);
		backButton.setPressedImage(backPressed);
		// The back button closes the whole menu through CloseOnClickListener.
		backButton.setClickListener(new CloseOnClickListener(this));

		btnNormal = ImageLoader.load("/btn/menu_btn01.png", getBgId());
		btnPressed = ImageLoader.load("/btn/menu_btn01press.png",
				getBgId());
		hdIcon = ImageLoader.load("/ui/menu_hd01.png", getBgId());

		if (mode == 63) {
			helpNormal = ImageLoader.load("/ui/menu_help01.png",
					getBgId());
			helpPressed = ImageLoader.load("/ui/menu_help02.png",
					getBgId());
			helpButton = new IconButton(getOwnerContext());
			helpButton.setImage(helpPressed);
			helpButton.setImageOnly(true);
			helpButton.setClickListener(new HelpClickListener(this));
		}

		// The picker widgets start hidden; draw shows and positions them only while showAreaPicker
		// is set.
		if (mode == 76) {
			panelBg = ImageLoader.load("/ui/kfzbg01.png", getBgId());
			closePressed = ImageLoader.load("/btn/menu_closepress.png",
					getBgId());
			closeNormal = ImageLoader.load("/btn/menu_close.png",
					getBgId());

			closeButton = new Button2(getOwnerContext());
			closeButton.setPressedImage(closePressed);
			closeButton.setImage(closeNormal);
			closeButton.setVisible(false);
			closeButton.setClickListener(
					new PickerCloseListener(this));

			area1Button = new Button2(getOwnerContext());
			area1Button.setPressedImage(btnPressed);
			area1Button.setImage(btnNormal);
			area1Button.setText("报名");
			area1Button.setVisible(false);
			area1Button.setClickListener(
					new FirstAreaListener(this));

			area2Button = new Button2(getOwnerContext());
			area2Button.setPressedImage(btnPressed);
			area2Button.setImage(btnNormal);
			area2Button.setText("报名");
			area2Button.setVisible(false);
			area2Button.setClickListener(
					new SecondAreaListener(this));

			area3Button = new Button2(getOwnerContext());
			area3Button.setPressedImage(btnPressed);
			area3Button.setImage(btnNormal);
			area3Button.setText("报名");
			area3Button.setVisible(false);
			area3Button.setClickListener(
					new ThirdAreaListener(this));

			area4Button = new Button2(getOwnerContext());
			area4Button.setPressedImage(btnPressed);
			area4Button.setImage(btnNormal);
			area4Button.setText("报名");
			area4Button.setVisible(false);
			area4Button.setClickListener(
					new FourthAreaListener(this));
		}

		serverList = new ButtonListener(getOwnerContext());
		serverList.setLayoutMode(0);
		serverList.setColumnGap(9);
		serverList.setRowGap(9);
		serverList.setMargin(9);
		// The list is as wide as one icon plus 5, starts 70 down and leaves 15 at the bottom, and
		// sits 28 from the right. For example a 600x400 widget and a 200-wide icon give a 205x315
		// list at (367, 70).
		serverList.setSize(hdIcon.getWidth() + 5, getWidgetHeight()
				- 70 - 15);
		serverList.setPosition(
				getWidgetWidth() - 28 - serverList.getWidgetWidth(),
				70);
		serverList.setScrollOffset(0);
		// fs stays null when salaryAwards is null or no award's parentId matches mode; the list is
		// then left empty.
		FunctionItem[] fs = null;
		for (int i = 0; CityScene.getInstance().salaryAwards != null && i < CityScene.getInstance().salaryAwards.length; i++) {
			if (mode == CityScene
					.getInstance().salaryAwards[i].parentId) {
				fs = PowerPanel.addFunction(fs, CityScene
						.getInstance().salaryAwards[i]);
			}
		}
		if (fs != null) {
			for (int i = 0; i < fs.length; i++) {
				PreviewPanel2 p = new PreviewPanel2(this,
						getOwnerContext(), fs[i]);
				serverList.addItem(p);
			}
		}
		// Marks the layout as built so draw stops calling initLayout and starts drawing the list
		// and picker.
		initState = 1;
	}

	/**
	 * An area of the picker (0 to 3): while sign-up is open it signs up there; once it has ended
	 * (the buttons read 进入) it closes the menu and opens that area's contest view.
	 */
	final void pickArea(int a) {
		showAreaPicker = false;
		area = a;
		// The same time check decides whether draw labels the area buttons 报名 or 进入, so a click
		// follows the label shown.
		if (GameData.getServerTime() > CrossServerContestView.signupEnd) {
			close();
			CityScene.getInstance().openUI(77, 0, a);
		} else {
			sendSignUp();
		}
	}

	final void sendSignUp() {
		try {
			// signingUp is raised before the request is built, which blocks further touches until
			// it is cleared.
			signingUp = true;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(os);
			// Payload is the short 3101, then the session key as UTF (empty when null), then area as
			// a single byte; write(int) keeps only its low 8 bits.
			oos.writeShort(3101);
			oos.writeUTF(GameData.userId != null ? GameData.userId
					: "");
			oos.write(area);

			// The reply goes to a new CrossServerHttpListener holding this menu; the last argument
			// and the text are passed through to NetRequest.send.
			NetRequest.send(3101, os.toByteArray(), new CrossServerHttpListener(this), "发送参加跨服战请求", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (isDisplayed()) {
			// The layout is built lazily on the first frame the widget is displayed, not when
			// getOrCreate runs.
			if (initState == 0) {
				initLayout();
			}
			if (bgImage != null) {
				bgImage.draw(gl, getPosX(), getPosY(), 20);
			}
			// Mode 41 shows the server time centred near the top of the screen.
			if (mode == 41) {
				CommonUtil.drawOutlinedText(
						gl,
						"服务器时间: "
								+ CommonUtil.formatTime(GameData.getServerTime()),
						Graphics.getScreenWidth() / 2,
						35, Color.YELLOW, Color.BLACK, 17,
						textPaint);
			}

			if (backButton != null) {
				// The back button is placed every frame 18 in from the menu's top-right corner.
				backButton.setPosition(
						getPosX() + getWidgetWidth() - 18 - backButton.getWidgetWidth(),
						getPosY() + 18);
				backButton.draw(gl);
				if (helpButton != null) {
					// The help button sits 125 to the left of the back button and 22 below the
					// menu's top, with helpNormal drawn beneath it.
					int nextBtnX = backButton.getPosX() - 125 - helpButton.getWidgetWidth();
					int nextBtnY = getPosY() + 22;
					helpNormal.draw(gl, nextBtnX, nextBtnY, 20);
					helpButton.setPosition(nextBtnX, nextBtnY);
					helpButton.draw(gl);
				}
			}

			if (initState == 1) {
				if (serverList != null) {
					serverList.draw(gl);
				}

				// This branch draws panelBg, closeButton and the four area buttons, which
				// initLayout creates only when mode is 76.
				if (showAreaPicker) {
					int w = Graphics.getScreenWidth();
					int h = Graphics.getScreenHeight();

					// 绘制界面
					panelBg.draw(gl, w / 2, h / 2, 3);
					// Puts the close button flush with the top-right corner of the centred panel:
					// the panel's left edge plus its width minus the button width.
					int bX = (w - panelBg.getWidth()) / 2
							+ panelBg.getWidth() - closeButton.getWidgetWidth();
					int bY = (h - panelBg.getHeight()) / 2;
					closeButton.setVisible(true);
					closeButton.setPosition(bX, bY);
					closeButton.draw(gl);

					textPaint.setColor(-1848258);
					Graphics.get(gl).drawString(gl, "选择赛区", w / 2, bY + 15,
							3, textPaint);
					textPaint.setColor(Color.WHITE);

					// areaSignupCounts needs at least four rows; column 0 of rows 0 to 3 is what
					// levelText receives for each area.
					if (GameData.getInstance().areaSignupCounts != null
							&& GameData.getInstance().areaSignupCounts.length > 3) {
						// 无人报名时不显示热度
						if (GameData.getInstance().areaSignupCounts[0][0] > 0
								|| GameData.getInstance().areaSignupCounts[1][0] > 0
								|| GameData.getInstance().areaSignupCounts[2][0] > 0
								|| GameData.getInstance().areaSignupCounts[3][0] > 0) {
							// The four heat labels form a 2x2 grid: areas 0 and 1 at y 172, areas
							// 2 and 3 at y 312, with x 263 on the left and 513 on the right.
							Graphics.get(gl)
									.drawString(gl,
											levelText(GameData.getInstance().areaSignupCounts[0][0]),
											263, 172, 3,
											textPaint);
							Graphics.get(gl)
									.drawString(gl,
											levelText(GameData.getInstance().areaSignupCounts[1][0]),
											513, 172, 3,
											textPaint);
							Graphics.get(gl)
									.drawString(gl,
											levelText(GameData.getInstance().areaSignupCounts[2][0]),
											263, 312, 3,
											textPaint);
							Graphics.get(gl)
									.drawString(gl,
											levelText(GameData.getInstance().areaSignupCounts[3][0]),
											513, 312, 3,
											textPaint);
						}
						// After sign-up has ended the buttons read 进入 and stay active; a player
						// who has joined also sees 已报名 above their own area.
						if (GameData.getServerTime() > CrossServerContestView.signupEnd) {
							if (GameData.getInstance().teamRoles[GameData.selfIndex].joined) {
								textPaint.setColor(-2838724);
								textPaint.setTextSize(18);
								// 已报名 is placed at x 190 for areas 0 and 2, x 430 for areas 1 and
								// 3, at y 140 for the top row and 280 for the bottom row.
								if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 0) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											263 - 73,
											140,
											20, textPaint);
								} else if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 1) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											513 - 83,
											140,
											20, textPaint);
								} else if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 2) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											263 - 73,
											280,
											20, textPaint);
								} else if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 3) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											513 - 83,
											280,
											20, textPaint);
								}
								// Puts the shared paint back to size 15 and white before the
								// buttons and later frames use it.
								textPaint.setTextSize(15);
								textPaint.setColor(Color.WHITE);
							}
							// 显示选择赛区按钮
							area1Button.setPosition(
									263 - 63 - 20, 192);
							area1Button.setVisible(true);
							area1Button.setText("进入");
							area1Button.draw(gl);

							area2Button.setPosition(420,
									192);
							area2Button.setVisible(true);
							area2Button.setText("进入");
							area2Button.draw(gl);

							area3Button.setPosition(
									263 - 63 - 20, 332);
							area3Button.setVisible(true);
							area3Button.setText("进入");
							area3Button.draw(gl);

							area4Button.setPosition(
									420, 332);
							area4Button.setVisible(true);
							area4Button.setText("进入");
							area4Button.draw(gl);
						} else {
							// 比赛开始之前
							if (GameData.getInstance().teamRoles[GameData.selfIndex].joined) {
								textPaint.setColor(-2838724);
								textPaint.setTextSize(18);
								if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 0) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											263 - 73,
											140,
											20, textPaint);
								} else if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 1) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											513 - 83,
											140,
											20, textPaint);
								} else if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 2) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											263 - 73,
											280,
											20, textPaint);
								} else if (GameData.getInstance().teamRoles[GameData.selfIndex].joinedArea == 3) {
									Graphics.get(gl).drawString(
											gl,
											"已报名",
											513 - 83,
											280,
											20, textPaint);
								}
								// The start time is centred 6 below the panel's middle, drawn in
								// green and with anchor 17.
								textPaint.setColor(-16735232);
								Graphics.get(gl)
										.drawString(gl,
												"开始时间："
														+ CommonUtil
																.formatTime(CrossServerContestView.signupEnd),
												w / 2, (h - panelBg.getHeight()) / 2
														+ panelBg.getHeight() / 2
														+ 6, 17,
												textPaint);
								textPaint.setTextSize(15);
								textPaint.setColor(Color.WHITE);

								area1Button.setVisible(false);
								area2Button.setVisible(false);
								area3Button.setVisible(false);
								area4Button.setVisible(false);
							} else {
								// 没报名
								area1Button.setPosition(
										263 - 63 - 20, 192);
								area1Button.setVisible(true);
								area1Button.setText("报名");
								area1Button.draw(gl);

								area2Button.setPosition(420,
										192);
								area2Button.setVisible(true);
								area2Button.setText("报名");
								area2Button.draw(gl);

								area3Button.setPosition(
										263 - 63 - 20, 332);
								area3Button.setVisible(true);
								area3Button.setText("报名");
								area3Button.draw(gl);

								area4Button.setPosition(
										420, 332);
								area4Button.setVisible(true);
								area4Button.setText("报名");
								area4Button.draw(gl);
							}
						}
					}
				} else {
					// With the picker closed, every picker widget is hidden; the null checks cover
					// modes other than 76, where they are never created.
					if (area1Button != null) {
						area1Button.setVisible(false);
					}
					if (area2Button != null) {
						area2Button.setVisible(false);
					}
					if (area3Button != null) {
						area3Button.setVisible(false);
					}
					if (area4Button != null) {
						area4Button.setVisible(false);
					}
					if (closeButton != null) {
						closeButton.setVisible(false);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean result = true;
		if (!isDisplayed()) {
			result = false;
		} else {
			if (!signingUp) {
				if (backButton != null && backButton.onTouch(event)) {
				} else if (helpButton != null && helpButton.onTouch(event)) {
				} else if (initState == 1) {
					if (area1Button != null && area1Button.onTouch(event)) {
					} else if (area2Button != null && area2Button.onTouch(event)) {
					} else if (closeButton != null && closeButton.onTouch(event)) {
					} else if (area3Button != null && area3Button.onTouch(event)) {
					} else if (area4Button != null && area4Button.onTouch(event)) {
					} else if (serverList != null && serverList.onTouch(event)) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Maps a sign-up count to a heat label: 0 to 20 gives 一般, 21 to 40 较多, above 40 火爆, and a
	 * negative count gives an empty string. For example 25 gives 较多.
	 */
	private String levelText(int playerCount) {
		if (playerCount >= 0 && playerCount <= 20) {
			return "一般";
		} else if (21 <= playerCount && playerCount <= 40) {
			return "较多";
		} else if (40 < playerCount) {
			return "火爆";
		}
		return "";
	}

	@Override
	public void release() {
		// Frees image group getBgId() and its negative, then clears the singleton so the next
		// getOrCreate makes a new menu.
		App.getInstance().getImageCache().releaseGroup(getBgId());
		App.getInstance().getImageCache().releaseGroup(-getBgId());
		App.getInstance().getImageCache().releaseGroup(getBgId());
		App.getInstance().getImageCache().releaseGroup(-getBgId());
		instance = null;
	}

	@Override
	public void close() {
		if (restoreCity) {
			CityScene.getInstance().state = getPrevState();
		}
		PowerPanel.getCurrent().setFunctionOpen(mode,
				false);
		if (serverList != null) {
			int itemCount = serverList.getItemCount();
			for (int i = 0; i < itemCount; i++) {
				PreviewPanel2 p = (PreviewPanel2) serverList.getItem(i);
				PowerPanel.getCurrent().setFunctionOpen(
						p.item.id, false);
			}
		}
		release();
		GuideManager.trigger(1, mode);
	}
}
