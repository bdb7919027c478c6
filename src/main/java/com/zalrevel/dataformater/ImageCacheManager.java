/*
 * Caches bitmaps as JPEG files in the app's private files directory, named by the MD5 code of a
 * URL key. saveBmp first trims the directory when it holds more than 400 files, keeping the 200
 * newest, and then writes the image. getBmp decodes the file for a key, or returns null. The size
 * and clear methods act on every file in that directory, not only on images.
 */
package com.zalrevel.dataformater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrevel.util.net.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 处理图片缓存的管理类
 */
public class ImageCacheManager {

    /**
     * 获取文件
     */
    protected static Bitmap getBmp(String key, Context context) throws OutOfMemoryError {
        Bitmap bm = null;
        try {
            // The file name is the hash of the key, as in saveBmp, and openFileOutput writes to
            // the same files directory that is built here.
            String path = Common.GetMD5Code(key);
            String bitmapString = context.getFilesDir() + File.separator + path;
            File file = new File(bitmapString);
            if (file.exists()) {
                bm = BitmapFactory.decodeFile(bitmapString);
            } else
                bm = null;
        } catch (Exception e) {

        }
        return bm;
    }

    /**
     * 保存图片
     *
     * @param urlString
     * @param bm
     */

    protected static void saveBmp(String urlString, Bitmap bm, Context c) {
        if (bm == null)
            return;
        String path = Common.GetMD5Code(urlString);
        FileOutputStream fos = null;
        try {
            // Trimming runs before the write, so the new image is never among the files deleted.
            clearBitmaps(c);
            // Only this app reads the file back, in getBmp.
            fos = c.openFileOutput(path, Context.MODE_PRIVATE);

            // JPEG at quality 100 keeps the most detail JPEG allows, but it stores no alpha
            // channel, so transparency is lost.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ee) {
                }
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ee) {
                }
        }
    }


    /**
     * 返回当前缓存的大小（单位：M）
     */
    public static int getBitmapCacheSize(Context context) {
        int size = 0;
        try {
            File dirPath = new File(context.getFilesDir() + File.separator);
            File[] files = dirPath.listFiles();
            for (File f : files)
                size += f.length();
        } catch (Exception e) {
            return size;
        }
        // Integer division truncates, so 3,500,000 bytes give 3 and anything under 1,048,576 bytes
        // gives 0.
        return size / 1048576;
    }

    /**
     * 清理缓存的文件
     *
     * @param context
     */
    private static void clearBitmaps(Context context) {
        try {
            File dirPath = new File(context.getFilesDir() + File.separator);
            File[] files = dirPath.listFiles();

//判断数量是否太多，太多就截取
            if (files.length > 400) {
                ArrayList<File> fileList = new ArrayList<File>();
                for (File f : files)
                    fileList.add(f);
                Comparator cmp = new Mycomparator();
                Collections.sort(fileList, cmp);
                // Example: with 401 files, delSum = 201, so the 201 oldest are deleted and the 200
                // newest are kept.
                int delSum = fileList.size() - 200;
                for (int i = 0; i < delSum; i++) {
                    fileList.get(i).delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 清空所有的Cache
     *
     * @param context
     */
    public static boolean clearAllCache(Context context) {
        boolean flag = false;
        try {
            File dirPath = new File(context.getFilesDir() + File.separator);
            File[] files = dirPath.listFiles();
            // If listFiles returns null, the length check throws, the exception is caught, and the
            // method returns false.
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                f.delete();
            }
            flag = true;
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Sorts by ascending lastModified, so clearBitmaps deletes from the oldest file onward.
     */
    private static class Mycomparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            File f1 = (File) object1;
            File f2 = (File) object2;
            return Long.compare(f1.lastModified(), f2.lastModified());

        }

    }
}
