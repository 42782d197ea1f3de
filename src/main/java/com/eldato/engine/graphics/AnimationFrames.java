package com.eldato.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.eldato.engine.GameUtil;

/**
 * The data of an animation file (.av). It is a text of the game's data form:
 *
 * <pre>
 * pics:body.png,weapon.png          the pictures, in the .av's folder (the key is the caller's)
 * frames:                           one part a line: frame, picture, sx, sy, sw, sh, dx, dy[, transform]
 * 0	0	0	0	64	96	-32	-96
 * end
 * actions:                          action id, its frames (commas)[, ticks each frame shows]
 * 0	0,1,2,3	2
 * end
 * markers:                          frame, marker id, x, y, w, h (a box relative to the anchor)
 * 0	3	-20	-90	40	90
 * end
 * </pre>
 *
 * (dx, dy) places a part's top left relative to the animation's anchor point. Without an actions
 * section, action 0 shows every frame in order.
 */
public class AnimationFrames {

	String path;
	String[] imageFiles;
	Image[] images;
	/** Per frame, its parts: {picture, sx, sy, sw, sh, dx, dy, transform}. */
	short[][][] frames;
	/** Per action: its id, then its frames. */
	int[] actionIds;
	int[][] actionFrames;
	int[] actionDelays;
	/** Per frame, its markers: {id, x, y, w, h}. */
	short[][][] markers;

	/** Reads an animation file; the picture list is under key. false when the file is missing. */
	public boolean load(String path, String key) {
		this.path = path;
		String text = GameUtil.readText(path);
		if (text == null) {
			return false;
		}
		return parse(text, key);
	}

