package albetra.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host starts App and MainActivity, and the main screen shows the avatar and both lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
	@Test
	public void theMainScreenShowsTheComposedAvatarTheLayerStripAndThePartsGrid() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work MainActivity posts to the main looper during setup, so the avatar and both
		// lists exist before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(App.imageItems.size() > 1);
		assertEquals(View.VISIBLE, activity.mainView.getVisibility());
		Bitmap avatar = ((BitmapDrawable) activity.mainImage.getDrawable()).getBitmap();
		// The composed avatar is as wide as the screen.
		assertEquals(MainActivity.screenWidth, avatar.getWidth());
		assertEquals(App.imageItems.size(), activity.masterRecycler.getAdapter().getItemCount());
		assertTrue(activity.masterRecycler.getChildCount() > 0);
		// Layer 1's cells: delete, color, image background, then its parts.
		assertEquals(3 + App.imageItems.get(0).items.size(), activity.slaveRecycler.getAdapter().getItemCount());
		// More than three laid-out children means at least one part cell is on screen past the
		// three fixed cells.
		assertTrue(activity.slaveRecycler.getChildCount() > 3);
	}
}
