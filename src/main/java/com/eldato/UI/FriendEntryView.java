/*
 * Draws one friend row in the herb garden friend list and starts a visit when a press and its
 * release land on the same row. The constructor picks the gender badge and sizes the row from the
 * owner's icons. draw renders the name and level once into a cached image, then layers the list
 * icon, badge, text and a selection or visiting tint. Touch state lives in the owner's
 * selectedFriend, visitingFriend and currentFriend, which every row shares.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * 好友条目视图
 * 显示好友名、等级、性别图标，在同一条目上按下并抬起后拜访该好友
 */
final class FriendEntryView extends Widget {
    /**
     * Name and level image, built on the first draw and reused on every later draw while it is
     * non-null.
     */
    private Image cachedImage;
    /** 外层 HerbGardenView 的引用 */
    final HerbGardenView owner;
    private FriendManager friend;
    /** 性别图标（男/女） */
    private Image badgeImage;
    /** 编号32的功能信息，其等级条件决定名字颜色（可能为null） */
    FunctionItem cropInfo;

    public FriendEntryView(HerbGardenView owner, Context context, FriendManager friend) {
        super(context);
        this.owner = owner;
        this.friend = friend;
        // A badge is chosen only when a friend is given: gender 1 takes iconMan, and any other
        // value takes iconWoman.
        if (this.badgeImage == null && friend != null) {
            if (friend.getGender() == 1) {
                this.badgeImage = owner.iconMan;
            } else {
                this.badgeImage = owner.iconWoman;
            }
        }
        if (this.badgeImage != null) {
            // Width is 117 + 2 + badge width + title icon width, e.g. a 20-wide badge and a
            // 30-wide icon give 169. Without a badge, setSize is not called.
            setSize(117 + 2 + this.badgeImage.getWidth() + owner.titleIcon.getWidth(), owner.titleIcon.getHeight());
        }
        PowerPanel powerPanel = PowerPanel.getCurrent();
        // Looked up once per row. A null result leaves the paint color as the owner last set it.
        this.cropInfo = powerPanel.findFunction(32);
    }

