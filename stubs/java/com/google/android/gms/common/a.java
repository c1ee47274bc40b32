// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
// A failed connection; a() tells whether it has a resolution screen, a(activity, code) starts it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class a
{
	private final int errorCode;
	private final Intent resolution;

	public a(int errorCode, Intent resolution)
	{
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean a()
	{
		return resolution != null;
	}

	public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		// Starts the Intent directly with startActivityForResult; Play services' ConnectionResult
		// holds a PendingIntent and starts it through startIntentSenderForResult.
		activity.startActivityForResult(resolution, requestCode);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
