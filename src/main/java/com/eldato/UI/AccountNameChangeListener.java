/*
 * Reacts to edits of the account field. It trims the typed name, strips its spaces and writes it
 * back, then looks it up among the saved user names. On a match it restores that user's selection,
 * password and checkbox states on the login screen; otherwise it clears the password field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

class AccountNameChangeListener implements TextChangeListener {

	final LoginView screen;
	AccountNameChangeListener(LoginView s)
	{screen = s;}
	
	@Override
	public void onTextChanged(TextInput w) {
		String accountName = w.getText();
    	if(!CommonUtil.isEmpty(accountName))
        {
    		accountName = LoginView.removeSpaces(accountName.trim());
    		w.setText(accountName);
    	}
    	
    	if(!CommonUtil.isEmpty(accountName))
        {
    		int index=-1;
    		// The null check sits in the loop condition, so with no saved names the loop never
    		// runs and index stays -1.
    		for(int i=0;GameData.userNames!=null && i<GameData.userNames.length;i++)
    		{
    			if(accountName.equals(GameData.userNames[i]))
    			{
    				index= i;
    				break;
    			}
    		}
    		
    		if(index>=0)
    		{
    			this.screen.selectUser(index);
    			
    			if(GameData.rememberPassword)
    			{
    				if(!CommonUtil.isEmpty(GameData.password))
    					this.screen.passwordInput.setText((String) GameData.password);
	    		}else{
	    			this.screen.passwordInput.setText("");
	    		}
    			
    			this.screen.rememberCheckBox.setChecked(GameData.rememberPassword);
    			this.screen.autoLoginCheckBox.setChecked(GameData.autoLogin);
    		}
    		else
    		{
    			this.screen.passwordInput.setText("");
    		}
    	}
    	else
    	{
    		this.screen.passwordInput.setText("");
    	}

	}

}
