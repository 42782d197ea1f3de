package com.eldato.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.eldato.engine.GameUtil;
import com.eldato.engine.TaskExecutor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws on GL10 in screen pixels (x right, y down; the view sets that projection, see setupView):
 * pictures with a transform, alpha, scale and rotation, filled and outlined shapes, and text
 * (drawn by a Paint into a picture that is kept for the next frames). A clip rectangle limits all
 * drawing. Anchors: LEFT 4, HCENTER 1, RIGHT 8 with TOP 16, VCENTER 2, BOTTOM 32 (20 is top left,
 * 3 the centre).
 *
 * One Graphics serves every caller; each accessor takes the GL of the frame being drawn.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;

	/** The game's screen size in its own pixels (the start sets it from the view). */
	static int screenWidth = 800;
	static int screenHeight = 480;
	/** The surface size in device pixels (the clip is set in those). */
	static int surfaceWidth = 800;
	static int surfaceHeight = 480;

	private static final Graphics INSTANCE = new Graphics();

	/** The resource group that textures made through Graphics go to. */
	static int resourceGroup = 0;

	GL10 gl;

	/** Where the origin has been moved to (translate), so that off-screen draws are still told apart. */
	int originX;
	int originY;

	/** The clip in screen pixels, or null for none. */
	int[] clip;
	boolean blend = true;
	/** Whether text pictures are kept for the next frames (off: made for one draw and freed). */
	boolean textCacheOn = true;

	private final FloatBuffer vertices = floats(8);
	private final FloatBuffer texCoords = floats(8);

	/** Text pictures by (text, colours, size), the least recently drawn dropped past the limit. */
	final LinkedHashMap<String, Image> textCache = new LinkedHashMap<String, Image>(64, 0.75f, true);
	static final int TEXT_CACHE_SIZE = 256;

	Graphics() {
	}

	private static FloatBuffer floats(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	// ------------------------------------------------------------------ screen and view

	/** Sets the game's screen size (the start calls this when the view is sized). */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		surfaceWidth = width;
		surfaceHeight = height;
	}

	/**
	 * Prepares gl for the engine's drawing on a surface of the given size, showing the game's
	 * screen (setScreenSize) on it: viewport, a y-down projection in screen pixels, textures and
	 * premultiplied-alpha blending on.
	 */
	public static void setupView(GL10 gl, int surfaceW, int surfaceH) {
		surfaceWidth = surfaceW;
		surfaceHeight = surfaceH;
		gl.glViewport(0, 0, surfaceW, surfaceH);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, screenWidth, screenHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		get(gl).clearClip(gl);
	}

	public static int getScreenWidth() { return screenWidth; }
	public static int getScreenHeight() { return screenHeight; }
	public static int screenWidth() { return screenWidth; }
	public static int screenHeight() { return screenHeight; }
	public static int getWidth() { return screenWidth; }
	public static int getHeight() { return screenHeight; }
	public static int getViewWidth() { return screenWidth; }
	public static int getViewHeight() { return screenHeight; }
	public static int getDisplayWidth() { return screenWidth; }
	public static int getDisplayHeight() { return screenHeight; }

	/** The Graphics for the frame being drawn on gl (runs the tasks queued for the GL thread and frees the textures that releases left). */
	public static Graphics get(GL10 gl) {
		if (gl != null && INSTANCE.gl != gl) {
			INSTANCE.gl = gl;
		}
		if (gl != null) {
			TaskExecutor.runPending();
			ImageLoader.flush();
		}
		return INSTANCE;
	}

	public static Graphics getInstance(GL10 gl) { return get(gl); }
	public static Graphics getGraphics(GL10 gl) { return get(gl); }
	public static Graphics of(GL10 gl) { return get(gl); }
	public static Graphics from(GL10 gl) { return get(gl); }
	public static Graphics forGl(GL10 gl) { return get(gl); }
	public static Graphics create(GL10 gl) { return get(gl); }
	public static Graphics createGraphics(GL10 gl) { return get(gl); }
	public static Graphics getRenderer(GL10 gl) { return get(gl); }
	public static Graphics getBatch(GL10 gl) { return get(gl); }
	public static Graphics getTextHelper(GL10 gl) { return get(gl); }
	public static Graphics getUtil(GL10 gl) { return get(gl); }
	public static Graphics getTextRenderer(GL10 gl) { return get(gl); }
	public static Graphics getTextDrawer(GL10 gl) { return get(gl); }
	public static Graphics getPainter(GL10 gl) { return get(gl); }
	public static Graphics getFont(GL10 gl) { return get(gl); }

	// ------------------------------------------------------------------ pictures made from bitmaps

	/** A picture of a Bitmap, kept in the current resource group. */
	public static Image createImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return ImageLoader.bind(new Image(bitmap), resourceGroup);
	}

	public static Image fromBitmap(Bitmap bitmap) { return createImage(bitmap); }
	public static Image createTexture(Bitmap bitmap) { return createImage(bitmap); }
	public static Image create(Bitmap bitmap) { return createImage(bitmap); }

	/** The group that pictures made from bitmaps go to, until the next call. */
	public static void setResourceGroup(int group) {
		resourceGroup = group;
	}

	public static void releaseGroup(int group) { ImageLoader.releaseGroup(group); }
	public static void releaseLayer(int group) { ImageLoader.releaseGroup(group); }
	public static void release(int group) { ImageLoader.releaseGroup(group); }

	/**
	 * A picture of text in paint's size: fill colour color, with an outline of outlineWidth pixels
	 * in outlineColor (none when 0), at alpha (0..255), kept in group (released with it).
	 */
	public static Image createTextImage(String text, int color, int outlineColor, int outlineWidth, int alpha,
			Paint paint, int group) {
		Image img = textPicture(text, color, outlineColor, outlineWidth, alpha, paint);
		return img == null ? null : ImageLoader.bind(img, group);
	}

	/** A picture of text in paint's colour and size, kept in group. */
	public static Image createTextImage(String text, Paint paint, int group) {
		if (paint == null) {
			return null;
		}
		return createTextImage(text, paint.getColor(), 0, 0, paint.getAlpha(), paint, group);
	}

	static Image textPicture(String text, int color, int outlineColor, int outlineWidth, int alpha, Paint paint) {
		if (text == null || paint == null) {
			return null;
		}
		Paint p = new Paint(paint);
		p.setAntiAlias(true);
		Paint.FontMetrics fm = p.getFontMetrics();
		int pad = Math.max(0, outlineWidth);
		int w = Math.max(1, (int) Math.ceil(p.measureText(text)) + 2 * pad);
		int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent) + 2 * pad);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		float baseline = pad - fm.ascent;
		if (outlineWidth > 0) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(outlineWidth * 2);
			p.setColor(outlineColor);
			p.setAlpha(alpha);
			c.drawText(text, pad, baseline, p);
		}
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		p.setAlpha(alpha);
		c.drawText(text, pad, baseline, p);
		return new Image(bmp);
	}

	/** The kept picture of text (made on first use). */
	Image textImage(String text, int color, int outlineColor, int outlineWidth, Paint paint) {
		String key = text + '\u0000' + color + ',' + outlineColor + ',' + outlineWidth + ',' + paint.getTextSize() + ','
				+ paint.isFakeBoldText() + ',' + paint.getTextSkewX() + ',' + paint.isUnderlineText() + ','
				+ paint.getTypeface();
		Image img = textCache.get(key);
		if (img == null) {
			img = textPicture(text, color, outlineColor, outlineWidth, color >>> 24, paint);
			if (!textCacheOn) {
				return img;
			}
			textCache.put(key, img);
			if (textCache.size() > TEXT_CACHE_SIZE) {
				Iterator<Map.Entry<String, Image>> it = textCache.entrySet().iterator();
				Image old = it.next().getValue();
				it.remove();
				old.dispose();
			}
		}
		return img;
	}

	/** Frees the kept text pictures (the game lets its resources go). */
	public void clearTextCache() {
		for (Image img : textCache.values()) {
			img.dispose();
		}
		textCache.clear();
	}
	/** Whether text pictures are kept between frames. */
	public void setCacheEnabled(boolean on) {

		textCacheOn = on;
	}

	public void setBatching(boolean on) {
		setCacheEnabled(on);
	}

	// ------------------------------------------------------------------ clip

	/** Limits drawing to (x, y, w, h), replacing the clip before. */
	public void setClip(GL10 gl, int x, int y, int w, int h) {
		clip = clamp(x, y, w, h);
		applyClip(gl);
	}

	/** Limits drawing to the part of (x, y, w, h) that lies inside the clip before. */
	public void clipRect(GL10 gl, int x, int y, int w, int h) {
		int[] r = clamp(x, y, w, h);
		if (clip != null) {
			int x0 = Math.max(r[0], clip[0]);
			int y0 = Math.max(r[1], clip[1]);
			int x1 = Math.min(r[0] + r[2], clip[0] + clip[2]);
			int y1 = Math.min(r[1] + r[3], clip[1] + clip[3]);
			r = new int[] { x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0) };
		}
		clip = r;
		applyClip(gl);
	}

	/** (x, y, w, h) cut to the screen. */
	static int[] clamp(int x, int y, int w, int h) {
		int x0 = Math.max(0, x);
		int y0 = Math.max(0, y);
		int x1 = Math.min(screenWidth, x + Math.max(0, w));
		int y1 = Math.min(screenHeight, y + Math.max(0, h));
		return new int[] { x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0) };
	}

	/** The clip as {x, y, w, h} in screen pixels, or null when drawing isn't limited. */
	public int[] getClip() {
		return clip == null ? null : clip.clone();
	}

	private void applyClip(GL10 gl) {
		if (gl == null) {
			return;
		}
		if (clip == null) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			return;
		}
		// GL's scissor box is in surface pixels, counted from the bottom.
		float sx = (float) surfaceWidth / screenWidth;
		float sy = (float) surfaceHeight / screenHeight;
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		gl.glScissor(Math.round(clip[0] * sx), Math.round(surfaceHeight - (clip[1] + clip[3]) * sy),
				Math.round(clip[2] * sx), Math.round(clip[3] * sy));
	}

	/** Removes the clip. */
	public void clearClip(GL10 gl) {
		clip = null;
		applyClip(gl);
	}

	public void resetClip(GL10 gl) { clearClip(gl); }
	public void endClip(GL10 gl) { clearClip(gl); }
	public void end(GL10 gl) { clearClip(gl); }
	public void flush(GL10 gl) { clearClip(gl); }
	public void release(GL10 gl) { clearClip(gl); }

	/** Limits drawing to (x, y, w, h) (as setClip): a progress bar shows the part that its picture then fills. */
	public void clip(GL10 gl, int x, int y, int w, int h) { setClip(gl, x, y, w, h); }
	public void drawProgress(GL10 gl, int x, int y, int w, int h) { setClip(gl, x, y, w, h); }
	public void fillRect(GL10 gl, int x, int y, int w, int h) { setClip(gl, x, y, w, h); }
	public void drawRect(GL10 gl, int x, int y, int w, int h) { setClip(gl, x, y, w, h); }

	// ------------------------------------------------------------------ state

	/** Turns alpha blending on or off for the next draws. */
	public void setBlendEnabled(boolean on) {
		blend = on;
		if (gl != null) {
			if (on) {
				gl.glEnable(GL10.GL_BLEND);
			} else {
				gl.glDisable(GL10.GL_BLEND);
			}
		}
	}

	public void setBlend(boolean on) { setBlendEnabled(on); }

	/** Moves the origin of the next draws by (dx, dy). */
	public void translate(GL10 gl, int dx, int dy) {
		originX += dx;
		originY += dy;
		gl.glTranslatef(dx, dy, 0);
	}

	// ------------------------------------------------------------------ pictures

	/** Whether a box lies wholly outside the screen (such draws are skipped while Image clipping is on). */
	boolean offScreen(float x, float y, float w, float h) {
		x += originX;
		y += originY;
		return x + w <= 0 || y + h <= 0 || x >= screenWidth || y >= screenHeight;
	}

	/**
	 * Draws the part (sx, sy, sw, sh) of img, turned by transform, with its anchor at (x, y),
	 * at alpha 0..255, scaled by (scaleX, scaleY) and rotated by degrees (clockwise) around (x, y).
	 */
	public void drawImage(GL10 gl, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor,
			int alpha, double scaleX, double scaleY, double degrees) {
		if (img == null || gl == null || alpha <= 0 || sw <= 0 || sh <= 0) {
			return;
		}
		boolean swap = transform >= TRANS_MIRROR_ROT270;
		float w = (float) ((swap ? sh : sw) * scaleX);
		float h = (float) ((swap ? sw : sh) * scaleY);
		float left = anchorX(0, w, anchor);
		float top = anchorY(0, h, anchor);
		if (Image.clipping && degrees == 0 && offScreen(x + left, y + top, w, h)) {
			return;
		}
		if (!img.bind(gl)) {
			return;
		}
		float u0 = (float) sx / img.textureWidth;
		float v0 = (float) sy / img.textureHeight;
		float u1 = (float) (sx + sw) / img.textureWidth;
		float v1 = (float) (sy + sh) / img.textureHeight;
		float[] uv = texCoords(transform, u0, v0, u1, v1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		float a = Math.min(255, alpha) / 255f;
		gl.glColor4f(a, a, a, a);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		if (degrees != 0) {
			gl.glRotatef((float) degrees, 0, 0, 1);
		}
		quad(gl, left, top, w, h, uv);
		gl.glPopMatrix();
		gl.glColor4f(1, 1, 1, 1);
	}

	/** Texture corners (top left, top right, bottom left, bottom right) of a transform. */
	static float[] texCoords(int transform, float u0, float v0, float u1, float v1) {
		switch (transform) {
		case TRANS_MIRROR:
			return new float[] { u1, v0, u0, v0, u1, v1, u0, v1 };
		case TRANS_ROT180:
			return new float[] { u1, v1, u0, v1, u1, v0, u0, v0 };
		case TRANS_MIRROR_ROT180:
			return new float[] { u0, v1, u1, v1, u0, v0, u1, v0 };
		case TRANS_ROT90:
			return new float[] { u0, v1, u0, v0, u1, v1, u1, v0 };
		case TRANS_ROT270:
			return new float[] { u1, v0, u1, v1, u0, v0, u0, v1 };
		case TRANS_MIRROR_ROT270:
			return new float[] { u0, v0, u0, v1, u1, v0, u1, v1 };
		case TRANS_MIRROR_ROT90:
			return new float[] { u1, v1, u1, v0, u0, v1, u0, v0 };
		default:
			return new float[] { u0, v0, u1, v0, u0, v1, u1, v1 };
		}
	}

	private void quad(GL10 gl, float x, float y, float w, float h, float[] uv) {
		vertices.clear();
		vertices.put(new float[] { x, y, x + w, y, x, y + h, x + w, y + h });
		vertices.position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		if (uv != null) {
			texCoords.clear();
			texCoords.put(uv);
			texCoords.position(0);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		} else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	static float anchorX(float x, float w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - w;
		}
		return x;
	}

	static float anchorY(float y, float h, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - h;
		}
		return y;
	}

	// ------------------------------------------------------------------ shapes

	private void setColor(GL10 gl, int argb) {
		float a = (argb >>> 24) / 255f;
		// premultiplied, as the blend function expects
		gl.glColor4f(((argb >> 16) & 0xff) / 255f * a, ((argb >> 8) & 0xff) / 255f * a, (argb & 0xff) / 255f * a, a);
	}

	/** Fills (x, y, w, h) with an ARGB colour. */
	public void fillRect(GL10 gl, int x, int y, int w, int h, int argb) {
		if (gl == null || w <= 0 || h <= 0) {
			return;
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		setColor(gl, argb);
		quad(gl, x, y, w, h, null);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/** Draws a line of one pixel from (x1, y1) to (x2, y2). */
	public void drawLine(GL10 gl, int x1, int y1, int x2, int y2, int argb) {
		if (gl == null) {
			return;
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		setColor(gl, argb);
		vertices.clear();
		vertices.put(new float[] { x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f });
		vertices.position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/** Fills (x, y, w, h) with an ARGB colour, blended by its alpha when blend is on. */
	public void fillRect(GL10 gl, int x, int y, int w, int h, int argb, boolean blend) {
		withBlend(gl, blend);
		fillRect(gl, x, y, w, h, argb);
		withBlend(gl, this.blend);
	}

	/** Fills (x, y, w, h) with an ARGB colour given first, its corners rounded by radius pixels. */
	public void fillRect(GL10 gl, int argb, int x, int y, int w, int h, int radius) {
		fillRoundRect(gl, x, y, w, h, radius, argb, true, 1, radius);
	}

	/** Outlines (x, y, w, h) one pixel wide, blended by its alpha when blend is on. */
	public void drawRect(GL10 gl, int x, int y, int w, int h, int argb, boolean blend) {
		withBlend(gl, blend);
		drawRect(gl, x, y, w, h, argb);
		withBlend(gl, this.blend);
	}

	private static void withBlend(GL10 gl, boolean on) {
		if (gl == null) {
			return;
		}
		if (on) {
			gl.glEnable(GL10.GL_BLEND);
		} else {
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	/** Kept pictures of drawn shapes (round rectangles, circles) by their parameters. */
	final LinkedHashMap<String, Image> shapeCache = new LinkedHashMap<String, Image>(16, 0.75f, true);

	private Image shape(String key, int w, int h, int color, boolean filled, int lineWidth, float rx, float ry, boolean oval) {
		Image img = shapeCache.get(key);
		if (img == null) {
			Bitmap bmp = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(color);
			p.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
			p.setStrokeWidth(Math.max(1, lineWidth));
			float inset = filled ? 0 : Math.max(1, lineWidth) / 2f;
			android.graphics.RectF r = new android.graphics.RectF(inset, inset, w - inset, h - inset);
			if (oval) {
				new Canvas(bmp).drawOval(r, p);
			} else {
				new Canvas(bmp).drawRoundRect(r, rx, ry, p);
			}
			img = new Image(bmp);
			shapeCache.put(key, img);
			if (shapeCache.size() > 64) {
				Iterator<Map.Entry<String, Image>> it = shapeCache.entrySet().iterator();
				Image old = it.next().getValue();
				it.remove();
				old.dispose();
			}
		}
		return img;
	}

	/** A rectangle with corners of radius rx by ry, filled or outlined lineWidth wide. */
	public void fillRoundRect(GL10 gl, int x, int y, int w, int h, int rx, int argb, boolean filled, int lineWidth, int ry) {
		if (w <= 0 || h <= 0) {
			return;
		}
		Image img = shape("r" + w + "," + h + "," + rx + "," + ry + "," + argb + "," + filled + "," + lineWidth, w, h, argb,
				filled, lineWidth, rx, ry, false);
		drawImage(gl, img, 0, 0, w, h, TRANS_NONE, x, y, TOP | LEFT, 255, 1, 1, 0);
	}

	public void drawRoundRect(GL10 gl, int x, int y, int w, int h, int radius, int argb, boolean filled, int lineWidth) {
		fillRoundRect(gl, x, y, w, h, radius, argb, filled, lineWidth, radius);
	}

	public void drawPanel(GL10 gl, int x, int y, int w, int h, int radius, int argb, boolean filled, int lineWidth) {
		fillRoundRect(gl, x, y, w, h, radius, argb, filled, lineWidth, radius);
	}

	/** A circle of radius r around (cx, cy), filled or outlined lineWidth wide. */
	public void fillCircle(GL10 gl, int cx, int cy, int r, int argb, boolean filled, int lineWidth) {
		if (r <= 0) {
			return;
		}
		Image img = shape("c" + r + "," + argb + "," + filled + "," + lineWidth, 2 * r, 2 * r, argb, filled, lineWidth, 0, 0, true);
		drawImage(gl, img, 0, 0, 2 * r, 2 * r, TRANS_NONE, cx, cy, HCENTER | VCENTER, 255, 1, 1, 0);
	}

	/** Draws lines between the points {x1, y1, x2, y2, ...} taken in pairs, lineWidth wide. */
	public void drawLines(GL10 gl, float[] points, int argb, int lineWidth) {
		if (gl == null || points == null || points.length < 4) {
			return;
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		setColor(gl, argb);
		gl.glLineWidth(Math.max(1, lineWidth));
		FloatBuffer fb = floats(points.length);
		fb.put(points);
		fb.position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fb);
		gl.glDrawArrays(GL10.GL_LINES, 0, points.length / 2 / 2 * 2);
		gl.glLineWidth(1);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/** Outlines (x, y, w, h) one pixel wide. */
	public void drawRect(GL10 gl, int x, int y, int w, int h, int argb) {
		fillRect(gl, x, y, w, 1, argb);
		fillRect(gl, x, y + h - 1, w, 1, argb);
		fillRect(gl, x, y + 1, 1, h - 2, argb);
		fillRect(gl, x + w - 1, y + 1, 1, h - 2, argb);
	}

	// ------------------------------------------------------------------ text

	/** Draws text in paint's colour with its anchor at (x, y). */
	public void drawString(GL10 gl, String text, int x, int y, int anchor, Paint paint) {
		if (paint != null) {
			drawText(gl, text, x, y, paint.getColor(), 0, 0, anchor, paint, 255);
		}
	}

	/** Draws text in an ARGB colour, at the default text size, with its anchor at (x, y). */
	public void drawString(GL10 gl, String text, int x, int y, int anchor, int color) {
		drawText(gl, text, x, y, color, 0, 0, anchor, colorPaint, 255);
	}

	private final Paint colorPaint = GameUtil.createPaint(Paint.Style.FILL);

	public void drawText(GL10 gl, String text, int x, int y, int anchor, Paint paint) { drawString(gl, text, x, y, anchor, paint); }
	public void drawGlText(GL10 gl, String text, int x, int y, int anchor, Paint paint) { drawString(gl, text, x, y, anchor, paint); }

	/**
	 * Draws text in color with an outline of outlineWidth pixels in outlineColor (none when the
	 * width is 0), its anchor at (x, y), at alpha (0..255).
	 */
	public void drawText(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor,
			Paint paint, int alpha) {
		if (gl == null || paint == null || text == null || text.length() == 0 || alpha <= 0) {
			return;
		}
		Image img = textImage(text, color, outlineColor, outlineWidth, paint);
		if (img == null) {
			return;
		}
		int pad = Math.max(0, outlineWidth);
		drawImage(gl, img, 0, 0, img.width, img.height, TRANS_NONE, x + anchorPad(anchor, true) * pad,
				y + anchorPad(anchor, false) * pad, anchor, alpha, 1, 1, 0);
		if (!textCacheOn && !textCache.containsValue(img)) {
			img.dispose();
		}
	}

	public void drawText(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) {
		drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255);
	}

	public void drawString(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255); }
	public void drawOutlinedString(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255); }
	public void drawStyledString(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255); }
	public void drawBorderText(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255); }
	public void drawStrokedText(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255); }
	public void drawEffectString(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, 255); }
	public void drawFadeEffectString(GL10 gl, String text, int x, int y, int color, int outlineColor, int outlineWidth, int anchor, Paint paint, int alpha) { drawText(gl, text, x, y, color, outlineColor, outlineWidth, anchor, paint, alpha); }

	/** The same, with the paint before the anchor and the outline colour last. */
	public void drawString(GL10 gl, String text, int x, int y, int color, Paint paint, int anchor, int outlineColor) { drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255); }

	/** Draws text in color outlined one pixel in outlineColor, its anchor at (x, y). */
	public void drawText(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint paint) {
		drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255);
	}

	public void drawString(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255); }
	public void drawOutlinedString(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255); }
	public void drawOutlinedText(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255); }
	public void drawBorderString(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255); }
	public void drawGlText(GL10 gl, String text, int x, int y, int color, int outlineColor, int anchor, Paint paint) { drawText(gl, text, x, y, color, outlineColor, 1, anchor, paint, 255); }

	/** Draws text in color over a copy in shadowColor one pixel down and right. */
	public void drawTextShadow(GL10 gl, String text, int x, int y, int color, int shadowColor, int anchor, Paint paint) {
		drawText(gl, text, x + 1, y + 1, shadowColor, 0, 0, anchor, paint, 255);
		drawText(gl, text, x, y, color, 0, 0, anchor, paint, 255);
	}

	/** Keeps the text itself (not its outline) at the anchor point: -1, 0 or 1 outline widths. */
	private static int anchorPad(int anchor, boolean horizontal) {
		if (horizontal) {
			return (anchor & HCENTER) != 0 ? 0 : (anchor & RIGHT) != 0 ? 1 : -1;
		}
		return (anchor & VCENTER) != 0 ? 0 : (anchor & BOTTOM) != 0 ? 1 : -1;
	}

	/**
	 * Draws value with the digit glyphs of a strip (glyph d at d * digitWidth), spacing pixels
	 * between digits, the number's box anchored at (x, y), at alpha. A tint that carries an alpha
	 * byte colours the digits; a small style value (no alpha byte) leaves them as drawn.
	 */
	public void drawNumber(GL10 gl, int value, int x, int y, Image digits, int digitWidth, int digitHeight, int spacing,
			int tint, int anchor, int alpha) {
		if (digits == null || gl == null || digitWidth <= 0) {
			return;
		}
		String s = Integer.toString(Math.abs(value));
		int w = s.length() * digitWidth + (s.length() - 1) * spacing;
		int left = (int) anchorX(x, w, anchor);
		int top = (int) anchorY(y, digitHeight, anchor);
		boolean tinted = (tint >>> 24) != 0;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			if (tinted) {
				drawTinted(gl, digits, d * digitWidth, 0, digitWidth, digitHeight, left + i * (digitWidth + spacing), top, tint, alpha);
			} else {
				drawImage(gl, digits, d * digitWidth, 0, digitWidth, digitHeight, TRANS_NONE, left + i * (digitWidth + spacing), top,
						TOP | LEFT, alpha, 1, 1, 0);
			}
		}
	}

	public void drawNumber(GL10 gl, int value, int x, int y, Image digits, int digitWidth, int digitHeight, int spacing,
			int tint, int anchor) {
		drawNumber(gl, value, x, y, digits, digitWidth, digitHeight, spacing, tint, anchor, 255);
	}

	private void drawTinted(GL10 gl, Image img, int sx, int sy, int sw, int sh, int x, int y, int tint, int alpha) {
		if (!img.bind(gl)) {
			return;
		}
		float a = Math.min(255, alpha) / 255f;
		float[] uv = texCoords(TRANS_NONE, (float) sx / img.textureWidth, (float) sy / img.textureHeight,
				(float) (sx + sw) / img.textureWidth, (float) (sy + sh) / img.textureHeight);
		gl.glColor4f(((tint >> 16) & 0xff) / 255f * a, ((tint >> 8) & 0xff) / 255f * a, (tint & 0xff) / 255f * a, a);
		quad(gl, x, y, sw, sh, uv);
		gl.glColor4f(1, 1, 1, 1);
	}

	/** The width of text in paint (as drawn). */
	static int textWidth(Paint paint, String text) {
		return GameUtil.getTextWidth(paint, text);
	}
}
