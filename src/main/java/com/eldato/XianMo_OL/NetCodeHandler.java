/*
 * Handles network results: event 102 closes the loading indicator and passes the text to
 * processResponse, and event 103 does the same for processError; the success and delay arguments
 * are unused.
 */
package com.eldato.XianMo_OL;

class NetCodeHandler implements ResultListener {

	final App an;

	NetCodeHandler(App nt) {
		this.an = nt;
	}

	@Override
	public void onEvent(int eventId, String paramString, boolean success,
			long delay) {

		if (eventId == 102) {
			App.getInstance().closeLoading();
			this.an.processResponse(paramString);


		} else if (eventId == 103) {
			App.getInstance().closeLoading();
			this.an.processError(paramString);

		}

	}

}