	boolean parse(String text, String key) {
		imageFiles = GameUtil.getStringArray(text, key == null ? "pics" : key);
		String[][] rows = GameUtil.parseSection(text, "frames:", "end", null, "\t");
		int frameCount = 0;
		for (int i = 0; rows != null && i < rows.length; i++) {
			frameCount = Math.max(frameCount, GameUtil.parseInt(rows[i][0]) + 1);
		}
		frames = new short[frameCount][0][];
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i].length < 8) {
				continue;
			}
			short[] part = new short[8];
			for (int k = 0; k < 8; k++) {
				part[k] = (short) GameUtil.parseInt(k < 7 ? rows[i][k + 1] : (rows[i].length > 8 ? rows[i][8] : "0"));
			}
			int f = GameUtil.parseInt(rows[i][0]);
			short[][] old = frames[f];
			short[][] grown = new short[old.length + 1][];
			System.arraycopy(old, 0, grown, 0, old.length);
			grown[old.length] = part;
			frames[f] = grown;
		}
		String[][] acts = GameUtil.parseSection(text, "actions:", "end", null, "\t");
		if (acts == null) {
			actionIds = new int[] { 0 };
			actionFrames = new int[1][frameCount];
			for (int i = 0; i < frameCount; i++) {
				actionFrames[0][i] = i;
			}
			actionDelays = new int[] { 1 };
		} else {
			actionIds = new int[acts.length];
			actionFrames = new int[acts.length][];
			actionDelays = new int[acts.length];
			for (int i = 0; i < acts.length; i++) {
				actionIds[i] = GameUtil.parseInt(acts[i][0]);
				actionFrames[i] = acts[i].length > 1 ? GameUtil.splitInts(acts[i][1], ",") : new int[0];
				actionDelays[i] = acts[i].length > 2 ? Math.max(1, GameUtil.parseInt(acts[i][2])) : 1;
			}
		}
		markers = new short[frameCount][0][];
		String[][] marks = GameUtil.parseSection(text, "markers:", "end", null, "\t");
		for (int i = 0; marks != null && i < marks.length; i++) {
			int f = GameUtil.parseInt(marks[i][0]);
			if (f < 0 || f >= frameCount || marks[i].length < 6) {
				continue;
			}
			short[] m = new short[5];
			for (int k = 0; k < 5; k++) {
				m[k] = (short) GameUtil.parseInt(marks[i][k + 1]);
			}
			short[][] old = markers[f];
			short[][] grown = new short[old.length + 1][];
			System.arraycopy(old, 0, grown, 0, old.length);
			grown[old.length] = m;
			markers[f] = grown;
		}
		return true;
	}

	/** The picture files that the animation uses (names in its folder). */
	public String[] getImageFiles() {
		return imageFiles;
	}

	String folder() {
		int slash = path == null ? -1 : path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash + 1);
	}

	/** Loads the pictures through ImageLoader into group (gray when gray); a missing one stays null. */
	void loadImages(int group, boolean gray) {
		if (imageFiles == null) {
			images = new Image[0];
			return;
		}
		images = new Image[imageFiles.length];
		for (int i = 0; i < imageFiles.length; i++) {
			images[i] = ImageLoader.loadGray(folder() + imageFiles[i], group, gray);
		}
	}

	/**
	 * Makes the pictures' textures drawn through paint and filter (either may be null), only those
	 * at picIndexes (null for all), from folder (null for the .av's own), at alpha (0..255),
	 * gray and mirrored when asked, kept in group.
	 */
	public void createTextures(String key, Paint paint, ColorFilter filter, int[] picIndexes, String folder, int alpha,
			boolean gray, boolean mirror, int group) {
		if (imageFiles == null) {
			images = new Image[0];
			return;
		}
		images = new Image[imageFiles.length];
		String dir = folder != null ? folder : folder();
		for (int i = 0; i < imageFiles.length; i++) {
			if (picIndexes != null && GameUtil.indexOf(picIndexes, i) < 0) {
				continue;
			}
			Image src = mirror ? ImageLoader.loadMirrored(dir + imageFiles[i], group, true)
					: ImageLoader.loadGray(dir + imageFiles[i], group, gray);
			if (src == null || src.bitmap == null) {
				continue;
			}
			Bitmap out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888);
			Paint p = paint != null ? new Paint(paint) : new Paint();
			if (filter != null) {
				p.setColorFilter(filter);
			}
			p.setAlpha(alpha);
			new Canvas(out).drawBitmap(src.bitmap, 0, 0, p);
			images[i] = ImageLoader.bind(new Image(out), group);
		}
	}

	int frameCount() {
		return frames == null ? 0 : frames.length;
	}

	int actionIndex(int actionId) {
		for (int i = 0; actionIds != null && i < actionIds.length; i++) {
			if (actionIds[i] == actionId) {
				return i;
			}
		}
		return actionIds != null && actionIds.length > 0 ? 0 : -1;
	}

	/** The box {x, y, w, h} that a frame's parts cover, relative to the anchor (null for none). */
	short[] frameBox(int frame) {
		if (frames == null || frame < 0 || frame >= frames.length || frames[frame].length == 0) {
			return null;
		}
		int x0 = Integer.MAX_VALUE;
		int y0 = Integer.MAX_VALUE;
		int x1 = Integer.MIN_VALUE;
		int y1 = Integer.MIN_VALUE;
		for (short[] p : frames[frame]) {
			boolean swap = p[7] >= Graphics.TRANS_MIRROR_ROT270;
			int w = swap ? p[4] : p[3];
			int h = swap ? p[3] : p[4];
			x0 = Math.min(x0, p[5]);
			y0 = Math.min(y0, p[6]);
			x1 = Math.max(x1, p[5] + w);
			y1 = Math.max(y1, p[6] + h);
		}
		return new short[] { (short) x0, (short) y0, (short) (x1 - x0), (short) (y1 - y0) };
	}

	short[] marker(int frame, int id) {
		if (markers == null || frame < 0 || frame >= markers.length) {
			return null;
		}
		for (short[] m : markers[frame]) {
			if (m[0] == id) {
				return new short[] { m[1], m[2], m[3], m[4] };
			}
		}
		return null;
	}
}
