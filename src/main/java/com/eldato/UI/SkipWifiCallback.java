/*
 * Second button of UpdateWorker's mobile-network prompt; it continues without changing settings by
 * calling NetworkCheck.onPassed().
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.NetworkCheck;

class SkipWifiCallback implements ActionCallback {

	final UpdateWorker updateWorker;
	SkipWifiCallback(UpdateWorker u)
	{updateWorker = u;}
	
	@Override
	public void onCallback(int id, String tag) {
		
		NetworkCheck.onPassed();
		
	}

}
