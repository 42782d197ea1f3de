/*
 * Click handler that opens the find-password flow and reports the click as handled.
 */
package com.eldato.UI;

class ActionClickListener implements ClickListener {

	final LoginView screen;
	ActionClickListener(LoginView s)
	{screen = s;}
	
	@Override
	public boolean onClick(Widget widget) {
		screen.openFindPassword();
		return true;
	}

}
