/*
 * Stores response strings as files named by the MD5 code of their URL key, and reads them back.
 * Keys that contain one of four configured URL values are answered from fixed asset files instead.
 * A read returns null on a missing file or on any exception, and a save skips null content. Older
 * files in the app's files directory can be trimmed by last-modified time, or the whole directory
 * can be emptied.
 */
package com.zalrevel.dataformater;

import android.content.Context;

import com.zalrevel.util.CommonTools;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.download.FileUtils;
import com.zalrevel.util.net.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 处理数据缓存的管理类
 */
public class DataCacheManager {

    /**
     * 获取字符串
     */
    protected static String getCacheString(String key, Context context) throws OutOfMemoryError {
        String str = null;
        try {
            // The checks run in order and the first matching substring wins. Asset content takes
            // precedence over any file saved under the same key.
            if (key.contains(VersionInfo.product_url_value))
                str = CommonTools.getStringFromAssets(VersionInfo.asset_product_info_filename, context);
            else if(key.contains(VersionInfo.shop_url_value))
                str = CommonTools.getStringFromAssets(VersionInfo.asset_shop_info_filename, context);
            else if(key.contains(VersionInfo.art_url_value))
                str = CommonTools.getStringFromAssets(VersionInfo.asset_art_info_filename, context);
            else if(key.contains(VersionInfo.product_qkl_url_value))
                str = CommonTools.getStringFromAssets(VersionInfo.asset_product_qkl_info_filename, context);
            else
            {
                // Uses the same hashing as saveContent, so a key written there maps to the same
                // file name here.
                String path = Common.GetMD5Code(key);
                File file = new File(FileUtils.IMAGE_CACHE_DIR + path);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    // available() on a local file gives its remaining length, so one read is
                    // expected to fill the buffer.
                    byte[] b = new byte[fis.available()];
                    fis.read(b);
                    fis.close();
                    // Decodes with the platform default charset, which matches the getBytes() call
                    // in saveContent.
                    str = new String(b);
                }
                else
                    str = null;
            }
        } catch (Exception e) {
            str = null;
        }
        return str;
    }

    /**
     * 保存字符串
     *
     * @param urlString
     */
    protected static void saveContent(String urlString, String content, Context c) {
        // Null content is not written, so a later read for this key misses and the request goes
        // back to the server.
        if (content == null)
            return;

        String path = Common.GetMD5Code(urlString);
        FileOutputStream fos = null;
        try {
            File file = new File(FileUtils.IMAGE_CACHE_DIR + path);
            // An existing file is overwritten rather than appended to, because FileOutputStream
            // truncates the file when it opens it.
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception ee) {
                }
        }
    }


    /**
     * 清理缓存的文件
     *
     * @param context
     */
    private static void clearCachedFiles(Context context) {
        try {
            File dirPath = new File(context.getFilesDir() + File.separator);
            File[] files = dirPath.listFiles();

            //判断数量是否太多，太多就截取
            if (files.length > 400) {
                ArrayList<File> fileList = new ArrayList<File>();
                for (File f : files) {
                    fileList.add(f);
                }
                Comparator cmp = new DataCacheManager.Mycomparator();
                Collections.sort(fileList, cmp);
                // The list is sorted oldest first. Example: with 450 files, delSum = 450 - 200 =
                // 250, so the 250 oldest are deleted and 200 remain. With 400 files or fewer,
                // nothing is removed.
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
        // Returns true only when the loop finishes. The result of each File.delete is ignored, so
        // a single file that fails to delete is not reported.
        boolean flag = false;
        try {
            File dirPath = new File(context.getFilesDir() + File.separator);
            File[] files = dirPath.listFiles();
            // If listFiles returns null, reading files.length throws, the exception is caught, and
            // the method returns false.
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
     * Orders files by lastModified in ascending order, so the oldest come first and are the first
     * to be deleted.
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
