/*
 * Keeps a per-helper map from url to decoded Bitmap and drives image loading for ImageViews whose
 * tag holds the url. doTask tries that map, then ImageCacheManager's asset and sdcard copies, and
 * only then starts an ImageDownLoaderAsync, which adds its result back through add.
 * doTaskWithNoCache always downloads, and recycleBitmap frees the map's bitmaps when the owner is
 * done with them.
 */
package com.zalrevel.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 此类是专门描述图片加载任务的类，一次请求过来这张图片没有加载出来，就发起一个请求任务到异步线程，然后将这个任务的控制放在此类中 主体采用 WeakHashMap
 * 的缓存结构，对图片加快处理
 */

public class ImageHelper {

	/**
	 * Keys are held weakly, so an entry can vanish once nothing else references its url string;
	 * values are held strongly.
	 */
	public WeakHashMap<String, Bitmap> hm = null;
	public Context context = null;

	public ImageHelper(Context context) {
		this.context = context;
		hm = new WeakHashMap<String, Bitmap>();
	}

	/**
	 * Recycles every bitmap except excludeBitmap, which is skipped; the final clear still drops
	 * its entry from the map.
	 */
	public void recycleBitmap(Bitmap excludeBitmap) {
		try {
			if (hm != null) {
				Iterator<Map.Entry<String, Bitmap>> it = this.hm.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, Bitmap> entry = it.next();
					Bitmap bm = entry.getValue();
					if (bm != excludeBitmap) {
						if (bm != null && !bm.isRecycled()) {
							if (bm != excludeBitmap) {
								bm.recycle();
								System.gc();
							}
						}
						it.remove();
					} else {
						Log.i("imgdebug2", "exclude bitmap");
					}

				}
				hm.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void add(String url, Bitmap bm) {
		// The first bitmap stored for a url is kept, and later ones for the same url are ignored.
		if (!hm.containsKey(url)) {
			hm.put(url, bm);
		}
	}

	public void doTask(ImageView imgView, int inSampleSize)
			throws OutOfMemoryError {

		try {
			// Above 10 entries, the map is only cleared: views may still display its bitmaps.
			if (null != hm && hm.size() > 10) {
				hm.clear();
			}
			// Throws on a view with no tag; the catch below then leaves the view unchanged.
			String url = imgView.getTag().toString();
			if (hm.containsKey(url)) {
				// 如果已经在缓存队列中有缓存的bitmap拿出bitmap来使用
				Bitmap bm = hm.get(url);
				// bitmap未被回收时直接使用
				if (bm != null && !bm.isRecycled()) {
					imgView.setImageBitmap(bm);
					return;
				}
			}
			Log.i("imgdebug", "sdcard has cache bitmap");
			// 如果sdcard上有缓存的着bitmap
			Bitmap bt = ImageCacheManager
					.getBmp(url, context, inSampleSize);
			Log.i("imgdebug", "image cached bitmap=" + bt + ",url=" + url);
			// 设置到当前要设置的imageView中
			if (bt != null) {
				// 添加到缓存并设置到当前的imageview上
				add(url, bt);
				imgView.setImageBitmap(bt);
			} else {
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.imageHelper = ImageHelper.this;
				imageInfo.imageView = imgView;
				// 缓存中没找到这张图片去下载
				new ImageDownLoaderAsync(context, inSampleSize)
						.execute(imageInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doTaskWithNoCache(ImageView imgView, int inSampleSize)
			throws OutOfMemoryError {

		try {
			// Above 20 entries, the map is only cleared, without recycling, as in doTask.
			if (null != hm && hm.size() > 20) {
				hm.clear();
			}
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.imageHelper = ImageHelper.this;
			imageInfo.imageView = imgView;
			// 不查缓存，直接去下载
			new ImageDownLoaderAsync(context, inSampleSize).execute(imageInfo);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes only to the sdcard cache; the in-memory map keeps any older bitmap for this url.
	 */
	public void updateImageCache(String url, Bitmap bitmap) {
		ImageCacheManager.saveBmp(url, bitmap, context);
	}

}
