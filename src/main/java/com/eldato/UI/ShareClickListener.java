package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShareClickListener
		implements TouchListener
{
	final GuildPanel owner;

	ShareClickListener(GuildPanel guildPanel)
	{
		owner = guildPanel;
	}

	@Override
	public boolean onTouch(Widget source, MotionEvent event)
	{
		// Shares only on ACTION_UP. Returning true for every action keeps the whole gesture
		// with this widget.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String shareTitle = GameData.getInstance().getHelpTitle(56);
			String shareContent = GameData.getInstance().getHelpText(56);
			App.getInstance().share(shareTitle, shareContent);
		}
		return true;
	}
}
