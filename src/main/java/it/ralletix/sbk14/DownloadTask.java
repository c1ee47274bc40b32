/*
 * Runs the asset install as a background ProgressTask while keeping the device awake and the load
 * popup current. onPreExecute takes the wake lock, resets the bar and starts a ProgressHandler
 * redraw loop. doWork hands the task to the Installer, which reports back through
 * onProgressChanged. onPostExecute either starts the game or shows an error dialog, then stops the
 * loop and releases the lock. statusText and percentText are the state shared with
 * ProgressHandler.
 */
package it.ralletix.sbk14;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.ProgressBar;

import it.ralletix.sbk14.assets.InstallResult;
import it.ralletix.sbk14.assets.InstallStep;
import it.ralletix.sbk14.assets.Installer;
import it.ralletix.sbk14.assets.ProgressTask;

final class DownloadTask extends ProgressTask
{
	final Launcher launcher;
	// set up in the constructor, once launcher is known
	Installer downloader;
	String statusText;
	
	String percentText = "0%";
	Handler progressHandler = null;
	
	/**
	 * Captured at construction so the wake lock is only released if the same Launcher instance is
	 * still current when the task ends.
	 */
	Launcher originalLauncher = Launcher.instance;
	
	DownloadTask(Launcher launcher)
	{
		super();
		this.launcher = launcher;
		downloader = new Installer(Launcher.assetDir, Launcher.assetList, launcher.resolution);
		statusText = launcher.getString(R.string.downloading0);
	}
	
	@Override
	protected Integer doWork(Void... params)
	{
		// The task is passed to the installer so progress can come back through onProgressChanged.
		downloader.install(this);
		
		return super.doWork(params);
	}
	
	@Override
	protected void onPreExecute()
	{
		launcher.wakeLock.acquire();
		
		downloader.setTask(this);
	
		ProgressBar progress = Launcher.popupWindow.getContentView().findViewById(R.id.progressBar);
		
		if (progress != null)
		{
			progress.setMax(100);
			progress.setProgress(0);
		}

		// This first message starts a cycle that ProgressHandler re-posts every 100 ms until
		// onPostExecute removes it.
		progressHandler = new ProgressHandler(this);
        progressHandler.sendEmptyMessage(0);
        
		super.onPreExecute();
	}
	
	
	@Override
	protected void onPostExecute(Integer result)
	{
		// Only DT_OK starts the game; DT_STORAGE_ERROR offers just an exit button, and any other
		// result offers quit or retry.
		if (InstallResult.DT_OK == downloader.getResult())
		{
			Launcher.doKeepOn();

			if (Launcher.instance.isResumedState())
			{
				Launcher.instance.initGame();
			}
		}
		else
		{
			ProgressBar progress = Launcher.popupWindow.getContentView().findViewById(R.id.progressBar);
			
			if (progress != null)
			{
				progress.setProgress(0);
			}
			
			if (InstallResult.DT_STORAGE_ERROR == downloader.getResult())
			{
				Launcher.lastActivity = launcher;
				AlertDialog.Builder alertBld = new AlertDialog.Builder(Launcher.lastActivity);
				alertBld.setIcon(android.R.drawable.ic_dialog_alert);	
				alertBld.setTitle(R.string.app_name);
				alertBld.setMessage(R.string.dlg_no_storage_title);
				alertBld.setNegativeButton(R.string.dlg_no_storage_close, new ExitAppDialogListener(this));
				alertBld.show();
			}
			else
			{
				Launcher.lastActivity = launcher;
				AlertDialog.Builder alertBld = new AlertDialog.Builder(Launcher.lastActivity);
				alertBld.setIcon(android.R.drawable.ic_dialog_alert);	
				alertBld.setTitle(R.string.app_name);
				alertBld.setMessage(R.string.dlg_network_error_title);
				alertBld.setNegativeButton(R.string.dlg_network_error_close, new QuitAppDialogListener(this));
				alertBld.setPositiveButton(R.string.dlg_network_error_retry, new RetryDialogListener(this));
				alertBld.show();
			}
		}
		
		// Stops the repeating redraw message begun in onPreExecute.
		progressHandler.removeMessages(0);

		if (originalLauncher == Launcher.instance)
		{
			Launcher.instance.wakeLock.release();
		}

		super.onPostExecute(result);
	}
	
	@Override
	public void onProgressChanged()
	{
		int progress = downloader.getProgress();
		
		ProgressBar progressBar = Launcher.popupWindow.getContentView().findViewById(R.id.progressBar);
		
		if (progressBar != null)
		{
			progressBar.setProgress(progress);
		}

		// Example: a progress of 42 gives the text 42%, shown on the next ProgressHandler tick.
		percentText = progress + "%";
		
		if (downloader.getStep() == InstallStep.DT_UNZIP)
		{
			statusText = launcher.getString(R.string.installing);
		}
	}
}
