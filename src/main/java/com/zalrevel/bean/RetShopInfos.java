/*
 * Server response holding the shop list and inherited version, which ShopCityActivity groups by
 * city.
 */
package com.zalrevel.bean;

import java.util.List;

/**
 * 服务器端返回的门店信息
 *
 */
public class RetShopInfos extends SuperBean {
    public List<Shop> list;
}
