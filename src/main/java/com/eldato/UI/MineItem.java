package com.eldato.UI;

/**
 * Plain data for one mine slot. progress is read as a percentage of the bar width, and protectEnd
 * is compared with GameData.getServerTime().
 */
public class MineItem {
	public int id;
	public int slot;
	public String mineName;
	public int level;
	public boolean occupied;
	public int progress;
	public long occupyTime;
	public int ownerId;
	public String statusText;
	public int reserve;
	public long protectEnd;
	/** The area (its level) the slot belongs to. */
	public int areaId;
	
	
}
