/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here. An image kept as its resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	int resourceId;
}
