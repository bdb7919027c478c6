/*
 * Resolves a url to a Bitmap from two local sources: a url-to-asset-name table read from an assets
 * file, and image files in FileUtils.IMAGE_CACHE_DIR named by Common.GetMD5Code of the url.
 * loadCacheImageName must run before containsKey or getBmp, since the shared static map stays null
 * until then. getBmp tries the asset first and falls back to the sdcard file. saveBmp writes
 * bitmaps under that same name, so later getBmp calls find them.
 */
package com.zalrevel.util.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.download.FileUtils;
import com.zalrevel.util.net.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.HashMap;

public class ImageCacheManager {

	/**
	 * Maps each url to an asset file name; loadCacheImageName fills it and the other methods only
	 * read it.
	 */
	private static HashMap<String, String> imgCacheNameMapping;

	/**
	 * 应用缓存的资源图片的源文件名与缓存图片名称的MAP
	 * 
	 * @param c 用于读取assets的Context
	 */
	public static void loadCacheImageName(Context c) {
		if (imgCacheNameMapping == null) {
			imgCacheNameMapping = new HashMap<String, String>();
		}
		try {
			InputStreamReader inputReader = new InputStreamReader(c
					.getResources().getAssets()
					.open(VersionInfo.asset_image_info_filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				// Each line is "url,assetName". A line without a comma throws on temp[1], and the
				// catch then ends loading for all remaining lines.
				String[] temp = line.split(",");
				// The first mapping for a url wins, both within the file and across repeated
				// calls.
				if (!imgCacheNameMapping.containsKey(temp[0]))
					imgCacheNameMapping.put(temp[0], temp[1]);
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用缓存的资源的图片缓存名称包含检验
	 */
	public static boolean containsKey(String url) {
		return imgCacheNameMapping.containsKey(url);
	}

	/**
	 * 应用缓存的资源的图片Bitmap提取，先查assets，再查sdcard缓存
	 * 
	 * @throws OutOfMemoryError
	 */
	public static Bitmap getBmp(String key, Context context, int inSampleSize)
			throws OutOfMemoryError {
		Bitmap bm = null;
		try {
			bm = getBitmapFromAsset(key, context, inSampleSize);
			Log.i("imgdebug","asset bm="+bm);
			if (bm == null) {
				// 获取缓存到sdcard上的bitmap
				String k=Common.GetMD5Code(key);
				String filename = FileUtils.IMAGE_CACHE_DIR + k;
				File file = new File(filename);
				if (file.exists()) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// Uses the same inSampleSize as the asset path: 4 decodes a 1600x1200 file as
					// 400x300.
					option.inSampleSize = inSampleSize;
					bm = BitmapFactory.decodeFile(file.getAbsolutePath(),
							option);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**
	 * 从assets中的图片生成bitmap
	 */
	private static Bitmap getBitmapFromAsset(String url, Context context,
			int inSampleSize) {
		Bitmap bitmap = null;

		try {
			AssetManager asm = context.getResources().getAssets();
			// Any exception while opening or decoding leaves bitmap null, so getBmp falls back to
			// the sdcard file.
			InputStream is = asm.open(imgCacheNameMapping.get(url));
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeStream(is, null, option);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存图片到sdcard缓存目录
	 */
	protected static void saveBmp(String urlString, Bitmap bm, Context c) {
		String k=Common.GetMD5Code(urlString);
		if (bm == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(FileUtils.IMAGE_CACHE_DIR + k));
			// Stored as JPEG at quality 100, so any transparency is lost; errors are ignored and
			// can leave a partial file.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {

		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {

			}
		}

	}

	private static class Mycomparator implements Comparator<File> {

		@Override
		public int compare(File object1, File object2) {
			return object1.lastModified() > object2.lastModified() ? 1 : 0;
		}

	}
}
