package com.km.photocube.wallpaper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog offering an image count from 1 to 6. The host activity must implement
 * ChooserDialogListener.
 */
public class ChoiceDialogFragment extends DialogFragment {
	ChooserDialogListener mListener;

	public interface ChooserDialogListener {
		public void onDialogDoneClick(int choice);
	}

	public ChoiceDialogFragment() {
	}

	/**
	 * The cast fails when the fragment is attached, not on the first click, if the host lacks the
	 * listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Keep the ChooserDialogListener so we can send events to the
			// host
			mListener = (ChooserDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement ChooserDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String[] list = { "Single Image", "2 Images", "3 Images", "4 Images",
				"5 Images", "6 Images" };

		builder.setTitle("Choose Image Count");

		builder.setItems(list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				// which is zero-based, so "Single Image" reports 1 and "6 Images" reports 6.
				mListener.onDialogDoneClick(which + 1);
				dialog.dismiss();
			}
		});

		return builder.create();

	}
}
