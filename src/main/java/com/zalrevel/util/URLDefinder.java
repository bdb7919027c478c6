/*
 * Holds the server address used for the version check.
 */
package com.zalrevel.util;

public class URLDefinder {

	public static final String CHECK_VERSION =  "http://m.shop-app.example/api/checkversion.php";//检查版本
}
