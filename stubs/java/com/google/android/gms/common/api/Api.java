// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
package com.google.android.gms.common.api;

public final class Api
{
}
