package com.eldato.UI;

/**
 * One mine area. width also sets the button count and the view width, in fifths of a screen.
 */
public class MineAreaInfo {
	public int count;
	public int areaLevel;
	public int maxMines;
	public int width;
	public String areaName;
	public MineItem[] mines;
	int spacingX;
	int spacingY;
	int cellX;
	int cellY;
	int offsetX;
	int offsetY;
}
