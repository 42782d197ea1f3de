package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.Item;

/**
 * The invisible button over a goods icon; its click opens the goods' detail.
 */
class GoodsDetailButton extends Button2 {
    final GoodsPage owner;
    final Item item;

    GoodsDetailButton(GoodsPage owner, Context context, Item item) {
        super(context);
        this.owner = owner;
        this.item = item;
    }
}
