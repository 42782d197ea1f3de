/*
 * Opens App.websiteUrl with a view intent through the app's current activity, ignoring both
 * callback arguments.
 */
package com.eldato.XianMo_OL;

import android.content.Intent;
import android.net.Uri;

class OpenUrlAction implements ActionCallback {

	final App app;

	OpenUrlAction(App nt) {
		this.app = nt;
	}

	@Override
	public void onCallback(int intParam, String strParam) {
		Uri uri = Uri.parse(App.websiteUrl); 
	    Intent aintent = new Intent(Intent.ACTION_VIEW, uri); 
	    (this.app.getActivity()).startActivity(aintent); 
	}

}
