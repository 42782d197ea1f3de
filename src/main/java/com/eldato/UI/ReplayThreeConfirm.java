/*
 * On confirmation, saves state into defaultMode before overwriting it with 5, then requests bout
 * data 3 from the screen.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

//确定后请求第3条战斗回放
class ReplayThreeConfirm implements ActionCallback{
	
final ReplayThreeClick owner;
	
	ReplayThreeConfirm(ReplayThreeClick _owner) {
		owner = _owner;
	}

	@Override
	public void onCallback(int id, String value) {
		owner.owner.screen.defaultMode = owner.owner.screen.state;
		owner.owner.screen.state = 5;	
		owner.owner.screen.requestBoutData(3);
	}
	
}
