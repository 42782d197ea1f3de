/*
 * Dialog action holding an HttpResultHandler that ends the app whenever it is invoked.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnDismissCallback implements ActionCallback {

	final HttpResultHandler handler;
	ExitOnDismissCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
