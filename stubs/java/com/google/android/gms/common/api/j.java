// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
// The API client: b() connects, d() tells whether it is connected.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

public final class j
{
	final List<l> callbacks = new ArrayList<l>();
	private boolean connected = false;

	public void b()
	{
		connected = true;
		for (l callback : new ArrayList<l>(callbacks))
		{
			callback.a((android.os.Bundle) null);
		}
	}

	public boolean d()
	{
		return connected;
	}
}
