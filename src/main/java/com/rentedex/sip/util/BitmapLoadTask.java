package com.rentedex.sip.util;

import android.graphics.Bitmap;

import com.voipswitch.util.Logger;

/**
 * Retrieves stuff from loading strategy.
 * 
 */
final class BitmapLoadTask implements Runnable {

	final ImageLoader owner;
	
	private Object key;
	
	private BitmapCallback callback;
	
	/**
	 * Initializes a new instance of the BitmapLoadTask class
	 * @param key Key.
	 * @param callback Callback. May be <code>NULL</code>.
	 */
	public BitmapLoadTask(ImageLoader owner, Object key,	BitmapCallback callback) {
		this.owner = owner;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// An earlier queued task for the same key may already have filled the cache.
		BitmapEntry entry = this.owner.getCached(this.key);
		
		if(entry == null) {
			Bitmap bitmap = this.fetchBitmap();
			
			entry = new BitmapEntry(bitmap);
			this.owner.putCached(this.key, entry);
		}

		if(this.callback != null) {
			Bitmap bitmap = entry.bitmap;
			
			// Failed loads get the placeholder, which may itself be null.
			if(bitmap == null) {
				bitmap = this.owner.placeholder;
			}
			
			// Runs on the loader thread, not the UI thread.
			this.callback.onBitmapLoaded(bitmap);
		}
	}
	
	/**
	 * Loads bitmap from provider
	 */
	private Bitmap fetchBitmap() {
		Bitmap bitmap;
		try {
			bitmap = this.owner.provider.loadBitmap(this.key);
		} catch(Throwable t) {
			Logger.error(String.format("Error while loading bitmap: %s", t));
			bitmap = null;
		}
		
		return bitmap;
	}
}
