/*
 * Draws one stage page of a pet's upgrade pager and handles stage swipes, the item options and the
 * upgrade button. Pages near the pet's nextStageIndex show the stage title and its stat bonuses.
 * For stages beyond the pet's progress they also show the cost, success rate, three item options
 * and the button. draw records each option's rectangle in slotRects for onTouchEvent to hit-test,
 * and stage swipes change nextStageIndex on the pet in GameData.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;
import com.eldato.XianMo_OL.PetStage;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class UpgradePanel extends Widget implements GlRenderable {
    private Button2 upgradeButton;
    /**
     * Stage info last drawn, set only by draw; every non-null slotRects entry is written after it,
     * so the option checks in onTouchEvent can read it.
     */
    private PetStage shownRealm;
    /**
     * One rectangle per item option, as {left, top, width, height}; entries stay null until draw
     * reaches the options.
     */
    public int[][] slotRects = new int[3][];
    /**
     * The chosen option, 0 to 2; it also indexes screen.BoostRates for the bonus shown next to the
     * success rate.
     */
    public int selectedSlot = 0;
    /**
     * Stage number this page shows.
     */
    private int slotIndex;
    final PetSkillPanel screen;

    public UpgradePanel(PetSkillPanel screen, Context context, int slotIndex) {
        super(context);
        this.screen = screen;
        this.slotIndex = slotIndex;
        this.upgradeButton = CommonUtil.createButton(this.getContext(), this.upgradeButton, "升级", screen.BtnNormal, screen.BtnPressed);
        this.upgradeButton.setClickListener(new UpgradeButtonListener(this, screen));
        this.setSize(screen.SkillBookRect[2], screen.SkillBookRect[3]);
    }

    @Override
    public void onScrollFinished(ButtonListener source, int index) {
        // Clearing PendingFlag lets the next stage swipe start.
        this.screen.PendingFlag = false;
        this.screen.Flag = false;
        this.screen.selectSkillCell(GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex);
    }

    @Override
    public void draw(GL10 gl) {
        Pet pet = GameData.getInstance().pets[this.screen.CurrentPet];
        // The normal images are used unless the chosen stage is out of reach. Below the last
        // stage, a nextStageIndex above stageProgress + 1 switches to the clipped images (progress
        // 2: next 3 is normal, next 4 is clipped); at the last stage, any value but 0 does.
        if ((pet.nextStageIndex == 0 || pet.nextStageIndex <= pet.stageProgress + 1 || pet.stageProgress >= Pet.maxStage - 1) && (pet.stageProgress < Pet.maxStage - 1 || pet.nextStageIndex == 0)) {
            this.upgradeButton.setNormalImage(this.screen.BtnNormal);
            this.upgradeButton.setPressedImage(this.screen.BtnPressed);
        } else {
            this.upgradeButton.setNormalImage(this.screen.BtnNormalClip);
            this.upgradeButton.setPressedImage(this.screen.BtnPressedClip);
        }

        int x = this.getPosX() + this.screen.SkillBookRect[2] / 2;
        byte top = 35;
        int y = this.getPosY() + top;
        // Only this page and its two neighbours around nextStageIndex are drawn, so next 4 draws
        // pages 3 to 5; once progress reaches the last stage, every page draws.
        if (this.slotIndex >= pet.nextStageIndex - 1 && this.slotIndex <= pet.nextStageIndex + 1 || pet.stageProgress + 1 >= Pet.maxStage) {
            // At the last stage, the next stage's info is shown instead of the current one.
            if (pet.stageProgress + 1 < Pet.maxStage) {
                this.shownRealm = pet.currentStageInfo;
            } else {
                this.shownRealm = pet.nextStageInfo;
            }

            this.screen.paint.setColor(-1);
            Graphics.get(gl).drawString(gl, this.shownRealm.stageName + this.slotIndex + "阶", x, y, 3, this.screen.paint);
            this.screen.ArrowFrame.drawRegion(gl, 0, 0, this.screen.ArrowFrame.getWidth(), this.screen.ArrowFrame.getHeight(), 2, x - 40, y, 10, 255, 1.0D, 1.0D);
            this.screen.ArrowFrame.draw(gl, x + 40, y, 6);
            y += 30;
            this.screen.BpBg.draw(gl, x, y, 17);
            // Stored on the screen, so it holds the bonuses of whichever page drew last.
            this.screen.StatBonuses = pet.getScaledPhaseStats(pet.stage, this.slotIndex);
            // The left column starts 10 px inside the background's left edge, and rows step 22 px.
            int textX = x - this.screen.BpBg.getWidth() / 2 + 10;
            int textY = y + 20;

            int index;
            for(index = 0; this.screen.StatBonuses != null && index < this.screen.StatBonuses.length; ++index) {
                // the second column starts with the fifth bonus
                if (index == 4) {
                    textX = x + 10;
                    textY = y + 22;
                }

                this.screen.paint.setColor(-1);
                // Each bonus is a pair of attribute id and value; the value is drawn 6 px after
                // the name's width.
                String attrName = AttributeNames.attributeNames[this.screen.StatBonuses[index][0]];
                Graphics.get(gl).drawString(gl, attrName, textX, textY, 20, this.screen.paint);
                this.screen.paint.setColor(-12678609);
                Graphics.get(gl).drawString(gl, "+" + this.screen.StatBonuses[index][1], textX + GameUtil.stringWidth(this.screen.paint, attrName) + 6, textY, 20, this.screen.paint);
                textY += 22;
            }

            this.screen.paint.setColor(-2107371);
            Graphics.get(gl).drawString(gl, "主角加成", x, y, 3, this.screen.paint);
            this.screen.PartFrame.drawRegion(gl, 0, 0, this.screen.PartFrame.getWidth(), this.screen.PartFrame.getHeight(), 2, x - 30, y, 10, 255, 1.0D, 1.0D);
            this.screen.PartFrame.draw(gl, x + 30, y, 6);
            // The cost block appears for stages beyond the pet's progress, or at the last stage
            // while the pet's stage is below maxRealm.
            if (this.slotIndex > pet.stageProgress || pet.stageProgress + 1 >= Pet.maxStage && pet.stage < Pet.maxRealm) {
                // Moves x from the centre to 10 px inside the background's left edge.
                x -= this.screen.BpBg.getWidth() / 2 - 10;
                y += this.screen.BpBg.getHeight() + 10;
                Graphics.get(gl).drawString(gl, "升级所需", x, y, 20, this.screen.paint);
                this.screen.JinjiedanIcon.draw(gl, x + 72, GameUtil.fontHeight(this.screen.paint) / 2 + y, 6);
                this.screen.paint.setColor(-1);
                // The required count in statBonuses[0] is compared with the owned count, and the
                // colour changes when fewer are owned.
                if (GameData.getInstance().getJinjiedanCount() < this.shownRealm.statBonuses[0]) {
                    this.screen.paint.setColor(-65536);
                }

                Graphics.get(gl).drawString(gl, this.shownRealm.statBonuses[0] + "/" + GameData.getInstance().getJinjiedanCount(), x + 72 + this.screen.JinjiedanIcon.getWidth(), y, 20, this.screen.paint);
                y += 28;
                this.screen.paint.setColor(-1712622);
                Graphics.get(gl).drawString(gl, "成功率", x, y, 20, this.screen.paint);
                this.screen.paint.setColor(-1);
                Graphics.get(gl).drawString(gl, this.shownRealm.unlockValue + "%", x + 72, y, 20, this.screen.paint);
                // Example: unlockValue 60 with a BoostRates entry of 10 for the chosen option
                // reads 60% +10%; a rate of 0 adds nothing.
                if (this.screen.BoostRates[this.selectedSlot] > 0) {
                    this.screen.paint.setColor(-12678609);
                    Graphics.get(gl).drawString(gl, " +" + this.screen.BoostRates[this.selectedSlot] + "%", x + 72 + GameUtil.stringWidth(this.screen.paint, this.shownRealm.unlockValue + "%"), y, 20, this.screen.paint);
                }

                textX = x + 5 + this.screen.OptionNormal.getWidth();
                textY = y + 40;
                this.screen.paint.setColor(-1);

                // item options: none, luck charm, high luck charm; their touch areas are kept in slotRects
                for(index = 0; index < this.slotRects.length; ++index) {
                    Image radio = this.screen.OptionNormal;
                    if (this.selectedSlot == index) {
                        radio = this.screen.OptionSelected;
                    }

                    if (index == 0) {
                        radio.draw(gl, x, textY, 6);
                        Graphics.get(gl).drawString(gl, "不使用道具", textX, textY, 6, this.screen.paint);
                        // Each rectangle spans from the radio's x to the end of its label and is
                        // one option image tall, centred on textY.
                        this.slotRects[index] = new int[]{x, textY - this.screen.OptionNormal.getHeight() / 2, textX - x + GameUtil.stringWidth(this.screen.paint, "不使用道具"), this.screen.OptionNormal.getHeight()};
                    } else if (index == 1) {
                        radio.draw(gl, x, textY, 6);
                        Graphics.get(gl).drawString(gl, "使用", textX, textY, 6, this.screen.paint);
                        this.screen.LuckIcon.draw(gl, textX + GameUtil.stringWidth(this.screen.paint, "使用"), textY, 6);
                        int labelX = textX + GameUtil.stringWidth(this.screen.paint, "使用") + this.screen.LuckIcon.getWidth();
                        Graphics.get(gl).drawString(gl, this.screen.LuckName + "提升" + this.screen.BoostRates[index] + "%", labelX, textY, 6, this.screen.paint);
                        this.slotRects[index] = new int[]{x, textY - this.screen.OptionNormal.getHeight() / 2, labelX - x + GameUtil.stringWidth(this.screen.paint, this.screen.LuckName + "提升" + this.screen.BoostRates[index] + "%"), this.screen.OptionNormal.getHeight()};
                    } else if (index == 2) {
                        radio.draw(gl, x, textY, 6);
                        Graphics.get(gl).drawString(gl, "使用", textX, textY, 6, this.screen.paint);
                        this.screen.HighLuckIcon.draw(gl, textX + GameUtil.stringWidth(this.screen.paint, "使用"), textY, 6);
                        int labelX = textX + GameUtil.stringWidth(this.screen.paint, "使用") + this.screen.HighLuckIcon.getWidth();
                        Graphics.get(gl).drawString(gl, this.screen.HighLuckName + "提升" + this.screen.BoostRates[index] + "%", labelX, textY, 6, this.screen.paint);
                        this.slotRects[index] = new int[]{x, textY - this.screen.OptionNormal.getHeight() / 2, labelX - x + GameUtil.stringWidth(this.screen.paint, this.screen.HighLuckName + "提升" + this.screen.BoostRates[index] + "%"), this.screen.OptionNormal.getHeight()};
                    }

                    // Options are stacked one option height plus 10 px apart.
                    textY += this.screen.OptionNormal.getHeight() + 10;
                }

                // The button sits centred at the bottom of the page, 2 px above its lower edge; it
                // is positioned and drawn only together with the cost block.
                this.upgradeButton.setPosition(this.getPosX() + this.screen.SkillBookRect[2] / 2 - this.upgradeButton.getWidth() / 2, this.getPosY() + this.screen.SkillBookRect[3] - this.upgradeButton.getHeight() - 2);
                this.upgradeButton.draw(gl);
            }
        }

    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (GameData.getInstance().pets == null) {
            handled = false;
        } else if (this.upgradeButton != null && this.upgradeButton.onTouchEvent(event)) {
            handled = true;
        } else {
            short x = (short)((int)event.getX());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // PendingIndex on the screen holds the touch-down x for this pager.
                this.screen.PendingIndex = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.screen.PendingIndex > 0 && !this.screen.PendingFlag && Math.abs(x - this.screen.PendingIndex) >= 10) {
                // A turn needs a 10 px drag and no scroll in progress, and PendingFlag is also set
                // by pet pager turns. A rightward drag goes to the previous stage and a leftward
                // drag to the next, bounded by 0 and maxStage - 1.
                if (x - this.screen.PendingIndex > 0) {
                    if (GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex > 0) {
                        --GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex;
                        this.screen.Flag = true;
                        this.screen.PendingFlag = true;
                        this.screen.PendingIndex = -1;
                        this.screen.SkillBookView.scrollTo(this.screen.SkillBookView.getScrollOffset() - this.screen.SkillBookView.getWidth(), 80.0F, this);
                    }
                } else if (GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex < Pet.maxStage - 1) {
                    // The index lives on the Pet in GameData, so other views that read
                    // nextStageIndex see the change at once.
                    ++GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex;
                    this.screen.Flag = true;
                    this.screen.PendingFlag = true;
                    this.screen.PendingIndex = -1;
                    this.screen.SkillBookView.scrollTo(this.screen.SkillBookView.getScrollOffset() + this.screen.SkillBookView.getWidth(), 80.0F, this);
                }
            }

            // A touch-down always passes because PendingIndex was just set to x, so options react
            // on press; after a page turn PendingIndex is -1, and for x of 9 or more this test is
            // false.
            if (Math.abs(x - this.screen.PendingIndex) < 10) {
                for(int i = 0; this.slotRects != null && i < this.slotRects.length; ++i) {
                    if (this.slotRects[i] != null && GameUtil.intersects(this.slotRects[i][0], this.slotRects[i][1], this.slotRects[i][2], this.slotRects[i][3], (int)event.getX(), (int)event.getY(), 0, 0)) {
                        // Luck items are refused when the success rate is already 100 or more, but
                        // only while option 0 is the current choice.
                        if (this.selectedSlot == 0 && this.shownRealm.unlockValue >= 100 && i > 0) {
                            MessageBox.showMessage("", "成功率已经100%，不能使用幸运符！", null);
                            return true;
                        }

                        // Options 1 and 2 each need at least one of their own item.
                        if (i == 1 && GameData.getInstance().getLuckCount() <= 0) {
                            MessageBox.showMessage("", "您的" + this.screen.LuckName + "不够了！", null);
                            return true;
                        }

                        if (i == 2 && GameData.getInstance().getHighLuckCount() <= 0) {
                            MessageBox.showMessage("", "您的" + this.screen.HighLuckName + "不够了！", null);
                            return true;
                        }

                        // Selecting only records the choice; draw uses it for the radio image and
                        // the shown bonus.
                        this.selectedSlot = i;
                        return true;
                    }
                }
            }

            // Other events are reported as handled.
            handled = true;
        }

        return handled;
    }

    @Override
    public void close() {
    }
}
