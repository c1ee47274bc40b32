/*
 * Handler that redraws the load popup's status text, percent text and progress bar from the
 * DownloadTask's fields each time it handles a message.
 */
package it.ralletix.sbk14;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ProgressHandler extends Handler
{
	final DownloadTask task;
	
	ProgressHandler(DownloadTask task)
	{
		this.task = task;
	}
	
	@Override
    public void handleMessage(Message msg)
	{
        super.handleMessage(msg);
        
        TextView statusView = Launcher.popupWindow.getContentView().findViewById(R.id.status);
        // Each view lookup is null-checked, so a layout lacking one of these views still updates
        // the others.
        if(statusView != null)
        {
        	statusView.setText(task.statusText);
        }
        
        TextView percentageView = Launcher.popupWindow.getContentView().findViewById(R.id.percentage);
        if(percentageView != null)
        {
        	percentageView.setText(task.percentText);
        }
        
        // repost after 100ms
        task.progressHandler.sendEmptyMessageDelayed(0, 100);
        
        // The bar reads the installer's progress directly, while the texts show the values last
        // stored by onProgressChanged.
        ProgressBar progress = Launcher.popupWindow.getContentView().findViewById(R.id.progressBar);
        if(progress != null)
        {
        	progress.setProgress(task.downloader.getProgress());
        }
    }
}
