/*
 * Checks CropImage end to end on a 300 x 200 photo from PhotoActivityTest.photo, with red, green
 * and blue bands. Each test opens the activity with a 1:1 aspect and may drag on the crop view. It
 * then presses Save and decodes the file written, so the band colour at known columns shows which
 * part was cut. The cancel test checks the result code and that no file was written.
 */
package com.km.photocube.wallpaper.crop;

import static com.km.photocube.wallpaper.ui.PhotoActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.photocube.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	/**
	 * The same path CropImage.croppingDone writes to.
	 */
	private final File temp = new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");

	private static CropImage open(String path) {
		return Robolectric.buildActivity(CropImage.class, new Intent().putExtra("image-path", path)
				.putExtra("aspectX", 1).putExtra("aspectY", 1)).setup().get();
	}

	/** Drags on the crop view from bitmap pixel (x, y) by (dx, dy) bitmap pixels of a 300 x 200 image. */
	private static void drag(CropImage crop, float x, float y, float dx, float dy) {
		View view = crop.findViewById(R.id.cropView);
		// Repeats CropView.fit for a 300 x 200 bitmap so that bitmap pixels can be turned into
		// view touches; it assumes the view shows the photo at exactly that size.
		float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
		float left = (view.getWidth() - 300 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
		long now = SystemClock.uptimeMillis();
		// A down and one move are enough, since CropView updates the frame on each move; no up is
		// sent.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				left + x * scale, top + y * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
				left + (x + dx) * scale, top + (y + dy) * scale, 0));
	}

	private Bitmap save(CropImage crop) {
		crop.findViewById(R.id.buttonCropSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		return BitmapFactory.decodeFile(temp.getPath());
	}

	/** Whether a JPEG pixel is about the given colour. */
	private static boolean near(int pixel, int color) {
		// JPEG at quality 90 shifts colours, most of all near band edges, so each channel may be
		// off by up to 59.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 60
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 60
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
	}

	@Test
	public void saveWritesTheCentredSquare() throws Exception {
		Bitmap saved = save(open(photo("wide.jpg", 300, 200)));
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		// Saved columns 3 and 196 are photo columns 53 and 246, both green, so the frame spans
		// 50..250 and misses both side bands.
		assertTrue(near(saved.getPixel(3, 100), Color.GREEN));
		assertTrue(near(saved.getPixel(196, 100), Color.GREEN));
	}

	@Test
	public void dragInsideMovesTheFrameAndStopsAtTheEdge() throws Exception {
		CropImage crop = open(photo("wide.jpg", 300, 200));
		// The down at 150,100 is inside the frame and about 141 pixels from the corner at 250,200,
		// so it moves. The 400 to the right is clamped to left 100, giving a frame of 100..300.
		drag(crop, 150, 100, 400, 0);
		Bitmap saved = save(crop);
		assertEquals(200, saved.getWidth());
		assertTrue(near(saved.getPixel(140, 100), Color.GREEN));
		// Saved column 140 is photo column 240, still green; 196 is 296, inside the blue band.
		assertTrue(near(saved.getPixel(196, 100), Color.BLUE));
	}

	@Test
	public void dragCornerResizesKeepingTheAspect() throws Exception {
		CropImage crop = open(photo("wide.jpg", 300, 200));
		// A down exactly on the corner resizes. Width becomes 200 - 100 = 100 and the height
		// follows at 1:1; the -20 vertical part has no effect.
		drag(crop, 250, 200, -100, -20);
		Bitmap saved = save(crop);
		assertEquals(100, saved.getWidth());
		assertEquals(100, saved.getHeight());
	}

	@Test
	public void backAndAnUnloadableImageReturnCanceled() throws Exception {
		CropImage back = open(photo("wide.jpg", 300, 200));
		back.onBackPressed();
		// Set after the first activity opened and before the missing file is opened, so that
		// decode returns null as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
		for (CropImage crop : new CropImage[] { back, open("/nowhere/missing.jpg") }) {
			assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
			assertTrue(crop.isFinishing());
		}
		// Neither canceled path reaches croppingDone, so nothing is written.
		assertFalse(temp.exists());
	}
}
