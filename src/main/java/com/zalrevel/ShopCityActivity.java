/*
 * Lists the cities that have shops and opens a city's shop list when one is tapped. onCreate finds
 * the ListView, wires the back button and row clicks, then requests shop data from the URL in
 * preferences or a default. The response reaches mHandler, which reduces the shops to distinct
 * cities and sets the adapter. A row click filters the same shopList by the tapped city's code and
 * hands the matches to ShopDetailActivity.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevel.bean.City;
import com.zalrevel.bean.RetShopInfos;
import com.zalrevel.bean.Shop;
import com.zalrevel.controller.CommonController;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCityActivity extends Activity {
	// 门店信息列表
	private List<Shop> shopList = new ArrayList<Shop>();
	/**
	 * Lookup of cities already seen, by code. It lets each code be added once, while cityList
	 * keeps first-seen order and backs the adapter.
	 */
	private Map<String, City> cityMap = new HashMap<String, City>();
	private List<City> cityList = new ArrayList<City>();

	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		initView();
		dealEvents();
		loadData();
	}

	/**
	 * 展示View
	 */
	private void showView(List<City> cityList2) {
		lv.setAdapter(new CityAdapter(ShopCityActivity.this, 0, cityList2));
	}

	/**
	 * 从网络加载或从缓存中加载数据，并更新界面
	 */
	private void loadData() {
		// An unset or empty "shop" preference falls back to the default shop URL from VersionInfo.
		String shopUrl = SharedPreferenceUtils.getValue(this, "shop");
		Log.i("zhengping", "ShopCityActivity.shopUrl=" + shopUrl);
		if (shopUrl == null || shopUrl.equals("")) {
			shopUrl = VersionInfo.shop_url_value;

		}
		CommonController.getInstance().requestDataForType(mHandler, this, RetShopInfos.class, shopUrl, true);
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage can touch views. A null msg.obj leaves the list as it is.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			RetShopInfos retShopInfos = (RetShopInfos) msg.obj;
			if (retShopInfos != null) {
				shopList = retShopInfos.list;
				for (int i = 0; i < shopList.size(); i++) {
					Shop shop = shopList.get(i);
					String cityCode = shop.cityCode;
					// Example: shops with codes A, B, A give cityList [A, B], and each City takes
					// the name of the first shop seen with its code.
					if (!cityMap.containsKey(cityCode)) {
						City city = new City();
						city.cityCode = shop.cityCode;
						city.cityName = shop.cityName;
						cityMap.put(cityCode, city);
						cityList.add(city);
					}

				}
				showView(cityList);
			}
		};
	};

	private void initView() {

		lv = (ListView) findViewById(R.id.lv);
	}

	/*
	 * 处理一些事件
	 */
	private void dealEvents() {
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is also cityList's index, because the adapter is
				// built on that same list.
				String cityCode = cityList.get(position).cityCode;
				// An ArrayList of Serializable Shop objects, so the whole list can travel as one
				// Intent extra under "shop".
				ArrayList<Shop> mShoplist = new ArrayList<Shop>();
				for (int i = 0; i < shopList.size(); i++) {
					Shop shop = shopList.get(i);
					String cityCode2 = shop.cityCode;
					if (cityCode.equals(cityCode2)) {
						mShoplist.add(shop);
					}
				}
				Intent i = new Intent();
				i.setClass(ShopCityActivity.this, ShopDetailActivity.class);
				i.putExtra("shop", mShoplist);
				i.putExtra("cityname", cityList.get(position).cityName);
				startActivity(i);
			}
		});

	}

	private class CityAdapter extends ArrayAdapter<City> {

		/**
		 * The resource id passed in is 0. getView is overridden and inflates item_city itself, so
		 * the adapter's default row building is never used.
		 */
		public CityAdapter(Context context, int textViewResourceId, List<City> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null convertView is inflated; recycled rows are reused. The name is read from
			// cityList, the same list that backs this adapter.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_city, null);
			}
			TextView tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
			tvCityName.setText(cityList.get(position).cityName);
			return convertView;
		}

	}


	
}
