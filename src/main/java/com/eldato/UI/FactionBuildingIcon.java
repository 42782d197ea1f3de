/*
 * An icon button that shows one faction building around a centre point, choosing its image and
 * label colour on each frame from the building's level. FactionPanel creates one per building and
 * calls setPosition before any draw. draw then centres the loaded image on that point and writes
 * the building's description 10 pixels below the image, using the panel's stroke colour and text
 * paint. When built with a null building, it logs, registers no click listener and draws only the
 * base button.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FactionBuilding;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * 名称: 建筑物图标组件
 */
class FactionBuildingIcon extends IconButton implements ClickListener {

	private int posX;//X坐标
	private int posY;//Y坐标
    /**
     * 帮派建筑物对象
     */
    FactionBuilding building;

    /**
     * Panel that supplies the stroke colour and text paint used for the label under the icon.
     */
    final FactionPanel owner;

    public FactionBuildingIcon(FactionPanel owner, Context context, FactionBuilding factionBuilding) {
        super(context);
        this.owner = owner;
        if(factionBuilding == null){
        	DebugLog.verbose(FactionPanel.TAG,"=====factionBu==null");
        }else{
        	this.building = factionBuilding;
        	this.setClickListener(this);//添加事件
        }
    }
    
    /**  = setPosition =
     * @param x 建筑物显示的x坐标
     * @param y 建筑物显示的y坐标
     */
    public void setPosition(int x,int y) {
    	// Stores the centre of the icon, not its top-left corner; draw converts it once the image
    	// size is known.
    	posX = x;
		posY = y;
	}
    
    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
        if (building == null) {
            return;
        }
        // A level above zero uses the large icon, while zero or below uses the small one; each
        // case draws its label with a different fixed colour value.
        if (building.getLevel() > 0) {//如果帮派建筑物的等级不等于零、加载大的ICON图标
            if (building.loadIcon(FactionPanel.getImageScale()) != null) {
                setImage(building.loadIcon(FactionPanel.getImageScale()));
                // Example: centre (458, 82) with a 100x60 icon gives top-left (408, 52), and the
                // label is drawn at y = 82 + 30 + 10 = 122.
                int x = posX - building.loadIcon(FactionPanel.getImageScale()).getWidth() / 2;
                int y = posY - building.loadIcon(FactionPanel.getImageScale()).getHeight() / 2;
                setLocation(x, y);
                Graphics.get(gl).drawString(gl, building.getDescription(),
                        posX, posY + building.loadIcon(FactionPanel.getImageScale()).getHeight() / 2 + 10, -256, owner.strokeColor,
                        17, owner.textPaint);
            } else {
                DebugLog.verbose(FactionPanel.TAG, "====帮派建筑的图标为空1");
            }
        } else {//加载小ICON图标
            if (building.loadSmallIcon(FactionPanel.getImageScale()) != null) {
                setImage(building.loadSmallIcon(FactionPanel.getImageScale()));
                int x = posX - building.loadSmallIcon(FactionPanel.getImageScale()).getWidth() / 2;
                int y = posY - building.loadSmallIcon(FactionPanel.getImageScale()).getHeight() / 2;
                setLocation(x, y);
                Graphics.get(gl).drawString(gl, building.getDescription(),
                        posX, posY + building.loadSmallIcon(FactionPanel.getImageScale()).getHeight() / 2 + 10, -8881806, owner.strokeColor,
                        17, owner.textPaint);
            } else {
                DebugLog.verbose(FactionPanel.TAG, "====帮派建筑的图标为空2");
            }
        }
	}
   /** 摸到建筑事件 */
	@Override
	public boolean onClick(Widget view) {
		DebugLog.verbose(FactionPanel.TAG, "===触摸到了"+building.getDescription());
		return false;
	}
}
