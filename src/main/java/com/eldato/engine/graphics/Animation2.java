package com.eldato.engine.graphics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays an animation file (.av, see AnimationFrames): an action is a list of frames, each shown
 * for the action's number of ticks; nextFrame is one tick. It draws at its position (the anchor
 * point of the frames), mirrored, faded, scaled or turned as asked. A missing file draws nothing
 * and has no frames.
 */
public class Animation2 {

	private static final String TAG = "Animation2";

	/** Parsed files by path and picture key (the pictures themselves are kept by ImageLoader). */
	private static final HashMap<String, AnimationFrames> cache = new HashMap<String, AnimationFrames>();

	public AnimationFrames frameData;

	public int x;
	public int y;
	public int posX;
	public int posY;
	public int width;
	public int height;

	String path;
	int group;
	int action;
	int frame;
	int ticks;
	boolean loop = true;
	boolean playing = true;
	boolean visible = true;
	boolean flip;
	int alpha = 255;

	// ------------------------------------------------------------------ loading

	/** Loads path with the picture list under key, its pictures kept in group (gray when gray). */
	public void load(String path, String key, int group, boolean gray) {
		this.path = path;
		this.group = group;
		String cacheKey = path + "|" + key;
		AnimationFrames data;
		synchronized (cache) {
			data = cache.get(cacheKey);
		}
		if (data == null) {
			data = new AnimationFrames();
			if (data.load(path, key)) {
				synchronized (cache) {
					cache.put(cacheKey, data);
				}
			} else {
				Log.w(TAG, "缺少动画 " + path);
			}
		}
		AnimationFrames own = new AnimationFrames();
		own.path = data.path;
		own.imageFiles = data.imageFiles;
		own.frames = data.frames;
		own.actionIds = data.actionIds;
		own.actionFrames = data.actionFrames;
		own.actionDelays = data.actionDelays;
		own.markers = data.markers;
		own.loadImages(group, gray);
		setFrames(own);
	}

	public void load(String path, String key, int group) {
		load(path, key, group, false);
	}

	/** Loads path with its pictures under "pics". */
	public void load(String path, int group) {
		load(path, "pics", group, false);
	}

	public void load(String path) {
		load(path, "pics", 0, false);
	}

	public void loadGray(String path, String key, int group, boolean gray) {
		load(path, key, group, gray);
	}

	/** Plays the frames of data (its pictures made by the caller). */
	public void setFrames(AnimationFrames data) {
		frameData = data;
		action = data != null && data.actionIds != null && data.actionIds.length > 0 ? data.actionIds[0] : 0;
		frame = 0;
		ticks = 0;
		short[] box = getBounds();
		width = box == null ? 0 : box[2];
		height = box == null ? 0 : box[3];
	}

	public String getPath() {
		return path;
	}

	/** The image group its pictures are kept in. */
	public int getGroup() {
		return group;
	}

	/**
	 * The model's kind, set by whoever loads it (0 by default). A role on a model of kind 2 faces
	 * down and on kind 3 faces up, and such a model may hold the role's riding (rd0) parts.
	 */
	public int type;

	public int getType() {
		return type;
	}

	static void printCache() {
		synchronized (cache) {
			for (Map.Entry<String, AnimationFrames> e : cache.entrySet()) {
				Log.d(TAG, e.getKey() + " " + e.getValue().frameCount() + " frames");
			}
			Log.d(TAG, cache.size() + " animations");
		}
	}

