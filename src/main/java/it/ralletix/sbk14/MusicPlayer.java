/*
 * Plays one music track from the app assets through a MediaPlayer and carries its playback
 * settings from one player instance to the next. The static fields outlive any single instance:
 * release() saves the position and marks a resume, and the next openAsset() on a new instance
 * seeks to that position and reapplies the saved volume and looping before starting.
 */
package it.ralletix.sbk14;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MusicPlayer extends AssetSource
{
	private static boolean resumePending = false;
	private static String lastPath = null;
	private static int savedPosition = 0;
	private static float volume = 1;
	private static boolean looping = false;

	MediaPlayer player = null;
	String currentPath = null;

	public MusicPlayer()
	{
		//Setup Media Player Instance
		player = new MediaPlayer();
		player.setOnErrorListener(new MusicErrorListener(this));
	}

	//Initialize and prepare player for playback
	public final void openAsset(String assetPath)
	{
		// Recorded before loading, so resume() can retry this path even if opening fails.
		lastPath = assetPath;

		try
		{
			// An IOException from prepare() is swallowed, and currentPath then keeps its previous
			// value.
			if (super.loadFromAsset(assetPath))
			{
				player.prepare();

				if (resumePending)
				{
					player.seekTo(MusicPlayer.savedPosition);
					player.setVolume(MusicPlayer.volume, MusicPlayer.volume);
					player.setLooping(MusicPlayer.looping);
					MusicPlayer.resumePending = false;
				}

				player.start();
				currentPath = assetPath;
			}
		}
		catch (IOException exc)
		{
		}
	}

	public final void stop()
	{
		if (player.isPlaying())
		{
			player.stop();
			// Reset returns the player to idle; clearing currentPath makes a later resume()
			// reopen the track instead of calling start() on an unprepared player.
			player.reset();
			currentPath = null;
		}
	}

	public final void pause()
	{
		if (player.isPlaying())
		{
			player.pause();
		}
	}

	public final void resume()
	{
		if (!player.isPlaying())
		{
			// When currentPath is set the player is still prepared, so start() continues from
			// where it paused; otherwise the last track is reopened, at the saved position if a
			// release is pending.
			if (currentPath != null)
			{
				player.start();
			}
			else if (lastPath != null)
			{
				openAsset(lastPath);
			}
		}
	}

	/**
	 * Also stored statically, so the value is reapplied after a release and reopen.
	 */
	public final void setVolume(float volume)
	{
		MusicPlayer.volume = volume;
		player.setVolume(volume, volume);
	}

	public final void setLooping(boolean loop)
	{
		MusicPlayer.looping = loop;
		player.setLooping(loop);
	}
	
	public final boolean isPlaying()
	{
		return player.isPlaying();
	}

	public final void release()
	{
		MusicPlayer.savedPosition = player.getCurrentPosition();
		MusicPlayer.resumePending = true;
		player.release();
	}
	
	/**
	 * Hands the descriptor range to the MediaPlayer and turns any of its failures into false.
	 */
	@Override
	protected final boolean setSource(FileDescriptor fd, long offset, long length)
	{
		boolean ret = true;
		
		try
		{
			player.setDataSource(fd, offset, length);
		}
		catch (IllegalArgumentException exc)
		{
			ret = false;
		}
		catch (IllegalStateException exc)
		{
			ret = false;
		}
		catch (IOException exc)
		{
			ret = false;
		}
		
		return ret;
	}
}