    @Override
    public void draw(GL10 gl) {
        // The text image width is the row width minus the titleIcon and iconWoman widths, e.g. 169
        // - 30 - 20 gives 119.
        if (this.cachedImage == null) {
            // 创建文字图片缓存
            Bitmap textBitmap = Bitmap.createBitmap(
                    getWidth() - owner.titleIcon.getWidth() - owner.iconWoman.getWidth(),
                    getContentHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(textBitmap);

            // 名字颜色：未达到功能等级条件时用灰褐色，否则黑色
            if (cropInfo != null) {
                // A null conditions array means no level requirement. Otherwise conditions[0][1]
                // is compared with the friend's level, e.g. level 12 against 15 takes the dim
                // color.
                if (cropInfo.conditions == null) {
                    owner.paint.setColor(Color.BLACK);
                } else if (friend.getLevel() >= cropInfo.conditions[0][1]) {
                    owner.paint.setColor(Color.BLACK);
                } else {
                    owner.paint.setColor(0xFF463F39);
                }
            }
            // The baseline sits 2 pixels below the text height, with a 1-pixel left inset.
            canvas.drawText(friend.getName(), 1.0f, 2 + GameUtil.getTextHeight(owner.paint), owner.paint);

            // 等级文字（靠右对齐）
            String levelText = friend.getLevel() + "\u7ea7";
            // x is the last pixel column minus the text width, e.g. a 119-wide image and 24-wide
            // text start at 94.
            canvas.drawText(levelText,
                    (textBitmap.getWidth() - 1) - GameUtil.getTextWidth(owner.paint, levelText),
                    2 + GameUtil.getTextHeight(owner.paint),
                    owner.paint);

            this.cachedImage = new Image(textBitmap);
        }

        // 绘制好友图标（在好友列表中）
        if (GameUtil.contains(owner.friendIds, friend.getId())) {
            // Shown only for ids found in owner.friendIds. Each image is drawn at the row's
            // vertical middle.
            owner.titleIcon.draw(gl, getPosX(), getPosY() + getContentHeight() / 2, 6);
        }

        // 绘制性别图标
        if (this.badgeImage != null) {
            // The badge sits one pixel right of the list icon, and the text one pixel past the
            // badge, matching the 2-pixel gap counted in the width.
            badgeImage.draw(gl, getPosX() + owner.titleIcon.getWidth() + 1,
                    getPosY() + getContentHeight() / 2, 6);
        }

        // 绘制文字信息（名字+等级）
        if (this.cachedImage != null && badgeImage != null) {
            cachedImage.draw(gl, getPosX() + owner.titleIcon.getWidth() + 2 + badgeImage.getWidth(),
                    getPosY() + getContentHeight() / 2, 6);
        }

        // 选中状态高亮背景
        if (owner.selectedFriend != null && owner.selectedFriend.equals(this.friend)) {
            // 按下时的半透明黑色遮罩
            owner.textRenderer.fillRect(gl,
                    getPosX() + owner.titleIcon.getWidth() + 2 + badgeImage.getWidth(),
                    getPosY(),
                    cachedImage.getWidth(), getContentHeight(),
                    0x2F000000, true);
        } else if (owner.visitingFriend != null && owner.visitingFriend.equals(this.friend)
                && this.cachedImage != null) {
            // 正在拜访的好友显示较深的半透明遮罩
            owner.textRenderer.fillRect(gl,
                    getPosX() + owner.titleIcon.getWidth() + 2 + badgeImage.getWidth(),
                    getPosY(),
                    cachedImage.getWidth(), getContentHeight(),
                    0x5F000000, true);
        }
    }

    @Override
    public void close() {}

    @Override
    public void recycle() {}

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touches inside the row's bounds are consumed whatever the action; touches outside return
        // false.
        boolean consumed = false;

        // 检查是否点击了当前好友条目
        if (GameUtil.intersects((int) event.getX(), (int) event.getY(), 0, 0,
                getPosX(), getPosY(), getWidth(), getContentHeight())) {

            if (GameUtil.intersects((int) event.getX(), (int) event.getY(), 0, 0,
                    getPosX(), getPosY(), getWidth(), getContentHeight())) {

                // A press marks this row selected. A release is handled only while
                // owner.friendList is non-null.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 点击按下：记录选中好友
                    owner.selectedFriend = friend;
                } else if (event.getAction() != MotionEvent.ACTION_MOVE
                        && event.getAction() == MotionEvent.ACTION_UP
                        && owner.friendList != null) {
                    // 抬起事件
                    DebugLog.verbose("仙草园", " UP -- >好友列表项 zhong——>好友 ："
                            + friend.getName());

                    // The friend is compared by reference with the press target. A press on one
                    // row and release on another clears both selection fields instead of visiting.
                    if (owner.selectedFriend == friend) {
                        // 按下与抬起在同一好友上：开始拜访
                        owner.visitingFriend = friend;
                        owner.selectedFriend = null;
                        owner.currentFriend = null;

                        // 隐藏所有地块按钮
                        if (owner.plotButtons != null) {
                            for (int i = 0; i < owner.plotButtons.length; i++) {
                                if (owner.plotButtons[i] != null) {
                                    owner.plotButtons[i].setVisible(false);
                                }
                            }
                        }

                        if (cropInfo != null && cropInfo.conditions != null) {
                            if (friend.getLevel() >= cropInfo.conditions[0][1]) {
                            }
                        }

                        // 发起拜访请求
                        owner.sendVisitFriendRequest(owner.visitingFriend.getId());
                        owner.initialized = false;
                    } else {
                        // 不是同一个好友，清除所有选中状态
                        owner.selectedFriend = null;
                        owner.currentFriend = null;
                    }
                }
                consumed = true;
            } else {
                consumed = true;
            }
        }
        return consumed;
    }
}
