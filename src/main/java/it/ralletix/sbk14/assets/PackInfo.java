/*
 * Per-pack record of name, URL and info-file name, plus the sizes and offset that Installer fills
 * in while planning a download.
 */
package it.ralletix.sbk14.assets;

public final class PackInfo {
	
	private String name = null;
	private String url = null;
	private String fileName = null;
	/**
	 * Sum of the zip sizes of earlier packs, used for overall progress.
	 */
	private long startOffset = 0;
	private long remoteSize = 0;
	private long zipSize = 0;
	
	/**
	 * index is the pack's position in its plan, so each pack gets its own info file, for example
	 * zip_infos_0.bin.
	 */
	public PackInfo(String name, String url, int index)
	{
		this.name     = name;
		this.url      = url;
		this.fileName = "zip_infos_"+index+".bin";
	}
	
	public final String getName()
	{
		return name;
	}
	
	public final String getUrl()
	{
		return url;
	}
	
	public final String getFileName()
	{
		return fileName;
	}
	
	public final long getStartOffset()
	{
		return startOffset;
	}
	
	public final void setStartOffset(long offset)
	{
		startOffset = offset;
	}
	
	public final long getRemoteSize()
	{
		return remoteSize;
	}
	
	public final void setRemoteSize(long size)
	{
		remoteSize = size;
	}
	
	public final long getZipSize()
	{
		return zipSize;
	}
	
	public final void setZipSize(long size)
	{
		zipSize = size;
	}
}
