/*
 * Loads the native engine and records itself, its asset manager and its storage directory in
 * static fields that other classes read. It then shows the splash and runs UpdateCheckTask.
 * resolveAssetState decides from the downloaded.txt marker whether to do nothing, download, ask
 * about an update or start the game. A download first refills the shared plan from the packs
 * resource. notifyInstallFinished only flags the data installed, and onResume starts the game if
 * the splash or download layout is still up. Layouts switch by dismissing the current popup and
 * posting a runnable to the UI thread.
 */
package it.ralletix.sbk14;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.android.vending.expansion.downloader.IStub;

import it.ralletix.sbk14.assets.DownloadPlan;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * The activity the host starts: it checks the game data, downloads and installs it when needed,
 * then hands over to the native engine.
 */
public class Launcher extends Activity
{
	static
	{
		// Must be loaded before any native method below is called; if the library is missing,
		// class initialisation fails.
		System.loadLibrary("engine");
	}

	/**
	 * Set in onCreate; the static helpers below dereference it, so they need onCreate to have run
	 * first.
	 */
	static Launcher instance = null;
	static AssetManager assetManager = null;
	// The app's external files directory; null when there is no storage.
	static String assetDir = null;
	static DownloadPlan assetList = new DownloadPlan();
	static PopupWindow popupWindow = null;
	static Activity lastActivity = null;
	public static boolean downloadEnabled = true;
	static IStub assetDownloader = null;
	/**
	 * Becomes installed only through notifyInstallFinished or a matching marker in
	 * resolveAssetState; onResume reads it.
	 */
	static AssetsState assetsState = AssetsState.DT_ASSETS_NOT_INSTALLED;

	ResolutionMode resolution = ResolutionMode.DT_HIGH_RES;
	PowerManager.WakeLock wakeLock;
	LayoutType layout = LayoutType.DT_NO_LAYOUT;
	private boolean resumedState = false;

	public static native boolean nativeCppTargetIsDistribution();
	public static native String nativeGetGameName();
	native boolean nativeIsGLViewCreated();

	public static Launcher getInstance()
	{
		return instance;
	}

	public static AssetManager getAssetManager()
	{
		return assetManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;
		assetManager = getAssets();

		File dir = getExternalFilesDir(null);
		assetDir = (dir != null) ? dir.getAbsolutePath() : null;

		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A partial lock tagged for downloads; it is created here but not acquired.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "launcher:download");

		GooglePlayGamesManager.init(this);
		showSplash();

		// Without storage the exit dialog shows, yet the startup check below still runs, and
		// resolveAssetState then returns DT_DO_NOTHING.
		if (assetDir == null)
		{
			lastActivity = this;
			AlertDialog.Builder alertBld = new AlertDialog.Builder(this);
			alertBld.setIcon(android.R.drawable.ic_dialog_alert);
			alertBld.setTitle(R.string.app_name);
			alertBld.setMessage(R.string.dlg_no_storage_title);
			alertBld.setNegativeButton(R.string.dlg_no_storage_close, new ExitLauncherListener(this));
			alertBld.show();
		}

		new UpdateCheckTask(this).execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumedState = true;

		// Data installed while paused: the game starts now.
		if ((assetsState == AssetsState.DT_ASSETS_INSTALLED)
			&& ((layout == LayoutType.DT_SPLASH_LAYOUT) || (layout == LayoutType.DT_DOWNLOAD_LAYOUT)))
		{
			initGame();
		}
	}

	@Override
	protected void onPause()
	{
		resumedState = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GooglePlayGamesManager.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	boolean isResumedState()
	{
		return resumedState;
	}

	void onLoadingStartupFinished()
	{
		AdManager.loadAd(this);
		GooglePlayGamesManager.connect(false);
	}

	public static String buildUrl(String game, String request)
	{
		// Only the game name is encoded; request is appended as given. For example, game X with
		// request download gives the server_url string followed by ?game=X&request=download.
		return instance.getString(R.string.server_url) + "?game=" + URLEncoder.encode(game) + "&request=" + request;
	}

	public static void fetchDownloadInfo()
	{
		String[] packs = instance.getResources().getStringArray(R.array.packs);
		// Each pack name is encoded onto this prefix, so pack data0.zip yields
		// ...&request=download&pack=data0.zip.
		String url = buildUrl(nativeGetGameName(), "download") + "&pack=";

		// Cleared first so that repeated calls don't duplicate entries.
		assetList.clear();

		for (int p = 0; p < packs.length; p++)
		{
			assetList.add(packs[p], url + URLEncoder.encode(packs[p]));
		}
	}

	static void startDownload(Launcher launcher)
	{
		// A split install clears the plan, so it is filled again before each download.
		fetchDownloadInfo();
		new DownloadTask(launcher).execute();
	}

	public static void notifyInstallFinished()
	{
		// Only records the state; onResume is where this class acts on it.
		assetsState = AssetsState.DT_ASSETS_INSTALLED;
	}

	private static void dismissPopup()
	{
		// popupWindow itself is not cleared here.
		if (popupWindow != null)
		{
			popupWindow.dismiss();
		}
	}

	void showSplash()
	{
		dismissPopup();
		runOnUiThread(new ShowLoadPopupRunnable(this));
	}

	void showDownloadLayout()
	{
		dismissPopup();
		runOnUiThread(new ShowMainPopupRunnable(this));
	}

	// Called by the engine while it loads the tracks.
	public void showTracksLayout()
	{
		dismissPopup();
		runOnUiThread(new ShowTracksPopupRunnable(this));
	}

	void initGame()
	{
		dismissPopup();
		// No new popup is shown for the game layout.
		layout = LayoutType.DT_GAME_LAYOUT;
	}

	static void doKeepOn()
	{
		instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Not getDeviceId(): Context has an instance getDeviceId() since API 34.
	public static String getAndroidId()
	{
		// ANDROID_ID can be null; callers then get an empty string.
		String id = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);

		return (id != null) ? id : "";
	}

	LaunchState resolveAssetState()
	{
		if (assetDir == null)
		{
			return LaunchState.DT_DO_NOTHING;
		}

		try
		{
			// The marker holds big-endian ints: week, year, then the data version; anything after
			// them is ignored. A missing or short file throws, which leads to a download.
			DataInputStream marker = new DataInputStream(new FileInputStream(assetDir + "/downloaded.txt"));
			marker.readInt(); // week
			marker.readInt(); // year
			int version = marker.readInt();
			marker.close();

			// Any difference, older or newer, asks about updating; for example, marker version 0
			// against versionCode 1.
			if (version != getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)
			{
				return LaunchState.DT_SHOW_UPDATE_DIALOG;
			}
		}
		catch (IOException | PackageManager.NameNotFoundException e)
		{
			return LaunchState.DT_DOWNLOAD_ASSET;
		}

		// Reached only when the versions match.
		assetsState = AssetsState.DT_ASSETS_INSTALLED;

		return LaunchState.DT_INIT_GAME;
	}
}
