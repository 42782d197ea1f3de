/*
 * Builds one gift's data from a JSON object and works out how many bag cells its contents need. If
 * the gift starts later than the current server time, the constructor schedules a GiftNoticeTask
 * on the shared gift timer for that moment.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.GameUtil;

import org.json.JSONObject;

public final class GiftInfo {
	public String name;
	public int id;
	public String remark;
	public long startTime;
	public long endTime;
	public String startTimeText;
	public String endTimeText;
	public int type;
	public int content[][];
	public int cellsNeeded; //空格子的需要。

	public GiftInfo(JSONObject jsonobject) {
		name = jsonobject.optString("name");
		id = jsonobject.optInt("id");
		remark = jsonobject.optString("remark");
		startTime = jsonobject.optLong("starttime");
		endTime = jsonobject.optLong("endtime");
		startTimeText = CommonUtil.formatDate(startTime);
		endTimeText = CommonUtil.formatDate(endTime);
		type = jsonobject.optInt("type");
		// Each content row is an int array whose first element is the reward kind and whose last
		// element is the amount. Rows are split on "|" and elements on ",".
		content = GameUtil.splitToIntArray(jsonobject.optString("content"), "|", ",");
		cellsNeeded = countCells();
		
		// The delay is the time left until the start, so a gift starting 5000 ms after the current
		// server time fires its notice after 5000 ms.
		if (GameData.getServerTime() < startTime)
			GameData.getInstance().giftTimer.schedule(new GiftNoticeTask(this), startTime - GameData.getServerTime());
	}

	public boolean isActive() {
		// The start time counts as active and the end time does not.
		return startTime <= GameData.getServerTime() && endTime > GameData.getServerTime();
	}

	//计算需要的背包格子
	public int countCells(){
		int totalCells = 0;
		for(int i = 0; content != null && i < content.length; i++){
			if(content[i] != null){
				// Kinds 11 and 14 need one cell per unit. Kinds 12 and 13 need ceil(amount /
				// per-cell value), read from Item by row[1].
				if(content[i][0] == 11 || content[i][0] == 14){
					totalCells += content[i][content[i].length - 1];
					
				}else if(content[i][0] == 12 ){
					int currentNum = Item.getItemValue(content[i][1], 3);
					// For amount 25 and per-cell value 10: 25/10 = 2 with remainder 5, so 3 cells.
					// An amount below the per-cell value, including 0, still takes 1 cell, and a
					// per-cell value of 0 adds nothing.
					int cellNum = (currentNum != 0 ? (content[i][content[i].length - 1] / currentNum == 0 ? 1 : content[i][content[i].length - 1] / currentNum + (content[i][content[i].length - 1] % currentNum == 0 ? 0 : 1)) : 0);
					totalCells += cellNum;
					
				}else if(content[i][0] == 13 ){
					int currentNum = Item.getItemValue(content[i][1], 2);
					int cellNum = (currentNum != 0 ? (content[i][content[i].length - 1] / currentNum == 0 ? 1 : content[i][content[i].length - 1] / currentNum + (content[i][content[i].length - 1] % currentNum == 0 ? 0 : 1)) : 0);
					totalCells += cellNum;
				}
			}
		}
		
		return totalCells;
	}
}
