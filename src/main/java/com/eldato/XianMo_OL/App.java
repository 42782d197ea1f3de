package com.eldato.XianMo_OL;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;

import com.eldato.UI.DialogManager;
import com.eldato.UI.LoginView;
import com.eldato.UI.MessageBox;
import com.eldato.UI.PowerPanel;
import com.eldato.UI.UiRoot;
import com.eldato.engine.GameUtil;
import com.eldato.engine.MusicPlayer;
import com.eldato.engine.SoundPlayer;
import com.eldato.engine.graphics.ImageCache;

/**
 * The game's hub, created by MainActivity: the static settings of the channel and run mode, the
 * game's GL view and the overlays it draws (loading screen, wait indicator), sound and music, and
 * the way out. It wraps the activity, so it is also the game's Context.
 */
public class App extends ContextWrapper {

	/** Three-digit channel id sent to the server; LoginView.loadChannelId reads it from the assets. */
	public static String channelId = "000";
	/** Sub-channel sent beside the channel id. */
	public static String subChannelId = "";
	/** 1 SDK (operator) channel, 2 and 3 the two own channels. */
	public static int channelType = 2;
	/** Package kind (1, 2 full packages, 3 light package). */
	public static int packetType = 1;
	/** Run mode: 3 is the release mode, where DebugLog writes only when enabled. */
	public static int runMode = 3;
	/** 1 turns on the debug prices and menus. */
	public static int debugMode = 0;
	/** Index of the server in NetRequest's lists that the player chose. */
	public static int serverIndex = 0;
	/** Area (channel) ids the option menu offers. */
	public static String[] areaIds = { "000" };
	public static String[] areaNames = { "", "", "" };
	public static String currentArea = "";
	/** Whether a new account goes through activation. */
	public static boolean activateFlow;
	/** Whether login goes through the channel's SDK. */
	public static boolean useSdkLogin;
	public static boolean forumEnabled = true;
	public static boolean hasCustomerService;
	public static boolean hasOfficialAccount;
	public static String customerServiceText = "";
	public static String officialAccountText = "";
	public static String serviceLabel = "";
	public static String servicePhone = "";
	public static boolean showServiceLinkOne;
	public static boolean showServiceLinkTwo;
	public static String serviceLinkOneLabel = "";
	public static String serviceLinkOneText = "";
	public static String serviceLinkTwoText = "";
	public static String websiteUrl = "";
	/** Login data handed over by the SDK sign-in, sent with the user login. */
	private static String loginData = "";

	private static App instance;

	/** How often a looping sound of the sound list repeats. */
	private static final int LOOP_TIMES = 100;

	private final MainActivity activity;
	private final Handler handler;
	private final FrameLayout rootLayout;
	private final GLGameView gameView;
	private final GLLoadView loadingView;
	private final LoadingIndicator loadingIndicator;
	private final MusicPlayer music = new MusicPlayer();
	private String musicName;
	private boolean musicLoop;
	private boolean musicPlaying;
	private SoundPlayer sounds;
	private final SoundPlayer effects = new SoundPlayer(4);
	private final HashMap<String, Integer> effectIds = new HashMap<String, Integer>();
	private ResultListener socketListener;

	public App(MainActivity activity) {
		super(activity);
		instance = this;
		this.activity = activity;
		GameUtil.setContext(activity);
		ImageCache.init(activity);
		handler = new Handler(Looper.getMainLooper());
		loadingView = new GLLoadView();
		loadingIndicator = new LoadingIndicator();
		rootLayout = new FrameLayout(activity);
		gameView = new GLGameView(activity);
		rootLayout.addView(gameView);
	}

	public static App getInstance() {
		return instance;
	}

