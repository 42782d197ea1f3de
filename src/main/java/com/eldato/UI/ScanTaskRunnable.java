/*
 * Replays a batch wipe reply on a worker thread, one reward entry per second. The constructor
 * parses the JSON: element 1 becomes the added-goods counts and element 0's entries are queued.
 * pending is raised only if parsing succeeds. run then applies each entry to the WipeView in turn,
 * and after the last one it stops the wipe and unlocks input.
 */
package com.eldato.UI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.XianMo_OL.DebugLog;

/**
 * 批量扫荡结果逐条处理线程
 */
class ScanTaskRunnable implements Runnable {
	final WipeView panel;
	int[][] grid;
	int index;
	boolean pending;
	boolean first;

	int[][] extraCounts;
	ArrayList entries;

	public ScanTaskRunnable(WipeView wv, String bonusData) {
		this.panel = wv;
		first = true;
		DebugLog.verbose(WipeView.logTag, "MyRunable(String str_data)开始");
		// Null or empty data leaves pending false, so run returns at once without touching the
		// view.
		if(bonusData == null || bonusData.equals("")) {
			DebugLog.verbose(WipeView.logTag, "MyRunable(String str_data)  str_data==null||str_data.equals()");
			return;
		} else {
			try {
				JSONArray wrapper = new JSONArray(bonusData);
				JSONArray rewardArr = null;
				JSONArray bagAddArr = null;
				if(wrapper != null) {
					if(wrapper.length() >= 1) {
						rewardArr = wrapper.optJSONArray(0);
					}
					if(wrapper.length() >= 2) {
						bagAddArr = wrapper.optJSONArray(1);
					}
				}
				if(bagAddArr != null) {
					extraCounts = this.panel.collectAddedGoods(null, bagAddArr);
				}
				entries = new ArrayList();
				for(int i = 0; rewardArr != null && i < rewardArr.length(); i++) {
					JSONArray rewardEntry = rewardArr.optJSONArray(i);
					entries.add(rewardEntry);
				}
				// pending is set only after all entries are queued. A JSONException before this
				// point leaves the runnable inert.
				pending = true;
				DebugLog.verbose(WipeView.logTag, "MyRunable(String str_data)结束");
			} catch(JSONException je) {
				DebugLog.verbose(WipeView.logTag, "MyRunable(String str_data) 异常e.printStackTrace();");
				je.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		while(pending) {
			try {
				// An empty reward list ends the thread without calling stopWipe or unlocking
				// input.
				if(entries == null || entries.size() < 1) {
					pending = false;
					return;
				}
				// There is no sleep before the first entry, so the first result appears
				// immediately and later ones follow a second apart.
				if(!first) {// 每次延时1秒
					Thread.sleep(1000);
				}
				if(index < entries.size()) {
					JSONArray rewardEntry = (JSONArray) entries.get(index);
					panel.applyWipeResult(rewardEntry, extraCounts, this);
					first = false;
				}
				// With 3 entries, index 2 is the last. The wipe is stopped after that entry is
				// applied, and the loop ends.
				if(index == entries.size() - 1) {
					panel.stopWipe();
					pending = false;
					panel.inputLocked = false;
				}
				index++;
			} catch(InterruptedException e) {
				DebugLog.verbose(WipeView.logTag, "线程sleep爆异常！");
				e.printStackTrace();
			}
		}
	}
}
