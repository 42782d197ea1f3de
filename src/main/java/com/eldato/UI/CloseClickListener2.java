/*
 * Click handler that closes its FactionTurnPanel and always reports the click as handled.
 */
package com.eldato.UI;

class CloseClickListener2 implements ClickListener
{
	final FactionTurnPanel owner;

	CloseClickListener2(FactionTurnPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget source)
	{
		owner.close();
		return true;
	}
}
