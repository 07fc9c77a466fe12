/*
 * Keeps decoded bitmaps in an LRU cache keyed by string. It evicts the least recently used entries
 * once their combined size passes an eighth of the heap limit. Null keys and null bitmaps are
 * ignored instead of being passed to the cache.
 */
package com.elranex.minioa.widget.choosephotos;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，按图片占用的字节数计算，最多使用可用内存的八分之一
 */
public class ImageCache {

	private final LruCache<String, Bitmap> mCache;

	public ImageCache() {
		// The limit and sizeOf are both in KB so the units match; for example, a 256 MB heap limit
		// gives 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public Bitmap get(String key) {
		if (key == null)
			return null;
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;
		mCache.put(key, bitmap);
	}

	public void clear() {
		mCache.evictAll();
	}
}
