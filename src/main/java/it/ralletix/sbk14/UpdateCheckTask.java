/*
 * Runs the asset check off the main thread and acts on its result on the main thread. onPreExecute
 * sets state to DT_DO_NOTHING, doInBackground replaces it with the result of resolveAssetState,
 * and onPostExecute starts the game, offers an update dialog, starts a download, or falls back to
 * the existing downloader or the splash screen. Every path ends with onLoadingStartupFinished.
 */
package it.ralletix.sbk14;

import android.app.AlertDialog;
import android.os.AsyncTask;

final class UpdateCheckTask extends AsyncTask
{
	private LaunchState state;
	final Launcher launcher;
	
	UpdateCheckTask(Launcher launcher)
	{
		this.launcher = launcher;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		state = Launcher.instance.resolveAssetState();

		// onPostExecute ignores this return value; the outcome travels through state.
		return 1;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Default before the background check; doInBackground replaces it with the check's result.
		state = LaunchState.DT_DO_NOTHING;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		if (state == LaunchState.DT_INIT_GAME)
		{
			if (Launcher.instance.isResumedState() == true)
			{
				Launcher.instance.initGame();
			}
		} else 
        	if(state == LaunchState.DT_SHOW_UPDATE_DIALOG)
        	{
				AlertDialog.Builder alertBld = new AlertDialog.Builder(launcher);
				alertBld.setIcon(android.R.drawable.ic_dialog_alert);	
				alertBld.setTitle(R.string.app_name);
				alertBld.setMessage(R.string.dlg_gamedataupdate_available);
				alertBld.setNegativeButton(R.string.dlg_gamedataupdate_to_game, new PlayWithoutUpdateListener(this));
				alertBld.setPositiveButton(R.string.dlg_gamedataupdate_do_update, new StartUpdateListener(this));
				// The splash is shown behind the dialog; the chosen button then either starts the
				// game or starts the download.
				launcher.showSplash();
				alertBld.show();
        	}else
        		if(state == LaunchState.DT_DOWNLOAD_ASSET)
        		{
        			if (Launcher.instance.isResumedState() == true)
        			{
        				launcher.showDownloadLayout();
        				launcher.layout = LayoutType.DT_DOWNLOAD_LAYOUT;
        				Launcher.startDownload(Launcher.instance);
        			}
        		} else
        		{
        			// DT_DO_NOTHING lands here: an existing downloader gets the download layout
        			// and a call to its a(); without one only the splash is shown.
        			if ( Launcher.assetDownloader != null )
        			{
        				launcher.showDownloadLayout();
        				launcher.layout = LayoutType.DT_DOWNLOAD_LAYOUT;
        				Launcher.assetDownloader.a();
        			}
        			else
        			{
        				launcher.showSplash();
        			}
        		}
        	
        	launcher.onLoadingStartupFinished();
	}
}
