package com.eldato.UI;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

class ServerInfoRequest extends FriendManager {
	
	final NpcTaskMenu owner;
	ServerInfoRequest(NpcTaskMenu o)
	{ owner = o; }
	
	public Image loadData() {
					
		String serverName=AttributeNames.getHeadPath( this.getSex() ,this.slot ); 
		
		// keeps the previously loaded image when no name is found
		if(serverName != null && !serverName.equals("")) {
			cachedData= ImageLoader.load( serverName, NpcTaskMenu.getImageContext() );			
		}

		return cachedData;
	}
	
	public void setIndex(int i) {
		index=i;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setSlot(int i) {
		slot=i;
	}

	/** The friend's fighting power, as the tower's list shows it. */
	public int getPower() {
		return power;
	}
	
	private Image cachedData;
	
	private int index, slot, power;
}
