/*
 * Click handler that moves ActivityPanel2 forward one step, with the field chosen by mode: mode 7
 * raises pageIndex alone, mode 1 raises stageIndex, drops the cached list and item and reloads
 * that stage, mode 3 raises rowIndex, and any other mode raises pageIndex and refreshes the page.
 */
package com.eldato.UI;

class IncrementCounterListener implements ClickListener
{
	final ActivityPanel2 owner;

	IncrementCounterListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		if (owner.mode == 7)
		{
			owner.pageIndex += 1;
		}
		else if (owner.mode == 1)
		{
			owner.stageIndex += 1;
			owner.cachedList = null;
			owner.cachedItem = null;
			owner.loadStage(owner.stageIndex);
		}
		else if (owner.mode == 3)
		{
			owner.rowIndex += 1;
		}
		else
		{
			owner.pageIndex += 1;
			owner.refreshPage();
		}
		return true;
	}
}
