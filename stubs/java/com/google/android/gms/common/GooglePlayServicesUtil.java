// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		// Always 0, the success code, on any device, while Play services checks what is installed.
		return 0;
	}

	public static String getErrorString(int errorCode)
	{
		return (errorCode == 0) ? "SUCCESS" : "ERROR " + errorCode;
	}
}
