package com.eldato.UI;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

import java.io.UnsupportedEncodingException;

/** The city's debug menu actions that are not switches. */
public class GameMenu {
	static final String TAG = GameMenu.class.getSimpleName() + " ";

	/**
	 * 导出数据: writes the team's roles (name and level, one a line, the own role first marked "*")
	 * to export/roles.txt under the game's folder, and logs the same lines.
	 */
	public static void exportData() {
		StringBuffer sb = new StringBuffer();
		AttributeNames[] roles = GameData.getInstance().teamRoles;
		for (int i = 0; roles != null && i < roles.length; i++) {
			if (roles[i] != null) {
				sb.append(i == GameData.selfIndex ? "*" : "").append(roles[i].name).append(",")
						.append(roles[i].getLevel()).append("\n");
			}
		}
		DebugLog.verboseCall(TAG, "exportData", sb.toString());
		try {
			GameUtil.writeFile(sb.toString().getBytes("UTF-8"), "export/roles.txt");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
