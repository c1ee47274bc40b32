/*
 * Dialog button handler that skips the offered update and starts the game directly, but only while
 * the current Launcher is resumed.
 */
package it.ralletix.sbk14;

import android.content.DialogInterface;

final class PlayWithoutUpdateListener implements android.content.DialogInterface.OnClickListener
{
	final UpdateCheckTask task;
	
	PlayWithoutUpdateListener(UpdateCheckTask task)
	{
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (Launcher.instance.isResumedState() == true)
		{
			Launcher.instance.initGame();
		}
	}
}
