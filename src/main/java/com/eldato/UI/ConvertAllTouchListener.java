/*
 * Down and move show the convert-all button as pressed, while up releases it and, unless guide
 * step 13 blocks it, asks for confirmation. The dialog shows the summed total growth of every
 * non-null spirit, and confirming hands off to the confirm listener, which sends the request.
 * Actions other than down, move and up leave the pressed state as it is.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GuideManager;

class ConvertAllTouchListener implements TouchListener {
	final RefinePanel panel;

	ConvertAllTouchListener(RefinePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		// Down and move only show the pressed state; the work runs on up.
		if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				this.panel.convertAllButton.setPressed(false);
				if (GuideManager.getInstance() != null && GuideManager.getInstance().step == 13) {
					MessageBox.showTip("提示", "教程完毕后才可使用", (ActionCallback) null);
				} else if (RefinePanel.spirits != null) {
					// Null slots are skipped, so an empty spirits array still opens the dialog,
					// showing a total of 0.
					int totalExp = 0;

					for (int i = 0; i < RefinePanel.spirits.length; ++i) {
						if (RefinePanel.spirits[i] != null) {
							totalExp += RefinePanel.spirits[i].getTotalGrowth();
						}
					}

					MessageBox.showConfirm("全部转化", "将所有精魄转化成魄池经验|<img>/ui/menu_icon_pc.png</><0xffffff00>" + totalExp + "</>|是否确定？", new ConvertAllConfirmListener(this), (ActionCallback) null);
				} else {
					MessageBox.showTip("提示", "无可转化的精魄", (ActionCallback) null);
				}
			}
		} else {
			this.panel.convertAllButton.setPressed(true);
		}

		return true;
	}
}
