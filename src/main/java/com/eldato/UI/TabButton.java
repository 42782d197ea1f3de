package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Image;

/** A tab of a tab row: shows its selected image while it is the selected tab. */
public class TabButton extends Button2 {

    public TabButton(Context context) {
        super(context);
    }

    public void setSelectedImage(Image image) {
        setPressedImage(image);
    }
}
