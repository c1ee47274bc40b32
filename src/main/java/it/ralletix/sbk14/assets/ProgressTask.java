/*
 * AsyncTask base whose background work is doWork, which returns 1 unless overridden; Installer
 * calls onProgressChanged whenever a percentage changes.
 */
package it.ralletix.sbk14.assets;

import android.os.AsyncTask;

public abstract class ProgressTask extends AsyncTask<Void, Void, Integer> {

	//Public Methods
	public abstract void onProgressChanged();
	
	//Overridable Methods
	protected Integer doWork(Void... arg0) { return 1; }
	
	//AsyncTask Methods
	@Override
	protected Integer doInBackground(Void... arg0)
	{
		return doWork(arg0);
	}
}
