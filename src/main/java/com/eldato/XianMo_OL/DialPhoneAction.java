/*
 * Starts a phone call to App.servicePhone through the app's current activity; both callback
 * arguments are ignored, so every callback places the same call.
 */
package com.eldato.XianMo_OL;

import android.content.Intent;
import android.net.Uri;

class DialPhoneAction implements ActionCallback {

	final App app;

	DialPhoneAction(App nt) {
		this.app = nt;
	}

	@Override
	public void onCallback(int intParam, String strParam) {
		Uri uri = Uri.parse("tel:" + App.servicePhone);  
	    Intent aintent = new Intent(Intent.ACTION_CALL, uri); 
	    (this.app.getActivity()).startActivity(aintent); 
	}

}
