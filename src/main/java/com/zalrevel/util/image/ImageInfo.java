/*
 * Carries the target view and its helper into ImageDownLoaderAsync.
 */
package com.zalrevel.util.image;

import android.widget.ImageView;

public class ImageInfo {

	public ImageHelper imageHelper;

	public ImageView imageView;

}
