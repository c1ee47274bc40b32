/*
 * Ordered list of packs to fetch, plus the summed zip size that Installer computes. Each pack's
 * position in the list becomes the index used for its info file name.
 */
package it.ralletix.sbk14.assets;

import java.util.ArrayList;

public final class DownloadPlan
{
	private long totalSize = 0;
	private ArrayList<PackInfo> packs = new ArrayList<PackInfo>();

	public DownloadPlan()
	{

	}

	public final void add(String name, String url)
	{
		packs.add(new PackInfo(name, url, packs.size()));
	}

	public final PackInfo get(int index)
	{
		return packs.get(index);
	}

	public final void setTotalSize(long size)
	{
		totalSize = size;
	}

	public final long getTotalSize()
	{
		return totalSize;
	}

	public final int size()
	{
		return packs.size();
	}

	/**
	 * clear leaves totalSize untouched.
	 */
	public final void clear()
	{
		packs.clear();
	}
}
