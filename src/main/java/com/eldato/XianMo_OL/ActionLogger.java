/*
 * Appends action log lines to one text file per day and per topic under a syslogs folder beside
 * the storage directory. Names and topics come from lookup tables parsed on first use from
 * /data/actlist.txt: HTTP actions and socket actions each map an id to a name and to a key in a
 * third table whose name becomes the file tag. log builds the file name from the user id, the own
 * role id and that tag. logToFileWithPrefix takes the caller's file name. Both share the line
 * format and hand the text to writeLine, which appends it.
 */
package com.eldato.XianMo_OL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class ActionLogger {
	/**
	 * actIds, actNames and actTypeIds are parallel arrays, one index per httpactlist row;
	 * actTypeIds holds a key into sysIds.
	 */
	private static int[] actIds;
	private static String[] actNames;
	private static int[] actTypeIds;
	/**
	 * Parallel arrays from the actsys section; the name found here is used as the log file tag.
	 */
	private static int[] sysIds;
	private static String[] sysNames;
	/**
	 * Parallel arrays from the socketactlist section; socketFileIds, like actTypeIds, holds a key
	 * into sysIds.
	 */
	private static int[] socketIds;
	private static String[] socketNames;
	private static int[] socketFileIds;
	/**
	 * When App.runMode is 3, nothing is loaded or written unless this is true; any other run mode
	 * logs regardless.
	 */
	public static boolean enabled = false;

	/**
	 * Type 1 searches the HTTP table and type 2 the socket table. Any other type, or an unknown
	 * id, gives null, which StringBuffer.append writes as the text "null".
	 */
	private static String lookupName(int id, int type) {
		// Loading is guarded only by actIds being null, so a file with no httpactlist rows is
		// parsed again on every lookup.
		loadTables();
		if (type == 1) {
			int index = CommonUtil.indexOf(actIds, id);
			if (index >= 0) {
				return actNames[index];
			}
		} else if (type == 2) {
			int index = CommonUtil.indexOf(socketIds, id);
			if (index >= 0) {
				return socketNames[index];
			}
		}

		return null;
	}

	private static void loadTables() {
		if (enabled || App.runMode != 3) {
			if (actIds == null) {
				String text = com.eldato.engine.GameUtil
						.readTextFile("/data/actlist.txt");
				// Each row is split by tab: column 0 is the id, column 1 the name, and column 2
				// (HTTP and socket rows) the sysIds key.
				String[][] httpRows = com.eldato.engine.GameUtil.parseSection(
						text, "httpactlist:", "end", null, "\t");
				String[][] sysRows = com.eldato.engine.GameUtil.parseSection(
						text, "actsys:", "end", null, "\t");
				String[][] socketRows = com.eldato.engine.GameUtil.parseSection(
						text, "socketactlist:", "end", null, "\t");
				// Clearing all eight arrays first keeps the parallel arrays aligned, since each
				// append grows the array it is given.
				clearTables();
				if (httpRows != null) {
					for (int i = 0; i < httpRows.length; ++i) {
						actIds = com.eldato.engine.GameUtil.appendInt(actIds, com.eldato.engine.GameUtil.parseInt(httpRows[i][0]));
						actNames = com.eldato.engine.GameUtil.appendString(actNames, httpRows[i][1]);
						actTypeIds = com.eldato.engine.GameUtil.appendInt(
								actTypeIds, com.eldato.engine.GameUtil.parseInt(httpRows[i][2]));
					}
				}
				if (sysRows != null) {
					for (int i = 0; i < sysRows.length; ++i) {
						sysIds = com.eldato.engine.GameUtil.appendInt(sysIds,
								com.eldato.engine.GameUtil.parseInt(sysRows[i][0]));
						sysNames = com.eldato.engine.GameUtil.appendString(sysNames, sysRows[i][1]);
					}
				}
				if (socketRows != null) {
					for (int i = 0; i < socketRows.length; ++i) {
						socketIds = com.eldato.engine.GameUtil.appendInt(socketIds,
								com.eldato.engine.GameUtil.parseInt(socketRows[i][0]));
						socketNames = com.eldato.engine.GameUtil.appendString(socketNames, socketRows[i][1]);
						ActionLogger.socketFileIds = com.eldato.engine.GameUtil.appendInt(
								ActionLogger.socketFileIds,
								com.eldato.engine.GameUtil.parseInt(socketRows[i][2]));
					}
				}
			}

		}
	}

	/**
	 * Example: user "u1", own role id 7, and an action whose sys name is "fight" append to
	 * "u1_7_fight.txt". Unlike logToFileWithPrefix, teamRoles is not checked here, so the own role
	 * must exist.
	 */
	public static void log(int id, int type, String text) {
		if ((enabled || App.runMode != 3) && !CommonUtil.isEmpty(text)) {
			// The server date is a path segment, so each day's lines go into a separate folder.
			String dirPath = com.eldato.engine.GameUtil.getStorageDir().getParent()
					+ "/syslogs/" + GameData.formatServerDate();
			String fileName = GameData.userId + "_"
					+ GameData
							.getInstance().teamRoles[GameData.selfIndex].getId()
					+ "_" + lookupFileTag(id, type) + ".txt";
			StringBuffer buffer = new StringBuffer();
			// Line layout: server time, full-width colon, a marker only for type 2, the action
			// name, a full-width comma, the text, CRLF.
			buffer.append(GameData.formatServerTime() + "：");
			if (type == 2) {
				buffer.append("（推送）");
			}

			buffer.append(lookupName(id, type)).append("，").append(text)
					.append("\r\n");
			// println in writeLine adds one more line separator after the CRLF.
			writeLine(dirPath, fileName, buffer.toString());
		}
	}

	public static void logToFile(String fileName, int id, int type,
			String text) {
		logToFileWithPrefix(fileName, id, type, text, true);
	}

	/**
	 * Naming example for file "shop": without the prefix, or with an empty userId, it is
	 * "shop.txt". With userId "u1" it is "u1_shop.txt". If the own role also exists with id 7, it
	 * is "u1_7_shop.txt".
	 */
	public static void logToFileWithPrefix(String fileName, int id, int type,
			String text, boolean usePrefix) {
		if ((enabled || App.runMode != 3) && !CommonUtil.isEmpty(text)) {
			String dirPath = com.eldato.engine.GameUtil.getStorageDir().getParent()
					+ "/syslogs/" + GameData.formatServerDate();
			String fullName = fileName + ".txt";
			if (usePrefix && !CommonUtil.isEmpty(GameData.userId)) {
				fullName = GameData.userId + "_" + fileName + ".txt";
				if (GameData.getInstance().teamRoles != null && GameData.getInstance().teamRoles[GameData.selfIndex] != null) {
					fullName = GameData.userId + "_" + GameData
							.getInstance().teamRoles[GameData.selfIndex].getId()
							+ "_" + fileName + ".txt";
				}
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append(GameData.formatServerTime() + "：");
			if (type == 2) {
				buffer.append("（推送）");
			}

			buffer.append(lookupName(id, type)).append("，").append(text)
					.append("\r\n");
			writeLine(dirPath, fullName, buffer.toString());
		}
	}

	/**
	 * Parent folders are created as needed and the file is opened in append mode, so lines
	 * accumulate across calls. IO errors are printed and swallowed, and the line is then lost.
	 */
	public static void writeLine(String filePath, String fileName, String line) {
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {
			File file = new File(filePath + "/" + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream stream = new FileOutputStream(file, true);
			PrintWriter writer = new PrintWriter(stream);
			writer.println(line);
			writer.close();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This is a two-step lookup. For example, type 1 id 100 at index 3 with actTypeIds[3] = 5
	 * finds 5 in sysIds and returns the matching sysNames entry. Any miss returns null, and the
	 * file name then ends in "_null.txt".
	 */
	private static String lookupFileTag(int id, int type) {
		loadTables();
		if (type == 1) {
			int index = CommonUtil.indexOf(actIds, id);
			if (index >= 0) {
				int sysId = actTypeIds[index];
				int sysIndex = CommonUtil.indexOf(sysIds, sysId);
				if (sysIndex >= 0) {
					return sysNames[sysIndex];
				}
			}
		} else if (type == 2) {
			int index = CommonUtil.indexOf(socketIds, id);
			if (index >= 0) {
				int sysId = ActionLogger.socketFileIds[index];
				int sysIndex = CommonUtil.indexOf(sysIds, sysId);
				if (sysIndex >= 0) {
					return sysNames[sysIndex];
				}
			}
		}

		return null;
	}

	private static void clearTables() {
		actIds = null;
		actNames = null;
		actTypeIds = null;
		sysIds = null;
		sysNames = null;
		socketIds = null;
		socketNames = null;
		socketFileIds = null;
	}
}
