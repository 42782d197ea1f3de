/*
 * Shows the faction screen as a widget that builds itself on first use. open() replaces the shared
 * instance with a blank panel, and the first draw loads images, builds the buttons, building icons
 * and help view, then switches to the open state. In the info stage it draws the background, back
 * button, help view, building icons and a row of three buttons; the skill-upgrade button switches
 * to the skill stage, where a SkillPageView draws, takes touches and reads this panel's images,
 * paint and colours. upgradeFactionSkill sends request 3153 and sets requestPending, which makes
 * both views ignore touches until UpgradeReplyHandler clears it.
 */
package com.eldato.UI;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FactionSkill;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * 描述:帮派的界面类
 *
 */
public class FactionPanel extends Widget implements ClickListener {
    static final String TAG = FactionPanel.class.getSimpleName() + " ";
	/**
	 * Value 1 is also the value SkillPageView.close writes into stage through its stateShow, which
	 * is how closing the skill page returns to this info stage.
	 */
	static final byte STAGE_INFO = 1;

	static final byte STAGE_SKILL = 3;

	private static final byte STATE_NONE = 0;

	private static final byte STATE_OPEN = 1;

	/**
	 * Passed as the scale argument to ImageLoader; backgrounds load with its negation, and
	 * releaseResources frees the cache groups for both signs.
	 */
	private static final int IMAGE_SCALE = 1068;

	private static final int IMAGE_SCALE_NEGATIVE = -IMAGE_SCALE;

	/**
	 * Set only by open(), so getInstance returns null until the panel is first opened.
	 */
	private static FactionPanel instance;

	private Button2 backButton;

	/** 进入帮派按钮 */
	private Button2 enterFactionButton;

	/** 升级建筑按钮 */
	private Button2 upgradeBuildingButton;
	
	/** 升级技能按钮 */
	private Button2 upgradeSkillButton;
	
	private IconButton helpScrollView;
	/** 帮派建筑图标 */
	private FactionBuildingIcon[] factionBuildingIcons;

	// 相关的image
	/** 返回键图片 */
	private Image rtnPressedButton;
	
	/** 帮派背景 */
	private Image backgroundImage;
	/** 说明是图片 */
	private Image helpPanelBack;

	private Image helpPanelFront;

    private Image buildingIconImage;
	/** 返回键图片 */
	private Image returnButtonImage;
	/********************************************************************************************************************/

	// ///////////////////////////////////////////////供SkillPageView取用的变量
	// 矩形框颜色 以便传入文本参数
	int strokeColor;

	private static final int FONT_SIZE = 15;

	int textHeight;

	/**
	 * UpgradeReplyHandler rewinds it to frame 0 after a successful upgrade, and releaseResources
	 * drops it.
	 */
	Animation2 textureCache;

	// 文字画笔
	Paint textPaint;

	// 是否可以请求 担心在未收到请求时，有人点了升级操作 则服务器会收到两次请求
	boolean requestPending = false;

	/**
	 * Starts at STATE_NONE, which makes the first draw run initialize.
	 */
	private byte state;

	byte stage;

	/** 显示标题的行高 */
	int titleLineHeight;
	
	private Image messageBgTop;


	private Image messageBgBottom;

	Image buttonImage;

	Image buttonPressImage;

	Image buttonImageScaled;

	Image buttonPressImageScaled;
	
	SkillPageView skillPage;

	/**
	 * Top-left corner that centres backgroundImage on screen; it stays 0 when the background fails
	 * to load.
	 */
	private int originX, originY;
	
	Image titleImage;
	Image pointEmptyImage;
	Image pointFullImage;
	private Image skillImageA;
	private Image skillImageB;
	int skillPoints;
	Image bpBgImage;

	Image dataBgImage;
	/** 功勋 (contribution) icon beside a skill's cost. */
	Image contributionIcon;

	Image closeButtonImage;

	Image closeButtonPressImage;

	Image skillIconBg;

	Image skillPageBg;

	Image optionImage;

	Image optionPressImage;
	
