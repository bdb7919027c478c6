package com.zalrevel.util.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {

	public static String IMAGE_CACHE_DIR = "/sdcard/zalrevel/";

	public FileUtils() {
		// 确保缓存目录存在
		createSDDir("");
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File createSDFile(String fileName) {
		// The name is appended to the cache path as given, with no separator added, so it must not
		// start with "/" and should not contain subdirectories.
		File file = new File(IMAGE_CACHE_DIR + fileName);
		try {
			// Failure is only printed; the File is returned whether or not it was created, so
			// callers never see null here.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 */
	public File createSDDir(String dirName) {
		File dir = new File(IMAGE_CACHE_DIR + dirName);
		// Creates only the last level; if the parent of the cache directory is absent, mkdir
		// returns false and later writes fail.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(IMAGE_CACHE_DIR + fileName);
		return file.exists();
	}

	/**
	 * 从URL下载图片并保存到SD卡中
	 */
	public File writeToSDfromInput(String fileName, String strUrl) {
		createSDDir("");
		// The file is created before the download; it stays empty if the download, decode or save
		// fails, and is then removed below.
		File file = createSDFile(fileName);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// create a url object
			URL url = new URL(strUrl);
			// create a urlconnection object
			URLConnection urlConnection = url.openConnection();
			// set up some things on the connection
			urlConnection.setReadTimeout(6000);
			// and connect!
			InputStream instr = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = instr.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			instr.close();
			// The bytes are re-encoded as JPEG by saveBmp instead of being written raw, so the
			// file on disk is never the original format.
			Bitmap m = BitmapFactory.decodeByteArray(output.toByteArray(), 0,
					output.toByteArray().length);
			if (m != null) {
				saveBmp(fileName, m);
			}
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when nothing was saved, so that a later call downloads the image again.
		if (file.length() == 0) {
			file.delete();
			file = null;
		}
		return file;
	}

	protected static void saveBmp(String filename, Bitmap bm) {
		if (bm == null) {
			return;
		}

		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the file; errors here and in compress are swallowed.
			fos = new FileOutputStream(new File(IMAGE_CACHE_DIR + filename));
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
}
