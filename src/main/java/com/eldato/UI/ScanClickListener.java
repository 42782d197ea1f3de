/*
 * Wipe button handler. It refuses when energy is zero or below, then compares free bag slots with
 * the number of possible drops. Depending on the result, it either starts at once or asks the user
 * to confirm auto-selling overflow items. Single wipes start through startWipe; batch wipes send a
 * request for wipedCount runs and switch to menu 27.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

/**
 * 扫荡按钮点击监听
 * 判断体力是否不足
 * 判断背包空间是否不足,调用相应服务器指令
 */
class ScanClickListener implements ClickListener {
	final WipeView owner;

	ScanClickListener(WipeView ws) {
		this.owner = ws;
	}

	@Override
	public boolean onClick(Widget w) {
		if(GameData.getInstance().getEnergy() <= 0) {//当前体力不足
			MessageBox.show("提示", " 当 前 体 力 不 足 ！", null);
			return true;
		}
		int bagFreeSlots = GameData.getInstance().getFreeBagSlots();
		int bagFreeSlots2 = owner.dropNames != null ? owner.dropNames.length : 0;
		owner.closing = false;
		int needSlotCount = owner.batchMode ? -1 : 0;
		//背包剩余格子数
		DebugLog.verbose(WipeView.logTag, "背包的剩余格子数：" + bagFreeSlots + "===>需要的格子数：" + bagFreeSlots2 + "====需要的下线：" + needSlotCount);
		// needSlotCount is 0 for a single wipe and -1 for a batch. The first test therefore passes
		// a full bag only in single mode. Otherwise the wipe proceeds when the drops fit, for
		// example 3 drop names with 5 free slots.
		if(bagFreeSlots <= needSlotCount || bagFreeSlots2 <= bagFreeSlots) {//分支一一般情况
			if(!owner.batchMode) {//单个扫荡、精英扫荡
				owner.startWipe();
			} else if(owner.batchMode && owner.wipedCount > 0) {//批量扫荡
				owner.sendWipeRequest(owner.copyMap, owner.wipedCount);
				if(owner.batchMode) {
					if(CopyMapPanel.getInstance() != null) {
						CopyMapPanel.getInstance().close();
						// The parent menu is recorded from the current menu before that menu is
						// overwritten with 27. Reversing the two steps would store 27 as its own
						// parent.
						WipeView.instance.setParentMenu(PowerPanel.currentMenu);
					}
					PowerPanel.currentMenu = 27;
				}
				// Batch state is cleared and input locked until the server reply or the batch
				// thread releases it.
				owner.wipedCount = 0;
				owner.wipeResult = null;
				owner.wiping = true;
				owner.inputLocked = true;
			}
		} else {//分支二出售物品时逻辑
			String tipsStr = "背包剩余空间不足，请清理背包，继续扫荡当背包满后将自动出售超出的奖励物品！|是否确定？";
			MessageBox.showConfirm("提示", tipsStr, new ScanConfirmListener(this), null);
		}
		return true;
	}
}
