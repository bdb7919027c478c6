package com.zalrevel.dataformater;

import android.content.Context;
import android.util.Log;

import com.zalrevel.util.net.Common;
import com.google.gson.Gson;

/**
 * 数据解析类
 * 专门处理json,返回解析后的对象
 *
 */

public class DataFormater<T> {

    /**
     * 该对象只可以被初始化一次
     */
    private static DataFormater formater;

    private Gson gson = new Gson();

    private DataFormater() {

    }

    public static DataFormater getInstance() {
        if (formater == null) {
            formater = new DataFormater();
        }

        return formater;
    }


    /**
     * 解析json数据
     *
     * @param params  , 客户端传递到服务端的参数
     */
    public T getObjectDataFromServer(Context context, Class<T> classType, String url, boolean cache, String... params) {
        T obj = null;
        try {
            // With the cache flag, the cache is checked before the network and a fresh response is
            // written; without it, the server is always asked.
            String retString = cache ? DataCacheManager.getCacheString(url, context) : null;

            // Logs the full cached body and url.
            Log.i("DataFormater", "json cache.str=" + retString + ",url=" + url);
            if (retString == null) {
                retString = Common.requestApiByPost(context, url, params);
                if (cache)
                    DataCacheManager.saveContent(url, retString, context);
            }

            // 1. 确定解析为哪种类型，通过json解析为对象
            obj = gson.fromJson(retString, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
