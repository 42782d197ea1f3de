package com.eldato.UI;

import android.content.Context;

/** A row of a list. */
public class ListItem extends Widget {

    public ListItem(Context context) {
        super(context);
    }
}
