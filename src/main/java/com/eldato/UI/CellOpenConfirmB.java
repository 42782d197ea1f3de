/*
 * Confirm handler for the same unlock dialog, used when the bag has no item list; it unlocks up to
 * the tapped lockedIndex if gold covers unlockCost.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CellOpenConfirmB implements com.eldato.XianMo_OL.ActionCallback {
	final GridPanel owner;
    CellOpenConfirmB(GridPanel owner){
    	this.owner = owner;
    }
    
    @Override
    public void onCallback(int resourceId, String tag) {
    	if(GameData.getInstance().getCoin()>=owner.owner.unlockCost){
    		owner.owner.sendUnlockGrid(1,owner.owner.lockedIndex+1);
    	}else{
	   		MessageBox.showMessage("提示", "金锭不足，无法开启格子！", null);
	   	}
    }
}
