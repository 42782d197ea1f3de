/*
 * Models one function icon in PowerPanel's menu. The constructor looks up its id in PowerPanel's
 * parallel tables, loads its textures, and builds a main IconButton plus a frame button used as
 * the pressed look and hint marker. checkUnlocked and checkConditions decide when the item counts
 * as unlocked, using the player's openedFunctions list and the item's condition rows. draw plays a
 * zoom-in and burst when an item unlocks, otherwise it draws the button with id-specific overlays.
 * When the burst ends, draw resolves CityScene.bgAnim, using getStatus to compare parent links.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GuideManager;
import com.eldato.engine.GameUtil;
import com.eldato.engine.Rankable;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.ImageLoader;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class FunctionItem implements Rankable {
    /**
     * Any of these two flags or hasNewTeach makes draw show the frame over the icon.
     */
    boolean pendingHint;
    boolean pendingBadge;
    /**
     * Burst animation created when the zoom starts and dropped once it reaches its last frame.
     */
    public Animation2 unlockAnim;
    boolean hasNewTeach;
    final PowerPanel panel;
    /**
     * Zoom factor for the unlock animation. It starts at 0.1, rises by 0.1 per frame, is clamped
     * at 1.0, then goes back to 0.1.
     */
    private float scale;
    private Image iconTexture;
    private Image waitingTexture;
    private Image disabledTexture;
    private final String logTag;
    public String name;
    public byte[] iconData;
    String iconPath;
    public byte layoutType;
    private int requiredLevel;
    /**
     * Rows of {kind, value}: kind 1 needs a player level of at least value, kind 2 needs
     * hasItem(value), kind 3 needs isUsableItem(value). Any other kind passes.
     */
    public int[][] conditions;
    /**
     * Id looked up as this item's parent by getStatus and by the burst-end check in draw.
     */
    public int parentId;
    public boolean hasTutorial;
    public int sortIndex;
    public boolean unlocked;
    public int drawX;
    public int drawY;
    /** How far the icon has slid towards its new row while the icons above it make room. */
    public int offset;
    /**
     * While true, draw plays the zoom instead of drawing the button.
     */
    public boolean fadingIn;
    public int stage;
    public String[] descriptions;
    /**
     * Lets draw run for an item that is not yet unlocked.
     */
    public boolean animating;
    IconButton mainWidget;
    IconButton hintWidget;
    public int id;

    /**
     * If the id is not in PowerPanel.functionIds, no fields are filled and no widgets are built.
     * getWidth and getHeight then return 0, and draw does nothing past recording the position.
     */
    public FunctionItem(PowerPanel powerPanel, int i) {
        this.panel = powerPanel;
        this.logTag = FunctionItem.class.getSimpleName() + " ";
        this.scale = 0.1f;
        this.id = i;
        int index = CommonUtil.indexOf(PowerPanel.functionIds, i);
        if (index >= 0) {
            this.name = PowerPanel.functionNames[index];
            this.iconPath = PowerPanel.functionIcons[index];
            this.layoutType = PowerPanel.functionFlags[index];
            this.requiredLevel = PowerPanel.functionLevels[index];
            this.conditions = PowerPanel.functionSubItems[index];
            this.parentId = PowerPanel.functionCosts[index];
            if (PowerPanel.functionRequirements != null) {
                this.iconData = PowerPanel.functionRequirements[index];
            }
            this.descriptions = PowerPanel.functionExtras[index];
            this.hasTutorial = CommonUtil.resourceFileExists("/teach/" + i + ".txt");
            // Items without an icon path stop here, so they have no widgets.
            if (CommonUtil.isEmpty(this.iconPath) || this.mainWidget != null) {
                return;
            }
            String str = "/ui/" + this.iconPath;
            if (i == 1) {
                // Id 1 uses a profession-specific icon; for example, profession 2 loads
                // /ui/menu_icon01_02.png.
                str = "/ui/menu_icon01_0" + GameData.getInstance().teamRoles[GameData.selfIndex].getProfession() + ".png";
            }
            this.iconTexture = ImageLoader.load(str, 10);
            Image frameTexture = ImageLoader.load("/ui/menu_iconfr.png", 10);
            if (i == 33) {
                // Id 33 swaps between these and its normal icon in draw, depending on claim and
                // rank state.
                this.waitingTexture = ImageLoader.load("/ui/menu_icon24.png", 10);
                this.disabledTexture = ImageLoader.load("/ui/menu_icon56.png", 10);
            }
            // The menu shows and hides the pressed look of its icons (MenuItemTouchListener,
            // hideHints); the icon itself always draws and takes touches.
            this.mainWidget = new IconButton(App.getInstance().getActivity()) {
                @Override
                public void setVisible(boolean pressed) {
                    setHighlight(pressed);
                }
            };
            this.mainWidget.setImage(this.iconTexture);
            // layoutType picks the padding: 0 adds spacing to width and iconSpacing to height, 1
            // adds to width only, 2 to height only, 3 adds iconSpacing to width and spacing to
            // height. Other values set no offset.
            if (this.layoutType == (byte) 0) {
                this.mainWidget.setOffset(this.iconTexture.getWidth() + PowerPanel.spacing, this.iconTexture.getHeight() + PowerPanel.iconSpacing);
            } else if (this.layoutType == (byte) 1) {
                this.mainWidget.setOffset(this.iconTexture.getWidth() + PowerPanel.spacing, this.iconTexture.getHeight());
            } else if (this.layoutType == (byte) 2) {
                this.mainWidget.setOffset(this.iconTexture.getWidth(), this.iconTexture.getHeight() + PowerPanel.spacing);
            } else if (this.layoutType == (byte) 3) {
                this.mainWidget.setOffset(this.iconTexture.getWidth() + PowerPanel.iconSpacing, this.iconTexture.getHeight() + PowerPanel.spacing);
            }
            this.mainWidget.setEnabled(true);
            this.mainWidget.setTouchListener(new MenuItemTouchListener(this, powerPanel, i));
            this.hintWidget = new IconButton(App.getInstance().getActivity());
            this.hintWidget.setImage(frameTexture);
            this.hintWidget.setTouchable(true);
        }
    }

    /**
     * Id 51 is never changed here. An item already in openedFunctions becomes unlocked. An item
     * that is already unlocked, or has no conditions, is unlocked and appended to openedFunctions
     * once. Items with conditions stay locked until something else unlocks them.
     */
    final void checkUnlocked() {
        if (this.id != 51) {
            if (GameUtil.contains(GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, this.id)) {
                this.unlocked = true;
            } else if (this.unlocked || this.conditions == null) {
                this.unlocked = true;
                if (!GameUtil.contains(GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, this.id)) {
                    GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions = GameUtil.appendValue(GameData.getInstance().teamRoles[GameData.selfIndex].openedFunctions, this.id);
                }
            }
        }
    }

    public void draw(GL10 gl10, int i, int i2) {
        // On channel "161", id 59 is hidden below level 5; onTouch applies the same check, so it
        // cannot be tapped either.
        if (App.channelId.equals("161") && this.id == 59 && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < 5) {
            return;
        }
        if (this.unlocked || this.animating) {
            // The last draw position is kept in drawX and drawY, even while the zoom runs.
            this.drawX = i;
            this.drawY = i2;
            if (this.mainWidget != null) {
                if (this.fadingIn) {
                    if (this.unlockAnim == null) {
                        this.unlockAnim = new Animation2();
                        this.unlockAnim.load("/ui/menu_iconfr02.av", "pics", 10);
                    }
                    this.scale = (float) (this.scale + 0.1);
                    if (this.scale >= 1.0f) {
                        this.scale = 1.0f;
                        this.animating = false;
                        this.unlocked = true;
                        this.fadingIn = false;
                    }
                    // The icon is drawn at its centre point, x + width/2 and y + height/2, with
                    // the current scale.
                    this.iconTexture.draw(gl10, 0, 0, this.iconTexture.getWidth(), this.iconTexture.getHeight(), 0, (this.iconTexture.getWidth() / 2) + i, (this.iconTexture.getHeight() / 2) + i2, 3, 255, this.scale, this.scale);
                    // After the zoom, the scale is reset for the next unlock. hasNewTeach keeps
                    // the hint frame showing, and the burst restarts from frame 0.
                    if (!this.animating) {
                        this.scale = 0.1f;
                        this.hasNewTeach = true;
                        if (this.unlockAnim != null) {
                            this.unlockAnim.setFrame(0);
                        }
                    }
                } else {
                    this.mainWidget.setPosition(i, i2);
                    this.mainWidget.draw(gl10);
                    if ((this.hasNewTeach || this.pendingHint || this.pendingBadge) && this.hintWidget != null) {
                        // Centres the frame on the button; for example, an 80 px button with a 90
                        // px frame puts the frame 5 px left of i.
                        int hintX = ((this.mainWidget.getWidth() - this.hintWidget.getWidth()) / 2) + i;
                        int hintY = ((this.mainWidget.getHeight() - this.hintWidget.getHeight()) / 2) + i2;
                        this.hintWidget.setPosition(hintX, hintY);
                        this.hintWidget.draw(gl10);
                    }
                    if (this.id == 33) {
                        // Id 33 shows disabledTexture until the privilege or the role's buff is
                        // claimed, then waitingTexture until the rank loads. After that it shows
                        // the normal icon and, unless rankFlag is set, rankInfo's entry 1 as text.
                        if (!GameData.getInstance().privilegeClaimed && !GameData.getInstance().isClaimed(GameData.getInstance().teamRoles[GameData.selfIndex].buffId)) {
                            this.mainWidget.setImage(this.disabledTexture);
                        } else if (!GameData.getInstance().rankLoaded) {
                            this.mainWidget.setImage(this.waitingTexture);
                        } else {
                            this.mainWidget.setImage(this.iconTexture);
                            if (!GameData.getInstance().rankFlag && GameData.getInstance().rankInfo != null) {
                                String text = GameData.getInstance().rankInfo.optString(1);
                                if (!CommonUtil.isEmpty(text)) {
                                    // Text size is set to 15 just for this text and restored to
                                    // the default afterwards, so later text draws at the normal
                                    // size.
                                    CityScene.getInstance().paint.setTextSize(15.0f);
                                    int x = this.mainWidget.getX();
                                    CommonUtil.drawText(gl10, text, (this.mainWidget.getWidth() / 2) + x, (this.mainWidget.getY() + (this.mainWidget.getHeight() / 2)) + ((GameUtil.getTextHeight(CityScene.getInstance().paint) / 2) - 3), -1576523, -15724019, 33, CityScene.getInstance().paint);
                                    CityScene.getInstance().paint.setTextSize(GameData.defaultTextSize);
                                }
                            }
                        }
                    } else if (this.id == 42) {
                        // Id 42 draws a label and a formatted clock of the difference between
                        // server time and lastTickTime, only while that difference is positive.
                        long serverTime = GameData.getServerTime() - GameData.getInstance().lastTickTime;
                        if (serverTime > 0) {
                            CityScene.getInstance().paint.setTextSize(15.0f);
                            Graphics.getInstance(gl10).drawGlText(gl10, "时间", (this.mainWidget.getWidth() / 2) + this.mainWidget.getX(), (this.mainWidget.getHeight() / 2) + this.mainWidget.getY(), -1576523, -15724019, 33, CityScene.getInstance().paint);
                            Graphics.getInstance(gl10).setBlendEnabled(false);
                            Graphics.getInstance(gl10).drawGlText(gl10, CommonUtil.formatClock(serverTime), (this.mainWidget.getWidth() / 2) + this.mainWidget.getX(), (this.mainWidget.getHeight() / 2) + this.mainWidget.getY(), -1576523, -15724019, 17, CityScene.getInstance().paint);
                            Graphics.getInstance(gl10).setBlendEnabled(true);
                            CityScene.getInstance().paint.setTextSize(GameData.defaultTextSize);
                        }
                    }
                }
                // The burst is drawn over the icon both during the zoom and after it. Looping is
                // turned off on an even frame, and the animation is dropped at its last frame.
                if (this.unlockAnim != null) {
                    this.unlockAnim.setPosition((this.iconTexture.getWidth() / 2) + i, (this.iconTexture.getHeight() / 2) + i2);
                    this.unlockAnim.draw(gl10);
                    if (CityScene.frameCounter % 2 == 0) {
                        this.unlockAnim.setLoop(false);
                    }
                    if (this.unlockAnim.getFrame() == this.unlockAnim.getFrameCount() - 1) {
                        this.unlockAnim = null;
                        if (CityScene.getInstance().bgAnim != null) {
                            // Status 1 or 4 resolves when bgAnim's parent is this item; status 3
                            // resolves when bgAnim is this item. With a tutorial, bgAnim stays
                            // (not animating) and functionPending is set; otherwise bgAnim is
                            // cleared. Either way the next opened function may then be shown.
                            if (CityScene.getInstance().bgAnim.getStatus() == (byte) 1 || CityScene.getInstance().bgAnim.getStatus() == (byte) 4) {
                                FunctionItem findFunction = PowerPanel.getCurrent().findFunction(CityScene.getInstance().bgAnim.parentId);
                                if (findFunction != null && findFunction.id == this.id) {
                                    if (CityScene.getInstance().bgAnim.hasTutorial) {
                                        DebugLog.verboseCall(this.logTag, "checkStartTeachIng", "有教学，打开教学d");
                                        GuideManager.startGuide(CityScene.getInstance().bgAnim.id);
                                        CityScene.getInstance().bgAnim.animating = false;
                                        CityScene.getInstance().functionPending = true;
                                    } else {
                                        CityScene.getInstance().bgAnim = null;
                                    }
                                    CityScene.getInstance().awardReceived = false;
                                    CityScene.getInstance().ticket = false;
                                }
                            } else if (CityScene.getInstance().bgAnim.getStatus() == (byte) 3 && CityScene.getInstance().bgAnim.id == this.id) {
                                if (CityScene.getInstance().bgAnim.hasTutorial) {
                                    DebugLog.verboseCall(this.logTag, "checkStartTeachIng", "有教学，打开教学e");
                                    GuideManager.startGuide(CityScene.getInstance().bgAnim.id);
                                    CityScene.getInstance().bgAnim.animating = false;
                                    CityScene.getInstance().functionPending = true;
                                } else {
                                    CityScene.getInstance().bgAnim = null;
                                }
                                CityScene.getInstance().awardReceived = false;
                                CityScene.getInstance().ticket = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only unlocked items react to touches; anything else returns false so the event can go
     * elsewhere.
     */
    public boolean onTouch(MotionEvent motionEvent) {
        if (App.channelId.equals("161") && this.id == 59 && GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < 5) {
            return false;
        }
        if (this.unlocked) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // The test box starts at the panel's corner and uses this item's width and height; a
            // touch outside it hides the pressed look.
            if (x < this.panel.getX() || y < this.panel.getY() || x > this.panel.getX() + getWidth() || y > this.panel.getY() + getHeight()) {
                hideHints();
            }
            if (this.mainWidget != null && this.mainWidget.onTouch(motionEvent)) {
                return true;
            }
        }
        return false;
    }

    public int getWidth() {
        return this.mainWidget != null ? this.mainWidget.getWidth() : 0;
    }

    public int getHeight() {
        return this.mainWidget != null ? this.mainWidget.getHeight() : 0;
    }

    /**
     * mainWidget.setVisible(false) clears its highlight through the override. hintWidget is built
     * together with mainWidget, so it is present whenever mainWidget is.
     */
    public void hideHints() {
        if (this.mainWidget != null) {
            this.mainWidget.setVisible(false);
            this.hintWidget.setVisible(false);
        }
    }

    public void showHints() {
        if (this.mainWidget != null) {
            this.mainWidget.setAlpha(1.0f);
            this.hintWidget.setAlpha(1.0f);
        }
    }

    @Override
    public int getRequiredLevel() {
        return this.requiredLevel;
    }

    /**
     * Returns true only for a locked item with conditions when every row passes; an empty
     * conditions array also returns true. For example, {{1,20},{2,501}} needs level 20 or more and
     * hasItem(501).
     */
    public boolean checkConditions() {
        if (this.unlocked || this.conditions == null) {
            return false;
        }
        byte i = 0;
        while (i < this.conditions.length) {
            int i2 = this.conditions[i][0];
            if (i2 == 1) {
                if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < this.conditions[i][1]) {
                    return false;
                }
            } else if (i2 == 2) {
                if (!CityScene.getInstance().hasItem(this.conditions[i][1])) {
                    return false;
                }
            } else if (i2 == 3 && !CityScene.getInstance().isUsableItem(this.conditions[i][1])) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Codes: an item with no icon returns 1 if its parent has an icon and is locked, 2 if that
     * parent is unlocked, else 0. An item with an icon returns 3 with no parent, 4 or 5 for a
     * locked or unlocked parent with an icon, and 0 for a parent without one.
     */
    public byte getStatus() {
        int i = 0;
        FunctionItem findFunction = PowerPanel.getCurrent().findFunction(this.parentId);
        if (CommonUtil.isEmpty(this.iconPath)) {
            if (findFunction != null && !CommonUtil.isEmpty(findFunction.iconPath)) {
                i = !findFunction.unlocked ? 1 : 2;
            }
        } else if (findFunction == null) {
            i = 3;
        } else {
            if (!CommonUtil.isEmpty(findFunction.iconPath)) {
                i = !findFunction.unlocked ? 4 : 5;
            }
        }
        return (byte) i;
    }
}
