package com.eldato.UI;

import android.content.Context;

/** A push button of the game screens, drawn from its state images (see Button2). */
public class GameButton extends Button2 {

    public GameButton(Context context) {
        super(context);
    }
}
