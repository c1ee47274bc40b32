package it.ralletix.sbk14;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Expansion-file DownloaderService subclass that supplies three fixed values through its
 * overrides: a key string from h, the salt array from i, and the class name of GoogleAlarmReceiver
 * from j.
 */
public class DownloaderGoogle extends DownloaderService 
{
	// application specific salt
	public static final byte[] salt = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

	@Override public final String h() 
	{
		return "YOUR_BASE64_PUBLIC_KEY";
	}

	@Override public final byte[] i()
	{
		return salt;
	}
	
	@Override public final String j() 
    {
    	return GoogleAlarmReceiver.class.getName(); 
    }
}
