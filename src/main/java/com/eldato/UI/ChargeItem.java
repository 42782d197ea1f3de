package com.eldato.UI;

import android.content.Context;

/**
 * One charge offer in the recharge panel's list: type is the offer's charge type (0 the current
 * role's own), name its goods name at the pay SDK, mark set while it is picked.
 */
class ChargeItem extends Widget {
    final int type;
    final String name;
    int mark;

    ChargeItem(Context context, int type, String name) {
        super(context);
        this.type = type;
        this.name = name;
    }
}
