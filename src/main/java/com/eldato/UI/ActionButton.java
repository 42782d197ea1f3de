package com.eldato.UI;

import android.content.Context;

/** A button of a screen's action bar; it keeps the screen that owns it. */
public class ActionButton extends IconButton {

    final Widget owner;

    public ActionButton(Widget owner, Context context) {
        super(context);
        this.owner = owner;
    }
}
