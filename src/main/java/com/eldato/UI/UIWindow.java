package com.eldato.UI;

import android.content.Context;

/** A window of the city screen, drawn and touched like any widget. */
public class UIWindow extends Widget {

    public UIWindow(Context context) {
        super(context);
    }
}
