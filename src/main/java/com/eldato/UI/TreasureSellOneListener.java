/*
 * Confirm callback that asks the panel to open the current box with a final argument of 0, using
 * the panel's openSource, slotIndex and the box id. If boxItem is null, it only writes a log.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

class TreasureSellOneListener implements ActionCallback{
	final TreasureBoxView panel;
	TreasureSellOneListener(TreasureBoxView panel){
		this.panel=panel;
	}
	@Override
	public void onCallback(int actionId, String actionData) {
		if(panel.boxItem!=null){
			panel.sendOpenBox(panel.openSource, panel.slotIndex, panel.boxItem.getId(), 0);
		}else{
			DebugLog.verbose(TreasureBoxView.logTag,"宝箱item为空！");
		}
		
	}

}
