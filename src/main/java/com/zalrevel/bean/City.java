/*
 * City code and name pair that ShopCityActivity derives from shops.
 */
package com.zalrevel.bean;

public class City {
	public String cityCode;// 城市code
	public String cityName;// 城市名称

}
