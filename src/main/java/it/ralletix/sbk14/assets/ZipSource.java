/*
 * Opens one zip, either from packaged assets or from a file path, as a ZipInputStream, and closes
 * it after extraction.
 */
package it.ralletix.sbk14.assets;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import it.ralletix.sbk14.Launcher;
import it.ralletix.sbk14.StorageType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public final class ZipSource {
	
	private String path = null;
	private String entryName = null;
	private StorageType storage;
	
	public ZipSource(String pathToStore, String entryName, StorageType storage)
	{
		path           = pathToStore;
		this.entryName = entryName;
		this.storage   = storage;
	}
	
	public final String getPath()
	{
		return path;
	}
	
	/**
	 * Returns null instead of throwing when the zip cannot be opened, and Installer treats null as
	 * a failure.
	 */
	public final ZipInputStream openStream()
	{
		try
		{
			InputStream stream;
			
			if (storage == StorageType.DT_INTERNAL_ASSETS)
			{
				AssetFileDescriptor zipfd = Launcher.getAssetManager().openFd(entryName);
				stream = zipfd.createInputStream();
			}
			else
				stream = new FileInputStream(entryName);
			
			if (stream != null)
				return new ZipInputStream(stream);
		}
		catch (Exception e)
		{
			Log.e("open", "Exception = " + e.getMessage() + e.getCause());
		}
		
		return null;
	}
	
	/**
	 * Close errors are only logged. For packaged-asset sources, the file at path/entryName is then
	 * deleted; downloaded sources are left for Installer to remove.
	 */
	public final void closeStream(ZipInputStream zipstream)
	{
		try
		{
			zipstream.close();
		}
		catch (Exception e)
		{
			Log.e("open", "Exception = " + e.getMessage() + e.getCause());
		}
		
		//Delete Assets File after unzipping
		if (storage == StorageType.DT_INTERNAL_ASSETS)
		{
			Installer.deleteFile(path + "/" + entryName);
		}
	}
}
