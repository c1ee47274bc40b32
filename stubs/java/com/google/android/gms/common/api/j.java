// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
// The API client: b() connects, d() tells whether it is connected.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

public final class j
{
	// Set only by a test's own call: the next connect fails with this result.
	public static com.google.android.gms.common.a failNextConnect = null;

	final List<l> callbacks = new ArrayList<l>();
	final List<m> failureListeners = new ArrayList<m>();
	private boolean connected = false;

	/**
	 * Connects and calls every callback before returning, with a null Bundle, while Play services
	 * connects asynchronously and reports later.
	 */
	public void b()
	{
		com.google.android.gms.common.a failure = failNextConnect;
		if (failure != null)
		{
			failNextConnect = null;
			for (m listener : failureListeners)
			{
				listener.a(failure);
			}
			return;
		}
		connected = true;
		for (l callback : callbacks)
		{
			callback.a((android.os.Bundle) null);
		}
	}

	public boolean d()
	{
		return connected;
	}
}
