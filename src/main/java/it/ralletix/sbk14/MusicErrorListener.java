package it.ralletix.sbk14;

import android.media.MediaPlayer;

/**
 * Recovers from playback errors by reopening the current track.
 */
final class MusicErrorListener implements MediaPlayer.OnErrorListener
{
	final MusicPlayer owner;
	
	MusicErrorListener(MusicPlayer owner)
	{
		this.owner = owner;
	}
	
	//Resets the player and reopens the current asset after an error
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Reset is required before setDataSource can be called again in openAsset.
		owner.player.reset();
		owner.openAsset(owner.currentPath);
		
		// Returning true marks the error handled, so the completion listener is not called.
		return true;
	}
}
