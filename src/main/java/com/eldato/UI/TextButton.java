package com.eldato.UI;

import android.content.Context;

/** A push button that shows its label (see Button2). */
public class TextButton extends Button2 {

    public TextButton(Context context) {
        super(context);
    }
}
