// Stand-in for Google Play services (Play Games sign-in; not served by any registry), under the
// names the game code uses: services are available, connect connects and calls back, unlocks and
// scores are kept.
// Connection callbacks: a(Bundle) when connected, a(int) when the connection is suspended.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface l
{
	void a(Bundle connectionHint);
	void a(int cause);
}
