/*
 * Callback receiving a cropped bitmap, or notice that cropping was discarded.
 */
package com.km.photocube.wallpaper.crop;

import android.graphics.Bitmap;

public interface ICrop {
	public abstract void croppingDone(final Bitmap croppedImage);

	public abstract void discarded();
}
