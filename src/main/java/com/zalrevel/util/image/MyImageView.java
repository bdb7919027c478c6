/*
 * An ImageView that resizes itself to the screen width whenever a bitmap is set and swallows
 * exceptions thrown while drawing.
 */
package com.zalrevel.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrevel.util.CommonTools;

public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {

		}

	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		// 按屏幕宽度等比缩放
		ViewGroup.LayoutParams para = getLayoutParams();
		float screenWidth = CommonTools.getScreenInfo((Activity) getContext()).widthPixels;

		float btWidth = bm.getWidth();
		float btHeight = bm.getHeight();
		// The width becomes the screen width and the height keeps the aspect ratio: a 540x300
		// bitmap on a 1080-pixel screen gives a scale of 2 and a size of 1080x600. Requires an
		// Activity context, existing layout params and a non-null bitmap.
		float scale = screenWidth / btWidth;
		para.width = (int) (btWidth * scale);
		para.height = (int) (btHeight * scale);
		setLayoutParams(para);
		super.setImageBitmap(bm);
	}
}
