// Stand-in for the expansion-file downloader library (not served by any registry): its licence
// check always refuses, so the service stops at once and downloads nothing.
// The client stub type that connects an activity to the download service.
package com.google.android.vending.expansion.downloader;

public interface IStub
{
	void a();
}
