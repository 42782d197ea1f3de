/*
 * Holds one combatant's stats, filled from one of three sources: the first row of a string table
 * whose id matches, a JSONArray, or nothing (all defaults). toJsonArray and fromJsonArray share
 * one index layout (0 id, 1 number, 2 name, up to 25 magicDef), and appendDescription prints an
 * array in that same layout, so a change to any of the three must be made in the other two. Only
 * the table constructor fills description, special, initialHp and skillTable.
 */
package com.eldato.XianMo_OL;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.engine.GameUtil;

public class CharacterData {

	public boolean special;

	public String name;
	public String id;
	public int number;

	public int rank;

	public byte prof;

	/**
	 * Neither the table constructor nor fromJsonArray overwrites this default.
	 */
	public int actionRange = 16;
	public String description;

	/**
	 * Stays null when the table's skill column is "0"; otherwise holds the rows parsed from that
	 * column.
	 */
	public int[][] skillTable;

	public int level;
	public int star;
	public long hp;
	public long maxHp;

	public int force;
	public int skill;
	public int magic;
	public int speed;
	public int mom;

	public int commonAtk;
	public int commonDef;

	public int skillAtk;
	public int skillDef;
	public int magicAtk;
	public int magicDef;

	public int crit;
	public int tough;
	public int hit;
	public int dodge;

	public int destroy;
	public int blocking;
	public int kill;

	public int skillNum;

	public boolean dead;
	/** Fields a pet's battle entry fills (Pet.toPetInfo). */
	public int type;
	public int imageId;
	public long exp;
	public long maxExp;
	public long mp;
	public long maxMp;
	public int status;
	public int strength;
	public int agility;
	public int intellect;
	public int stamina;
	public int spirit;
	public int attack;
	public int defense;
	public int camp;
	public int teamIndex;
	public int energy;
	public int maxEnergy;
	public int power;
	public int critical;
	public int initialHp;
	/** Set on an activity boss whose stats the activity sets itself (see ActivityInfo). */
	public boolean fixedStats;

	public CharacterData() {

	}

	/**
	 * Looks the id up in the shared Battle.monsters table through the two-argument constructor.
	 */
	public CharacterData(int monsterId) {

		this(Battle.monsters, monsterId);

	}

	/**
	 * Scans rows in order and takes the first whose column 0 parses to monsterId; if none matches,
	 * or tableData is null, every field keeps its default. A matching row must have at least 28
	 * columns (0 to 27).
	 */
	public CharacterData(String[][] tableData, int monsterId) {

		for (int recordIndex = 0; tableData != null
				&& recordIndex < tableData.length; recordIndex++) {

			if (GameUtil.parseInt(tableData[recordIndex][0]) != monsterId) {
				continue;
			}

			// Reparsed from column 0, so number equals monsterId once a row has matched.
			this.number = GameUtil.parseInt(tableData[recordIndex][0]);
			name = tableData[recordIndex][1];
			prof = GameUtil.parseByte(tableData[recordIndex][2]);
			description = tableData[recordIndex][3];
			special = GameUtil.parseBoolean(tableData[recordIndex][4]);

			level = GameUtil.parseInt(tableData[recordIndex][5]);

			this.initialHp = GameUtil.parseInt(tableData[recordIndex][6]);
			this.maxHp = GameUtil.parseLong(tableData[recordIndex][7]);
			// A table-built unit starts at full health: hp copies maxHp, not initialHp from column
			// 6.
			this.hp = this.maxHp;

			force = GameUtil.parseInt(tableData[recordIndex][8]);
			skill = GameUtil.parseInt(tableData[recordIndex][9]);
			magic = GameUtil.parseInt(tableData[recordIndex][10]);
			speed = GameUtil.parseInt(tableData[recordIndex][11]);
			mom = GameUtil.parseInt(tableData[recordIndex][12]);

			commonAtk = GameUtil.parseInt(tableData[recordIndex][13]);
			commonDef = GameUtil.parseInt(tableData[recordIndex][14]);

			skillAtk = GameUtil.parseInt(tableData[recordIndex][15]);
			skillDef = GameUtil.parseInt(tableData[recordIndex][16]);
			magicAtk = GameUtil.parseInt(tableData[recordIndex][17]);
			magicDef = GameUtil.parseInt(tableData[recordIndex][18]);

			crit = GameUtil.parseInt(tableData[recordIndex][19]);
			tough = GameUtil.parseInt(tableData[recordIndex][20]);
			hit = GameUtil.parseInt(tableData[recordIndex][21]);
			dodge = GameUtil.parseInt(tableData[recordIndex][22]);

			destroy = GameUtil.parseInt(tableData[recordIndex][23]);
			blocking = GameUtil.parseInt(tableData[recordIndex][24]);
			kill = GameUtil.parseInt(tableData[recordIndex][25]);

			skillNum = GameUtil.parseInt(tableData[recordIndex][26]);

			// The literal "0" marks a row without skills; any other text is split into rows on "|"
			// and values on ",".
			if (!tableData[recordIndex][27].equals("0")) {
				skillTable = GameUtil
						.parseIntMatrix(tableData[recordIndex][27], "|", ",");
			}

			// Stopping at the first match means a later row with the same id is ignored.
			break;
		}
	}

