package com.pellatia.utils;

/**
 * Holder passed to Pellatia_Command_DisplayInfo and SetDisplayProperty; all fields start at zero.
 */
public class CDisplayInfo {

	public int width;
	public int height;
	public int x;
	public int y;
	
	public CDisplayInfo() {

	}
}
