/*
 * When the player confirms opening slots, checks the gold balance against the cost BagUI computed
 * and sends the unlock request for the selected slot.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CellOpenConfirmA implements com.eldato.XianMo_OL.ActionCallback {
	final GridPanel owner;
    CellOpenConfirmA(GridPanel owner){
    	this.owner = owner;
    }
    
    @Override
    public void onCallback(int resourceId, String tag) {
    	// selectedIndex is zero-based, so adding one sends a one-based slot number.
    	if(GameData.getInstance().getCoin()>=owner.owner.unlockCost){
    		owner.owner.sendUnlockGrid(1,owner.owner.selectedIndex+1);
	   	}else{
	   		MessageBox.showMessage("提示", "金锭不足，无法开启格子！", null);
	   	}
    }
}
