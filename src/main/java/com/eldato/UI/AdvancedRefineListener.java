/*
 * Gates the advanced refine button, then starts refine mode 2 when a matching ticket is in the
 * bag, or mode 1 when paying in coin. It refuses during guide step 13, while free refines remain,
 * when there is neither enough coin nor a ticket, or when the spirit list has reached the panel's
 * soul capacity. While the panel's static ask flag is set, a check-confirm dialog leaves the start
 * to a confirm callback. Its "don't ask again" checkbox goes to a toggle callback that rewrites
 * that flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.XianMo_OL.Spirit;

class AdvancedRefineListener implements ClickListener {
	final RefinePanel panel;

	AdvancedRefineListener(RefinePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (GuideManager.getInstance() != null && GuideManager.getInstance().step == 13) {
			MessageBox.showTip("提示", "教程完毕后才可使用！", (ActionCallback) null);
		} else if (GameData.getInstance().freeRefineLimit - GameData.getInstance().freeRefinesUsed > 0) {
			MessageBox.showTip("提示", "您还有免费炼魄次数，不能使用高级炼魄！", (ActionCallback) null);
		} else {
			boolean hasTicket = false;

			int i;
			// The scan stops at the first bag entry of type 2 whose item id matches the panel's
			// ticket item; a null bag means no ticket.
			for (i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
				if (GameData.getInstance().bagItems[i].getType() == 2 && GameData.getInstance().bagItems[i].getItemId() == this.panel.ticketItem.getItemId()) {
					hasTicket = true;
					break;
				}
			}

			if (GameData.getInstance().getCoin() < Spirit.getAdvancedRefineCost() && !hasTicket) {
				MessageBox.show("提示", "金锭不足，无法高级炼魄！", (ActionCallback) null, 0, 0L, 0, 16);
			} else if (RefinePanel.spirits != null && RefinePanel.spirits.length >= this.panel.soulCapacity) {
				MessageBox.show("提示", "当前精魄已满，请清理后再炼魄！", (ActionCallback) null, 0, 0L, 0, 16);
			} else {
				if (RefinePanel.askBeforeAdvancedRefine) {
					if (!hasTicket) {
						MessageBox.showCheckConfirm("高级炼魄", "高级炼魄可100%获得稀有精魄、碎片或专属魄玉，需花费<img>/ui/menu_icon_yb.png</>" + Spirit.getAdvancedRefineCost() + "，|是否确定？", "不再询问", new AdvancedRefineFallback(this), null, new AdvancedRefineNoAskToggleSecond(this), RefinePanel.confirmCheckState(), 0);
					} else {
						MessageBox.showCheckConfirm("高级炼魄", "高级炼魄可100%获得稀有精魄、碎片或专属魄玉，需消耗1张" + this.panel.ticketItem.getName() + "，|是否确定？", "不再询问", new AdvancedRefineCallback(this), null, new AdvancedRefineNoAskToggle(this), RefinePanel.confirmCheckState(), 0);
					}
				} else if (hasTicket) {
					this.panel.startRefine(2);
				} else {
					this.panel.startRefine(1);
				}
			}
		}

		return true;
	}
}
