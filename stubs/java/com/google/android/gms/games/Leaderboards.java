// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.j;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Leaderboards
{
	public final Map<String, Long> scores = new LinkedHashMap<String, Long>();

	public Intent a(j client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public void a(j client, String leaderboardId, long score)
	{
		if (!client.d())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		scores.put(leaderboardId, score);
	}
}
