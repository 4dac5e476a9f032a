package com.pellatia.utils;

/**
 * Plain holder passed to Pellatia_Command_CrossFadeInfo; both fields start at zero.
 */
public class CCrossfadeInfo {
	public int CrossFadeSecond;
	public int gaplessPlayback;
}
