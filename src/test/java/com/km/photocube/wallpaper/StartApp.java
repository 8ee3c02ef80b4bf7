/*
 * Walks the app as a user would start it. It resolves the launcher activity from the manifest,
 * builds each activity through its full start-up and prints its content view tree. Then it takes
 * the next intent that activity started and repeats until one starts nothing. Only the first
 * intent each activity started is followed.
 */
package com.km.photocube.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as the launcher would, follows each
 * activity it starts and prints every screen's views. Run by mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Limited to this package so resolveActivity picks the app's own launcher entry.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		while (intent != null) {
			// The first intent has no component and uses the resolved class name; any intent
			// without a component falls back to that same name.
			Class<? extends Activity> type = Class.forName(intent.getComponent() == null ? info.name
					: intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start and resume, so whatever onCreate does, such as starting
			// another activity and finishing, has happened before the print.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
			// This takes the intent off the queue; null ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view, String indent) {
		// Views without an id, which have a negative id, print none.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.isShown() ? " shown" : " hidden"));
		// Children print depth first, two spaces deeper per level.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
