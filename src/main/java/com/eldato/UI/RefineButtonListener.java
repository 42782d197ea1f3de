/*
 * Handles the normal refine button. When no animation runs and no reply is awaited, it flushes the
 * panel's queued command strings as item command 1209 and clears the queue. Once free refines are
 * used up, it also requires enough copper for the current refine level and room below soul
 * capacity. It then starts refine mode 0, while taps during an animation can skip it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.engine.GameUtil;

class RefineButtonListener implements ClickListener {
	final RefinePanel panel;

	RefineButtonListener(RefinePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (!this.panel.animating) {
			if (this.panel.waiting) {
				return true;
			}

			int[] values;
			for (int i = 0; this.panel.pendingCommands != null && i < this.panel.pendingCommands.length; ++i) {
				// Each queued string is split on commas, and only entries whose first number is
				// positive are sent.
				values = GameUtil.splitToInts(this.panel.pendingCommands[i], ",");
				if (values[0] > 0) {
					this.panel.sendItemCommand(values, (short) 1209);
				}
			}

			this.panel.pendingCommands = null;
			// Free refines used up: check copper and storage space first
			if (GameData.getInstance().freeRefinesUsed >= GameData.getInstance().freeRefineLimit) {
				if (GameData.getInstance().getMoney() < Spirit.getRefineCost(GameData.getInstance().refineLevel)) {
					MessageBox.show("提示", "铜钱不足，无法炼魄！", (ActionCallback) null, 0, 0L, 0, 16);
					return true;
				}

				if (RefinePanel.spirits != null && RefinePanel.spirits.length >= this.panel.soulCapacity) {
					MessageBox.show("提示", "当前精魄已满，请清理后再炼魄！", (ActionCallback) null, 0, 0L, 0, 16);
					return true;
				}
			}

			this.panel.startRefine(0);
		} else if (this.panel.tapCount > 0) {
			this.panel.skipAnimation();
		}

		// Counts each tap that reaches here; an animating panel is skipped only when this count is
		// already above zero.
		this.panel.tapCount = this.panel.tapCount + 1;
		return true;
	}
}
