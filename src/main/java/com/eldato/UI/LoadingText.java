package com.eldato.UI;

import android.view.View;

/** The line of text a scene shows while it loads; the scene draws it. */
public class LoadingText {

    private String text;

    /** Made for the game view that shows it. */
    public LoadingText(View view) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
