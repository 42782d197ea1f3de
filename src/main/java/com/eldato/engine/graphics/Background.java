package com.eldato.engine.graphics;

import com.eldato.engine.GameUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * A map picture drawn in the viewport's part: a map file (.map) of the game's data form,
 *
 * <pre>
 * pics:map_0.png,map_1.png      the tile pictures (in the map's folder)
 * size:1600,480                 map width, height in pixels
 * tile:200,240                  tile width, height
 * cells:                        per tile row, the picture of each tile (commas; -1 none)
 * 0,1,2,3,4,5,6,7
 * end
 * areas:                        id, x, y, w, h: boxes of the map (area 2 is where players walk)
 * 2	100	300	1500	140
 * end
 * </pre>
 *
 * Without cells the pictures stand left to right in one row.
 */
public class Background {

	String path;
	String text;
	String[] picFiles;
	Image[] pics;
	int width;
	int height;
	int tileWidth;
	int tileHeight;
	int[][] cells;
	boolean cached = true;
	final Viewport viewport = new Viewport();

	/** Reads a map file; false when it is missing. */
	public boolean load(String path) {
		this.path = path;
		text = GameUtil.readText(path);
		if (text == null) {
			return false;
		}
		int[] size = GameUtil.getIntArray(text, "size");
		int[] tile = GameUtil.getIntArray(text, "tile");
		String[][] rows = GameUtil.parseSection(text, "cells:", "end", null, null);
		cells = rows == null ? null : new int[rows.length][];
		for (int r = 0; rows != null && r < rows.length; r++) {
			cells[r] = GameUtil.splitInts(rows[r][0], ",");
		}
		width = size != null && size.length > 1 ? size[0] : 0;
		height = size != null && size.length > 1 ? size[1] : 0;
		tileWidth = tile != null && tile.length > 1 ? tile[0] : 0;
		tileHeight = tile != null && tile.length > 1 ? tile[1] : 0;
		return true;
	}

	/** Loads the pictures listed under key into group. */
	public void setImageSource(String key, int group) {
		if (text == null) {
			return;
		}
		picFiles = GameUtil.getStringArray(text, key);
		pics = new Image[picFiles == null ? 0 : picFiles.length];
		int slash = path.lastIndexOf('/');
		String folder = slash < 0 ? "" : path.substring(0, slash + 1);
		int rowWidth = 0;
		int rowHeight = 0;
		for (int i = 0; i < pics.length; i++) {
			pics[i] = ImageLoader.load(folder + picFiles[i], group);
			if (pics[i] != null) {
				rowWidth += pics[i].getWidth();
				rowHeight = Math.max(rowHeight, pics[i].getHeight());
			}
		}
		if (width == 0 && height == 0 && cells == null) {
			width = rowWidth;
			height = rowHeight;
		}
	}

	/** Whether the map keeps its pictures between screens (false frees them with its group's release only). */
	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/** Shows the part of the map from (x, y), w by h. */
	public void setViewport(int x, int y, int w, int h) {
		viewport.set(x, y, w, h);
	}

	/** The map's width in pixels (a short, as the map boxes that use it). */
	public short getWidth() {
		return (short) width;
	}

	public short getHeight() {
		return (short) height;
	}

	/** The box {x, y, w, h} of an area, or null when the map has none of that id. */
	public short[] getArea(int id) {
		String[][] rows = GameUtil.parseSection(text, "areas:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i].length >= 5 && GameUtil.parseInt(rows[i][0]) == id) {
				return new short[] { GameUtil.parseShort(rows[i][1]), GameUtil.parseShort(rows[i][2]),
						GameUtil.parseShort(rows[i][3]), GameUtil.parseShort(rows[i][4]) };
			}
		}
		return null;
	}

	public void draw(GL10 gl) {
		draw(gl, 0, 0);
	}

	/** Draws the viewport's part with its top left at (sx, sy) on the screen. */
	public void draw(GL10 gl, int sx, int sy) {
		if (pics == null || gl == null) {
			return;
		}
		Graphics g = Graphics.get(gl);
		int[] before = g.getClip();
		g.clipRect(gl, sx, sy, viewport.width, viewport.height);
		int ox = sx - viewport.x;
		int oy = sy - viewport.y;
		if (cells != null && tileWidth > 0 && tileHeight > 0) {
			for (int r = 0; r < cells.length; r++) {
				for (int c = 0; cells[r] != null && c < cells[r].length; c++) {
					int p = cells[r][c];
					if (p >= 0 && p < pics.length && pics[p] != null) {
						pics[p].draw(gl, ox + c * tileWidth, oy + r * tileHeight, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		} else {
			int x = ox;
			for (Image img : pics) {
				if (img != null) {
					img.draw(gl, x, oy, Graphics.TOP | Graphics.LEFT);
					x += img.getWidth();
				}
			}
		}
		if (before == null) {
			g.clearClip(gl);
		} else {
			g.setClip(gl, before[0], before[1], before[2], before[3]);
		}
	}
}
