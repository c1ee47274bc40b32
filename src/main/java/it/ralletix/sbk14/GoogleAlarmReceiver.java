package it.ralletix.sbk14;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Broadcast receiver that passes each received intent and its context to the static
 * DownloaderService.a call along with the DownloaderGoogle class; a NameNotFoundException is only
 * printed.
 */
public class GoogleAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloaderService.a(context, intent, DownloaderGoogle.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
