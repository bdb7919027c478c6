/*
 * Bundles a context, handler and request parameter object for one request.
 */
package com.zalrevel.bean;

import android.content.Context;
import android.os.Handler;

public class NetMessageObj {
    public Context context;// 上下文对象
    public Handler handler; // 消息处理器
    public Object o;// 请求要添加的参数
}
