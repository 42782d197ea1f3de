package com.eldato.UI;

import android.content.Context;

/**
 * One VIP level in the recharge panel's list; level is the VIP level it stands for.
 */
class VipItem extends Widget {
    final int level;

    VipItem(Context context, int level) {
        super(context);
        this.level = level;
    }
}
