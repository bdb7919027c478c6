/*
 * Builds a menu screen. On creation it calls StartRemindManager.startRemind, decides whether to
 * show a one-time help overlay, and loads a menu image whose address is stored in shared
 * preferences. It then wires each menu entry either to open another activity or to place a phone
 * call. The ImageHelper created in onCreate is kept in a field so that onDestroy can release its
 * bitmaps. The overlay's seen flag is written as soon as the overlay is shown, so it appears on
 * the first creation only, even if the user never touches it.
 */
package com.zalrevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrevel.receiver.StartRemindManager;
import com.zalrevel.util.CommonTools;
import com.zalrevel.util.SharedPreferenceUtils;
import com.zalrevel.util.VersionInfo;
import com.zalrevel.util.image.ImageHelper;
import com.zalrevel.util.image.MyImageView;

public class CategoryActivity extends Activity {
	private ImageView ivBack;
	private ImageView ivMention;
	private RelativeLayout rlHelper;
	private MyImageView iv;
	private ImageHelper imageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		
		StartRemindManager.startRemind(this);
		
		// The helper overlay is shown only until it has been seen once
		rlHelper = (RelativeLayout) findViewById(R.id.helper);
		// A missing key reads as 0. Any value other than 1 shows the overlay and stores 1, so the
		// next onCreate hides it.
		int showTips = SharedPreferenceUtils.getSharedPreference(this).getInt(
				VersionInfo.show_helper_key, 0);
		if (showTips == 1) {
			rlHelper.setVisibility(View.GONE);
		} else {
			rlHelper.setVisibility(View.VISIBLE);
			SharedPreferenceUtils.setIntValue(this,
					VersionInfo.show_helper_key, 1);
		}
		rlHelper.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rlHelper.setVisibility(View.GONE);
				// Returning true consumes every touch, so a tap that dismisses the overlay is not
				// also delivered to the menu beneath it.
				return true;
			}
		});

		ivBack = (ImageView) findViewById(R.id.ivBack);
		// INVISIBLE, unlike GONE, hides the button but keeps its space in the layout.
		ivBack.setVisibility(View.INVISIBLE);

		ivMention = (ImageView) findViewById(R.id.ivMention);
		ivMention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it =  new Intent(CategoryActivity.this, MentionListActivity.class);
				startActivity(it);
			}
		});
		iv = (MyImageView) findViewById(R.id.iv);
		
		
		imageHelper = new ImageHelper(this);
		String menuUrl = SharedPreferenceUtils.getValue(this, "menuimg");
		iv.setTag(menuUrl);
		imageHelper.doTask(iv, 1);
		Log.i("applog", "categoryActivity.menuUrl=" + menuUrl);

		findViewById(R.id.tvProductShow).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CategoryActivity.this,
								ProductDisplayActivity.class);
						startActivity(intent);

					}
				});
		findViewById(R.id.tvProductQKLShow).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CategoryActivity.this,
								ProductQKLDisplayActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.tvLuohong).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryActivity.this,
						LuohongActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.tvShopAddress).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CategoryActivity.this,
								ShopCityActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.tvCallphone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonTools.call(CategoryActivity.this, "4000000000");
					}
				});
	}

	@Override
	protected void onDestroy() {
		// This depends on onCreate having assigned imageHelper, since the field is used here
		// without a null check.
		imageHelper.recycleBitmap(null);
		super.onDestroy();
	}

}
