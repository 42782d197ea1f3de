/*
 * Shows and edits the own role's formations. build loads the images and lays out one HeroSlotView
 * per formation, one HeroCardView per team role and a 3×3 grid of drop bars for the places of the
 * selected formation. Touches go first to the two buttons, then to the cards, then to the
 * formation slots, and last to the bars, where a drag between places is read. Each edit goes out
 * as a request with busy raised. The static helpers and placeHero apply an outcome to the local
 * Formation objects and set changed.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The formation page (阵法, menu 5): the formations on the right (HeroSlotView each), the team's
 * cards on the left (HeroCardView each) to drag onto the selected formation's places. Requests:
 * 1001 use a formation, 1002 put a role on a place, 1003 swap two places, 1004 take a role off,
 * 1005 raise the formation's level. ActionResultListener applies the replies.
 */
public class FormationView extends MenuPage {
    private static final int IMAGE_GROUP = 5;
    public static FormationView instance;
    /** The places of a formation, in the order of the drop bars. */
    static int[] slotCodes = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * The formation being shown and edited. It is static so the slot views and the listeners read
     * the same one; build resets it to the active formation each time the page opens.
     */
    static Formation selectedHero;
    public static int selectedIndex = -1;

    final Context context;
    /**
     * Raised once a request is handed to NetRequest. While it is set, both buttons and touchPlace
     * ignore input; here it is reset only when building or sending the request throws.
     */
    boolean busy;
    boolean changed;
    boolean locked;
    boolean dragging;
    boolean dragActive;
    int dragIndex = -1;
    int targetIndex = -1;
    /**
     * The place a request concerns. touchPlace sets it on a press over an occupied bar and moves
     * it to the target after a 1003; replaceHero sets it to the place asked for.
     */
    int pendingSlot = -1;
    /**
     * The role id sent or moved with pendingSlot: 0 stands for the main role in replaceHero, and
     * for a swap it is the id read from the source place.
     */
    int pendingValue = -1;
    int touchX = -1;
    int touchY = -1;
    int listLeft = 30;
    Formation[] heroes;
    AttributeNames[] cardList;
    Image slotImage;
    Image slotImageSelected;
    Image arrowImage;
    Image dragCard;
    Image[] cardImages;
    Image[] barImages;
    int[][] slotPositions;
    int[][] cardPositions;
    int[][] dropPositions;
    ButtonListener panel;
    Widget hintPanel;
    private HeroSlotView[] slotViews;
    private HeroCardView[] cardViews;
    private Button2 useButton;
    private Button2 upgradeButton;

    private FormationView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The instance is kept across openings, but build runs again every time, so images, views and
     * positions are rebuilt from the current GameData.
     */
    public static FormationView show(Context context) {
        if (instance == null) {
            instance = new FormationView(context);
        }
        instance.build();
        instance.show(PowerPanel.currentMenu);
        return instance;
    }

    /** Image group of the page's text labels. */
    static int textOffset() {
        return IMAGE_GROUP;
    }

