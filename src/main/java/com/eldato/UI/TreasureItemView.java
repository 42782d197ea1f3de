/*
 * Represents one prize slot in an opened treasure box. The constructor reads [type, itemId, count,
 * group] and a position. The first onDraw loads an image or animation and a 60x60 button. A click
 * shows the prize description in a message box, and onMoneyGained credits coins for coin prizes.
 * All input is ignored while the panel is requesting.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Item;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

/// <summary>
/// Treasure是指由宝箱内开出的每一个宝物。
/// </summary>
class TreasureItemView extends Widget implements ClickListener{
	/**
	 * Shared box panel; supplies paint, slot size, box type and the requesting, finishing and
	 * rolling flags.
	 */
	final TreasureBoxView panel;
	private byte state;//标记资源是否已加载
	private byte STATE_IDLE=0;
	private byte STATE_ACTIVE=1;
	
	/**
	 * loadImage appends to this, so it starts empty.
	 */
	private String description="";   //宝物名称
	private IconButton clickButton;
	private Image treasureImage;	
	private Animation2 effectAnim;   //动画效果
	/**
	 * loadImage treats 1 as equipment or fragment, 2 as coins and 3 as props, following the inline
	 * comments.
	 */
	int type;
	int itemId;
	int count;
	int group;
	/**
	 * Centre of the slot: the rounded rect and the 60x60 button are both placed around it.
	 */
	int x, y;
	private int index;//对象在一个数组中的索引
	
	/**
	 * Needs exactly 4 array entries and 2 coordinates; otherwise only a log is written and the
	 * fields keep their default of 0.
	 */
	TreasureItemView(TreasureBoxView panel,Context context, JSONArray arr, int position[],int index) {
		super(context);
		this.panel=panel;
		if (arr == null || arr.length() != 4||position==null||position.length!=2) {
			DebugLog.verbose(TreasureBoxView.logTag, "Treasure 构造的的时候不符合要求");
		} else {
			type = arr.optInt(0);
			itemId = arr.optInt(1);
			count = arr.optInt(2);
			group = arr.optInt(3);
			x = position[0];
			y = position[1];
			this.index = index;
			
		}
		resetState();
	}
	private void init(){
		
		this.loadImage();
		this.createButton();
		state=STATE_ACTIVE;
	}
	/**
	 * Keys ending in ".av" load as an animation, other keys as a static image; types 1 and 3 build
	 * an Item with kinds 2 and 11.
	 */
	private void loadImage(){
		if(type==1){//取出装备或碎片
			Item item=new Item(2,itemId,count);
			if(item.getImageKey().endsWith(".av")){
				effectAnim = CommonUtil.loadAnimation(effectAnim, item.getImageKey(),panel.boxType,false);
			}else{
				treasureImage=ImageLoader.load(item.getImageKey(),panel.getBoxType());
			}
			description+=item.getName();
			
			
		}else if(type==2){//铜钱
			description+=count+"铜钱";
			treasureImage=ImageLoader.load("/ui/battleovermoney.png", panel.getBoxType());
		}else if(type==3){//道具
			Item item=new Item(11,itemId,count);
			if(item.getImageKey().endsWith(".av")){
				effectAnim = CommonUtil.loadAnimation(effectAnim, item.getImageKey(),panel.boxType,true);
			}else{
				treasureImage=ImageLoader.load(item.getImageKey(),panel.getBoxType());
			}
			
			description+=item.getName()+ "x" + count;

		}
	}
	/**
	 * Its position is set on every frame in onDraw, not here.
	 */
	private void createButton(){
		this.clickButton=new IconButton(this.getContext());
		this.clickButton.setWidth(60);
		this.clickButton.setHeight(60);
		this.clickButton.setListener(this);
	}
	/**
	 * Only type 2 acts: it credits the money and sets panel.copperEffect to -1; the other types do
	 * nothing.
	 */
	public void onMoneyGained(int money){
		DebugLog.verbose(TreasureBoxView.logTag, this.getDescription()+"加钱了=="+"类型："+this.type);
		if(this.type==1){//取出装备或碎片
			

		}else if(this.type==2){//铜钱
			GameData.getInstance().addMoney(money,1,count);
			panel.copperEffect=-1;
			DebugLog.verbose(TreasureBoxView.logTag, this.getDescription()+"加钱了");
		}else if(this.type==3){//道具
			

		}
		
	}
	public void setGroup(int group){
		this.group=group;
	}
	@Override
	public void onDraw(GL10 gl) {
		if(state==STATE_IDLE){
			init();
		}
		if(state==STATE_ACTIVE){
			
			if(treasureImage!=null){
				treasureImage.draw(gl, x, y,3);
				int wordX=x+treasureImage.getWidth()/2;
				int wordY=y+treasureImage.getHeight()/2;
				// The count is drawn at the image's centre offset from x,y.
				Graphics.getInstance(gl).drawText(gl,""+ this.count, wordX, wordY, 40, this.panel.paint);
				
			}else if (effectAnim != null) {
				effectAnim.setPosition(x, y);
				effectAnim.draw(gl);
				// Turns looping on every even frame.
				if (CityScene.frameCounter % 2 == 0) {
					effectAnim.setLoop(true);
				}
				int wordX=x+30;
				int wordY=y+30;
				Graphics.getInstance(gl).drawText(gl, ""+this.count, wordX,wordY, 40,this.panel.paint);
			}
			
			// Offset by half the 60px size, so the button is centred on x,y.
			int buttonX=x-30;
			int buttonY=y-30;
			this.clickButton.setPosition(buttonX, buttonY);
			// Group 0 slots get a dark translucent rounded rect covering the slot.
			if(this.group==0){
				Graphics.getInstance(gl).drawRoundRect(gl, x-panel.slotWidth/2, y-panel.slotHeight/2, panel.slotWidth, panel.slotHeight, 10, 0xAF201E1E, true, 2);
			}
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(panel.requesting){
			return true;
		}
		if (clickButton != null) {
			if (clickButton != null) {
				if (clickButton.onTouchEvent(e)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	@Override
	public boolean onClick(Widget sender) {
		// While the panel is finishing or rolling, clicks are consumed without showing anything.
		if(!panel.finishing&&!panel.rolling){
			if (sender == clickButton) {

				String title = "提示";
				String msg = this.description;
				// Id 77 is skipped here as in MaterialItemView; other equipment adds the awakening
				// target's name.
				if(type==1&&this.itemId!=77){//装备或碎片
					int idx = Equipment.findIndexById(this.itemId);
					if (idx != -1) {
						Equipment equip = new Equipment(idx, Equipment.KIND_DEFAULT);
						if (equip != null) {
							msg+="，用于觉醒："+equip.getName();
						}
					}
	
				}else if(this.type==3){//道具
					Item item=new Item(11,itemId,count);
					if(item.getImageKey().endsWith(".av")){
						effectAnim = CommonUtil.loadAnimation(effectAnim, item.getImageKey(),panel.boxType,true);
					}else{
						treasureImage=ImageLoader.load(item.getImageKey(),panel.getBoxType());
					}
					msg += " " + item.getDescription();
					msg= "<"+item.getDescription2()+">" +msg+"</>" ;
				}

				MessageBox.show(title, msg, null);
				return true;
			}

			return false;
		}else{
			return true;
		}

	}

	@Override
	public void onEnter() {
		

	}

	@Override
	public void close() {
		
		

	}
	/**
	 * The next onDraw runs init again, which reloads the assets and creates a new button.
	 */
	public void resetState(){
		this.state=this.STATE_IDLE;
	}
	public int getIndex(){
		return this.index;
	}
	public String getDescription(){
		return this.description;
	}

}
