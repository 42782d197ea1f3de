package com.eldato.UI;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.apkpatch.ApkPatch;
import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MainActivity;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.UI.NoteView;
import com.eldato.XianMo_OL.SkillDataSource;
import com.eldato.XianMo_OL.SmsCdKeyReceiver;
import com.eldato.XianMo_OL.SocketManager;
import com.eldato.XianMo_OL.DownloadManager;
import com.eldato.XianMo_OL.ZipExtractor;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;
import com.dalnetor.PaySdkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

/**
 * One instance exists at a time: the constructor is private, getOrCreate builds it and releaseUi
 * drops it. Most screen state is static and so outlives that instance, while widgets and images
 * are per instance and are rebuilt after a release.
 */
public class LoginView extends Widget implements MediaPlayer.OnCompletionListener, View.OnTouchListener
{
	/**
	 * Holds one of the state values declared below and decides what initScreen builds, what draw
	 * paints and where touches and keys go. Being static, it survives releaseUi, so a fresh
	 * instance resumes on the same screen unless openLogo or an open method sets it first.
	 */
	public static byte screenState;
	/**
	 * Read only by onKeyEvent: when it equals stateHome, Back on the server list returns to the
	 * home screen instead of clearing data and logging out.
	 */
	static byte touchState;
	/**
	 * Each send method sets it just before its request goes out. While it is true, handleTouch
	 * swallows every touch and logOutUser sends nothing, so one request is in flight from the UI
	 * at a time.
	 */
	static boolean isSending; 		// 是否正在处理协议
	/**
	 * logOutUser sends its request only while this is true and isSending is false.
	 */
	static boolean canSend;
	/**
	 * Sent as a long with the notice request 122 and stored as the first field of the notice cache
	 * file; zero is logged as 0 rather than as a date, and means no notice fetch has been recorded
	 * yet.
	 */
	static long lastNoticeTime;
	/**
	 * Notices shared by the home screen's unread count, the notice list built in initCoverDialog
	 * and the cache file; appendNotice grows it by returning a new array.
	 */
	static SysNoticeItem[] noticeList;
	/**
	 * Persisted as the last field of the user data file. openNext sets and saves it on its first
	 * run, and onTouch lets a tap skip the intro video only once it is true, so the first run
	 * plays the video to its end.
	 */
	public static boolean hasAutoLoggedIn;
	/** Set once a quick registration has made an account. */
	static boolean accountCreated;
	public static boolean isUpdateChecked;
	/**
	 * Server rows as string fields; row 0 is the one the home screen shows. Field 1 is the name
	 * shown, field 2 parsed as a byte picks the maintenance case when it equals 1, and field 4
	 * holds the maintenance note text split on "|".
	 */
	public static String[][] serverRows;
	/**
	 * When true, openLogo sends request 146 once.
	 */
	public static boolean skipMaintenance;
	public static byte networkType;
	/**
	 * Progress of the cover screen's checks, holding one of the load values below or stateDefault;
	 * draw picks the status text from it, and onResumeView tests it for loadWaitResource.
	 */
	public static byte loginStep;
	/**
	 * Set in the constructor itself, before any widget exists, so code reached from construction
	 * can already find the instance.
	 */
	private static LoginView instance;
	static final String logTag = LoginView.class.getSimpleName() + " ";

	// available screen states
	private static byte stateLogo = 0;
	/**
	 * The screen values are plain mutable statics compared by name; 5 is not used as a screen, and
	 * these values are a different set from the loginStep values further down.
	 */
	public static byte stateCover = 1;
	private static byte stateLoginForm = 2;
	private static byte stateRegisterForm = 3;
	private static byte stateFindPassword = 4;
	private static byte stateProtocol = 6;
	static byte stateSelectServer = 7;
	static byte stateRoleCreate = 8;
	public static byte stateVideoPlay = 9;
	private static byte stateOptionMenu = 10;
	static byte stateActivate = 11;
	static byte stateHome = 12;

	/**
	 * Passed to SmsCdKeyReceiver.findCdKey when fillActivationCode looks for an activation code in
	 * received text messages.
	 */
	public static String cdKeyPrefix = "";

	/**
	 * Values for loginStep. loadWaitResource is the step in which onResumeView cancels the wait
	 * for resources, loadNoticeA and loadNoticeB are set by setProtocolDone and setNoticeState,
	 * and loadDownloading is set when unzipping starts.
	 */
	static byte loadNone = 0;
	static byte loadWaitResource = 1;
	static byte loadNoticeA = 2;
	static byte loadNoticeB = 3;
	static byte loadDownloading = 4;
	/**
	 * Value loginStep takes when both the download and the unzip passes are finished or skipped.
	 */
	private static byte stateDefault = 5;
	public static byte defaultState = 6;

	/**
	 * Suffix joined to "/notice" to name the notice cache file; saveSysNoticeData and
	 * loadSysNoticeData must see the same value to meet the same file.
	 */
	private static String sysNoticeFileName = "";

	boolean isSdkLoginDone;
	private LogoSplashScreen logoView;
	private Image coverImage;
	private Image coverTouchImage;
	private IconButton coverView;
	/**
	 * Gates the cover screen's tap and its blinking prompt. It turns true when the resource checks
	 * end, or at once for channelType 1, and is set false again while an automatic login request
	 * is out.
	 */
	boolean isAllowTouch;
	private Image optSelectedImage;
	private Image optNormalImage;
	private Image optButtonImage;
	private Image optButtonPressImage;
	private OptionGroup serverGroup;
	private OptionItem[] serverItems;
	private Button2 optionBackButton;
	private OptionGroup areaGroup;
	OptionItem[] areaItems;
	private OptionGroup channelGroup;
	private OptionItem[] channelItems;
	/**
	 * Shared by the login form, the server list and the home notice button, each of which may
	 * reload it; package access lets other classes of this package draw with it.
	 */
	Image bigButtonImage;
	Image bigButtonPressImage;
	private Image registerButtonImage;
	private Image registerButtonPressImage;
	private Image agreeOffImage;
	private Image agreeOnImage;
	private Image registerInputBg;
	private Image registerReturnImage;
	private Image registerReturnPressImage;
	private Image registerBg;
	private Image registerTitleImage;
	private Button2 registerReturnButton;
	TextInput regAccountInput;
	TextInput regPasswordInput;
	TextInput regConfirmInput;
	CheckBox agreeCheckBox;
	private MenuList protocolLink;
	private Button2 registerButton;
	private String protocolText;
	private String[] protocolLines;
	/**
	 * Scroll container holding the single OptionListPanel of protocol lines; openProtocol scrolls
	 * it back to the top.
	 */
	ButtonListener protocolScroll;
	private OptionListPanel protocolPanel;
	private Button2 protocolCloseButton;
	private Image protocolBg;
	private Image closeImage;
	private Image closePressImage;
	Paint protocolPaint;
	private Image checkOffImage;
	private Image checkOnImage;
	private Image loginBg;
	private Image inputBg;
	private Image arrowImage;
	private Button2 loginButton;
	private Button2 actionButton;
	private Image smallButtonImage;
	private Image smallButtonPressImage;
	private Button2 resetButton;
	CheckBoxWidget accountCombo;
	TextInput passwordInput;
	private MenuList passwordLink;
	CheckBox rememberCheckBox;
	CheckBox autoLoginCheckBox;
	private Button2 shareButton;
	private Image shareImage;
	private Image sharePressImage;
	private Image homeBg;
	private Image homeButtonImage;
	private Image homeButtonPressImage;
	private Button2 enterGameButton;
	private NoteView maintenanceNote;
	private Image titleImage;
	private MenuList logoutLink;
	private MenuList refreshLink;
	private MenuList serverLink;
	Image bigButtonGrayImage;
	private Image activateTitleImage;
	private Image activateLeftImage;
	private Image activateRightImage;
	private Image activateFrameImage;
	private Image activateButtonImage;
	private Image activateButtonPressImage;
	TextInput activationCodeInput;
	private Button2 activateButton;
	private Button2 activateReturnButton;
	private Button2 sendCodeButton;
	/**
	 * Cancelled and dropped by setLastLogin once an activation code arrives.
	 */
	Timer loginTimer;
	byte activateState;
	/**
	 * Holds the text setLastLogin puts into the activation-code input. fillActivationCode fills it
	 * from received text messages when it is empty and replays it when it is not.
	 */
	String lastLoginName;
	/**
	 * Moment the activation code was last requested, in milliseconds; 0 means not requested, and
	 * draw then shows the normal send button instead of a countdown.
	 */
	long codeSentTime;
	private Image roleNameBg;
	private Image randomButtonImage;
	private Image randomButtonPressImage;
	RoleSelectView roleSelectView;
	private Image radioFrameImage;
	private Image radioUpImage;
	private Image radioPressImage;
	private Image roleInfoBg;
	private Image roleInfoTitle;
	private Button2 createRoleButton;
	/**
	 * Fields 5 to 7 go to NetRequest.setCustomServer, the last parsed as an int, before the
	 * create-role and enter-server requests, so those two requests follow the server these fields
	 * name.
	 */
	String[] loginParams;
	private Button2 leftActionButton;
	private Button2 rightActionButton;
	boolean isShowingTip;
	private Button2 tipCloseButton;
	private Image tipCloseImage;
	private Image tipClosePressImage;
	private Image tipBg;
	private MenuList customerServiceLink;
	private MenuList officialAccountLink;
	int[] serverSortOrder;
	private Image serverListBg;
	private Image serverListTitle;
	Image smallBtnImage;
	Image smallBtnPressImage;
	Image smallBtnGrayImage;
	private Image smallBtnGrayPressImage;
	Image serverBarImage;
	private Image returnImage;
	private Image returnPressImage;
	private Button2 serverReturnButton;
	private ButtonListener serverListView;
	Image slotLargeImage;
	Image slotSmallImage;
	Image slotSelectedImage;
	private DownloadManager updateDownloader;
	private ZipExtractor patchDownloader;
	/**
	 * One row per resource package, read by the download and unzip passes: field 0 is the version
	 * label shown, 1 the local file, 2 the download address, 3 the size used for the unzip space
	 * check, 4 parsed as 1 for a package downloaded without asking, 5 parsed as 0 when the full
	 * package is already on the card, 6 set to "1" when a package is ready to unzip, and 7 the
	 * download size.
	 */
	String[][] resourceInfo;
	/**
	 * Cursor into resourceInfo for both passes; downloadNextResource resets it to 0 before the
	 * unzip pass and unzipNextResource resets it again when done. As a byte it counts at most 127
	 * rows.
	 */
	byte downloadIndex;
	/**
	 * With isUnzipping, makes the cover draw a status line above the bottom edge.
	 */
	boolean isShowingStatus;
	private boolean isUnzipping;
	/**
	 * While true, handleTouch ignores every touch, as it does for isSending.
	 */
	boolean isSocketConnecting;
	LoginTask loginTask;
	ConnectResultListener connectResultListener;
	TextInput roleNameInput;
	private Button2 randomNameButton;
	private Image starImage;
	String[] manNames;
	String[] womanNames;
	private Image findBg;
	private Image findReturnImage;
	private Image findReturnPressImage;
	private Image findInputBg;
	private Image findArrowImage;
	private Button2 findReturnButton;
	private Image findTitleImage;
	CheckBoxWidget findAccountCombo;
	private Button2 findByPhoneButton;
	private Button2 findByEmailButton;
	private Image findButtonImage;
	private Image findButtonPressImage;
	TextInput phoneInput;
	TextInput verifyInput;
	/**
	 * Despite its name, guards the check thread: startLoadThread starts the thread only while this
	 * is false and sets it, and stopLoadThread clears it.
	 */
	boolean isLoadingNotice;
	// volatile: UpdateWorker's thread waits on it in a loop while replies on other threads set it
	volatile boolean isResourceReady;
	private ButtonListener noticeScrollView;
	Image noticeItemBg;
	Image noticeItemSelectedBg;
	Image noticeIconImage;
	Image noticeIconReadImage;
	private Image noticeBg;
	private Button2 noticeCloseButton;
	private Image noticeDetailBg;
	/**
	 * Notice whose details the notice overlay draws; initCoverDialog sets it to the first rebuilt
	 * item.
	 */
	NoticeListItem selectedNotice;
	/**
	 * Built by draw the first time a read notice with content is shown, then kept and reused with
	 * its scroll container.
	 */
	NoteView noticeContent;
	private ButtonListener noticeContentScroll;
	/**
	 * Overlays drawn above every screen; Back closes the notice overlay first, then the tip
	 * overlay, before it acts on the screen.
	 */
	boolean isShowingNotice;
	private Button2 noticeButton;
	Paint noticePaint;
	/**
	 * Rows split on "|" and fields on ","; field 0 is a label and an optional field 1 a star
	 * count, drawn on the role-creation screen.
	 */
	String roleAttributeText;
	NoteView noteView;
	public MyVideoView videoView;
	public TextView videoOverlay;
	/**
	 * Element 0 names the generated package in the message shown after patching.
	 */
	public String[] messageArray;
	public boolean isVideoPlaying;
	/**
	 * Lines of channel text drawn under the activation screen's send button; channelType picks
	 * between payTextB and payTextC.
	 */
	String payTextA = "";
	String payTextB = "";
	String payTextC = "";
	final byte maxInputCount = 10;
	final byte minInputCount = 1;
	/**
	 * Countdown length after requesting an activation code: 60 000 ms, shown in whole seconds on
	 * the send button.
	 */
	long codeResendDelay = 60000L;
	/**
	 * False by default, which makes fillActivationCode do nothing until something sets it.
	 */
	boolean autoReadCode = false;
	/**
	 * Video position saved by onPauseView; -1 means there is nothing to restore, and onResumeView
	 * puts it back to -1 after seeking.
	 */
	private int pausedPosition = -1;
	private final byte bindStateSecond = 2;
	private final byte bindStateThird = 3;
	private final byte bindStateFifth = 5;
	private final byte bindStateSixth = 6;
	private final byte bindStateSeventh = 7;
	private final byte bindStateEighth = 8;
	private final byte bindStateNinth = 9;
	private final byte bindStateTenth = 10;
	private final byte bindStateEleventh = 11;
	// 检查与更新资源的线程
	private Thread loadThread = new Thread(new UpdateWorker(this));
	/**
	 * One progress listener shared by the downloader and the zip extractor, so both passes report
	 * through the same object.
	 */
	SkillDataSource downloadListener = new DownloadProgressListener(this);
	/**
	 * Shared by all screens; draw sets its color before most uses, and the tip overlay changes its
	 * text size.
	 */
	private Paint textPaint;

