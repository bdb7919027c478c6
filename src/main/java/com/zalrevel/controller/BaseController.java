/*
 * Relays a background result to a caller's Handler in two hops. sendMessageHandler can dismiss the
 * progress dialog, then wraps the result, the Context and the caller's Handler in a NetMessageObj
 * and posts it to successHandler. successHandler unwraps it and sends only the result to the
 * caller's Handler. Both handlers are built with the no-argument Handler constructor, so they bind
 * to the Looper of the thread that creates the controller.
 */
package com.zalrevel.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrevel.bean.NetMessageObj;
import com.zalrevel.util.ProgressUtil;

/**
 * controller基类
 * @ClassName: BaseController
 */
public class BaseController {

    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetMessageObj obj = (NetMessageObj) msg.obj;
        }
    };

    /**
     * Runs on the controller's Looper and forwards only the payload, so the receiving handler sees
     * msg.obj as the result itself, not the wrapper.
     */
    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetMessageObj nmo = (NetMessageObj) msg.obj;
            Message message = new Message();
            message.obj = nmo.o;
            nmo.handler.sendMessage(message);

        }
    };


    public BaseController() {
        if (errorHandler == null) {
            errorHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Activity contxt = (Activity) msg.obj;
                    contxt.finish();
                }
            };
        }
    }


    private void sendMessage(Context context, Object o, Handler handler) {
        NetMessageObj nmo = new NetMessageObj();
        nmo.handler = handler;
        nmo.context = context;
        nmo.o = o;
        Message msg = new Message();
        msg.obj = nmo;
        // A zero delay still queues the message instead of calling the handler directly, so
        // delivery moves from the worker thread to successHandler's thread.
        successHandler.sendMessageDelayed(msg, 0);
    }

    private void sendMessage(Context context, Handler handler) {
        NetMessageObj nmo = new NetMessageObj();
        nmo.handler = handler;
        nmo.context = context;

        Message msg = new Message();
        msg.obj = nmo;
        successHandler.sendMessageDelayed(msg, 0);
    }

    protected void sendMessageHandler(Object obj, Context context, Handler handler) {
        sendMessageHandler(obj, context, handler, true);
    }

    /**
     * showLoading should match the flag used when the request started, because true dismisses the
     * dialog shown for that context.
     */
    protected void sendMessageHandler(Object obj, Context context, Handler handler, boolean showLoading) {
        if (showLoading) {
            ProgressUtil.dimissProgressDialog(context);
        }
        // A null result, for example after a failed request, still triggers a callback, so the
        // caller is told the request ended.
        if (obj == null) {
            sendMessage(context, handler);
        } else {
            sendMessage(context, obj, handler);
        }

    }
}