	// ------------------------------------------------------------------ state

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.posX = x;
		this.posY = y;
	}

	public void moveTo(int x, int y) {
		setPosition(x, y);
	}

	/** Selects an action (its first frame). */
	public void setAction(int actionId) {
		if (actionId != action) {
			action = actionId;
			frame = 0;
			ticks = 0;
		}
	}

	public int getAction() {
		return action;
	}

	public int getActionId() {
		return action;
	}

	public int getCurrentAction() {
		return action;
	}

	private int[] frames() {
		if (frameData == null || frameData.actionFrames == null) {
			return null;
		}
		int a = frameData.actionIndex(action);
		return a < 0 ? null : frameData.actionFrames[a];
	}

	private int delay() {
		if (frameData == null || frameData.actionDelays == null) {
			return 1;
		}
		int a = frameData.actionIndex(action);
		return a < 0 ? 1 : frameData.actionDelays[a];
	}

	/** The number of frames of the current action. */
	public int getFrameCount() {
		int[] f = frames();
		return f == null ? 0 : f.length;
	}

	/** The number of frames of an action. */
	public int getFrameCount(int actionId) {
		if (frameData == null || frameData.actionFrames == null) {
			return 0;
		}
		int a = frameData.actionIndex(actionId);
		return a < 0 ? 0 : frameData.actionFrames[a].length;
	}

	public int frameCount() { return getFrameCount(); }
	public int getFrameTotal() { return getFrameCount(); }

	/** The index of the frame shown, within the current action. */
	public int getFrame() {
		return frame;
	}

	public int currentFrame() { return frame; }
	public int getCurrentFrame() { return frame; }
	public int getFrameIndex() { return frame; }

	public void setFrame(int index) {
		int n = getFrameCount();
		frame = n == 0 ? 0 : Math.max(0, Math.min(n - 1, index));
		ticks = 0;
	}

	public void setFrameIndex(int index) { setFrame(index); }
	public void setIndex(int index) { setFrame(index); }
	public void setCurrentFrame(int index) { setFrame(index); }

	/** 0 plays in a loop, any other mode once. */
	public void setPlayMode(int mode) {
		loop = mode == 0;
	}

	public void setMode(int mode) {
		setPlayMode(mode);
	}

	/** State 0 plays from the first frame; any other state stops it where it is. */
	public void setState(int state) {
		if (state == 0) {
			setFrame(0);
			playing = true;
		} else {
			playing = false;
		}
	}

	public void setPlaying(boolean on) {
		playing = on;
	}

	public void setRunning(boolean on) {
		playing = on;
	}

	public void setStopped(boolean stopped) {
		playing = !stopped;
	}

	public void setVisible(boolean on) {
		visible = on;
	}

	/** Draws mirrored left to right (when flip). */
	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public void setMirror(boolean mirror) {
		setFlip(mirror);
	}

	/** 0 (invisible) to 255 (opaque). */
	public void setAlpha(int alpha) {
		this.alpha = Math.max(0, Math.min(255, alpha));
	}

	/** The vertical offset that a subclass draws its frames at (none here). */
	public int getOffsetY() {
		return 0;
	}

	/**
	 * One tick: when the frame has shown for the action's ticks, the next frame follows. After the
	 * last frame the animation starts over if repeat is asked and it loops, else it stays on the
	 * last frame. A stopped animation doesn't move.
	 */
	public void nextFrame(boolean repeat) {
		int n = getFrameCount();
		if (!playing || n == 0) {
			return;
		}
		if (++ticks < delay()) {
			return;
		}
		ticks = 0;
		if (frame < n - 1) {
			frame++;
		} else if (repeat && loop) {
			frame = 0;
		}
	}

	public void advance(boolean repeat) { nextFrame(repeat); }
	/** Plays on (a held animation too) and takes one tick. */
	public void play(boolean repeat) { playing = true; nextFrame(repeat); }
	/**
	 * The battle start sets speed 0 while it loads, when it doesn't tick the animation. It moves
	 * only as it is ticked, at its action's pace, so the speed holds nothing once ticks come.
	 */
	public void setSpeed(int speed) { }
	public void update(boolean repeat) { nextFrame(repeat); }
	public void setFlag(boolean repeat) { nextFrame(repeat); }
	/** One tick, as its callers (drawing code, once a frame or every few frames) use it. */
	public void setLoop(boolean repeat) { nextFrame(repeat); }

	// ------------------------------------------------------------------ boxes

	private int frameId(int actionId, int index) {
		if (frameData == null || frameData.actionFrames == null) {
			return -1;
		}
		int a = frameData.actionIndex(actionId);
		if (a < 0 || index < 0 || index >= frameData.actionFrames[a].length) {
			return -1;
		}
		return frameData.actionFrames[a][index];
	}

	/** The box {x, y, w, h} of the frame shown, relative to the position; null without frames. */
	public short[] getBounds() {
		return getFrameRect(action, frame);
	}

	/** The box {x, y, w, h} of frame index of an action, relative to the position. */
	public short[] getFrameRect(int actionId, int index) {
		return frameData == null ? null : frameData.frameBox(frameId(actionId, index));
	}

	public short[] getBounds(int actionId, int index) { return getFrameRect(actionId, index); }
	public short[] getFrameRect() { return getBounds(); }
	public short[] getFrameBounds() { return getBounds(); }
	public short[] getFrameInfo() { return getBounds(); }

	/** The box {x, y, w, h} of frame index of an action placed at (x, y). */
	public short[] getFrameBox(int actionId, int index, int x, int y) {
		short[] r = getFrameRect(actionId, index);
		return r == null ? null : new short[] { (short) (r[0] + x), (short) (r[1] + y), r[2], r[3] };
	}
	public short[] getSize() { return getBounds(); }
	public short[] getFrameSize() { return getBounds(); }

	/** The box {x, y, w, h} of frame index of an action on screen (at the position), grown by margin on each side. */
	public short[] getBounds(int actionId, int index, int margin) {
		short[] r = getFrameRect(actionId, index);
		if (r == null) {
			return null;
		}
		int rx = flip ? -(r[0] + r[2]) : r[0];
		return new short[] { (short) (x + rx - margin), (short) (y + r[1] - margin), (short) (r[2] + 2 * margin),
				(short) (r[3] + 2 * margin) };
	}

	/** The box {x, y, w, h} of a marker of the frame shown (relative to the position), or null. */
	public short[] getMarker(int id) {
		return frameData == null ? null : frameData.marker(frameId(action, frame), id);
	}

	// ------------------------------------------------------------------ drawing

	public void draw(GL10 gl) {
		draw(gl, x, y, flip, false, 1.0, 1.0);
	}

	public void render(GL10 gl) { draw(gl); }

	public void draw(GL10 gl, int x, int y) {
		draw(gl, x, y, flip, false, 1.0, 1.0);
	}

	public void drawAt(GL10 gl, int x, int y) { draw(gl, x, y); }

	/** Draws at (x + dx, y + dy). */
	public void draw(GL10 gl, int x, int y, int dx, int dy) {
		draw(gl, x + dx, y + dy);
	}

	/** Draws at the position scaled by (sx, sy). */
	public void drawScaled(GL10 gl, float sx, float sy) {
		draw(gl, x, y, flip, false, sx, sy);
	}

	public void draw(GL10 gl, float sx, float sy) { drawScaled(gl, sx, sy); }

	/** Draws at (x, y) turned by degrees and scaled by scale. */
	public void draw(GL10 gl, int x, int y, double degrees, double scale) {
		int f = frameId(action, frame);
		drawFrameId(gl, f, x, y + getOffsetY(), flip, false, scale, scale, degrees);
	}

	/** Draws at (x, y), mirrored left to right and top to bottom as asked, scaled by (sx, sy). */
	public void draw(GL10 gl, int x, int y, boolean flipX, boolean flipY, double sx, double sy) {
		drawFrameId(gl, frameId(action, frame), x, y + getOffsetY(), flipX, flipY, sx, sy, 0);
	}

	/** Draws frame index of an action at (x, y). */
	public void drawFrame(GL10 gl, int actionId, int index, int x, int y, boolean flipX) {
		drawFrameId(gl, frameId(actionId, index), x, y, flipX, false, 1.0, 1.0, 0);
	}

	void drawFrameId(GL10 gl, int f, int x, int y, boolean flipX, boolean flipY, double sx, double sy, double degrees) {
		if (!visible || gl == null || alpha <= 0 || frameData == null || frameData.frames == null || f < 0
				|| f >= frameData.frames.length || frameData.images == null) {
			return;
		}
		Graphics g = Graphics.get(gl);
		boolean clipping = Image.clipping;
		Image.clipping = false;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		if (degrees != 0) {
			gl.glRotatef((float) degrees, 0, 0, 1);
		}
		gl.glScalef((float) (flipX ? -sx : sx), (float) (flipY ? -sy : sy), 1);
		for (short[] p : frameData.frames[f]) {
			Image img = p[0] >= 0 && p[0] < frameData.images.length ? frameData.images[p[0]] : null;
			g.drawImage(gl, img, p[1], p[2], p[3], p[4], p[7], p[5], p[6], Graphics.TOP | Graphics.LEFT, alpha, 1, 1, 0);
		}
		gl.glPopMatrix();
		Image.clipping = clipping;
	}
}
