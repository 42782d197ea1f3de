package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

/**
 * An NPC standing in a city, whom the player walks to and talks with. The NPC table
 * /data/npc.txt (rows between "data:" and "dataEnd", tab separated) holds: npc id, city id,
 * x, y, name, title, body animation, head image, talk text, options ("a|b"), option actions
 * ("1|2"), facing.
 */
public class NpcTask extends ButtonGroup {
	static final String logTag = NpcTask.class.getSimpleName() + " ";
	/** One entry a table row: the city, the npc id and its place {x, y}. */
	public static int[] cityIds;
	public static short[] npcIds;
	public static short[][] positions;
	private static String[][] rows;

	private final int npcId;
	private final int cityId;
	private final String[] row;

	/** Reads the NPC table once. */
	public static void loadTable() {
		if (rows == null) {
			String[][] table = GameUtil.parseTable(GameUtil.readResource("/data/npc.txt"), "data:", "dataEnd", null, "\t");
			if (table != null) {
				rows = table;
				cityIds = new int[table.length];
				npcIds = new short[table.length];
				positions = new short[table.length][];
				for (int i = 0; i < table.length; i++) {
					npcIds[i] = (short) GameUtil.parseInt(table[i][0]);
					cityIds[i] = GameUtil.parseInt(table[i][1]);
					positions[i] = new short[] { (short) GameUtil.parseInt(table[i][2]), (short) GameUtil.parseInt(table[i][3]) };
				}
			}
		}
	}

	private static String[] findRow(int npcId) {
		loadTable();
		for (int i = 0; npcIds != null && i < npcIds.length; i++) {
			if (npcIds[i] == npcId) {
				return rows[i];
			}
		}
		return null;
	}

	private static String column(String[] row, int column) {
		if (row == null || column >= row.length || row[column] == null || row[column].length() == 0 || row[column].equals("0")) {
			return null;
		}
		return row[column];
	}

	/** The name of NPC npcId, or "" when the table lacks it. */
	public static String getName(int npcId) {
		String name = column(findRow(npcId), 4);
		return name == null ? "" : name;
	}

	/** The NPC npcId of city cityId, its body animation loaded into image group group. */
	public NpcTask(int npcId, int cityId, int group) {
		this.npcId = npcId;
		this.cityId = cityId;
		this.row = findRow(npcId);
		setId(npcId);
		setState(3);
		this.title = column(row, 5);
		String body = column(row, 6);
		DebugLog.verboseCall(logTag, "NpcTask", "npc=" + npcId + ",city=" + cityId + ",body=" + body);
		if (body != null) {
			Animation2 anim = new Animation2();
			anim.load(body.indexOf('/') < 0 ? "/role/" + body : body, "pics", group);
			setAnimation(anim);
		}
	}

	public int getNpcId() {
		return npcId;
	}

	public int getNumber() {
		return npcId;
	}

	public int getCityId() {
		return cityId;
	}

	public String getName() {
		return getName(npcId);
	}

	/** The NPC's head image, loaded into image group group, or null. */
	public Image loadImage(int group) {
		String head = column(row, 7);
		return head == null ? null : ImageLoader.loadImage(head, group);
	}

	/** What the NPC says when the dialog opens. */
	public String getTalk() {
		String talk = column(row, 8);
		return talk == null ? "" : talk;
	}

	/**
	 * The text that makes the NPC open a dialog: its talk, or null for an NPC that has nothing to
	 * say.
	 */
	public String getTaskText() {
		return column(row, 8);
	}

	/** The labels of the NPC's own options, or null. */
	public String[] getOptions() {
		String options = column(row, 9);
		return options == null ? null : GameUtil.split(options, "|");
	}

	/** The action of each option of getOptions(), index for index, or null. */
	public int[] getOpActs() {
		String acts = column(row, 10);
		if (acts == null) {
			return null;
		}
		String[] parts = GameUtil.split(acts, "|");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = GameUtil.parseInt(parts[i]);
		}
		return result;
	}

	/**
	 * Whether the touch box {x, y, w, h} meets the NPC's box: 50 px wide, standing on its
	 * position, 100 px tall.
	 */
	public boolean contains(short[] box) {
		return GameUtil.rectIntersects(x - 25, y - 100, 50, 100, box[0], box[1], box[2], box[3]);
	}
}
