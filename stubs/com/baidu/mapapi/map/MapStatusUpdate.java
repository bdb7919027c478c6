/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here. Only a new centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	LatLng target;
}
