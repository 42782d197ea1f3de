package com.eldato.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.eldato.engine.GameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the game's pictures (from the storage folder, where downloaded resources go, else from
 * the assets), keeps each once per path and variant, and frees them by group: every load names
 * the group (a screen, a scene, a layer) whose release frees it. A picture that is missing is
 * logged once and loads as null; one whose name is left empty loads as a plain placeholder.
 *
 * Textures are freed on the GL thread: a release moves the group's pictures to a list that
 * flush() (and the next frame's Graphics.get) empties.
 */
public final class ImageLoader implements Runnable {

	private static final String TAG = "ImageLoader";

	private static final ImageLoader INSTANCE = new ImageLoader();

	/** Loaded pictures by key ("variant:path"). */
	static final LinkedHashMap<String, Image> images = new LinkedHashMap<String, Image>();
	/** Pictures made elsewhere and registered with a group. */
	static final ArrayList<Image> registered = new ArrayList<Image>();
	/** Paths found missing (not looked up again until releaseAll). */
	static final HashSet<String> missing = new HashSet<String>();
	/** Released pictures whose textures still wait for the GL thread. */
	static final ArrayList<Image> pending = new ArrayList<Image>();
	/** Further groups that loaded a picture kept under another group. */
	static final HashMap<Image, HashSet<Integer>> sharedGroups = new HashMap<Image, HashSet<Integer>>();

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	/** Frees the textures that releases left for the GL thread (Runnable for the GL thread's queue). */
	@Override
	public void run() {
		flush();
	}

	public static ImageLoader getDefault() {
		return INSTANCE;
	}

	/** The map of loaded pictures by key (ImageCache.clear empties it). */
	public static Map<String, Image> getImageMap() {
		return images;
	}

	// ------------------------------------------------------------------ loading

	private static final int PLAIN = 0;
	private static final int GRAY = 1;
	private static final int MIRROR = 2;
	private static final int OPAQUE = 3;
	private static final int BRIGHT = 4;

	/** What a picture whose name is left empty shows: a plain solid placeholder. */
	static final String UNNAMED = "/ui/unnamed.png";

	private static Image get(String path, int group, int variant) {
		if (path == null) {
			return null;
		}
		if (path.length() == 0) {
			path = UNNAMED;
		}
		String key = variant + ":" + path;
		synchronized (images) {
			Image img = images.get(key);
			if (img != null) {
				if (img.group < 0) {
					img.group = Math.abs(group);
				} else if (img.group != Math.abs(group)) {
					addGroup(img, Math.abs(group));
				}
				return img;
			}
			if (missing.contains(path)) {
				return null;
			}
		}
		Bitmap bmp = decode(path, variant == OPAQUE ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
		if (bmp == null) {
			synchronized (images) {
				missing.add(path);
			}
			Log.w(TAG, "缺少图片 " + path);
			return null;
		}
		if (variant == GRAY) {
			bmp = filtered(bmp, gray());
		} else if (variant == BRIGHT) {
			ColorMatrix m = new ColorMatrix();
			m.setScale(1.3f, 1.3f, 1.3f, 1f);
			bmp = filtered(bmp, m);
		} else if (variant == MIRROR) {
			// each row's pixels in reverse order (a drawing with a mirroring matrix gives no pixels under Robolectric)
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int[] px = new int[w * h];
			bmp.getPixels(px, 0, w, 0, 0, w, h);
			for (int y = 0; y < h; y++) {
				for (int a = y * w, b = a + w - 1; a < b; a++, b--) {
					int t = px[a];
					px[a] = px[b];
					px[b] = t;
				}
			}
			bmp = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		}
		Image img = new Image(bmp);
		img.group = Math.abs(group);
		img.path = path;
		synchronized (images) {
			images.put(key, img);
		}
		return img;
	}

	private static void addGroup(Image img, int group) {
		HashSet<Integer> set = sharedGroups.get(img);
		if (set == null) {
			set = new HashSet<Integer>();
			sharedGroups.put(img, set);
		}
		set.add(group);
	}

	private static Bitmap decode(String path, Bitmap.Config config) {
		byte[] data = GameUtil.readBytes(path);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	private static ColorMatrix gray() {
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0);
		return m;
	}

	private static Bitmap filtered(Bitmap src, ColorMatrix m) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(m));
		new Canvas(out).drawBitmap(src, 0, 0, p);
		return out;
	}

	/** The picture at path, kept in group; null when it is missing. */
	public static Image load(String path, int group) {
		return get(path, group, PLAIN);
	}

	public static Image loadImage(String path, int group) { return load(path, group); }
	public static Image getImage(String path, int group) { return load(path, group); }

	/** The picture in gray (when gray), as disabled controls show. */
	public static Image loadGray(String path, int group, boolean gray) { return get(path, group, gray ? GRAY : PLAIN); }
	public static Image loadGrayImage(String path, int group, boolean gray) { return loadGray(path, group, gray); }
	public static Image loadImageGray(String path, int group, boolean gray) { return loadGray(path, group, gray); }

	/** The picture mirrored left to right (when mirror). */
	public static Image loadMirrored(String path, int group, boolean mirror) { return get(path, group, mirror ? MIRROR : PLAIN); }
	public static Image loadFlipped(String path, int group, boolean flip) { return loadMirrored(path, group, flip); }

	/** The picture with its alpha channel (when alpha), else opaque. */
	public static Image loadAlpha(String path, int group, boolean alpha) { return get(path, group, alpha ? PLAIN : OPAQUE); }

	/** The picture brightened (when hover), as a pressed or hovered control shows. */
	public static Image loadHoverImage(String path, int group, boolean hover) { return get(path, group, hover ? BRIGHT : PLAIN); }

	/** The plain picture; the flag of these forms only says that it is kept (cached), which every load does. */
	public static Image createImage(String path, int group, boolean keep) { return load(path, group); }
	public static Image loadImageWithFlag(String path, int group, boolean keep) { return load(path, group); }
	public static Image loadImageClip(String path, int group, boolean keep) { return load(path, group); }
	public static Image loadLargeImage(String path, int group, boolean keep) { return load(path, group); }
	public static Image loadCached(String path, int group, boolean keep) { return load(path, group); }
	public static Image loadTiled(String path, int group, boolean keep) { return load(path, group); }

	/** The picture drawn smooth (when smooth) or sharp; the filter is chosen at draw time by Image.setSmoothing, so this is the plain picture. */
	public static Image loadFiltered(String path, int group, boolean smooth) { return load(path, group); }

	/** The picture scaled to fit a size-by-size box (kept in its own entry). */
	public static Image loadScaled(String path, int group, int size) {
		return scaled(path, group, size);
	}

	public static Image loadScaled(String path, int group, boolean keep) { return load(path, group); }

	public static Image loadScaledImage(String path, int size, boolean keep) {
		return scaled(path, 0, size);
	}

	private static Image scaled(String path, int group, int size) {
		Image base = load(path, group);
		if (base == null || size <= 0 || base.bitmap == null) {
			return base;
		}
		String key = "s" + size + ":" + path;
		synchronized (images) {
			Image img = images.get(key);
			if (img != null) {
				if (img.group != Math.abs(group)) {
					addGroup(img, Math.abs(group));
				}
				return img;
			}
			Image s = new Image(GameUtil.scaleToMax(base.bitmap, size));
			s.group = Math.abs(group);
			s.path = path;
			images.put(key, s);
			return s;
		}
	}

	/** The Bitmap of a picture (not kept), or null when it is missing. */
	public static Bitmap loadBitmap(String path, int group) {
		Bitmap b = decode(path, Bitmap.Config.ARGB_8888);
		if (b == null) {
			Log.w(TAG, "缺少图片 " + path);
		}
		return b;
	}

	/** Puts a picture made elsewhere into group, so that the group's release frees it. */
	public static Image bind(Image img, int group) {
		if (img != null) {
			img.group = Math.abs(group);
			synchronized (images) {
				if (!registered.contains(img)) {
					registered.add(img);
				}
			}
		}
		return img;
	}

	public static Image register(Image img, int group) { return bind(img, group); }
	public static Image load(Image img, int group) { return bind(img, group); }

	// ------------------------------------------------------------------ releasing

	/** Frees every picture of group (their textures on the GL thread's next flush). */
	public static void releaseGroup(int group) {
		group = Math.abs(group);
		synchronized (images) {
			for (Iterator<Image> it = images.values().iterator(); it.hasNext();) {
				Image img = it.next();
				HashSet<Integer> set = sharedGroups.get(img);
				if (set != null) {
					set.remove(group);
				}
				if (img.group == group) {
					if (set != null && !set.isEmpty()) {
						img.group = set.iterator().next();
						set.remove(img.group);
						continue;
					}
					sharedGroups.remove(img);
					pending.add(img);
					it.remove();
				}
			}
			for (Iterator<Image> it = registered.iterator(); it.hasNext();) {
				Image img = it.next();
				if (img.group == group) {
					pending.add(img);
					it.remove();
				}
			}
		}
	}

	public static void releaseLayer(int group) { releaseGroup(group); }
	public static void release(int group) { releaseGroup(group); }
	public static void purgeGroup(int group) { releaseGroup(group); }
	public static void releaseScene(int group) { releaseGroup(group); }
	public static void releaseScreen(int group) { releaseGroup(group); }

	/** Frees every picture and forgets the missing ones (so that downloaded files are found). */
	public static void releaseAll() {
		synchronized (images) {
			pending.addAll(images.values());
			pending.addAll(registered);
			images.clear();
			registered.clear();
			missing.clear();
			sharedGroups.clear();
		}
	}

	/** Marks the end of a loading stage: the pictures released so far are freed at the next flush. */
	public static void signal(int stage) {
		Log.d(TAG, "signal " + stage + ", " + pending.size() + " to free");
	}

	/** Frees the textures and bitmaps of the released pictures (on the GL thread). */
	public static void flush() {
		ArrayList<Image> list;
		synchronized (images) {
			if (pending.isEmpty()) {
				return;
			}
			list = new ArrayList<Image>(pending);
			pending.clear();
		}
		synchronized (images) {
			for (Image img : list) {
				if (!images.containsValue(img) && !registered.contains(img)) {
					img.dispose();
				}
			}
		}
	}

	// ------------------------------------------------------------------ debug

	public static void printImageCache() {
		synchronized (images) {
			for (Map.Entry<String, Image> e : images.entrySet()) {
				Log.d(TAG, e.getKey() + " group " + e.getValue().group + " " + e.getValue().width + "x" + e.getValue().height);
			}
			Log.d(TAG, images.size() + " pictures, " + registered.size() + " registered, " + pending.size() + " to free");
		}
	}

	public static void printTextureCache() {
		int n = 0;
		synchronized (images) {
			for (Image img : images.values()) {
				if (img.textureId != 0) {
					Log.d(TAG, "texture " + img.textureId + " " + img.path);
					n++;
				}
			}
		}
		Log.d(TAG, n + " textures");
	}

	public static void printAvCache() {
		Animation2.printCache();
	}
}
