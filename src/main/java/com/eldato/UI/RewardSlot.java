/*
 * One row in the guild expedition reward list: either a round heading (kind -1) or a reward with
 * an icon, text and an action button. Text, icon and button are built lazily on the first draw
 * after construction or reset(); draw then lays out the background, the icon, a 263-pixel-wide
 * NoteView text column and the button to its right. Touches inside the row go to the button unless
 * GuildPanel.requestPending is set, and clicks check bag space before asking the owning GuildPanel
 * to open a box or collect the reward. When the server confirms a collection, NetResponseHandler2
 * calls use() to apply the reward to GameData and mark the slot opened.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Item;
import com.eldato.UI.NoteView;
import com.eldato.engine.Collision;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

public class RewardSlot extends Widget implements ClickListener {

	RewardSource source;
	final GuildPanel owner;
	int openState = -1; /** 是否打开宝箱*/
	/**
	 * Build state: STATE_INIT makes the next draw call prepare(), which switches to STATE_READY.
	 */
	private byte state;
	private byte STATE_INIT = 0;
	private byte STATE_READY = 1;
	private String text;
	private boolean collected; /** 是否被领取*/
	Button2 button;
	int kind; /** 类型*/
	int slotIndex; /** 位置*/
	int count; /** 数量*/
	int extra;
	private int round; /** 第几轮次*/
	private int itemId; /** 物品ID*/
	int itemNo; /** 编号*/
	private com.eldato.engine.graphics.Image icon;
	private NoteView infoPanel;
	/**
	 * Always refers to this instance; listener and owner calls pass it to stand for the row.
	 */
	RewardSlot self;

	/**
	 * Row for a round heading: draw shows the round number only when kind is -1, and for kind -1
	 * no text or button is built; openState stays -1.
	 */
	RewardSlot(GuildPanel owner, Context ctx, 
			int kind, int round) {
		super(ctx);
		this.owner = owner;
        
		// Rows are a fixed 65 pixels high and as wide as the owner's slot background.
		setSize(owner.slotBackground.getWidth(), 65);

		this.kind = kind;
		this.round = round;
		
		reset();
		
		self = this;
	}
	/**
	 * The index argument is stored as itemId, the key buildText looks up in GuildPanel.itemIds to
	 * find the row's name.
	 */
	RewardSlot(GuildPanel owner,
			Context ctx, 
			/** 类型*/int kind, 
			/** 编号*/int itemNo,
			/** 数量*/int count, int index, int openState,
			int slotIndex, int extra, RewardSource source) {
		super(ctx);
		this.owner = owner;
        
		this.kind = kind;
		this.openState = openState;
		this.itemId = index;
		this.count = count;
		this.slotIndex = slotIndex;
		this.itemNo = itemNo;
		this.extra = extra;
		this.source = source;
		setSize(owner.slotBackground.getWidth(), 65);
		
		reset();
		
		self = this;
	}
	public void setOpenState(int openState){
		this.openState = openState;
	}
	/**
	 * Applies a collected reward locally. Kinds 2, 3, 5 and 6 add count to the matching GameData
	 * total, and kinds 2, 3 and 5 also set the owner's cached copper, experience or gold to -1 so
	 * it is read again. A box (kind 1) is marked opened only when reload is true, and
	 * NetResponseHandler2 passes false. Any other kind changes nothing.
	 */
	public void use(int act, boolean reload) { /** 使用*/
		if(kind == 1){
			if(reload){
				setOpenState(1);
			}
		}else if(kind == 2){
			GameData.getInstance().addMoney(act, 1, this.count);
			this.owner.cachedCopper = -1;
			this.setOpenState(1);
		}else if(kind == 3){
			GameData.getInstance().addSee(act, 1, this.count);
			this.owner.cachedExperience = -1;
			this.setOpenState(1);
		}else if(kind == 4){
			this.setOpenState(1);
		}else if(kind == 5){
			GameData.getInstance().addCoin(act, 1, this.count);
			this.owner.cachedGold = -1;
			this.setOpenState(1);
		}else if(kind == 6){
			GameData.getInstance().addReputation(act, 1, this.count);
			this.setOpenState(1);
		} else if (kind == 7) { // 特殊物品
			// Special items by number: 54 to 56 and 63 add small luck charms, 57 to 59 add large
			// ones, and 60 to 62 and 64 add realm pills; any other number is only logged but is
			// still marked opened.
			if 			((54 <= itemNo && itemNo <= 56) || itemNo == 63) {
				// 小的幸运符
				GameData.getInstance().addLuck(act, 1, count);
				DebugLog.log(GuildPanel.TAG, "===增加了小的幸运符:"+count);
			} else if ((57 <= itemNo && itemNo <= 59)) {
				// 大的幸运符
				GameData.getInstance().addHighLuck(act, 1, count);
				DebugLog.log(GuildPanel.TAG, "===增加了大的幸运符:"+count);
			} else if ((60 <= itemNo && itemNo <= 62) || itemNo == 64) {
				// 境界提升丹
				GameData.getInstance().addRealmPill(act, 1, count);
				DebugLog.log(GuildPanel.TAG, "===增加了境界提升丹:"+count);
			}

			DebugLog.log(GuildPanel.TAG, "===特殊物品==编号:"+itemNo+"==数量:"+count);
			this.setOpenState(1);
		}
	}
	private void prepare(){
    	buildText();
    	buildButton();
		state = STATE_READY;
	}
	private void buildText() {
		// The text is the name found in GuildPanel.itemNames, a tag carrying the same value draw
		// uses as the heading color, the count (left out for boxes), then the kind's label and a
		// closing tag; for example, kind 2 with count 500 gives name<0xfff0c71f>500铜钱</>. Without
		// a matching itemId the text starts empty.
		if(kind != -1){
			int a = com.eldato.XianMo_OL.CommonUtil.indexOf(GuildPanel.itemIds, this.itemId);
			if(a != -1){
				this.text = GuildPanel.itemNames[a] + "<0xfff0c71f>";
				if(kind != 1){
					this.text += this.count;
				}
			}
			if(this.text == null){
				this.text = "";
			}
			if(kind == 1){
				Item cell = new Item(10, this.itemNo, this.count);
				this.icon = ImageLoader.load(cell.getImageKey(), GuildPanel.getResourceContext());
				this.text += cell.getName() + "</>";
			}else if(kind == 2){
				this.icon = ImageLoader.load("/ui/battleovermoney.png", GuildPanel.getResourceContext());
				this.text += "铜钱</>";
			}else if(kind == 3){
				this.icon = ImageLoader.load("/ui/battleoversee.png", GuildPanel.getResourceContext());
				this.text += "阅历</>";
			}else if(kind == 4){
				Item cell = new Item(2, this.itemNo, this.count);
				this.icon = ImageLoader.load(cell.getImageKey(), GuildPanel.getResourceContext());
				this.text += cell.getName() + "</>";
			}else if(kind == 5){
				this.icon = ImageLoader.load("/ui/battleovergold.png", GuildPanel.getResourceContext());
				this.text += "金锭</>";
			}
			else if(kind == 6){
				this.icon = ImageLoader.load("/beticon/jbp_a11.png", GuildPanel.getResourceContext());
				this.text += "声望</>";
			}
			else if (kind == 7) {
				Item item = new Item(9, this.itemNo, this.count);
				this.icon = ImageLoader.load(item.getImageKey(), GuildPanel.getResourceContext());
				DebugLog.log(GuildPanel.TAG, "特殊物品图标的路径：" + item.getImageKey() + "==编号:"+itemNo+"==数量:"+count);
				this.text += item.getName() + "</>";
			}
		}

	}
	/**
	 * Unopened slots (openState 0) get the normal images and all others get the done images;
	 * heading rows (kind -1) get no button and so never receive button clicks.
	 */
	private void buildButton() {
		if(this.kind != -1){
			com.eldato.engine.graphics.Image btnBg = null;
			com.eldato.engine.graphics.Image pressedBtnBg = null;
			if(this.openState == 0){
				btnBg = this.owner.buttonNormal;
				pressedBtnBg = this.owner.buttonPressed;
			}
			else{
				btnBg = this.owner.buttonDone;
				pressedBtnBg = this.owner.buttonDonePressed;
			}	
			this.button = com.eldato.XianMo_OL.CommonUtil.createSizedButton(this.getHostContext(),
					this.button, "", btnBg, pressedBtnBg);
			button.setClickListener(this);
		}
	}
	//draw
	@Override
	public void draw(GL10 gl) {
		// Text, icon and button are created on the first draw after construction or reset().
		if(state == STATE_INIT)
			prepare();
		if (state == STATE_READY) {
			int sx = this.getScreenX();
			int sy = this.getScreenY();
			// Offset that centers the background vertically within the row's bounds.
			int ofy = (getBoundsHeight() - this.owner.slotBackground.getHeight())/2;
			this.owner.slotBackground.draw(gl, sx, sy+ofy, 20);
			if(kind == -1){
				String str = "第"+round+"次";
				Graphics.getInstance(gl).drawString(gl, str,
					sx + this.owner.slotBackground.getWidth()/2, sy + this.owner.slotBackground.getHeight() / 2, 0xfff0c71f, this.owner.outlineColor, 3, this.owner.font);
			}else
			{
				if(icon != null){
					icon.draw(gl, sx, sy, 20);
				}
				int tx = sx+(icon != null ? icon.getWidth() : 0)+10;
				if(this.text != null && !this.text.equals("")){
					// Text width in the owner's font: wider than the 263-pixel column means the
					// text wraps, so it starts 8 pixels below the top; otherwise it is centered
					// vertically.
					int lineNum = CommonUtil.getTextWidth(this.owner.font, this.text);
					int ty;
					if(lineNum > 263){
						ty = sy+ofy + 8;
					}else{
						int textHeight = this.owner.fontHeight;
						ty = sy+ofy +(this.owner.slotBackground.getHeight()-textHeight)/2;
					}
	
					// The NoteView is created once, with the text as it is at that moment; a later
					// reset() rebuilds text but does not pass it to the existing view.
					if(infoPanel == null){
						infoPanel = new NoteView(this.getHostContext(), this.owner.font, GuildPanel.getResourceContext());
						infoPanel.setSize(263,500);
						infoPanel.setLineSpacing(10);
						infoPanel.setText(this.text, "|", 0xffffffff);
					}
					infoPanel.setPosition(tx, ty);
					if(infoPanel != null){
						infoPanel.draw(gl,0, 0, 255);
					}
					if(button != null){
						// The button sits 7 pixels to the right of the 263-pixel text column and
						// is centered vertically.
						int ofbx = tx + 263 + 7;
						int ofby = sy+ofy + (this.owner.slotBackground.getHeight() - button.getBoundsHeight()) / 2;
						String text = "";
						if(kind==1)
						{
							if(collected){
								if(openState == 1){
									text = "已收货";
									button.setImage(owner.buttonDone);
									button.setPressedImage(owner.buttonDonePressed);
								}
							}
							else{
								if(openState == 1){
									text = "已打开";
									button.setImage(owner.buttonDone);
									button.setPressedImage(owner.buttonDonePressed);
								}
								else{
									text = "打开";
									button.setImage(owner.buttonNormal);
									button.setPressedImage(owner.buttonPressed);
								}
							}
						}
						else{
							// Non-box rewards show 收获 with normal images until openState is 1,
							// then 已收获 with done images; the label and images are set again on
							// every frame.
							if (openState == 1) {
								text = "已收获";
								button.setImage(owner.buttonDone);
								button.setPressedImage(owner.buttonDonePressed);
							} else {
								text = "收获";
								button.setImage(owner.buttonNormal);
								button.setPressedImage(owner.buttonPressed);
							}
						}
						button.setText(text);
						button.moveTo(ofbx, ofby);
						button.draw(gl);
					}
				}
			}	
		}
	}

	//onTouch
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x0 = this.getScreenX();
		int y0 = this.getScreenY();
		int w = this.getBoundsWidth();
		int h = this.getBoundsHeight();
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean handled = true;
		// Touches outside the row return false so other widgets can take them; touches inside are
		// always consumed but reach the button only while no request is pending.
		if (!Collision.intersects(x0, y0, w, h, x, y, 1, 1)) {
			handled = false;
		} else if (!GuildPanel.requestPending && button != null) {
			button.onTouchEvent(event);
		}
		return handled;
	}

	@Override
	public boolean onClick(Widget w) {
		// Only clicks from this row's own button act, and the method always returns false.
		if (w == this.button) {
			if(kind == 1){
				if(openState == 1)
				{
					MessageBox.showMessage("提示", "宝箱已打开！", null);
				}
				else{
					// A box needs at least one free bag slot; without one, a confirm dialog lets
					// the player open it anyway through OpenBoxListener.
					int remain = GameData.getInstance().getFreeBagSlots();
					DebugLog.log(GuildPanel.TAG, "背包的剩余个数："+remain);
					if (remain > 0) {
						DebugLog.log(GuildPanel.TAG, "打开宝箱");
						owner.openTreasureBox(this.self, 0, this.slotIndex, -1);
					} else {
						MessageBox.showConfirm("提示", "背包剩余空间不足，可能被出售，请清理背包！|是否确定？", new OpenBoxListener(this), null);
					}
				}
			} else {
				if (openState == 1) {
					MessageBox.showMessage("提示", "物品已收获！", null);
				} else {
					int needed = 0;
					Item[] reward = null;
					if (kind == 4) {
						// 需要有背包空间
						Item cell = new Item(2, this.itemNo, this.count);
						// Bag slots needed for a kind 4 item are count divided by max stack,
						// rounded up: count 25 with stack 10 needs 3. A max stack of 0 or less
						// leaves needed at 0.
						if (cell.getMaxStack() > 0) {
							if(cell.getCount() % cell.getMaxStack() > 0){
								needed = cell.getCount() / cell.getMaxStack() + 1;
							} 
							else {
								needed = cell.getCount() / cell.getMaxStack();
							}
						}
						reward = new Item[1];
						reward[0] = cell;
					}
					
					// For kinds other than 4, reward stays null and needed stays 0, so the check
					// passes unless the reported free space is negative; when space is short, the
					// player may still collect through ReceiveItemListener.
					int remain = GameData.getInstance().getFreeBagSlotsAfter(reward);
					DebugLog.log(GuildPanel.TAG, "背包的剩余个数："+remain+"需要的背包数："+needed);
					
					if (remain >= needed) {
						DebugLog.log(GuildPanel.TAG, "收获物品");
						owner.receiveItem(this.source, this, this.slotIndex);
					} else {
						MessageBox.showConfirm(
							"提示", "背包剩余空间不足，可能被出售，请清理背包！|是否确定？", new ReceiveItemListener(this), null);
					}
				}
			}
		}
		return false;
	}

	@Override
	public void close() {
		
	}
	public int getSlotIndex()
	{
		return slotIndex;
	}
	public RewardSource getSource() {
		return this.source;
	}
	@Override
	public void onShow() {
	}
	/**
	 * Forces the next draw to rebuild text, icon and button.
	 */
	public void reset() {
		this.state = this.STATE_INIT;
	}
}
