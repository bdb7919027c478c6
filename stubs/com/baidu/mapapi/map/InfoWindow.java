/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here.
 * A view shown at a point, moved yOffset pixels down (negative: up).
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	View view;
	int yOffset;

	/**
	 * position is ignored, unlike Baidu's SDK, which shows the window at that point.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.yOffset = yOffset;
	}
}
