package com.eldato.XianMo_OL;

/**
 * An entry of GameData.props; the callers use the type alone.
 */
public class Prop {
}
