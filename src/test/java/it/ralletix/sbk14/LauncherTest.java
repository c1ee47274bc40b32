/*
 * Checks Launcher's start-up choices with no download server running, so the paths here that
 * download end in the network dialog. installedData writes a downloaded.txt marker, letting a test
 * choose between current data, older data and none. assertSpinningGear recognises the splash and
 * loading popups by their animated gear.
 */
package it.ralletix.sbk14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What Launcher decides at start, with no download server running.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	// Data installed for the given app version, as Installer records it.
	static void installedData(int version) throws IOException
	{
		// The same directory that Launcher takes as assetDir.
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		dir.mkdirs();
		DataOutputStream marker = new DataOutputStream(new FileOutputStream(new File(dir, "downloaded.txt")));
		marker.writeInt(50);
		marker.writeInt(2026);
		// The third int is the one resolveAssetState compares with versionCode; the int and string
		// after it are not read there.
		marker.writeInt(version);
		marker.writeInt(1);
		marker.writeUTF("");
		marker.close();
	}

	static void assertSpinningGear(PopupWindow popup)
	{
		assertTrue(popup.isShowing());
		ImageView gear = (ImageView)popup.getContentView().findViewById(R.id.gear);
		// An animation on the gear shows that the popup is the spinning one.
		assertNotNull(gear.getAnimation());
	}

	@Test
	public void startShowsSplashThenEndsStartupCheck()
	{
		Launcher launcher = RunLauncher.start().get();

		assertEquals(LayoutType.DT_SPLASH_LAYOUT, launcher.layout);
		assertSpinningGear(Launcher.popupWindow);

		// No data and no server: the check chooses a download, which ends in the network dialog.
		AlertDialog dialog = RunLauncher.settle(launcher, null);
		assertEquals(launcher.getString(R.string.dlg_network_error_title), shadowOf(dialog).getMessage());
	}

	@Test
	public void currentDataStartsGameAtOnce() throws IOException
	{
		// Version 1 matches the package version, so the game starts with no dialog.
		installedData(1);
		Launcher launcher = RunLauncher.start().get();

		assertNull(RunLauncher.settle(launcher, null));
		assertEquals(LayoutType.DT_GAME_LAYOUT, launcher.layout);
	}

	@Test
	public void olderDataAsksToPlayOrUpdate() throws IOException
	{
		// Version 0 differs, so the update question shows.
		installedData(0);
		Launcher launcher = RunLauncher.start().get();
		AlertDialog dialog = RunLauncher.settle(launcher, null);
		assertEquals(launcher.getString(R.string.dlg_gamedataupdate_available), shadowOf(dialog).getMessage());

		// The negative button keeps the older data and starts the game.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(RunLauncher.settle(launcher, null));
		assertEquals(LayoutType.DT_GAME_LAYOUT, launcher.layout);

		// A fresh Launcher on the same old data; this time the positive button chooses the update.
		launcher = RunLauncher.start().get();
		RunLauncher.settle(launcher, null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The update downloads; with no server it ends in the network dialog.
		dialog = RunLauncher.settle(launcher, null);
		assertEquals(LayoutType.DT_DOWNLOAD_LAYOUT, launcher.layout);
		assertEquals(launcher.getString(R.string.dlg_network_error_title), shadowOf(dialog).getMessage());
	}

	@Test
	public void noStorageShowsExitDialogAndDownloadsNothing()
	{
		// With an unknown storage state, getExternalFilesDir returns null, so assetDir is null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		Launcher launcher = RunLauncher.start().get();

		// Read without settling, because the dialog is shown during onCreate.
		AlertDialog dialog = RunLauncher.shownDialog();
		assertEquals(launcher.getString(R.string.dlg_no_storage_title), shadowOf(dialog).getMessage());
		assertEquals(launcher.getString(R.string.dlg_no_storage_close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		// The startup check ends by showing the splash again, with no download.
		PopupWindow splash = Launcher.popupWindow;
		// A new popup object means the splash was shown again.
		RunLauncher.runUntil(() -> Launcher.popupWindow != splash, launcher, null);
		assertEquals(LayoutType.DT_SPLASH_LAYOUT, launcher.layout);
		// No download ran, so the wake lock is not held.
		assertFalse(launcher.wakeLock.isHeld());
		// The exit dialog stays up.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void engineShowsLoadingTracksPopup()
	{
		Launcher launcher = RunLauncher.start().get();
		PopupWindow splash = Launcher.popupWindow;

		// Robolectric runs tests on the main thread, so runOnUiThread switches the popup at once,
		// with no looper run.
		launcher.showTracksLayout();

		assertFalse(splash.isShowing());
		assertEquals(LayoutType.DT_LOADING_TRACKS_LAYOUT, launcher.layout);
		assertSpinningGear(Launcher.popupWindow);
	}
}
