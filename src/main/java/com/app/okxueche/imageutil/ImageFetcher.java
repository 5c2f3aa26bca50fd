/*
 * Holds only the image size passed in by initImageFetcher; the value cannot change once the object
 * is built.
 */
package com.app.okxueche.imageutil;

/**
 * 图片加载器，记住图片尺寸（BaseActivity.initImageFetcher 创建）
 */
public class ImageFetcher {

	private final int imageSize;

	public ImageFetcher(int imageSize) {
		this.imageSize = imageSize;
	}
}
