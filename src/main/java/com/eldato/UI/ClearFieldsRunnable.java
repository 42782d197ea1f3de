/*
 * Clears the panel's cacheData and cacheImage references by setting both to null when run.
 */
package com.eldato.UI;

class ClearFieldsRunnable implements Runnable {

	final ElitePanel panel;

	ClearFieldsRunnable(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public void run() {
		panel.cacheData = null;
		panel.cacheImage = null;
	}
}
