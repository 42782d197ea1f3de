/*
 * Builds and draws the text rows for one material entry in the treasure box panel. setTreasure
 * picks one or two rows from the item and its equipment awakening data, then sets the state to
 * idle. The first onDraw after that runs init to make the view active, then draws each row.
 * Touches are consumed while the panel is requesting or when they land inside the view.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

public class MaterialItemView extends Widget{
	/**
	 * Shared panel that supplies lineHeight, paint, outlineColor and the requesting flag.
	 */
	final TreasureBoxView panel;
	/**
	 * Stays idle until onDraw calls init on the next frame.
	 */
	private byte state;//标记资源是否已加载
	private byte STATE_IDLE=0;
	private byte STATE_ACTIVE=1;
	/**
	 * Copied from item.type; onDraw adds the sold suffix only when this is 1.
	 */
	private int kind;	
	private String[] lines;
	/**
	 * Number sold; subtracted from item.count for the amount shown and printed in the suffix.
	 */
	private int count;
	private int lineColor=0xFFFFFFFF;
	
	
	
	/**
	 * kind and count are set before setTreasure because both setTreasure and onDraw read them.
	 */
	MaterialItemView(TreasureBoxView panel,Context context,TreasureItemView item,int count) {
		super(context);
		this.panel=panel;
		if(item==null){
			DebugLog.verbose(TreasureBoxView.logTag, "转到的宝贝为空，炸宝记录不符合构造要求！");
		}
		this.kind=item.type;
		this.count=count;
		this.setTreasure(item,count);
		
		
	}
	private void init(){
		this.loadLayout();
		this.loadAssets();
		this.state=STATE_ACTIVE;
	}
	private void loadLayout(){
		
	}
	private void loadAssets(){
		
		
		
	}

	public void setTreasure(TreasureItemView item,int count)
	{
		// Default one-row size; the two-row awakening case replaces it with 166x42.
		this.setSize(190, panel.lineHeight);
		// Id 77 skips the equipment lookup even when type is 1, so it falls to the else branch,
		// which still appends the count.
		if (item.type==1&&item.itemId!=77)
		{
			int idx = Equipment.findIndexById(item.itemId);
			DebugLog.verbose(TreasureBoxView.logTag, "材料的编号："+item.itemId+"==搜索的索引："+idx);
			int hasCount=item.count;
			// Amount shown is what remains after the sale: item.count 5 with count 2 gives "x3". A
			// zero or negative count leaves it unchanged.
			if(count>0){
				hasCount-=count;
			}
			
			if (idx != -1)
			{
				Equipment equip = new Equipment(idx, Equipment.KIND_DEFAULT);
				// If the equipment fails this test, only the name and count row is shown.
				if (equip != null && equip.getAwakenMaterials() != null && equip.canAwaken()&&equip.getAwakenMaterials().length>1)
				{
					// Each awakening material row is read as [id, required]; num is what
					// Item.sumCounts reports for kind 2 and the first material's id.
					int num=Item.sumCounts(2,equip.getAwakenMaterials()[0][0]);
					DebugLog.verbose(TreasureBoxView.logTag, "该装备需要的觉醒材料的编号："+equip.getAwakenMaterials()[0][0]+"==觉醒材料的数量："+num);
					int num2=Item.sumCounts(2,equip.getAwakenMaterials()[1][0]);
					// Both of the first two materials must meet their required amounts for the
					// extra line.
					if(equip.getAwakenMaterials()[0][1]<=num&&equip.getAwakenMaterials()[1][1]<=num2){
						lines=new String[2];
						// The colour applies to every row of this view, not only the added line.
						this.lineColor=0xFFF8B400;
						lines[1] = "满足" + equip.getName() + "觉醒所需！";
						this.setSize(166, 42);
					}else{
						lines=new String[1];
					}
					
					// Shows progress on the first material, for example "…x3(4/5)" when 4 of 5 are
					// held.
					lines[0] = item.getDescription() + "x" + hasCount+"("+num+"/"+equip.getAwakenMaterials()[0][1]+")";
					
				}else{
					lines=new String[1];
					lines[0] = item.getDescription() + "x" + hasCount;
				}
			}else{
				lines=new String[1];
				lines[0] = item.getDescription() + "x" + hasCount;
			}
			
			
		}
		else
		{
			lines=new String[1];
			lines[0]=item.getDescription();
			if(item.type==1){
				int hasCount=item.count;
				if(count>0){
					hasCount-=count;
				}
				lines[0] += "x" + hasCount;
			}
				
		}
		// Back to idle so the next onDraw runs init again.
		this.state=this.STATE_IDLE;
	}
	@Override
	public void onDraw(GL10 gl) {
		
		if(state==STATE_IDLE){
			this.init();
		}
		
		if (state == STATE_ACTIVE)
		{
			for (int b = 0;lines!=null&& b < lines.length; b++)
			{
				int x=this.getX();
				// Row b is drawn at y plus (lineHeight+10) times b.
				int y=this.getY()+(this.panel.lineHeight+10)*b;
				Graphics.getInstance(gl).drawText(gl, lines[b], x, y,this.lineColor ,this.panel.outlineColor, 20,this.panel.paint);
				if (this.kind == 1 && this.count > 0) // 有售出数量时，则显示“（售出 X 个）”
				{
					String strSell = "（售出" + this.count + "个）";
					// The suffix goes only on the first row, starting where that row's measured
					// text ends.
					if (b == 0)
					{
						x =this.getX()+ CommonUtil.getTextWidth(this.panel.paint, this.lines[b]);
						Graphics.getInstance(gl).drawText(gl, strSell, x, y,0xFFF20E2E , this.panel.outlineColor, 20,this.panel.paint);
					}
				}

			}
		
			
		}

		
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning true while the panel is requesting blocks touches to anything behind this
		// view.
		if(panel.requesting||GameUtil.pointInRect(this.getX(), this.getY(), this.getWidth(), this.getHeight(), (int)e.getX(), (int)e.getY(), 1, 1)){
			return true;
		}
		return false;
	}
	
	@Override
	public void onEnter() {
		

	}

	@Override
	public void close() {
		
		

	}


}
