package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

/**
 * Runs the script of a city or copy event (CityEvent), one command a row, while the scene shows
 * it (shown) and takes no player input (locked). A command that takes time starts it and waits:
 * whatever it started ends by posting an event to this walker (postEvent, sendEvent, onEvent or
 * setMode, all the same: type 2 when a sprite or a scene effect is done, 0 when the camera or the
 * screen bars are), and the next row runs on the next update.
 *
 * Rows (an npc is an EventNpc by its role id; facing and direction as EventNpc takes them):
 * "walk" npc distance facing; "move" npc distance direction; "path" npc x y action facing;
 * "act" npc action repeat; "appear" npc x y state [flip]; "disappear" npc mode; "face" npc
 * facing; "talk" line…; "wait" ms. An unknown row is skipped.
 */
public class PathWalker {
	static final String logTag = PathWalker.class.getSimpleName() + " ";

	/** What the event's talk lines are laid out in: as wide as the screen less 40. */
	public static class ChatBox {
		public int width;
	}

	public boolean shown;
	public boolean locked;
	public final ChatBox chatBox = new ChatBox();
	/** The map area {x, y, w, h} and mode that the event's camera keeps to (setBounds). */
	int[] bounds;
	private CityEvent event;
	private int row;
	private boolean waiting;
	private long waitUntil;

	public PathWalker() {
		chatBox.width = Graphics.getWidth() - 40;
	}

	/** Starts event from its first row. */
	public void setPath(CityEvent event) {
		this.event = event;
		this.row = 0;
		this.waiting = false;
		this.waitUntil = 0L;
		boolean running = event != null && event.script != null && event.script.length > 0;
		shown = running;
		locked = running;
		DebugLog.verboseCall(logTag, "setPath", "事件=" + event);
	}

	public void setBounds(int x, int y, int w, int h, int mode) {
		bounds = new int[] { x, y, w, h, mode };
	}

	/** What was waited for is done: the next row runs on the next update. */
	public void postEvent(int type, int code) {
		DebugLog.verboseCall(logTag, "postEvent", "type=" + type + ",code=" + code + ",waiting=" + waiting);
		if (waiting && waitUntil == 0L) {
			waiting = false;
			row++;
		}
	}

	public void sendEvent(int type, int code) {
		postEvent(type, code);
	}

	public void onEvent(int type, int code) {
		postEvent(type, code);
	}

	public void setMode(int type, int code) {
		postEvent(type, code);
	}

	/** Runs rows until one waits or the script ends; an ended looping event starts again. */
	public void update() {
		if (event == null || event.script == null) {
			return;
		}
		if (waiting && waitUntil > 0L && System.currentTimeMillis() >= waitUntil) {
			waiting = false;
			waitUntil = 0L;
			row++;
		}
		while (!waiting && row < event.script.length) {
			if (!run(event.script[row])) {
				row++;
			}
		}
		if (!waiting && row >= event.script.length) {
			if (event.loop) {
				setPath(event);
			} else {
				event = null;
				shown = false;
				locked = false;
			}
		}
	}

	private static int arg(String[] r, int i) {
		return i < r.length ? GameUtil.parseInt(r[i]) : 0;
	}

	/** Starts row r; true when it waits for its end. */
	private boolean run(String[] r) {
		if (r == null || r.length == 0) {
			return false;
		}
		String cmd = r[0].trim();
		DebugLog.verboseCall(logTag, "run", "命令=" + cmd);
		if (cmd.equals("wait")) {
			waiting = true;
			waitUntil = System.currentTimeMillis() + arg(r, 1);
			return true;
		}
		if (cmd.equals("talk")) {
			CityScene.getInstance().parseChatScript(r, 1);
			return false;
		}
		EventNpc npc = (EventNpc) CityScene.getInstance().findPlayerAt(arg(r, 1), 4);
		if (npc == null) {
			return false;
		}
		if (cmd.equals("walk")) {
			npc.startWalk(arg(r, 2), (byte) arg(r, 3));
		} else if (cmd.equals("move")) {
			npc.startMove(arg(r, 2), (byte) arg(r, 3));
		} else if (cmd.equals("path")) {
			npc.findPath(arg(r, 2), arg(r, 3), arg(r, 4), (byte) arg(r, 5));
			if (npc.path == null) {
				return false;
			}
		} else if (cmd.equals("act")) {
			npc.restoreActId = (byte) npc.getAction();
			npc.repeatCount = arg(r, 3);
			npc.setAction(arg(r, 2));
			npc.actState = 1;
			npc.actionPending = true;
		} else if (cmd.equals("appear")) {
			npc.appearX = arg(r, 2);
			npc.appearY = arg(r, 3);
			npc.appearState = (byte) arg(r, 4);
			npc.appearFlip = arg(r, 5) == 1;
			if (npc.appearState == 3) {
				npc.startFadeIn();
			}
			npc.appearing = true;
		} else if (cmd.equals("disappear")) {
			if (arg(r, 2) == 3) {
				npc.showImmediately();
			}
			npc.startDisappear(arg(r, 2));
		} else if (cmd.equals("face")) {
			npc.setFacing((byte) arg(r, 2));
			return false;
		} else {
			return false;
		}
		npc.drawsItself = true;
		waiting = true;
		waitUntil = 0L;
		return true;
	}
}
