package com.eldato.XianMo_OL;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;
import com.eldato.gl.StandInGL10;
import com.eldato.server.GameServer;
import com.eldato.server.SdkEndpoints;
import com.igexin.sdk.SdkMainService;
import com.talmetec.AgentFacade;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import sdk.push.client.core.config.SdkConfig;

/**
 * Runs the program as the start command and the tests do: the game-server stand-in on loopback
 * (reached through NetRequest.setCustomServer; its push server and analytics receiver through
 * SdkConfig.serverAddr and AgentFacade.setReportUrl), MainActivity created and resumed under
 * Robolectric, the renderer driven frame by frame with the stand-in GL10, taps dispatched to the
 * game view, and the game's log printed. Use it inside a Robolectric test configured with
 * QUALIFIERS (a landscape 800 x 480 screen).
 */
public class GameHarness implements org.junit.rules.TestRule {

	public static final String QUALIFIERS = "w800dp-h480dp-land-mdpi";
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	/** Time a frame takes, on the clock and on Robolectric's main looper. */
	public static final long FRAME_MILLIS = 33;

	public final GameServer server;
	public final StandInGL10 gl = new StandInGL10();
	public ActivityController<MainActivity> activity;
	public int frames;
	/** The device that launch() gives: its storage card's state and its active network (null: none). */
	public String storageState = Environment.MEDIA_MOUNTED;
	public NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

	public GameHarness() throws Exception {
		ShadowLog.stream = System.out;
		DebugLog.enabled = true;
		server = new GameServer().start();
	}

	/** A job test's rule ({@code @Rule public final GameHarness game = GameHarness.inCity();}): each test starts in the city, and the harness is closed after it. */
	public static GameHarness inCity() {
		try {
			GameHarness game = new GameHarness();
			game.cityFirst = true;
			return game;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean cityFirst;

	@Override
	public org.junit.runners.model.Statement apply(org.junit.runners.model.Statement base, org.junit.runner.Description description) {
		return new org.junit.runners.model.Statement() {
			@Override
			public void evaluate() throws Throwable {
				try {
					if (cityFirst)
						org.junit.Assert.assertTrue("the city loads and runs", launch().enterCity());
					base.evaluate();
				} finally {
					close();
				}
			}
		};
	}

	/** Points the client at the stand-in server, then creates and resumes MainActivity. */
	public GameHarness launch() {
		// a phone with its storage card in (1 GB free) and on WiFi (Robolectric's default has no card, a mobile network)
		ShadowEnvironment.setExternalStorageState(storageState);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		setNetwork(network);
		NetRequest.setCustomServer(server.storeAddress(), server.host(), server.pushPort());
		SdkConfig.serverAddr = SdkEndpoints.of(server).pushAddress();
		AgentFacade.setReportUrl(SdkEndpoints.of(server).statsUrl());
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		// the system's part: the service that the activity started (the push service) runs
		Intent started = shadowOf(activity.get().getApplication()).getNextStartedService();
		if (started != null && SdkMainService.class.getName().equals(started.getComponent().getClassName()))
			Robolectric.buildService(SdkMainService.class, started).create().startCommand(0, 1);
		GLGameView view = App.getInstance().getGameView();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth() > 0 ? view.getWidth() : WIDTH, view.getHeight() > 0 ? view.getHeight() : HEIGHT);
		return this;
	}

	/** The device's active network from now on (null: none). */
	public void setNetwork(NetworkInfo info) {
		network = info;
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	/** Runs n frames, FRAME_MILLIS apart; what the main looper holds runs between them. */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			App.getInstance().getGameView().onDrawFrame(gl);
			frames++;
			Thread.sleep(FRAME_MILLIS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
		}
	}

	/** Runs frames until the condition holds or max frames have run; true when it held. */
	public boolean framesUntil(java.util.function.BooleanSupplier condition, int max) throws InterruptedException {
		for (int i = 0; i < max; i++) {
			if (holdsBetweenFrames(condition))
				return true;
			frames(1);
		}
		return holdsBetweenFrames(condition);
	}

	/** The condition read under the frame lock, which a push holds while it is taken: never midway through one. */
	private static boolean holdsBetweenFrames(java.util.function.BooleanSupplier condition) {
		synchronized (GLGameView.frameLock) {
			return condition.getAsBoolean();
		}
	}

	/** Waits (on the clock, no frames) until the condition holds or millis have passed; true when it held. */
	public static boolean within(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/**
	 * A tap (down, then up) at x,y of the game's screen, dispatched to the game view in its own
	 * pixels; it reaches the screen at the next frame.
	 */
	public void tap(int gameX, int gameY) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, gameX, gameY);
		touch(MotionEvent.ACTION_UP, now, now + 50, gameX, gameY);
		System.out.println("[start] tap " + gameX + "," + gameY);
	}

