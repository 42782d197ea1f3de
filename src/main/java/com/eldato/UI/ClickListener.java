package com.eldato.UI;

/**
 * Told when a widget is clicked (pressed and released on it). Returns true when the click was
 * handled.
 */
public interface ClickListener {
    boolean onClick(Widget widget);
}
