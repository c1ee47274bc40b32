package it.ralletix.sbk14;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Base class for objects that read their data from a file descriptor
 * opened on an asset.
 */
public abstract class AssetSource
{
	protected AssetSource()
	{
	}

	// meant to be overridden by subclasses
	protected boolean setSource(FileDescriptor fd, long offset, long length)
	{
		Log.e("FatCat", "wrong call to setSource");
		// The base version reports success even though it only logs an error.
		return true;
	}

	protected final boolean loadFromAsset(String path)
	{
		return this.openAsset(path);
	}
	
	private boolean openAsset(String path)
	{
		// Launcher.assetManager must be set before any asset is loaded.
		AssetManager assetManager = Launcher.assetManager;
		try
		{
			AssetFileDescriptor afd = assetManager.openFd(path);

			if (afd != null)
			{
				// Assets can sit inside a larger file, so the reader must seek to the offset and
				// stop after the given length.
				long offset = afd.getStartOffset();
				long length = afd.getLength();

				// The descriptor is closed once the source has taken it.
				boolean ret = setSource(afd.getFileDescriptor(), offset, length);
				afd.close();
				return ret;
			}
			else
			{
				Log.e("FatCat", "File not found in Java:" + path);
			}
			return false;
		}
		catch(IOException e)
		{
			Log.e("FatCat", "Error: " + e.getMessage() + " " + e.getCause());
			return false;
		}
	}

}
