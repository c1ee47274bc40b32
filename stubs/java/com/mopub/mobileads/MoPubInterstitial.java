// Stand-in for the MoPub ads SDK (not served by any registry): no ad network is reached; load
// marks an ad ready and reports it loaded on the main looper, as the SDK does once an ad arrives;
// show reports it shown and then dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial implements Runnable
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private boolean ready = false;

	/**
	 * The activity and ad unit id are ignored here, unlike MoPub, which requests ads for that
	 * unit.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId)
	{
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(this);
	}

	// The ad has arrived.
	@Override
	public void run()
	{
		ready = true;
		if (listener != null)
		{
			listener.onInterstitialLoaded(this);
		}
	}

	public boolean isReady()
	{
		return ready;
	}

	public void show()
	{
		if (!ready)
		{
			return;
		}
		ready = false;
		if (listener != null)
		{
			listener.onInterstitialShown(this);
			listener.onInterstitialDismissed(this);
		}
	}

	// A destroyed ad reports nothing more.
	public void destroy()
	{
		ready = false;
		listener = null;
	}
}
