/*
 * Click handler that always returns true without touching its owner.
 */
package com.eldato.UI;

class NoOpDialogListener implements ClickListener
{
	final ActivityPanel2 owner;

	NoOpDialogListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		return true;
	}
}
