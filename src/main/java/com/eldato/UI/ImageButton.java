package com.eldato.UI;

import android.content.Context;

/** A push button drawn from its state images (see Button2). */
public class ImageButton extends Button2 {

    public ImageButton(Context context) {
        super(context);
    }
}