	/** Opens the login screen with its logo. */
	void start() {
		LoginView.loadChannelId();
		try {
			GameData.clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// the accounts kept from the last runs (file in the cache folder), then the notices of the last login
		GameData.userDataFile = "/userdata";
		LoginView.loadUserData(GameData.userDataFile);
		LoginView view = LoginView.getOrCreate(activity);
		LoginView.loadSysNoticeData();
		MainView.getInstance().currentView = view;
		GLGameView.currentState = GLGameView.stateLogin;
		view.openLogo();
	}

	/** The logo's last frame is over: the login screen follows. */
	public void onLogoFinished() {
		DebugLog.info(MainActivity.TAG, "logo finished");
		if (LoginView.getInstance() != null)
			LoginView.getInstance().openNext();
	}

	public MainActivity getActivity() {
		return activity;
	}

	/** Opens the forum's boards (the bbs activities) over the game. */
	public void openForum() {
		activity.startActivity(new android.content.Intent(activity, com.eldato.bbs.XianmoBBSActivity.class));
	}

	public GLGameView getGameView() {
		return gameView;
	}

	public FrameLayout getRootLayout() {
		return rootLayout;
	}

	/** The picture cache: screens free their pictures through it when they close. */
	public ImageCache getImageCache() {
		return ImageCache.getInstance();
	}

	/** The open windows and dialogs, drawn over the current screen. */
	public UiRoot getUiManager() {
		return UiRoot.getInstance();
	}

	/** Runs on the UI thread. */
	public Handler getHandler() {
		return handler;
	}

	/** The loading screen (notes, percent, download progress) drawn over the game. */
	public GLLoadView getLoadingView() {
		return loadingView;
	}

	/** The wait indicator shown while a request takes long. */
	public LoadingIndicator getLoadingIndicator() {
		return loadingIndicator;
	}

	public void closeLoading() {
		loadingIndicator.hide();
	}

	public static boolean isSdkChannel() {
		return channelType == 1;
	}

	public static String getLoginParam() {
		return loginData;
	}

	public static void setLoginData(String data) {
		loginData = data == null ? "" : data;
	}

	public static boolean isTestMode() {
		return runMode != 3;
	}

	/** Shows a short message on the game's debug line (the log here). */
	public static void showDebugInfo(String info) {
		DebugLog.verbose(MainActivity.TAG, info);
	}

	/** Shows a help or tip text under its title. */
	public void showHelp(String title, String text) {
		MessageBox.show(title, text, null);
	}

	public void showError(String message) {
		DebugLog.error(MainActivity.TAG, message);
		MessageBox.show("提示", message, null);
	}

	/**
	 * Plays a music file (for example /music/login.mp3), replacing the one that plays; the same
	 * file already playing goes on. The volume is the file's own.
	 */
	public void playMusic(String name, int volume, boolean loop) {
		if (name == null || name.length() == 0)
			return;
		if (name.equals(musicName) && musicPlaying)
			return;
		musicName = name;
		musicLoop = loop;
		musicPlaying = music.load(name);
		music.play(loop);
	}

	/** Plays the last music again (music switched back on). */
	public void playMusic() {
		if (musicName != null) {
			musicPlaying = music.load(musicName);
			music.play(musicLoop);
		}
	}

	public void stopMusic() {
		music.stop();
		musicPlaying = false;
	}

	/** Pauses the music while the game is hidden. */
	public void pauseSound() {
		music.stop();
	}

	public void resumeSound() {
		if (musicPlaying)
			music.play(musicLoop);
	}

	/** The game's sound list (GameData.loadMusic), whose ids playSound(int…) plays. */
	public void setSoundList(SoundPlayer soundList) {
		sounds = soundList;
	}

	/** Plays a sound of the sound list times times. */
	public void playSound(int soundId, int volume, int times) {
		if (sounds != null)
			sounds.play(soundId, times);
	}

	/** Plays a sound of the sound list once, or over and over while loop is set. */
	public void playSound(int soundId, int volume, boolean loop) {
		playSound(soundId, volume, loop ? LOOP_TIMES : 1);
	}

	/** Plays a sound file times times. */
	public void playSound(String name, int volume, int times) {
		if (name == null || name.length() == 0)
			return;
		Integer id = effectIds.get(name);
		if (id == null) {
			id = effects.load(name);
			effectIds.put(name, id);
		}
		effects.play(id, times);
	}

	/** Plays a sound file once; a looping one is background music (playMusic). */
	public void playSound(String name, int volume, boolean loop) {
		if (loop)
			playMusic(name, volume, true);
		else
			playSound(name, volume, 1);
	}

	/** The listener of the server's pushes to the game itself (102 a notice, 103 an error). */
	public ResultListener getSocketListener() {
		if (socketListener == null)
			socketListener = new NetCodeHandler(this);
		return socketListener;
	}

	/** A notice the server pushed: shown, and the game goes back to the login when it is read. */
	void processResponse(String text) {
		MessageBox.show("提示", text, new AppListener(this));
	}

	/** An error the server pushed: shown, then the whole login runs again. */
	void processError(String text) {
		DebugLog.error(MainActivity.TAG, text);
		MessageBox.show("提示", text, new AppListener2(this));
	}

	/** The notice's time is up: back to the login screen. */
	public void onTimeUp() {
		relogin();
	}

	/** Back to the login screen (another server, or the session is gone). */
	public void relogin() {
		LoginView.restartLogin(activity);
	}

	/** Asks before the game ends. */
	public void confirmExit(String message) {
		MessageBox.show("提示", message, new AppStopListener(this), null);
	}

	/** The settings' first service link: opens the game's website (App.websiteUrl). */
	public void openServiceLinkOne() {
		new OpenUrlAction(this).onCallback(0, null);
	}

	/** The settings' second service link, the customer service phone: calls App.servicePhone. */
	public void openServiceLinkTwo() {
		new DialPhoneAction(this).onCallback(0, null);
	}

	/** The game view's screen state (current screen and HUD). */
	public MainView getMainView() {
		return MainView.getInstance();
	}

	/** Whether the login reply carries the account's bindings (own channels; an SDK channel keeps its own). */
	public static boolean needExtraInfo() {
		return !isSdkChannel();
	}

	/** Whether the settings offer the account management (own channels only). */
	public static boolean isAccountManageEnabled() {
		return !isSdkChannel();
	}

	/** Offers the text to the apps that share (the system's chooser). */
	public void share(String title, String content) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, title));
	}

	/** Drops what the last player left: the socket, the city's windows and menu, the copy lists (asked for again), and the countdowns, and the login screen shows again; the account's session key stays for the server list (203) and the logout (202). */
	public void clearData() {
		SocketManager.getInstance().disconnect();
		SocketManager.getInstance().clearListeners();
		loadingIndicator.hide();
		UiRoot.getInstance().clear();
		PowerPanel.releaseAll();
		CopyMap.forgetLists(0);
		DialogManager.getInstance().closeAll();
		MainView.getInstance().currentView = LoginView.getOrCreate(activity);
		GLGameView.currentState = GLGameView.stateLogin;
	}

	/** Ends the game: the socket closes and the activity finishes. */
	public void exit() {
		SocketManager.getInstance().disconnect();
		stopMusic();
		activity.finish();
	}

	/** The activity ends: the socket and its heartbeat stop, queued requests are dropped, the login screen goes. */
	void release() {
		SocketManager.getInstance().disconnect();
		NetRequest.reset();
		LoginView.releaseUi();
		music.close();
		effects.close();
		if (instance == this)
			instance = null;
	}
}
