/*
 * Touch handler for the increment arrow. It shows the arrow pressed while held, and on release
 * raises the count by one unless that would pass the allowed cap.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtil;

/**
 * ==================+点击监听
 */
class PlusTouchListener implements TouchListener {
	final WipeView owner;

	PlusTouchListener(WipeView ws) {
		this.owner = ws;
	}

	@Override
	public boolean onTouch(Widget w, MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
			owner.rightArrow.setPressed(true);
		} else if(e.getAction() == MotionEvent.ACTION_UP) {
			owner.rightArrow.setPressed(false);
			if(owner.countInput != null) {
				int count = CommonUtil.toInt(owner.countInput.getText());
				count += 1;
				String tip = "或当前体力的最大扫荡次数!";
				// The cap is how many wipes current energy pays for, limited to maxWipeCount. For
				// example, energy 50 at cost 6 gives 8; with maxWipeCount 5 the cap becomes 5 and
				// the max-count message is used.
				int needPower = GameData.getInstance().getEnergy() / GameData.perWipeCost;
				String messStr;
				if(needPower >= owner.maxWipeCount) {
					needPower = owner.maxWipeCount;
					messStr = "填写的次数不能超过最大次数" + owner.maxWipeCount;
				} else {
					messStr = tip;
				}
				// Over the cap, the field is left unchanged and only a message box is shown.
				if(count > needPower) {
					MessageBox.showWithType("提示", messStr, null, 10);
				} else {
					owner.countInput.setText(count + "");
				}
			}
		}
		return true;
	}
}
