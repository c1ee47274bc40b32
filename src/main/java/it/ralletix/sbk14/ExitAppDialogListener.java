package it.ralletix.sbk14;

import android.content.DialogInterface;

/**
 * Dialog button handler that clears Launcher.lastActivity, finishes the current Launcher instance
 * and then ends the whole process with System.exit(0).
 */
final class ExitAppDialogListener implements android.content.DialogInterface.OnClickListener
{
	final DownloadTask task;
	
	ExitAppDialogListener(DownloadTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Launcher.lastActivity = null;
		Launcher.instance.finish();
		System.exit(0);
	}
}
