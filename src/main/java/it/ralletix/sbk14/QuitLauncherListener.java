package it.ralletix.sbk14;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the Launcher given at construction and ends the process at
 * once with System.exit(0).
 */
final class QuitLauncherListener implements android.content.DialogInterface.OnClickListener
{
	final Launcher launcher;
	
	QuitLauncherListener(Launcher launcher)
	{
		this.launcher = launcher;
	}
	
	                  
	@Override public void onClick(DialogInterface dialog, int which)
	{
		launcher.finish();
		System.exit(0);
	}
}
