/*
 * Handles the login button. It copies the account and password fields into GameData and alerts on
 * either being empty. Then it saves the user entry, sends the login request and unfocuses the
 * account combo.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class LoginClickListener implements ClickListener {

	final LoginView screen;
	LoginClickListener(LoginView s)
	{screen = s;}
	
	@Override
	public boolean onClick(Widget widget) {
		GameData.account = this.screen.accountCombo.getText();
		GameData.password = this.screen.passwordInput.getText().toString();
					
		if(	GameData.account == null || GameData.account.equals(""))
				MessageBox.showAlert("提示", "请输入帐号", null);
		else if(GameData.password == null|| GameData.password.equals(""))
				MessageBox.showAlert("提示", "请输入密码", null);
		else
		{
			// A false result from checkInputLength ends the click without saving or sending; the
			// numbers passed are 14 and 4 for the account, 16 and 6 for the password.
			if(!LoginView.checkInputLength("帐号", GameData.account,	14, 4))
				return true;
					
			if(!LoginView.checkInputLength("密码", GameData.password,	16, 6))
				return true;
					
			this.screen.saveUserEntry(GameData.account, GameData.password, GameData.rememberPassword,
					GameData.autoLogin, GameData.userId, GameData.serverId,
					GameData.userOption, GameData.userExtra);
					
			this.screen.sendLoginOfUser(App.getLoginParam());
			
			if(this.screen.accountCombo!=null) this.screen.accountCombo.setFocused(false);
		}
					
		return true;
	}

}
