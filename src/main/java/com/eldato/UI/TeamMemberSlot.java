/*
 * Draws one numbered row of a role list inside NpcTaskMenu: index number, head image, name, level
 * and power, plus a button that joins the role's team or invites the role. Its data comes from a
 * ServerInfoRequest in select mode or from AttributeNames in join mode, and images, paint, font
 * and spacing come from the owner. Child widgets are built lazily: refresh puts state back to
 * initialState, the next onDraw sees that and calls setupWidgets, which sets state to mode, and
 * only then is the row painted. Touches go to the button, then the head photo, and both report
 * clicks back to onClick here.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.Collision;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class TeamMemberSlot extends Widget implements ClickListener {
    /**
     * Zero-based position, drawn as slotIndex + 1, so slot 0 shows 1.
     */
    private int slotIndex;
    /**
     * Equals initialState until setupWidgets runs and then equals mode; onDraw paints the row only
     * in the latter case.
     */
    byte state;
    private byte initialState = 0;
    /**
     * Stays -1 when a constructor returns early, so state (0) never matches it and nothing is
     * drawn.
     */
    private byte mode = -1;
    /**
     * Join mode reads from roleInfo, and select mode reads from roleItem.
     */
    byte MODE_JOIN = 1;
    private byte MODE_SELECT = 2;
    private Image roleData;
    private IconButton headPhoto;
    private Button2 joinButton;
    /**
     * Join-mode flag set by setEnabled; when it is false the button shows disabled images and a
     * click shows an alert instead of joining.
     */
    private boolean enabled = true;
    private ServerInfoRequest roleItem;
    private com.eldato.XianMo_OL.AttributeNames roleInfo;
    /**
     * Passed to owner.joinTeam when the join button is clicked.
     */
    int roleLevel;
    final NpcTaskMenu owner;

    TeamMemberSlot(NpcTaskMenu owner, Context context, byte mode, ServerInfoRequest roleItem, int slotIndex) {
        super(context);
        this.owner = owner;

        // A null role also skips refresh, leaving the slot unsized.
        if (roleItem == null) {
            com.eldato.XianMo_OL.DebugLog.verbose(NpcTaskMenu.TAG, "RoleItem role_item为空");
            return;
        }

        this.mode = mode;
        this.roleItem = roleItem;
        this.slotIndex = slotIndex;

        // Sizes the slot to owner.slotBg and arms the lazy setup in onDraw.
        refresh();
    }

    private TeamMemberSlot(NpcTaskMenu owner, Context context, byte mode, com.eldato.XianMo_OL.AttributeNames roleInfo, int slotIndex, int roleLevel) {
        super(context);
        this.owner = owner;

        if (roleInfo == null) {
            com.eldato.XianMo_OL.DebugLog.verbose(NpcTaskMenu.TAG, "RoleItem role_item为空");
            return;
        }

        this.mode = mode;
        this.roleInfo = roleInfo;
        this.slotIndex = slotIndex;
        this.roleLevel = roleLevel;

        refresh();
    }

    /**
     * Called from onDraw, not from the constructors, so the head image and button are made on the
     * first frame.
     */
    private void setupWidgets() {
        loadHead();

        createJoinButton();

        // After this, state no longer equals initialState, so onDraw stops rebuilding until
        // refresh runs again.
        this.state = this.mode;
    }

    private void loadHead() {
        if (this.mode == this.MODE_JOIN) {
            this.roleData = this.roleInfo.loadHeadImage(NpcTaskMenu.getHeadId());
        } else {
            this.roleData = this.roleItem.loadData();
        }

        // Without a head image there is no headPhoto; onDraw then skips the number, head and text,
        // and touches skip the photo.
        if (this.roleData != null) {
            this.headPhoto = com.eldato.XianMo_OL.CommonUtil.createListView(getContext(), this.headPhoto, null);
            this.headPhoto.setHeight(this.roleData.getHeight());
            this.headPhoto.setWidth(this.roleData.getWidth());
            this.headPhoto.setClickListener(this);
        }
    }

    private void createJoinButton() {
        this.joinButton = new Button2(getContext());

        if (this.mode == this.MODE_JOIN)
            this.joinButton.setText("加入");
        else if (this.mode == this.MODE_SELECT)
            this.joinButton.setText("选择");
        this.joinButton.setImage(this.owner.normalBmp);
        this.joinButton.setPressedImage(this.owner.normalPressed);

        this.joinButton.setClickListener(this);
    }

    public void refresh() {
        if (this.owner.slotBg != null) {
            this.setSize(this.owner.slotBg.getWidth(), this.owner.slotBg.getHeight());
        }

        // Resetting state makes the next onDraw call setupWidgets again, which replaces the head
        // photo and the button.
        this.state = this.initialState;
    }

    @Override
    public void onDraw(GL10 gl) {
        if (this.state == this.initialState && (this.roleItem != null || this.roleInfo != null)) {
            setupWidgets();
        }

        if (this.state == this.mode) {
            if (this.owner.slotBg != null) {
                this.owner.slotBg.draw(gl, getPosX(), getPosY(), 20);
            }

            if (this.roleData != null) {
                // The number column sits 34 pixels right of the slot's left edge and is centred on
                // rowBg's height; with posX 100 it lands at 134.
                int numberX = getPosX() + 11 + 23;
                int numberY = getPosY() + this.owner.rowBg.getHeight() / 2;

                Graphics.get(gl).drawString(gl, "" + (this.slotIndex + 1), numberX, numberY, this.owner.numberColor, this.owner.textPaint, 3, this.owner.font);

                // The head follows the number by gap + 10 and is centred in rowBg's height. With
                // gap 8 and numberX 134, headX is 152; with rowBg height 80 and a 60-pixel head,
                // headY is posY + 10.
                int headX = numberX + this.owner.gap + 10;
                int headY = getPosY() + (this.owner.rowBg.getHeight() - this.roleData.getHeight()) / 2;
                this.headPhoto.setPosition(headX, headY);
                this.roleData.draw(gl, headX, headY, 20);

                // The name, level and power lines start 20 pixels right of the head, and each
                // later line drops by 5 + rowGap.
                int textX = headX + this.roleData.getWidth() + 20;
                int textY = headY + 5;
                String name = "";

                if (this.mode == this.MODE_JOIN) {
                    if (this.roleInfo != null)
                        name = this.roleInfo.name;
                    else
                        name = "";
                } else if (this.mode == this.MODE_SELECT) {
                    if (this.roleItem != null)
                        name = this.roleItem.getName();
                    else
                        name = "";
                }

                Graphics.get(gl).drawString(gl, name, textX, textY, -14509832, this.owner.textPaint, 20, this.owner.font);

                textY += 5 + this.owner.rowGap;
                Graphics.get(gl).drawString(gl, "等级", textX, textY, -5992435, this.owner.textPaint, 20, this.owner.font);

                textX += 5 + this.owner.gap * 2;
                int level = 0;

                if (this.mode == this.MODE_JOIN) {
                    if (this.roleInfo != null)
                        level = this.roleInfo.getLevel();
                    else
                        level = 0;
                } else if (this.mode == this.MODE_SELECT) {
                    if (this.roleItem != null)
                        level = this.roleItem.getLevel();
                    else
                        level = 0;
                }

                Graphics.get(gl).drawString(gl, level+"", textX, textY, -5992435, this.owner.textPaint, 20, this.owner.font);

                textY += 5 + this.owner.rowGap;
                // The label x repeats the head-to-text sum, so it lines up with the name and level
                // labels.
                Graphics.get(gl).drawString(gl, "战力", numberX + this.owner.gap + 10 + this.roleData.getWidth() + 20, textY, -5992435, this.owner.textPaint, 20, this.owner.font);
                // numberX is reused as the power value's x; the sum equals the level value's
                // textX, so both values share a column.
                numberX += this.owner.gap + 10 + this.roleData.getWidth() + 20 + 5 + this.owner.gap * 2;
                int power = 0;

                if (this.mode == this.MODE_JOIN) {
                    if (this.roleInfo != null)
                        power = this.roleInfo.getPower();
                    else
                        power = 0;
                } else if (this.mode == this.MODE_SELECT) {
                    if (this.roleItem != null)
                        power = this.roleItem.getPower();
                    else
                        power = 0;
                }

                Graphics.get(gl).drawString(gl, power+"", numberX, textY, -5992435, this.owner.textPaint, 20, this.owner.font);
            }

            if (this.joinButton != null) {
                // Right-aligned 15 pixels inside slotBg and vertically centred; with posX 100,
                // slotBg width 400 and a button 80 wide, buttonX is 405.
                int buttonX = getPosX() + this.owner.slotBg.getWidth() - 15 - this.joinButton.getWidth();
                int buttonY = getPosY() + (this.owner.slotBg.getHeight() - this.joinButton.getHeight()) / 2;

                // Select mode greys the button while the owner's inviteSender has a pending
                // invite, and join mode follows enabled; onClick applies the same tests.
                if (this.mode == this.MODE_SELECT) {
                    if (this.owner.inviteSender != null && this.owner.inviteSender.pendingInvite != null) {
                        this.joinButton.setImage(this.owner.disabledBmp);
                        this.joinButton.setPressedImage(this.owner.disabledPressed);
                    } else {
                        this.joinButton.setImage(this.owner.normalBmp);
                        this.joinButton.setPressedImage(this.owner.normalPressed);
                    }
                } else if (this.mode == this.MODE_JOIN) {
                    if (!this.enabled) {
                        this.joinButton.setImage(this.owner.disabledBmp);
                        this.joinButton.setPressedImage(this.owner.disabledPressed);
                    } else {
                        this.joinButton.setImage(this.owner.normalBmp);
                        this.joinButton.setPressedImage(this.owner.normalPressed);
                    }
                }

                this.joinButton.setPosition(buttonX, buttonY);
                this.joinButton.onDraw(gl);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the owner locks input, every touch is swallowed without reaching the button or the
        // photo.
        if (this.owner.inputLocked) return true;

        // Tests a 1×1 point at the touch position against the slot bounds; a touch outside returns
        // false and stays unconsumed.
        if (!Collision.intersects(getPosX(), getPosY(), getWidth(), getHeight(), (int) event.getX(), (int) event.getY(), 1, 1))
            return false;

        // The button gets the event first, then the head photo; a hit on the slot is always consumed.
        if (this.joinButton != null) {
            if (this.joinButton.onTouchEvent(event)) return true;

        }

        if ((this.headPhoto != null) && (this.headPhoto.onTouchEvent(event))) return true;
        return true;
    }

    @Override
    public boolean onClick(Widget widget) {
        int roleId;
        // A head click opens a RivalInfoPanel for the role id. The id falls back to 0 when the
        // mode's data source is null or the mode is neither join nor select.
        if (widget == this.headPhoto) {
            com.eldato.XianMo_OL.DebugLog.verbose(NpcTaskMenu.TAG, "view == giv_headPh_one");
            if (this.mode == this.MODE_JOIN) {
                if (this.roleInfo != null)
                    roleId = this.roleInfo.getId();
                else
                    roleId = 0;
            } else if (this.mode == this.MODE_SELECT) {
                if (this.roleItem != null)
                    roleId = this.roleItem.getId();
                else
                    roleId = 0;
            } else {
                roleId = 0;
            }

            this.owner.detailPopup = RivalInfoPanel.show(getContext(), roleId, null, 0, 0);

            // Centres the popup on screen, so a 300-pixel-tall popup on a 480-pixel screen gets y
            // 90.
            this.owner.detailPopup.setPosition(Graphics.getScreenWidth() / 2 - this.owner.detailPopup.getWidth() / 2, Graphics.getScreenHeight() / 2 - this.owner.detailPopup.getHeight() / 2);

            // The tip is centred horizontally, and its middle sits 30 pixels above the detail
            // popup's bottom edge. With screen height 480, popup 300 and tip 40, tipY is 240 + 150
            // − 20 − 30 = 340.
            int tipX = Graphics.getScreenWidth() / 2 - this.owner.tipPopup.getWidth() / 2;
            int tipY = Graphics.getScreenHeight() / 2 + this.owner.detailPopup.getHeight() / 2 - this.owner.tipPopup.getHeight() / 2 - 30;
            this.owner.tipPopup.setPosition(tipX, tipY);
        } else if (widget == this.joinButton) {
            if (this.mode == this.MODE_JOIN) {
                if (this.enabled) {
                    this.owner.joinTeam(this.roleLevel);
                } else {
                    String title = "提示";
                    String message = "队伍已满或已经解散！";
                    MessageBox.showAlert(title, message, null);
                }
            } else if (this.mode == this.MODE_SELECT) {
                // An invite is sent only when none is pending; with a null inviteSender the click
                // does nothing.
                if ((this.owner.inviteSender == null) || (this.owner.inviteSender.pendingInvite == null)) {
                    if (this.owner.inviteSender != null) {
                        this.owner.inviteSender.invite(this.roleItem.getName(), this.roleItem.getId());
                    }
                } else {
                    String title = "提示";
                    String message = "邀请已经发出，请稍等！";
                    MessageBox.showAlert(title, message, null);
                }
            }
        }

        // Returns false for every click, whichever branch ran.
        return false;
    }

    /**
     * reset and close do nothing for this widget.
     */
    @Override
    public void reset() {
    }

    @Override
    public void close() {
    }
}
