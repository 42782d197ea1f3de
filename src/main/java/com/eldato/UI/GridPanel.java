/*
 * Draws and handles taps for one row of the bag's warehouse grid; the row number is the page
 * passed in, and all shared state lives in the owning BagUI. draw walks the row's columns, picking
 * for each slot an item animation or icon, or an empty or locked slot image, then adds bound
 * badges, upgrade hints and stack counts. onTouchEvent turns a tap into a selection on BagUI. It
 * either flags a refresh for an occupied slot or opens a paid dialog to unlock every locked slot
 * up to the tapped one.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**every line panel*/
class GridPanel extends Widget {
	private boolean fadingIn;
	final BagUI owner;
	int page = 0;
	int cellWidth ;
	private int alpha = 255;
	private int fadeStep = 10;
	
	public GridPanel(BagUI owner,Context context, int page) {
        super(context);
        this.owner=owner;
        // Cells are laid out cellWidth apart, which is the slot image width plus a 19 px gap, so
        // the panel spans gridColumns of them.
        cellWidth = this.owner.emptySlot.getWidth()+19;
        this.page=page;
        setSize(cellWidth*this.owner.gridColumns, this.owner.emptySlot.getHeight());
    }
	
	@Override
	public void close() {
		
	}

	@Override
	public void draw(GL10 g)
    {
		int row = this.page;
		// Pulses the upgrade-hint alpha: from 255 it drops by 10 per frame to 145, then climbs
		// back to 255, so it cycles 255, 245, ..., 155, 145, 155, ... 255.
		if (alpha >= 255) fadingIn = false;
		if (alpha <= 150) fadingIn = true;
		if(fadingIn) {
			alpha += fadeStep;
			if (alpha > 255) alpha = 255;
		} else {
			alpha -= fadeStep;
			if (alpha <= 0) alpha = 0;
		}

       // startX and startY are the centre of the first cell; each column i is offset by
       // cellWidth*i.
       int startX = getX()+owner.emptySlot.getWidth()/2;
       int startY = getY()+owner.emptySlot.getHeight()/2;
       for(int i=0;i<owner.gridColumns;i++){//position of one line
       Image sprite = null;
       Image icon = null;
       Image topic = null;
       int count = 0;
       Animation2 anim = null;
       if(owner.warehouseItems!=null){
    	   // Slot index is gridColumns*row+i; for example, with 4 columns, row 2, column 1 is slot
    	   // 9.
    	   if(owner.gridColumns*row+i<owner.warehouseItems.length){
    		   String imageKey=owner.warehouseItems[owner.gridColumns*row+i].getImageKey();
    		   if(!CommonUtil.isEmpty(imageKey) && imageKey.endsWith(".av")) {
    			   // The animation is created and loaded once, then cached on the item so later
    			   // frames reuse it.
    			   if(owner.warehouseItems[owner.gridColumns*row+i].iconAnim == null) {
    				   owner.warehouseItems[owner.gridColumns*row+i].iconAnim = new Animation2();
    				   owner.warehouseItems[owner.gridColumns*row+i].iconAnim.load(imageKey,"pics",BagUI.getLayer()); 
    			   }
    			   anim = owner.warehouseItems[owner.gridColumns*row+i].iconAnim;
    		   }
    		   if(anim == null) {
    			   icon = owner.warehouseItems[owner.gridColumns*row+i].getIconTexture();
    		   }
    		   if(owner.warehouseItems[owner.gridColumns*row+i].bound) {
    			   topic =  owner.newItemBadge;
    		   }
    		   if(owner.warehouseItems[owner.gridColumns*row+i].getType() == 6){
    			   Equipment equip = (Equipment)owner.warehouseItems[owner.gridColumns*row+i];
    			   // Shows the upgrade hint only when items of this id are counted and the
    			   // player's own role meets the equipment's required level.
    			   if(Item.sumCounts(1, equip.getItemId())>0 &&
    					   GameData.getInstance().teamRoles[GameData.selfIndex].getLevel()>=
							Equipment.getRequiredLevel(Equipment.getLevelKey(equip.getNum()))) {
    				   sprite = owner.updateNotice; //base on play level
    			   }
    		   }else if(owner.warehouseItems[owner.gridColumns*row+i].getType() == 3 ||
    				   owner.warehouseItems[owner.gridColumns*row+i].getType() == 2 ||
    				   owner.warehouseItems[owner.gridColumns*row+i].getType() == 9){
    			   // Only these types carry a stack count, and it is drawn only when above 1.
    			   count = owner.warehouseItems[owner.gridColumns*row+i].getCount();
    		   }else if(owner.warehouseItems[owner.gridColumns*row+i].getType() == 1){
    			   if(GameData.getInstance().findBestEquipment((Item)owner.warehouseItems[owner.gridColumns*row+i])!=null)
    				   sprite = owner.updateNotice;
    		   }
    	   }else if(owner.gridColumns*row+i<Item.GAP){
    		   icon = owner.emptySlot;
    	   }else{
    		   icon = owner.lockedSlot;
    	   }
       }else{
    	   if(owner.gridColumns*row+i<Item.GAP){
    		   icon = owner.emptySlot;
    	   }else{
    		   icon = owner.lockedSlot;
    	   }
       }

       if(anim != null){//draw icon with animation
    	   // The empty slot image is drawn first so the animation sits on a slot background.
    	   owner.emptySlot.draw(g, startX+cellWidth*i, startY,3);
           anim.setPosition(startX+cellWidth*i, startY);
           anim.draw(g);
           // The animation is made visible only on even frames, and only when both size arrays
           // hold width and height, at indexes 2 and 3. Its box must also miss either the equip
           // animation's box or the panel holding the selection (panel selectedIndex/4, e.g. index
           // 9 gives panel 2).
           if(owner.equipAnim != null && owner.equipAnim.getSize() != null && owner.equipAnim.getSize().length >=4
        		   && anim.getSize() != null && anim.getSize().length >= 4
        		   && ((!GameUtil.intersects(
        				   anim.posX-anim.getSize()[2]/2, 
        				   anim.posY-anim.getSize()[3]/2, 
        				   anim.getSize()[2], 
        				   anim.getSize()[3], 
        				   owner.equipAnim.posX-owner.equipAnim.getSize()[2]/2, 
        				   owner.equipAnim.posY-owner.equipAnim.getSize()[3]/2, 
        				   owner.equipAnim.getSize()[2], 
        				   owner.equipAnim.getSize()[3])
        		   ||!GameUtil.intersects(
        				   anim.posX-anim.getSize()[2]/2, 
        				   anim.posY-anim.getSize()[3]/2, 
        				   anim.getSize()[2], 
        				   anim.getSize()[3], 
        				   owner.warehouseList.getPanel(owner.selectedIndex/4).getX(), 
        				   owner.warehouseList.getPanel(owner.selectedIndex/4).getY(), 
        				   owner.warehouseList.getPanel(owner.selectedIndex/4).getWidth(), 
        				   owner.warehouseList.getPanel(owner.selectedIndex/4).getHeight())))
        		   && CityScene.frameCounter % 2 == 0){
        	   anim.setVisible(true);
           }
       }else if(icon != null){//draw icon directly
    	   icon.draw(g, startX+cellWidth*i, startY,3);
       }
       if(topic != null){//bound marker
    	   // The bound badge is anchored at the cell's top-left corner.
    	   topic.draw(g, startX+cellWidth*i-owner.emptySlot.getWidth()/2, startY-owner.emptySlot.getHeight()/2,20);
       }
       if(sprite!=null){
    	   // The upgrade hint sits inside the cell's bottom-right corner and uses the pulsing
    	   // alpha.
    	   sprite.draw(g, startX+cellWidth*i+owner.emptySlot.getWidth()/2-owner.updateNotice.getWidth(), startY+owner.emptySlot.getHeight()/2-owner.updateNotice.getHeight(),20, alpha, 1.0, 1.0);
       }
       if(count>1){
           Graphics.getGraphics(g).drawNumber(
        		   g, 
		           		count,
				        startX+cellWidth*i+owner.emptySlot.getWidth()/2-3, 
				        startY+owner.emptySlot.getHeight()/2-3, 
				        owner.numberSprite,
				        owner.digitWidth,
				        owner.digitHeight,
				        0, 
				        GameUtil.getCountFrame(count), 
				        40);
       }
       }
       // The equip highlight follows the selected column, but only on the selected row and only
       // while the selection points at an existing item.
       if(owner.equipAnim != null && owner.selectedRow == this.page && owner.warehouseItems != null && owner.selectedIndex < owner.warehouseItems.length){
    	   owner.equipAnim.setPosition(startX+owner.selectedCol*cellWidth, startY);
           owner.equipAnim.draw(g);
           if(CityScene.frameCounter % 2 == 0) owner.equipAnim.setVisible(true);
       }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_UP:
        	 int x = (int)event.getX();
             int y = (int)event.getY();
             //hide unused grid,don't respond
             boolean mi=false;
             boolean mj=false;
             // Taps are handled only while the list has fewer than 10 pages.
             if(owner.warehouseList.getPageCount()<10){
	             if(getX()<=x&&getX()+getWidth()>=x&&getY()<=y&&getY()+getHeight()>=y){
	            	for(int col = 0;col<owner.gridColumns;col++){
	            		// Column bounds are strict. With getX() at 0 and cellWidth 100, x=150 hits
	            		// column 1, but x=100 hits no column.
	            		if(x<(col+1)*cellWidth+getX()&&x>cellWidth*col+getX()){
	           			 if(owner.warehouseItems!=null){
	           				// Open empty slots (list length up to Item.GAP-1) are not selectable;
	           				// only item slots and locked slots are.
	           				if(page*owner.gridColumns+col<owner.warehouseItems.length||page*owner.gridColumns+col>Item.GAP-1){
	           					mi=true;
	           					owner.selectedRow = this.page;
	           					owner.selectedCol = col;
	           					owner.selectedIndex=col+page*owner.gridColumns;
	           				}
	           			 }else{
	           				// With no item list, the tapped column is recorded in lockedIndex
	           				// instead of selectedIndex.
	           				mj=true;
	           				owner.selectedRow = this.page;
	           				owner.selectedCol = col;
	           				owner.lockedIndex=col+page*owner.gridColumns;
	           			 }
	            		}
	            	}
	             }
	             if(mi){
	            	if(owner.warehouseItems!=null&&owner.selectedIndex<owner.warehouseItems.length){
	            		 owner.needRefresh = true;
	            	 }else{
	   					if(owner.selectedIndex+1>Item.GAP){
	   						// Unlocking must cover every locked slot up to the tapped one: tapping
	   						// slot Item.GAP+2 gives unlockCount 3, which sums slots GAP+1 to
	   						// GAP+3.
	   						owner.unlockCount=owner.selectedIndex-Item.GAP+1;
	   						owner.unlockCost=0;
	   						for(int i=Item.GAP+1;i<=Item.GAP+owner.unlockCount;i++){
	   							// Per-slot price grows by 4 for every 10 slot numbers above 20,
	   							// using integer division: slot 25 costs 4 and slot 30 costs 8.
	   							owner.unlockCost+=((i-20)/10+1)*4;
		   					}
	   						// The confirm callback rechecks gold before sending the unlock.
	   						MessageBox.show("开启格子", "开启"+owner.unlockCount+"个格子需要"+owner.unlockCost+"金锭|是否确定？", new CellOpenConfirmA(this), null);
	   					}
	            	 }
	             }
	             if(mj){
	            	if(owner.lockedIndex+1>Item.GAP){
	            		owner.unlockCount=owner.lockedIndex-Item.GAP+1;
	            		owner.unlockCost=0;
	            		for(int i=Item.GAP+1;i<=Item.GAP+owner.unlockCount;i++){
	            			owner.unlockCost+=((i-20)/10+1)*4;
	            		}
	            		// Same dialog, but the callback unlocks from lockedIndex.
	            		MessageBox.show("开启格子", "开启"+owner.unlockCount+"个格子需要"+owner.unlockCost+"金锭|是否确定？", new CellOpenConfirmB(this), null);
	            	}
	             }
             }
           break;
        }
        // Always returns false, whatever the tap did.
        return false;
    }

	@Override
	public void release() {
		
	}
}
