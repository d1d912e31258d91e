package com.rentedex.sip.util;

import android.graphics.Bitmap;

/**
 * Callback for asynchronous bitmap loading.
 * 
 */
public interface BitmapCallback {
	/**
	 * Invoked when the bitmap is fully loaded.
	 * @param bitmap Bitmap loaded. If it couldn't be loaded, a placeholder will be provided.
	 */
	void onBitmapLoaded(Bitmap bitmap);
}
