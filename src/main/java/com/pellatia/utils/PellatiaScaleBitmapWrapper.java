/*
 * Groups an input bitmap and an output bitmap in one object, both null until set.
 */
package com.pellatia.utils;

import android.graphics.Bitmap;

public class PellatiaScaleBitmapWrapper {
	
	public Bitmap bmpInput = null;
	public Bitmap bmpOutput = null;
}
