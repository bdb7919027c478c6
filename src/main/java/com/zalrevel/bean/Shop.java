package com.zalrevel.bean;

import java.io.Serializable;

// 门店属性
public class Shop implements Serializable{
	/**
	 * Serializable so lists of Shop can be sent as an Intent extra.
	 */
	public String cityCode;// 城市code
	public String cityName;// 城市名称
	public String shopName;// 门店名称
	public String address;// 门店地址
	public String phone;
	public String mapCode;// 地图code
}
