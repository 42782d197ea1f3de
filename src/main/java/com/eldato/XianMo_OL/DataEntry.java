package com.eldato.XianMo_OL;

/**
 * An entry of GameData.entries, which the callers only count.
 */
public class DataEntry {
}
