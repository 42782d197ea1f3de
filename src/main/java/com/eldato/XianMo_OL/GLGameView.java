package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eldato.UI.DialogManager;
import com.eldato.UI.UiRoot;
import com.eldato.UI.Widget;
import com.eldato.engine.TaskExecutor;
import com.eldato.engine.graphics.Background;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.LayerManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view and its renderer. Each onDrawFrame runs, in order: the tasks queued for the
 * GL thread, the touches that arrived since the last frame (to the open windows and dialogs,
 * else to the current view, else to the city scene), the game's countdowns (DialogManager), then the drawing: in the game (gameState)
 * the city's map layers and the city scene, then the current view (the login screen before), the windows and dialogs
 * over them, and the overlays (loading screen, wait indicator). The frame counter is
 * CityScene.frameCounter.
 */
public class GLGameView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public static final int stateLogin = 0;
	public static final int gameState = 1;
	/** stateLogin until a role enters the game (the city scene opens), then gameState. */
	public static int currentState = stateLogin;
	public static boolean showFps;
	public static boolean showMemory;
	public static boolean showServerTime;
	/** Height of the game's screen in its own pixels (the layouts are made for 800 x 480). */
	public static final int SCREEN_HEIGHT = 480;

	private final List<MotionEvent> touches = new ArrayList<MotionEvent>();
	private int drawMode;
	private int frames;
	private int fps;
	private long fpsStart;
	private final Paint debugPaint = new Paint();
	/** The city scene's map, drawn behind it each frame: far background, map, ground, then the layers. */
	private Background farLayer;
	private Background mapLayer;
	private Background groundLayer;
	private final List<LayerManager> buildingLayers = new ArrayList<LayerManager>();
	private final List<LayerManager> spriteLayers = new ArrayList<LayerManager>();
	private final List<LayerManager> decorLayers = new ArrayList<LayerManager>();

	public GLGameView(Context context) {
		super(context);
		setRenderer(this);
		setFocusableInTouchMode(true);
		debugPaint.setColor(0xffffff00);
		debugPaint.setTextSize(18);
	}

	/** Runs the task on the GL thread before the next frame. */
	public void runOnGlThread(Runnable task) {
		TaskExecutor.execute(task);
	}

	/** Moves the city's map so that its point (x, y) is in the middle of the screen. */
	public void goTo(int x, int y) {
		CityScene scene = CityScene.getInstance();
		if (scene != null)
			scene.centerView(x, y, Graphics.getScreenWidth(), Graphics.getScreenHeight());
	}

	/**
	 * Opens the shop page on the row of the city shop table that sells these goods (its items),
	 * as a window over the scene. The page draws no title of its own: the title goes to the log.
	 * Goods that no row sells open nothing.
	 */
	public void openShop(String title, int[] goods) {
		if (ShopTable.shopIds == null)
			ShopTable.load();
		for (int row = 0; goods != null && ShopTable.cityGoods != null && row < ShopTable.cityGoods.length; row++) {
			if (java.util.Arrays.equals(ShopTable.cityGoods[row], goods)) {
				DebugLog.info(MainActivity.TAG, "shop " + title);
				App.getInstance().getUiManager().addWidget(com.eldato.UI.GoodsPage.open(getContext(), row, 9));
				return;
			}
		}
	}

	// ---- the city scene's map layers (CityScene.loadMap) ----

	/** Reads the map /map/name.map and its pictures (into the image group). */
	private static Background loadMap(String name, int group) {
		Background map = new Background();
		if (!map.load("/map/" + name + ".map"))
			DebugLog.error(MainActivity.TAG, "no map " + name);
		map.setImageSource("pics", group);
		return map;
	}

	/** The far background, scrolled slower than the map. */
	public Background loadBackground(String name, int group) {
		farLayer = loadMap(name, group);
		return farLayer;
	}

	/** The map the roles walk on. */
	public Background loadMapLayer(String name, int group) {
		mapLayer = loadMap(name, group);
		return mapLayer;
	}

	public Background loadGroundLayer(String name, int group) {
		groundLayer = loadMap(name, group);
		return groundLayer;
	}

	public void clearBackground() {
		farLayer = null;
		mapLayer = null;
	}

	public void clearGround() {
		groundLayer = null;
	}

	/** Drops the sprite layers with the buildings and decorations drawn around them. */
	public synchronized void clearSprites() {
		buildingLayers.clear();
		spriteLayers.clear();
		decorLayers.clear();
	}

	public synchronized void addBuildingLayer(LayerManager layer) {
		buildingLayers.add(layer);
	}

	public synchronized void addSpriteLayer(LayerManager layer) {
		spriteLayers.add(layer);
	}

	public synchronized void addDecorLayer(LayerManager layer) {
		decorLayers.add(layer);
	}

	public synchronized void removeLayer(LayerManager layer) {
		buildingLayers.remove(layer);
		spriteLayers.remove(layer);
		decorLayers.remove(layer);
	}

	/** Draws the map layers back to front, each at its viewport (which the scene sets as it scrolls). */
	private synchronized void drawMapLayers(GL10 gl) {
		if (farLayer != null)
			farLayer.draw(gl);
		if (mapLayer != null)
			mapLayer.draw(gl);
		if (groundLayer != null)
			groundLayer.draw(gl);
		for (LayerManager layer : buildingLayers)
			layer.draw(gl);
		for (LayerManager layer : spriteLayers)
			layer.draw(gl);
		for (LayerManager layer : decorLayers)
			layer.draw(gl);
	}

	/** 0 draws only the loading screen; 1 draws the current screen. */
	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// from the surface's pixels to the game screen's
		MotionEvent copy = MotionEvent.obtain(event);
		if (getWidth() > 0 && getHeight() > 0)
			copy.setLocation(event.getX() * Graphics.getScreenWidth() / getWidth(), event.getY() * Graphics.getScreenHeight() / getHeight());
		synchronized (touches) {
			touches.add(copy);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		synchronized (frameLock) {
			Widget view = MainView.getInstance().currentView;
			if (App.getInstance().getLoadingView().getVisibility() == VISIBLE)
				return App.getInstance().getLoadingView().onKeyDown(keyCode, event);
			return view != null && view.onKeyEvent(keyCode, event);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	/** The game's screen is SCREEN_HEIGHT high and as wide as the surface's shape gives. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Graphics.setScreenSize(width * SCREEN_HEIGHT / height, SCREEN_HEIGHT);
		Graphics.setupView(gl, width, height);
		UiRoot.init(getContext(), Graphics.getScreenWidth(), Graphics.getScreenHeight());
	}

	/** Held while a frame runs: replies and pushes, which come on other threads, wait for its end. */
	public static final Object frameLock = new Object();

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (frameLock) {
			runFrame(gl);
		}
	}

	private void runFrame(GL10 gl) {
		TaskExecutor.runPending();
		MotionEvent[] events;
		synchronized (touches) {
			events = touches.toArray(new MotionEvent[0]);
			touches.clear();
		}
		Widget view = MainView.getInstance().currentView;
		CityScene scene = currentState == gameState ? CityScene.getInstance() : null;
		GLLoadView loadingView = App.getInstance().getLoadingView();
		for (MotionEvent event : events) {
			if (loadingView.getVisibility() == VISIBLE)
				loadingView.onTouchEvent(event);
			else if (!UiRoot.getInstance().onTouch(event) && !(view != null && view.onTouch(event)) && scene != null)
				scene.onTouchEvent(event);
			event.recycle();
		}
		CityScene.frameCounter++;
		DialogManager.getInstance().update();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		view = MainView.getInstance().currentView;
		scene = currentState == gameState ? CityScene.getInstance() : null;
		if (drawMode == 1 || loadingView.getVisibility() != VISIBLE) {
			if (scene != null) {
				drawMapLayers(gl);
				scene.drawFrame(gl);
			}
			if (view != null)
				view.draw(gl);
		}
		UiRoot.getInstance().draw(gl);
		loadingView.draw(gl);
		App.getInstance().getLoadingIndicator().draw(gl);
		drawDebugInfo(gl);
	}

	/** The debug lines the settings switch on: frames a second, memory, server time. */
	private void drawDebugInfo(GL10 gl) {
		long now = System.currentTimeMillis();
		frames++;
		if (now - fpsStart >= 1000) {
			fps = (int) (frames * 1000 / (now - fpsStart));
			frames = 0;
			fpsStart = now;
		}
		int y = 20;
		if (showFps) {
			Graphics.getInstance(gl).drawString(gl, "FPS " + fps, 10, y, Graphics.LEFT | Graphics.TOP, debugPaint);
			y += 24;
		}
		if (showMemory) {
			Runtime rt = Runtime.getRuntime();
			Graphics.getInstance(gl).drawString(gl, "内存 " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "K/" + rt.maxMemory() / 1024 + "K", 10, y, Graphics.LEFT | Graphics.TOP, debugPaint);
			y += 24;
		}
		if (showServerTime)
			Graphics.getInstance(gl).drawString(gl, "服务器时间 " + new java.util.Date(GameData.getServerTime()), 10, y, Graphics.LEFT | Graphics.TOP, debugPaint);
	}
}
