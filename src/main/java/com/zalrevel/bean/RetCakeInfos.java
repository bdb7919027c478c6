/*
 * Server response carrying cake categories and the inherited version string.
 */
package com.zalrevel.bean;

import java.util.List;

/**
 * 服务器端返回的蛋糕信息
 *
 */
public class RetCakeInfos extends SuperBean {
    public List<Category> list;
}
