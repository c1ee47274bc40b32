// Stand-in for the expansion-file downloader library (not served by any registry): its licence
// check always refuses, so the service stops at once and downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

public abstract class DownloaderService extends Service
{
	// The licence key, the salt and the name of the alarm receiver class.
	public abstract String h();
	public abstract byte[] i();
	public abstract String j();

	// Starts the download service; an unknown package is reported as the library does.
	public static void a(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException
	{
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		// Always starts it; the library starts it only when files are missing.
		context.startService(new Intent(context, serviceClass));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The licence server is not reached: the check refuses, so nothing is downloaded.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
