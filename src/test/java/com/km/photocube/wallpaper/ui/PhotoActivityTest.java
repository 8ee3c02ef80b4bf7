/*
 * Drives PhotoActivity under Robolectric. open saves the wanted photo paths through
 * PreferencesManager before launch, and the activity's tiles are read from its Container view. The
 * crop step is played by building CropImage from the very intent PhotoActivity started and handing
 * its result code back. Cropped faces are checked as files under SampleStudio/LiveWallpaper on
 * external storage. photo also serves CropImageTest as the source of its images.
 */
package com.km.photocube.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.km.photocube.wallpaper.PreferencesManager;
import com.km.photocube.wallpaper.R;
import com.km.photocube.wallpaper.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
	/** Writes a JPEG to the external storage root: red up to x 50, blue from width - 50, green between. */
	public static String photo(String name, int width, int height) throws Exception {
		int[] pixels = new int[width * height];
		// Pixels are row-major, so index i is column i % width; with width 300, columns 0..49 are
		// red, 250..299 blue and 50..249 green.
		for (int i = 0; i < pixels.length; i++) {
			int x = i % width;
			pixels[i] = x < 50 ? 0xFFFF0000 : x >= width - 50 ? 0xFF0000FF : 0xFF00FF00;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 90 JPEG, so decoded colours only come out near the ones set.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The absolute path is what the tests save and compare.
		return file.getPath();
	}

	private static PhotoActivity open(String... paths) {
		// Saved before launch so the activity finds them when it is created; with no paths the
		// saved count is 0.
		PreferencesManager.saveArray(RuntimeEnvironment.getApplication(),
				new ArrayList<String>(Arrays.asList(paths)));
		return Robolectric.setupActivity(PhotoActivity.class);
	}

	private static ViewGroup tiles(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.Container);
	}

	/** Runs CropImage on PhotoActivity's crop request, presses button and hands its result back. */
	private static void crop(PhotoActivity activity, int button) {
		// Taking the request removes it from the queue, so later checks see only what follows.
		Intent request = shadowOf(activity).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
		crop.findViewById(button).performClick();
		// Passes the request intent itself so the result matches its request code; CropImage sets
		// no data intent, so none goes back.
		shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), null);
	}

	private static File[] faces() {
		File[] faces = new File(Environment.getExternalStorageDirectory(), "SampleStudio/LiveWallpaper").listFiles();
		// listFiles gives null when the folder doesn't exist yet, and that counts as no faces.
		return faces == null ? new File[0] : faces;
	}

	@Test
	public void showsATileOnlyForPathsThatDecode() throws Exception {
		// Without this, Robolectric decodes any file; with it, the missing path and the empty
		// notes.jpg both give null.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
		File text = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
		new FileOutputStream(text).close();
		PhotoActivity activity = open(photo("a.jpg", 300, 200), "/nowhere/b.jpg", text.getPath(),
				photo("c.jpg", 120, 160));
		// Of the four paths only a.jpg and c.jpg decode, hence two tiles.
		assertEquals(2, tiles(activity).getChildCount());
	}

	@Test
	public void interstitialIsRequestedAtMostOncePer62Seconds() {
		SharedPreferences ads = RuntimeEnvironment.getApplication().getSharedPreferences("ADS",
				Context.MODE_PRIVATE);
		// 61 s ago is inside the 62 s window, so the launch must leave lastad as it was.
		long recent = System.currentTimeMillis() - 61000;
		ads.edit().putLong("lastad", recent).commit();
		open();
		assertEquals(recent, ads.getLong("lastad", 0));
		// 63 s ago is outside the window, so the launch must request an ad and record a newer
		// time.
		ads.edit().putLong("lastad", recent - 2000).commit();
		open();
		assertTrue(ads.getLong("lastad", 0) > recent);
	}

	@Test
	public void galleryPickIsCroppedSquareAndAdded() throws Exception {
		String picked = photo("picked.jpg", 300, 200);
		PhotoActivity activity = open();
		activity.findViewById(R.id.buttonPhotoActivitySelecteImage).performClick();
		// The select button starts a chooser that wraps the gallery pick in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Select Picture", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse("content://gallery.test/images/7");
		RoboCursor cursor = new RoboCursor();
		// The result carries only a content URI. The cursor makes the resolver answer that URI's
		// DATA column with the file path, which the activity must pass on as image-path.
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { picked } });
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

		// Peek leaves the request queued for crop to take.
		Intent request = shadowOf(activity).peekNextStartedActivity();
		assertEquals(picked, request.getStringExtra("image-path"));
		assertEquals(1, request.getIntExtra("aspectX", 0));
		assertEquals(1, request.getIntExtra("aspectY", 0));
		crop(activity, R.id.buttonCropSave);
		assertEquals(1, tiles(activity).getChildCount());
		assertTrue(faces()[0].getName().matches("cube_face_image_\\d+\\.jpg"));
		// The 300 x 200 pick is cut to its centred 200 x 200 square, so the face is 200 wide.
		assertEquals(200, BitmapFactory.decodeFile(faces()[0].getPath()).getWidth());
	}

	@Test
	public void cameraResultIsCroppedAndAdded() throws Exception {
		// The camera photo sits at temp_img.jpg, the same path CropImage saves to, so the crop's
		// output replaces it.
		String camera = photo("temp_img.jpg", 200, 300);
		PhotoActivity activity = open();
		// Called directly with no camera app and no data; the crop request must still name that
		// fixed file.
		activity.onActivityResult(PhotoActivity.REQUEST_SCAN_FROM_CAMERA, Activity.RESULT_OK, null);
		assertEquals(camera, shadowOf(activity).peekNextStartedActivity().getStringExtra("image-path"));
		crop(activity, R.id.buttonCropSave);
		assertEquals(1, tiles(activity).getChildCount());
		assertEquals(1, faces().length);
	}

	@Test
	public void discardedCropAddsNothing() throws Exception {
		photo("temp_img.jpg", 200, 300);
		PhotoActivity activity = open();
		activity.onActivityResult(PhotoActivity.REQUEST_SCAN_FROM_CAMERA, Activity.RESULT_OK, null);
		// A RESULT_CANCELED crop must add neither a tile nor a face file.
		crop(activity, R.id.buttonCropDiscard);
		assertEquals(0, tiles(activity).getChildCount());
		assertEquals(0, faces().length);
	}

	@Test
	public void selectButtonOnlyToastsAtSixPhotos() {
		// Six saved paths reach the limit whatever they contain; the click must toast and start
		// nothing.
		PhotoActivity activity = open("1", "2", "3", "4", "5", "6");
		activity.findViewById(R.id.buttonPhotoActivitySelecteImage).performClick();
		assertEquals("You can only add 6 photos Only", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deletedPhotoStaysGoneAfterBackAndReopen() throws Exception {
		String a = photo("a.jpg", 300, 200), b = photo("b.jpg", 300, 200), c = photo("c.jpg", 300, 200);
		PhotoActivity activity = open(a, b, c);
		View tile = tiles(activity).getChildAt(1);
		// Each tile's delete control has id 2001 and stays hidden until the tile is long-pressed.
		View delete = tile.findViewById(2001);
		assertEquals(View.GONE, delete.getVisibility());
		tile.performLongClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("Successfully deleted Item", ShadowToast.getTextOfLatestToast());
		// the tiles are rebuilt, so the last one now deletes index 1
		assertEquals(1, tiles(activity).getChildAt(1).findViewById(2001).getTag());

		// Back must save the shortened list, and a new activity built from it shows the two left.
		activity.onBackPressed();
		assertEquals(Arrays.asList(a, c), PreferencesManager.loadArray(activity));
		assertEquals(2, tiles(Robolectric.setupActivity(PhotoActivity.class)).getChildCount());
	}

	@Test
	public void doneSavesShowsPleaseWaitAndReturnsOk() throws Exception {
		String a = photo("a.jpg", 300, 200);
		PhotoActivity activity = open(a);
		// Clearing the saved list after launch shows that Done writes the activity's own list, not
		// what was saved.
		PreferencesManager.saveArray(activity, new ArrayList<String>());
		activity.findViewById(R.id.buttonPhotoActivityDone).performClick();
		assertEquals("Please wait", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// Done doesn't finish at once. The loop waits up to 100 rounds of 100 ms, 10 s in all,
		// running the main looper's queued work each round, until the activity finishes.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(a), PreferencesManager.loadArray(activity));
	}

	@Test
	public void imageCountChoiceOpensTheGalleryPick() {
		PhotoActivity activity = open();
		activity.showChoiceDialogue();
		// Runs the queued work so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(6, dialog.getListView().getCount());
		// Positions count from 0, so position 2 is the third item.
		assertEquals("3 Images", dialog.getListView().getItemAtPosition(2));
		shadowOf(dialog).clickOnItem(2);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
