package com.eldato.XianMo_OL;

/**
 * Told by a race track once every lane has crossed the finish line (onCallback(0, null)).
 */
public interface RaceListener extends ActionCallback {
}
