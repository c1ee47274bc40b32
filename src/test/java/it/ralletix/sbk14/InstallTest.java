/*
 * Drives full installs. Each test writes zip packs into a temporary folder that a DownloadServer
 * on loopback serves, and starts Launcher through RunLauncher. It then runs the looper until the
 * game starts or a dialog shows, and checks the extracted files, the downloaded.txt version and
 * the requests the server logged. The server is built before each test and stopped after it.
 * downloadEnabled is reset because it is static and would otherwise carry into later tests.
 */
package it.ralletix.sbk14;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import downloadserver.DownloadServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Installs through Launcher and DownloadTask against the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest
{
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	DownloadServer server;

	@Before
	public void startServer() throws IOException
	{
		// A new server for each test, serving this test's folder on the default port.
		server = new DownloadServer(serverFolder.getRoot(), DownloadServer.DEFAULT_PORT);
	}

	@After
	public void stopServer()
	{
		server.stop();
		Launcher.downloadEnabled = true;
	}

	// A pack of the server: a zip holding one entry of 200 bytes.
	byte[] pack(String name, String entry, int fill) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(entry));
		// The entry is 200 bytes of the fill value, so tests check an extracted file's length
		// against 200.
		byte[] data = new byte[200];
		Arrays.fill(data, (byte)fill);
		zip.write(data);
		zip.close();
		// The same bytes are served and returned, so tests can compare the installed archive byte
		// for byte.
		Files.write(new File(serverFolder.getRoot(), name).toPath(), bytes.toByteArray());
		return bytes.toByteArray();
	}

	static File installed(String name)
	{
		// Resolves against Launcher.assetDir, so it is valid only after a Launcher has been
		// created.
		return new File(Launcher.assetDir, name);
	}

	static int markerVersion() throws IOException
	{
		DataInputStream marker = new DataInputStream(new FileInputStream(installed("downloaded.txt")));
		// Skips week and year, as resolveAssetState does.
		marker.readInt();
		marker.readInt();
		int version = marker.readInt();
		marker.close();
		return version;
	}

	// Installs data0.zip alone, as the update button does but with a one-pack plan.
	static void downloadOnePack(Launcher launcher)
	{
		// Shows the download layout, then swaps in a plan that holds data0.zip only.
		launcher.showDownloadLayout();
		Launcher.assetList.clear();
		Launcher.assetList.add("data0.zip", Launcher.buildUrl(Launcher.nativeGetGameName(), "download") + "&pack=data0.zip");
		new DownloadTask(launcher).execute();
		// Null means no dialog: the run ended in the game layout.
		assertEquals(null, RunLauncher.settle(launcher, null));
	}

	@Test
	public void firstStartInstallsSplitPacksAndStartsGame() throws IOException
	{
		pack("data0.zip", "a.bin", 1);
		pack("data1.zip", "b.bin", 2);
		ByteArrayOutputStream shown = new ByteArrayOutputStream();

		Launcher launcher = RunLauncher.start().get();
		// Prints each changed layout line into shown, for the check below.
		RunLauncher.runUntil(() -> launcher.layout == LayoutType.DT_GAME_LAYOUT, launcher, new PrintStream(shown, true));

		assertTrue(shown.toString().contains("layout: DT_DOWNLOAD_LAYOUT, status: " + launcher.getString(R.string.downloading0) + ", percentage: 0%"));
		assertEquals(200, installed("a.bin").length());
		assertEquals(200, installed("b.bin").length());
		// 1 is the version that currentDataStartsGameAtOnce in LauncherTest treats as current.
		assertEquals(1, markerVersion());
		// A split install removes the archives and the zip_infos size records once they are
		// extracted.
		for (String gone : new String[] { "data0.zip", "data1.zip", "zip_infos_0.bin", "zip_infos_1.bin" })
		{
			assertFalse(gone, installed(gone).exists());
		}
		assertEquals(AssetsState.DT_ASSETS_INSTALLED, Launcher.assetsState);
	}

	@Test
	public void onePackIsKeptAsDataZipAndCurrentPackIsNotFetchedAgain() throws IOException
	{
		byte[] data0 = pack("data0.zip", "a.bin", 1);
		pack("data1.zip", "b.bin", 2);
		Launcher launcher = RunLauncher.start().get();
		RunLauncher.settle(launcher, null);

		downloadOnePack(launcher);
		// With one pack, the archive is kept whole under the name data.zip.
		assertArrayEquals(data0, Files.readAllBytes(installed("data.zip").toPath()));
		assertEquals(1, markerVersion());
		assertEquals(LayoutType.DT_GAME_LAYOUT, launcher.layout);

		server.requests.clear();
		downloadOnePack(launcher);
		// The second run only asks for sizes; data0.zip matches, so it is not fetched.
		assertEquals(1, server.requests.size());
		assertTrue(server.requests.get(0).contains("request=downloadSizeList"));

		// The server's pack changes size: it is fetched again, whole.
		Files.write(new File(serverFolder.getRoot(), "data0.zip").toPath(), new byte[data0.length + 10]);
		server.requests.clear();
		downloadOnePack(launcher);
		// Request 0 asks for sizes; request 1 fetches the changed pack from its start, with no
		// from offset.
		assertTrue(server.requests.get(1).endsWith("&pack=data0.zip"));
		assertEquals(data0.length + 10, installed("data.zip").length());
	}

	@Test
	public void partlyDownloadedPackResumesAndCompletePackIsKept() throws IOException
	{
		byte[] data0 = pack("data0.zip", "a.bin", 1);
		byte[] data1 = pack("data1.zip", "b.bin", 2);
		Launcher launcher = RunLauncher.start().get();
		// No install has made the directory yet.
		new File(Launcher.assetDir).mkdirs();
		// A previous try left data0.zip whole and data1.zip cut short, with their size records.
		Files.write(installed("data0.zip").toPath(), data0);
		Files.write(installed("data1.zip").toPath(), Arrays.copyOf(data1, 50));
		// Both records give the full pack sizes, so data1.zip at 50 bytes on disk reads as
		// partial.
		writeInfo(0, data0.length);
		writeInfo(1, data1.length);

		RunLauncher.settle(launcher, null);

		assertEquals(LayoutType.DT_GAME_LAYOUT, launcher.layout);
		// One size request, then data1.zip resumed from byte 50, its length on disk; data0.zip is
		// not fetched.
		assertEquals(2, server.requests.size());
		assertTrue(server.requests.get(1).endsWith("&pack=data1.zip&from=50"));
		assertEquals(200, installed("a.bin").length());
		assertEquals(200, installed("b.bin").length());
	}

	@Test
	public void dataInstalledWhilePausedStartsGameOnResume() throws IOException
	{
		pack("data0.zip", "a.bin", 1);
		pack("data1.zip", "b.bin", 2);
		ActivityController<Launcher> controller = RunLauncher.start();
		Launcher launcher = controller.get();
		RunLauncher.runUntil(() -> launcher.layout == LayoutType.DT_DOWNLOAD_LAYOUT, launcher, null);

		// Paused while the download runs.
		controller.pause();
		// The download ends while paused: the wake lock is released, the game waits.
		RunLauncher.runUntil(() -> !launcher.wakeLock.isHeld(), launcher, null);
		assertEquals(LayoutType.DT_DOWNLOAD_LAYOUT, launcher.layout);

		controller.resume();
		// onResume finds installed data under the download layout and starts the game at once,
		// with no looper run.
		assertEquals(LayoutType.DT_GAME_LAYOUT, launcher.layout);
	}

	@Test
	public void withDownloadsOffThePlanComesFromFetchDownloadInfo() throws IOException
	{
		pack("data0.zip", "a.bin", 1);
		pack("data1.zip", "b.bin", 2);
		Launcher.downloadEnabled = false;
		Launcher launcher = RunLauncher.start().get();

		// With downloads off, no size list is asked for, yet the packs from the packs resource
		// still install.
		assertEquals(null, RunLauncher.settle(launcher, null));
		assertEquals(200, installed("b.bin").length());
		for (String request : server.requests)
		{
			assertFalse(request, request.contains("downloadSizeList"));
		}
	}

	@Test
	public void networkErrorOffersRetryWhichDownloadsAgain() throws IOException
	{
		// The server lacks the packs: their sizes can't be had.
		Launcher launcher = RunLauncher.start().get();
		AlertDialog dialog = RunLauncher.settle(launcher, null);
		assertEquals(launcher.getString(R.string.dlg_network_error_title), shadowOf(dialog).getMessage());

		pack("data0.zip", "a.bin", 1);
		pack("data1.zip", "b.bin", 2);
		// The packs exist now, so the retry succeeds.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(null, RunLauncher.settle(launcher, null));
		assertEquals(200, installed("b.bin").length());
	}

	@Test
	public void installThatCantBeWrittenShowsStorageDialog() throws IOException
	{
		// An entry whose path leaves the data directory makes the install fail.
		pack("data0.zip", "../outside.bin", 1);
		pack("data1.zip", "b.bin", 2);
		Launcher launcher = RunLauncher.start().get();

		AlertDialog dialog = RunLauncher.settle(launcher, null);
		assertEquals(launcher.getString(R.string.dlg_no_storage_title), shadowOf(dialog).getMessage());
		// Nothing is recorded as installed, and nothing lands outside the directory.
		assertFalse(installed("downloaded.txt").exists());
		assertFalse(installed("../outside.bin").exists());
	}

	static void writeInfo(int index, long size) throws IOException
	{
		// Writes the given size twice, as big-endian longs, to zip_infos_<index>.bin.
		DataOutputStream info = new DataOutputStream(new FileOutputStream(installed("zip_infos_" + index + ".bin")));
		info.writeLong(size);
		info.writeLong(size);
		info.close();
	}
}
