/*
 * Handles the claim button of one reward row: when the current activity's progress for this row is
 * at least 1 it stores the row in the view's subIndex, which NetResultCallback later uses to mark
 * the claim, then sends the row's requirement id; otherwise it shows a not-completed message. The
 * click is always consumed.
 */
package com.eldato.UI;

class ClaimClickListener
		implements ClickListener
{
	final RewardListView view;
	final ExchangeActivityView owner;
	final int index;

	ClaimClickListener(RewardListView view, ExchangeActivityView exchangeView, int index)
	{
		this.view = view;
		owner = exchangeView;
		this.index = index;
	}

	@Override
	public boolean onClick(Widget source) {
		ActivityEntry entry = ExchangeActivityView.activities[ExchangeActivityView.currentIndex];

		if (entry.progress[this.index] >= 1) {
			this.view.owner.subIndex = this.index;
			this.view.owner.sendClaimRequest(ExchangeActivityView.activities[ExchangeActivityView.currentIndex].requirements[this.index]);
		} else {
			MessageBox.showMessage("提示", "未达到完成条件！", null);
		}

		return true;
	}
}
