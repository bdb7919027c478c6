/*
 * Holds static settings: tip preference keys, the app version, data version strings with request
 * URLs built from them, a menu image URL and asset file names. Each *_url_value is built once when
 * the class loads by appending its version value. Changing a version field later at runtime
 * therefore leaves its URL unchanged.
 */
package com.zalrevel.util;

public class VersionInfo {

	public static String show_tips_key = "show_tip_20131109";
	public static String show_helper_key = "show_tip_20140316";
	
	//版本号：年月日时分
	public static String apk_version = "201403241130";

	public static String product_version_value = "20140304131318";
	/**
	 * The URL ends with "?version=" followed by the digits of product_version_value.
	 */
	public static String product_url_value = "http://m.shop-app.example/api/cake_android.php?version=" + product_version_value;
	
	public static String product_qkl_version_value = "20140102121045";
	public static String product_qkl_url_value = "http://m.shop-app.example/api/qkl_android.php?version=" + product_qkl_version_value;
	
	public static String shop_version_value = "20131106120900";
	public static String shop_url_value = "http://m.shop-app.example/api/shop_android.php?version=" + shop_version_value;
	
	public static String art_version_value = "20131125114625";
	public static String art_url_value = "http://m.shop-app.example/api/arts_android.php?version=" + art_version_value;
	
	public static String menu_url = "http://m.shop-app.example/iphone/img/menu/5284a460bbfcd.jpg";
	
	/**
	 * These asset names are plain strings with no extension or folder prefix.
	 */
	public static String asset_product_info_filename = "asset_product";
	public static String asset_product_qkl_info_filename = "asset_product_qkl";
	public static String asset_shop_info_filename = "asset_shop";
	public static String asset_art_info_filename = "asset_art";
	public static String asset_image_info_filename = "asset_image";
}
