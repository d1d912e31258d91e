package com.rentedex.sip.util;

import android.graphics.Bitmap;

import com.voipswitch.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps using logic provided by strategy. Keeps cache of object. 
 * Uses single thread to avoid blocking main thread.
 * 
 */
public final class ImageLoader implements ImageSource {
	/**
	 * Returned to the callback when a bitmap couldn't be loaded
	 */
	Bitmap placeholder;
	
	/**
	 * Called only on the loader's single background thread.
	 */
	BitmapProvider provider;
	
	/**
	 * Cache.
	 */
	private final Map<Object, BitmapEntry> cache = new HashMap<Object, BitmapEntry>();
	
	/**
	 * Single thread executor for loading.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Creates loader. 
	 * 
	 * Loads bitmaps using provided strategy. If a bitmap can't be loaded
	 * <code>null</code> is cached for its key.
	 */
	public ImageLoader(BitmapProvider provider) {
		this.provider = provider;
	}
	
	/**
	 * Removes all cached bitmaps.
	 */
	public final void clearCache() {
		// Locked because the loader thread writes the cache while callers read it.
		synchronized(this.cache) {
			this.cache.clear();
		}
	}
	
	/**
	 * Returns a cached bitmap or performs an asynchronous load of the bitmap and stores it in cache.
	 * 
	 * @param key Key.
	 * @param callback Callback will be invoked when the bitmap is loaded in background,
	 * it is not invoked if the bitmap is cached. 
	 * Callback is executed outside of UI thread.
	 */
	public final Bitmap getBitmap(Object key, BitmapCallback callback) {
		// A cached failed load returns null right away, with no retry and no callback.
		BitmapEntry entry = this.getCached(key);
		
		if(entry != null) {
			return entry.bitmap;
		} else {
			// Requests for the same key made before the first load finishes each queue a task; the
			// task re-checks the cache, so the provider runs once.
			BitmapLoadTask task = new BitmapLoadTask(this, key, callback);
			
			try {
				// A rejected submit is only logged; null is returned and the callback never runs.
				this.executor.submit(task);
			} catch(Exception e) {
				Logger.debug(e);
			}
			
			return null;
		}
	}
	
	/**
	 * Returns a bitmap from cache.
	 */
	protected final BitmapEntry getCached(Object key) {
		synchronized(this.cache) {
			return this.cache.get(key);
		}
	}
	
	/**
	 * Puts to cache. Will replace existing entry.
	 * @param key Key.
	 * @param entry Value.
	 */
	protected final void putCached(Object key, BitmapEntry entry) {
		synchronized(this.cache) {
			this.cache.put(key, entry);
		}
	}
}
