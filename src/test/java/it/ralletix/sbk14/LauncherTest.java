package it.ralletix.sbk14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Test
	public void startShowsSplashThenEndsStartupCheck()
	{
		Launcher launcher = RunLauncher.start();

		assertEquals(LayoutType.DT_SPLASH_LAYOUT, launcher.layout);
		assertTrue(Launcher.popupWindow.isShowing());
		ImageView gear = (ImageView)Launcher.popupWindow.getContentView().findViewById(R.id.gear);
		assertNotNull(gear.getAnimation());

		// No data and no server: the check chooses a download, which ends in the network dialog.
		AlertDialog dialog = RunLauncher.settle(launcher, null);
		assertEquals(launcher.getString(R.string.dlg_network_error_title), shadowOf(dialog).getMessage());
	}
}
