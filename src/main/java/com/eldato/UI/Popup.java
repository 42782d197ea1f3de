package com.eldato.UI;

import android.content.Context;

/** A small window shown over a scene. */
public class Popup extends Widget {

    public Popup(Context context) {
        super(context);
    }
}
