/*
 * Button carrying its owning scene and a position index, which ButtonClickHandler reads as a tier
 * or racer choice.
 */
package com.eldato.UI;

import android.content.Context;

class IndexedButton extends Button2 {
    public int index;
    final RaceScene owner;


    public IndexedButton(RaceScene owner, Context context, int temp) {
        super(context);
        this.owner = owner;
        this.index = temp;
    }
}
