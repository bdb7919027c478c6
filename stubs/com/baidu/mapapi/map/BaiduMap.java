/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which draws on the phone with native code
 * and needs Baidu's key service, so it can't run here.
 * It keeps the centre on the MapView and adds a marker's icon (an ImageView tagged with its
 * point) and the info window's view there as children, all in the middle of the view, which is
 * where a point the map is centred on is drawn.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BaiduMap {
	private MapView mapView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapView.center = update.target;
	}

	/**
	 * Always drawn mid-view whatever its point; Baidu's SDK draws markers at their point.
	 */
	public void addOverlay(MarkerOptions options) {
		ImageView marker = new ImageView(mapView.getContext());
		marker.setImageResource(options.icon.resourceId);
		marker.setTag(options.position);
		mapView.addView(marker, middle());
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		infoWindow.view.setTranslationY(infoWindow.yOffset);
		mapView.addView(infoWindow.view, middle());
	}

	private FrameLayout.LayoutParams middle() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}
}
