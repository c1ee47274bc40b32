package it.ralletix.sbk14;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;

/**
 * Singleton listener for a single MoPub interstitial; every static method works on the shared
 * instance created by loadAd.
 */
public class AdManager implements InterstitialAdListener
                            
{
	private static AdManager instance  = null;
	public MoPubInterstitial interstitial;
	
	
	static private String fallbackAdUnitId = "YOUR_MOPUB_AD_UNIT_ID";
	static private String adUnitId = "YOUR_MOPUB_AD_UNIT_ID";
	
	public static void loadAd(Activity activity)
	{
		if ( instance == null )
		{
			instance = new AdManager();
		}

		Log.i("FatCat", "Java: CREATE INTERSTITIAL");
		
		// Each call builds a fresh interstitial; the previous one is destroyed first, as in reloadAd.
		if ( instance.interstitial != null )
		{
			instance.interstitial.destroy();
		}
		
		instance.interstitial = new MoPubInterstitial(activity, adUnitId);
		// The listener must be set before load so that load callbacks reach this instance.
		instance.interstitial.setInterstitialAdListener(instance);
		
		// start caching the interstitial
		Log.i("FatCat", "Java: LOAD INTERSTITIAL");
		
		instance.interstitial.load();
	}
	
	public static boolean isCreated()
	{
		if ( instance != null )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Requires loadAd to have run first, since instance and its interstitial are dereferenced
	 * without a check.
	 */
	public static void reloadAd(Activity activity)
	{
		Log.i("FatCat", "Java: AD MANAGER RELOAD");
		
		// The old interstitial is destroyed before it is replaced, so callbacks from it stop
		// before the new one is loaded.
		instance.interstitial.destroy();
		instance.interstitial = new MoPubInterstitial(activity, adUnitId);
		instance.interstitial.setInterstitialAdListener(instance);
		
		// start caching the interstitial
		instance.interstitial.load();
	}
	
	/**
	 * Does nothing before loadAd; if no ad is cached it starts a load instead of waiting, so a
	 * later call can show it.
	 */
	public static void showAd()
	{
		if ( isCreated() )
		{
			if ( instance.interstitial.isReady() == true )
			{
				Log.i("FatCat", "Java: SHOW INTERSTITIAL AD");
				
				instance.interstitial.show();
			}
			else
			{
				Log.i("FatCat", "Java: INTERSTITIAL AD NOT READY");
				
				instance.interstitial.load();
			}
		}
		
	}
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) { // The interstitial has been loaded.
		Log.i("FatCat", "Java: INTERSTITIAL AD READY");
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) { // The interstitial is unable to fetch an ad at this time.
		Log.i("FatCat", "Java: INTERSTITIAL FAILED TO LOAD");
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) { // The interstitial has been shown.
		Log.i("FatCat", "Java: INTERSTITIAL SHOWN");
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) { // The interstitial was clicked.
		Log.i("FatCat", "Java: INTERSTITIAL CLICKED");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) { // The interstitial was dismissed.
		Log.i("FatCat", "Java: INTERSTITIAL DISMISSED");
		
		// load the interstitial again for next time
		instance.interstitial.load();
	}
}
