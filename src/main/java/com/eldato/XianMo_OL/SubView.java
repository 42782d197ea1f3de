package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.UI.Widget;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

/**
 * The big map: the cities of one world region as markers, the player's city and the route target
 * marked. A tap on a city hands its id to the listener, which travels there. The world table
 * /data/world.txt (rows between "data:" and "dataEnd", tab separated) holds: region id, name,
 * the picture of its card in the world choice (BigMapChoiceItem), its city ids "1,2,3" and each
 * city's marker "x,y|x,y" on a 800x480 map. The server sends the regions that are open
 * (setWorldData).
 */
public class SubView extends Widget {
	static final String logTag = SubView.class.getSimpleName() + " ";
	private static String[][] regions;
	/** Open regions as the server sent them, rows {id, name, picture}, or null. */
	private static String[][] worldInfo;
	/** The task accepted last, named on the map until another comes. */
	private static String taskTip;

	private final int width;
	private final int height;
	private final int region;
	private final int from;
	private final int to;
	private final int current;
	private final ActionCallback listener;
	private final Paint paint;
	private int[] cityIds;
	private int[][] markers;
	private int blink;

	private static void loadTable() {
		if (regions == null) {
			regions = GameUtil.parseTable(GameUtil.readResource("/data/world.txt"), "data:", "dataEnd", null, "\t");
		}
	}

	/** The open regions, from the login data. */
	public static void setWorldData(String[][] info, int state) {
		worldInfo = info;
	}

	/** The regions to choose from, each [id, name, picture]: the open ones, else all. */
	public static JSONArray getWorldList() {
		loadTable();
		JSONArray list = new JSONArray();
		String[][] rows = worldInfo != null ? worldInfo : regions;
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i] != null && rows[i].length >= 3) {
				JSONArray entry = new JSONArray();
				entry.put(GameUtil.parseInt(rows[i][0]));
				entry.put(rows[i][1]);
				entry.put(rows[i][2]);
				list.put(entry);
			}
		}
		return list;
	}

	public static JSONArray getInfoArray() {
		return getWorldList();
	}

	private static int[] citiesOf(String[] row) {
		String[] ids = row.length > 3 ? GameUtil.split(row[3], ",") : null;
		int[] result = new int[ids == null ? 0 : ids.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = GameUtil.parseInt(ids[i]);
		}
		return result;
	}

	/** The region that holds city cityId, or 0 when no region does. */
	public static int getRegionIndex(int cityId) {
		loadTable();
		for (int i = 0; regions != null && i < regions.length; i++) {
			int[] cities = citiesOf(regions[i]);
			for (int j = 0; j < cities.length; j++) {
				if (cities[j] == cityId) {
					return GameUtil.parseInt(regions[i][0]);
				}
			}
		}
		return 0;
	}

	/** Where city cityId stands among the cities of its region, or -1. */
	public static int toMapIndex(int cityId) {
		loadTable();
		for (int i = 0; regions != null && i < regions.length; i++) {
			int[] cities = citiesOf(regions[i]);
			for (int j = 0; j < cities.length; j++) {
				if (cities[j] == cityId) {
					return j;
				}
			}
		}
		return -1;
	}

	public static void showTaskTip(Task task) {
		taskTip = task == null ? null : task.name;
	}

	public SubView(Context context, int width, int height, int region, int from, int to, int current, ActionCallback listener) {
		super(context);
		this.width = width;
		this.height = height;
		this.region = region;
		this.from = from;
		this.to = to;
		this.current = current;
		this.listener = listener;
		paint = GameUtil.createPaint(Paint.Style.FILL, 18);
		loadTable();
		for (int i = 0; regions != null && i < regions.length; i++) {
			if (GameUtil.parseInt(regions[i][0]) == region) {
				cityIds = citiesOf(regions[i]);
				String[] points = regions[i].length > 4 ? GameUtil.split(regions[i][4], "|") : null;
				markers = new int[cityIds.length][];
				for (int j = 0; j < cityIds.length; j++) {
					String[] xy = points != null && j < points.length ? GameUtil.split(points[j], ",") : null;
					// Markers are given on an 800x480 map and scaled to the view.
					markers[j] = xy == null || xy.length < 2 ? new int[] { (j + 1) * width / (cityIds.length + 1), height / 2 }
							: new int[] { GameUtil.parseInt(xy[0]) * width / 800, GameUtil.parseInt(xy[1]) * height / 480 };
				}
			}
		}
		DebugLog.verboseCall(logTag, "SubView", "区域=" + region + ",城市数=" + (cityIds == null ? 0 : cityIds.length));
	}

	/** The big map without a route target. */
	public SubView(Context context, int width, int height, int region, int from, int current, ActionCallback listener) {
		this(context, width, height, region, from, 0, current, listener);
	}

	/** Called once a frame: the route target blinks. */
	public void update() {
		blink = (blink + 1) % 20;
	}

	@Override
	public void draw(GL10 gl) {
		Graphics g = Graphics.get(gl);
		g.fillRect(gl, 0, 0, width, height, 0xff2a3a28);
		paint.setColor(0xffffffff);
		g.drawString(gl, "大地图", width / 2, 10, 17, paint);
		for (int i = 0; cityIds != null && i < cityIds.length; i++) {
			int color = cityIds[i] == current ? 0xffe0c040 : 0xff6080c0;
			if (cityIds[i] == to && to != from && blink < 10) {
				color = 0xffe04040;
			}
			g.fillRect(gl, markers[i][0] - 12, markers[i][1] - 12, 24, 24, color);
			g.drawString(gl, CityData.getName(cityIds[i]), markers[i][0], markers[i][1] + 16, 17, paint);
		}
		if (taskTip != null) {
			g.drawString(gl, "任务：" + taskTip, 10, height - 30, 20, paint);
		}
	}

	/** A tap on a city marker travels there; the map takes every touch while it shows. */
	@Override
	public boolean onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			for (int i = 0; cityIds != null && i < cityIds.length; i++) {
				if (Math.abs(x - markers[i][0]) <= 30 && Math.abs(y - markers[i][1]) <= 30) {
					DebugLog.verboseCall(logTag, "onTouch", "选择城市" + cityIds[i]);
					listener.onCallback(cityIds[i], null);
					break;
				}
			}
		}
		return true;
	}
}
