package com.eldato.UI;

/**
 * One mine area. maxMines also sets the button count and the view width, in fifths of a screen.
 */
public class MineAreaInfo {
	public int count;
	public int areaLevel;
	public int maxMines;
	public int width;
	/** What an occupied mine of the area yields (column 3 of the mine table). */
	public int income;
	public String areaName;
	public MineItem[] mines;
	int spacingX;
	int spacingY;
	int cellX;
	int cellY;
	int offsetX;
	int offsetY;
}
