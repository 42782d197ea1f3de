package com.eldato.UI;

/**
 * Told when a scrolling list (ButtonListener) ends a scroll that was started with this listener,
 * with the position the list came to rest at.
 */
public interface GlRenderable {
    void onScrollFinished(ButtonListener list, int position);
}