	/** A drag at x of the game's screen from y1 to y2 (down, a move, up); it reaches the screen at the next frame. */
	public void drag(int gameX, int gameY1, int gameY2) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, gameX, gameY1);
		touch(MotionEvent.ACTION_MOVE, now, now + 50, gameX, gameY2);
		touch(MotionEvent.ACTION_UP, now, now + 100, gameX, gameY2);
	}

	/** A drag on the game's screen from x1,y1 to x2,y2 (down, a move, up); it reaches the screen at the next frame. */
	public void drag(int gameX1, int gameY1, int gameX2, int gameY2) {
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, now, now, gameX1, gameY1);
		touch(MotionEvent.ACTION_MOVE, now, now + 50, gameX2, gameY2);
		touch(MotionEvent.ACTION_UP, now, now + 100, gameX2, gameY2);
	}

	/** One touch event at x,y of the game's screen, dispatched to the game view in its own pixels. */
	private static void touch(int action, long downTime, long eventTime, int gameX, int gameY) {
		GLGameView view = App.getInstance().getGameView();
		int x = gameX;
		int y = gameY;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			x = gameX * view.getWidth() / Graphics.getScreenWidth();
			y = gameY * view.getHeight() / Graphics.getScreenHeight();
		}
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap in the middle of a widget, where the screen drew it. */
	public void tap(com.eldato.UI.Widget w) {
		tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
	}

	/** Presses the OK button of the message box that shows within 50 frames, then runs two frames; fails when none shows. */
	public void pressOk() throws InterruptedException {
		org.junit.Assert.assertTrue("a message box shows", framesUntil(
				() -> com.eldato.UI.UiRoot.getInstance().getTopDialog() instanceof com.eldato.UI.MessageBox, 50));
		pressOkIfShown(0);
	}

	/** After that many frames, presses the OK button of the message box on top, if one is shown, then runs two frames. */
	public void pressOkIfShown(int framesFirst) throws InterruptedException {
		frames(framesFirst);
		Object top = com.eldato.UI.UiRoot.getInstance().getTopDialog();
		if (top instanceof com.eldato.UI.MessageBox) {
			tap(GameHarness.<com.eldato.UI.Widget>field(top, "okButton"));
			frames(2);
		}
	}

	/** Taps the middle of the widget that owner keeps in its field name, then runs two frames. */
	public void tapField(Object owner, String name) throws InterruptedException {
		tap(GameHarness.<com.eldato.UI.Widget>field(owner, name));
		frames(2);
	}

	/**
	 * Taps the button or icon that the city drew for function id (data/function.txt), then runs
	 * two frames: the bottom row's and the right column's icons once the folded menu is tapped
	 * open, the other icons of the city where they stand, an icon drawn on its parent's page once
	 * that page is open, and a function without an icon as its button on the page of the menu
	 * that lists it. Fails when the city shows none.
	 */
	public void tapFunction(int id) throws InterruptedException {
		com.eldato.UI.PowerPanel menu = com.eldato.UI.PowerPanel.getCurrent();
		com.eldato.UI.FunctionItem function = menu.findFunction(id);
		org.junit.Assert.assertNotNull("function " + id + " is in the table", function);
		com.eldato.UI.Widget icon = field(function, "mainWidget");
		if (icon == null) {
			// no icon: a button on its menu's page, which lists the ids of its table row
			tapFunction(function.parentId);
			com.eldato.UI.MenuPanel page = com.eldato.UI.MenuPanel.getInstance();
			org.junit.Assert.assertTrue("the page of menu " + function.parentId + " shows", framesUntil(() -> page.isVisible()
					&& page.getType() == function.parentId && field(page, "buttons") != null, 10));
			int[][] listed = com.eldato.UI.PowerPanel.functionSubItems[CommonUtil.indexOf(com.eldato.UI.PowerPanel.functionIds, function.parentId)];
			for (int i = 0; listed != null && i < listed.length; i++)
				if (listed[i][0] == id) {
					tap(GameHarness.<com.eldato.UI.Widget[]>field(page, "buttons")[i]);
					frames(2);
					return;
				}
			org.junit.Assert.fail("menu " + function.parentId + " lists function " + id);
		}
		org.junit.Assert.assertTrue("function " + id + " is open", function.unlocked || function.animating);
		if (function.layoutType == 0 || function.layoutType == 3) {
			// the bottom row and the right column
			if (menu.menuMode != 2) {
				tap(GameHarness.<com.eldato.UI.Widget>field(menu, "foldedMenu"));
				org.junit.Assert.assertTrue("the menu unfolds (page " + com.eldato.UI.PowerPanel.currentMenu + ", on top " + com.eldato.UI.UiRoot.getInstance().getTopDialog() + ")",
						framesUntil(() -> menu.menuMode == 2 && menu.scrollVelocity == 0 && menu.scrollStep == 0, 60));
			}
		}
		// a new icon slides in first; then it is drawn where it stands
		org.junit.Assert.assertTrue("function " + id + "'s icon has come in", framesUntil(() -> !function.animating && !function.fadingIn, 200));
		function.drawX = Integer.MIN_VALUE;
		boolean shown = framesUntil(() -> function.drawX != Integer.MIN_VALUE, 3);
		if (!shown && function.parentId > 0) {
			// drawn on its parent's page
			tapFunction(function.parentId);
			function.drawX = Integer.MIN_VALUE;
			shown = framesUntil(() -> function.drawX != Integer.MIN_VALUE, 10);
		}
		org.junit.Assert.assertTrue("the city shows function " + id, shown);
		tap(icon);
		frames(2);
	}

	/** A field that an object keeps to itself (a screen's widget to tap, a state to check). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Logs in from the start (the SDK's account, the first server, a new role) and runs frames
	 * until the city scene has loaded and runs; true when it did.
	 */
	public boolean enterCity() throws InterruptedException {
		com.eldato.UI.LoginSteps.signInAndCreateRole(this, "青云");
		boolean entered = framesUntil(() -> GLGameView.currentState == GLGameView.gameState && CityScene.getInstance() != null
				&& !CityScene.getInstance().isModal && CityScene.getInstance().state == 0, 600);
		closeGiftPopup();
		return entered;
	}

	/** Closes the gift popup that the city shows on entering (GiftMenu) by its close button, as the player does; nothing when none shows. */
	public void closeGiftPopup() throws InterruptedException {
		com.eldato.UI.GiftMenu gifts = com.eldato.UI.GiftMenu.getCurrentInstance();
		if (gifts == null || !gifts.isVisible() || !com.eldato.UI.UiRoot.getInstance().getWindows().contains(gifts))
			return;
		framesUntil(() -> field(gifts, "closeButton") != null, 10);
		frames(1);
		tap(GameHarness.<com.eldato.UI.Widget>field(gifts, "closeButton"));
		org.junit.Assert.assertTrue("the gift popup closes", framesUntil(() -> com.eldato.UI.GiftMenu.getCurrentInstance() == null, 10));
	}

	/**
	 * Sets the stand-in server's clock to at; the client in the city takes it with the daily
	 * reset's reply, as it does from the server. True once the client keeps it.
	 */
	public boolean clockAt(long at) throws InterruptedException {
		server.clockOffset = at - System.currentTimeMillis();
		// where the server's day turned, the first reply only says so; the second gives its time
		CityScene.getInstance().sendResetData();
		CityScene.getInstance().sendResetData();
		return framesUntil(() -> Math.abs(GameData.getServerTime() - server.now()) < 5000, 100);
	}

	/** The stand-in server's session that has a role (the signed-in player's); null before one has. */
	public com.eldato.server.Session serverSession() {
		for (com.eldato.server.Session s : server.sessions.values())
			if (s.role != null)
				return s;
		return null;
	}

	/** That session's role on the stand-in server (null before one has). */
	public com.eldato.server.Role serverRole() {
		com.eldato.server.Session s = serverSession();
		return s == null ? null : s.role;
	}

	/** Another player signed in on the stand-in (no client of its own): a new account of that name holding one role of roleName, and its session. */
	public com.eldato.server.Session otherPlayer(String account, String roleName) {
		com.eldato.server.Account other = new com.eldato.server.Account(server.nextId(), account, "abc123");
		com.eldato.server.Role role = new com.eldato.server.Role(server.nextId(), roleName);
		other.roles.add(role);
		server.accounts.put(other.name, other);
		com.eldato.server.Session session = server.newSession(other);
		session.role = role;
		return session;
	}

	/** What the stand-in server keeps of the role's goods of type and num in its bag. */
	@SuppressWarnings("unchecked")
	public int serverCount(int type, int num) {
		int count = 0;
		for (org.json.JSONObject g : (java.util.List<org.json.JSONObject>) serverRole().data.get("items.goods"))
			count += g.optInt("type") == type && g.optInt("num") == num && g.optInt("where") == 1 ? g.optInt("amount") : 0;
		return count;
	}

	/** Whether the scene (a city or a copy) has loaded and waits for the player (no loader, state 0). */
	public static boolean sceneIdle() {
		return CityScene.getInstance() != null && !CityScene.getInstance().isModal && CityScene.getInstance().state == 0;
	}

	/**
	 * A request to the stand-in server as another client sends it (NetRequest's framing: protocol,
	 * time, then the values: a String as UTF, a Byte as a byte, an Integer as an int); the reply's
	 * flag byte (1 ok).
	 */
	public int request(int protocol, Object... values) throws java.io.IOException {
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(body);
		out.writeShort(protocol);
		out.writeLong(System.currentTimeMillis());
		for (Object value : values) {
			if (value instanceof String)
				out.writeUTF((String) value);
			else if (value instanceof Byte)
				out.writeByte((Byte) value);
			else
				out.writeInt((Integer) value);
		}
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://" + server.storeAddress() + "xianmo.do").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(body.toByteArray());
		int flag = http.getInputStream().read();
		http.disconnect();
		return flag;
	}

	public void close() {
		if (activity != null)
			activity.pause().stop().destroy();
		server.stop();
	}
}
