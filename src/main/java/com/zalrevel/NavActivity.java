package com.zalrevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * Shop map: the map centred on the shop, a marker there and a bubble with the shop's name.
 */
public class NavActivity extends Activity {
	private MapView mapView;
	private LatLng shopPoint;
	private String shopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nav);
		// ShopDetailActivity sends the two halves of the shop's mapCode as strings.
		double lati = Double.parseDouble(getIntent().getStringExtra("strLati"));
		double longti = Double.parseDouble(getIntent().getStringExtra("strLongti"));
		shopPoint = new LatLng(lati, longti);
		shopName = getIntent().getStringExtra("shopname");
		initView();
		dealEvents();
		loadData();
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.bmapView1);
	}

	private void dealEvents() {
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		BaiduMap baiduMap = mapView.getMap();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(shopPoint));
		baiduMap.addOverlay(new MarkerOptions().position(shopPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker)));
		View pop = getLayoutInflater().inflate(R.layout.layout_pop, null);
		((TextView) pop.findViewById(R.id.pop_content)).setText(shopName);
		// The bubble sits above the marker.
		baiduMap.showInfoWindow(new InfoWindow(pop, shopPoint, -60));
	}
}
