package com.zalrevel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrevel.bean.RetArtInfos;
import com.zalrevel.controller.CommonController;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.image.ImageHelper;

import java.util.ArrayList;

/**
 * Art photo screen: one scrollable page per art image URL.
 */
public class LuohongActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	private ArrayList<View> viewList = new ArrayList<View>();
	private ImageHelper imageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luohong);
		imageHelper = new ImageHelper(this);
		initView();
		dealEvents();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageHelper.recycleBitmap(null);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new MyViewPagerAdapter();
		viewPager.setAdapter(adapter);
	}

	private void dealEvents() {
		viewPager.setOnPageChangeListener(this);
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		String artUrl = SharedPreferenceUtils.getValue(this, "art");
		if (artUrl == null || artUrl.equals(""))
			artUrl = VersionInfo.art_url_value;
		CommonController.getInstance().requestDataForType(mHandler, this, RetArtInfos.class, artUrl, true);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			RetArtInfos infos = (RetArtInfos) msg.obj;
			if (infos != null) {
				for (int i = 0; i < infos.list.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.item_arts_scrollview, null);
					view.findViewById(R.id.ivArt).setTag(infos.list.get(i));
					viewList.add(view);
				}
				adapter.notifyDataSetChanged();
				if (viewList.size() > 0)
					onPageSelected(0);
			}
		}

	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Loads the images of the pages next to the shown one, then the shown one again last, so it
	 * stays in the helper's cache even if loading the others trimmed it.
	 */
	@Override
	public void onPageSelected(int position) {
		int beforeIndex = position - 1;
		int afterIndex = position + 2;
		if (beforeIndex < 0)
			beforeIndex = 0;
		if (afterIndex > viewList.size())
			afterIndex = viewList.size();
		for (int i = beforeIndex; i < afterIndex; i++) {
			imageHelper.doTask((ImageView) viewList.get(i).findViewById(R.id.ivArt), 2);
		}
		imageHelper.doTask((ImageView) viewList.get(position).findViewById(R.id.ivArt), 2);
	}

	public class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position), 0);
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
}
