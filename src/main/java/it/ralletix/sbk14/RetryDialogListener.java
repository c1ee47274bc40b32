package it.ralletix.sbk14;

import android.content.DialogInterface;

/**
 * Retry button handler for the network error dialog: clears Launcher.lastActivity, calls
 * Launcher.doKeepOn and starts a new download on the current Launcher instance.
 */
final class RetryDialogListener implements android.content.DialogInterface.OnClickListener
{
	final DownloadTask task;
	
	RetryDialogListener(DownloadTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Launcher.lastActivity = null;
		Launcher.doKeepOn();
		Launcher.startDownload(Launcher.instance);
	}
}
