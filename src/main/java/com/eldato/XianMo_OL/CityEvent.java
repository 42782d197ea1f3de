package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * A scripted event of a city or a copy, as its event file holds it (between "eventN:" and
 * "eventNEnd"): its id, name and type, the map area {x, y, w, h} that starts it, whether it starts
 * by itself (auto), repeats (loop) or may run at all (enabled), where the view goes first (expand:
 * "x,y[,alpha]") and its script, one command a row.
 */
public class CityEvent {
	public short id;
	public String name;
	public byte type;
	public short[] area;
	public boolean auto;
	public boolean loop;
	public boolean enabled;
	public String[][] script;
	public String expand;

	/** Reads event n (from 1) of an event file's text, or null when the text lacks it. */
	static CityEvent parse(String text, int n) {
		String body = text == null ? null : GameUtil.between(text, "event" + n + ":", "event" + n + "End");
		if (body == null) {
			return null;
		}
		CityEvent event = new CityEvent();
		event.id = GameUtil.getShort(body, "id");
		event.type = GameUtil.getByte(body, "type");
		event.name = GameUtil.getString(body, "name");
		event.area = GameUtil.getShortArray(body, "area");
		event.auto = GameUtil.getBoolean(body, "auto");
		event.loop = GameUtil.getBoolean(body, "loop");
		event.enabled = GameUtil.getBoolean(body, "enable");
		event.expand = GameUtil.getString(body, "expand");
		event.script = GameUtil.getTable(body, "script:", "scriptEnd", null);
		return event;
	}

	@Override
	public String toString() {
		return "CityEvent[" + id + "," + name + ",type=" + type + "]";
	}
}
