/*
 * Keeps one shared manager that builds a Play Games API client and routes achievement, leaderboard
 * and score calls through it. init must run first: it stores the activity, checks Google Play
 * services and, only when they report 0, builds apiClient with this manager passed as both
 * listener types. The connection callbacks and handleActivityResult share connectRequested,
 * autoResolve and resolvingError, so a new failure is ignored while a resolution is pending. An
 * unlock requested while disconnected is kept as one pending request and replayed by the bundle
 * callback.
 */
package it.ralletix.sbk14;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.a;

public final class GooglePlayGamesManager implements com.google.android.gms.common.api.m, com.google.android.gms.common.api.l
{
	private static GooglePlayGamesManager instance  = null;
	public com.google.android.gms.common.api.j apiClient;
	/**
	 * Passed with the resolution in startResolution; handleActivityResult matches on it to end the
	 * pending resolution.
	 */
	static final int RC_SIGN_IN = 9001;
	
	static final int RC_ACHIEVEMENTS = 9003;
	static final int RC_LEADERBOARD = 9002;
	
	/**
	 * Set by connect(showUIErrors); together with autoResolve it decides whether a connection
	 * failure starts a resolution.
	 */
	static private boolean connectRequested = false;
	
	private static Activity activity;
	
	/**
	 * True while a resolution started by startResolution is pending; cleared when the RC_SIGN_IN
	 * result arrives.
	 */
	private boolean resolvingError = false;
	
	/**
	 * Lets the first connection failure start a resolution even without a connect(true) request;
	 * cleared after that first use.
	 */
	private boolean autoResolve = true;
	
	/**
	 * Only one pending unlock is held: a second unlock while disconnected replaces the first id.
	 */
	public String pendingRequestArg = "";
	public boolean hasPendingRequest = false;
	
	boolean servicesAvailable = false;
	
	public static void init(Activity activity)
	{
		GooglePlayGamesManager.activity = activity;

		Context applicationContext = activity.getApplicationContext();
		
		if (instance == null)
		{
			instance = new GooglePlayGamesManager();
		}

		int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(applicationContext);

		// Only a result of 0 counts as available; any other code is logged and no client is built.
		instance.servicesAvailable = (res == 0);
		
		if (!instance.servicesAvailable)
		{
			Log.e("FatCat", "GooglePlayGames: " + GooglePlayServicesUtil.getErrorString(res));
		}
		else
		{
			// The same instance is passed twice, cast once to each of the two interfaces it
			// implements, so the client's callbacks reach the overrides below.
			instance.apiClient = new com.google.android.gms.common.api.k(GooglePlayGamesManager.activity)
				.a((com.google.android.gms.common.api.l) instance)
				.a((com.google.android.gms.common.api.m) instance)
				.a(com.google.android.gms.plus.d.c)
				.a(com.google.android.gms.plus.d.d)
				.a(com.google.android.gms.games.c.c)
				.a(com.google.android.gms.games.c.b).a();

			Log.i("FatCat", "GooglePlayGames: init googleApiClient");
		}
		
	}
	
