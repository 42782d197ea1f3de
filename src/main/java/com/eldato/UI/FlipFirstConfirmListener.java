/*
 * Confirmation callback that sends the flip request for the slot selected when the dialog is
 * answered.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class FlipFirstConfirmListener implements ActionCallback
{
	final FlipCardListener owner;

	FlipFirstConfirmListener(FlipCardListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCallback(int cmd, String result)
	{
		owner.owner.sendFlipRequest(owner.owner.selectedIndex);
	}
}
