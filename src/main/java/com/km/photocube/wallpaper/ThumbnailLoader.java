package com.km.photocube.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image files, sampled down by a power of two when a size is asked for. Returns null when
 * the file is missing or doesn't decode.
 */
public class ThumbnailLoader {
	private Context mContext;

	public ThumbnailLoader(Context context) {
		mContext = context;
	}

	/** The image at the smallest power-of-two sampling that still covers width x height. */
	public Bitmap getBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The image sampled to the screen's size, or whole when scaleToScreen is false. */
	public Bitmap getBitmap(String path, boolean scaleToScreen) {
		if (!scaleToScreen)
			return BitmapFactory.decodeFile(path);
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return getBitmap(path, metrics.widthPixels, metrics.heightPixels);
	}
}
