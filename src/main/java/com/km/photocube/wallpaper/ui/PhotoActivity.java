/*
 * Maintains a list of up to six image file paths, kept through PreferencesManager and shown as
 * 200x200 thumbnail tiles in mContainer. Adding a photo is a chain of activity results. The picker
 * returns a content Uri, and its MediaStore file path is sent to CropImage with a 1:1 aspect. When
 * the crop result arrives, the bitmap read from temp_img.jpg on external storage is re-saved as a
 * JPEG, its path is appended to array and the tiles are rebuilt. The list is written back on back
 * press, or by the Done button's background task, which then finishes with RESULT_OK. An
 * interstitial ad is requested at most once per 62 seconds.
 */
package com.km.photocube.wallpaper.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.km.photocube.wallpaper.PreferencesManager;
import com.km.photocube.wallpaper.R;
import com.km.photocube.wallpaper.ThumbnailLoader;
import com.km.photocube.wallpaper.crop.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoActivity extends FragmentActivity implements
		ChoiceDialogFragment.ChooserDialogListener, OnClickListener {
	/**
	 * Request codes tell apart the results of each startActivityForResult call; 3 and 4 are both
	 * crop results and are handled the same way.
	 */
	private static final int CROP_REQUEST_GALLERY_IMG = 4;
	public static final int REQUEST_SCAN_FROM_CAMERA = 1;
	public static final int CROP_REQUEST = 3;
	public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;
	public static final int REQUEST_THUBNAIL = 5;
	/**
	 * Intent extra keys for the crop screen; startCropImageActivity sets the aspect pair and
	 * scale.
	 */
	private static final String EXTRA_ASPECT_X = "aspectX";
	private static final String EXTRA_ASPECT_Y = "aspectY";
	private static final String EXTRA_BITMAP_DATA = "data";
	private static final String EXTRA_OUTPUT_X = "outputX";
	private static final String EXTRA_OUTPUT_Y = "outputY";
	private static final String EXTRA_NO_FACE_DETECTION = "noFaceDetection";
	private static final String EXTRA_SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	private static final String EXTRA_SCALE = "scale";
	private String galleryImageFilePath = null;
	private LinearLayout mContainer;
	/**
	 * Saved image file paths in display order; an entry's index is the id of its tile and delete
	 * button.
	 */
	private ArrayList<String> array = new ArrayList<String>();
	/**
	 * Incremented for each crop result that produced a bitmap.
	 */
	private int count;
	/**
	 * Set to the temp crop path whenever a crop result arrives.
	 */
	private String resulPath;
	/**
	 * Loader that reads the crop result file back in onActivityResult.
	 */
	private ThumbnailLoader loader = null;
	/**
	 * Progress dialog shown by AsyncTaskRunner while saving.
	 */
	private ProgressDialog mDialog = null;
	private ImageView mBtnSelectImage;
	private ImageView mBtnDone;
	/**
	 * Image count chosen in ChoiceDialogFragment, 1 to 6.
	 */
	private int mTotalImages;
	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		final SharedPreferences prefs = getSharedPreferences("ADS", Context.MODE_PRIVATE);
		
		// The gap must exceed 62000 ms; with no stored "lastad" the default 0 makes the gap the
		// whole current epoch time, so the first launch always requests an ad.
		if(System.currentTimeMillis() - prefs.getLong("lastad", 0) > 62000){
			//show ad
			final InterstitialAd interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adr = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitial.setAdListener(new AdListener() {
				// Shows the interstitial as soon as it finishes loading, with no user action.
				public void onAdLoaded() {
					interstitial.show();
				}

				public void onAdClosed() {
					
				}

			});
			interstitial.loadAd(adr);
			// The timestamp is stored when loading starts, so a load that never completes still
			// resets the 62-second window.
			Editor edit = prefs.edit();
			edit.putLong("lastad", System.currentTimeMillis());
			edit.commit();
		}
		

		
		mContainer = findViewById(R.id.Container);

		mBtnSelectImage = findViewById(R.id.buttonPhotoActivitySelecteImage);
		mBtnDone = findViewById(R.id.buttonPhotoActivityDone);
		mBtnSelectImage.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);

		loader = new ThumbnailLoader(this);

		// Replaces the empty initial list with the persisted paths before the first render.
		array = PreferencesManager.loadArray(PhotoActivity.this);

		fillGallery();

	}

	/**
	 * Rebuilds every tile from scratch, giving each tile its array position i. Paths whose bitmap
	 * decodes to null are skipped, but later tiles keep their true indices: with paths [a, b, c]
	 * and b unreadable, the tiles get ids 0 and 2.
	 */
	private void fillGallery() {
		mContainer.removeAllViews();
		ThumbnailLoader loader = new ThumbnailLoader(this);
		for (int i = 0; i < array.size(); i++) {
			Bitmap bm = loader.getBitmap(array.get(i), 200, 200);
			if (bm != null)
				addImageToGallery(bm, i);
		}
	}

	public void showChoiceDialogue() {
		DialogFragment dialogFragment = new ChoiceDialogFragment();
		Bundle bundle = new Bundle();
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(), "Choice");
	}

	/**
	 * Inflates one tile for the image at array position id; the delete button gets view id id+2000
	 * and the tile id+1000, so position 3 yields 2003 and 1003. The position is also stored as the
	 * delete button's tag, which its click handler parses back.
	 */
	void addImageToGallery(Bitmap bitmap, int id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout icon = (RelativeLayout) inflater.inflate(
				R.layout.layout_item, null);
		final ImageButton delete = icon
				.findViewById(R.id.imageButtonDelete);
		delete.setId(id + 2000);
		delete.setTag(id);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the button at once; the tile itself disappears when fillGallery rebuilds
				// the container below.
				v.setVisibility(View.GONE);
				// Stays -1 if the tag does not parse, in which case nothing is removed.
				int index = -1;

				String id = v.getTag().toString();
				try {
					index = Integer.parseInt(id);
				} catch (Exception e) {
				}
				if (index != -1) {

					boolean success = false;

					// Success means the list shrank by exactly one, e.g. 4 paths before and 3
					// after.
					int previous = array.size();
					array.remove(index);
					if (previous == array.size() + 1)
						success = true;
					Toast.makeText(
							PhotoActivity.this,
							(success ? "Successfully " : " Failed ")
									+ "deleted Item", Toast.LENGTH_SHORT).show();
					// Rebuilding is required because removal shifts later paths down: after
					// deleting position 1 of [a, b, c], c moves to position 1 and its tile must
					// carry tag 1.
					fillGallery();
				}
			}
		});
		icon.setId(id + 1000);
		icon.setTag("tag");
		// Long press only reveals the delete button; deletion itself needs a second tap on it.
		icon.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				delete.setVisibility(View.VISIBLE);
				return true;
			}
		});
		ImageView imgicon = icon
				.findViewById(R.id.imageViewItemIcon);
		imgicon.setImageBitmap(bitmap);
		mContainer.addView(icon);
	}

	@Override
	public void onDialogDoneClick(int choice) {
		// The dialog passes which+1, so the stored count is 1 to 6; the picker then opens for a
		// single image.
		mTotalImages = choice;
		onClickGallaryBtn();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.buttonPhotoActivitySelecteImage:
			// Six paths is the limit: with 0 to 5 saved the picker opens, and at 6 a toast is
			// shown instead.
			if (array.size() < 6) {
				onClickGallaryBtn();
			} else {
				Toast.makeText(this, "You can only add 6 photos Only",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.buttonPhotoActivityDone:
			// Done persists the list off the UI thread and closes the screen; see AsyncTaskRunner.
			new AsyncTaskRunner().execute();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Persisting here means leaving by back keeps additions and deletions just as Done does.
		PreferencesManager.saveArray(PhotoActivity.this, array);
		super.onBackPressed();
	}

	public void onClickGallaryBtn() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);

		// The chooser result comes back to onActivityResult with REQUEST_SELECT_SINGLE_IMAGE.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				REQUEST_SELECT_SINGLE_IMAGE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely.
		if (resultCode == RESULT_OK) {

			Bitmap bitmap;
			Uri currImageURI = null;
			try {
				if (data != null)
					currImageURI = data.getData();

				// Only the two crop request codes yield a bitmap; the picker and camera codes just
				// launch the crop screen and return null, so nothing is saved until the crop
				// result arrives.
				bitmap = onActivityResult(requestCode, currImageURI, data);
				if (bitmap != null) {

					// saveOutput appends the new file's path to array only if the JPEG was
					// written, and the rebuild then shows it.
					saveOutput(bitmap);

					count++;
					fillGallery();
				}
			} catch (Exception e) {
				// Any exception from loading, saving or rebuilding is only printed.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Dispatches one activity result by request code and returns the bitmap to save, or null when
	 * this step only forwards to the crop screen.
	 */
	public Bitmap onActivityResult(int requestCode, Uri currImageURI,
			Intent data) {
		Bitmap bitmap = null;
		switch (requestCode) {

		case REQUEST_SCAN_FROM_CAMERA:

			// Uses temp_img.jpg in the external storage root as the camera image and hands its
			// file path to the crop screen under CROP_REQUEST.
			String filePath = "" + Environment.getExternalStorageDirectory();
			filePath = filePath + File.separator + "temp_img.jpg";
			File file = new File(filePath);
			try {
				currImageURI = Uri.fromFile(file);

				if (currImageURI != null) {
					startCropImageActivity(currImageURI.getPath(), CROP_REQUEST,
							0, data);

				}
			} catch (Exception e) {
				// On an exception the same crop launch is attempted once more.
				startCropImageActivity(currImageURI.getPath(), CROP_REQUEST, 0,
						data);
			}

			break;
		case REQUEST_SELECT_SINGLE_IMAGE:

			// Without a Uri there is nothing to resolve, so the result is dropped.
			if (currImageURI == null) {
				break;
			}
			try {
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column of its first row.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Get the cursor
				Cursor cursor = getContentResolver().query(currImageURI,
						filePathColumn, null, null, null);

				try {
					// Move to first row
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					galleryImageFilePath = cursor.getString(columnIndex);
				} finally {
					// Closed in finally so the cursor is released even when reading the column
					// throws.
					cursor.close();
				}

				// The gallery-specific crop code routes the crop result to the shared crop case
				// below.
				startCropImageActivity(galleryImageFilePath,
						CROP_REQUEST_GALLERY_IMG, 0, data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Both crop codes load the result from temp_img.jpg in the external storage root, not from
		// the returned intent.
		case CROP_REQUEST:
		case CROP_REQUEST_GALLERY_IMG:

			String temppath = "" + Environment.getExternalStorageDirectory();
			temppath = temppath + File.separator + "temp_img.jpg";
			resulPath = temppath;
			bitmap = null;
			if (resulPath != null) {
				bitmap = this.loader.getBitmap(temppath, true);
			}
			break;

		default:
			break;
		}
		return bitmap;
	}

	/**
	 * Launches CropImage for a square crop of the file at path, falling back to the "res" extra
	 * when path is null; the result returns with reqConst. Extras from the incoming intent are
	 * copied first, so the aspect and scale values put afterwards override any entries with the
	 * same keys.
	 */
	public void startCropImageActivity(final String path, int reqConst,
			int res, Intent data) {
		Intent intent = new Intent();
		
		if(data!=null && data.getExtras()!=null)
		{
			intent.putExtras(data.getExtras());
		}
		
		// Equal aspect values request a square 1:1 crop.
		intent.putExtra(EXTRA_ASPECT_X, 1);
		intent.putExtra(EXTRA_ASPECT_Y, 1);

		intent.setClass(PhotoActivity.this, CropImage.class);
		if (path != null) {

			intent.putExtra("image-path", path);
		} else {
			// Every call in this class passes 0 for res.
			intent.putExtra("res", res);
		}

		intent.putExtra(EXTRA_SCALE, true);

		startActivityForResult(intent, reqConst);
	}

	// Write the cropped image to a new JPEG file and remember its path

	private void saveOutput(Bitmap croppedImage) {
		// Output folder under the external storage root, created on first use.
		String filePath = Environment.getExternalStorageDirectory()
				+ "/SampleStudio/LiveWallpaper";

		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// The millisecond timestamp keeps names distinct, giving cube_face_image_<millis>.jpg.
		String filename = "cube_face_image_" + System.currentTimeMillis()
				+ ".jpg";

		String name = filePath + File.separator + filename;

		// The file Uri is written through the content resolver.
		Uri tempSaveUri = Uri.fromFile(new File(name));
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver()
						.openOutputStream(tempSaveUri);
				if (outputStream != null) {
					// JPEG at quality 60; the path is kept only once written.
					if (croppedImage.compress(Bitmap.CompressFormat.JPEG, 60,
							outputStream))
						array.add(name);
				}
			} catch (IOException ex) {
				// On an open failure the error is logged and no path is added.
				Log.e("KM", "Cannot open file: " + tempSaveUri, ex);
			} finally {
				try {
					// Close failures are ignored; the path, if added, already stands.
					outputStream.close();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Saves the paths off the UI thread, waits 4000 ms behind the progress dialog, then returns
	 * RESULT_OK and finishes.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		/**
		 * Stays null unless the sleep throws, in which case it holds the exception message;
		 * onPostExecute does not read it.
		 */
		private String resp;

		@Override
		protected String doInBackground(String... params) {

			// Runs on the background thread; the list is saved before the wait begins.
			PreferencesManager.saveArray(PhotoActivity.this, array);

			try {
				// Fixed 4000 ms pause while the progress dialog stays up.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				resp = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				resp = e.getMessage();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// Guarded so a dialog that is null or no longer showing is left alone.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Reports RESULT_OK to the activity that started this one, then closes it.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot dismiss it during the wait; it
			// is created on the UI thread before doInBackground starts.
			mDialog = ProgressDialog.show(PhotoActivity.this, "Please wait",
					"Applying Changes", true, false);
		}

		@Override
		protected void onProgressUpdate(String... text) {
			// nothing to do here really
		}

	}

	@Override
	public void onPause() {
		// Pauses the banner before the activity pauses; onResume resumes it after super.onResume,
		// mirroring the order.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
