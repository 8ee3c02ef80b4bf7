/*
 * Checks that launching PreferencesActivity only forwards: during setup it must start
 * PhotoActivity by explicit class and finish itself.
 */
package com.km.photocube.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	@Test
	public void launchOpensPhotoActivityAndFinishes() {
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		// getComponent is set only for an explicit intent, so an implicit one fails this line.
		assertEquals(PhotoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
