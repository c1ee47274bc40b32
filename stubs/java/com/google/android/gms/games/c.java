// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
// Games: its API, its scope, achievements (g) and leaderboards (j).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class c
{
	public static final Api c = new Api();
	public static final Scope b = new Scope();
	public static final Achievements g = new Achievements();
	public static final Leaderboards j = new Leaderboards();
}
