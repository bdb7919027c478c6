/*
 * Returns a Bitmap for a url on the calling thread. It uses ImageCacheManager.getBmp when an asset
 * or sdcard copy exists; otherwise it downloads the image, decodes it at full size and saves it to
 * the sdcard cache.
 */
package com.zalrevel.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownLoaderSync {

	public static Bitmap DownLoad(String urlString, Context context,
			int inSampleSize) {
		Bitmap bt = ImageCacheManager.getBmp(urlString, context, inSampleSize);
		if (null == bt) {
			Bitmap bm = null;
			InputStream is = null;
			ByteArrayOutputStream outstream = null;
			try {
				URL url = new URL(urlString);
				URLConnection con = url.openConnection();
				// The caller blocks for the whole download, and the 6000 ms read timeout bounds
				// each read rather than the total; any failure is swallowed and null is returned.
				con.setReadTimeout(6000);
				is = con.getInputStream();
				if (is != null) {
					outstream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outstream.write(buffer, 0, len);
					}
					// inSampleSize applies only to cached copies; a fresh download is decoded at
					// full size.
					bm = BitmapFactory.decodeByteArray(outstream.toByteArray(),
							0, outstream.toByteArray().length);
				}

				if (bm != null) {
					ImageCacheManager.saveBmp(urlString, bm, context);
				}

			} catch (Exception e) {

			} finally {
				try {
					if (outstream != null) {
						outstream.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
			return bm;
		} else {
			return bt;
		}
	}
}
