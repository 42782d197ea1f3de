/*
 * Modal singleton settings panel: obtain() creates or reopens it, onEnter() prepares its paint,
 * and the first draw() loads its images and builds its check boxes, buttons, inputs and service
 * links. Each widget is wired to a small click listener that edits CityScene flags or calls back
 * into this panel. draw() lays everything out relative to a centered background, with an optional
 * feedback overlay, and onTouch() routes events to the same widgets. Network helpers serialize an
 * opcode, user id and payload for NetRequest with a ResponseHandler, setting requesting so touches
 * are swallowed meanwhile. close() restores the city scene and drops the singleton; release()
 * frees the image cache groups.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * 游戏设置面板
 */
public class SettingsPanel extends Widget
{

	/**
	 * The single live panel; it is null before the first obtain() and again after close() or
	 * release().
	 */
	private static SettingsPanel instance;
	static final String logTag = SettingsPanel.class.getSimpleName() + " ";
	/**
	 * The two display modes draw() and onTouch() switch on: the main settings page, or a delegated
	 * subPanel.
	 */
	static byte STATE_MAIN = 0;
	static byte STATE_LIST = 1;
	/**
	 * Accepts a local part and domain of letters, digits and single - or _ separators, ending in a
	 * 2–3 letter suffix optionally followed by a dot and two more letters.
	 */
	static String EMAIL_PATTERN = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
	/**
	 * Exactly eleven digits, so "12345678901" matches and "1234" does not.
	 */
	static String PHONE_PATTERN = "^\\d{11}$";
	/**
	 * Fifteen characters: a nonzero digit, seven digits, two month digits, two day digits and
	 * three digits.
	 */
	static String SHORT_ID_PATTERN = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
	/**
	 * Eighteen characters: six digits led by a nonzero one, a four-digit year led by a nonzero
	 * digit, month 01–12, day 01–31, three digits, then a digit or x/X.
	 */
	static String ID_CARD_PATTERN = "^[1-9]\\d{5}[1-9]\\d{3}((0[1-9])|(1[0-2]))((0[1-9])|([1|2]\\d)|(3[0-1]))\\d{3}([0-9]|x|X)$";
	Image closeImage;
	Image closePressImage;
	private Image bgImage;
	private Image titleImage;
	/**
	 * Starts at 0, so the first initImages() loads every image and builds the widgets; it is then
	 * set to -1 so later frames skip that work.
	 */
	private byte initState;
	private Image optionImage;
	private Image optionPressImage;
	private Image btnImage;
	private Image btnPressImage;
	private Image btn01Image;
	private Image btn01PressImage;
	private Image feedbackBgImage;
	private Button2 closeButton;
	CheckBox musicCheckBox;
	CheckBox soundCheckBox;
	CheckBox weatherCheckBox;
	CheckBox showPlayersCheckBox;
	private CheckBox systemMsgCheckBox;
	private Button2 accountButton;
	private Button2 changeServerButton;
	private Button2 feedbackCloseButton;
	private Button2 submitButton;
	private MenuList serviceLinkOne;
	private MenuList serviceLinkTwo;
	Paint paint;
	byte state;
	/** 是否显示此介面 */
	boolean showFeedback;
	/**
	 * Package-visible so FeedbackSubmitListener can read the text the player typed.
	 */
	TextInput feedbackInput;
	private TextInput phoneInput;
	/** 是否正在进行网络请求 */
	boolean requesting;

	/**
	 * Drawn and given touches only while state is STATE_LIST.
	 */
	SubPanel subPanel;

	private SettingsPanel(Context owner)
	{
		super(owner);
	}

	/**
	 * 获得单例
	 */
	public static SettingsPanel obtain(Context owner)
	{
		// The panel is built once and reused; each call reopens it and makes it modal again, even
		// when the instance already existed.
		if (instance == null) instance = new SettingsPanel(owner);
		instance.setClosed(false);
		instance.setModal(true);
		return instance;
	}

