package com.eldato.engine.graphics;

import com.eldato.engine.GameUtil;

import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

/**
 * The sprites of a map layer, drawn back to front (by their foot y) through the viewport: the
 * map's part from (viewX, viewY) shows at the screen's top left. sprites holds them in drawing
 * order (layers, objects and items are the same array under the names its users read).
 */
public class LayerManager {

	public Sprite[] sprites;
	public Sprite[] layers;
	public Sprite[] objects;
	public Sprite[] items;

	int viewX;
	int viewY;
	int viewWidth;
	int viewHeight;
	int layer;

	private void set(Sprite[] a) {
		sprites = a;
		layers = a;
		objects = a;
		items = a;
	}

	/** Adds a sprite (once). */
	public void add(Sprite s) {
		if (s == null || indexOf(s) >= 0) {
			return;
		}
		Sprite[] a = sprites == null ? new Sprite[1] : Arrays.copyOf(sprites, sprites.length + 1);
		a[a.length - 1] = s;
		set(a);
	}

	public void addSprite(Sprite s) { add(s); }
	public void append(Sprite s) { add(s); }

	public void addAll(Sprite[] list) {
		for (int i = 0; list != null && i < list.length; i++) {
			add(list[i]);
		}
	}

	int indexOf(Sprite s) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] == s) {
				return i;
			}
		}
		return -1;
	}

	/** Takes a sprite out. */
	public void remove(Sprite s) {
		int i = indexOf(s);
		if (i < 0) {
			return;
		}
		Sprite[] a = new Sprite[sprites.length - 1];
		System.arraycopy(sprites, 0, a, 0, i);
		System.arraycopy(sprites, i + 1, a, i, a.length - i);
		set(a.length == 0 ? null : a);
	}

	public void detach(Sprite s) { remove(s); }

	/** Drops the empty places that callers left by setting an entry to null. */
	public void compact() {
		if (sprites == null) {
			return;
		}
		int n = 0;
		Sprite[] a = new Sprite[sprites.length];
		for (Sprite s : sprites) {
			if (s != null) {
				a[n++] = s;
			}
		}
		set(n == 0 ? null : Arrays.copyOf(a, n));
	}

	public void rebuild() {
		compact();
		sort();
	}

	/** Puts the sprites in drawing order: lower foot y first; equal ones keep their order. */
	public void sort() {
		if (sprites == null || sprites.length < 2) {
			return;
		}
		Sprite[] a = sprites.clone();
		Arrays.sort(a, new Comparator<Sprite>() {
			@Override
			public int compare(Sprite p, Sprite q) {
				if (p == null || q == null) {
					return p == null ? (q == null ? 0 : 1) : -1;
				}
				return Integer.compare(p.getSortY(), q.getSortY());
			}
		});
		set(a);
	}

	public void refresh() {
		rebuild();
	}

	public void update() {
		sort();
	}

	public void clear() {
		set(null);
	}

	/** The layer (drawing pass) that this manager belongs to. */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	/** Shows the map's part from (x, y), w by h. */
	public void setViewport(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * The topmost sprite among candidates (all sprites when null) whose box of the given kind
	 * contains the map point {x, y}: kind 0 the picture's box around the foot point, else the
	 * animation's frame box (grown by kind pixels). null when none.
	 */
	public Sprite findAt(short[] point, Sprite[] candidates, int kind) {
		Sprite[] list = candidates != null ? candidates : sprites;
		if (point == null || point.length < 2 || list == null) {
			return null;
		}
		for (int i = list.length - 1; i >= 0; i--) {
			Sprite s = list[i];
			if (s == null || !s.visible) {
				continue;
			}
			short[] box = null;
			if (s.animation != null) {
				s.animation.setPosition(s.x, s.y);
				box = s.animation.getBounds(s.animation.getAction(), s.animation.getFrame(), kind);
			} else if (s.image != null) {
				box = new short[] { (short) (s.x - s.image.getWidth() / 2), (short) (s.y - s.image.getHeight()),
						(short) s.image.getWidth(), (short) s.image.getHeight() };
			}
			if (box != null && GameUtil.intersects(box, new short[] { point[0], point[1], 1, 1 })) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Reads a layer file (.dat): a "sprites:" section of rows "file, x, y". A file ending in .av
	 * is an animation in spriteFolder whose pictures are in picsFolder, any other a picture in
	 * picsFolder. false when the file is missing.
	 */
	public boolean load(String path, String spriteFolder, String picsFolder) {
		String text = GameUtil.readText(path);
		if (text == null) {
			return false;
		}
		String[][] rows = GameUtil.parseSection(text, "sprites:", "end", null, "\t");
		String pics = picsFolder.endsWith("/") ? picsFolder : picsFolder + "/";
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i].length < 3) {
				continue;
			}
			Sprite s = new Sprite();
			s.x = GameUtil.parseInt(rows[i][1]);
			s.y = GameUtil.parseInt(rows[i][2]);
			if (rows[i][0].endsWith(".av")) {
				AnimationFrames data = new AnimationFrames();
				if (data.load(spriteFolder + rows[i][0], "pics")) {
					data.createTextures("pics", null, null, null, pics, 255, false, false, layer);
					s.animation = new Animation2();
					s.animation.setFrames(data);
				}
			} else {
				s.image = ImageLoader.load(pics + rows[i][0], layer);
			}
			add(s);
		}
		sort();
		return true;
	}

	/** Draws the sprites in order, moved by the viewport. */
	public void draw(GL10 gl) {
		if (sprites == null || gl == null) {
			return;
		}
		Graphics g = Graphics.get(gl);
		g.translate(gl, -viewX, -viewY);
		Sprite[] list = sprites;
		for (Sprite s : list) {
			if (s != null) {
				s.draw(gl);
			}
		}
		g.translate(gl, viewX, viewY);
	}
}
