/*
 * Dialog action that opens system settings for a result with request code 1. Above SDK level 10 it
 * opens the general settings screen, otherwise the wireless one. OpenSettings3gCallback does the
 * same with code 2.
 */
package com.eldato.UI;

import android.content.Intent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.MainActivity;

class OpenSettingsCallback implements ActionCallback {

	final UpdateWorker updateWorker;
	OpenSettingsCallback(UpdateWorker u)
	{updateWorker = u;}
	
	@Override
	public void onCallback(int id, String tag) {
		
		if(android.os.Build.VERSION.SDK_INT>10)
    	{
    		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS); 
    		MainActivity.instance.startActivityForResult(intent,1);
    	}
    	else
    	{
    		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS); 
    		MainActivity.instance.startActivityForResult(intent,1);
    	}
	}

}