	/** 发送是否接受系统消息请求 */
	void sendSystemMessageRequest(int type)
	{
		try
		{
			// Set before the request is built; while true, onTouch swallows every touch, and no
			// method in this class resets it.
			requesting = true;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(bo);
			// The payload starts with the same opcode that is also passed to NetRequest.send,
			// followed by the user id, with an empty string when no user id is known.
			oos.writeShort(2104);
			oos.writeUTF(GameData.userId != null ? GameData.userId : "");// 用户标识
			oos.writeByte(type);
			// Type is written as one byte; SystemMessageToggleListener passes 0 or 1.
			NetRequest.send(2104, bo.toByteArray(), new ResponseHandler(this),
					"发送是否接受系统消息的申请", true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the account's bind status; the payload holds only the opcode and user
	 * id.
	 */
	void requestBindStatus(SubPanel subPanel)
	{
		try
		{
			requesting = true;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(bo);
			oos.writeShort(2606);
			oos.writeUTF(GameData.userId != null ? GameData.userId : "");// 用户标识

			ResponseHandler responseHandler = new ResponseHandler(this);
			// The sub panel is handed to the handler before sending, so the handler already knows
			// it when the response arrives.
			responseHandler.sendBindStatusRequest(subPanel);
			// The cast boxes the key as a Short, matching the short pcId the bind methods pass to
			// the same lookup.
			NetRequest.send(2606, bo.toByteArray(), responseHandler,
					"发送获得绑定的状态" + NetRequest.lastMessages.get((short) 2606), true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends a bind request whose opcode is chosen by the caller, with two strings after the user
	 * id; the callback is attached to the response handler before the send.
	 */
	final void sendBindRequest(short pcId, String context1, String context2, FeedbackCallback feedbackCallback)
	{
		try
		{
			requesting = true;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(bo);
			oos.writeShort(pcId);
			oos.writeUTF(GameData.userId != null ? GameData.userId : "");// 用户标识
			oos.writeUTF(context1);// 内容1
			oos.writeUTF(context2);// 内容2
			ResponseHandler responseHandler = new ResponseHandler(this);
			responseHandler.setFeedbackCallback(feedbackCallback);
			DebugLog.verboseCall(logTag, "sendFeedBack()",
					"发送绑定类型:" + NetRequest.lastMessages.get(pcId) + "，内容1:" + context1 + "内容2：" + context2);
			NetRequest.send(pcId, bo.toByteArray(), responseHandler, "发送绑定" + NetRequest.lastMessages.get(pcId), true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as sendBindRequest but writes a third string after the first two.
	 */
	final void sendBindRequestEx(short pcId, String context1, String context2, String context3,
			FeedbackCallback feedbackCallback)
	{
		try
		{
			requesting = true;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(bo);
			oos.writeShort(pcId);
			oos.writeUTF(GameData.userId != null ? GameData.userId : "");// 用户标识
			oos.writeUTF(context1);// 内容1
			oos.writeUTF(context2);// 内容2
			oos.writeUTF(context3);// 内容3
			ResponseHandler responseHandler = new ResponseHandler(this);
			responseHandler.setFeedbackCallback(feedbackCallback);
			DebugLog.verboseCall(logTag, "sendFeedBack()",
					"发送绑定类型:" + NetRequest.lastMessages.get(pcId) + "，内容1:" + context1 + "内容2：" + context2);
			NetRequest.send(pcId, bo.toByteArray(), responseHandler, "发送绑定" + NetRequest.lastMessages.get(pcId), true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static boolean matchPattern(int type, String str)
	{
		String pattern = null;
		if (type == 1) pattern = EMAIL_PATTERN;
		else if (type == 2) pattern = PHONE_PATTERN;
		if (pattern == null || str == null || str.equals("") || pattern.equals(""))
		{
			return false;
		}
		Pattern pt = Pattern.compile(pattern);
		Matcher mc = pt.matcher(str);
		// find() is used, but both patterns are anchored with ^ and $, so the whole string must
		// match.
		return mc.find();
	}

	/**
	 * 发送反馈到服务器
	 */
	final void sendFeedback(int type, String context)
	{
		try
		{
			requesting = true;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(bo);
			oos.writeShort(347);
			oos.writeUTF(GameData.userId != null ? GameData.userId : "");// 用户标识
			oos.writeByte(type);
			// writeUTF stores a two-byte length, so text longer than 65535 encoded bytes throws an
			// IOException; it is caught below and the request is not sent.
			oos.writeUTF(context);
			DebugLog.verboseCall(logTag, "sendFeedBack()", "发送问题反馈类型:" + type + "，内容" + ":" + context);
			NetRequest.send(347, bo.toByteArray(), new ResponseHandler(this), "发送问题反馈", true);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null whenever the panel has not been obtained or has been closed or released.
	 */
	public static SettingsPanel getInstance()
	{
		return instance;
	}

	/**
	 * 返回刷新标记位
	 */
	public static int getFlagValue()
	{
		// Group id under which every image of this panel is loaded, so release() can free them
		// together.
		return 1023;
	}

	public void release()
	{
		App.getInstance().getImageCache().releaseGroup(getFlagValue());
		App.getInstance().getImageCache().releaseGroup(-getFlagValue());
		App.getInstance().getImageCache().releaseGroup(getFlagValue());
		App.getInstance().getImageCache().releaseGroup(-getFlagValue());
		// After this, obtain() builds a fresh panel, which loads its images again on its first
		// draw.
		instance = null;
	}

	/**
	 * Called at the start of every draw, so the background is reloaded here after recycle() has
	 * nulled it.
	 */
	private void initImages()
	{
		if (this.bgImage == null)
		{
			this.bgImage = ImageLoader.load("/ui/menu_bg33.png", getFlagValue());
		}
		// Once initState is -1, only the background check above runs on later frames.
		if ((initState < 0))
		{
			return;
		}
		else if (initState == 0)
		{
			this.titleImage = ImageLoader.load("/ui/menu_tt_23.png", getFlagValue());
			this.closeImage = ImageLoader.load("/btn/menu_close.png", getFlagValue());
			this.closePressImage = ImageLoader.load("/btn/menu_closepress.png", getFlagValue());
			this.optionImage = ImageLoader.load("/ui/menu_opt01.png", getFlagValue());
			this.optionPressImage = ImageLoader.load("/ui/menu_opt02.png", getFlagValue());
			this.btnImage = ImageLoader.load("/btn/menu_btn02.png", getFlagValue());
			this.btnPressImage = ImageLoader.load("/btn/menu_btn02press.png", getFlagValue());
			this.btn01Image = ImageLoader.load("/btn/menu_btn01.png", getFlagValue());
			this.btn01PressImage = ImageLoader.load("/btn/menu_btn01press.png", getFlagValue());
			this.feedbackBgImage = ImageLoader.load("/ui/menu_bg77.png", getFlagValue());
			initWidgets();
			initState = -1;
		}
	}

	/**
	 * Each widget is created only when its field is null; the images it uses must already be
	 * loaded, which initImages does first.
	 */
	private void initWidgets()
	{
		if (closeButton == null)
		{
			closeButton = new Button2(getOwner());
			closeButton.setPressedImage(this.closePressImage);
			closeButton.setImage(this.closeImage);
			closeButton.setClickListener(new CloseListener(this));
		}
		if (musicCheckBox == null)
		{
			musicCheckBox = new CheckBox(getOwner());
			musicCheckBox.setUncheckedImage(optionImage);
			musicCheckBox.setCheckedImage(this.optionPressImage);
			musicCheckBox.setChecked(CityScene.isNetworkLogOn);
			musicCheckBox.setLabel("音乐");
			musicCheckBox.setClickListener(new MusicToggleListener(this));
		}
		if (soundCheckBox == null)
		{
			soundCheckBox = new CheckBox(getOwner());
			soundCheckBox.setUncheckedImage(optionImage);
			soundCheckBox.setCheckedImage(this.optionPressImage);
			soundCheckBox.setChecked(CityScene.isDebugOn);
			soundCheckBox.setLabel("音效");
			soundCheckBox.setClickListener(new SoundEffectToggleListener(this));
		}
		// The weather box exists only when weatherEffectLevel is above zero; draw() and onTouch()
		// check its field for null.
		if (CityScene.weatherEffectLevel > 0)
		{
			if (weatherCheckBox == null)
			{
				weatherCheckBox = new CheckBox(getOwner());
				weatherCheckBox.setUncheckedImage(optionImage);
				weatherCheckBox.setCheckedImage(this.optionPressImage);
				weatherCheckBox.setChecked(CityScene.isMusicOn);
				weatherCheckBox.setLabel("天气");
				weatherCheckBox.setClickListener(new WeatherToggleListener(this));
			}
		}
		if (showPlayersCheckBox == null)
		{
			showPlayersCheckBox = new CheckBox(getOwner());
			showPlayersCheckBox.setUncheckedImage(optionImage);
			showPlayersCheckBox.setCheckedImage(this.optionPressImage);
			showPlayersCheckBox.setChecked(CityScene.isEffectOn);
			showPlayersCheckBox.setLabel("显示其他玩家");
			showPlayersCheckBox.setClickListener(new ShowPlayersToggleListener(this));
		}
		if (systemMsgCheckBox == null)
		{
			systemMsgCheckBox = new CheckBox(getOwner());
			systemMsgCheckBox.setUncheckedImage(optionImage);
			systemMsgCheckBox.setCheckedImage(this.optionPressImage);
			systemMsgCheckBox.setChecked(CityScene.getInstance().enabled2);
			systemMsgCheckBox.setLabel("接收系统消息");
			// This second setChecked overrides the first, so the box shows CityScene.isPaused, the
			// same flag SystemMessageToggleListener reads.
			systemMsgCheckBox.setChecked(CityScene.isPaused);
			systemMsgCheckBox.setClickListener(new SystemMessageToggleListener(this));
		}
		if (accountButton == null)
		{

			// The account button stays null when account management is disabled, which draw() uses
			// to switch the button layout.
			if (App.isAccountManageEnabled())
			{
				accountButton = new Button2(getOwner());
				accountButton.setText("帐号管理");
				accountButton.setPressedImage(btnPressImage);
				accountButton.setImage(btnImage);
				accountButton.setClickListener(new AccountListener(this));
			}
		}
		if (changeServerButton == null)
		{
			changeServerButton = new Button2(getOwner());
			changeServerButton.setText("更换服务器");
			changeServerButton.setPressedImage(btnPressImage);
			changeServerButton.setImage(btnImage);
			changeServerButton.setClickListener(new ChangeServerListener(this));
		}
		if (feedbackCloseButton == null)
		{
			feedbackCloseButton = new Button2(getOwner());
			feedbackCloseButton.setImage(this.closeImage);
			feedbackCloseButton.setPressedImage(this.closePressImage);
			feedbackCloseButton.setClickListener(new FeedbackCloseListener(this));
		}
		if (submitButton == null)
		{
			submitButton = new Button2(getOwner());
			submitButton.setImage(btn01Image);
			submitButton.setPressedImage(btn01PressImage);
			submitButton.setText("提交");
			submitButton.setClickListener(new FeedbackSubmitListener(this));
		}
		if (feedbackInput == null)
		{
			feedbackInput = new TextInput(getOwner());
			feedbackInput.setBackground(btnImage);
			feedbackInput.setHint("请输入您要反馈的问题");
			feedbackInput.setClickListener(new FeedbackInputListener(this));
		}
		if (phoneInput == null)
		{
			phoneInput = new TextInput(getOwner());
			phoneInput.setBackground(feedbackBgImage);
			phoneInput.setClickListener(new PhoneInputListener(this));
		}
		// Each link is built only when App enables it; its text is measured with this.paint, so
		// onEnter() must have run before the first draw.
		if (serviceLinkOne == null && App.showServiceLinkOne)
		{
			serviceLinkOne = new MenuList(getOwner());
			serviceLinkOne.setText(App.serviceLinkOneText, this.paint);
			serviceLinkOne.setTextColor(0xFF0B84EC);
			serviceLinkOne.setUnderline(true, 0XFF0B84EC);
			serviceLinkOne.setClickable(true);
			serviceLinkOne.setClickListener(new ServiceLinkOneListener(this));
		}
		if (serviceLinkTwo == null && App.showServiceLinkTwo)
		{
			serviceLinkTwo = new MenuList(getOwner());
			serviceLinkTwo.setText(App.serviceLinkTwoText, this.paint);
			serviceLinkTwo.setTextColor(0xFF0B84EC);
			serviceLinkTwo.setUnderline(true, 0XFF0B84EC);
			serviceLinkTwo.setClickable(true);
			serviceLinkTwo.setClickListener(new ServiceLinkTwoListener(this));
		}
		// Every widget build resets the panel to the main page.
		state = STATE_MAIN;
	}

	/**
	 * Before the first call, paint must be set by onEnter(), because the layout and text below use
	 * it.
	 */
	@Override
	public void draw(GL10 gl)
	{
		initImages();
		if (state == STATE_MAIN)
		{
			// Centers the background. On an 800×480 screen with a 600×400 background, bgX = 100
			// and bgY = 40, so serverTimeY is 87.
			int bgX = (Graphics.screenWidth() - this.bgImage.getWidth()) / 2;
			int bgY = (Graphics.screenHeight() - this.bgImage.getHeight()) / 2;
			// 背景
			if (this.bgImage != null)
			{
				this.bgImage.draw(gl, bgX, bgY, 20);
				this.titleImage.draw(gl, Graphics.screenWidth() / 2, bgY + 7, 17);
			}
			int serverTimeY = bgY + 37 + 10;
			int offsetY;
			// Row spacing is 15 on channel "004" and 22 otherwise; it is added between every row
			// below.
			if (App.channelId.equals("004"))
			{
				offsetY = 15;
			}
			else
			{
				offsetY = 22;
			}
			this.paint.setTextSize(15);
			// The time string changes every second, so it is drawn with the renderer's cache off,
			// and the cache is turned back on afterwards.
			Graphics.getTextRenderer(gl).setCacheEnabled(false);
			Graphics.getTextRenderer(gl).drawOutlinedText(gl, "服务器时间:" + GameUtil.formatDate(GameData.getServerTime(), "yyyy年MM月dd日 HH:mm:ss"),
					Graphics.screenWidth() / 2, serverTimeY, 0XFFFFFF00, 0XFF000000, 17, paint);
			Graphics.getTextRenderer(gl).setCacheEnabled(true);
			// The close button sits at the background's top-right corner: right edge minus the
			// button width, top edge.
			int closeX = Graphics.screenWidth() / 2 + this.bgImage.getWidth() / 2 - closeButton.getWidth();
			int closeY = Graphics.screenHeight() / 2 - this.bgImage.getHeight() / 2;
			this.closeButton.setPosition(closeX, closeY);
			this.closeButton.draw(gl);
			// With the numbers above, the left column is at 400 − 150 + 10 = 260 and the right at
			// 428. With a 30-pixel check box and spacing 22, the rows are at 139 and 191, and the
			// buttons at 243.
			int optionlX = Graphics.screenWidth() / 2 - this.bgImage.getWidth() / 4 + 25 - 15;
			int optionrX = 25 + Graphics.screenWidth() / 2 + 3;
			int optionFirstY = serverTimeY + this.musicCheckBox.getHeight() + offsetY;
			int optionSecondY = optionFirstY + this.musicCheckBox.getHeight() + offsetY;
			this.musicCheckBox.setPosition(optionlX, optionFirstY);
			this.musicCheckBox.draw(gl);
			// With weather present, the first row holds three boxes: sound moves 45 pixels left
			// and weather sits 50 pixels right of the right column.
			if (this.weatherCheckBox != null)
			{
				this.soundCheckBox.setPosition(optionrX - 45, optionFirstY);
				this.weatherCheckBox.setPosition(optionrX + 20 + 30, optionFirstY);
				this.weatherCheckBox.draw(gl);
			}
			else
			{
				this.soundCheckBox.setPosition(optionrX, optionFirstY);
			}
			this.soundCheckBox.draw(gl);
			this.showPlayersCheckBox.setPosition(optionlX, optionSecondY);
			this.showPlayersCheckBox.draw(gl);
			this.systemMsgCheckBox.setPosition(optionrX, optionSecondY);
			this.systemMsgCheckBox.draw(gl);

			int optionButtonY = optionSecondY + this.musicCheckBox.getHeight() + offsetY;
			// With no account button, the server button is centered. Otherwise the account button
			// ends 5 pixels left of center and the server button starts 5 pixels right of it.
			int accountX = Graphics.screenWidth() / 2 - this.changeServerButton.getWidth() / 2;
			if (accountButton != null)
			{
				accountButton.setPosition(Graphics.screenWidth() / 2 - accountButton.getWidth() - 5, optionButtonY);
				accountButton.draw(gl);
				accountX = Graphics.screenWidth() / 2 + 5;
			}
			if (changeServerButton != null)
			{
				this.changeServerButton.setPosition(accountX, optionButtonY);
				this.changeServerButton.draw(gl);
			}
			paint.setTextSize(15);
			// The first link row is placed so that two text rows plus one spacing fit above the
			// background's bottom edge minus 10.
			int callCenterOne = bgY + this.bgImage.getHeight() - 10 - (GameUtil.getFontHeight(paint) * 2 + offsetY);
			// Both links start at the same x, just after the width of the fixed label "客服电话：",
			// measured at text size 15.
			int x = bgX + 140 + GameUtil.getTextWidth(paint, "客服电话：");
			if (serviceLinkOne != null)
			{
				Graphics.getTextRenderer(gl).drawStrokedText(gl, App.serviceLinkOneLabel + "：", bgX + 140, callCenterOne, 0XFFFFFF00, 0XFF000000,
						1, 20, paint);
				serviceLinkOne.setPosition(x, callCenterOne - 3);
				serviceLinkOne.draw(gl);
			}
			if (serviceLinkTwo != null)
			{
				int callCenteTwo = callCenterOne + GameUtil.getFontHeight(paint) + offsetY;
				Graphics.getTextRenderer(gl).drawStrokedText(gl, "客服电话：", bgX + 140, callCenteTwo, 0XFFFFFF00, 0XFF000000,
						1, 20, paint);
				serviceLinkTwo.setPosition(x, callCenteTwo - 3);
				serviceLinkTwo.draw(gl);
			}
			// The feedback overlay is drawn last, on top of the main page, using the same
			// background image centered on screen.
			if (showFeedback)
			{
				if (this.bgImage != null)
				{
					this.bgImage.draw(gl, Graphics.screenWidth() / 2, Graphics.screenHeight() / 2, 3);
					paint.setColor(0XFFFFFF00);
					Graphics.getTextRenderer(gl).drawString(gl, "提交问题", Graphics.screenWidth() / 2, bgY + 10, 17, paint);
					paint.setColor(0XFFFFFFFF);
					int firstX = Graphics.screenWidth() / 2 + this.bgImage.getWidth() / 2 - feedbackCloseButton.getWidth();
					int firstY = Graphics.screenHeight() / 2 - this.bgImage.getHeight() / 2;
					this.feedbackCloseButton.setPosition(firstX, firstY);
					feedbackCloseButton.draw(gl);
					// The feedback input sits 19 pixels in from the background's left edge and 47
					// below its top, the same height as the server time line.
					feedbackInput.setPosition((Graphics.screenWidth() - this.bgImage.getWidth()) / 2 + 19,
							(Graphics.screenHeight() - this.bgImage.getHeight()) / 2 + 37 + 10);
					feedbackInput.draw(gl);
					// The submit button is placed near the bottom-right: its right edge is half a
					// close-button width in from the background's edge, and it sits 20 pixels
					// above the bottom.
					int secondX = (Graphics.screenWidth() - this.bgImage.getWidth()) / 2 + this.bgImage.getWidth()
							- feedbackCloseButton.getWidth() / 2 - submitButton.getWidth();
					int secondY = (Graphics.screenHeight() - this.bgImage.getHeight()) / 2 + this.bgImage.getHeight()
							- this.submitButton.getHeight() - 20;
					// The phone input is aligned with the feedback input and placed 10 pixels
					// above the submit button's top.
					phoneInput.setPosition((Graphics.screenWidth() - this.bgImage.getWidth()) / 2 + 19, secondY - 10);
					phoneInput.draw(gl);
					Graphics.getTextRenderer(gl).drawString(gl, "请输入您的手机号，便于我们及时与您取得联系",
							(Graphics.screenWidth() - this.bgImage.getWidth()) / 2 + 19,
							secondY + submitButton.getHeight() / 2 + 5, 20, paint);
					this.submitButton.setPosition(secondX, secondY);
					this.submitButton.draw(gl);
				}
			}
		}
		else if (state == STATE_LIST)
		{
			// In list mode, the sub panel draws alone; the main page is not drawn.
			if (subPanel != null) this.subPanel.draw(gl);
		}
	}

	/**
	 * Returns false only when the panel is disabled. Otherwise, every touch is reported consumed,
	 * which keeps the modal panel from passing touches on.
	 */
	@Override
	public boolean onTouch(MotionEvent ev)
	{
		if (!isEnabled())
		{
			return false;
		}
		// Touches are ignored but still consumed while a network request is pending.
		if (requesting)
		{
			return true;
		}

		if (state == STATE_MAIN)
		{
			// While the feedback overlay is showing, only its four widgets get touches, so the
			// main page cannot be used behind it.
			if (showFeedback)
			{
				this.feedbackCloseButton.onTouch(ev);
				this.submitButton.onTouch(ev);
				feedbackInput.onTouch(ev);
				phoneInput.onTouch(ev);
			}
			else
			{
				this.closeButton.onTouch(ev);
				musicCheckBox.onTouch(ev);
				soundCheckBox.onTouch(ev);
				if (weatherCheckBox != null)
				{
					weatherCheckBox.onTouch(ev);
				}
				showPlayersCheckBox.onTouch(ev);
				systemMsgCheckBox.onTouch(ev);
				if (accountButton != null)
				{

					accountButton.onTouch(ev);
				}
				// A touch taken by the first link is not offered to the second link or the server
				// button, and one taken by the second link is not offered to the server button.
				if (serviceLinkOne == null || serviceLinkOne != null && !serviceLinkOne.onTouch(ev))
				{
					if (serviceLinkTwo == null || serviceLinkTwo != null && !serviceLinkTwo.onTouch(ev))
					{
						changeServerButton.onTouch(ev);
					}
				}
			}
		}
		else if (state == STATE_LIST)
		{
			if (subPanel != null)
			{
				if (this.subPanel.onTouch(ev))
				{
					return true;
				}
			}
		}
		// Touches that no sub panel consumed are still consumed here.
		return true;
	}

	@Override
	public void recycle()
	{
		// The background is kept while the guide is at step 71; otherwise it is freed and
		// initImages reloads it on the next draw.
		if (GuideManager.getInstance() == null || GuideManager.getInstance().currentStep != 71)
		{
			App.getInstance().getImageCache().release(bgImage);
			bgImage = null;
		}
	}

	/**
	 * 隐藏游戏设置面板
	 */	
	@Override
	public void close()
	{
		// Order: mark closed, restore the parent menu and the city's state, drop the background,
		// clear menu item 23, then forget the singleton. The other images stay cached until release().
		instance.setClosed(true);
		// Restores the menu and city state recorded for this panel, so the scene returns to where
		// it was before the panel opened.
		PowerPanel.currentMenu = getParentMenu();
		CityScene.getInstance().state = getReturnState();
		recycle();
		PowerPanel.getCurrent().setFunctionOpen(23, false);
		// The next obtain() builds a new panel with initState 0, so it reloads its images and
		// rebuilds all widgets.
		instance = null;
	}

	/** Opening the panel (openFrom) readies its paint. */
	@Override
	public void onEnter()
	{
		initPaint();
	}

	/**
	 * Builds a fresh paint each time, with size-15 bold white text, and hides the feedback
	 * overlay, so every entry starts on the main page.
	 */
	public void initPaint()
	{
		this.paint = GameUtil.newPaint();
		this.paint.setTextSize(15);
		this.paint.setFakeBoldText(true);
		this.paint.setColor(0XFFFFFFFF);
		showFeedback = false;
	}

}
