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
    		accountName = LoginView.filterAccountName((String) accountName.trim());
    		w.setText((String) accountName);
    	}
    	
    	if(!CommonUtil.isEmpty(accountName))
        {
    		int index=-1;
    		for(int i=0;GameData.accountList!=null && i<GameData.accountList.length;i++)
    		{
    			if(accountName.equals(GameData.accountList[i]))
    			{
    				index= i;
    				break;
    			}
    		}
    		
    		if(index>=0)
    		{
    			this.screen.selectAccount(index);
    			
    			if(GameData.rememberPassword)
    			{
    				if(!CommonUtil.isEmpty(GameData.password))
    					this.screen.passwordInput.setText((String) GameData.password);
	    		}else{
	    			this.screen.passwordInput.setText((String) "");
	    		}
    			
    			this.screen.rememberBox.setChecked(GameData.rememberPassword);
    			this.screen.autoLoginBox.setChecked(GameData.autoLogin);
    		}
    		else
    		{
    			this.screen.passwordInput.setText((String) "");
    		}
    	}
    	else
    	{
    		this.screen.passwordInput.setText((String) "");
    	}

	}

}
