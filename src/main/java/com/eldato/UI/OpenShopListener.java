package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

/**
 * Shows help 47 on touch down only, but returns true for every event, so move and up events are
 * consumed as well.
 */
class OpenShopListener implements TouchListener
{
	final FactionTurnPanel owner;

	OpenShopListener(FactionTurnPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget source, MotionEvent e)
	{
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			App.getInstance().showHelp(
					GameData.getInstance().getHelpTitle(47),
					GameData.getInstance().getHelpText(47));
		}
		return true;
	}
}
