// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.j;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Achievements
{
	public final Set<String> unlocked = new LinkedHashSet<String>();

	public void a(j client, String achievementId)
	{
		if (!client.d())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		unlocked.add(achievementId);
	}

	public Intent a(j client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
