package com.eldato.XianMo_OL;

import android.content.Context;

/**
 * The info card of one bag entry: its icon key, its bag type and whether it is the detailed card
 * (the bound one) or the short one. GameItem keeps at most one of each.
 */
public class ItemInfoPanel {
    private final Context context;
    private final String imageKey;
    private final int itemType;
    private final boolean detail;

    public ItemInfoPanel(Context context, String imageKey, int itemType, Boolean detail) {
        this.context = context;
        this.imageKey = imageKey;
        this.itemType = itemType;
        this.detail = detail;
    }

    public Context getContext() {
        return this.context;
    }

    public String getImageKey() {
        return this.imageKey;
    }

    public int getItemType() {
        return this.itemType;
    }

    public boolean isDetail() {
        return this.detail;
    }
}
