/*
 * Handles a pick from the saved-account list. It selects that user, fills the password only when
 * passwords are remembered and one is stored, and copies the remember and auto-login flags into
 * both checkboxes.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AccountSelectListener implements ItemSelectListener {

	final LoginView screen;
	AccountSelectListener(LoginView s)
	{screen = s;}
	
	@Override
	public boolean onItemSelected(CheckBoxWidget w, int index) {
		this.screen.selectUser(index);
    		
    	if(GameData.rememberPassword)
    	{
    		if(!com.eldato.XianMo_OL.CommonUtil.isEmpty(GameData.password))
    			this.screen.passwordInput.setText((String) GameData.password);
		}else{
			this.screen.passwordInput.setText("");
		}
		
		this.screen.rememberCheckBox.setChecked(GameData.rememberPassword);
		this.screen.autoLoginCheckBox.setChecked(GameData.autoLogin);
		return true;
	}

}
