/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here.
 * The map view is a plain view group without map tiles: it keeps the centre it is given and
 * shows what is put on the map (a marker's icon, the info window's view) as its children.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	/** The point the map is centred on. */
	public LatLng center;
	private BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}
}
