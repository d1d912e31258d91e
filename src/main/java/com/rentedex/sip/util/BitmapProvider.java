package com.rentedex.sip.util;

import android.graphics.Bitmap;

/**
 * Bitmap provider interface.
 */
public interface BitmapProvider {
	/**
	 * Loads bitmap for given key. Should be synchronous.
	 */
	Bitmap loadBitmap(Object key);
}