	public static boolean isInitialized()
	{
		if (instance != null)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isConnected()
	{
		if (instance != null)
		{
			if (instance.servicesAvailable == true)
			{
				// Requires the client to exist and its d() check to return true.
				if ((instance.apiClient != null) && (instance.apiClient.d() == true))
				{
					return true;
				}
			}
		}

		return false;
	}
	

	@Override public void a(Bundle bundle)
	{
		Log.d("FatCat", "GooglePlayGames: Sign in successful!");
		// Replays the pending unlock and clears it so a later call of this callback does not send
		// it again.
		if (hasPendingRequest == true)
		{
			unlockAchievement(pendingRequestArg);
			hasPendingRequest = false;
			pendingRequestArg = "";
		}
	}

	/**
	 * On suspension the same client call used by connect is issued again.
	 */
	@Override public void a(int cause)
	{
		Log.d("FatCat","GooglePlayGames: connection suspended. Trying to reconnect.");
		apiClient.b();
	}
	
	@Override public void a(a connectionResult)
	{
		Log.d("FatCat","GooglePlayGames: connection failed, result: " + connectionResult);

		// A failure that arrives while a resolution is pending is dropped.
		if (resolvingError)
		{
			Log.d("FatCat","GooglePlayGames: ignoring connection failure; already resolving.");
			return;
		}

		// A resolution starts only on an explicit connect(true) request or on the first failure;
		// both flags are cleared, and resolvingError stays true only if the resolution actually
		// started.
		if ( (connectRequested == true) || (autoResolve == true) )
		{
			autoResolve = false;
			connectRequested = false;
			resolvingError = startResolution(connectionResult, "connection error");	
		}
	}
	
	/**
	 * Returns true only when the result reports it can be resolved and the call with RC_SIGN_IN
	 * throws nothing; on SendIntentException it reissues apiClient.b() and returns false, and an
	 * unresolvable result logs stateDescription and returns false.
	 */
	private boolean startResolution(a connectionResult, String stateDescription)
	{
		boolean ok = true;

		if (connectionResult.a())
		{
			// Connection error, can be resolved.
			try
			{
				connectionResult.a(instance.activity,RC_SIGN_IN);
			}
			catch (IntentSender.SendIntentException e)
			{
				apiClient.b();
				ok = false;
			}			
		}
		else
		{
			Log.e("FatCat",stateDescription);
			ok = false;
		}
		
		return ok;
	}
  
	public static void unlockAchievement(String achievementId)
	{
		// Before init an unlock is neither sent nor queued.
		if (instance == null)
		{
			Log.e("FatCat", "GooglePlayGames: GPGManager was not initialized");
			return;
		}
		
		// When disconnected the unlock is kept as pending and replayed by onConnected.
		if (instance.servicesAvailable == true)
		{
			if ((instance.apiClient != null) && (instance.apiClient.d() == true))
			{
				// unlock achievement here
				com.google.android.gms.games.c.g.a(instance.apiClient, achievementId);
			}
			else
			{
				// postpone unlocking until connected
				instance.hasPendingRequest = true;
				instance.pendingRequestArg = achievementId;
				
				instance.apiClient.b();
			}
		}
	}
	
	public static void showAchievements()
	{
		// These UI calls and submitScore do nothing unless isConnected holds; unlike unlocks they
		// are not queued.
		if (isConnected() == true)
		{
			instance.activity.startActivityForResult(com.google.android.gms.games.c.g.a(instance.apiClient), RC_ACHIEVEMENTS);
		}
	}
	
	public static void showLeaderboard(String id)
	{
		if (isConnected() == true)
		{
			instance.activity.startActivityForResult(com.google.android.gms.games.c.j.a(instance.apiClient, id), RC_LEADERBOARD);
		}
	}
	
	public static void submitScore(String id, long score)
	{
		if (isConnected() == true)
		{
			com.google.android.gms.games.c.j.a(instance.apiClient, id, score);
		}
	}
	
	public static void connect(boolean showUIErrors)
	{

		// Stored before the null check, so the flag is set even when the manager is not yet
		// initialized.
		connectRequested = showUIErrors;
		
		if (instance == null)
		{
			Log.e("FatCat", "GooglePlayGames: GPGManager was not initialized");
			return;
		}
		else
		{
			// Without services or a client the request is dropped without a log.
			if ((instance.apiClient != null) && (instance.servicesAvailable == true))
			{
				Log.i("FatCat", "GooglePlayGames: try to connect");
				instance.apiClient.b();
				Log.i("FatCat", "GooglePlayGames: connect called");
			}
		}
	}
	
	public static boolean handleActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (isInitialized() == false)
		{
			// we have not been initialized yet: don't handle activity results
			return false;
		}
		
		if (instance.servicesAvailable == false)
		{
			// Google play services are not available, so just ignore
			return false;
		}
	    
		// Used only for logging; unlisted codes stay UNKNOWN. Example: responseCode 10002 logs
		// RESULT_SIGN_IN_FAILED.
		String responseString = "UNKNOWN";

	    switch (responseCode)
	    {
	        case 10004:
	        	responseString = "RESULT_APP_MISCONFIGURED";
	        	break;
	        case 10003:
	        	responseString = "RESULT_LICENSE_FAILED";
	        	break;
	        case 10002:
	        	responseString = "RESULT_SIGN_IN_FAILED";
	        	break;
	        case 10005:
	        	responseString = "RESULT_LEFT_ROOM";
	        	break;
	        case Activity.RESULT_OK:
	        	responseString = "RESULT_OK";
	        	break;
	        case 10001:
	        	responseString = "RESULT_RECONNECT_REQUIRED";
	        	break;
	        case 10008:
	        	responseString = "RESULT_INVALID_ROOM";
	        	break;
	        case 10006:
	        	responseString = "RESULT_NETWORK_FAILURE";
	        	break;
	        case 10007:
	        	responseString = "RESULT_SEND_REQUEST_FAILED";
	        	break;
	    }

	    // Only the RC_SIGN_IN result is handled here: it ends the resolution and clears the
	    // connect request, and on RESULT_OK calls apiClient.b() and returns true; every other case
	    // returns false.
	    if (requestCode == RC_SIGN_IN)
	    {
		    Log.d("FatCat","GooglePlayGames: " + " onActivityResult requestCode == RC_SIGN_IN, response=" + responseString + ", intent=" + intent);
		    connectRequested = false;
		    instance.resolvingError = false;

		    if (responseCode == Activity.RESULT_OK)
		    {
		    	Log.i("FatCat", "GooglePlayGames: RESULT_OK, try to connect");
		    	instance.apiClient.b();
		    	Log.i("FatCat", "GooglePlayGames: connect called");
		    	
		    	return true;
		    }
		    else
		    {
		    	Log.i("FatCat", "GooglePlayGames: unable to connect, response: " + responseString);
		    }
	    }

	    return false;
	}
}
