/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here. Only images from resources.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		BitmapDescriptor descriptor = new BitmapDescriptor();
		descriptor.resourceId = resourceId;
		return descriptor;
	}
}
