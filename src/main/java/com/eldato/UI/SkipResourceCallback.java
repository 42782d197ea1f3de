/*
 * Dialog action that skips the current resource. It marks columns 6 and 7 of its row "0", then
 * advances downloadIndex and starts the next download.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SkipResourceCallback implements ActionCallback {

	final LoginView screen;
	SkipResourceCallback(LoginView s)
	{screen=s;}
	
	@Override
	public void onCallback(int id, String tag) {
		screen.resourceInfo[screen.downloadIndex][6] = "0";
		screen.resourceInfo[screen.downloadIndex][7] = "0";
		
		screen.downloadIndex++;
		screen.downloadNextResource();
	}

}
