/*
 * Picks its source from the intent extras and hands the bitmap and aspect to a CropView. It
 * answers the caller with a result code only, never a data intent. Every route out of the activity
 * ends in finish: a bitmap that fails to decode, the Back key, Discard, and Save whether or not
 * the write works. Save takes the frame from CropView.getCroppedImage and hands it to
 * croppingDone.
 */
package com.km.photocube.wallpaper.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.km.photocube.wallpaper.R;
import com.km.photocube.wallpaper.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image at "image-path" (or the drawable "res") to a frame of "aspectX":"aspectY". Save
 * writes the framed part to temp_img.jpg in the external storage root and returns RESULT_OK;
 * Discard and Back return RESULT_CANCELED.
 */
public class CropImage extends Activity implements ICrop, OnClickListener {
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		mCropView = findViewById(R.id.cropView);
		findViewById(R.id.buttonCropSave).setOnClickListener(this);
		findViewById(R.id.buttonCropDiscard).setOnClickListener(this);

		String path = getIntent().getStringExtra("image-path");
		// A path is decoded sampled down to about the screen size; without one, the drawable id in
		// "res" is used and defaults to 0.
		Bitmap bitmap = path != null ? new ThumbnailLoader(this).getBitmap(path, true)
				: BitmapFactory.decodeResource(getResources(), getIntent().getIntExtra("res", 0));
		// Returning before setImage leaves the view without a bitmap, a case its onDraw and
		// onTouchEvent check for.
		if (bitmap == null) {
			discarded();
			return;
		}
		// Missing aspect extras default to 1:1, which gives a square frame.
		mCropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 1),
				getIntent().getIntExtra("aspectY", 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonCropSave:
			croppingDone(mCropView.getCroppedImage());
			break;
		case R.id.buttonCropDiscard:
			discarded();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back skips super and ends through discarded, so the result is set before the activity
		// finishes.
		discarded();
	}

	@Override
	public void croppingDone(final Bitmap croppedImage) {
		File file = new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");
		try (OutputStream outputStream = new FileOutputStream(file)) {
			// compress returns false when it can't encode, and that becomes RESULT_CANCELED; the
			// try closes the stream before finish runs.
			setResult(croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
					? RESULT_OK : RESULT_CANCELED);
		} catch (IOException ex) {
			Log.e("KM", "Cannot write " + file, ex);
			setResult(RESULT_CANCELED);
		}
		// Reached after success and failure alike, so the caller always gets a result.
		finish();
	}

	@Override
	public void discarded() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
