/*
 * Singleton popup that lists the currently active gifts from GameData.giftItems on the left and
 * shows the selected gift on the right. That side shows either a content preview or, for type 3
 * gifts, a code field. getInstance sets state 101, so the next draw loads images and builds
 * widgets, then moves to state 102, which enables drawing and touch handling. The claim button
 * sends a network request with a GiftReceiveCallback. refreshGiftList then drops the selected gift
 * from both the list and GameData and recomputes hasGift. close and dispose release this menu's
 * image groups and clear the singleton, so a later getInstance builds a new menu.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ButtonGroup;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.RewardHelper;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class GiftMenu extends Widget implements ClickListener{
	
	/**
	 * Holds the single menu. It is set to null by release, so the next getInstance constructs a
	 * fresh one.
	 */
	private static GiftMenu instance = null;
	private Button2 claimButton;
	private Button2 closeButton;
	private TextInput codeInput;
	private MenuList descriptionPanel;	
	private GiftListCallback handler;
	Animation2 animIcon1;
	Animation2 animIcon2;
	Animation2 animIcon3;
	Animation2 animIcon4;
	Animation2 animIcon5;
	private Image backgroundImage;
	Image bagIcon;
	private Image closeImage;
	private Image closePressImage;
	private Image claimButtonImage;
	private Image claimButtonPressImage;
	Image currencyIcon1;
	Image currencyIcon2;
	Image currencyIcon3;
	Image currencyIcon4;
	Image currencyIcon5;
	ButtonListener detailList;
	Image emptyItemImage;
	private Image frameImage2;
	Image frameImage3;
	Image frameImage4;
	Image iconPc;
	Image iconXd;
	ButtonListener itemList;
	private Image medsIcon;
	Image petIcon;
	/**
	 * Set to true by claimGift. While it is true, onTouchEvent consumes every event without
	 * passing it to any widget.
	 */
	boolean requesting;
	Paint paint;
	private Image panelBackground;
	/**
	 * 101 means resources and widgets still have to be built on the next draw; 102 means the menu
	 * is ready to draw and take touches.
	 */
	private int state;
	GiftInfo selectedGift;

	private GiftMenu(Context context) {
		super(context);
	}

	/**
	 * Every call un-dismisses and shows the menu and resets the state to 101. The next draw
	 * therefore rebuilds the list from the current giftItems, even when the instance already
	 * existed.
	 */
	public static GiftMenu getInstance(Context context){
		if (instance == null)
			instance = new GiftMenu(context);
		instance.setDismissed(false);
		instance.setVisible(true);
		instance.state = 101;
		return instance;
	}

	//按礼包内容发放奖励
	void applyGiftContent(GiftInfo gift, int origin, JSONArray items) {
		// Each row is granted by its first element, with the last element as the amount. Null rows
		// are skipped and unknown kinds do nothing.
		int[][] content = gift.content;
		for (int i = 0; content != null && i < content.length; i++) {
			if (content[i] == null)
				continue;
			switch (content[i][0]) {
			case 1:
				GameData.getInstance().addMoney(origin, 1, content[i][content[i].length - 1]);
				break;
			case 2:
				GameData.getInstance().addDoubleLottery(origin, 1, content[i][content[i].length - 1]);
				break;
			case 3:
				GameData.getInstance().addCoin(origin, 1, content[i][content[i].length - 1]);
				break;
			case 4:
				GameData.getInstance().addSee(origin, 1, content[i][content[i].length - 1]);
				break;
			case 5:
				GameData.getInstance().addEnergy(origin, 1, content[i][content[i].length - 1]);
				break;
			case 6:
				GameData.getInstance().addReputation(origin, 1, content[i][content[i].length - 1]);
				break;
			case 7:
				DebugLog.info("礼包", "content[i][content[i].length - 2] = " + content[i][content[i].length - 2]
						+ "      content[i][content[i].length - 1]  = " + content[i][content[i].length - 1]);
				// Kind 7 passes the second-to-last element and the last element, so its rows need
				// at least two elements.
				GameData.getInstance().addItem(origin, 1, content[i][content[i].length - 2], content[i][content[i].length - 1]);
				break;
			case 8:
				// Kind 8 adds straight to the bonusPoints field and does not take the origin.
				GameData.getInstance().bonusPoints += content[i][content[i].length - 1];
				break;
			case 9:
				GameData.getInstance().addPartnerUpStuff(origin, 1, 1, content[i][content[i].length - 1]);
				break;
			case 10:
				GameData.getInstance().addLuck(origin, 1, content[i][content[i].length - 1]);
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				// Kinds 11 to 16 do not use their own row values; each such row hands the whole
				// items array to RewardHelper.grantItems.
				RewardHelper.grantItems(origin, 1, items);
				break;
			case 17:
				GameData.getInstance().addExpPool(origin, 1, (long) content[i][content[i].length - 1]);
				break;
			case 18:
				GameData.getInstance().addContribution(origin, 1, content[i][content[i].length - 1]);
				break;
			case 19:
				GameData.getInstance().addReputation(origin, 1, content[i][content[i].length - 1]);
				break;
			case 20:
				GameData.getInstance().addReputation(origin, 1, content[i][content[i].length - 1]);
				break;
			case 21:
				// Kind 21 keeps the larger of the current buff id and row[1]. It then extends the
				// buff from the later of its current end time and the server time by the last
				// element in days. For example, 3 days adds 3*86400000 = 259200000 ms.
				GameData.getInstance().teamRoles[GameData.selfIndex].buffId = Math.max(GameData.getInstance().teamRoles[GameData.selfIndex].buffId,
						content[i][1]);
				GameData.getInstance().teamRoles[GameData.selfIndex].buffTime = Math.max(GameData.getInstance().teamRoles[GameData.selfIndex].buffTime,
						GameData.getServerTime()) + content[i][content[i].length - 1] * 24 * 60 * 60 * 1000L;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Group id under which every image in loadResources is cached. Its negative is released as
	 * well.
	 */
	public static int getMenuId() {
		return 1073;
	}

	/**
	 * Frees both image groups and clears the singleton. The instance stays usable only until its
	 * fields are rebuilt by a new getInstance.
	 */
	public void release(){
		App.getInstance().getImageCache().releaseGroup(getMenuId());
		App.getInstance().getImageCache().releaseGroup(-getMenuId());
		App.getInstance().getImageCache().releaseGroup(getMenuId());
		App.getInstance().getImageCache().releaseGroup(-getMenuId());
		if (instance != null) {
			instance = null;
		}
	}

	public static void refreshNpcIcon() {
		// Takes the scene entry returned by findPlayerAt(98, 3). The task icon is shown only while
		// giftItems is non-null and hasGift is true; otherwise both icon fields are cleared.
		ButtonGroup player = (ButtonGroup) CityScene.getInstance().findPlayerAt(98, 3);
		if (player != null) {
			DebugLog.info("更新NPC", "gifts  = " + GameData.getInstance().giftItems + " isHaveGifts = " + GameData.getInstance().hasGift);
			if (GameData.getInstance().giftItems != null && GameData.getInstance().hasGift) {
				// The animation is loaded once and reused. Each later call only resets it to
				// action 0.
				if (player.taskIcon == null) {
					player.taskIcon = new Animation2();
					player.taskIcon.load("/sys/taskicon.av", "pics", 10);
				}
				
				if(player.taskIcon != null) player.taskIcon.setAction(0);
			}else{
				player.taskIcon = null;
				player.taskIconImage = null;
			}
		}	
	}

	/**
	 * 领取礼包
	 */
	public void claimGift(int gift_id) {
		try {
			// Touches are blocked from this point, before the packet is built.
			requesting = true;
			ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(byteoutputstream);
			// Packet layout: short action 2902, UTF user id (empty when userId is null), then the
			// int gift id. The same action code is passed to NetRequest.send.
			dataoutputstream.writeShort(2902);
			dataoutputstream.writeUTF(GameData.userId != null ? GameData.userId : "");
			dataoutputstream.writeInt(gift_id);

			String callMsg = "领取礼包 ID = " + gift_id;
			DebugLog.verbose("联网", callMsg);
			NetRequest.send(2902, byteoutputstream.toByteArray(), new GiftReceiveCallback(this), callMsg, true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void sendPromoGift(int gift_id, String promo_code) {
		try {
			ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(byteoutputstream);
			// Same layout as claimGift under action 513, with the promo code appended as UTF. This
			// path does not set requesting, so touches keep working while it is pending.
			dataoutputstream.writeShort(513);
			dataoutputstream.writeUTF(GameData.userId != null ? GameData.userId : "");
			dataoutputstream.writeInt(gift_id);
			dataoutputstream.writeUTF(promo_code);

			String callMsg = "发送领取推广礼包: act： 513 推广渠道编号：" + promo_code;
			DebugLog.verboseCall("联网", "sendGetGift", callMsg);
			NetRequest.send(513, byteoutputstream.toByteArray(), new GiftReceiveCallback(this), callMsg, true, false, 0L);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The first draw after getInstance does the loading, so images and widgets exist before
		// anything below uses them.
		if (state == 101) {
			loadResources();
			initWidgets();
			state = 102;
		}
		if (state == 102 && panelBackground != null) {
			panelBackground.draw(gl, getX(), getY(), 20);
			Graphics.getInstance(gl).drawOutlinedString(gl, "奖励领取", getX() + 30, getY() + 15, -256, -16777216, 20, paint);
			
			if (itemList != null) {
				itemList.draw(gl);
			}
			if (closeButton != null) {
				closeButton.draw(gl);
			}
			 
			// The right column is centred at three quarters of the panel width, below the close
			// button. The left half holds the gift list.
			frameImage2.draw(gl, getX() + getWidth() * 3 / 4, getY() + closeImage.getHeight() + 3, 17);
			if(selectedGift != null){
				// Type 3 gifts need a code, so they get the description-and-input layout instead
				// of the content preview.
				if(selectedGift.type != 3){
					drawGiftPreview(gl, getX() + getWidth() * 3 / 4 - frameImage2.getWidth() / 2, getY() + closeImage.getHeight() + 3);
				}else{
					drawSelectedInfo(gl, getX() + getWidth() * 3 / 4 - frameImage2.getWidth() / 2, getY() + closeImage.getHeight() + 3);
				}
			}
			
		}
	}

	//礼包预览
	public void drawGiftPreview(GL10 gl, int x, int y) {
		if (selectedGift != null) {
        	y += 15;
            paint.setColor(-1);
            Graphics.getInstance(gl).drawString(gl, selectedGift.name, x + this.frameImage2.getWidth() / 2, y, 17, paint);
            
            y += 8 + GameUtil.getFontHeight(paint);
            // The preview list is built once for the gift selected at that time. It is rebuilt
            // only after something sets it back to null, as refreshGiftList does.
            if(detailList == null){
            	detailList = new ButtonListener(getContext());
            	detailList.addItem(new GiftPanel(this, getContext(), selectedGift));
            	detailList.setSize(286, 246);
            	detailList.setSelectedIndex(0);
            	detailList.setScrollOffset(0);
            	// Centres the 286-pixel-wide list inside the frame image.
            	detailList.setPosition(x + (frameImage2.getWidth() - 286) / 2, y);
        	}
             
            if(detailList != null){
            	detailList.draw(gl);
            }
            claimButton.draw(gl);
        }
	}
	
	//需要领奖码的礼包展示
	private void drawSelectedInfo(GL10 gl, int x, int y) {
        if (selectedGift != null) {
        	y += 15;
            paint.setColor(-1);
            Graphics.getInstance(gl).drawString(gl, selectedGift.name, x + this.frameImage2.getWidth() / 2, y, 17, paint);
            
            y += 8 + GameUtil.getFontHeight(paint);
            // Nothing but the name and claim button is drawn until initWidgets has created both
            // widgets.
            if(codeInput != null && descriptionPanel != null){
        		descriptionPanel.setPosition(x + (frameImage2.getWidth() - 286) / 2, y);
        		descriptionPanel.draw(gl);
        		// Moves y past the description plus a 20-pixel gap, so the code field sits under
        		// it.
        		y += descriptionPanel.getHeight() + 20;
        		// For channel "006" the code field is hidden; onClick then sends an empty code for
        		// that channel.
        		if(!("006").equals(App.channelId)){
        			codeInput.setVisible(true);
        			codeInput.setPosition(x + (frameImage2.getWidth() - codeInput.getWidth()) / 2, y);
                    codeInput.draw(gl);
        		}else{
        			codeInput.setVisible(false);
        		}
            }
            claimButton.draw(gl);
        }
    }
	public static GiftMenu getCurrentInstance(){
		return instance;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		// Dispatch order is: the request and state gates, close, claim, code field, gift list,
		// then the detail list only when the touch lands inside its bounds. Returning true in
		// every branch keeps touches from reaching whatever lies beneath the menu.
		if (requesting) {
			return true;
		}
		if (state != 102) {
			return true;
		}
		if (closeButton != null && closeButton.onTouchEvent(motionevent)) {
			return true;
		}
		if(selectedGift != null){
			if(claimButton != null && claimButton.onTouchEvent(motionevent)){
				return true;
			}
		}
		
		// the code field shows for a gift that needs a code; a tap there opens the keyboard
		if (selectedGift != null && selectedGift.type == 3 && codeInput != null && codeInput.isVisible() && codeInput.onTouchEvent(motionevent)) {
			return true;
		}
		if (itemList != null && itemList.onTouchEvent(motionevent)) {
			return true;
		}
		// Tests the touch point as a zero-size rectangle against the detail list's bounds.
		if (detailList != null && GameUtil.hitTest((int) motionevent.getX(), (int) motionevent.getY(), 0, 0, detailList.getX(), detailList.getY(), detailList.getWidth(), detailList.getHeight())) {
			if (detailList.onTouchEvent(motionevent)) {
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (widget == closeButton) {
			close();
		} else if (widget == claimButton && selectedGift != null) {
			if (selectedGift.type != 3) {
				DebugLog.info("背包", " GameData.getInstance().getFreeBagSlots() = " + GameData.getInstance().getFreeBagSlots());
				DebugLog.info("背包", " gift_select.getCellOfNeed() = " + selectedGift.countCells());
				// The claim goes out only if the free bag slots cover countCells. For example, 4
				// free slots against a gift needing 3 cells sends the request, while 2 free slots
				// shows the full-bag message.
				if (GameData.getInstance().getFreeBagSlots() >= selectedGift.countCells()) {
					claimGift(selectedGift.id);
				} else {
					MessageBox.showMessage("", "背包空间不足，请先清理背包", null);
				}
			} else {
				if(codeInput != null){
					String s = codeInput.getText();
					// Channel "006" sends the promo request with an empty code whatever was typed.
					if (("006").equals(App.channelId)) {
						sendPromoGift(selectedGift.id, "");
					}else if (s != null && !s.equals("")) {
						// The trimmed input must be letters only and is sent upper-cased, so "
						// abeC " goes out as "ABEC"; anything else shows the format message.
						if (s.trim().matches("^[a-zA-Z]+$"))
							sendPromoGift(selectedGift.id, s.trim().toUpperCase());
						else
							MessageBox.showMessage("领取礼包", "领奖码仅包含[a-z]与[A-Z]，格式如:AbeC", null);
					}
				}
			}
		}
		return true;
	}

	/*
	 * 删除已领取的礼包
	 */
	public GiftInfo[] removeGift(GiftInfo agiftinfo[], int id) {
		// Finds the first element with the given id. If found, it copies every other element, in
		// order, into an array one shorter, so ids [4,7,9] with id 7 give [4,9]. If the match was
		// the only element, it returns null. If the array is null or has no match, it returns the
		// array unchanged.
		int i = -1;
		int j = 0;
		do {
			if (agiftinfo == null || j >= agiftinfo.length)
				break;
			if (agiftinfo[j] != null && agiftinfo[j].id == id) {
				i = j;
				break;
			}
			j++;
		} while (true);
		if (i >= 0)
			if (agiftinfo.length > 1) {
				GiftInfo agiftinfo1[] = new GiftInfo[agiftinfo.length - 1];
				int k = 0;
				do {
					if (k >= agiftinfo.length)
						break;
					if (k < i)
						agiftinfo1[k] = agiftinfo[k];
					else if (k > i)
						agiftinfo1[k - 1] = agiftinfo[k];
					k++;
				} while (true);
				agiftinfo = agiftinfo1;
			} else {
				agiftinfo = null;
			}
		return agiftinfo;
	}

	@Override
	public void dispose() {
		// Releases the image groups, then release() frees them again and clears the singleton.
		App.getInstance().getImageCache().releaseGroup(getMenuId());
		App.getInstance().getImageCache().releaseGroup(-getMenuId());
		App.getInstance().getImageCache().releaseGroup(getMenuId());
		App.getInstance().getImageCache().releaseGroup(-getMenuId());
		release();
	}

	@Override
	public void close() {
		// The steps run in this order: mark dismissed, hand the current menu back to the parent,
		// update the NPC icon from the current hasGift, then dispose, which nulls the singleton.
		instance.setDismissed(true);
		PowerPanel.currentMenu = getParentMenu();
		refreshNpcIcon();
		dispose();
	}

	/**
	 * The list callback is created on first use and the same object is returned afterwards.
	 */
	public GiftListCallback getHandler() {
		if (handler == null)
			handler = new GiftListCallback(this);
		return handler;
	}

	public void loadResources() {
		paint = GameUtil.createPaint();
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        // The panel takes the background image's size and is centred on screen. For example, an
        // 800-pixel-wide screen with a 600-pixel image gives x = 100.
        panelBackground = ImageLoader.load("/ui/menu_mesbg01.png", getMenuId());
        setSize(panelBackground.getWidth(), panelBackground.getHeight());
        int x = (Graphics.getScreenWidth() - panelBackground.getWidth()) / 2;
        int y = (Graphics.getScreenHeight() - panelBackground.getHeight()) / 2;
        setPosition(x, y);
		// Every image here is loaded under getMenuId(), so the group release in dispose frees
		// them. The Animation2 icons below are loaded on their own rather than through that group.
		claimButtonImage = ImageLoader.load("/btn/menu_btn01.png", getMenuId());
		claimButtonPressImage = ImageLoader.load("/btn/menu_btn01press.png", getMenuId());
		closeImage = ImageLoader.load("/btn/menu_close.png", getMenuId());
		closePressImage = ImageLoader.load("/btn/menu_closepress.png", getMenuId());
		frameImage4 = ImageLoader.load("/ui/menu_mesbg04.png", getMenuId());
		frameImage3 = ImageLoader.load("/ui/menu_mesbg03.png", getMenuId());
		frameImage2 = ImageLoader.load("/ui/menu_mesbg02.png", getMenuId());
		backgroundImage = ImageLoader.load("ui/menu_bg04.png", getMenuId());
		currencyIcon1 = ImageLoader.load("/ui/menu_icon_yl.png", getMenuId());
		currencyIcon2 = ImageLoader.load("/ui/menu_icon_yuel.png", getMenuId());
		currencyIcon3 = ImageLoader.load("/ui/menu_icon_yb.png", getMenuId());
		currencyIcon4 = ImageLoader.load("/ui/menu_icon_sw.png", getMenuId());
		currencyIcon5 = ImageLoader.load("/ui/menu_icon_tl.png", getMenuId());
		medsIcon = ImageLoader.load("/ui/medslico_01.png", getMenuId());
		emptyItemImage = ImageLoader.load("/ui/menu_item_empty.png", getMenuId());

		animIcon1 = new Animation2();
		animIcon1.load("/sys/sjico_icon01.av", "pics", 10);
		animIcon2 = new Animation2();
		animIcon2.load("/sys/sjico_icon02.av", "pics", 10);
		animIcon3 = new Animation2();
		animIcon3.load("/sys/sjico_icon03.av", "pics", 10);
		animIcon4 = new Animation2();
		animIcon4.load("/sys/sjico_icon04.av", "pics", 10);
		animIcon5 = new Animation2();
		animIcon5.load("/sys/sjico_icon05.av", "pics", 10);
        bagIcon = ImageLoader.load("/ui/menu_icon_sbf.png", getMenuId());
        petIcon = ImageLoader.load("/ui/menu_icon_py.png", getMenuId());
        iconPc = ImageLoader.load("/ui/menu_icon_pc.png", getMenuId());
        iconXd = ImageLoader.load("/ui/menu_icon_xd.png", getMenuId());
	}

	public void initWidgets() {
		// A new code field is created on every rebuild, so typed text does not survive a
		// getInstance.
		codeInput = new TextInput(getContext());
		codeInput.setBackground(backgroundImage);
		codeInput.setHint("请输入领奖码");
		codeInput.setHintColor(Color.GRAY);
		
		// The current field, null on the first build, is passed in together with the two images
		// for the button.
		claimButton = CommonUtil.createSizedButton(getContext(), claimButton, "领取", claimButtonImage, claimButtonPressImage);
		claimButton.setClickListener(this);
		// The claim button sits under the right column, 350 pixels below the panel top.
		claimButton.setPosition(getX() + (getWidth() * 3 / 4 - claimButtonPressImage.getWidth()/2), getY() + 350);
		closeButton = CommonUtil.createSizedButton(getContext(), closeButton, "", closeImage, closePressImage);
		closeButton.setClickListener(this);
		closeButton.setPosition(getX() + getWidth() - closePressImage.getWidth(), getY());
		itemList = new ButtonListener(getContext());
		descriptionPanel = new MenuList(getContext());
		// The height fits two text lines plus 12 pixels.
		descriptionPanel.setSize(286, (GameUtil.getFontHeight(paint) * 2) + 12);
		descriptionPanel.setTextColor(-1);
		descriptionPanel.setVisible(true);
		
		// Only gifts that are active now get a row. Inactive gifts stay in giftItems but are not
		// listed.
		if (GameData.getInstance().giftItems != null) {
			for (int i = 0; i < GameData.getInstance().giftItems.length; i++) {
				if (GameData.getInstance().giftItems[i] != null && GameData.getInstance().giftItems[i].isActive()) {
					GiftEntryView giftentry = new GiftEntryView(this, getContext(), GameData.getInstance().giftItems[i]);
					itemList.addItem(giftentry);
				}
			}
			
			// A default selection is made only when the first array element is active. Otherwise
			// nothing is selected, even if later gifts are listed.
			if (GameData.getInstance().giftItems[0] != null && GameData.getInstance().giftItems[0].isActive())
				selectedGift = GameData.getInstance().giftItems[0];
		}
		itemList.setSize(frameImage2.getWidth(), frameImage2.getHeight());
		itemList.setItemSpacing(6);
		itemList.setScrollOffset(0);
		// Centres the list within the left half of the panel.
		int x = getX() + (getWidth()/2 - itemList.getWidth())/2;
		int y = getY() + closePressImage.getHeight() + 3;
		itemList.setPosition(x, y);
		itemList.setSelectedIndex(0);
	}

	/**
	 * Finds the row whose gift id matches selectedGift and removes it from both the list and
	 * giftItems. It then selects the row that moved into the same index, or the last row if the
	 * removed one was last. With rows [A,B,C], removing B (i=1) leaves n=2, so C is selected;
	 * removing C (i=2) selects index 1, which is B.
	 */
	public void refreshGiftList() {
		if (itemList != null && GameData.getInstance().giftItems != null) {
			for (int i = 0; i < itemList.getItemCount(); i++) {
				// With no selection there is nothing to remove, so every row is skipped.
				if (selectedGift == null)
					continue;
				GiftEntryView g_e = (GiftEntryView) itemList.getItem(i);
				//把领取过的礼包ID所在的视图从列表删除
				if (g_e != null && g_e.gift != null && selectedGift.id == g_e.gift.id) {
					itemList.removeItem(g_e);
					GameData.getInstance().giftItems = removeGift(GameData.getInstance().giftItems, selectedGift.id);
					selectedGift = null;

					if (GameData.getInstance().giftItems != null) {
						int n = itemList.getItemCount();
						if (n > 0) {
							GiftEntryView next = (GiftEntryView) itemList.getItem(i < n ? i : n - 1);
							// The next row becomes selected only if its gift is still active;
							// otherwise selectedGift stays null.
							if (next != null && next.gift != null && next.gift.isActive())
								selectedGift = next.gift;
						}
					}
					// Clearing the preview makes drawGiftPreview build a new one for the new
					// selection.
					detailList = null;//删除已领取的礼包后，更新礼包预览
					break;
				}
			}
		}
		
		// An empty array is normalised to null. Otherwise hasGift is true only when some gift is
		// active right now. Gifts that have not started yet count as inactive until their
		// GiftNoticeTask sets the flag.
		if (GameData.getInstance().giftItems == null || GameData.getInstance().giftItems.length == 0) {
			GameData.getInstance().hasGift = false;
			GameData.getInstance().giftItems = null;
		}else{
			//当所有礼包的有效时间小于现在的时间时，设置haveGifts为false
			GameData.getInstance().hasGift = false;
			for(int i = 0; i < GameData.getInstance().giftItems.length; ++i){
				if(GameData.getInstance().giftItems[i] != null && GameData.getInstance().giftItems[i].isActive()){
					GameData.getInstance().hasGift = true;
					break;
				}
			}
		}
		
	}
}
