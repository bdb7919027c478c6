/*
 * Server response listing art entries as strings, plus the inherited version.
 */
package com.zalrevel.bean;

import java.util.List;

/**
 * 服务器端返回的艺术照信息
 *
 */
public class RetArtInfos extends SuperBean {
    public List<String> list;
}
