package com.rentedex.sip.util;

import android.graphics.Bitmap;

/**
 * Helper class to make it possible to cache <code>NULL</code> bitmaps
 * 
 */
final class BitmapEntry {
	/**
	 * Null means a load was tried and failed, unlike a missing cache entry, which means not loaded
	 * yet.
	 */
	public Bitmap bitmap;
	
	/**
	 * Initializes a new instance of the BitmapEntry class
	 * @param bitmap Bitmap.
	 */
	public BitmapEntry(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
