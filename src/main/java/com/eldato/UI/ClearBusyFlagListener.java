/*
 * Click handler that clears the owning ActivityPanel2's busy flag and always reports the click as
 * handled.
 */
package com.eldato.UI;

class ClearBusyFlagListener implements ClickListener
{
	final ActivityPanel2 owner;

	ClearBusyFlagListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		owner.busy = false;
		return true;
	}
}
