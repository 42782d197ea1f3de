/*
 * Shows faction skills as horizontally paged lists during FactionPanel's skill stage, reading that
 * panel's images, paint and colours. The first draw loads the backgrounds, creates the close
 * button and splits the skill slots into pages of four, each an UpgradeListView2 inside a
 * ButtonListener pager. Each frame draws the background, title, contribution total, pager, page
 * dots and close button. A horizontal drag of more than 10 pixels over the pager scrolls one page;
 * the next swipe needs both the scroll to finish and the finger to lift.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FactionSkill;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SkillPageView extends Widget implements GlRenderable {

    /**
     * Defaults to 0, which equals stateInit, so the first draw initializes the view even if reset
     * was never called.
     */
    private byte state;

    /** 未初始化 */
    private byte stateInit = 0;

    /**
     * 显示
     */
    private byte stateShow = 1;

    private int originX;

    private int originY;


    private int pageCount;

    /**
     * Changed as soon as a swipe starts; the dots only pick up the new value in onScrollFinished.
     */
    private int selectedPage;

    /**
     * 分页控制器
     */
    ButtonListener pager;

    /**
     * 所有分页图标
     */
    private Image[] pageDots;

    /** 每一页的图标显示个数 */
    private int itemsPerPage = 4;

    // 关闭按钮
    private Button2 closeButton;

    /**
     * 滑动过渡完毕所需要的帧数
     */
    private int animFrames = 24;

    /**
     * 数额动画的参数，非零时播放动画
     */
    int pendingSkillPoints = 0;

    /**
     * 动画帧计数器
     */
    private int animCounter = 0;
    
    /** 翻页标志 */
    boolean swiping = false;

	/**
	 * X position where the current drag was first seen as a move, used as the base for the
	 * 10-pixel threshold.
	 */
	private int touchX;

	/**
	 * True between drags; the first move of a drag records touchX and clears it.
	 */
	private boolean touchStart = true;

	/** 在分页区域内拖动的标志 */
	private boolean dragging = false;
	/**
	 * 能否滑动
	 */
	private boolean canSwipe = true;
	
	/**
	 * 技能列表
	 */
	UpgradeListView2 skillList;
	
	final FactionPanel owner;

	/**
	 * Only logs when the faction or its slots are missing. reset just marks the view as
	 * uninitialised, so the actual building waits for the first draw.
	 */
	SkillPageView(FactionPanel owner, Context context) {
        super(context);
        this.owner = owner;
        if(GameData.getInstance().teamRoles[GameData.selfIndex].faction == null){
        	DebugLog.verbose(FactionPanel.TAG, "GameData.getInstance().teamRoles[GameData.selfIndex].faction==null");
        }else if(GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSlots() == null){
        	DebugLog.verbose(FactionPanel.TAG, "GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSlots()==null");
        }else{
        reset();
        }
    }


    /**
     * 设置选中的页
     *
     * @param pageIndex
     */
    private void selectPage(int pageIndex) {
        this.selectedPage = pageIndex;
        // Dots exist only when there is more than one page; an index outside the range leaves
        // every dot empty.
        if (pageDots != null) {
            for (int i = 0; i < pageDots.length; i++) {
                if (pageIndex == i) {
                    pageDots[i] = owner.pointFullImage;
                } else {
                    pageDots[i] = owner.pointEmptyImage;
                }
            }
        }
    }

    private void drawPageDots(GL10 gl) {
        if (pageDots != null) {
            int gap = 20;
            // Total row width is used to centre the dots. Example: 3 dots 12 pixels wide with gap
            // 20 give 36 + 40 = 76, and each dot is drawn 15 pixels above the background's bottom
            // edge.
            int width = pageDots.length * owner.pointEmptyImage.getWidth() + (pageDots.length - 1) * gap;
            for (int i = 0; i < pageDots.length; i++) {
                if (owner.skillIconBg != null) {
                    int x = originX + (owner.skillIconBg.getWidth() - width) / 2 + i * (owner.pointEmptyImage.getWidth() + gap);
                    int y = originY + owner.skillIconBg.getHeight() - 15;
                    pageDots[i].draw(gl, x, y, 6);
                }
            }
        }
    }
    
    /**
     * loadImages must run before buildPages, because the pager layout needs skillIconBg and the
     * origin.
     */
    private void initialize() {
        // 加载图像
        loadImages();
        // 创建按钮对象
        createCloseButton();
        // 为每一页创建显示图标对象
        buildPages();
        // 完成初始化
        state = stateShow;
    }

    private void buildPages() {
        int factionSize = GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSlots().length;
        // Rounds up. Example: 10 slots give 2 full pages plus 1, so 3 pages; 8 slots give 2; no
        // slots give 0 pages.
        pageCount = factionSize % itemsPerPage == 0 ? factionSize / itemsPerPage : factionSize / itemsPerPage + 1;
        FactionSkill[][] skills = new FactionSkill[pageCount][];
        pageDots = null;
        if (pageCount > 1) {
            pageDots = new Image[pageCount];
            selectPage(0);
        }
        for (byte i = 0; i < pageCount; i++) {
            skills[i] = sliceSkills(GameData.getInstance().teamRoles[GameData.selfIndex].faction.getSlots(), factionSize, i);
        }
        if (owner.skillIconBg != null && owner.skillPageBg != null) {
            // Example: background 800 wide and page background 380 wide give bgDelta = (800 - 760
            // - 10) / 2 = 15, so the pager starts at originX + 15 and is 770 wide. Without both
            // images the pager stays null, and draw and touch skip it.
            int bgDelta = (owner.skillIconBg.getWidth() - owner.skillPageBg.getWidth() * 2 - 10) / 2;
            pager = new ButtonListener(getContext());
            pager.setLocation(originX + bgDelta, originY + 30);
            pager.setMargin(bgDelta * 2);
            pager.setSpacing(10);
            pager.setSize(owner.skillIconBg.getWidth() - bgDelta * 2, 390);
            pager.setVertical(false);
            pager.setSelectedIndex(-1);
            pager.setMode(1);
            for (byte i = 0; i < pageCount; i++) {
                UpgradeListView2 page = new UpgradeListView2(this, getContext(), skills[i]);
                pager.addItem(page);
            }
        }
    }
    
    /** = createCloseButton = 关闭界面按钮*/
    private void createCloseButton() {
        closeButton = new Button2(getContext());
        closeButton.setPressedImage(owner.closeButtonPressImage);
        closeButton.setImage(owner.closeButtonImage);
        closeButton.setClickListener(new ClosePageListener(this));
	}
    
    /** 加载图像*/
    private void loadImages() {
        // Loaded once and kept on the owner, so revisits reuse them until
        // FactionPanel.releaseResources clears them.
        if (owner.skillIconBg == null) {
            owner.skillIconBg = ImageLoader.getImage("/ui/menu_bg39.png", -FactionPanel.getImageScale());
            owner.skillPageBg = ImageLoader.getImage("/ui/menu_bg54.png", -FactionPanel.getImageScale());
        }
        if (owner.skillIconBg != null) {
            originX = (Graphics.getScreenWidth() - owner.skillIconBg.getWidth()) / 2;
            originY = (Graphics.getScreenHeight() - owner.skillIconBg.getHeight()) / 2;
        }
    }

    @Override
    public void onScrollFinished(ButtonListener p, int page) {
        // Refreshes the dots for the page already chosen when the swipe began, and clears swiping
        // so another swipe can start.
        selectPage(selectedPage);
        swiping = false;
    }

    @Override
    public void draw(GL10 gl) {
        if (state == stateInit) {
            initialize();
        }
        if (state == stateShow) {
            // 背景
            owner.skillIconBg.draw(gl, originX, originY, 20);
            // 标题
            final int offset = 17;
            int titleY = offset + originY;
            int titleX = offset + 8 + originX;
            owner.titleImage.draw(gl, titleX, titleY, 6);
            titleX += owner.titleImage.getWidth() + 20; //3个小元素之间的间隙
            
            // 帮贡背景
            owner.bpBgImage.draw(gl, titleX, titleY, 6);
            titleX += owner.bpBgImage.getWidth() + 10; //3个小元素之间的间隙

            // 帮贡
            owner.dataBgImage.draw(gl, titleX, titleY, 6);
            int coins = GameData.getInstance().teamRoles[GameData.selfIndex].contribution;
            // UpgradeReplyHandler sets this to -1 after an upgrade. For animFrames draws, the
            // shown value comes from animateValue, and then the flag is reset to 0.
            if (pendingSkillPoints != 0) {
                animCounter++;
                coins = CommonUtil.animateValue(coins, pendingSkillPoints);
                if (animCounter >= animFrames) {
                    animCounter = 0;
                    // 关闭动画标记
                    pendingSkillPoints = 0;
                }
            }
            //数额
            titleX += owner.dataBgImage.getWidth() / 2;
            Graphics.get(gl).drawText(gl, "" + CommonUtil.formatNumber((long) coins), titleX, titleY, owner.textPaint.getColor(), owner.strokeColor, 1
                    , 3, owner.textPaint);

            // 分页
            if (pager != null) {
                pager.draw(gl);
            }
            drawPageDots(gl);
            // 关闭按钮
            if (owner.skillIconBg != null) {
                // Places the close button flush with the background's top-right corner.
                int bgx = originX + owner.skillIconBg.getWidth() - owner.closeButtonImage.getWidth();
                closeButton.setLocation(bgx, originY);
                closeButton.draw(gl);
            }
        }
    }

    /**
     * 触屏事件
     *
     * @param event  事件
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //正在请求服务器，返回
        if (owner.requestPending) {
            return true;
        }
        // Stays true unless the close button ignores the touch and there is no pager; touches
        // outside the pager's area still return true.
        boolean done = true;
        if (closeButton == null || !closeButton.onTouchEvent(event)) {
        	if(pager == null){
        		done = false;
        	}else if(GameUtil.intersects(pager.getX(),pager.getY(), pager.getWidth(), pager.getHeight(),(int)event.getX(),(int)event.getY(), 1, 1)){
	        	pager.onTouchEvent(event);
	        	pager.setScrolling(false);
	            if(event.getAction() == MotionEvent.ACTION_MOVE){
	            	int scrollx = (int)event.getX();
	            	if(canSwipe && !swiping){
	            	// swiping case
			            dragging = true;
				        // The base position comes from the first move event, not from the press.
				        if (touchStart) {
				        	touchX = scrollx;
				        	touchStart = false;
				        }
				        // Example: touchX 300 and current x 285 make a left swipe (285 < 290)
				        // unless on the last page; the target is the current scroll plus the pager
				        // width and spacing, for example 0 + 770 + 10 = 780.
				        if (Math.abs(scrollx - touchX) > 10) {
							// swipping left
							if (scrollx < touchX - 10 && selectedPage != pageCount - 1) {
								if (skillList != null) {
									skillList.upgradeButtons[skillList.selectedIndex].setPressed(false);
								}
								int origin = pager.getScrollX();
								int scrollX = origin + (pager.getWidth() + pager.getSpacing());
								pager.scrollTo(scrollX, 50.0F, this);
								pager.setScrolling(false);
								resetItemStates();
								selectedPage++;
								swiping = true;
								// Blocks further page turns in the same drag until ACTION_UP sets
								// canSwipe back to true.
								canSwipe = false;
								return done;
							}
							// swiping right
							else if (scrollx > touchX + 10 && selectedPage != 0) {
								if (skillList != null) {
									skillList.upgradeButtons[skillList.selectedIndex].setPressed(false);
								}
								int origin = pager.getScrollX();
								int scrollX = origin - (pager.getWidth() + pager.getSpacing());
								pager.scrollTo(scrollX, 50.0F, this);
								resetItemStates();
								selectedPage--;
								swiping = true;
								canSwipe = false;
								return done;
							}
	        			}
	            	}
	            }
	            // Lifting the finger ends the drag and arms both the base position and swiping for
	            // the next drag.
	            if(event.getAction() == MotionEvent.ACTION_UP){
					dragging = false;
					touchStart = true;
					canSwipe = true;
	            }
	        } else if (dragging) {
				// A drag that leaves the pager area ends there, as if the finger had lifted, and
				// the selected button is unpressed.
				if (skillList != null) {
					skillList.upgradeButtons[skillList.selectedIndex].setPressed(false);
				}
				touchStart = true;
				canSwipe = true;
				dragging = false;
			}
        }
        return done;
    }
    
    /**
	 * 将数组分割
	 */
	public FactionSkill[] sliceSkills(FactionSkill[] skills, int totalCount, int pageIndex) {
		FactionSkill[] pageSkills;
		// Example: 10 skills and page 2 give offset 8 and maxCount 2, so a 2-element array is
		// returned. pageIndex must stay below pageCount, or maxCount goes negative.
		int offset = itemsPerPage * pageIndex;
		int maxCount = totalCount - itemsPerPage * pageIndex;
		if (maxCount >= itemsPerPage) {
			pageSkills = new FactionSkill[itemsPerPage];
			System.arraycopy(skills, offset, pageSkills, 0, pageSkills.length);
		} else {
			pageSkills = new FactionSkill[maxCount];
			System.arraycopy(skills, offset, pageSkills, 0, pageSkills.length);
		}
		return pageSkills;
	}
    @Override
    public void releaseResources() {
    }

    @Override
    public void close() {
        releaseResources();
        // Writes 1 into the owner's stage, so the panel returns to its info view; this view stays
        // built and is reused on return.
        owner.stage = stateShow;
    }

    public void reset() {
        state = stateInit;
    }
    
	/** 复位所有子项目状态 */
	public void resetItemStates() {
		// Unpresses every upgrade button on every page, so no highlight carries over when a swipe
		// starts.
		java.util.List pages = null;
		if (pager != null) {
			pages = pager.getItems();
		}
		if (pages != null) {
			for (Object page : pages) {
				UpgradeListView2 p = (UpgradeListView2) page;
				Button2[] items = p.upgradeButtons;
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						Button2 btn = items[i];
						if (btn != null) {
							btn.setPressed(false);
						}
					}
				}
			}
		}
	}
}
