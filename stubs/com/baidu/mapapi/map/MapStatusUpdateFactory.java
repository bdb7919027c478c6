/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here. Only a move of the centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		MapStatusUpdate update = new MapStatusUpdate();
		update.target = latLng;
		return update;
	}
}
