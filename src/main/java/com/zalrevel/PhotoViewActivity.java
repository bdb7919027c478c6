package com.zalrevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zalrevel.util.image.ImageHelper;

/**
 * Shows one product image, whose URL comes in the "imgurl" extra, at full size.
 */
public class PhotoViewActivity extends Activity {
	private ImageView zoomView;
	private ImageHelper imageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo_entry);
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
		zoomView = (ImageView) findViewById(R.id.zoomview);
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
		zoomView.setTag(getIntent().getStringExtra("imgurl"));
		imageHelper.doTask(zoomView, 1);
	}
}
