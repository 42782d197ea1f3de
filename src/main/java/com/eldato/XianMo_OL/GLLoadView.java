package com.eldato.XianMo_OL;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The loading screen drawn over the game: a note and a percent while a scene loads, or the
 * progress of a download (package, patch or resources) or of an unzip. It shows while a load
 * runs (percent below 100) or while the download progress is on, and takes the touches and keys
 * then. When a load reaches 100 its listener runs, once, on the next frame; one set while no load
 * is on runs at the next frame.
 */
public class GLLoadView {

	/** Set when the note or progress changed; the screen calls refresh() on the GL thread. */
	public boolean needsRefresh;

	private String note = "";
	private int percent = 100;
	private boolean progressShown;
	/** 0 resource download, 1 unzip, 2 program download. */
	private int downloadType;
	private int max;
	private int progress;
	private String info = "";
	private String line = "";
	private Runnable listener;
	private boolean loaded;
	private ActionCallback actionCallback;
	private final Paint paint;

	GLLoadView() {
		paint = GameUtil.createPaint(Paint.Style.FILL);
		paint.setColor(0xffffffff);
	}

	/** View.VISIBLE while a load or a download shows, else View.GONE. */
	public int getVisibility() {
		return percent < 100 || progressShown ? View.VISIBLE : View.GONE;
	}

	public void setLoadNote(String note) {
		this.note = note == null ? "" : note;
		needsRefresh = true;
	}

	/** Below 100 shows the loading screen; 100 ends the load. */
	public void setLoadingPercent(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		if (this.percent == 100)
			loaded = true;
		needsRefresh = true;
	}

	/** Runs once the load that is on reaches 100, or at the next frame when no load is on. */
	public void setLoadingListener(Runnable listener) {
		this.listener = listener;
		if (listener != null && percent == 100)
			loaded = true;
	}

	/** Shows the loading screen and runs the task on the GL thread at the next frame. */
	public void start(Runnable task) {
		setLoadingPercent(0);
		App.getInstance().getGameView().runOnGlThread(task);
	}

	public void reset() {
		note = "";
		percent = 100;
		progressShown = false;
		max = 0;
		progress = 0;
		info = "";
		loaded = false;
		needsRefresh = true;
	}

	public void showProgress() {
		progressShown = true;
		needsRefresh = true;
	}

	public void hideProgress() {
		progressShown = false;
		needsRefresh = true;
	}

	public void setType_DrawDownload(int type) {
		downloadType = type;
		needsRefresh = true;
	}

	public void setMax(int max) {
		this.max = max;
		needsRefresh = true;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		needsRefresh = true;
	}

	public void setInfo(String info) {
		this.info = info == null ? "" : info;
		needsRefresh = true;
	}

	public void setActionCallback(ActionCallback callback) {
		actionCallback = callback;
	}

	/** Rebuilds the line drawn under the bar. */
	public void refresh() {
		if (progressShown) {
			String what = downloadType == 1 ? "解压中" : downloadType == 2 ? "下载程序" : "下载资源";
			line = what + " " + progress + "/" + max + (info.length() > 0 ? " " + info : "");
		} else {
			line = note + " " + percent + "%";
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (actionCallback != null && event.getAction() == MotionEvent.ACTION_UP)
			actionCallback.onCallback(0, line);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/** Called each frame by the game view. */
	void draw(GL10 gl) {
		if (loaded) {
			loaded = false;
			Runnable done = listener;
			listener = null;
			if (done != null)
				done.run();
		}
		if (getVisibility() != View.VISIBLE)
			return;
		if (needsRefresh) {
			refresh();
			needsRefresh = false;
		}
		int w = Graphics.getScreenWidth();
		int h = Graphics.getScreenHeight();
		int barWidth = w * 2 / 3;
		int done = progressShown ? (max > 0 ? (int) ((long) barWidth * progress / max) : 0) : barWidth * percent / 100;
		Graphics.getInstance(gl).fillRect(gl, 0, 0, w, h, 0xff000000);
		Graphics.getInstance(gl).fillRect(gl, (w - barWidth) / 2, h - 80, barWidth, 16, 0xff404040);
		Graphics.getInstance(gl).fillRect(gl, (w - barWidth) / 2, h - 80, done, 16, 0xff30c030);
		Graphics.getInstance(gl).drawString(gl, line, w / 2, h - 56, 17, paint);
	}
}
