/*
 * Draws and drives a page opened from NpcTaskMenu: a list button with a refresh handler, a
 * nickname input with a link to pick from friends, an invite button whose label becomes a
 * countdown while one runs, and a create button. Construction only switches the owner to its tab
 * and sets stateInit; the first draw loads images, builds the widgets and moves to stateReady.
 * Touches go to the friend invite list first, then the photo list, list button, buttons and input,
 * with the friends link handled by its own hit rectangle. Layout positions are fixed offsets from
 * the owner's background position.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

class TournamentPage extends Widget implements ClickListener {
    /**
     * Set by startCountdown; while non-null the invite button shows the remaining time with the
     * scaled images and onClick refuses new invites.
     */
    public Countdown countdown;
    private Button2 inviteButton;
    private Button2 createButton;
    ButtonListener photoList;
    /**
     * Starts as stateInit and becomes stateReady once draw has run initAll; only the ready state
     * draws the page.
     */
    private byte state;
    private byte stateInit = 0;
    private byte stateReady = 1;
    private Image normalImage;
    private Image pressImage;
    /**
     * Used for the invite button while a countdown runs.
     */
    private Image normalImageScaled;
    private Image pressImageScaled;
    boolean pressed = false;
    /**
     * Touch area of the friends link as {x, y, width, height}; pressed switches the link color
     * while a touch is inside it.
     */
    int[] hitRect;
    private TextInput nameInput;
    IconButton listButton;
    FriendInviteList inviteList;
    final NpcTaskMenu owner;

    TournamentPage(final NpcTaskMenu param0, Context context) {
        super(context);
        this.owner = param0;
        this.init();
    }

    /**
     * Exact-name linear search of GameData.friends; returns null for a null or empty name, a
     * missing array or no match, skipping null entries and null names.
     */
    private FriendManager findFriend(String name) {
        FriendManager sir = null;
        FriendManager[] friends = GameData.getInstance().friends;

        for (int ix = 0; friends != null && name != null && !name.equals("") && ix < friends.length; ix++) {
            sir = friends[ix];
            if (sir != null) {
                if (sir.getName() != null) {
                    if (name.equals(sir.getName())) {
                        return sir;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only a positive delay creates a countdown and shows it through DialogManager; otherwise
     * countdown keeps its value.
     */
    private void startCountdown(long delay) {
        if (delay > 0L) {
            this.countdown = new Countdown(DialogManager.getInstance(), delay, new LoaderCallback(this));
            DialogManager.getInstance().show(this.countdown);
        }
    }

    /**
     * Puts a name into the input and drops the friend invite list, so draw and touches stop using
     * it.
     */
    final void resetInput(String name, int data) {
        this.nameInput.setText(name);

        this.inviteList = null;
    }

    /**
     * Loads images and creates widgets before marking the page ready, so the ready branch of draw
     * finds the widgets built.
     */
    private void initAll() {
        this.loadImages();

        this.createWidgets();

        this.state = this.stateReady;
    }

    /**
     * The background is loaded into the owner at the negated scale only when it is missing, then
     * centred on screen: an 800 px wide image on a 1280 px screen gives bgX 240.
     */
    private void loadImages() {
        if (owner.background == null) {
            owner.background = ImageLoader.load("/ui/zstbg02.jpg", -NpcTaskMenu.getScale());
        }

        if (owner.background != null) {
            owner.bgX = (Graphics.getScreenWidth() - owner.background.getWidth()) / 2;
            owner.bgY = (Graphics.getScreenHeight() - owner.background.getHeight()) / 2;
        }

        this.normalImage = ImageLoader.load("/btn/menu_btn02.png", NpcTaskMenu.getScale());
        this.pressImage = ImageLoader.load("/btn/menu_btn02press.png", NpcTaskMenu.getScale());

        this.normalImageScaled = ImageLoader.loadScaled("/btn/menu_btn02.png", NpcTaskMenu.getScale(), true);
        this.pressImageScaled = ImageLoader.loadScaled("/btn/menu_btn02press.png", NpcTaskMenu.getScale(), true);
    }

    /**
     * The list button gets the owner's list style and a refresh touch handler, and the name input
     * accepts at most 10 characters. The invite button only gets its listener here, because draw
     * sets its text, images and icon every frame.
     */
    private void createWidgets() {
        this.listButton = CommonUtil.createFlexibleListView(this.getContext(), this.listButton, owner.listStyle);
        this.listButton.setListener(new RefreshTouchHandler(this));

        this.nameInput = new TextInput(this.getContext());
        this.nameInput.setHint("输入昵称");
        this.nameInput.setMaxChars(10);
        this.nameInput.setBackground(owner.inputHint);
        this.nameInput.setMaxLength(10);
        this.createButton = new Button2(this.getContext());
        this.createButton.setText("创建");
        this.createButton.setPressImage(owner.createStyle);
        this.createButton.setNormalImage(owner.createFontSize);
        this.createButton.setClickListener(this);

        this.inviteButton = new Button2(this.getContext());
        this.inviteButton.setClickListener(this);
    }

    /**
     * Switches the owner to tabId and refreshes its layout, then sets stateInit so the next draw
     * loads images and recreates the widgets; the constructor calls it, and calling it again
     * repeats that rebuild.
     */
    public void init() {
        NpcTaskMenu.showPage(owner, owner.tabId);

        owner.refreshLayout();
        this.state = this.stateInit;
    }

    /**
     * The invite list is drawn last, so it appears on top; a missing background returns earlier
     * and skips it too.
     */
    @Override
    public void draw(GL10 gl) {
        if (this.state == this.stateInit) {
            this.initAll();
        }

        if (this.state == this.stateReady) {
            if (owner.background == null) {
                return;
            }

            owner.background.draw(gl, owner.bgX, owner.bgY, 20);

            if (owner.photoLock != null) {
                synchronized (owner.photoLock) {
                    if (this.photoList != null) {
                        this.photoList.draw(gl);
                    }
                }
            }

            int headerX = owner.bgX + 188;
            int headerY = (owner.bgY + 439) - (owner.lineHeight / 2);

            NpcTaskMenu.drawHeader(owner, gl, headerX, headerY);

            if (this.listButton != null) {
                int listX = owner.bgX + 27;
                int listY = owner.bgY + 420;
                this.listButton.setPosition(listX, listY);
                this.listButton.draw(gl);

                int textX = listX + this.listButton.getWidth() + 5;
                Graphics.getPainter(gl).drawText(gl, "点击刷新队伍", textX, headerY + 5, -16158781, owner.font, 20, owner.textPaint);
            }

            int inputX = owner.bgX + 467;
            int inputY = owner.bgY + 176;
            this.nameInput.setPosition(inputX, inputY);
            this.nameInput.draw(gl);

            int dx = inputX + this.nameInput.getWidth() + 6;
            int dy = inputY + this.nameInput.getHeight() / 2;

            // Computed once on the first ready draw: starts at dx, reaches a line height above the
            // link's vertical centre, and is 8 characters wide and two lines tall, matching the
            // underline drawn below; later layout changes do not move it.
            if (this.hitRect == null) {
                this.hitRect = new int[4];
                this.hitRect[0] = dx;
                this.hitRect[1] = dy - owner.lineHeight;
                this.hitRect[2] = owner.charWidth * 8;
                this.hitRect[3] = owner.lineHeight * 2;
            }

            int color;

            if (this.pressed) {
                color = -2555876;
            } else {
                color = -16158781;
            }

            Graphics.getPainter(gl).drawText(gl, "从好友列表中选择", dx, dy, color, owner.font, 6, owner.textPaint);

            Graphics.getPainter(gl).drawLine(gl, dx, dy + owner.lineHeight / 2, dx + owner.charWidth * 8, dy + owner.lineHeight / 2, color);

            if (this.inviteButton != null) {
                Image pi;
                Image ni;
                String name;

                // while an invitation is pending the button shows the remaining time
                if (this.countdown != null) {
                    pi = this.pressImageScaled;
                    ni = this.normalImageScaled;
                    name = "" + this.countdown.getFormattedTime(1);

                    this.inviteButton.setIcon(CommonUtil.getAcceptImage());
                } else {
                    pi = this.pressImage;
                    ni = this.normalImage;
                    name = "邀请好友";
                    this.inviteButton.setIcon(CommonUtil.getInviteImage());
                }

                this.inviteButton.setText(name);
                this.inviteButton.setPressImage(pi);
                this.inviteButton.setNormalImage(ni);

                int buttonX = owner.bgX + 469;
                // The buttons sit 20 px below the input; create follows invite with a 10 px gap.
                int buttonY = this.nameInput.getHeight() + inputY + 20;
                this.inviteButton.setPosition(buttonX, buttonY);
                this.inviteButton.draw(gl);

                if (this.createButton != null) {
                    int createX = buttonX + this.inviteButton.getWidth() + 10;
                    this.createButton.setPosition(createX, buttonY);
                    this.createButton.draw(gl);
                }
            }

            String txt = "如果邀请好友，创建队伍则出现在左边的列表！容许任意玩家【等级相差不超过" + NpcTaskMenu.maxLevelDiff + "】加入！";

            int textY = owner.bgY + 300;
            CommonUtil.drawMultilineText(gl, txt, owner.bgX + 473, textY, null, 10, 267, -1586612, owner.textPaint);
        }

        if (this.inviteList != null) {
            this.inviteList.draw(gl);
        }
    }

    /**
     * While owner.blocking, every event is swallowed. Otherwise the event goes to the invite list,
     * the photo list (only for points inside it) and the list button. Outside the friends link's
     * rectangle, or before it exists, it then tries the invite, create and input widgets, and an
     * unclaimed touch collapses the list button and returns false. Inside the rectangle the link
     * is highlighted, and lifting the finger opens the owner's ownTab page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean success = false;

        if (owner.blocking) {
            success = true;
        } else {
            if (this.inviteList != null && this.inviteList.onTouchEvent(event)) {
                return true;
            }

            if (this.photoList != null && GameUtil.hitTest((int) event.getX(), (int) event.getY(), 0, 0, this.photoList.getX(), this.photoList.getY(), this.photoList.getWidth(), this.photoList.getHeight())) {
                if (this.photoList.onTouchEvent(event)) {
                    return true;
                }
            }

            if (this.listButton != null && this.listButton.onTouchEvent(event)) {
                return true;
            }

            if (this.hitRect == null || !GameUtil.hitTest((int) event.getX(), (int) event.getY(), 0, 0, this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3])) {
                if (this.inviteButton != null && this.inviteButton.onTouchEvent(event)) {
                    return true;
                }

                if (this.createButton != null && this.createButton.onTouchEvent(event)) {
                    return true;
                }

                if (this.nameInput != null && this.nameInput.onTouchEvent(event)) {
                    return true;
                }

                if (this.listButton != null) {
                    this.listButton.setExpanded(false);
                }

                this.pressed = false;
                return false;
            }

            success = true;
            this.pressed = true;

            // the finger was lifted on the "choose from friends" link
            if (event.getAction() == MotionEvent.ACTION_UP) {
                NpcTaskMenu.showPage(owner, owner.ownTab);
                this.pressed = false;
            }
        }

        return success;
    }

    /**
     * Invite needs a non-empty name and no running countdown, and is sent only when the name
     * matches a friend's. Create asks the owner to start the match only when owner.isMatchEnded()
     * returns true, otherwise it shows a message. Every path returns true.
     */
    @Override
    public boolean onClick(final Widget widget) {
        boolean res = true;

        if (widget == this.inviteButton) {
            if (this.nameInput != null) {
                if (this.nameInput.getText() == null || this.nameInput.getText().equals("")) {
                    MessageBox.show("提示", "请填写玩家姓名！", null);
                    return true;
                }

                if (this.countdown != null) {
                    MessageBox.show("提示", "邀请已发送，请等待！", null);
                    return true;
                }

                FriendManager sir = this.findFriend(this.nameInput.getText());

                if (sir != null) {
                    NpcTaskMenu.sendInvite(owner, sir.getId());
                } else {
                    MessageBox.show("提示", "不是满足邀请条件的好友！", null);
                }
            }
        } else {
            if (widget == this.createButton) {
                if (!owner.isMatchEnded()) {
                    MessageBox.show("提示", "比赛已结束！", null);
                    return true;
                }

                owner.startMatch();
            } else {
                res = true;
            }
        }

        return res;
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
    }

    /**
     * Opens the list of the role's friends (GameData.friends); does nothing while it has none.
     */
    public void refreshFriendList() {
        if (GameData.getInstance().friends != null) {
            // The new list is drawn last in draw and gets first claim on touches; resetInput
            // clears it again.
            this.inviteList = new FriendInviteList(this, this.getContext(), GameData.getInstance().friends);
        }
    }

}
