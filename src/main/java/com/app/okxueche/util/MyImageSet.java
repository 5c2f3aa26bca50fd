/*
 * Hands the URL and target view to the shared Universal Image Loader instance, which loads and
 * shows the image.
 */
package com.app.okxueche.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片显示（Universal Image Loader）
 */
public class MyImageSet {

	public static void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
