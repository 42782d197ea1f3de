package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import org.json.JSONArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * The finds of an expedition run into one copy, a RewardSlot each. A find comes as a JSON array
 * [kind, itemNo, count, index, openState, extra] (see RewardSlot); its place in the list is its
 * slot index, which the collect request (act 2554) names.
 */
public class RewardSource extends Widget {
    final GuildPanel owner;
    int copyId;
    RewardSlot[] slots = new RewardSlot[0];
    /** 0 while the run's finds are listed, 1 once all were collected. */
    private int state;

    RewardSource(GuildPanel owner, Context context, int copyId) {
        super(context);
        this.owner = owner;
        this.copyId = copyId;
    }

    /** Replaces the finds with the list of a reply. */
    void setExpeditionItems(JSONArray items) {
        this.state = 0;
        this.slots = new RewardSlot[0];
        for (int i = 0; items != null && i < items.length(); i++) {
            addCopyItem(items.optJSONArray(i));
        }
    }

    int getState() {
        return this.state;
    }

    /** Lays the finds out again, after a box among them was opened. */
    @Override
    public void refresh() {
        rebuildSlots(this.slots);
    }

    /** Adds the find of one round. */
    void addCopyItem(JSONArray item) {
        if (item == null) {
            return;
        }
        int slotIndex = this.slots.length;
        RewardSlot slot = new RewardSlot(this.owner, getContext(), item.optInt(0), item.optInt(1), item.optInt(2),
                item.optInt(3), item.optInt(4), slotIndex, item.optInt(5), this);
        RewardSlot[] grown = new RewardSlot[slotIndex + 1];
        System.arraycopy(this.slots, 0, grown, 0, slotIndex);
        grown[slotIndex] = slot;
        rebuildSlots(grown);
    }

    /** Shows these slots, each laid out again on its next draw. */
    void rebuildSlots(RewardSlot[] list) {
        this.slots = list != null ? list : new RewardSlot[0];
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                this.slots[i].setPosition(getX(), getY() + i * 65);
                this.slots[i].reset();
            }
        }
    }

    /** The finds not collected yet (open state other than 1). */
    int getUncollectedCount() {
        int count = 0;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].kind != -1 && this.slots[i].openState != 1) {
                count++;
            }
        }
        return count;
    }

    /** Everything was collected: the run's list empties. */
    void finishAll() {
        this.state = 1;
        GuildPanel.cachedItems = null;
        rebuildSlots(new RewardSlot[0]);
    }

    /** One-touch collect (act 2555): every find is marked collected, the rewards already applied. */
    void onReceiveAll(int act) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].kind != -1) {
                this.slots[i].setOpenState(1);
                this.slots[i].reset();
            }
        }
        finishAll();
    }

    /** A touch on a find's row goes to that row's button. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(GL10 gl) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                this.slots[i].draw(gl);
            }
        }
    }
}