	static {
		try {
			// Loaded in a static block, so it runs once per process, when the class first loads
			// and before applyPatchAndInstall can need the patch code.
			System.loadLibrary("ApkPatchTools");
		} catch (UnsatisfiedLinkError e) {
			// Without the native library the login screen still opens; ApkPatch then patches in Java.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the program version and the resource version once per instance; the resource version
	 * keeps its earlier value when /data/ver.txt is empty or absent.
	 */
	private LoginView(Context cxt) {
		super(cxt);
		LoginView.instance = this;
		textPaint = GameUtil.createPaint(Paint.Style.FILL);
		textPaint.setFakeBoldText(true);
		// The "" + form turns a null name into the text null rather than leaving the field null,
		// which keeps later writeUTF calls from failing on it.
		GameData.versionName = "" + CommonUtil.getAppVersionName(cxt);
		DebugLog.info(logTag, "LoginUI", "" + GameData.versionName);
		String ver = GameUtil.readAssetText("/data/ver.txt");
		if (!CommonUtil.isEmpty(ver)) {
			GameData.resVersion = GameUtil.trimText(ver, "");
		}
		DebugLog.info(logTag, "LoginUI", "" + GameData.resVersion);
	}

	/**
	 * Called at the top of every draw. Each widget and image group is built only while its field
	 * is null, so after the first frame of a screen this costs a few null checks; images load
	 * under getScreenId so releaseUi can free them together.
	 */
	private void initScreen() {
		// Every form-style screen draws the role screen's background behind it, so that background
		// is loaded for all of them.
		if (screenState == stateLoginForm
				|| screenState == stateRegisterForm
				|| screenState == stateSelectServer
				|| screenState == stateProtocol
				|| screenState == stateFindPassword
				|| screenState == stateActivate
				|| screenState == stateHome) {
			RoleSelectView.loadBackground();
		}
		// The share button is built once for the three screens that draw it.
		if (screenState == stateLoginForm || screenState == stateSelectServer || screenState == stateHome) {
			if (shareImage == null) {
				shareImage = ImageLoader.load("/btn/menu_btn_btshr.png", getScreenId());
				sharePressImage = ImageLoader.load("/btn/menu_btn_btshrpress.png", getScreenId());
			}
			if (shareButton == null) {
				shareButton = new Button2(getContext());
				shareButton.setText("");
				shareButton.setPressedImage(sharePressImage);
				shareButton.setImage(shareImage);
				shareButton.setListener(new PanelCloseListener(this));
			}
		}

		// Debug option screen: three groups built from NetRequest's host and port lists,
		// App.areaIds and CardFaceValueRequest.zoneNames, each item's listener given its index.
		if (screenState == stateOptionMenu) {
			if (optSelectedImage == null) {
				optSelectedImage = ImageLoader.load("/ui/menu_opt01.png", getScreenId());
				optNormalImage = ImageLoader.load("/ui/menu_opt02.png", getScreenId());
				optButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
				optButtonPressImage = ImageLoader.load("", getScreenId());
			}
			if (serverGroup == null) {
				serverGroup = new OptionGroup();
				// Hosts and ports are parallel arrays; item i shows host i and port i joined by
				// ":".
				serverItems = new OptionItem[NetRequest.hosts.length];
				for (int i = 0; serverItems != null && i < serverItems.length; i++) {
					serverItems[i] = new OptionItem(getContext());
					serverItems[i].setImage(optNormalImage);
					serverItems[i].setSelectedImage(optSelectedImage);
					serverItems[i].setText(NetRequest.hosts[i] + ":" + NetRequest.ports[i]);
					serverItems[i].setListener(new ServerSelectListener(this, i));
					serverGroup.add(serverItems[i]);
					// Preselects the server App.serverIndex already points at, so the screen opens
					// on the current choice.
					if (App.serverIndex == i) {
						serverItems[i].setSelected(true);
					}
				}
			}
			if (optionBackButton == null) {
				optionBackButton = new Button2(getContext());
				optionBackButton.setText("");
				optionBackButton.setPressedImage(optButtonPressImage);
				optionBackButton.setImage(optButtonImage);
				optionBackButton.setListener(new ServerBackListener(this));
			}
			if (areaGroup == null) {
				areaGroup = new OptionGroup();
				areaItems = new OptionItem[App.areaIds.length];
				for (int i = 0; areaItems != null && i < areaItems.length; i++) {
					areaItems[i] = new OptionItem(getContext());
					areaItems[i].setImage(optNormalImage);
					areaItems[i].setSelectedImage(optSelectedImage);
					areaItems[i].setText(App.areaIds[i]);
					areaItems[i].setListener(new AreaSelectListener(this, i));
					areaGroup.add(areaItems[i]);
					areaItems[0].setSelected(true);
				}
			}
			if (channelGroup == null) {
				channelGroup = new OptionGroup();
				channelItems = new OptionItem[CardFaceValueRequest.zoneNames.length];
				for (int i = 0; channelItems != null && i < channelItems.length; i++) {
					channelItems[i] = new OptionItem(getContext());
					channelItems[i].setImage(optNormalImage);
					channelItems[i].setSelectedImage(optSelectedImage);
					channelItems[i].setText(CardFaceValueRequest.zoneNames[i]);
					channelItems[i].setListener(new ExtraSelectListener(this, i));
					channelGroup.add(channelItems[i]);
					channelItems[0].setSelected(true);
				}
			}
		} else if (screenState != stateLogo) {
			// Cover images load once; that first build is also the only place the check thread
			// starts, except for channelType 1, which skips the checks and allows the tap at once.
			if (screenState == stateCover) {
				if (coverImage == null) {
					coverImage = ImageLoader.load("/ui/cover.jpg", getScreenId());
					coverTouchImage = ImageLoader.load("/ui/cover_touch.png", getScreenId());
					coverView = new IconButton(getContext());
					coverView.setImage(coverTouchImage);
					coverView.setBlinking(true);
					if (App.channelType != 1) {
						// 处理更新数据的线程启动
						startLoadThread();
					} else {
						isAllowTouch = true;
					}
				}
			} else if (screenState == stateLoginForm) {
				// The login form's images load once; the form's widgets then share them.
				if (loginBg == null) {
					loginBg = ImageLoader.load("/ui/menu_bg63.png", getScreenId());
					inputBg = ImageLoader.load("/ui/menu_bg65.png", getScreenId());
					bigButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
					bigButtonPressImage = ImageLoader.load("", getScreenId());
					arrowImage = ImageLoader.load("/ui/login_arw.png", getScreenId());
					checkOffImage = ImageLoader.load("/ui/menu_opt01.png", getScreenId());
					checkOnImage = ImageLoader.load("/ui/menu_opt02.png", getScreenId());
					smallButtonImage = ImageLoader.load("/btn/menu_btn02.png", getScreenId());
					smallButtonPressImage = ImageLoader.load("", getScreenId());
				}
				if (loginButton == null) {
					loginButton = new Button2(getContext());
					loginButton.setText("");
					loginButton.setPressedImage(bigButtonPressImage);
					loginButton.setImage(bigButtonImage);
					loginButton.setListener(new LoginClickListener(this));
				}
				if (actionButton == null) {
					actionButton = new Button2(getContext());
					actionButton.setText("");
					actionButton.setPressedImage(bigButtonPressImage);
					actionButton.setImage(bigButtonImage);
					actionButton.setListener(new ActionClickListener(this));
				}
				if (accountCombo == null) {
					accountCombo = new CheckBoxWidget(getContext());
					accountCombo.setBackground(inputBg);
					accountCombo.setArrowImage(arrowImage);
					accountCombo.setEditable(true);
					accountCombo.setTextSize(textPaint.getTextSize());
					// Dropdown height is five text rows plus four gaps; with a font height of 20
					// and a row spacing of 6 that is 5 × 20 + 4 × 6 = 124 pixels.
					accountCombo.setListHeight(GameUtil.getFontHeight(textPaint) * 5 + accountCombo.getRowSpacing() * 4);
					accountCombo.setHint("");
					// 侦听账号
					accountCombo.setChangeListener(new AccountNameChangeListener(this));
					// 弹出下拉列表框
					accountCombo.setSelectListener(new AccountSelectListener(this));
					if (!CommonUtil.isEmpty(GameData.account)) {
						accountCombo.setText(GameData.account);
					}
					// 设置下拉列表数据
					for (int i = 0; GameData.userNames != null && i < GameData.userNames.length; i++) {
						accountCombo.addItem((Object) GameData.userNames[i]);
					}
				}
				if (passwordInput == null) {
					passwordInput = new TextInput(getContext());
					passwordInput.setBackground(inputBg);
					passwordInput.setTextPadding(10);
					passwordInput.setHint("");
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordInput.setListener(new NameTrimFilter(this));
					// The password is prefilled only when the restored remember flag is set and a
					// password exists.
					if (GameData.rememberPassword && !CommonUtil.isEmpty(GameData.password)) {
						passwordInput.setText(GameData.password);
					}
				}
				if (passwordLink == null) {
					passwordLink = new MenuList(getContext());
					passwordLink.setText("注册", textPaint);
					passwordLink.setPadding(8); // a plain placeholder box, its word in it
					passwordLink.setBackgroundVisible(true);
					passwordLink.setColor(0xffffffff);
					passwordLink.setUnderline(true, 0xffffffff);
					passwordLink.setListener(new AccountCloseListener(this));
				}
				if (rememberCheckBox == null) {
					// The first build of this box forces remember-password on, whatever
					// loadUserData restored, and shows it checked.
					GameData.rememberPassword = true;
					rememberCheckBox = new CheckBox(getContext());
					rememberCheckBox.setOffImage(checkOffImage);
					rememberCheckBox.setOnImage(checkOnImage);
					rememberCheckBox.setChecked(GameData.rememberPassword);
					rememberCheckBox.setText("");
					rememberCheckBox.setListener(new SettingToggleListener(this));
				}
				if (autoLoginCheckBox == null) {
					// Likewise, the first build of this box forces automatic login on.
					GameData.autoLogin = true;
					autoLoginCheckBox = new CheckBox(getContext());
					autoLoginCheckBox.setOffImage(checkOffImage);
					autoLoginCheckBox.setOnImage(checkOnImage);
					autoLoginCheckBox.setChecked(GameData.autoLogin);
					autoLoginCheckBox.setText("");
					autoLoginCheckBox.setListener(new OptionToggleListener(this));
				}
				if (resetButton == null) {
					resetButton = new Button2(getContext());
					resetButton.setImage(smallButtonImage);
					resetButton.setPressedImage(smallButtonPressImage);
					resetButton.setText("");
					resetButton.setListener(new ResetCloseListener(this));
				}
			} else if (screenState == stateHome) {
				// Home screen images load once; the buttons and links below then act on the
				// current server row.
				if (homeBg == null) {
					homeBg = ImageLoader.load("/ui/menu_bg26.png", getScreenId());
					homeButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
					homeButtonPressImage = ImageLoader.load("", getScreenId());
					titleImage = ImageLoader.load("/ui/title_m.png", getScreenId());
				}
				if (enterGameButton == null) {
					enterGameButton = new Button2(getContext());
					enterGameButton.setText("");
					enterGameButton.setPressedImage(homeButtonPressImage);
					enterGameButton.setImage(homeButtonImage);
					enterGameButton.setListener(new LoadCachedDataListener(this));
				}
				if (logoutLink == null) {
					logoutLink = new MenuList(getContext());
					logoutLink.setText("", textPaint);
					logoutLink.setColor(0xff1C5BFB);
					logoutLink.setUnderline(true, 0xff1C5BFB);
					logoutLink.setListener(new LogoutListener(this));
				}
				if (refreshLink == null) {
					refreshLink = new MenuList(getContext());
					// The text sits inside a padded visible box so the tap area covers the whole
					// word.
					refreshLink.setText("帐号登录", textPaint);
					refreshLink.setPadding(8); // a plain placeholder box, its word in it
					refreshLink.setBackgroundVisible(true);
					refreshLink.setColor(0xff1C5BFB);
					refreshLink.setUnderline(true, 0xff1C5BFB);
					refreshLink.setListener(new RefreshListener(this));
				}
				if (serverLink == null) {
					serverLink = new MenuList(getContext());
					serverLink.setText("选择服务器", textPaint);
					serverLink.setPadding(8); // a plain placeholder box, its word in it
					serverLink.setBackgroundVisible(true);
					serverLink.setColor(0xff1C5BFB);
					serverLink.setUnderline(true, 0xff1C5BFB);
					serverLink.setListener(new ModeSwitchListener(this));
				}
			} else if (screenState == stateRegisterForm) {
				// Register form images load once; registerTitleImage doubles as the already-loaded
				// marker.
				if (registerTitleImage == null) {
					registerInputBg = ImageLoader.load("/ui/menu_bg64.png", getScreenId());
					registerTitleImage = ImageLoader.load("", getScreenId());
					agreeOffImage = ImageLoader.load("/ui/menu_opt01.png", getScreenId());
					agreeOnImage = ImageLoader.load("/ui/menu_opt02.png", getScreenId());
					registerButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
					registerButtonPressImage = ImageLoader.load("", getScreenId());
					registerReturnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getScreenId());
					registerReturnPressImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getScreenId());
					registerBg = ImageLoader.load("/ui/menu_bg59.png", getScreenId());
				}
				if (registerReturnButton == null) {
					registerReturnButton = new Button2(getContext());
					registerReturnButton.setImage(registerReturnImage);
					registerReturnButton.setPressedImage(registerReturnPressImage);
					registerReturnButton.setListener(new ReturnListener(this));
				}
				if (regAccountInput == null) {
					regAccountInput = new TextInput(getContext());
					regAccountInput.setBackground(registerInputBg);
					regAccountInput.setTextPadding(10);
					regAccountInput.setHint("4到14位小写字母或数字");
					regAccountInput.setListener(new AccountFieldFilter(this));
				}
				if (regPasswordInput == null) {
					regPasswordInput = new TextInput(getContext());
					regPasswordInput.setBackground(registerInputBg);
					regPasswordInput.setTextPadding(10);
					regPasswordInput.setHint("6到16位数字+字母组合");
					regPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					regPasswordInput.setListener(new PasswordFieldFilter(this));
				}
				if (regConfirmInput == null) {
					regConfirmInput = new TextInput(getContext());
					regConfirmInput.setBackground(registerInputBg);
					regConfirmInput.setTextPadding(10);
					regConfirmInput.setHint("");
					regConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					regConfirmInput.setListener(new ConfirmPasswordFieldFilter(this));
				}
				if (agreeCheckBox == null) {
					agreeCheckBox = new CheckBox(getContext());
					agreeCheckBox.setOffImage(agreeOffImage);
					agreeCheckBox.setOnImage(agreeOnImage);
					// Agreement to the protocol starts checked.
					agreeCheckBox.setChecked(true);
					agreeCheckBox.setText("我已阅读了并同意");
					agreeCheckBox.setTextColor(0xFFFF0000);
					agreeCheckBox.setListener(new NoOpListener(this));
				}
				if (protocolLink == null) {
					protocolLink = new MenuList(getContext());
					protocolLink.setText("《用户服务协议》", textPaint);
					protocolLink.setPadding(8); // a box around its word, as the form's other links, so a tap finds it
					protocolLink.setColor(0xfffff0ff);
					protocolLink.setListener(new ProtocolOpenListener(this));
				}
				if (registerButton == null) {
					registerButton = new Button2(getContext());
					registerButton.setText("");
					registerButton.setPressedImage(registerButtonPressImage);
					registerButton.setImage(registerButtonImage);
					registerButton.setListener(new RegisterListener(this));
				}
			} else if (screenState == stateSelectServer) {
				// serverListTitle marks the group as loaded; the gray variants come from the same
				// files so unavailable slots can be drawn dimmed.
				if (serverListTitle == null) {
					serverListBg = ImageLoader.load("/ui/menu_bg59.png", getScreenId());
					serverListTitle = ImageLoader.load("", getScreenId());
					smallBtnImage = ImageLoader.load("/btn/menu_btn03.png", getScreenId());
					smallBtnPressImage = ImageLoader.load("", getScreenId());
					smallBtnGrayImage = ImageLoader.loadGray("/btn/menu_btn03.png", getScreenId(), true);
					smallBtnGrayPressImage = ImageLoader.loadGray("", getScreenId(), true);
					serverBarImage = ImageLoader.load("", getScreenId());
					returnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getScreenId());
					returnPressImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getScreenId());
				}
				if (serverReturnButton == null) {
					serverReturnButton = new Button2(getContext());
					serverReturnButton.setImage(returnImage);
					serverReturnButton.setPressedImage(returnPressImage);
					serverReturnButton.setListener(new ContinueOrLogoutListener(this));
				}
				if (slotLargeImage == null) {
					slotLargeImage = ImageLoader.load("", getScreenId());
					slotSmallImage = ImageLoader.load("", getScreenId());
					slotSelectedImage = ImageLoader.load("", getScreenId());
					bigButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
					bigButtonPressImage = ImageLoader.load("", getScreenId());
					bigButtonGrayImage = ImageLoader.loadGray("/btn/menu_btn01.png", getScreenId(), true);
				}
				// Built only once rows exist; openServerList drops the view so the next frame
				// builds it from the current serverRows.
				if (serverListView == null && serverRows != null) {
					serverListView = new ButtonListener(getContext());
					int rows = serverRows.length;
					// Two rows or fewer all show as large slots in one panel.
					if (rows <= 2) {
						// 2个或以内时，全部显示为大图标
						ServerSlotLarge[] barsLarge = new ServerSlotLarge[rows];
						for (byte r = 0; r < barsLarge.length; r++) {
							String[] row = serverRows[r];
							barsLarge[r] = new ServerSlotLarge(this, getContext(), row, r);
						}
						ServerListPanel bar = new ServerListPanel(this, getContext(), barsLarge, null);
						serverListView.addItem(bar);
					} else {
						// 第一个为大图标，其后的小图标2个为一组
						ServerSlotLarge[] barsLarge = {new ServerSlotLarge(this, getContext(), serverRows[0], 0)};
						// The else branch means at least three rows, so rows 1 and 2 exist for
						// this first panel.
						ServerSlotSmall[] barsSmall = new ServerSlotSmall[2];
						for (byte r = 0; r < barsSmall.length; r++) {
							String[] row = serverRows[r + 1];
							barsSmall[r] = new ServerSlotSmall(this, getContext(), row);
						}
						ServerListPanel bar = new ServerListPanel(this, getContext(), barsLarge, barsSmall);
						serverListView.addItem(bar);

						// Panels after the first hold two rows each, rounded up: with 6 rows, (6 −
						// 3) / 2 = 1 remainder 1 gives 2 panels, rows 3 and 4 then row 5 alone;
						// with 3 rows no further panel is made.
						int rowCount = (rows - 3) / 2;
						if ((rows - 3) % 2 != 0) {
							rowCount += 1;
						}
						ServerListPanel[] bars = new ServerListPanel[rowCount];
						for (int i = 0; i < bars.length; i++) {
							String[] row = serverRows[i * 2 + 3];
							String[] row2 = null;
							ServerSlotSmall[] bars2;
							// A second slot is added only while its row index stays inside
							// serverRows, which leaves the last panel one slot wide for an odd
							// remainder.
							if (i * 2 + 1 + 3 < serverRows.length) {
								row2 = serverRows[i * 2 + 1 + 3];
								bars2 = new ServerSlotSmall[2];
							} else {
								bars2 = new ServerSlotSmall[1];
							}
							for (byte r = 0; r < bars2.length; r++) {
								if (r == 0) {
									bars2[r] = new ServerSlotSmall(this, getContext(), row);
								} else {
									bars2[r] = new ServerSlotSmall(this, getContext(), row2);
								}
							}
							bars[i] = new ServerListPanel(this, getContext(), null, bars2);
							serverListView.addItem(bars[i]);
						}
					}
					// The view takes the first panel's size plus a 10-pixel margin, centred across
					// the screen and placed 20 pixels below the background's top edge.
					int panelW = ((ServerListPanel) serverListView.getItem(0)).getWidgetWidth() + 10;
					int panelX = (Graphics.getScreenWidth() - panelW) / 2;
					int panelH = ((ServerListPanel) serverListView.getItem(0)).getWidgetHeight() + 10;
					int panelY = (Graphics.getScreenHeight() - serverListBg.getHeight()) / 2 + 20;
					serverListView.setSpacing(12);
					serverListView.setPosition(panelX, panelY);
					serverListView.setSize(panelW, panelH);
					serverListView.setAlignment(0);
				}
			} else if (screenState == stateActivate) {
				// Activation reuses the server list background and small buttons, loading its own
				// copies under the same fields.
				if (activateTitleImage == null) {
					serverListBg = ImageLoader.load("/ui/menu_bg59.png", getScreenId());
					activateTitleImage = ImageLoader.load("", getScreenId());
					activateLeftImage = ImageLoader.load("", getScreenId());
					activateRightImage = ImageLoader.load("", getScreenId());
					activateFrameImage = ImageLoader.load("", getScreenId());
					smallBtnImage = ImageLoader.load("/btn/menu_btn03.png", getScreenId());
					smallBtnPressImage = ImageLoader.load("", getScreenId());
					smallBtnGrayImage = ImageLoader.loadGray("/btn/menu_btn03.png", getScreenId(), true);
					smallBtnGrayPressImage = ImageLoader.loadGray("", getScreenId(), true);
					returnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getScreenId());
					returnPressImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getScreenId());
					activateButtonImage = ImageLoader.load("/btn/menu_btn_act.png", getScreenId());
					activateButtonPressImage = ImageLoader.load("/btn/menu_btn_actpress.png", getScreenId());
					inputBg = ImageLoader.load("/ui/menu_bg65.png", getScreenId());
				}
				if (activateReturnButton == null) {
					activateReturnButton = new Button2(getContext());
					activateReturnButton.setImage(returnImage);
					activateReturnButton.setPressedImage(returnPressImage);
					activateReturnButton.setListener(new ExitToTitleListener(this));
				}
				if (activationCodeInput == null) {
					activationCodeInput = new TextInput(getContext());
					activationCodeInput.setBackground(inputBg);
					activationCodeInput.setTextPadding(10);
					activationCodeInput.setHint("");
					activationCodeInput.setListener(new TextTrimFilter(this));
				}
				if (activateButton == null) {
					activateButton = new Button2(getContext());
					activateButton.setPressedImage(activateButtonPressImage);
					activateButton.setImage(activateButtonImage);
					activateButton.setListener(new ActivationSubmitListener(this));
				}
				if (sendCodeButton == null) {
					sendCodeButton = new Button2(getContext());
					sendCodeButton.setImage(smallBtnImage);
					sendCodeButton.setPressedImage(smallBtnPressImage);
					sendCodeButton.setText("");
					sendCodeButton.setListener(new SendCodeListener(this));
					// The send button's first build also tries to fill the code from received
					// messages, so a code already at hand shows as soon as the screen opens.
					fillActivationCode();
				}
			} else if (screenState == stateRoleCreate) {
				if (roleInfoBg == null) {
					roleNameBg = ImageLoader.load("/ui/menu_bg65.png", getScreenId());
					randomButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
					randomButtonPressImage = ImageLoader.load("", getScreenId());
					radioFrameImage = ImageLoader.load("/ui/menu_btn_radfr.png", getScreenId());
					radioUpImage = ImageLoader.load("/ui/menu_btn_radup.png", getScreenId());
					radioPressImage = ImageLoader.load("/ui/menu_btn_radpress.png", getScreenId());
					roleInfoBg = ImageLoader.load("/ui/menu_bg26.png", getScreenId());
					roleInfoTitle = ImageLoader.load("/ui/role_select_t.png", getScreenId());
				}
				// The loading view's callback is cleared before the role selector is built.
				if (roleSelectView == null) {
					App.getInstance().getLoadingView().setActionCallback((ActionCallback) null);
					roleSelectView = new RoleSelectView(getContext());
				}
				if (createRoleButton == null) {
					createRoleButton = new Button2(getContext());
					createRoleButton.setImage(radioUpImage);
					createRoleButton.setPressedImage(radioPressImage);
					createRoleButton.setListener(new CreateRoleListener(this));
				}
				if (roleNameInput == null) {
					roleNameInput = new TextInput(getContext());
					roleNameInput.setBackground(roleNameBg);
					roleNameInput.setTextPadding(10);
					roleNameInput.setHint("");
					roleNameInput.setListener(new RoleNameInputListener(this));
				}
				if (randomNameButton == null) {
					randomNameButton = new Button2(getContext());
					randomNameButton.setImage(randomButtonImage);
					randomNameButton.setPressedImage(randomButtonPressImage);
					randomNameButton.setText("");
					randomNameButton.setListener(new RandomNameListener(this));
				}
			} else if (screenState == stateProtocol) {
				if (protocolBg == null) {
					closeImage = ImageLoader.load("/btn/menu_close.png", getScreenId());
					closePressImage = ImageLoader.load("/btn/menu_closepress.png", getScreenId());
					protocolBg = ImageLoader.load("/ui/menu_bg60.png", getScreenId());
					// Protocol text comes from an asset; if it is absent, protocolLines stays null
					// and the panel gets no lines.
					protocolText = GameUtil.readAssetText("/data/protocol.txt");
				}
				if (protocolCloseButton == null) {
					protocolCloseButton = new Button2(getContext());
					protocolCloseButton.setPressedImage(closePressImage);
					protocolCloseButton.setImage(closeImage);
					protocolCloseButton.setListener(new ProtocolCloseListener(this));
				}
				if (protocolScroll == null) {
					// The text area is the background less 60 pixels across and 95 pixels down,
					// leaving room for the title and close button.
					int contentW = protocolBg.getWidth() - 60;
					int contentH = protocolBg.getHeight() - 80 - 15;
					protocolPaint = GameUtil.createPaint(Paint.Style.FILL);
					protocolScroll = new ButtonListener(getContext());
					protocolScroll.setSize(contentW, contentH);
					protocolScroll.setAlignment(0);
					if (protocolText != null) {
						// Lines are split on "\r\n" and wrapped to 10 pixels narrower than the
						// container.
						protocolLines = GameUtil.splitLines(protocolPaint, protocolText, "\r\n", protocolScroll.getWidgetWidth() - 10);
					}
					protocolScroll.setPosition(Graphics.getScreenWidth() / 2 - 40, 80);
					protocolScroll.setPosition(225, 75);
					protocolPaint.setTextSize(18.0F);
					protocolPanel = new OptionListPanel(this, getContext(), protocolLines);
					protocolScroll.addItem(protocolPanel);
				}
			} else if (screenState == stateFindPassword) {
				// findTitleImage marks the find-password images as loaded.
				if (findTitleImage == null) {
					findBg = ImageLoader.load("/ui/menu_bg59.png", getScreenId());
					findInputBg = ImageLoader.load("/ui/menu_bg65.png", getScreenId());
					findReturnImage = ImageLoader.load("/btn/menu_btn_rtn.png", getScreenId());
					findReturnPressImage = ImageLoader.load("/btn/menu_btn_rtnpress.png", getScreenId());
					findArrowImage = ImageLoader.load("/ui/login_arw.png", getScreenId());
					findTitleImage = ImageLoader.load("", getScreenId());
					findButtonImage = ImageLoader.load("/btn/menu_btn02.png", getScreenId());
					findButtonPressImage = ImageLoader.load("", getScreenId());
				}
				if (findAccountCombo == null) {
					findAccountCombo = new CheckBoxWidget(getContext());
					findAccountCombo.setBackground(findInputBg);
					findAccountCombo.setArrowImage(findArrowImage);
					findAccountCombo.setEditable(true);
					findAccountCombo.setTextSize(textPaint.getTextSize());
					// The row spacing is taken from the login form's account dropdown, so that
					// dropdown is built before this one in the normal screen order.
					findAccountCombo.setListHeight(GameUtil.getFontHeight(textPaint) * 5 + accountCombo.getRowSpacing() * 4);
					findAccountCombo.setHint("");
					// 设置下拉列表数据
					for (int i = 0; GameData.userNames != null && i < GameData.userNames.length; i++) {
						findAccountCombo.addItem((Object) GameData.userNames[i]);
					}
					if (!CommonUtil.isEmpty(GameData.account)) {
						findAccountCombo.setText(GameData.account);
					}
					// 弹出下拉列表框
					findAccountCombo.setSelectListener(new FindPwdSelectListener(this));
				}
				if (findReturnButton == null) {
					findReturnButton = new Button2(getContext());
					findReturnButton.setImage(findReturnImage);
					findReturnButton.setPressedImage(findReturnPressImage);
					findReturnButton.setListener(new FindPwdBackListener(this));
				}
				if (findByPhoneButton == null) {
					findByPhoneButton = new Button2(getContext());
					findByPhoneButton.setText("");
					findByPhoneButton.setPressedImage(findButtonPressImage);
					findByPhoneButton.setImage(findButtonImage);
					findByPhoneButton.setListener(new FindByPhoneListener(this));
				}
				if (findByEmailButton == null) {
					findByEmailButton = new Button2(getContext());
					findByEmailButton.setText("");
					findByEmailButton.setPressedImage(findButtonPressImage);
					findByEmailButton.setImage(findButtonImage);
					findByEmailButton.setListener(new FindByEmailListener(this));
				}
				if (phoneInput == null) {
					phoneInput = new TextInput(getContext());
					phoneInput.setBackground(inputBg);
					phoneInput.setTextPadding(10);
					phoneInput.setHint("请输入手机号");
					phoneInput.setListener(new TextTrimFilter(this));
				}
				if (verifyInput == null) {
					verifyInput = new TextInput(getContext());
					verifyInput.setBackground(inputBg);
					verifyInput.setTextPadding(10);
					verifyInput.setHint("");
					verifyInput.setListener(new TextTrimFilter(this));
				}
			}
		}

		// With SDK login, the server list and activation screens get a bottom action button, and a
		// second one only when a customer-service or official-account contact is configured.
		if (App.useSdkLogin && (screenState == stateSelectServer || screenState == stateActivate)) {
			if (leftActionButton == null) {
				leftActionButton = new Button2(getContext());
				leftActionButton.setImage(smallBtnImage);
				leftActionButton.setPressedImage(smallBtnPressImage);
				leftActionButton.setText("");
				leftActionButton.setListener(new LeftActionListener(this));
			}
			if (rightActionButton == null && (App.hasCustomerService || App.hasOfficialAccount)) {
				rightActionButton = new Button2(getContext());
				rightActionButton.setImage(smallBtnImage);
				rightActionButton.setPressedImage(smallBtnPressImage);
				rightActionButton.setText("");
				rightActionButton.setListener(new RightActionListener(this));
			}
		}

		// Built on whichever screen first runs when either contact is configured, since the tip
		// overlay can open over any screen.
		if (tipCloseButton == null && (App.hasCustomerService || App.hasOfficialAccount)) {
			tipCloseImage = ImageLoader.load("/btn/menu_close.png", getScreenId());
			tipClosePressImage = ImageLoader.load("/btn/menu_closepress.png", getScreenId());
			tipBg = ImageLoader.load("", getScreenId());
			tipCloseButton = new Button2(getContext());
			tipCloseButton.setImage(tipCloseImage);
			tipCloseButton.setPressedImage(tipClosePressImage);
			tipCloseButton.setListener(new TipCloseListener(this));
		}
		if (customerServiceLink == null && App.hasCustomerService) {
			customerServiceLink = new MenuList(getContext());
			customerServiceLink.setMaxWidth(180);
			customerServiceLink.setText(App.customerServiceText, textPaint);
			customerServiceLink.setColor(0xff0d84ec);
			customerServiceLink.setUnderline(true, 0xff0d84ec);
			customerServiceLink.setWrap(false);
			customerServiceLink.setListener(new TipTapListener(this));
		}
		if (officialAccountLink == null && App.hasOfficialAccount) {
			officialAccountLink = new MenuList(getContext());
			officialAccountLink.setText(App.officialAccountText, textPaint);
			officialAccountLink.setColor(0xff0d84ec);
			officialAccountLink.setUnderline(true, 0xff0d84ec);
			officialAccountLink.setWrap(true);
			officialAccountLink.setListener(new TipTapListener2(this));
		}

		// 首页系统公告
		if (screenState == stateHome && noticeBg == null) {
			noticeBg = ImageLoader.load("/ui/menu_mesbg01.png", getScreenId());
			tipCloseImage = ImageLoader.load("/btn/menu_close.png", getScreenId());
			tipClosePressImage = ImageLoader.load("/btn/menu_closepress.png", getScreenId());
			noticeCloseButton = new Button2(getContext());
			noticeCloseButton.setImage(tipCloseImage);
			noticeCloseButton.setPressedImage(tipClosePressImage);
			noticeCloseButton.setListener(new NoticeCloseListener(this));
			noticeIconImage = ImageLoader.load("/ui/menu_mesico01.png", getScreenId());
			noticeIconReadImage = ImageLoader.load("/ui/menu_mesico02.png", getScreenId());
			noticeItemBg = ImageLoader.load("/ui/menu_mesbg03.png", getScreenId());
			noticeItemSelectedBg = ImageLoader.load("/ui/menu_mesbg04.png", getScreenId());
			noticeDetailBg = ImageLoader.load("/ui/menu_mesbg02.png", getScreenId());
			bigButtonImage = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
			bigButtonPressImage = ImageLoader.load("", getScreenId());
			noticeButton = new Button2(getContext());
			noticeButton.setText("");
			noticeButton.setPressedImage(bigButtonPressImage);
			noticeButton.setImage(bigButtonImage);
			noticeButton.setListener(new NoticeButtonListener(this));
		}
	}

	/**
	 * Each call also unpauses and shows the view, so callers need no separate calls to bring it
	 * back on screen.
	 */
	public static LoginView getOrCreate(Context context) {
		if (instance == null) {
			instance = new LoginView(context);
		}
		instance.setPaused(false);
		instance.setShown(true);
		return instance;
	}

	/**
	 * Copies stored entry userIndex into the current account fields; the four history arrays are
	 * parallel, so one index reads all of them. An index past the end only logs.
	 */
	void selectUser(int userIndex) {
		if (GameData.userNames != null) {
			if (userIndex < GameData.userNames.length) {
				GameData.account = GameData.userNames[userIndex];
				GameData.password = GameData.passwords[userIndex];
				GameData.rememberPassword = GameData.rememberFlags[userIndex];
				GameData.autoLogin = GameData.autoLoginFlags[userIndex];
			} else {
				DebugLog.debug(logTag, "selectUser", "选择用户序号超出，userIndex=" + userIndex);
			}
		} else {
			DebugLog.debug(logTag, "selectUser", "");
		}
	}

	/**
	 * 找回密码
	 * @param mode 协议号
	 * @param user 用户帐号
	 * @param string 手机号、或验证码
	 */
	void sendFindPassword(int mode, String user, String string) {
		try {
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(mode);
			dos.writeUTF(user);
			dos.writeUTF(string);
			String sendValues = "" + mode + "，user=" + user + ",string=" + string;
			DebugLog.debug(logTag, "sendFindPassWord", sendValues);
			NetRequest.send(mode, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the code into the activation input when that screen is built, stops the login timer and
	 * shows a tip. Before the input exists the text is only stored, and fillActivationCode later
	 * replays it.
	 */
	public static void setLastLogin(String string) {
		if (instance != null) {
			instance.lastLoginName = string;
			if (instance.activationCodeInput != null) {
				instance.activationCodeInput.setText(string);
				if (instance.loginTimer != null) {
					instance.loginTimer.cancel();
					instance.loginTimer = null;
				}
				MessageBox.showTip("", "", null);
			}
		}
	}

	/**
	 * 注册
	 * @param user 用户帐号
	 * @param password 密码
	 */
	void sendRegister(String user, String password) {
		try {
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(141);
			dos.writeUTF(user);
			dos.writeUTF(password);
			dos.writeUTF(App.channelId);
			String sendValues = "" + App.channelId;
			DebugLog.debug(logTag, "sendRegister", sendValues);
			NetRequest.send(141, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载
	 * @param url
	 * @param filePath
	 * @param listener
	 */
	void startDownload(String url, String filePath, SkillDataSource listener) {
		if (updateDownloader == null) {
			updateDownloader = new DownloadManager();
		}
		if (updateDownloader != null) {
			updateDownloader.retryCount = 0;
			// 显示下载进度条
			App.getInstance().getLoadingView().showProgress();
			if (filePath.endsWith(".zip")) {
				App.getInstance().getLoadingView().setType_DrawDownload(2);
			} else {
				App.getInstance().getLoadingView().setType_DrawDownload(0);
			}
			updateDownloader.startDownload(url, filePath, listener);
		}
	}

	/**
	 * Inserts or updates an account in the history by exact name, then rewrites the whole user
	 * data file. An empty name changes nothing; with history [a, b], saving b overwrites index 1,
	 * while saving c grows all four arrays to length 3.
	 */
	final void saveUserEntry(String newUserName, String newPassword,
			boolean isRemember, boolean isAutoLogin,
			String areaId, int extraId, String backupArg1, int backupArg) {
		try {
			if (!CommonUtil.isEmpty(newUserName)) {
				int idx = -1; // 输入的用户名是否已存在
				// The byte index matches the one-byte name count saveUserData writes.
				for (byte i = 0; GameData.userNames != null && i < GameData.userNames.length; i++) {
					if (newUserName.equals(GameData.userNames[i])) {
						idx = i;
						break;
					}
				}
				if (idx >= 0) {
					// 用户名已存在，更新旧数据
					GameData.userNames[idx] = newUserName;
					GameData.passwords[idx] = newPassword;
					GameData.rememberFlags[idx] = isRemember;
					GameData.autoLoginFlags[idx] = isAutoLogin;
				} else {
					// 输入了新的用户名
					GameData.userNames = GameUtil.appendString(GameData.userNames, newUserName);
					GameData.passwords = GameUtil.appendString(GameData.passwords, newPassword);
					GameData.rememberFlags = GameUtil.appendBoolean(GameData.rememberFlags, isRemember);
					GameData.autoLoginFlags = GameUtil.appendBoolean(GameData.autoLoginFlags, isAutoLogin);
				}
				saveUserData(GameData.userDataFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks content, not length, and shows a tip and returns false at the first failure. Type 1
	 * allows only ASCII letters and digits and, outside the login form, rejects 11 digits alone;
	 * type 2 rejects characters above 255 and, outside the login form, needs at least one digit,
	 * at least one letter and nothing else. So abc123 passes as a new password, while 123456 and
	 * abc_12 fail, and 13800000000 fails as a new account yet passes on the login form.
	 */
	private static boolean checkInputFormat(int formatType, String inputString) {
		boolean isInputValid = false;
		String tips = "";
		if (formatType == 2) {
			tips = "";
		}
		if (CommonUtil.isEmpty(inputString)) {
			MessageBox.showTip("", tips + "", null);
		} else {
			if (formatType == 1) { // 帐号、手机号
				// 判断是否有中文
				for (int i = 0; i < inputString.length(); i++) {
					// Characters from 128 to 255 pass this test but fail the letters-and-digits
					// test that follows.
					if (inputString.charAt(i) > 255) {
						MessageBox.showTip("", tips + "中不能有中文", null);
						return isInputValid;
					}
				}
				// 判断是否为数字字母
				for (int i = 0; i < inputString.length(); i++) {
					char tmpChar = inputString.charAt(i);
					if (!((tmpChar >= '0' && tmpChar <= '9') || (tmpChar >= 'A' && tmpChar <= 'Z') || (tmpChar >= 'a' && tmpChar <= 'z'))) {
						MessageBox.showTip("", tips + "必须是数字或字母", null);
						return isInputValid;
					}
				}
				// Only registration and the other forms reject it; the login form lets older
				// numeric accounts sign in.
				if (screenState != LoginView.stateLoginForm && inputString.length() == 11) {
					// 11位时，不允许为纯数字
					boolean isAllDigits = true;
					for (int i = 0; i < inputString.length(); i++) {
						char tmpChar = inputString.charAt(i);
						if (!(tmpChar >= '0' && tmpChar <= '9')) {
							isAllDigits = false;
							break;
						}
					}
					if (isAllDigits) {
						MessageBox.showTip("", tips + "不能是11位纯数字", null);
						return isInputValid;
					}
				}
			} else if (formatType == 2) { // 密码
				// 判断是否有中文
				for (int i = 0; i < inputString.length(); i++) {
					if (inputString.charAt(i) > 255) {
						MessageBox.showTip("", tips + "中不能有中文", null);
						return isInputValid;
					}
				}
				// 非登录页面需校验是否为数字、字母组合
				if (!(screenState == LoginView.stateLoginForm)) {
					boolean has_number = false, has_letter = false, has_symbol = false;
					for (int i = 0; i < inputString.length(); i++) {
						char tmpChar = inputString.charAt(i);
						if (tmpChar >= '0' && tmpChar <= '9') {
							has_number = true;
						} else if (tmpChar >= 'A' && tmpChar <= 'Z') {
							has_letter = true;
						} else if (tmpChar >= 'a' && tmpChar <= 'z') {
							has_letter = true;
						} else {
							has_symbol = true;
						}
					}
					if (!has_number || !has_letter || has_symbol) {
						MessageBox.showTip("", tips + "", null);
						return isInputValid;
					}
				}
			}
			isInputValid = true;
		}
		return isInputValid;
	}

	/**
	 * @param label 提示内容
	 * @param input 待校验的字符串
	 * @param maxLen 最大长度
	 * @param minLen 最小长度
	 * @return 是否通过校验
	 */
	public static boolean checkInputLength(String label, String input, int maxLen, int minLen) {
		boolean isInputValid = false;
		boolean isFormatValid;
		if (label.equals("")) {
			// 格式校验
			isFormatValid = checkInputFormat(1, input);
		} else if (label.endsWith("")) {
			isFormatValid = checkInputFormat(2, input);
		} else {
			isFormatValid = true;
		}
		if (isFormatValid) {
			if (input.length() > maxLen) {
				MessageBox.showTip("", label + "" + maxLen + "", null);
			} else if (input.length() < minLen) {
				MessageBox.showTip("", label + "" + minLen + "", null);
			} else {
				isInputValid = true;
			}
		}
		return isInputValid;
	}

	/**
	 * First call builds the list view inside the left half of the notice background; later calls
	 * select index 0 and clear it. Each notice then becomes one item, and the first item becomes
	 * selectedNotice; with a 600-pixel background the list is (600 − 38) / 2 = 281 pixels wide.
	 */
	final void initCoverDialog() {
		if (noticeScrollView == null) {
			noticePaint = GameUtil.createPaint(Paint.Style.FILL);
			noticePaint.setFakeBoldText(true);
			int tableX;
			int tableY;
			if (noticeBg != null) {
				tableX = (Graphics.getScreenWidth() - noticeBg.getWidth()) / 2;
				tableY = (Graphics.getScreenHeight() - noticeBg.getHeight()) / 2;
			} else {
				tableY = 0;
				tableX = 0;
			}
			noticeScrollView = new ButtonListener(getContext());
			noticeScrollView.setPosition(tableX + 15, tableY + 50);
			noticeScrollView.setSpacing(5);
			noticeScrollView.setSize((noticeBg.getWidth() - 38) / 2, noticeBg.getHeight() - 75);
			noticeScrollView.setAlignment(0);
		} else {
			noticeScrollView.setSelectedIndex(0);
			// 清空项目
			noticeScrollView.clearItems();
		}
		// With no notices the list stays empty and selectedNotice keeps whatever it held before.
		for (int i = 0; noticeList != null && i < noticeList.length; i++) {
			NoticeListItem item = new NoticeListItem(this, getContext(), noticeList[i]);
			noticeScrollView.addItem(item);
			if (i == 0) {
				selectedNotice = item;
			}
		}
	}

	/** The account form (after a failed automatic login, or to change account). */
	final void showLoginDialog() {
		// a typed account: the SDK sign-in's data no longer goes with the login
		App.setLoginData("");
		screenState = stateLoginForm;
	}

	/**
	 * Only opens the SDK's sign-in; screenState stays as it is.
	 */
	final void openSdkLogin() {
		PaySdkManager.openLogin();
	}

	final void openFindPassword() {
		screenState = stateFindPassword;
	}

	/**
	 * Fields are cleared only when coming from the login form, so returning from the protocol page
	 * keeps what was typed.
	 */
	final void openRegister() {
		if (screenState == stateLoginForm) {
			if (regAccountInput != null) {
				regAccountInput.setText("");
			}
			if (regPasswordInput != null) {
				regPasswordInput.setText("");
			}
			if (regConfirmInput != null) {
				regConfirmInput.setText("");
			}
		}
		screenState = stateRegisterForm;
	}

	/**
	 * Scrolls the protocol back to its first line each time it opens.
	 */
	final void openProtocol() {
		if (protocolScroll != null) {
			protocolScroll.setSelectedIndex(0);
			protocolScroll.setScrollOffset(0);
		}
		screenState = stateProtocol;
	}

	/**
	 * Dropping the view makes the next initScreen build it from the current serverRows.
	 */
	final void openServerList() {
		serverListView = null;
		screenState = stateSelectServer;
	}

	final void openHome() {
		screenState = stateHome;
	}

	/**
	 * Resetting codeSentTime shows the send button ready rather than counting down.
	 */
	final void openActivate() {
		codeSentTime = 0L;
		screenState = stateActivate;
		fillActivationCode();
	}

	/**
	 * Looks in received text messages only while no code is stored yet; a stored code is pushed
	 * into the input again instead.
	 */
	final void fillActivationCode() {
		if (autoReadCode) {
			if (CommonUtil.isEmpty(lastLoginName)) {
				lastLoginName = SmsCdKeyReceiver.findCdKey(App.getInstance().getActivity(), cdKeyPrefix);
				if (!CommonUtil.isEmpty(lastLoginName)) {
					setLastLogin(lastLoginName);
				}
			} else {
				setLastLogin(lastLoginName);
			}
		}
	}

	/**
	 * Releases login-time data and makes sure the city scene and the app's socket listener exist
	 * before request 2201, whose reply goes to TipPanel's login listener rather than to this view.
	 */
	final void sendEnterGame() {
		GameData.release();
		CityScene.getInstance(App.getInstance().getActivity());
		SocketManager.getInstance().addListener(App.getInstance().getSocketListener());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(2201);
			dos.writeUTF(GameData.userId != null ? GameData.userId : "");
			NetRequest.send(2201, baos.toByteArray(), TipPanel.getInstance(getContext()).getLoginListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positional device description sent with login and quick registration: a leading string,
	 * manufacturer, model, SDK level, release, display size, phone number, operator, 1 or 0 for
	 * Wi-Fi, IMEI, MAC and the two storage sizes. Receivers read by position, so a new field goes
	 * at the end.
	 */
	private JSONArray buildUserInfoJson() {
		JSONArray jsonSendValues = new JSONArray();
		jsonSendValues.put("");
		jsonSendValues.put(Build.MANUFACTURER);
		jsonSendValues.put(Build.MODEL);
		jsonSendValues.put(Build.VERSION.SDK);
		jsonSendValues.put(Build.VERSION.RELEASE);
		jsonSendValues.put(Graphics.getDisplayWidth() + "" + Graphics.getDisplayHeight());
		if (!CommonUtil.isEmpty(GameUtil.getPhoneNumber()))
			jsonSendValues.put(GameUtil.getPhoneNumber());
		else
			jsonSendValues.put("");
		jsonSendValues.put(GameUtil.getOperatorName());
		// Only Wi-Fi counts as 1; mobile, other and no network all send 0.
		if (checkNetworkType() == 1)
			jsonSendValues.put(1);
		else
			jsonSendValues.put(0);
		String imei = GameUtil.getImei();
		if (!CommonUtil.isEmpty(imei))
			jsonSendValues.put(imei);
		else {
			jsonSendValues.put("");
		}
		String mac = GameUtil.getMac();
		if (!CommonUtil.isEmpty(mac))
			jsonSendValues.put(mac);
		else
			jsonSendValues.put("");
		// Shifting by 20 turns bytes into whole megabytes: 3 221 225 472 >> 20 = 3072.
		int external = (int) (GameUtil.getExternalStorageSize() >> 20);
		int inner = (int) (GameUtil.getInternalStorageSize() >> 20);
		DebugLog.info("LoginUI", "getUserOtherInfo", "" + (GameUtil.getExternalStorageSize() >> 20));
		DebugLog.info("LoginUI", "getUserOtherInfo", "" + (GameUtil.getInternalStorageSize() >> 20));
		jsonSendValues.put(external);
		jsonSendValues.put(inner);
		DebugLog.debug(logTag, "getUserOtherInfo", "jsonArray=" + jsonSendValues.toString());
		return jsonSendValues;
	}

	final void sendGetServerList() {
		try {
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(203);
			dos.writeUTF(GameData.userId);
			DebugLog.debug(logTag, "sendGetServerList", "");
			NetRequest.send(203, baos.toByteArray(), new HttpResultHandler(this), "", true, false, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points NetRequest at the server named in loginParams first. The server id is written only
	 * when more than one server exists, so the reply side must read the same flag to parse the
	 * name and sex that follow.
	 */
	final void sendCreateRole() {
		try {
			NetRequest.setCustomServer(loginParams[5], loginParams[6], GameUtil.parseInt(loginParams[7]));
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(205);
			dos.writeUTF(GameData.userId);
			if (!GameData.isSingleServer) {
				dos.writeInt(GameData.serverId);
			}
			dos.writeUTF(GameData.roleName);
			dos.writeByte(GameData.roleSex);
			String sendValues = "" + GameData.serverName + "" + GameData.serverId;
			DebugLog.debug(logTag, "sendCreateRole", sendValues);
			NetRequest.send(205, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 143 sends the device description and both channel ids; the description is built a
	 * second time for the log line.
	 */
	final void sendQuickRegister() {
		try {
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(143);
			dos.writeUTF(buildUserInfoJson().toString());
			dos.writeUTF(App.channelId);
			dos.writeUTF(App.subChannelId);
			String sendValues = "" + App.channelId + "" + App.subChannelId + "," + buildUserInfoJson().toString();
			DebugLog.debug(logTag, "sendQuickRegister", sendValues);
			NetRequest.send(143, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 104 is sent when the cover opens, with absent MAC or IMEI sent as empty text and a
	 * trailing zero byte.
	 */
	private void sendUserOpen() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(104);
			dos.writeUTF(App.channelId);
			String mac = GameUtil.getMac();
			if (CommonUtil.isEmpty(mac)) {
				mac = "";
			}
			dos.writeUTF(mac);
			String imei = GameUtil.getImei();
			if (CommonUtil.isEmpty(imei)) {
				imei = "";
			}
			dos.writeUTF(imei);
			dos.writeByte(0);
			String sendValues = "" + App.channelId + "" + mac + "，IMEI=" + imei;
			DebugLog.debug(logTag, "sendUserOpen", sendValues);
			NetRequest.send(104, baos.toByteArray(), new HttpResultHandler(this), sendValues, false, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the check thread at most once, and only while this instance still holds it.
	 */
	private void startLoadThread() {
		if (!isLoadingNotice && loadThread != null) {
			isLoadingNotice = true;
			loadThread.start();
		}
	}

	/**
	 * Wakes UpdateWorker's thread, which waits for this flag.
	 */
	final void setResourceReady() {
		isResourceReady = true;
	}

	/**
	 * 停止更新数据线程
	 */
	private void stopLoadThread() {
		isLoadingNotice = false;
		loadThread = null;
	}

	/**
	 * Request 101 reports the program version, channel, package name and a package flag. The flag
	 * is true when packetType is not 2 or the channel id parses to 2 through 100, and otherwise
	 * true only when neither channel.txt nor its swapped-extension name opens as an asset: channel
	 * 050 gives true outright, while channel 150 depends on the asset.
	 */
	final void sendCheckApk() {
		try {
			InputStream is = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(101);
			dos.writeUTF(GameData.versionName);
			dos.writeUTF(App.channelId);
			dos.writeUTF(App.getInstance().getPackageName());
			dos.writeBoolean(false);
			boolean isLargePackage;
			if (App.packetType == 2) {
				if (GameUtil.parseInt(App.channelId) >= 2 && GameUtil.parseInt(App.channelId) <= 100) {
					isLargePackage = true;
				} else {
					String fileName;
					try {
						is = App.getInstance().getActivity().getAssets().open("channel.txt");
						fileName = "";
					} catch (FileNotFoundException ex) {
						fileName = CommonUtil.swapExtension("channel.txt");
						DebugLog.info(logTag, "sendCheckApk", "没找到文件，替换文件后缀继续查找" + fileName);
						try {
							is = App.getInstance().getActivity().getAssets().open(fileName);
						} catch (FileNotFoundException e) {
							DebugLog.info(logTag, "sendCheckApk", "替换文件后缀后继续找仍然没找到" + fileName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
						fileName = "";
					}
					if (is != null) {
						DebugLog.info(logTag, "sendCheckApk", "" + fileName);
						isLargePackage = false;
					} else {
						DebugLog.info(logTag, "sendCheckApk", "" + fileName);
						isLargePackage = true;
					}
				}
			} else {
				isLargePackage = true;
			}
			dos.writeBoolean(isLargePackage);
			dos.writeUTF(GameUtil.nullToEmpty(GameUtil.getImei()));
			dos.writeUTF(GameUtil.nullToEmpty(GameUtil.getMac()));
			String sendValues = "" + App.channelId + "" + App.getInstance().getPackageName()
					+ "，是否是大包=false，是否需要补丁=" + isLargePackage
					+ ",IMEI=" + GameUtil.nullToEmpty(GameUtil.getImei()) + ",MAC=" + GameUtil.nullToEmpty(GameUtil.getMac());
			DebugLog.debug(logTag, "sendCheckApk", sendValues);
			// A copy of the logged values is written under the storage root's test folder before
			// the request goes out.
			CommonUtil.writeFile(sendValues.getBytes(), GameUtil.getStorageRoot() + "/test/sendCheckApk.txt");
			NetRequest.send(101, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求更新数据版本信息
	 */
	final void sendCheckRes() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(102);
			dos.writeUTF(GameData.resVersion);
			dos.writeUTF(App.channelId);
			String sendValues = "" + App.channelId;
			DebugLog.debug(logTag, "sendCheckRes", sendValues);
			NetRequest.send(102, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取更新的下载数据信息
	 */
	final void sendGetFullResPath() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(103);
			dos.writeUTF(App.channelId);
			String sendValues = "" + App.channelId;
			DebugLog.debug(logTag, "sendGetFullResPath", sendValues);
			NetRequest.send(103, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles one package per call: rows with a complete package on the card are marked ready with
	 * no download size and skipped, and the first row needing work starts a download or a dialog,
	 * then returns. The next call resumes at downloadIndex; once every row has passed, the cursor
	 * resets and the unzip pass starts.
	 */
	final void downloadNextResource() {
		while (downloadIndex < resourceInfo.length) {
			if (GameUtil.parseInt(resourceInfo[downloadIndex][5]) == 0) {
				// 卡里有完整的资源包，无需下载
				DebugLog.debug(logTag, "setDownRes", "" + (int) downloadIndex + ":" + resourceInfo[downloadIndex][1] + "卡里有完整的");
				resourceInfo[downloadIndex][6] = "1";
				resourceInfo[downloadIndex][7] = "0";
				downloadIndex++;
				continue;
			}
			DebugLog.debug(logTag, "setDownRes", "" + (int) downloadIndex + ":" + resourceInfo[downloadIndex][1] + "");
			GameUtil.parseLong(resourceInfo[downloadIndex][3]);
			long size = GameUtil.parseLong(resourceInfo[downloadIndex][7]);
			long availableMemory = CommonUtil.getAvailableStorage();
			DebugLog.debug(logTag, "setDownRes", "下载资源时卡剩余内存=" + availableMemory);
			// 解压前后的数据同时存在，因此需要2倍空间
			long resourceMemory = 2L * size;
			DebugLog.debug(logTag, "HttpListener_Login", "下载资源版本：" + resourceInfo[downloadIndex][0] + "" + resourceMemory);
			if (GameUtil.parseInt(resourceInfo[downloadIndex][4]) == 1) {
				if (availableMemory >= resourceMemory) {
					if (downloadIndex == 0) {
						// Only the first download can ask first: on mobile data it always asks,
						// and on Wi-Fi only when resVersion is 0; on Wi-Fi with resources
						// installed it downloads at once.
						boolean needConfirm = true;
						if (checkNetworkType() == 1) {
							needConfirm = GameData.resVersion.equals("0");
						}
						if (needConfirm) {
							String msg = "" + resourceInfo[downloadIndex][0] + "" + CommonUtil.formatFileSize(size) + "";
							// 统计所有资源包的大小
							for (byte b = 1; b < resourceInfo.length; b++) {
								size += GameUtil.parseLong(resourceInfo[b][7]);
								if (b == resourceInfo.length - 1) {
									msg = "" + resourceInfo[b][0] + "" + CommonUtil.formatFileSize(size) + "";
								}
							}
							MessageBox.showMessage("", msg, new RetryDownloadCallback(this));
						} else {
							startDownload(resourceInfo[downloadIndex][2], resourceInfo[downloadIndex][1], downloadListener);
						}
					} else {
						startDownload(resourceInfo[downloadIndex][2], resourceInfo[downloadIndex][1], downloadListener);
					}
				} else {
					App.getInstance().getLoadingView().hideProgress();
					MessageBox.showMessage("", "内存卡剩余空间不足，无法下载资源包", new ExitOnAbortCallback(this));
				}
			} else {
				// Packages not marked for automatic download ask first; the callbacks decide
				// between checking space and downloading, or skipping.
				MessageBox.showConfirm("", "下载资源版本：" + resourceInfo[downloadIndex][0] + "，是否更新？（大小：" + CommonUtil.formatFileSize(size) + "",
						new StorageCheckCallback(this, availableMemory, resourceMemory),
						new SkipResourceCallback(this));
			}
			return;
		}
		DebugLog.debug(logTag, "setDownRes", "所有资源包下载完成，开始解压");
		DebugLog.debugTable(logTag, "setDownRes", resourceInfo, "下载的资源更新包的信息");
		downloadIndex = 0;
		unzipNextResource();
	}

	/**
	 * Unzips one ready package per call into the parent of the resource folder, after checking
	 * that twice the size in field 3 is free; optional packages not ready are skipped by
	 * recursion. Past the last row it reloads resources, stops the check thread, hides the
	 * progress bar and allows the cover tap.
	 */
	final void unzipNextResource() {
		if (downloadIndex < resourceInfo.length) {
			if (GameUtil.parseInt(resourceInfo[downloadIndex][6]) == 1) {
				DebugLog.debug(logTag, "setUpZipRes", "" + (int) downloadIndex + ":" + resourceInfo[downloadIndex][1] + "");
				// 检查内存卡的剩余空间是否足够
				long availableMemory = CommonUtil.getAvailableStorage();
				DebugLog.debug(logTag, "setUpZipRes", "" + availableMemory);
				long sdMemory = GameUtil.parseLong(resourceInfo[downloadIndex][3]) * 2L;
				DebugLog.debug(logTag, "setUpZipRes", "解压需要内存=" + sdMemory);
				if (availableMemory >= sdMemory) {
					unzipResource(resourceInfo[downloadIndex][1], GameUtil.getResourceDir().getParent());
				} else {
					App.getInstance().getLoadingView().hideProgress();
					MessageBox.showMessage("", "内存卡剩余空间不足，无法解压资源", new ExitOnFailCallback(this));
				}
			} else if (GameUtil.parseInt(resourceInfo[downloadIndex][4]) == 0) {
				// 跳过无需解压的资源包
				downloadIndex++;
				unzipNextResource();
			}
		} else {
			GameUtil.reloadResources();
			DebugLog.debug(logTag, "setUpZipRes", "所有资源包解压完成");
			downloadIndex = 0;
			loginStep = stateDefault;
			stopLoadThread();
			// 关闭下载条
			App.getInstance().getLoadingView().hideProgress();
			isAllowTouch = true;
			isUnzipping = false;
		}
	}

	/**
	 * Same end state as a finished unzip pass, for when nothing needed unzipping.
	 */
	final void finishResourceSetup() {
		loginStep = stateDefault;
		stopLoadThread();
		isAllowTouch = true;
	}

	/**
	 * 保存公告内容
	 */
	final void saveSysNoticeData() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF("" + lastNoticeTime);
			int noticeCount = noticeList != null ? noticeList.length : 0;
			dos.writeInt(noticeCount);
			if (noticeCount > 0) {
				DebugLog.debug(logTag, "saveSysNoticeData", "存储公告数据------------");
				for (int i = 0; i < noticeCount; i++) {
					noticeList[i].logNotice();
					dos.writeInt(noticeList[i].id);
					dos.writeUTF(noticeList[i].title);
					dos.writeUTF(noticeList[i].content);
					dos.writeBoolean(noticeList[i].isRead);
					dos.writeUTF("" + noticeList[i].publishTime);
					dos.writeUTF("" + noticeList[i].expireTime);
				}
			}
			byte[] buf = baos.toByteArray();
			if (null != buf) {
				CommonUtil.writeCacheFile("/notice" + sysNoticeFileName, buf);
			} else {
				DebugLog.debug(logTag, "saveSysNoticeData", "存储公告数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 发送获取公告
	private void sendGetSysNotice() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(122);
			dos.writeLong(lastNoticeTime);
			String sendValues = "发送获取系统公告，上次获取公告的时间=" + (lastNoticeTime != 0L ? (Object) CommonUtil.formatDateTime(lastNoticeTime) : (Object) Integer.valueOf(0));
			DebugLog.debug(logTag, "sendGetSysNotice", sendValues);
			NetRequest.send(122, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sex 1 picks from manNames and 2 from womanNames; any other value, or a list not yet loaded,
	 * gives empty text.
	 */
	String getRandomName(byte sex) {
		DebugLog.debug(logTag, "", "" + (int) sex);
		DebugLog.dumpStrings(logTag, "", manNames, "strArr_manName");
		DebugLog.dumpStrings(logTag, "", womanNames, "strArr_womanName");
		String[] nameList = null;
		if (sex == 1) {
			nameList = manNames;
		} else if (sex == 2) {
			nameList = womanNames;
		}
		return nameList != null ? nameList[CommonUtil.randomInt(0, nameList.length - 1)] : "";
	}

	/**
	 * serverId only goes into the log line; the payload carries GameData.serverId, and only when
	 * more than one server exists.
	 */
	void sendLoginServer(int serverId) {
		try {
			NetRequest.setCustomServer(loginParams[5], loginParams[6], GameUtil.parseInt(loginParams[7]));
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(206);
			dos.writeUTF(GameData.userId);
			if (!GameData.isSingleServer) {
				dos.writeInt(GameData.serverId);
			}
			String sendValues = "" + serverId + "" + GameData.serverId;
			DebugLog.debug(logTag, "sendLoginServer", sendValues);
			NetRequest.send(206, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets NetRequest before sending 204 with the user id, superId and a fixed byte; the sex
	 * argument is not part of the request.
	 */
	void sendRandomName(int superId, int sex) {
		try {
			NetRequest.reset();
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(204);
			dos.writeUTF(GameData.userId);
			dos.writeInt(superId);
			dos.writeByte(50);
			DebugLog.debug(logTag, "sendRandomName", "发送获取随机名字");
			NetRequest.send(204, baos.toByteArray(), new HttpResultHandler(this), "发送获取随机名字", true, false, 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears old data and the socket before making sure an instance exists, then switches screens
	 * through a callback on the GL thread so the switch happens in step with drawing.
	 */
	public static void restartLogin(Context cxt) {
		// 清空旧数据
		App.getInstance().clearData();
		SocketManager.getInstance().disconnect();
		getOrCreate(cxt);
		App.getInstance().getGameView().runOnGlThread(new ReturnToLoginCallback());
	}

	/** 加载用户的历史数据 */
	public static void loadUserData(String filename) {
		try {
			byte[] buf = CommonUtil.readCacheFile(filename);
			if (buf != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				DataInputStream dis = new DataInputStream(bais);
				GameData.lastUserName = dis.readUTF(); // 上次登录的用户
				GameData.lastUserIndex = dis.readInt(); // 上次登录的序号
				byte nameCount = dis.readByte();
				if (nameCount > 0) {
					GameData.userNames = new String[nameCount];
					GameData.passwords = new String[nameCount];
					GameData.rememberFlags = new boolean[nameCount];
					GameData.autoLoginFlags = new boolean[nameCount];
					for (byte i = 0; i < nameCount; i++) {
						GameData.userNames[i] = dis.readUTF();
						GameData.passwords[i] = dis.readUTF();
						GameData.rememberFlags[i] = dis.readBoolean();
						GameData.autoLoginFlags[i] = dis.readBoolean();
					}
				}
				// 找到上次登录的用户
				if (!CommonUtil.isEmpty(GameData.lastUserName) && GameData.userNames != null) {
					for (byte i = 0; i < GameData.userNames.length; i++) {
						if (GameData.lastUserName.equals(GameData.userNames[i])) {
							GameData.account = GameData.userNames[i];
							GameData.password = GameData.passwords[i];
							GameData.rememberPassword = GameData.rememberFlags[i];
							GameData.autoLogin = GameData.autoLoginFlags[i];
							break;
						}
					}
				}
				DebugLog.dumpStrings(logTag, "loadUserData", GameData.userNames, "GameData.userName_Arr");
				CityScene.readSettings(dis);
				hasAutoLoggedIn = dis.readBoolean();
			} else {
				DebugLog.debug(logTag, "loadUserData", "读取用户数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压资源包
	 * @param zipFileName 资源包文件
	 * @param fileUnzipPath 解压文件的存放文件夹
	 */
	private void unzipResource(String zipFileName, String fileUnzipPath) {
		if (patchDownloader == null) {
			patchDownloader = new ZipExtractor();
		}
		if (patchDownloader != null) {
			// 显示进度条
			App.getInstance().getLoadingView().showProgress();
			App.getInstance().getLoadingView().setType_DrawDownload(1);
			patchDownloader.start(zipFileName, fileUnzipPath, downloadListener);
			loginStep = loadDownloading;
			isUnzipping = true;
		}
	}

	// 向公告列表末尾追加一条公告，返回新的列表
	static SysNoticeItem[] appendNotice(SysNoticeItem[] noticeList, SysNoticeItem newNotice) {
		SysNoticeItem[] newList;
		if (noticeList == null) {
			newList = new SysNoticeItem[]{newNotice};
		} else {
			newList = new SysNoticeItem[noticeList.length + 1];
			System.arraycopy(noticeList, 0, newList, 0, noticeList.length);
			newList[newList.length - 1] = newNotice;
		}
		return newList;
	}

	/**
	 * Same steps as restartLogin, but finishes through a different GL-thread callback.
	 */
	public static void restartLoginFull(Context cxt) {
		// 清空旧数据
		App.getInstance().clearData();
		// 停掉旧的连接
		SocketManager.getInstance().disconnect();
		getOrCreate(cxt);
		App.getInstance().getGameView().runOnGlThread(new ReturnToLoginCallback2());
	}

	/** 保存用户的历史数据 */
	public static void saveUserData(String filename) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(GameData.lastUserName != null ? GameData.lastUserName : "");
			dos.writeInt(GameData.lastUserIndex);
			DebugLog.dumpStrings(logTag, "saveUserData", GameData.userNames, "GameData.userName_Arr");
			int nameCount = GameData.userNames != null ? GameData.userNames.length : 0;
			dos.writeByte(nameCount);
			if (nameCount > 0) {
				for (byte i = 0; i < nameCount; i++) {
					dos.writeUTF(GameData.userNames[i]);
					dos.writeUTF(GameData.passwords[i] != null ? GameData.passwords[i] : "");
					dos.writeBoolean(GameData.rememberFlags[i]);
					dos.writeBoolean(GameData.autoLoginFlags[i]);
				}
			}
			CityScene.writeSettings(dos);
			dos.writeBoolean(hasAutoLoggedIn);
			byte[] buf = baos.toByteArray();
			if (null != buf) {
				CommonUtil.writeCacheFile(filename, buf);
			} else {
				DebugLog.debug(logTag, "saveUserData", "存储用户数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the text through the default SmsManager as one message, then shows a notice telling
	 * the player a reply text will follow.
	 */
	final void sendSMS(String mobile, String messageBody) {
		DebugLog.info(logTag, "sendSMS", "" + messageBody + "" + mobile);
		PendingIntent.getActivity(getContext(), 0, new Intent("android.permission.SEND_SMS"), 0);
		SmsManager.getDefault().sendTextMessage(mobile, null, messageBody, null, null);
		MessageBox.showNotice("",
				"短信已发出，稍后会收到回复短信，若未收到，请尝试方法二。|有疑问请联系客服，电话：000-12345678|游戏QQ交流群：100000001，100000002",
				null, 0, 0, 0, 0L);
	}

	public static LoginView getInstance() {
		return instance;
	}

	/**
	 * Builds the new package from the installed one and the patch, offers to install it, then
	 * copies the installed package into the storage root's update folder under the current
	 * versionName. A later cover tap deletes that folder before login.
	 */
	void applyPatchAndInstall(String newApkPath, String patchPath) {
		DebugLog.info(logTag, "getNewApk", "newApkPath=" + newApkPath);
		DebugLog.info(logTag, "getNewApk", "patchPath=" + patchPath);
		String oldApkPath = App.getInstance().getActivity().getApplicationInfo().publicSourceDir;
		DebugLog.info(logTag, "getNewApk", "oldApkPath=" + oldApkPath);
		// 通过旧版本apk包和补丁生成新版本APK包
		new ApkPatch().getNewApk(oldApkPath, newApkPath, patchPath);
		MessageBox.showMessage("", "" + messageArray[0] + "已生成，按确定直接安装即可", new InstallApkCallback(this, newApkPath));
		// 将老版本的文件备份
		String backFileName = GameUtil.getStorageRoot() + "/update/XianMo_" + GameData.versionName + ".apk";
		long startTime = System.currentTimeMillis();
		CommonUtil.copyFile(oldApkPath, backFileName);
		DebugLog.info(logTag, "getNewApk", "" + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Group under which every image of this view loads; releaseUi frees the group in one call.
	 */
	public static int getScreenId() {
		return 1035;
	}

	/**
	 * Removes every space, keeping other whitespace: a b  c becomes abc. Null and empty input come
	 * back as they are.
	 */
	static String removeSpaces(String inputString) {
		if (!CommonUtil.isEmpty(inputString)) {
			while (inputString.indexOf(" ") >= 0) {
				inputString = CommonUtil.replace(inputString, " ", "");
			}
		}
		return inputString;
	}

	/**
	 * Request 201 sends the user id, empty when absent, and the typed code.
	 */
	void sendUserActivate(String code) {
		try {
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(201);
			dos.writeUTF(GameData.userId != null ? GameData.userId : "");
			dos.writeUTF(code);
			String sendValues = "" + code;
			DebugLog.debug(logTag, "sendUserActivate", sendValues);
			NetRequest.send(201, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frees all images, this view's group and the role background, stops the check thread and
	 * drops the instance; statics such as screenState and loginStep stay set.
	 */
	public static void releaseUi() {
		ImageLoader.releaseAll();
		ImageLoader.releaseScreen(getScreenId());
		RoleSelectView.releaseBackground();
		if (instance != null) {
			// the cover's check thread ends with the screen
			instance.stopLoadThread();
		}
		instance = null;
	}

	/**
	 * Request 202 is skipped while another request is out or canSend is false; NetRequest is reset
	 * first, and the reply goes to LogoutCallback.
	 */
	public static void logOutUser() {
		if (!isSending && canSend) {
			try {
				isSending = true;
				NetRequest.reset();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeShort(202);
				dos.writeUTF(GameData.userId != null ? GameData.userId : "");
				DebugLog.debug(logTag, "sendUserLogOut", "发送用户注销");
				NetRequest.send(202, baos.toByteArray(), new LogoutCallback(), "发送用户注销", false, false, 0L);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike logOutUser, sends request 339 without checking isSending or canSend.
	 */
	public static void logOutPlayer() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(339);
			dos.writeUTF(GameData.userId != null ? GameData.userId : "");
			DebugLog.debug(logTag, "sendPlayerLogOut", "发送角色注销");
			NetRequest.send(339, baos.toByteArray(), new PlayerLogoutCallback(), "发送角色注销", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 with no connected network, 1 for Wi-Fi, 2 for mobile and 3 for any other type; it
	 * reads the connectivity service through MainActivity.instance, so that activity must exist.
	 */
	public static byte checkNetworkType() {
		NetworkInfo info = ((ConnectivityManager) MainActivity.instance.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int type;
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				DebugLog.debug(logTag, "checkInternet", "");
				type = 1;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				DebugLog.debug(logTag, "checkInternet", "");
				type = 2;
			} else {
				DebugLog.debug(logTag, "checkInternet", "");
				type = 3;
			}
		} else {
			// 没有可用网络
			DebugLog.debug(logTag, "checkInternet", "");
			type = 0;
		}
		return (byte) type;
	}

	/**
	 * Calls each panel's getInstance, open or obtain, building it if needed, and adds its socket
	 * handler to SocketManager; TipPanel is initialised before any of them.
	 */
	public static void loadAllModules() {
		TipPanel.getInstance(App.getInstance().getActivity()).init();
		SocketManager.getInstance().addListener(SkillPanel.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(FlowerPhotoScreen.getInstance(App.getInstance().getActivity(), FlowerPhotoScreen.OPEN_DEFAULT).getSocketListener());
		SocketManager.getInstance().addListener(MailDialog.getInstance(App.getInstance().getActivity()).getDetailView());
		SocketManager.getInstance().addListener(TipPanel.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(ArenaScreen.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(MineBattleScreen.obtain(App.getInstance().getActivity()).getHelper());
		SocketManager.getInstance().addListener(HerbGardenView.open(App.getInstance().getActivity()).getHelper());
		SocketManager.getInstance().addListener(ActivityPanel2.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(FactionTurnPanel.getInstance(App.getInstance().getActivity()).getRewardDialog());
		SocketManager.getInstance().addListener(GuildPanel.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(NpcTaskMenu.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(EquipPanel.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(MeleeBattle.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(CityScene.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(App.getInstance().getSocketListener());
		SocketManager.getInstance().addListener(BossMapScreen.getInstance(App.getInstance().getActivity()).getBattleMenu());
		SocketManager.getInstance().addListener(MailDialog.getInstance(App.getInstance().getActivity()).getDetailView());
		SocketManager.getInstance().addListener(FieldBossView.open(App.getInstance().getActivity()).getHelper());
		SocketManager.getInstance().addListener(GiftMenu.getInstance(App.getInstance().getActivity()).getHandler());
		SocketManager.getInstance().addListener(NpcTaskMenu.getInstance(App.getInstance().getActivity()).getSocketListener());
		SocketManager.getInstance().addListener(CrossServerContestView.getInstance(App.getInstance().getActivity()).getSocketListener());
	}

	/**
	 * Takes the last three characters of the channel asset: abc012 gives 012. The text must hold
	 * at least three characters or substring throws; the channel id is then appended to
	 * App.areaIds when not yet there.
	 */
	public static void loadChannelId() {
		String str01 = GameUtil.readAssetText("/data/channel.txt");
		if (!CommonUtil.isEmpty(str01)) {
			DebugLog.info(logTag, "getChannelId_jointOperation", "string=" + str01);
			App.channelId = str01.substring(str01.length() - 3, str01.length());
		}
		DebugLog.info(logTag, "getChannelId_jointOperation", "" + App.channelId);
		if (!CommonUtil.contains(App.areaIds, App.channelId)) {
			App.areaIds = GameUtil.appendString(App.areaIds, App.channelId);
		}
	}

	/**
	 * Reads the layout saveSysNoticeData writes. Each notice needs the instance, and
	 * requireNonNull throws without one, the catch then leaving a partly filled list; a count of 0
	 * keeps the previous list.
	 */
	public static void loadSysNoticeData() {
		try {
			byte[] buf = CommonUtil.readCacheFile("/notice" + sysNoticeFileName);
			if (buf != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				DataInputStream dis = new DataInputStream(bais);
				lastNoticeTime = GameUtil.parseLong(dis.readUTF());
				int noticeCount = dis.readInt();
				if (noticeCount > 0) {
					DebugLog.debug(logTag, "loadSysNoticeData", "读取公告数据-----------");
					noticeList = new SysNoticeItem[noticeCount];
					for (int i = 0; i < noticeCount; i++) {
						noticeList[i] = new SysNoticeItem(Objects.requireNonNull(instance));
						noticeList[i].id = dis.readInt();
						noticeList[i].title = dis.readUTF();
						noticeList[i].content = dis.readUTF();
						noticeList[i].isRead = dis.readBoolean();
						noticeList[i].publishTime = GameUtil.parseLong(dis.readUTF());
						noticeList[i].expireTime = GameUtil.parseLong(dis.readUTF());
						noticeList[i].logNotice();
					}
				}
			} else {
				DebugLog.debug(logTag, "loadSysNoticeData", "读取公告数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs initScreen, then lays out and paints the current screen; positions are recomputed every
	 * frame from screen size and widget sizes, and the tip and notice overlays are painted last so
	 * they cover the screen.
	 */
	@Override
	public void draw(GL10 gl) {
		initScreen();
		if (screenState == stateLoginForm || screenState == stateRegisterForm || screenState == stateSelectServer
				|| screenState == stateProtocol || screenState == stateFindPassword || screenState == stateActivate
				|| screenState == stateHome) {
			RoleSelectView.drawBackground(gl);
		}
		if (screenState == stateOptionMenu) {
			// Servers sit four to a row, 200 pixels apart: item 5 lands in column 1 at x = 210,
			// row 1.
			for (int i = 0; i < serverItems.length; i++) {
				int x = i % 4 * 200 + 10;
				int y = i / 4 * (serverItems[i].getWidgetHeight() + 10) + 10;
				serverItems[i].setPosition(x, y);
				serverItems[i].draw(gl);
			}
			int serverRowCount = serverItems.length / 4;
			// Areas start 20 pixels below the last server row: six servers of height 40 take 2
			// rows, so the top is 2 × 50 + 10 + 20 = 130.
			int areaTop = (serverItems.length % 4 != 0 ? serverRowCount + 1 : serverRowCount) * (serverItems[0].getWidgetHeight() + 10) + 10 + 20;
			for (int i = 0; i < areaItems.length; i++) {
				// Areas sit eight to a row 100 pixels apart; channels below sit six to a row 130
				// pixels apart.
				int x = i % 8 * 100 + 10;
				int y = i / 8 * (areaItems[i].getWidgetHeight() + 10) + areaTop;
				areaItems[i].setPosition(x, y);
				areaItems[i].draw(gl);
			}
			int areaRowCount = areaItems.length / 8;
			int channelTop = (areaItems.length % 8 != 0 ? areaRowCount + 1 : areaRowCount) * (areaItems[0].getWidgetHeight() + 10) + areaTop + 20;
			for (int i = 0; i < channelItems.length; i++) {
				int x = i % 6 * 130 + 10;
				int y = i / 6 * (channelItems[i].getWidgetHeight() + 10) + channelTop;
				channelItems[i].setPosition(x, y);
				channelItems[i].draw(gl);
			}
			optionBackButton.setPosition(Graphics.getScreenWidth() / 2 - optionBackButton.getWidgetWidth() / 2, Graphics.getScreenHeight() - optionBackButton.getWidgetHeight() - 5);
			optionBackButton.draw(gl);
		} else if (screenState == stateLogo) {
			logoView.draw(gl);
		} else if (screenState == LoginView.stateCover) {
			if (coverImage != null) {
				coverImage.draw(gl, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2, 3);
			}
			// The blinking prompt appears only once the checks allow a tap.
			if (coverView != null && isAllowTouch) {
				coverView.setPosition(Graphics.getScreenWidth() / 2 - coverView.getWidgetWidth() / 2, Graphics.getScreenHeight() - 120);
				coverView.draw(gl);
			}
			if (!App.isSdkChannel()) {
				Graphics.get(gl).drawOutlinedString(gl, "" + GameData.versionName, 20, Graphics.getScreenHeight() - 44, -16713985, -16777216, 20, textPaint);
			}
			if (isShowingStatus || isUnzipping) {
				String status = "";
				if (isUnzipping) {
					status = "";
				} else if (loginStep == loadNoticeA) {
					status = "";
				} else if (loginStep == loadNoticeB) {
					status = "";
				}
				textPaint.setColor(-1);
				Graphics.get(gl).drawString(gl, status, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() - 100, 17, textPaint);
			}
		} else if (screenState == stateLoginForm) {
			// The form is centred on the background; rows are stacked 16 pixels apart, and the
			// form width is label width, 15 pixels, the dropdown width and 20 pixels.
			int top = (Graphics.getScreenHeight() - loginBg.getHeight()) / 2;
			loginBg.draw(gl, Graphics.getScreenWidth() / 2, top, 17);
			Graphics.get(gl).drawOutlinedString(gl, "", Graphics.getScreenWidth() / 2,
					loginBg.getHeight() + top - 5 - GameUtil.getFontHeight(textPaint), -16713985, -16777216, 17, textPaint);
			int formWidth = GameUtil.getTextWidth(textPaint, "") + 15 + accountCombo.getWidgetWidth() + 20;
			int left = (Graphics.getScreenWidth() - formWidth) / 2;
			int titleY = top + 47;
			int accountY = top + 60;
			textPaint.setColor(-1);
			Graphics.get(gl).drawString(gl, "", left, accountY + (accountCombo.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			int inputX = 15 + (GameUtil.getTextWidth(textPaint, "") + left);
			accountCombo.setPosition(inputX, accountY);
			int passwordY = accountCombo.getWidgetHeight() + accountY + 16;
			Graphics.get(gl).drawString(gl, "", left, passwordY + (accountCombo.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			passwordInput.setPosition(inputX, passwordY);
			passwordInput.draw(gl);
			passwordLink.setPosition(passwordInput.getWidgetWidth() + inputX + 5, (accountCombo.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2 + passwordY);
			passwordLink.draw(gl);
			int buttonY = passwordInput.getWidgetHeight() + passwordY + 16;
			int bottomY = buttonY + 26 + 16;
			if (loginButton != null) {
				loginButton.setPosition(left - 10 - 35, buttonY);
				loginButton.draw(gl);
			}
			if (actionButton != null) {
				actionButton.setPosition(loginButton.getPosX() + loginButton.getWidgetWidth() + 15, buttonY);
				actionButton.draw(gl);
				if (resetButton != null) {
					resetButton.setPosition(actionButton.getPosX() + actionButton.getWidgetWidth() + 15, buttonY + (actionButton.getWidgetHeight() - resetButton.getWidgetHeight()) / 2);
					resetButton.draw(gl);
				}
			}
			// 下拉框最后绘制，保证在最上层
			accountCombo.draw(gl);
			if (shareButton != null) {
				shareButton.setPosition(Graphics.getScreenWidth() - shareButton.getWidgetWidth() - 10, Graphics.getScreenHeight() - shareButton.getWidgetHeight() - 10);
				shareButton.draw(gl);
				Graphics.get(gl).drawOutlinedString(gl, "使用蓝牙将游戏APK包分享给身边的人",
						Graphics.getScreenWidth() - shareButton.getWidgetWidth() - 20, Graphics.getScreenHeight() - 44, -16713985, -16777216, 24, textPaint);
			}
			Graphics.get(gl).drawOutlinedString(gl, "" + GameData.versionName, 20, Graphics.getScreenHeight() - 44, -16713985, -16777216, 20, textPaint);
			// The loading view asked for one refresh; the flag is cleared after it.
			if (App.getInstance().getLoadingView().needsRefresh) {
				App.getInstance().getLoadingView().refresh();
				App.getInstance().getLoadingView().needsRefresh = false;
			}
			// Channel ids ending in 999 show the notice line at the top of the screen.
			if (App.channelId.endsWith("999")) {
				Graphics.get(gl).drawOutlinedString(gl, "抵制不良游戏    拒绝盗版游戏    注意自我保护    谨防上当受骗",
						Graphics.getScreenWidth() / 2, 45, -16713985, -16777216, 17, textPaint);
				Graphics.get(gl).drawOutlinedString(gl, "",
						Graphics.getScreenWidth() / 2, GameUtil.getFontHeight(textPaint) + 45, -16713985, -16777216, 17, textPaint);
			}
		} else if (screenState == stateHome) {
			titleImage.draw(gl, Graphics.getScreenWidth() / 2, 45, 17);
			homeBg.draw(gl, Graphics.getScreenWidth() / 2, 245, 17);
			textPaint.setColor(-1);
			int serverY = GameUtil.getFontHeight(textPaint) + 257 + 12;
			// SDK channels show the account and a logout link; other channels move the server line
			// up to y = 280.
			if (App.isSdkChannel()) {
				Graphics.get(gl).drawString(gl, "" + GameData.account, 260, 257, 20, textPaint);
				logoutLink.setPosition(470, 257);
				logoutLink.draw(gl);
			} else {
				serverY = 280;
			}
			// Draws server details only when row 0 has at least nine fields.
			if (serverRows != null && serverRows[0] != null && serverRows[0].length >= 9) {
				String serverText = "" + serverRows[0][1];
				String shownText = serverSortOrder == null ? "" + serverRows[0][1] : serverText;
				textPaint.setColor(-1);
				Graphics.get(gl).drawString(gl, shownText, 260, serverY, 20, textPaint);
				refreshLink.setPosition(470, serverY);
				refreshLink.draw(gl);
				serverLink.setPosition(270 + GameUtil.getTextWidth(textPaint, shownText), serverY);
				serverLink.draw(gl);
				int rowY = GameUtil.getFontHeight(textPaint) + serverY + 12;
				// A row flagged 1 shows its maintenance note in place of the enter button; the
				// note is built once from field 4.
				if (GameUtil.parseByte(serverRows[0][2]) == 1) {
					int noteX = Graphics.getScreenWidth() / 2 - 150;
					if (maintenanceNote == null) {
						maintenanceNote = new NoteView(getContext(), textPaint, getScreenId());
						maintenanceNote.setSize(300, 28);
						maintenanceNote.setText(serverRows[0][4], "|", -1);
					}
					if (maintenanceNote != null) {
						int noteY = rowY + (28 - maintenanceNote.getTextHeight()) / 2;
						maintenanceNote.setPosition(noteX, noteY);
						maintenanceNote.draw(gl, 0, 2, 255);
					}
				} else if (enterGameButton != null) {
					enterGameButton.setPosition(Graphics.getScreenWidth() / 2 - enterGameButton.getWidgetWidth() / 2, rowY);
					enterGameButton.draw(gl);
				}
			}
			if (App.channelId.endsWith("999")) {
				Graphics.get(gl).drawOutlinedString(gl, "抵制不良游戏    拒绝盗版游戏    注意自我保护    谨防上当受骗",
						Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() - 60, -16713985, -16777216, 17, textPaint);
				Graphics graphics = Graphics.get(gl);
				int x = Graphics.getScreenWidth() / 2;
				int y = Graphics.getScreenHeight() - 60;
				graphics.drawOutlinedString(gl, "", x, GameUtil.getFontHeight(textPaint) + y, -16713985, -16777216, 17, textPaint);
			} else if (shareButton != null) {
				int x = Graphics.getScreenWidth() - 20 - shareButton.getWidgetWidth();
				int y = Graphics.getScreenHeight() - 45 - shareButton.getWidgetHeight();
				shareButton.setPosition(x, y);
				shareButton.draw(gl);
				Graphics.get(gl).drawOutlinedString(gl, "使用蓝牙将游戏APK包分享给身边的人",
						Graphics.getScreenWidth() - 20, y + shareButton.getWidgetHeight() + 5, -16713985, -16777216, 24, textPaint);
			}
			Graphics.get(gl).drawOutlinedString(gl, "" + GameData.versionName, 20, Graphics.getScreenHeight() - 44, -16713985, -16777216, 20, textPaint);
			// Counts unread notices each frame and shows the count on the notice button.
			if (noticeButton != null) {
				int unreadCount = 0;
				for (int i = 0; noticeList != null && i < noticeList.length; i++) {
					if (!noticeList[i].isRead) {
						unreadCount++;
					}
				}
				if (unreadCount > 0) {
					noticeButton.setText("" + unreadCount + ")");
				} else {
					noticeButton.setText("");
				}
				noticeButton.setPosition(70, 40);
				noticeButton.draw(gl);
			}
		} else if (screenState == stateRegisterForm) {
			// Register form: three inputs 16 pixels apart under the title, then the agreement box
			// with its protocol link, then the register button centred on the form.
			int top = (Graphics.getScreenHeight() - registerBg.getHeight()) / 2;
			registerBg.draw(gl, Graphics.getScreenWidth() / 2, top, 17);
			registerTitleImage.draw(gl, Graphics.getScreenWidth() / 2, top - registerTitleImage.getHeight() / 2, 17);
			registerReturnButton.setPosition(Graphics.getScreenWidth() / 2 + 250, top - registerReturnButton.getWidgetHeight() / 2);
			registerReturnButton.draw(gl);
			int formWidth = GameUtil.getTextWidth(textPaint, "") + 15 + regAccountInput.getWidgetWidth();
			int left = (Graphics.getScreenWidth() - formWidth) / 2;
			int accountY = top + 35;
			textPaint.setColor(-1);
			Graphics.get(gl).drawString(gl, "", left, accountY + (regAccountInput.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			int inputX = 15 + (GameUtil.getTextWidth(textPaint, "") + left);
			regAccountInput.setPosition(inputX, accountY);
			regAccountInput.draw(gl);
			int passwordY = regAccountInput.getWidgetHeight() + accountY + 16;
			Graphics.get(gl).drawString(gl, "", left, passwordY + (regAccountInput.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			regPasswordInput.setPosition(inputX, passwordY);
			regPasswordInput.draw(gl);
			int confirmY = regPasswordInput.getWidgetHeight() + passwordY + 16;
			Graphics.get(gl).drawString(gl, "", left, confirmY + (regAccountInput.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			regConfirmInput.setPosition(inputX, confirmY);
			regConfirmInput.draw(gl);
			int agreeY = regConfirmInput.getWidgetHeight() + confirmY + 16;
			agreeCheckBox.setPosition(left, agreeY);
			agreeCheckBox.draw(gl);
			protocolLink.setPosition(agreeCheckBox.getPosX() + agreeCheckBox.getWidgetWidth(), agreeY + 3);
			protocolLink.draw(gl);
			registerButton.setPosition(formWidth / 2 + left - registerButton.getWidgetWidth() / 2, agreeY + agreeCheckBox.getWidgetHeight() + 16);
			registerButton.draw(gl);
			Graphics.get(gl).drawOutlinedString(gl, "小唯温馨提醒：帐号不能为11位纯数字，不能有特殊字符",
					Graphics.getScreenWidth() >> 1, Graphics.getScreenHeight() - GameUtil.getFontHeight(textPaint) - 10, -16713985, -16777216, 17, textPaint);
		} else if (screenState == stateSelectServer) {
			if (serverListBg != null) {
				int top = (Graphics.getScreenHeight() - serverListBg.getHeight()) / 2;
				serverListBg.draw(gl, Graphics.getScreenWidth() / 2, top, 17);
				serverListTitle.draw(gl, Graphics.getScreenWidth() / 2, top - serverListTitle.getHeight() / 2, 17);
				if (serverListView != null) {
					serverListView.draw(gl);
					serverReturnButton.setPosition(serverListView.getPosX() + serverListView.getWidgetWidth(), top - serverReturnButton.getWidgetHeight() / 2);
					serverReturnButton.draw(gl);
				}
			}
			if (leftActionButton != null) {
				int x = Graphics.getScreenWidth() / 2 - 10 - leftActionButton.getWidgetWidth();
				// The left button is centred when there is no right button, and sits left of
				// centre otherwise.
				int leftX = rightActionButton == null ? Graphics.getScreenWidth() / 2 - leftActionButton.getWidgetWidth() / 2 : x;
				leftActionButton.setPosition(leftX, Graphics.getScreenHeight() - 28 - leftActionButton.getWidgetHeight());
				leftActionButton.draw(gl);
			}
			if (rightActionButton != null) {
				rightActionButton.setPosition(Graphics.getScreenWidth() / 2 + 10, Graphics.getScreenHeight() - 28 - rightActionButton.getWidgetHeight());
				rightActionButton.draw(gl);
			}
			if (!App.isSdkChannel()) {
				if (shareButton != null) {
					shareButton.setPosition(10, 10);
					shareButton.draw(gl);
					Graphics.get(gl).drawOutlinedString(gl, "使用蓝牙将游戏APK包分享给身边的人",
							shareButton.getWidgetWidth() + 10 + 10, (shareButton.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2 + 10, -16713985, -16777216, 20, textPaint);
				}
				Graphics.get(gl).drawOutlinedString(gl, "" + GameData.versionName, 20, Graphics.getScreenHeight() - 44, -16713985, -16777216, 20, textPaint);
			}
			if (App.channelId.endsWith("999")) {
				Graphics.get(gl).drawOutlinedString(gl, "抵制不良游戏    拒绝盗版游戏    注意自我保护    谨防上当受骗",
						Graphics.getScreenWidth() / 2, 25, -16713985, -16777216, 17, textPaint);
				Graphics.get(gl).drawOutlinedString(gl, "",
						Graphics.getScreenWidth() / 2, GameUtil.getFontHeight(textPaint) + 25, -16713985, -16777216, 17, textPaint);
			}
		} else if (screenState == stateActivate) {
			if (serverListBg != null) {
				int top = (Graphics.getScreenHeight() - serverListBg.getHeight()) / 2;
				serverListBg.draw(gl, Graphics.getScreenWidth() / 2, top, 17);
				activateFrameImage.draw(gl, Graphics.getScreenWidth() / 2, top, 17);
				activateTitleImage.draw(gl, Graphics.getScreenWidth() / 2, top - activateTitleImage.getHeight() / 2, 17);
				activateReturnButton.setPosition(Graphics.getScreenWidth() / 2 + 228, top - activateReturnButton.getWidgetHeight() / 2);
				activateReturnButton.draw(gl);
				int iconY = top + 30;
				int leftWidth = GameUtil.getTextWidth(textPaint, "已从官网注册并获得激活码");
				int leftX = Graphics.getScreenWidth() / 2 - 25 - leftWidth;
				activateLeftImage.draw(gl, leftWidth / 2 + leftX, iconY, 17);
				int leftTextY = activateLeftImage.getHeight() + iconY + 8;
				Graphics.get(gl).drawString(gl, "已从官网注册并获得激活码", leftX, leftTextY, 20, textPaint);
				Graphics.get(gl).drawString(gl, "的玩家，请在下方的输入框", leftX, GameUtil.getFontHeight(textPaint) + leftTextY + 8, 20, textPaint);
				Graphics.get(gl).drawString(gl, "中输入激活码", leftX, leftTextY + (GameUtil.getFontHeight(textPaint) + 8) * 2, 20, textPaint);
				int inputY = (GameUtil.getFontHeight(textPaint) + 8) * 3 + leftTextY;
				activationCodeInput.setPosition(leftWidth / 2 + leftX - activationCodeInput.getWidgetWidth() / 2, inputY);
				activationCodeInput.draw(gl);
				int activateY = inputY + activationCodeInput.getWidgetHeight() + 8;
				activateButton.setPosition(leftWidth / 2 + leftX - activateButton.getWidgetWidth() / 2, activateY);
				activateButton.draw(gl);
				int rightX = Graphics.getScreenWidth() / 2 + 25;
				int rightWidth = GameUtil.getTextWidth(textPaint, "每个手机只能获得一次激活码，如");
				activateRightImage.draw(gl, rightWidth / 2 + rightX, iconY, 17);
				int rightTextY = activateRightImage.getHeight() + iconY + 8;
				Graphics.get(gl).drawString(gl, "", rightX, rightTextY, 20, textPaint);
				Graphics.get(gl).drawString(gl, "  点击下方按钮获取激活码", rightX, rightTextY + (GameUtil.getFontHeight(textPaint) + 8), 20, textPaint);
				int sendY = (GameUtil.getFontHeight(textPaint) + 8) * 2 + rightTextY + 5;
				// Counts down in whole seconds: with a 60 000 ms delay, 15 500 ms after sending,
				// 44 500 ms remain and the button shows 44; at zero it turns back to the normal
				// button.
				if (codeSentTime != 0L) {
					long remain = codeSentTime + codeResendDelay - System.currentTimeMillis();
					if (remain > 0L) {
						// 倒计时期间显示灰色按钮
						sendCodeButton.setImage(smallBtnGrayImage);
						sendCodeButton.setPressedImage(smallBtnGrayPressImage);
						sendCodeButton.setText("" + remain / 1000L);
					} else {
						sendCodeButton.setImage(smallBtnImage);
						sendCodeButton.setPressedImage(smallBtnPressImage);
						sendCodeButton.setText("");
					}
				} else {
					sendCodeButton.setImage(smallBtnImage);
					sendCodeButton.setPressedImage(smallBtnPressImage);
					sendCodeButton.setText("");
				}
				sendCodeButton.setPosition(rightWidth / 2 + rightX - sendCodeButton.getWidgetWidth() / 2, sendY);
				sendCodeButton.draw(gl);
				int tipY = sendY + sendCodeButton.getWidgetHeight() + 16;
				Graphics.get(gl).drawString(gl, "", rightX, tipY, 20, textPaint);
				// channelType 1 shows payTextB, 2 and 3 show payTextC, and other types show
				// nothing.
				String channelTip = App.channelType == 1 ? payTextB : App.channelType == 2 ? payTextC : App.channelType == 3 ? payTextC : "";
				Graphics.get(gl).drawString(gl, "" + payTextA + "", rightX, tipY + (GameUtil.getFontHeight(textPaint) + 8), 20, textPaint);
				Graphics.get(gl).drawString(gl, "  " + channelTip, rightX, tipY + (GameUtil.getFontHeight(textPaint) + 8) * 2, 20, textPaint);
				if (leftActionButton != null) {
					leftActionButton.setPosition(Graphics.getScreenWidth() / 2 - leftActionButton.getWidgetWidth() / 2, Graphics.getScreenHeight() - 28 - leftActionButton.getWidgetHeight());
					leftActionButton.draw(gl);
				}
			}
		} else if (screenState == stateRoleCreate) {
			if (roleSelectView != null) {
				roleSelectView.draw(gl);
			}
			createRoleButton.setPosition(50, 390);
			createRoleButton.draw(gl);
			roleNameInput.setPosition(createRoleButton.getPosX() + createRoleButton.getWidgetWidth() + 10, 390);
			roleNameInput.draw(gl);
			randomNameButton.setPosition(roleNameInput.getPosX() + roleNameInput.getWidgetWidth() + 10, 390 + (roleNameInput.getWidgetHeight() - randomNameButton.getWidgetHeight()) / 2);
			randomNameButton.draw(gl);
			roleInfoBg.draw(gl, 450, 325, 20);
			roleInfoTitle.draw(gl, 450 + roleInfoBg.getWidth() / 2, 325 - roleInfoTitle.getHeight() / 2, 17);
			// Attributes run in two columns 105 pixels apart from x = 540, the last one coloured
			// apart and stars drawn after each label: a,3|b,2|c puts a with three stars at column
			// 0, b with two at column 1, and c on the next row in the other colour.
			String[][] attributes = CommonUtil.split(roleAttributeText, "|", ",");
			if (attributes != null) {
				if (starImage == null) {
					starImage = ImageLoader.load("/ui/menu_pat_star01.png", getScreenId());
				}
				// Centres three text rows inside the information background.
				int top = 325 + (roleInfoBg.getHeight() - GameUtil.getFontHeight(textPaint) * 3) / 2;
				for (byte b = 0; b < attributes.length; b++) {
					int x = b % 2 * 105 + 540;
					int y = top + b / 2 * GameUtil.getFontHeight(textPaint);
					if (b == attributes.length - 1) {
						textPaint.setColor(-6620160);
					} else {
						textPaint.setColor(-1);
					}
					Graphics.get(gl).drawString(gl, attributes[b][0], x, y, 20, textPaint);
					if (attributes[b].length >= 2) {
						int stars = GameUtil.parseInt(attributes[b][1]);
						int starX = x + GameUtil.getTextWidth(textPaint, attributes[b][0]);
						for (byte k = 0; k < stars; k++) {
							starImage.draw(gl, starImage.getWidth() * k + starX, y, 20);
						}
					}
				}
			}
		} else if (screenState == stateProtocol) {
			protocolBg.draw(gl, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2, 3);
			protocolCloseButton.setPosition(Graphics.getScreenWidth() / 2 + protocolBg.getWidth() / 2 - closeImage.getWidth() - 15, Graphics.getScreenHeight() / 2 - protocolBg.getHeight() / 2 + 5);
			protocolCloseButton.draw(gl);
			protocolPaint.setFakeBoldText(true);
			protocolPaint.setTextSize(26.0F);
			protocolPaint.setColor(-16777216);
			Graphics.get(gl).drawString(gl, "用户服务协议", Graphics.getScreenWidth() / 2, 40, 17, protocolPaint);
			protocolScroll.draw(gl);
		} else if (screenState == stateFindPassword) {
			// The account dropdown is drawn last so its open list covers the rows below.
			int top = (Graphics.getScreenHeight() - findBg.getHeight()) / 2;
			findBg.draw(gl, Graphics.getScreenWidth() / 2, top, 17);
			findTitleImage.draw(gl, Graphics.getScreenWidth() / 2, top - findTitleImage.getHeight() / 2, 17);
			findReturnButton.setPosition(Graphics.getScreenWidth() / 2 + 250, top - findReturnButton.getWidgetHeight() / 2);
			findReturnButton.draw(gl);
			int formWidth = GameUtil.getTextWidth(textPaint, "") + 20 + findAccountCombo.getWidgetWidth();
			int left = (Graphics.getScreenWidth() - formWidth) / 2;
			int accountY = top + 25;
			textPaint.setColor(-1);
			Graphics.get(gl).drawString(gl, "", left, accountY + (findAccountCombo.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			int comboX = 20 + (GameUtil.getTextWidth(textPaint, "") + left);
			int methodX = left - 60;
			textPaint.setColor(-2964181);
			int hintY = findAccountCombo.getWidgetHeight() + accountY + 18;
			Graphics.get(gl).drawString(gl, "可使用以下方式找回密码：", left + formWidth / 2, hintY, 17, textPaint);
			int phoneY = GameUtil.getFontHeight(textPaint) + hintY + 18;
			Graphics.get(gl).drawString(gl, "", methodX, phoneY + (findByPhoneButton.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			int inputX = methodX + GameUtil.getTextWidth(textPaint, "");
			phoneInput.setPosition(inputX, (findByPhoneButton.getWidgetHeight() - phoneInput.getWidgetHeight()) / 2 + phoneY);
			phoneInput.draw(gl);
			int buttonX = phoneInput.getWidgetWidth() + inputX + 3;
			findByPhoneButton.setPosition(buttonX, phoneY);
			findByPhoneButton.draw(gl);
			int verifyY = findByPhoneButton.getWidgetHeight() + phoneY + 18;
			Graphics.get(gl).drawString(gl, "", methodX, verifyY + (findByEmailButton.getWidgetHeight() - GameUtil.getFontHeight(textPaint)) / 2, 20, textPaint);
			verifyInput.setPosition(inputX, (findByPhoneButton.getWidgetHeight() - verifyInput.getWidgetHeight()) / 2 + verifyY);
			verifyInput.draw(gl);
			findByEmailButton.setPosition(buttonX, verifyY);
			findByEmailButton.draw(gl);
			int noteY = findByEmailButton.getWidgetHeight() + verifyY + 18;
			Graphics.get(gl).drawString(gl, "", methodX, noteY, 20, textPaint);
			findAccountCombo.setPosition(comboX, accountY);
			findAccountCombo.draw(gl);
		}
		// The tip overlay darkens the whole screen, then draws its panel with the official-account
		// and customer-service lines only for contacts that exist.
		if (isShowingTip) {
			Graphics.get(gl).fillRect(gl, 0, 0, Graphics.getScreenWidth(), Graphics.getScreenHeight(), 2130706432, true);
			int tipX = (Graphics.getScreenWidth() - tipBg.getWidth()) / 2;
			int tipY = (Graphics.getScreenHeight() - tipBg.getHeight()) / 2;
			tipBg.draw(gl, tipX, tipY, 20);
			textPaint.setTextSize(16.0F);
			Graphics.get(gl).drawStyledString(gl, "", tipX + tipBg.getWidth() / 2, tipY + 17, -256, -16777216, 1, 3, textPaint);
			tipCloseButton.setPosition(tipBg.getWidth() + tipX - tipCloseButton.getWidgetWidth(), tipY);
			tipCloseButton.draw(gl);
			int textX = tipX + 50;
			int textY = tipY + 100;
			textPaint.setTextSize(18.0F);
			int linkX = textX + GameUtil.getTextWidth(textPaint, "");
			if (officialAccountLink != null) {
				Graphics.get(gl).drawStyledString(gl, "", textX, textY, -256, -16777216, 1, 20, textPaint);
				officialAccountLink.setPosition(linkX, textY - 3);
				officialAccountLink.draw(gl);
			}
			if (customerServiceLink != null) {
				int serviceY = GameUtil.getFontHeight(textPaint) + textY + 15;
				Graphics.get(gl).drawStyledString(gl, App.serviceLabel + "", textX, serviceY, -256, -16777216, 1, 20, textPaint);
				customerServiceLink.setPosition(linkX, serviceY - 3);
				customerServiceLink.draw(gl);
			}
		}
		// Notice overlay: the list on the left and the detail panel on the right; title, date and
		// content are drawn only while the selected notice's read flag is true.
		if (isShowingNotice) {
			int tableX = 0;
			int tableY = 0;
			if (noticeBg != null) {
				tableX = (Graphics.getScreenWidth() - noticeBg.getWidth()) / 2;
				tableY = (Graphics.getScreenHeight() - noticeBg.getHeight()) / 2;
				noticeBg.draw(gl, tableX, tableY, 20);
			}
			if (noticeCloseButton != null) {
				noticeCloseButton.setPosition(noticeBg.getWidth() + tableX - noticeCloseButton.getWidgetWidth(), tableY);
				noticeCloseButton.draw(gl);
			}
			noticePaint.setTextSize(20.0F);
			Graphics.get(gl).drawStyledString(gl, "", Graphics.getScreenWidth() >> 1, tableY + 15, -3420669, 0, 2, 17, noticePaint);
			if (noticeScrollView != null) {
				noticeScrollView.draw(gl);
				if (noticeDetailBg != null) {
					int detailX = noticeBg.getWidth() + tableX - 15 - noticeDetailBg.getWidth();
					int detailY = tableY + 45;
					noticeDetailBg.draw(gl, detailX, detailY, 20);
					if (selectedNotice != null) {
						int contentX = detailX + 20;
						int contentY = detailY + 15;
						if (selectedNotice.noticeData != null && selectedNotice.noticeData.isRead) {
							noticeIconReadImage.draw(gl, contentX, contentY, 20);
							noticePaint.setColor(-1);
							Graphics.get(gl).drawString(gl, selectedNotice.noticeData.title, noticeIconImage.getWidth() + contentX + 7, contentY + noticeIconImage.getHeight() / 2, 6, noticePaint);
							Graphics.get(gl).drawString(gl, "" + CommonUtil.formatDate(selectedNotice.noticeData.publishTime), noticeDetailBg.getWidth() + detailX - 20, contentY + noticeIconImage.getHeight() / 2, 10, noticePaint);
							if (!CommonUtil.isEmpty(selectedNotice.noticeData.content)) {
								// Content is laid out once: the text view takes its full text
								// height inside a scroll container of the free panel height.
								if (noticeContent == null) {
									noticePaint.setTextSize(17.0F);
									int textTop = noticeIconReadImage.getHeight() + contentY + 15;
									int textWidth = noticeDetailBg.getWidth() - 40;
									int textHeight = noticeDetailBg.getHeight() + detailY - textTop - 30;
									noticeContent = new NoteView(getContext(), noticePaint, getScreenId());
									noticeContent.setSize(textWidth - 10, textHeight);
									noticeContent.setText(selectedNotice.noticeData.content, "|", -1);
									noticeContent.setSize(textWidth - 10, noticeContent.getTextHeight());
									noticeContentScroll = new ButtonListener(getContext());
									noticeContentScroll.setSize(textWidth, textHeight);
									noticeContentScroll.setAlignment(0);
									noticeContentScroll.setPosition(contentX, textTop);
									noticeContentScroll.addItem(noticeContent);
									noticeContent.attachScroll(noticeContentScroll);
								}
								if (noticeContentScroll != null) {
									noticeContentScroll.draw(gl);
								}
							}
						}
					}
				}
			}
		}
	}

	/** 硬件按键，返回事件 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowingNotice) {
				isShowingNotice = false;
			} else if (isShowingTip) {
				isShowingTip = false;
			} else if (screenState != stateOptionMenu && screenState != stateLoginForm && screenState != stateCover) {
				if (screenState == stateProtocol) {
					openRegister();
				} else if (screenState != stateRegisterForm && screenState != stateSelectServer && screenState != stateFindPassword
						&& screenState != stateActivate && screenState != stateHome) {
					if (screenState == stateRoleCreate) {
						openServerList();
						App.getInstance().playMusic(GameData.loginMusic, 100, true);
					} else if (screenState == stateVideoPlay) {
						App.getInstance().getLoadingView().onKeyDown(keyCode, event);
					}
				} else if (screenState != stateSelectServer && screenState != stateActivate && screenState != stateHome) {
					// 注册、找回密码界面
					openSdkLogin();
					if (findAccountCombo != null) {
						findAccountCombo.setExpanded(false);
					}
				} else if (screenState == stateSelectServer && touchState == stateHome) {
					openHome();
				} else {
					// 清空旧数据
					App.getInstance().clearData();
					// 停掉旧的连接
					SocketManager.getInstance().disconnect();
					logOutUser();
				}
			} else {
				App.getInstance().confirmExit("是否退出游戏？");
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && screenState == stateVideoPlay && App.channelType == 1 && videoOverlay != null) {
			videoOverlay.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/**
	 * Returns true without acting while a request or socket connection is pending, and false when
	 * the view is hidden. On each screen, widgets are asked in a fixed order and the first that
	 * takes the touch ends the search; a touch the notice overlay does not take goes on to the
	 * screen below it.
	 */
	@Override
	public boolean handleTouch(MotionEvent event) {
		boolean touchHandled = true;
		DebugLog.debug(logTag, "onTouchEvent", "isSending=" + isSending);
		DebugLog.debug(logTag, "onTouchEvent", "isStartSocketConnectIng=" + isSocketConnecting);
		if (isSending || isSocketConnecting) {
			return touchHandled;
		}
		if (!isShown()) {
			return false;
		}
		// 公告悬浮框
		if (isShowingNotice) {
			if (noticeCloseButton != null && noticeCloseButton.handleTouch(event)) {
				return touchHandled;
			}
			// The notice list gets the touch only inside its bounds, so taps on the detail pane do
			// not move its selection.
			if (noticeScrollView != null && GameUtil.rectsIntersect(noticeScrollView.getPosX(), noticeScrollView.getPosY(),
					noticeScrollView.getWidgetWidth(), noticeScrollView.getWidgetHeight(), (int) event.getX(), (int) event.getY(), 1, 1)) {
				noticeScrollView.handleTouch(event);
			}
			if (noticeContentScroll != null && noticeContentScroll.handleTouch(event)) {
				return touchHandled;
			}
		}
		// While the tip overlay shows, a tap outside its panel closes it, and no touch reaches the
		// screen below.
		if (isShowingTip) {
			// 点击窗口外，取消弹窗
			if ((tipCloseButton == null || !tipCloseButton.handleTouch(event))
					&& (customerServiceLink == null || !customerServiceLink.handleTouch(event))
					&& (officialAccountLink == null || !officialAccountLink.handleTouch(event))
					&& !GameUtil.rectsIntersect((Graphics.getScreenWidth() - tipBg.getWidth()) / 2,
							(Graphics.getScreenHeight() - tipBg.getHeight()) / 2, tipBg.getWidth(), tipBg.getHeight(),
							(int) event.getX(), (int) event.getY(), 1, 1)) {
				isShowingTip = false;
			}
		} else if (screenState == stateOptionMenu) {
			for (int i = 0; serverItems != null && i < serverItems.length; i++) {
				if (serverItems[i] != null && serverItems[i].handleTouch(event)) {
					return touchHandled;
				}
			}
			for (int i = 0; areaItems != null && i < areaItems.length; i++) {
				if (areaItems[i] != null && areaItems[i].handleTouch(event)) {
					return touchHandled;
				}
			}
			for (int i = 0; channelItems != null && i < channelItems.length; i++) {
				if (channelItems[i] != null && channelItems[i].handleTouch(event)) {
					return touchHandled;
				}
			}
			if (optionBackButton != null) {
				optionBackButton.handleTouch(event);
			}
		} else if (screenState == stateCover) {
			// The cover acts on the finger lifting. With automatic login and a stored account and
			// password it sends the login itself and blocks further taps; otherwise it opens SDK
			// login.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				DebugLog.debug(logTag, "onTouchEvent", "isAllowTouch=" + isAllowTouch);
				if (isAllowTouch) {
					GameUtil.deleteDirectory(new File(GameUtil.getStorageRoot() + "/update").getAbsolutePath());
					DebugLog.debug(logTag, "onTouchEvent", "GameData.autoLogin=" + GameData.autoLogin);
					if (GameData.autoLogin) {
						if (!CommonUtil.isEmpty(GameData.account) && !CommonUtil.isEmpty(GameData.password)) {
							isAllowTouch = false;
							sendLoginOfUser(App.getLoginParam());
						} else {
							openSdkLogin();
						}
					} else {
						openSdkLogin();
					}
					// Channel type 3 also deletes cached log and data folders beside the resource
					// folder before login.
					if (App.channelType == 3) {
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/battle_log").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/bbsCache").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/cache").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/factionfight_log").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/http_log").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/logs").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/rac_award").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/rac_stake").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/superbattle_log").getAbsolutePath());
						GameUtil.deleteDirectory(new File(GameUtil.getResourceDir().getParent() + "/syslogs").getAbsolutePath());
					}
				}
			}
		} else if (screenState == stateLoginForm) {
			// Dropdown and password input come first; any other widget that takes the touch also
			// collapses the dropdown.
			if ((accountCombo == null || !accountCombo.handleTouch(event)) && (passwordInput == null || !passwordInput.handleTouch(event))) {
				if (passwordLink != null && passwordLink.handleTouch(event)) {
					// 关闭下拉框
					if (accountCombo != null) {
						accountCombo.setExpanded(false);
					}
				} else if (shareButton == null || !shareButton.handleTouch(event)) {
					if (loginButton != null && loginButton.handleTouch(event)) {
						if (accountCombo != null) {
							accountCombo.setExpanded(false);
						}
					} else if (actionButton != null && actionButton.handleTouch(event)) {
						if (accountCombo != null) {
							accountCombo.setExpanded(false);
						}
					} else if (resetButton != null && resetButton.handleTouch(event) && accountCombo != null) {
						accountCombo.setExpanded(false);
					}
				}
			}
		} else if (screenState == stateHome) {
			// 依次分发触摸事件，直到有控件处理
			if (!(noticeButton != null && noticeButton.handleTouch(event))
					&& !(serverRows != null && serverRows[0] != null && serverRows[0].length >= 10
							&& GameUtil.parseByte(serverRows[0][2]) != 1 && enterGameButton != null && enterGameButton.handleTouch(event))
					&& !(App.isSdkChannel() && logoutLink != null && logoutLink.handleTouch(event))
					&& !(refreshLink != null && refreshLink.handleTouch(event))
					&& !(serverLink != null && serverLink.handleTouch(event))
					&& !App.channelId.endsWith("999")
					&& shareButton != null) {
				shareButton.handleTouch(event);
			}
		} else if (screenState == stateRegisterForm) {
			if (!(registerReturnButton != null && registerReturnButton.handleTouch(event))
					&& !(regAccountInput != null && regAccountInput.handleTouch(event))
					&& !(regPasswordInput != null && regPasswordInput.handleTouch(event))
					&& !(regConfirmInput != null && regConfirmInput.handleTouch(event))
					&& !(agreeCheckBox != null && agreeCheckBox.handleTouch(event))
					&& !(protocolLink != null && protocolLink.handleTouch(event))
					&& registerButton != null) {
				registerButton.handleTouch(event);
			}
		} else if (screenState == LoginView.stateSelectServer) {
			if (!(serverReturnButton != null && serverReturnButton.handleTouch(event))
					&& !(serverListView != null && serverListView.handleTouch(event))
					&& !(leftActionButton != null && leftActionButton.handleTouch(event))
					&& !(rightActionButton != null && rightActionButton.handleTouch(event))
					&& !App.isSdkChannel()
					&& shareButton != null) {
				shareButton.handleTouch(event);
			}
		} else if (screenState == stateActivate) {
			if (!(activateReturnButton != null && activateReturnButton.handleTouch(event))
					&& !(activationCodeInput != null && activationCodeInput.handleTouch(event))
					&& !(activateButton != null && activateButton.handleTouch(event))
					&& !(sendCodeButton != null && sendCodeButton.handleTouch(event))
					&& leftActionButton != null) {
				leftActionButton.handleTouch(event);
			}
		} else if (screenState == stateRoleCreate) {
			if ((createRoleButton == null || !createRoleButton.handleTouch(event))
					&& (roleNameInput == null || !roleNameInput.handleTouch(event))
					&& (randomNameButton == null || !randomNameButton.handleTouch(event))
					&& roleSelectView != null) {
				// On role creation, only the role selector's answer decides what the method
				// returns.
				touchHandled = roleSelectView.handleTouch(event);
			}
		} else if (screenState == stateProtocol) {
			if (!(protocolScroll != null && protocolScroll.handleTouch(event)) && protocolCloseButton != null) {
				protocolCloseButton.handleTouch(event);
			}
		} else if (screenState == stateFindPassword) {
			if ((findAccountCombo == null || !findAccountCombo.handleTouch(event))
					&& (findReturnButton == null || !findReturnButton.handleTouch(event))
					&& (findByPhoneButton == null || !findByPhoneButton.handleTouch(event))
					&& (findByEmailButton == null || !findByEmailButton.handleTouch(event))) {
				if (phoneInput != null && phoneInput.handleTouch(event)) {
					if (findAccountCombo != null) {
						findAccountCombo.setExpanded(false);
					}
				} else if (verifyInput != null && verifyInput.handleTouch(event) && findAccountCombo != null) {
					findAccountCombo.setExpanded(false);
				}
			}
		}
		return touchHandled;
	}

	@Override
	public void onPauseEvent() {
	}

	@Override
	public void close() {
	}

	/**
	 * Request 142 sends the account, password, device description, both channel ids and extra,
	 * then request 122 fetches notices straight after, so both replies come back through handlers.
	 */
	public void sendLoginOfUser(String extra) {
		try {
			NetRequest.reset();
			isSending = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeShort(142);
			dos.writeUTF(GameData.account);
			dos.writeUTF(GameData.password);
			dos.writeUTF(buildUserInfoJson().toString());
			dos.writeUTF(App.channelId);
			dos.writeUTF(App.subChannelId);
			dos.writeUTF(extra);
			String sendValues = "" + GameData.account + "" + App.channelId + "" + App.subChannelId + "" + extra;
			DebugLog.debug(logTag, "sendLoginOfUser", sendValues);
			NetRequest.send(142, baos.toByteArray(), new HttpResultHandler(this), sendValues, true, false, 0L);
			sendGetSysNotice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the package installer on the file through a file Uri in a new task, then exits the
	 * app.
	 */
	public void setupApk(String path) {
		DebugLog.info(logTag, "setupApk", "path=" + path);
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.instance.startActivity(intent);
		App.getInstance().exit();
	}

	/**
	 * Resets loginStep so each start checks program and resources again, and shows the logo when
	 * its frames exist or posts the intro video otherwise; skipMaintenance adds request 146.
	 */
	public void openLogo() {
		App.getInstance().getLoadingView().reset();
		// each start checks the program and resources again (the last run's steps may stay in the process)
		loginStep = loadNone;
		logoView = new LogoSplashScreen();
		if (logoView.frameFiles != null) {
			DebugLog.info(logTag, "openLogo", "");
			screenState = stateLogo;
		} else {
			DebugLog.info(logTag, "openLogo", "无logo，播放视频");
			App.getInstance().getGameView().post(new OpenVideoRunnable(this));
		}
		if (skipMaintenance) {
			// 跳过维护
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				new DataOutputStream(baos).writeShort(146);
				DebugLog.debug(logTag, "openLogo", "发送跳过维护");
				NetRequest.send(146, baos.toByteArray(), new HttpResultHandler(this), "发送跳过维护", false, false, 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Leaves the logo or video for the cover: starts the login music, removes the video view,
	 * saves the intro flag the first time, and sends request 104.
	 */
	public void openNext() {
		App.getInstance().playMusic(GameData.loginMusic, 100, true);
		screenState = stateCover;
		logoView = null;
		App.getInstance().getGameView().setDrawMode(1);
		if (videoView != null) {
			videoView.setVisibility(View.GONE);
			App.getInstance().getRootLayout().removeView(videoView);
			videoView = null;
		}
		if (videoOverlay != null) {
			videoOverlay.setVisibility(View.GONE);
			videoOverlay.setAnimation(null);
		}
		if (!hasAutoLoggedIn) {
			hasAutoLoggedIn = true;
			saveUserData(GameData.userDataFile);
		}
		sendUserOpen();
	}

	/**
	 * Opens the debug option screen; initScreen builds it on the next frame.
	 */
	public void openMenu() {
		screenState = stateOptionMenu;
	}

	/**
	 * Goes to role creation and hides the video views.
	 */
	public void openLogin() {
		screenState = stateRoleCreate;
		if (videoView != null) {
			videoView.setVisibility(View.GONE);
		}
		if (videoOverlay != null) {
			videoOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * For the video, saves its position and detaches both views so onResumeView can re-add them;
	 * other screens pause sound.
	 */
	public void onPauseView() {
		DebugLog.info(logTag, "onPause", "state=" + (int) screenState);
		if (screenState == stateVideoPlay) {
			pausedPosition = videoView.getCurrentPosition();
			App.getInstance().getRootLayout().removeView(videoOverlay);
			App.getInstance().getRootLayout().removeView(videoView);
			DebugLog.info(logTag, "onPause", "mPositionWhenPaused=" + pausedPosition);
		} else {
			App.getInstance().pauseSound();
		}
	}

	/**
	 * On the cover, a check thread waiting for resources has its flag cleared; the video is
	 * re-added, sought to the saved spot and restarted; other screens resume sound, and the video
	 * overlay is hidden outside the video.
	 */
	public void onResumeView() {
		DebugLog.info(logTag, "onResume", "state=" + (int) screenState);
		if (screenState == stateCover) {
			if (isLoadingNotice && loadThread != null && loginStep == loadWaitResource) {
				stopLoadingNotice();
			}
			if (!App.isSdkChannel()) {
				App.getInstance().resumeSound();
			}
		} else if (screenState == stateVideoPlay) {
			DebugLog.info(logTag, "onResume", "mPositionWhenPaused=" + pausedPosition);
			if (pausedPosition >= 0) {
				// Adding at the child count puts a view on top; the overlay is added after the
				// video so it stays above it.
				App.getInstance().getRootLayout().addView(videoView, App.getInstance().getRootLayout().getChildCount());
				videoView.seekTo(pausedPosition);
				pausedPosition = -1;
				videoView.start();
				App.getInstance().getRootLayout().addView(videoOverlay, App.getInstance().getRootLayout().getChildCount());
			}
		} else {
			App.getInstance().resumeSound();
		}
		if (screenState != stateVideoPlay && videoOverlay != null) {
			videoOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * The intro video's end leads to the cover, as a skipping tap does.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		DebugLog.debug(logTag, "onCompletion", "onCompletion()");
		openNext();
	}

	/**
	 * During the intro video a tap skips it once the intro flag is set, and touches go to the
	 * loading view while it is visible; on other screens it returns false so the touch goes
	 * elsewhere.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		if (screenState == stateVideoPlay) {
			if (videoOverlay != null && hasAutoLoggedIn && screenState == stateVideoPlay
					&& getInstance().videoView != null && getInstance().videoView.getVisibility() == View.VISIBLE) {
				getInstance().videoView.stopPlayback();
				getInstance().openNext();
			}
			if (App.getInstance().getLoadingView().getVisibility() == View.VISIBLE) {
				DebugLog.debug(logTag, "onTouchEvent", "GLLoadView VISIBLE");
				App.getInstance().getLoadingView().onTouchEvent(event);
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Clears the flag the check thread waits on.
	 */
	public void stopLoadingNotice() {
		isResourceReady = false;
	}

	/**
	 * Moves loginStep to loadNoticeA, whose status line the cover shows, and clears the wait flag.
	 */
	public void setProtocolDone() {
		loginStep = loadNoticeA;
		stopLoadingNotice();
	}

	/**
	 * Moves loginStep to loadNoticeB and clears the wait flag.
	 */
	public void setNoticeState() {
		loginStep = loadNoticeB;
		stopLoadingNotice();
	}
}
