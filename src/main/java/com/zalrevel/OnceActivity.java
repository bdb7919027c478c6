package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Tips shown on the first run only; a tap on the last page goes on to the category menu.
 */
public class OnceActivity extends Activity {
	private ViewPager viewPager;
	private ArrayList<View> viewList = new ArrayList<View>();
	private int[] tipsId = { R.drawable.tips1, R.drawable.tips2, R.drawable.tips3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_once);
		initView();
		dealEvents();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		for (int i = 0; i < tipsId.length; i++) {
			ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.item_once_item, null);
			iv.setImageResource(tipsId[i]);
			viewList.add(iv);
		}
		viewPager.setAdapter(new PagerAdapter() {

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
		});
	}

	private void dealEvents() {
		viewList.get(viewList.size() - 1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnceActivity.this, CategoryActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
