package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class MeridianItem extends Widget {
    /**
     * Panel that supplies the meridian list, the text paint, graphics and shared images.
     */
    final MeridianPanel outer;
    private Button2 enableButton;
    private String title;
    private String[] descLines;
    /**
     * Colour icon shown once the matching meridian's point 8 has a level; lockedIcon is the grey
     * copy of the same image.
     */
    private Image activeIcon;
    private Image lockedIcon;
    private Image background;
    /**
     * Compared with the own role's equipped skill to tell whether this row is in use.
     */
    private int skillId;
    /**
     * Used on every draw to find this row's meridian in the panel's list.
     */
    private int meridianId;

    public MeridianItem(MeridianPanel panel, Context context, int skillId, String title, int meridianId) {
        super(context);
        this.outer = panel;
        this.title = title;
        this.skillId = skillId;
        this.meridianId = meridianId;
        if (panel.meridians != null && panel.meridians[0] != null && this.skillId == panel.meridians[panel.currentIndex].getRank()) {
        }
        if (panel.background != null) {
            this.background = panel.background;
            // The row takes the background's size, and draw renders nothing without a background.
            setSize(panel.background.getWidth(), panel.background.getHeight());
        }
        this.descLines = GameUtil.wrapText(panel.textPaint, Battle.getSkillTypeName(this.skillId), 240);
        this.activeIcon = ImageLoader.loadImage("/ui/" + Battle.getSkillParam(this.skillId), MeridianPanel.getImageOptions());
        this.lockedIcon = ImageLoader.loadImageGray("/ui/" + Battle.getSkillParam(this.skillId), MeridianPanel.getImageOptions(), true);
        this.enableButton = CommonUtil.createSizedButton(getContext(), this.enableButton, "启用", panel.buttonImage, panel.buttonPressImage);
        this.enableButton.setVisible(false);
        // The button starts hidden; draw shows it once the skill is learned but not equipped.
        this.enableButton.setClickListener(new SwitchSkillClick(this, panel, meridianId));
    }

    @Override
    public void draw(GL10 gl) {
        if (this.background != null) {
            this.background.draw(gl, getX(), getY(), 20);
            if (this.activeIcon != null) {
                // Text starts 20 past the row's x plus the icon width, and its y centres an
                // icon-high block on the row; for example, y 100, height 80 and icon height 40
                // give textY 120.
                int textX = getX() + 20 + this.activeIcon.getWidth();
                int textY = (getY() + (getHeight() / 2)) - (this.activeIcon.getHeight() / 2);
                // Every matching meridian draws an icon here, unlike the button loop below, which
                // stops at the first match.
                for (int i = 0; outer.meridians != null && i < outer.meridians.length; i++) {
                    if (outer.meridians[i] != null && outer.meridians[i].getId() == this.meridianId) {
                        if (outer.meridians[i].getSlotLevel(8) > 0) {
                            this.activeIcon.draw(gl, getX() + 10, getY() + (getHeight() / 2), 6);
                        } else {
                            this.lockedIcon.draw(gl, getX() + 10, getY() + (getHeight() / 2), 6);
                        }
                    }
                }
                if (this.title != null) {
                    outer.textPaint.setColor(-1);
                    outer.graphics.drawText(gl, this.title, textX, textY, 20, outer.textPaint);
                    // Description lines start 3 below the title, and each further line adds the
                    // text height plus 2.
                    int descY = textY + GameUtil.getTextHeight(outer.textPaint) + 3;
                    for (int i2 = 0; this.descLines != null && i2 < this.descLines.length; i2++) {
                        outer.graphics.drawText(gl, "" + this.descLines[i2], textX, descY, 20, outer.textPaint);
                        descY += GameUtil.getTextHeight(outer.textPaint) + 2;
                    }
                }
            }
            if (this.enableButton != null) {
                int activeX = getX() + 340;
                int centeredY = (getY() + (getHeight() / 2)) - (this.enableButton.getHeight() / 2);
                int index = 0;
                // 只处理与本条目经脉编号相同的第一项
                while (outer.meridians != null && index < outer.meridians.length) {
                    if (outer.meridians[index] == null || outer.meridians[index].getId() != this.meridianId) {
                        index++;
                        continue;
                    }
                    // The skill counts as learned when the meridian is active and its point 8 has
                    // a level. Then the equipped skill of the own role decides between the in-use
                    // label and the enable button.
                    if (outer.meridians[index].isActive() && outer.meridians[index].getSlotLevel(8) > 0) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].equippedSkill == this.skillId) {
                            this.enableButton.setVisible(false);
                            outer.textPaint.setColor(-16711936);
                            outer.graphics.drawText(gl, "启用中", activeX + (this.enableButton.getWidth() / 2), getY() + (getHeight() / 2), 3, outer.textPaint);
                        } else {
                            this.enableButton.setVisible(true);
                        }
                    } else {
                        outer.textPaint.setColor(-7829368);
                        outer.graphics.drawText(gl, "未习得", activeX + (this.enableButton.getWidth() / 2), centeredY, 17, outer.textPaint);
                        // The hint names the required stage and point 8's label, one text line
                        // plus 3 below the centred y.
                        outer.graphics.drawText(gl, "需激活" + outer.meridians[index].getRequiredStage() + "-" + outer.meridians[index].getEffectLabel(8) + "穴", activeX + (this.enableButton.getWidth() / 2), centeredY + GameUtil.getTextHeight(outer.textPaint) + 3, 17, outer.textPaint);
                        this.enableButton.setVisible(false);
                    }
                    break;
                }
                // Visibility set during this draw decides whether the button is placed 340 right
                // of the row and drawn, so it follows the skill state on every frame.
                if (this.enableButton.isVisible()) {
                    this.enableButton.setPosition(getX() + 340, (getY() + (getHeight() / 2)) - (this.enableButton.getHeight() / 2));
                    this.enableButton.draw(gl);
                }
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // With a hidden or missing button, the touch is not consumed and false is returned.
        if (this.enableButton == null || !this.enableButton.isVisible()) {
            return false;
        }
        return this.enableButton.onTouch(event);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void close() {
    }
}
