/*
 * Confirm-dialog callback. Once the user accepts the bag-full warning, it runs the same start
 * logic as ScanClickListener's normal branch on the shared WipeView.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

/**
 * 出售物品时逻辑回调
 */
class ScanConfirmListener implements ActionCallback {
	final ScanClickListener owner;

	ScanConfirmListener(ScanClickListener wsl) {
		this.owner = wsl;
	}

	@Override
	public void onCallback(int arg, String arg1) {
		if(!owner.owner.batchMode) {
			DebugLog.verbose(WipeView.logTag, "1");
			owner.owner.startWipe();
		} else if(owner.owner.batchMode && owner.owner.wipedCount > 0) {// 批量扫荡的时候
			owner.owner.sendWipeRequest(owner.owner.copyMap, owner.owner.wipedCount);
			if(owner.owner.batchMode) {
				if(CopyMapPanel.getInstance() != null) {
					CopyMapPanel.getInstance().close();
					// As in ScanClickListener, the parent menu must be read before currentMenu is
					// overwritten with 27.
					WipeView.instance.setParentMenu(PowerPanel.currentMenu);
				}
				PowerPanel.currentMenu = 27;
			}
			owner.owner.wipedCount = 0;
			owner.owner.wipeResult = null;
			owner.owner.wiping = true;
			owner.owner.inputLocked = true;
		}
	}
}
