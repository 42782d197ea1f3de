package com.eldato.XianMo_OL;

import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * An actor on a city or boss map: a role, a pet, an NPC, an event NPC or a monster. The
 * LayerManager holds it as a Sprite with kind 1; the scene finds it by its id and the kind of actor
 * it is (3 an NPC, 4 an event NPC, 5 a monster, 6 another player, 7 a pet). It faces a direction
 * (0 down, 1 up, 2 left, 3 right), walks toward a target at its speed, and carries a task icon
 * over its head.
 */
public class ButtonGroup extends Sprite {

	/** The kind the LayerManager's sprites of this class carry. */
	public static final int ACTOR = 1;

	public int id;
	/** The order it was made in on the map (CityScene.nextSerial()). */
	public int serial;
	/** The map layer it is drawn on. */
	public int layer;
	public String name;
	public String title;
	/** Its place under the name the event and boss code use; setPosition and drawing keep it and x/y together. */
	public short posX;
	public short posY;
	/** Where it walks to. */
	public int targetX;
	public int targetY;
	/** Where the boss screens last sent it ({x, y}). */
	public short[] target = new short[2];
	public short[] pos = new short[2];
	public byte direction;
	public boolean moving;
	public boolean walking;
	public boolean pathing;
	public boolean hidden;
	/** Milliseconds: when it last moved, when it may move next, and the wait between moves. */
	public long lastMoveTime;
	public long nextMoveTime;
	public long nextTime;
	public long moveInterval;
	/** The way found by PathFinder, one {x, y} a step, and the step it is at. */
	public short[][] path;
	public int pathIndex;
	public boolean pathReady;
	/** The action and facing it takes when it reaches the end of its way. */
	public byte pendingAction;
	public byte pendingFacing;
	/** 1 while a one-off action plays. */
	public int actState;
	public int initMode;
	public String npcName;
	public String bodyPath;
	public String headPath;
	public Image headImage;
	/** Its body: the same animation as Sprite.animation, under the names its users read. */
	public Animation2 bodyAnim;
	public Animation2 anim;
	public int bodyHeight = 100;
	/** The icon over its head (a task or a gift to fetch), drawn as an animation or a picture. */
	public Animation2 taskIcon;
	public Image taskIconImage;
	private byte category;
	private int speed = 4;
	/** The place both names held when they were last brought together. */
	private short syncedX;
	private short syncedY;

	public ButtonGroup() {
		kind = ACTOR;
	}

	@Override
	public void setAnimation(Animation2 animation) {
		super.setAnimation(animation);
		bodyAnim = animation;
		anim = animation;
		if (animation != null) {
			short[] box = animation.getBounds(0, 0);
			if (box != null && box[3] > 0) {
				bodyHeight = box[3];
			}
		}
	}

	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		posX = (short) x;
		posY = (short) y;
		syncedX = posX;
		syncedY = posY;
	}

	/** Brings x/y and posX/posY together: the pair written since the last call wins. */
	public void syncPosition() {
		if (posX != syncedX || posY != syncedY) {
			x = posX;
			y = posY;
		} else {
			posX = (short) x;
			posY = (short) y;
		}
		syncedX = posX;
		syncedY = posY;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** Its number in its table (an NPC's npc id): its id. */
	public int getNumber() {
		return id;
	}

	public int getNpcNo() {
		return id;
	}

	/** The id the scene looks it up by (CityScene.findPlayerAt's first argument). */
	public int getCellX() {
		return id;
	}

	/** The kind of actor (CityScene.findPlayerAt's second argument). */
	public int getCellY() {
		return category;
	}

	public byte getKind() {
		return category;
	}

	public int getType() {
		return category;
	}

	public void setCategory(byte category) {
		this.category = category;
	}

	public void setState(int state) {
		this.category = (byte) state;
	}

	/** What it is, for the log: its id, kind, name and place. */
	public String getInfo() {
		return "id=" + id + ",kind=" + category + ",name=" + name + ",x=" + x + ",y=" + y;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The action its body plays. */
	public int getAction() {
		return animation == null ? 0 : animation.getAction();
	}

	public int getSpeed() {
		return speed;
	}

	public byte getFacing() {
		return direction;
	}

	public void setFacing(byte direction) {
		this.direction = direction;
	}

	public void setDirection(int direction) {
		this.direction = (byte) direction;
	}

	/** Whether it may move now: not hidden and its wait is over. */
	public boolean isMovable() {
		return visible && !hidden && System.currentTimeMillis() >= nextMoveTime;
	}

	/**
	 * Its box {x, y, w, h} on the map: the body frame's box placed at its foot, or a 50x100 box
	 * standing there when it has no frames. Mode 1 is the body; any other mode the same box.
	 */
	public short[] getCollisionBox(int mode) {
		syncPosition();
		short[] box = bodyAnim == null ? null : bodyAnim.getFrameRect(bodyAnim.getActionId(), 0);
		if (box == null) {
			return new short[] { (short) (x - 25), (short) (y - 100), 50, 100 };
		}
		return new short[] { (short) (x + box[0]), (short) (y + box[1]), box[2], box[3] };
	}

	public short[] getBounds(int mode) {
		return getCollisionBox(mode);
	}

	/**
	 * Sends it walking toward (tx, ty). side tells where the place lies from the sprite it walks
	 * up to (0 at or right of it, 1 left of it, -1 a plain walk): every form walks.
	 */
	public void moveTo(int tx, int ty, int side) {
		targetX = tx;
		targetY = ty;
		moving = true;
		pathing = true;
	}

	/** Whether it stands on the place it was sent to. */
	public boolean hasArrived() {
		return !moving && x == targetX && y == targetY;
	}

	/** Whether it has walked the whole of its way (or has none). */
	public boolean reachedTarget() {
		return path == null || pathIndex >= path.length;
	}

	/**
	 * Takes one step of its walk (at most its speed on each axis, never past the target), faces
	 * the way it goes, then draws.
	 */
	@Override
	public void draw(GL10 gl) {
		syncPosition();
		if (moving) {
			int dx = Math.max(-getSpeed(), Math.min(getSpeed(), targetX - x));
			int dy = Math.max(-getSpeed(), Math.min(getSpeed(), targetY - y));
			if (dx != 0) {
				direction = (byte) (dx < 0 ? 2 : 3);
			} else if (dy != 0) {
				direction = (byte) (dy < 0 ? 1 : 0);
			}
			x += dx;
			y += dy;
			if (x == targetX && y == targetY) {
				moving = false;
			}
			lastMoveTime = System.currentTimeMillis();
		}
		syncPosition();
		super.draw(gl);
		drawBody(gl);
	}

	/** Draws what stands over its body: its task icon. */
	public void drawBody(GL10 gl) {
		if (!visible) {
			return;
		}
		if (taskIcon != null) {
			taskIcon.draw(gl, x, y - bodyHeight - 10);
			taskIcon.nextFrame(true);
		} else if (taskIconImage != null) {
			taskIconImage.draw(gl, x, y - bodyHeight - 10, com.eldato.engine.graphics.Graphics.BOTTOM
					| com.eldato.engine.graphics.Graphics.HCENTER);
		}
	}
}
