/*
 * Exercises the Java services that the engine calls: MusicPlayer's playback and the state a new
 * player takes over, and AdManager's interstitial sequence as read back from the log. It also
 * covers GooglePlayGamesManager's sign-in, achievements and scores, and the alarm receiver that
 * starts DownloaderGoogle. Most tests first start Launcher through RunLauncher, so its static
 * instance and asset manager are set. Sign-in failures are injected through j.failNextConnect,
 * which the next connect takes and clears.
 */
package it.ralletix.sbk14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.android.gms.games.c;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The Java services that the engine calls, as Launcher sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	/**
	 * MediaInfo(60000, 0) gives a 60-second duration and no preparation delay.
	 */
	@Before
	public void describeTracks()
	{
		// The host's media player does not decode: every track is a minute long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void musicPlaysAndComesBackOnANewPlayerWhereItWas()
	{
		// Launcher is created first, so its static asset manager is set.
		RunLauncher.start();
		MusicPlayer music = new MusicPlayer();
		music.openAsset("track.ogg");
		music.setVolume(0.5f);
		music.setLooping(true);
		assertTrue(music.isPlaying());
		// The volume lands on the underlying MediaPlayer.
		assertEquals(0.5f, shadowOf(music.player).getLeftVolume(), 0);
		assertTrue(music.player.isLooping());

		music.pause();
		assertFalse(music.isPlaying());
		music.resume();
		// Two seconds of clock move the playback position forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int position = music.player.getCurrentPosition();
		music.release();

		// A new MusicPlayer resumes the released one's track where it stopped, with its volume and
		// looping.
		MusicPlayer next = new MusicPlayer();
		next.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(next.isPlaying());
		assertEquals(position, next.player.getCurrentPosition());
		assertEquals(0.5f, shadowOf(next.player).getLeftVolume(), 0);
		assertTrue(next.player.isLooping());
	}

	@Test
	public void musicPlaysAgainAfterStopOrError()
	{
		RunLauncher.start();
		MusicPlayer music = new MusicPlayer();
		music.openAsset("track.ogg");
		// A call that the player's state does not allow fails the test.
		shadowOf(music.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

		// A stopped MediaPlayer must be prepared again before it plays; under ASSERT, a call made
		// out of order fails here.
		music.stop();
		assertFalse(music.isPlaying());
		music.resume();
		assertTrue(music.isPlaying());

		// After an error the player plays again.
		shadowOf(music.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(music.isPlaying());
	}

	static List<String> adLog()
	{
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FatCat"))
		{
			if (item.msg.contains("INTERSTITIAL") || item.msg.contains("AD MANAGER"))
			{
				// Drops the leading Java: prefix, which every matched message is assumed to carry.
				log.add(item.msg.substring("Java: ".length()));
			}
		}
		return log;
	}

	@Test
	public void adLoadsWhenStartupEndsThenShowsAndReloads()
	{
		Launcher launcher = RunLauncher.start().get();
		// Startup ends in the network dialog, since no server runs; the ad load is expected by
		// then.
		RunLauncher.settle(launcher, null);

		AdManager.showAd();
		// The first ad is used up, so the second call finds none ready.
		AdManager.showAd();
		AdManager.reloadAd(launcher);
		// Lets queued main-looper work from the reload run.
		shadowOf(Looper.getMainLooper()).idle();
		AdManager.showAd();

		assertEquals(Arrays.asList("CREATE INTERSTITIAL", "LOAD INTERSTITIAL", "INTERSTITIAL AD READY",
			"SHOW INTERSTITIAL AD", "INTERSTITIAL SHOWN", "INTERSTITIAL DISMISSED",
			"INTERSTITIAL AD NOT READY",
			// The old interstitial is destroyed: only the new one reports a load.
			"AD MANAGER RELOAD", "INTERSTITIAL AD READY",
			"SHOW INTERSTITIAL AD", "INTERSTITIAL SHOWN", "INTERSTITIAL DISMISSED"), adLog());
	}

	@Test
	public void failedSignInIsResolvedOnceThenConnects()
	{
		Intent signInScreen = new Intent("sign-in");
		// j.b() hands this failure, error code 4 with a resolution intent, to its failure
		// listeners and clears the field instead of connecting.
		com.google.android.gms.common.api.j.failNextConnect = new com.google.android.gms.common.a(4, signInScreen);
		Launcher launcher = RunLauncher.start().get();
		RunLauncher.settle(launcher, null);

		// The resolution intent is started for a result under RC_SIGN_IN.
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(signInScreen, started.intent);
		assertEquals(GooglePlayGamesManager.RC_SIGN_IN, started.requestCode);

		// A failure while the sign-in screen shows raises no second screen.
		com.google.android.gms.common.api.j.failNextConnect = new com.google.android.gms.common.a(4, signInScreen);
		GooglePlayGamesManager.connect(true);
		// No second screen is started while the first is pending.
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
		assertFalse(GooglePlayGamesManager.isConnected());

		// The OK result reaches GooglePlayGamesManager through Launcher.onActivityResult, and the
		// connect succeeds.
		shadowOf(launcher).receiveResult(signInScreen, Activity.RESULT_OK, null);
		assertTrue(GooglePlayGamesManager.isConnected());
	}

	@Test
	public void achievementsAndScoresReachPlayGames()
	{
		Launcher launcher = RunLauncher.start().get();

		// Not connected yet: the unlock is kept and replayed once connected.
		GooglePlayGamesManager.unlockAchievement("first-win");
		assertTrue(c.g.unlocked.contains("first-win"));
		GooglePlayGamesManager.submitScore("best-lap", 4200);
		// The score is recorded under its leaderboard id.
		assertEquals(Long.valueOf(4200), c.j.scores.get("best-lap"));

		GooglePlayGamesManager.showAchievements();
		// Each screen is started for a result under its own request code.
		assertEquals(GooglePlayGamesManager.RC_ACHIEVEMENTS, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
		GooglePlayGamesManager.showLeaderboard("best-lap");
		assertEquals(GooglePlayGamesManager.RC_LEADERBOARD, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void alarmStartsExpansionDownloadServiceWhichDownloadsNothing() throws PackageManager.NameNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, GoogleAlarmReceiver.class));
		// Delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, DownloaderGoogle.class), started.getComponent());
		// Throws if DownloaderGoogle is not declared as a service, so this checks the manifest.
		app.getPackageManager().getServiceInfo(started.getComponent(), 0);
		DownloaderGoogle service = Robolectric.buildService(DownloaderGoogle.class, started).create().startCommand(0, 1).get();
		// The service stops itself, with nothing to download.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