	/**
	 * Writes element 0 with no label and no trailing space, then labelled values for indexes 1 to
	 * 25, e.g. an id "u7" and number 5 give "u7number:5 ". Uses get, so an array with fewer than
	 * 26 elements throws JSONException.
	 */
	public static void appendDescription(JSONArray array, StringBuffer sb) throws JSONException {

		sb.append(array.optString(0));
		sb.append("number:" + array.get(1) + " ");
		sb.append("name:" + array.get(2) + " ");
		sb.append("prof:" + array.get(3) + " ");
		sb.append("level:" + array.get(4) + " ");
		sb.append("hp:" + array.get(5) + " ");
		sb.append("maxHp:" + array.get(6) + " ");
		sb.append("force:" + array.get(7) + " ");
		sb.append("skill:" + array.get(8) + " ");
		sb.append("magic:" + array.get(9) + " ");
		sb.append("speed:" + array.get(10) + " ");
		sb.append("mom:" + array.get(11) + " ");
		sb.append("crit:" + array.get(12) + " ");
		sb.append("tough:" + array.get(13) + " ");
		sb.append("hit:" + array.get(14) + " ");
		sb.append("dodge:" + array.get(15) + " ");
		sb.append("destroy:" + array.get(16) + " ");
		sb.append("blocking:" + array.get(17) + " ");
		sb.append("kill:" + array.get(18) + " ");
		sb.append("skillNum:" + array.get(19) + " ");

		sb.append("commonAtk:" + array.get(20) + " ");
		sb.append("commonDef:" + array.get(21) + " ");
		sb.append("skillAtk:" + array.get(22) + " ");
		sb.append("skillDef:" + array.get(23) + " ");
		sb.append("magicAtk:" + array.get(24) + " ");
		sb.append("magicDef:" + array.get(25) + " ");

	}

	public JSONArray toJsonArray() {

		// The element order here defines the layout that fromJsonArray and appendDescription read.
		JSONArray returnArr = new JSONArray();

		returnArr.put(this.id);
		returnArr.put(this.number);
		returnArr.put(this.name);
		returnArr.put(this.prof);
		returnArr.put(this.level);
		returnArr.put(this.hp);
		returnArr.put(this.maxHp);

		returnArr.put(this.force);
		returnArr.put(this.skill);
		returnArr.put(this.magic);
		returnArr.put(this.speed);
		returnArr.put(this.mom);
		returnArr.put(this.crit);
		returnArr.put(this.tough);
		returnArr.put(this.hit);
		returnArr.put(this.dodge);
		returnArr.put(this.destroy);
		returnArr.put(this.blocking);
		returnArr.put(this.kill);
		returnArr.put(this.skillNum);

		returnArr.put(this.commonAtk);
		returnArr.put(this.commonDef);
		returnArr.put(this.skillAtk);
		returnArr.put(this.skillDef);
		returnArr.put(this.magicAtk);
		returnArr.put(this.magicDef);

		return returnArr;

	}

	/**
	 * The opt readers turn a missing or mistyped index into 0 or an empty string instead of
	 * throwing; fields outside the 26-element layout keep their current values.
	 */
	public void fromJsonArray(JSONArray array) {

		this.id = array.optString(0);
		this.number = array.optInt(1);
		this.name = array.optString(2);
		// prof is narrowed to a byte, so a value above 127 wraps, e.g. 200 becomes -56.
		this.prof = (byte) array.optInt(3);
		this.level = array.optInt(4);
		this.hp = array.optLong(5);
		this.maxHp = array.optLong(6);

		this.force = array.optInt(7);
		this.skill = array.optInt(8);
		this.magic = array.optInt(9);
		this.speed = array.optInt(10);
		this.mom = array.optInt(11);
		this.crit = array.optInt(12);
		this.tough = array.optInt(13);
		this.hit = array.optInt(14);
		this.dodge = array.optInt(15);
		this.destroy = array.optInt(16);
		this.blocking = array.optInt(17);
		this.kill = array.optInt(18);
		this.skillNum = array.optInt(19);

		this.commonAtk = array.optInt(20);
		this.commonDef = array.optInt(21);
		this.skillAtk = array.optInt(22);
		this.skillDef = array.optInt(23);
		this.magicAtk = array.optInt(24);
		this.magicDef = array.optInt(25);

	}

}
