// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
// The API client builder.
package com.google.android.gms.common.api;

import android.content.Context;

public final class k
{
	private final j client = new j();

	public k(Context context)
	{
	}

	public k a(l callbacks)
	{
		client.callbacks.add(callbacks);
		return this;
	}

	public k a(m failureListener)
	{
		client.failureListeners.add(failureListener);
		return this;
	}

	/**
	 * Api and Scope are ignored here, while Play services uses them to choose what the client
	 * connects to.
	 */
	public k a(Api api)
	{
		return this;
	}

	public k a(Scope scope)
	{
		return this;
	}

	public j a()
	{
		return client;
	}
}
