/*
 * Starts JSON requests from a lazily created singleton. It can show a progress dialog on the
 * calling thread, then fetches and parses on the shared executor. It always hands the result,
 * which may be null, to BaseController's relay, which dismisses the dialog and delivers the result
 * to the caller's Handler.
 */
package com.zalrevel.controller;

import android.content.Context;
import android.os.Handler;

import com.zalrevel.dataformater.DataFormater;
import com.zalrevel.util.ProgressUtil;
import com.zalrevel.util.thread.MyExecutorService;
import com.zalrevel.util.thread.MyThread;

/**
 * 需要根据业务及传递过来的参数所需要的数据
 * 
 */
public class CommonController<T> extends BaseController {


    private static CommonController instance;


    private CommonController() {

    }


    /**
     * The instance is created on the first call, and BaseController's handlers bind to that
     * caller's Looper, so the first call should come from a thread with a Looper, normally the
     * main thread.
     */
    public static CommonController getInstance() {
        if (instance == null) {
            instance = new CommonController();
        }
        return instance;
    }


    /**
     * 获取json解析对象
     * @param handler handler处理消息
     * @param classType 获得解析对象
     * @param url 请求的连接地址
     * @param cache 是否需要缓存
     */
    public void requestDataForType(final Handler handler, final Context context,
                                   final Class<T> classType, final String url, final boolean cache, final String... params) {
        // Delegates with showLoading set to true, so a dialog is shown now and dismissed when the
        // result is relayed.
        requestDataForType(handler, context, classType, true, url, cache, params);
    }

    public void requestDataForType(final Handler handler, final Context context,
                                   final Class<T> classType, final boolean showLoading, final String url, final boolean cache, final String... params) {
        if (showLoading) {
            ProgressUtil.getProgressDialog(context);
        }
        MyExecutorService.getExecutorService().execute(new MyThread() {
            @Override
            public void run() {
                T o = null;
                try {
                    // On any exception o stays null, and the finally block still reports it, so a
                    // failed request reaches the handler as a null result.
                    o = (T) DataFormater.getInstance().getObjectDataFromServer(context, classType, url, cache, params);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sendMessageHandler(o, context, handler, showLoading);
                }
            }
        });

    }



}
