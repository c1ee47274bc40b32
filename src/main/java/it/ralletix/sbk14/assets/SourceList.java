/*
 * Collects zip sources for extraction and keeps a running total of their sizes, which Installer
 * uses as the denominator for unzip progress.
 */
package it.ralletix.sbk14.assets;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import it.ralletix.sbk14.Launcher;
import it.ralletix.sbk14.StorageType;

import java.io.File;
import java.util.ArrayList;

public final class SourceList {
	
	private long totalSize = 0;
	private ArrayList<ZipSource> sources = new ArrayList<ZipSource>();
	
	public SourceList()
	{
		
	}
	
	/**
	 * The source is added before its size is measured, so a failed size lookup is only logged and
	 * the source is still unzipped without counting toward totalSize. File.length gives 0 for a
	 * missing file.
	 */
	public final void add(String pathToStore, String entryName, StorageType storage)
	{
		//add a new source
		sources.add(new ZipSource(pathToStore, entryName, storage));
		
		try
		{
			if (storage == StorageType.DT_INTERNAL_ASSETS)
			{
				AssetManager mgr = Launcher.getAssetManager();
				AssetFileDescriptor zipfd = mgr.openFd(entryName);
				totalSize += zipfd.getLength();
				zipfd.close();
			}
			else
			{
				File assetFile = new File(entryName);
				totalSize += assetFile.length();
			}
		}
		catch (Exception e)
		{
			Log.e("AddAssetsInfo", e.getMessage() + " " + e.getCause());
		}
	}
	
	public final ZipSource get(int index)
	{
		return sources.get(index);
	}
	
	public final long getTotalSize()
	{
		return totalSize;
	}
	
	public final int size()
	{
		return sources.size();
	}
}
