package it.ralletix.sbk14;

import android.content.DialogInterface;

/**
 * Update-accept button handler: switches the task's Launcher to the download layout, records that
 * layout type and starts the download on the current Launcher instance.
 */
final class StartUpdateListener implements android.content.DialogInterface.OnClickListener
{
	final UpdateCheckTask task;
	
	StartUpdateListener(UpdateCheckTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		task.launcher.showDownloadLayout();
		task.launcher.layout = LayoutType.DT_DOWNLOAD_LAYOUT;
		Launcher.startDownload(Launcher.instance);
	}
}