	/** 升级帮派技能 */
	final void upgradeFactionSkill(int ski_id,FactionSkill pending) {
		// Set before sending, so touches are ignored until the reply handler clears the flag. The
		// payload is a short 3153, then the user id as UTF (an empty string when null), then the
		// skill id written with writeByte, which keeps only its low 8 bits.
		requestPending = true;
		try {
			ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(dataBytes);
			dos.writeShort(3153);
			dos.writeUTF(GameData.userId != null ? GameData.userId : "");
			dos.writeByte(ski_id);
			DebugLog.print("升级帮派技能编号："+ski_id);
			// The handler holds the skill so it can apply the upgrade locally once the server
			// reports success.
			UpgradeReplyHandler listener = new UpgradeReplyHandler(this);
			listener.setPendingBuilding(pending);
			NetRequest.send(3153, dataBytes.toByteArray(), listener, "升级帮派技能", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Instances come only from open(), which leaves state at STATE_NONE so that loading waits for
	 * the first draw.
	 */
	protected FactionPanel() {
		super(null);
	}

	private void drawHelpPanel(GL10 gl) {
		// Centres the scrollable help view on the point (567, 40) relative to this widget's
		// position, then draws the front image at the same point.
		int outlineBgX = getX()+567-helpPanelBack.getWidth() / 2;
		int outlineBgY = getY()+40-helpPanelBack.getHeight() / 2;
		helpScrollView.setLocation(outlineBgX, outlineBgY);
		helpScrollView.draw(gl);
		helpPanelFront.draw(gl, 567 + getX(), 40 + getY(), 3);
	}

	private void drawBackButton(GL10 gl) {
		// Right-aligns the back button 17 pixels inside the background's right edge and 17 pixels
		// below its top. Example: originX 80, background 800 wide and button 60 wide give backX =
		// 80 + 800 - 60 - 17 = 803. With no background, backX stays 0.
		Image dk = null;
		int backX = 0;
		if (state == STATE_OPEN) {
			dk = backgroundImage;
		}
		if (dk != null) {
			backX = originX + dk.getWidth() - backButton.getWidth() - 17;
		}
		int backY = originY + 17;
		backButton.setLocation(backX, backY);
		backButton.draw(gl);
	}

	public static FactionPanel getInstance() {
		return instance;
	}

	/** Opens the panel (the faction activity panel's page 5): it loads on its first frame. */
	public static FactionPanel open() {
		// Each call builds a new panel and replaces the shared instance; the previous panel is not
		// closed here.
		instance = new FactionPanel();
		return instance;
	}

	private void initialize() {
		// Images must load first, because createButtons hands image fields to the buttons and uses
		// originX/originY to place the buildings.
		loadImages();
		createButtons();
		state = STATE_OPEN;
		stage = STAGE_INFO;
	}

	private void loadImages() {
		backgroundImage = ImageLoader.getImage("/ui/factionConstr.jpg", -getImageScale());//背景
		buildingIconImage = ImageLoader.getImage("/facbuicon/ningshenc.png", -getImageScale());//建筑图标
        returnButtonImage = ImageLoader.getImage("/btn/menu_btn_rtn.png", getImageScale());
        rtnPressedButton = ImageLoader.getImage("/btn/menu_btn_rtnpress.png", getImageScale());
        helpPanelFront = ImageLoader.getImage("/ui/menu_help01.png", getImageScale());//说明前景图
        helpPanelBack = ImageLoader.getImage("/ui/menu_help02.png", getImageScale());//说明背景图
        messageBgTop = ImageLoader.getImage("/ui/menu_mesbg04.png", getImageScale());
		messageBgBottom = ImageLoader.getImage("/ui/menu_mesbg03.png", getImageScale());
		closeButtonImage = ImageLoader.getImage("/btn/menu_close.png", getImageScale());
		closeButtonPressImage = ImageLoader.getImage("/btn/menu_closepress.png", getImageScale());
		dataBgImage = ImageLoader.getImage("/ui/menu_databg.png", getImageScale());//数据背景图
		contributionIcon = ImageLoader.getImage("/ui/menu_icon_gx.png", getImageScale());
		bpBgImage = ImageLoader.getImage("/ui/bpbg12.png", getImageScale());//帮派标题背景图
		buttonImage = ImageLoader.getImage("/btn/menu_btn01.png", getImageScale());
		buttonPressImage = ImageLoader.getImage("/btn/menu_btn01press.png", getImageScale());
        titleImage = ImageLoader.getImage("/ui/menu_tt_09.png", getImageScale());//帮派标题图片
        
		buttonImageScaled = ImageLoader.createImage("/btn/menu_btn01.png", getImageScale(), true);
		buttonPressImageScaled = ImageLoader.createImage("/btn/menu_btn01press.png", getImageScale(), true);
		pointEmptyImage = ImageLoader.getImage("/ui/menu_point02.png", getImageScale());
		pointFullImage = ImageLoader.getImage("/ui/menu_point01.png", getImageScale());
		optionImage = ImageLoader.getImage("/ui/menu_opt01.png", getImageScale());
		optionPressImage = ImageLoader.getImage("/ui/menu_opt02.png", getImageScale());
		if (backgroundImage != null) {
			// Example: screen width 960 and background width 800 give originX = 80.
			originX = (Graphics.getScreenWidth() - backgroundImage.getWidth()) / 2;
			originY = (Graphics.getScreenHeight() - backgroundImage.getHeight()) / 2;
		}
		textPaint = GameUtil.createPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(FONT_SIZE);
        textPaint.setFakeBoldText(true);
		textPaint.setColor(Color.WHITE);
		titleLineHeight = GameUtil.getFontHeight(textPaint);
		// The text height is taken as the measured width of one full-width character.
		textHeight = GameUtil.getStringWidth(textPaint, "牛");
	}

	/** 初始化 */
	private void createButtons() {
		backButton = new Button2(getContext());
		backButton.setPressedImage(rtnPressedButton);
		backButton.setImage(returnButtonImage);
		backButton.setClickListener(this);
		
		enterFactionButton = new Button2(getContext());
		enterFactionButton.setPressedImage(buttonPressImage);
		enterFactionButton.setImage(buttonImage);
		enterFactionButton.setText("进入帮派");
		enterFactionButton.setClickListener(this);
		
		upgradeBuildingButton = new Button2(getContext());
		upgradeBuildingButton.setPressedImage(buttonPressImage);
		upgradeBuildingButton.setImage(buttonImage);
		upgradeBuildingButton.setText("升级建筑");
		upgradeBuildingButton.setClickListener(this);
		
		upgradeSkillButton = new Button2(getContext());
		upgradeSkillButton.setPressedImage(buttonPressImage);
		upgradeSkillButton.setImage(buttonImage);
		upgradeSkillButton.setText("升级技能");
		upgradeSkillButton.setClickListener(this);
		
		helpScrollView = CommonUtil.createListView(getContext(), helpScrollView,helpPanelBack);
		helpScrollView.setTouchEnabled(true);
		helpScrollView.setTouchListener(new OwnerTouchListener(this));
		// Building icons are made only when the player's own team role has a faction with sprites;
		// otherwise factionBuildingIcons stays null, and draw checks for that.
		if(GameData.getInstance().teamRoles[GameData.selfIndex].faction != null &&
				GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSprites() != null){
			DebugLog.verbose(TAG, "=====进入帮派的界面！");
			factionBuildingIcons = new FactionBuildingIcon[GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSprites().length];
			for (int i = 0; i < GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSprites().length; i++) {
				DebugLog.verbose(TAG, "=====GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSprites().length!");
				factionBuildingIcons[i] = new FactionBuildingIcon(this,getContext(),GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSprites()[i]);
				int x,y;
				// 按建筑序号摆放到背景图上的固定位置
				if(i==0){
					x=originX+458;
					y=originY+82;
				}else if(i==1){
					x=originX+150;
					y=originY+85;
				}else if(i==2){
					x=originX+440;
					y=originY+368;
				}else if(i==3){
					x=originX+666;
					y=originY+143;
				}else if(i==4){
					x=originX+413;
					y=originY+207;
				}else if(i==5){
					x=originX+156;
					y=originY+318;
				}else{
					// A seventh or later building gets the centre (0, 0), which is not relative to
					// the background.
					x=0;
					y=0;
				}
				factionBuildingIcons[i].setPosition(x, y);
			}
		}
	}

	/**
	 * Shared with FactionBuildingIcon and SkillPageView, so their images fall into the same cache
	 * groups that releaseResources frees.
	 */
	static int getImageScale() {
		return IMAGE_SCALE;
	}

	@Override
	public void draw(GL10 gl) {
		if (state == STATE_NONE) {
			initialize();
		}
		if (state == STATE_OPEN) {
			if (backgroundImage != null) {
				backgroundImage.draw(gl, originX, originY, 20);
			}
			drawBackButton(gl);
			if (stage == STAGE_INFO) {
				drawHelpPanel(gl);
				for (int i = 0; factionBuildingIcons!=null && i < factionBuildingIcons.length; i++) {
					if(factionBuildingIcons[i] != null)
						factionBuildingIcons[i].draw(gl);
				}
				int x = originX + 694;
				int y = originY + 339;
				buildingIconImage.draw(gl, x, y, 33);
				x = originX + 40;
				y = originY + 440;
				if (enterFactionButton!=null) {
					enterFactionButton.setLocation(x, y);
					enterFactionButton.draw(gl);
					if (upgradeBuildingButton!=null) {
						// Each later button steps right by the enter button's width plus 10.
						// Example: with width 120, the buttons sit at originX + 40, 170 and 300.
						x += enterFactionButton.getWidth()+10;
						upgradeBuildingButton.setLocation(x, y);
						upgradeBuildingButton.draw(gl);
						if (upgradeSkillButton!=null) {
							x += enterFactionButton.getWidth()+10;
							upgradeSkillButton.setLocation(x, y);
							upgradeSkillButton.draw(gl);
						}
					}
				}
			} else if (stage == STAGE_SKILL) {
				if (skillPage != null) {
					skillPage.draw(gl);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (requestPending) {
			return true;
		}
		if (stage == STAGE_INFO) {
			// Children are asked in order (back, upgrade skill, upgrade building, enter, help,
			// buildings), and the first one that handles the touch stops the search.
			if (backButton != null && backButton.onTouchEvent(event)) {
				return true;
			}
			if (upgradeSkillButton!=null && upgradeSkillButton.onTouchEvent(event)) {
				return true;
			}
			if (upgradeBuildingButton!=null && upgradeBuildingButton.onTouchEvent(event)) {
				return true;
			}
			if (enterFactionButton!=null && enterFactionButton.onTouchEvent(event)) {
				return true;
			}
			if (helpScrollView!=null && helpScrollView.onTouchEvent(event)) {
				return true;
			}
			for (int i = 0; factionBuildingIcons!=null && i < factionBuildingIcons.length; i++) {
				if(factionBuildingIcons[i].onTouchEvent(event)){
					return true;
				}
			}
		} else if (stage == STAGE_SKILL) {
			if (skillPage != null && skillPage.onTouchEvent(event)) {
				return true;
			}
		}
		// Every touch is reported as consumed, including touches no child handled.
		return true;
	}

	@Override
	public boolean onClick(Widget obj) {
		if (obj == backButton) {
			close();
			return true;
		}
		if(obj == enterFactionButton){
		}else if(obj == upgradeBuildingButton){
		}else if(obj == upgradeSkillButton){// 查看升级技能按钮
			DebugLog.verbose(TAG, "view == btn_goToUpSk");
			// The skill page is built once and reused on later visits to the skill stage.
			if(skillPage == null){
				skillPage = new SkillPageView(this, getContext());
			}
			stage = STAGE_SKILL;
		}
		return false;
	}
	@Override
    public void releaseResources() {
        // Frees the image cache groups keyed by the positive and negative scale, which are the
        // keys used by the ImageLoader calls in this panel and in SkillPageView.
        App.getInstance().getImageCache().releaseGroup(getImageScale());
        App.getInstance().getImageCache().releaseGroup(IMAGE_SCALE_NEGATIVE);
        App.getInstance().getImageCache().releaseGroup(getImageScale());
        App.getInstance().getImageCache().releaseGroup(IMAGE_SCALE_NEGATIVE);
        skillImageA = null;
        skillImageB = null;
        skillIconBg = null;
        skillPageBg = null;
        textureCache = null;
    }

	@Override
	public void close() {
		releaseResources();
		// Hands control back to the city scene's return state, then marks function 67 closed on
		// the current power panel.
		CityScene.getInstance().state = getReturnState();
		PowerPanel.getCurrent().setFunctionOpen(67, false);
    }
}
