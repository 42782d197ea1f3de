/*
 * A rank row read from a JSON array holding id, name, level and remaining in that order. A null or
 * empty array leaves the defaults, and getRemaining exposes remaining to Rankable.
 */
package com.eldato.UI;

import com.eldato.engine.Rankable;
import org.json.JSONArray;

public final class MineRankEntry implements Rankable{
	public int id;
	public String name;
	public int level;
	public int remaining;
	
	
	public MineRankEntry() {
		
	}
	
	public MineRankEntry(final JSONArray dataArr) {
		if (dataArr != null && dataArr.length() > 0) {
			id = dataArr.optInt(0);
			name = dataArr.optString(1);
			level = dataArr.optInt(2);
			remaining = dataArr.optInt(3);
		}
	}

	@Override
	public int getRemaining() {
		return remaining;
	}
}
