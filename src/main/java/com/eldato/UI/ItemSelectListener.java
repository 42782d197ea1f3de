package com.eldato.UI;

/** Told when the player picks an entry from a CheckBoxWidget's drop-down list. */
public interface ItemSelectListener {
    boolean onItemSelected(CheckBoxWidget box, int index);
}
