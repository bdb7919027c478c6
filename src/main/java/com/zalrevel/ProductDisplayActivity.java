/*
 * Lists cakes as pages in a ViewPager, grouped by category, with five buttons that jump between
 * categories. loadData requests a RetCakeInfos from a stored or default URL and passes mHandler.
 * handleMessage flattens every category's cakes into cakeList and viewList in the same order and
 * records catMap and catMapRev. onPageSelected uses those maps to keep the matching button
 * selected and to load images near the current page. Tapping a page opens ProductDetailActivity,
 * and tapping ivShowImg opens the current cake's image in PhotoViewActivity.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrevel.bean.Cake;
import com.zalrevel.bean.Category;
import com.zalrevel.bean.RetCakeInfos;
import com.zalrevel.controller.CommonController;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.image.ImageHelper;
import com.zalrevel.util.image.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ProductDisplayActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	/**
	 * cakeList and viewList are parallel: index i in both is the same cake and the same pager
	 * page, which the adapter, onPageSelected and onClick all rely on.
	 */
	private ArrayList<Cake> cakeList = new ArrayList<Cake>();
	private ArrayList<View> viewList = new ArrayList<View>();
	private Button btnZungui;
	private Button btnQindian;
	private Button btnCaihong;
	private Button btnIce;
	private Button btnZhimei;
	private ImageView ivShowImg;
	
	/**
	 * Maps a category itemId to that category's position in the server list, which is also the
	 * index passed to changeButtonSelect.
	 */
	private Map<String,Integer> catMap = new HashMap<String, Integer>();
	// category index -> page index of its first cake
	private Map<Integer,Integer> catMapRev = new HashMap<Integer, Integer>();
	
	private ImageHelper imageHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_display);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		imageHelper = new ImageHelper(this);
		adapter = new MyViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		btnZungui = (Button)findViewById(R.id.btnZungui);
		btnQindian = (Button)findViewById(R.id.btnQindian);
		btnCaihong = (Button)findViewById(R.id.btnCaihong);
		btnIce = (Button)findViewById(R.id.btnIce);
		btnZhimei = (Button)findViewById(R.id.btnZhimei);
		btnZungui.setOnClickListener(this);
		btnQindian.setOnClickListener(this);
		btnCaihong.setOnClickListener(this);
		btnIce.setOnClickListener(this);
		btnZhimei.setOnClickListener(this);
		// The first button is selected before any data has arrived.
		changeButtonSelect(0);
		loadData();
		
		findViewById(R.id.ivBack).setOnClickListener(this);
		ivShowImg = (ImageView)findViewById(R.id.ivShowImg);
		ivShowImg.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageHelper.recycleBitmap(null);
	}
	/**
	 * Category positions map to buttons as 0 Zungui, 1 Zhimei, 2 Caihong, 3 Ice, 4 Qindian,
	 * matching onClick. Any other index leaves the selection unchanged.
	 */
	private void changeButtonSelect(int index){
		switch(index){
		case 0:
			btnZungui.setSelected(true);
			btnQindian.setSelected(false);
			btnCaihong.setSelected(false);
			btnIce.setSelected(false);
			btnZhimei.setSelected(false);
			break;
		case 1:
			btnZungui.setSelected(false);
			btnQindian.setSelected(false);
			btnCaihong.setSelected(false);
			btnIce.setSelected(false);
			btnZhimei.setSelected(true);
			break;
		case 2:
			btnZungui.setSelected(false);
			btnQindian.setSelected(false);
			btnCaihong.setSelected(true);
			btnIce.setSelected(false);
			btnZhimei.setSelected(false);
			break;
		case 3:
			btnZungui.setSelected(false);
			btnQindian.setSelected(false);
			btnCaihong.setSelected(false);
			btnIce.setSelected(true);
			btnZhimei.setSelected(false);
			break;
		case 4:
			btnZungui.setSelected(false);
			btnQindian.setSelected(true);
			btnCaihong.setSelected(false);
			btnIce.setSelected(false);
			btnZhimei.setSelected(false);
			break;
		}
	}
	private void loadData(){
		// A non-empty stored "product" value overrides the default URL.
		String productUrl = SharedPreferenceUtils.getValue(this, "product");
		Log.i("ProductLog", "ProductDisplay.productUrl=" + productUrl);
		if(productUrl==null || productUrl.equals(""))
			productUrl = VersionInfo.product_url_value;
		CommonController.getInstance().requestDataForType(mHandler,this, RetCakeInfos.class, productUrl, true);
	}
	/**
	 * As a field initializer, the handler exists before onCreate calls loadData.
	 */
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			RetCakeInfos infos = (RetCakeInfos)msg.obj;
			if(infos != null){
				// catMapRev is a running sum: entry i+1 is entry i plus category i's itemNum.
				// Counts 3 and 5 give {0:0, 1:3, 2:8}. The pages come from data, so the jumps land
				// correctly only if itemNum equals the real cake count.
				catMapRev.put(0, 0);
				for(int i=0;i<infos.list.size();i++){
					Category category = infos.list.get(i);
					LinkedList<Cake> cakes = (LinkedList<Cake>)category.data;
					catMap.put(category.itemId, i);
					// parseInt throws NumberFormatException if itemNum is not a plain integer.
					catMapRev.put(i+1, catMapRev.get(i)+Integer.parseInt(category.itemNum));
					for(int j=0;j<cakes.size();j++){
						Cake cake = cakes.get(j);
						cake.categoryId = category.itemId;
						cake.categoryName = category.itemName;
						cakeList.add(cake);
						View view = getLayoutInflater().inflate(R.layout.item_image, null);
						// Only cells with (i+1)*(j+1) < 4 load at once: cakes 0 to 2 of category
						// 0, and cake 0 of categories 1 and 2. The rest wait for onPageSelected.
						if((i+1) * (j+1) < 4){
							MyImageView iv = (MyImageView)view.findViewById(R.id.ivItem);
							iv.setTag(cake.imageUrl);
							imageHelper.doTask(iv,2);
						}
						// After the last cake, page 0's image is requested again, provided an
						// earlier page exists.
						if(i==infos.list.size()-1 && j==cakes.size()-1 && !viewList.isEmpty()){
							ImageView iv = (ImageView)viewList.get(0).findViewById(R.id.ivItem);
							iv.setTag(cakeList.get(0).imageUrl);
							imageHelper.doTask(iv,2);
						}
						view.setTag(cake);
						// An id of -1 marks a cake page, so onClick routes the tap to the detail
						// screen, using the cake in the tag.
						view.setId(-1);
						view.setOnClickListener(ProductDisplayActivity.this);
						viewList.add(view);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		}
		
	};
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int posistion, float positionOffset,int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// position indexes cakeList directly because pages and cakes share indices.
		Cake selectedCake = cakeList.get(position);
		String catId = selectedCake.categoryId;
		// If a category id is missing from catMap, unboxing the null result throws
		// NullPointerException.
		int index = getCategoryIndex(catId);
		changeButtonSelect(index);
		// The window runs from position-2 up to, but not including, position+2, clamped to the
		// list. Position 5 requests pages 3, 4, 5 and 6, and position 0 requests pages 0 and 1.
		int beforeIndex = position - 2;
		int afterIndex  = position + 2;
		if(beforeIndex < 0)
			beforeIndex = 0;
		if(afterIndex>viewList.size())
			afterIndex=viewList.size();
		for(int i=beforeIndex;i<afterIndex;i++){
			View v = viewList.get(i);
			ImageView iv = (ImageView)v.findViewById(R.id.ivItem);
			iv.setTag(cakeList.get(i).imageUrl);
			imageHelper.doTask(iv,2);
		}
		View v = viewList.get(position);
		ImageView iv = (ImageView)v.findViewById(R.id.ivItem);
		iv.setTag(cakeList.get(position).imageUrl);
		imageHelper.doTask(iv,2);
	}
	private int getCategoryIndex(String categoryId){
		return catMap.get(categoryId);
	}
	/**
	 * Serves the prebuilt views in viewList rather than creating new ones. instantiateItem returns
	 * the view itself as the page key, so isViewFromObject compares identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position),0);
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// Cake pages were given id -1 in handleMessage, so their taps land here.
		case -1:
			Cake cake = (Cake)v.getTag();
			Intent intent = new Intent();
			intent.setClass(this, ProductDetailActivity.class);
			intent.putExtra("cake", cake);
			startActivity(intent);
			break;
		case R.id.btnZungui:
			// Each jump waits until at least one cake has loaded.
			if(cakeList.size() == 0)
				return;
			changeButtonSelect(0);
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.btnZhimei:
			if(cakeList.size() == 0)
				return;
			changeButtonSelect(1);
			// catMapRev holds key k only when at least k categories were received. With fewer,
			// unboxing null here throws NullPointerException.
			viewPager.setCurrentItem(catMapRev.get(1), true);
			break;
		case R.id.btnCaihong:
			if(cakeList.size() == 0)
				return;
			changeButtonSelect(2);
			viewPager.setCurrentItem(catMapRev.get(2), true);
			break;
		case R.id.btnIce:
			if(cakeList.size() == 0)
				return;
			changeButtonSelect(3);
			viewPager.setCurrentItem(catMapRev.get(3), true);
			break;
		case R.id.btnQindian:
			if(cakeList.size() == 0)
				return;
			changeButtonSelect(4);
			viewPager.setCurrentItem(catMapRev.get(4), true);
			break;
		case R.id.ivShowImg:
			if(cakeList.size() == 0)
				return;
			// The current pager index is also the cake's index in cakeList.
			int currentPos = viewPager.getCurrentItem();
			Cake currentCake = cakeList.get(currentPos);
			Intent intent1 = new Intent();
			intent1.putExtra("imgurl", currentCake.imageUrl);
			intent1.setClass(this, PhotoViewActivity.class);
			startActivity(intent1);
			break;
		case R.id.ivBack:
			finish();
			break;
		}
	}

}
