/*
 * Downloads one image for an ImageView on a background thread and shows it with a fade when done.
 * The url is the view's tag. It is read in doInBackground and kept in a field, so onPostExecute
 * can check that the view still wants it. The downloaded bytes are decoded twice: a downsampled
 * copy goes into the ImageHelper memory map and to the view, and a full-size copy is written to
 * the sdcard cache through ImageCacheManager.saveBmp.
 */
package com.zalrevel.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalrevel.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownLoaderAsync extends AsyncTask<ImageInfo, Void, Bitmap> {

	private ImageView imgView = null;
	private Context context = null;
	private String urlString = null;
	private int  mInSampleSize;

	public ImageDownLoaderAsync(Context context, int inSampleSize) {
		this.context = context;
		mInSampleSize=inSampleSize;
	}

	@Override
	protected Bitmap doInBackground(ImageInfo... img) {
		Bitmap bm = null;
		Bitmap saveBm = null;
		imgView = img[0].imageView;
		// The tag must be set before execute; a null tag throws here, outside the try, and fails
		// the task.
		urlString = imgView.getTag().toString();
		InputStream is = null;
		ByteArrayOutputStream outstream = null;
		try {
			URL url = new URL(urlString);
			URLConnection con = url.openConnection();
			con.setReadTimeout(6000);
			is = con.getInputStream();
			if (is != null) {
				outstream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inSampleSize=mInSampleSize;
				// An inSampleSize of 2 turns an 800x600 image into about 400x300 for display; the
				// second decode below keeps full size for the disk cache.
				bm = BitmapFactory.decodeByteArray(outstream.toByteArray(), 0,
						outstream.toByteArray().length,options);
				saveBm = BitmapFactory.decodeByteArray(outstream.toByteArray(),
						0, outstream.toByteArray().length);
			}
			if (bm != null) {
				img[0].imageHelper.add(urlString, bm);
			}
			if (saveBm != null) {
				ImageCacheManager.saveBmp(urlString, saveBm, context);
			}

		} catch (Exception e) {

		} finally {
			try {
				if (outstream != null) {
					outstream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		// Null on any download or decode failure, and onPostExecute then leaves the view
		// untouched.
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// The view may have been given another url while this one was downloading.
		if (bm != null && urlString.equals(String.valueOf(imgView.getTag()))) {
			try {
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.alpha_change);
				imgView.setAnimation(animation);
				imgView.startAnimation(animation);
				imgView.setImageBitmap(bm);
				// Clearing the animation when it ends lets the view draw normally once the fade
				// finishes.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						imgView.clearAnimation();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
