package com.eldato.UI;

import com.eldato.engine.GameUtil;

/**
 * The privilege cards offered in the exchange activity, by card type (1 to 3; entry 0 unused):
 * the text of their benefits and their price in yuan. Read from the card section of
 * /data/privilege.txt (tab-separated: type, price, text).
 */
class VipData {
	static String[] benefitTexts = new String[4];
	static int[] prices = new int[4];

	static {
		String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/privilege.txt"), "card:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			int type = rows[i] != null && rows[i].length >= 3 ? GameUtil.parseInt(rows[i][0]) : 0;
			if (type > 0 && type < benefitTexts.length) {
				prices[type] = GameUtil.parseInt(rows[i][1]);
				benefitTexts[type] = rows[i][2];
			}
		}
	}

	private VipData() {
	}
}
