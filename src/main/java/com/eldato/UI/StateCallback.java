/*
 * When fired, switches the state panel's inner panel to mode 1 and refreshes it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class StateCallback
		implements ActionCallback
{
	final StatePanel owner;

	StateCallback(StatePanel statePanel)
	{
		owner = statePanel;
	}

	@Override
	public void onCallback(int result, String data) {
		owner.panel.mode = 1;
		owner.panel.refresh();
	}
}