    private void build() {
        this.paint.setTextSize(14.0F);
        this.slotImage = ImageLoader.loadImage("/ui/formation_slot.png", IMAGE_GROUP);
        this.slotImageSelected = ImageLoader.loadImage("/ui/formation_slot_sel.png", IMAGE_GROUP);
        this.arrowImage = ImageLoader.loadImage("/ui/formation_arrow.png", IMAGE_GROUP);
        this.barImages = new Image[]{ImageLoader.loadImage("/ui/formation_bar.png", IMAGE_GROUP)};
        AttributeNames self = GameData.getInstance().teamRoles[GameData.selfIndex];
        // Formations are created on the role the first time they are needed; if the role still has
        // none afterwards, an empty array keeps the loops below safe.
        if (self.formations == null) {
            Formation.createAll(self);
        }
        this.heroes = self.formations == null ? new Formation[0] : self.formations;
        this.cardList = GameData.getInstance().teamRoles;
        // The formation in use is preselected, else the first; with no formations selectedHero
        // stays null, and every action below checks for that.
        selectedHero = Formation.findActive(self);
        if (selectedHero == null && this.heroes.length > 0) {
            selectedHero = this.heroes[0];
        }
        this.panel = new ButtonListener(this.context);
        this.panel.setPosition(470, 90);
        this.panel.setSize(300, 330);
        this.slotPositions = new int[this.heroes.length][2];
        this.slotViews = new HeroSlotView[this.heroes.length];
        for (int i = 0; i < this.heroes.length; i++) {
            this.slotViews[i] = new HeroSlotView(this, this.context, this.heroes[i], i);
            // Slot views stack downward from y 100, one slot image height plus 6 px apart; with a
            // 50 px image, formation 2 sits at y 212.
            this.slotViews[i].setPosition(480, 100 + i * (this.slotImage.getHeight() + 6));
        }
        this.cardImages = new Image[this.cardList.length];
        this.cardPositions = new int[this.cardList.length][2];
        this.cardViews = new HeroCardView[this.cardList.length];
        for (int i = 0; i < this.cardList.length; i++) {
            this.cardImages[i] = ImageLoader.loadImage("/ui/formation_card.png", IMAGE_GROUP);
            this.cardViews[i] = new HeroCardView(this, this.context, this.cardList[i], i);
            // Cards stand in a column at listLeft, 92 px apart, in teamRoles order, so a card's
            // index is also its role's index in teamRoles.
            this.cardViews[i].setPosition(this.listLeft, 90 + i * 92);
        }
        this.dropPositions = new int[slotCodes.length][2];
        for (int i = 0; i < slotCodes.length; i++) {
            // Places fill the 3×3 grid row by row: index i takes column i % 3 and row i / 3. With
            // a 60×40 bar, place index 4 (code 5) lands at (268, 168).
            this.dropPositions[i][0] = 200 + i % 3 * (this.barImages[0].getWidth() + 8);
            this.dropPositions[i][1] = 120 + i / 3 * (this.barImages[0].getHeight() + 8);
        }
        this.hintPanel = new Widget(this.context);
        this.useButton = button(this.context, "启用", 480, 430, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // 1001 carries only the selected formation's id; refreshHero is the step that
                // marks it active on the role.
                if (selectedHero != null && !busy) {
                    send(1001, new int[]{selectedHero.getId()});
                }
                return true;
            }
        });
        this.upgradeButton = button(this.context, "升级", 580, 430, new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                if (selectedHero == null || busy) {
                    return true;
                }
                // upgrade(true) only checks whether the level can be raised; when it can't,
                // Formation.message holds the reason. The cost is taken later by removeHero
                // through upgrade(false).
                if (!selectedHero.upgrade(true)) {
                    MessageBox.show("提示", Formation.message, null);
                } else {
                    send(1005, new int[]{selectedHero.getId()});
                }
                return true;
            }
        });
    }

    private void send(int act, int[] args) {
        try {
            // The body is built before busy is raised, so a request that fails to build leaves the
            // page usable.
            byte[] body = request(act, args);
            this.busy = true;
            NetRequest.send(act, body, new ActionResultListener(this), "阵法 act=" + act, true);
        } catch (IOException e) {
            this.busy = false;
            e.printStackTrace();
        }
    }

    /** Puts card on place slotCode of formation formationId (act 1002); the main role goes as 0. */
    static void replaceHero(FormationView view, int formationId, int slotCode, AttributeNames card) {
        if (card == null) {
            return;
        }
        // The own card is recognised by identity with the card at GameData.selfIndex and goes to
        // the server as role 0; every other card goes by its own id.
        int roleId = card == view.cardList[GameData.selfIndex] ? 0 : card.getId();
        view.pendingSlot = slotCode;
        view.pendingValue = roleId;
        view.send(1002, new int[]{formationId, slotCode, roleId});
    }

    /** The formation became the one in use. */
    static void refreshHero(FormationView view, Formation formation) {
        if (formation != null) {
            formation.activate(GameData.getInstance().teamRoles[GameData.selfIndex]);
            view.changed = true;
        }
    }

    /** Card dragIndex now stands on drop place targetIndex of formation formationId. */
    static void applyTransfer(FormationView view, int formationId, int targetIndex, int dragIndex) {
        Formation formation = Formation.findById(GameData.getInstance().teamRoles[GameData.selfIndex], formationId);
        if (formation == null || targetIndex < 0 || dragIndex < 0 || dragIndex >= view.cardList.length) {
            return;
        }
        // kept by the role's id, the main role's too, as the login data and the battles read it
        formation.setSlotLevel(view.cardList[dragIndex].getId(), slotCodes[targetIndex]);
        view.changed = true;
    }

    /** Place slot of formation takes value (a role id), and the place value left takes who stood at slot (-1 none). */
    static void swapSlot(FormationView view, Formation formation, int slot, int value) {
        // Swaps the two occupants. Example: place 2 holds role 7 and place 5 holds role 9.
        // swapSlot(slot 2, value 9) gives place 5 the 7 and then place 2 the 9. When value stands
        // nowhere, only slot changes.
        if (formation != null && slot >= 0) {
            for (int code : slotCodes) {
                if (formation.getSlotLevel(code) == value) {
                    formation.setSlotLevel(formation.getSlotLevel(slot), code);
                }
            }
            formation.setSlotLevel(value, slot);
            view.changed = true;
        }
    }

    /** The formation's level went up: its cost is paid now. */
    static void removeHero(FormationView view, Formation formation) {
        if (formation != null) {
            // upgrade(false) applies the raise and takes its cost; the earlier upgrade(true) only
            // checked it.
            formation.upgrade(false);
        }
    }

    /** A role left place slot of formation. */
    void placeHero(Formation formation, int slot) {
        if (formation != null && slot >= 0) {
            // -1 marks an empty place; touchPlace treats only values of 0 or more as occupied.
            formation.setSlotLevel(-1, slot);
            this.changed = true;
        }
    }

    @Override
    void forget() {
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        // Draw order sets the layering: slots, then cards, then bars, then the dragged card, with
        // the buttons on top.
        for (int i = 0; i < this.slotViews.length; i++) {
            this.slotViews[i].draw(gl);
        }
        for (int i = 0; i < this.cardViews.length; i++) {
            this.cardViews[i].draw(gl);
        }
        for (int i = 0; selectedHero != null && i < this.dropPositions.length; i++) {
            // A place that reads -2 gets no bar; a place that is empty (-1) or occupied is drawn.
            if (selectedHero.getSlotLevel(slotCodes[i]) != -2) {
                this.barImages[0].draw(gl, this.dropPositions[i][0], this.dropPositions[i][1], 20);
            }
        }
        if (this.dragActive && this.dragCard != null) {
            this.dragCard.draw(gl, this.touchX, this.touchY, 3);
        }
        this.useButton.draw(gl);
        this.upgradeButton.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    void touchContent(MotionEvent event) {
        // Touch goes to the first widget that takes it: buttons, then cards, then formation slots.
        // Only a touch none of them takes reaches the place bars.
        if (this.useButton.onTouchEvent(event) || this.upgradeButton.onTouchEvent(event)) {
            return;
        }
        for (int i = 0; i < this.cardViews.length; i++) {
            if (this.cardViews[i].onTouch(event)) {
                return;
            }
        }
        for (int i = 0; i < this.slotViews.length; i++) {
            if (this.slotViews[i].onTouch(event)) {
                return;
            }
        }
        touchPlace(event);
    }

    /**
     * A member dragged from its place's bar: let go on another place it moves there, changing
     * places with who stands there (1003); let go off the bars it leaves the formation (1004).
     */
    private void touchPlace(MotionEvent event) {
        int at = -1;
        // The hit test runs over every bar and keeps the last match; -1 means the touch is off all
        // bars.
        for (int i = 0; i < slotCodes.length; i++) {
            if (GameUtil.intersects((int) event.getX(), (int) event.getY(), 0, 0, this.dropPositions[i][0], this.dropPositions[i][1],
                    this.barImages[0].getWidth(), this.barImages[0].getHeight())) {
                at = slotCodes[i];
            }
        }
        // The place is found first, but nothing changes without a selected formation or while a
        // request is out.
        if (selectedHero == null || this.busy) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press arms a drag only on an occupied place; a press on an empty place or off the
            // bars clears it.
            this.pendingSlot = at != -1 && selectedHero.getSlotLevel(at) >= 0 ? at : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && this.pendingSlot != -1 && at != this.pendingSlot) {
            if (at == -1) {
                send(1004, new int[]{selectedHero.getId(), this.pendingSlot});
            } else {
                // The moving role's id is kept before the request. pendingSlot then follows it to
                // the target place, so a press on place 4 and a release on place 8 sends 1003 {id,
                // 4, 8} and leaves pendingSlot at 8.
                this.pendingValue = selectedHero.getSlotLevel(this.pendingSlot);
                send(1003, new int[]{selectedHero.getId(), this.pendingSlot, at});
                this.pendingSlot = at;
            }
        }
    }
}
