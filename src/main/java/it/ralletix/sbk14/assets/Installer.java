/*
 * Downloads a plan of game packs over HTTP into installPath and, when there is more than one pack,
 * unzips them there, exposing progress, step and result for a UI to poll. install runs
 * downloadPacks and then unzipSources. downloadPacks fills each PackInfo with sizes and byte
 * offsets, records them in a small info file per pack, resumes partial files when their expected
 * size is known, and queues finished zips in the SourceList that unzipSources reads. Cancellation
 * is polled on the task given to setTask, while progress callbacks go to the task passed to
 * install.
 */
package it.ralletix.sbk14.assets;

import android.content.OperationApplicationException;
import android.util.Log;

import it.ralletix.sbk14.Launcher;
import it.ralletix.sbk14.ResolutionMode;
import it.ralletix.sbk14.StorageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Installer {
	
	private String installPath = null;
	private SourceList zipSources = null;
	private long totalDownloaded = 0;
	/**
	 * Percentage 0 to 100 of the current step; reset to 0 whenever a step fails.
	 */
	private int progress = 0;
	private InstallStep step = InstallStep.DT_NONE;
	private InstallResult result = InstallResult.DT_NONE;
	/**
	 * Polled for cancellation by the download and unzip loops, so it must be set through setTask
	 * before install runs.
	 */
	private ProgressTask task = null;
	/**
	 * The plan passed to the constructor; it is cleared and set to null after a multi-pack install
	 * or after a failed unzip.
	 */
	private DownloadPlan packs = null;
	private ResolutionMode resolution;
	/**
	 * Shared by all instances; when true, the next constructor wipes leftovers from installPath
	 * once and resets the flag.
	 */
	private static boolean needsCleanup = false;
	
	//Install Constructor
	public Installer(String path, DownloadPlan plan, ResolutionMode resolutionMode) {
		
		//Setup Class Data
		installPath = path;
		packs       = plan;
		zipSources  = new SourceList();
		resolution  = resolutionMode;
		
		// installPath and packs are assigned above because cleanupPartial reads both.
		if (needsCleanup) {
			cleanupPartial();
			needsCleanup = false;
		}
	}
	
	//Get Interface
	
	//getProgress() : returns the install progress in %
	public final int getProgress() {
		
		return progress;
	}
	
	//getStep() : returns the install step
	public final InstallStep getStep() {
		
		return step;
	}
	
	//getResult() : returns the install result
	public final InstallResult getResult() {
		
		return result;
	}
	
	/**
	 * Sets the task whose isCancelled() the download and unzip loops poll; call it before install.
	 */
	public final void setTask(ProgressTask progressTask) {
		
		task = progressTask;
	}
	
	//install() : Donwload and Unzip Game Packs
	public final void install(ProgressTask progressTask) {
		
		result	= InstallResult.DT_NONE;
		
		// On failure downloadPacks has already set result, step and progress, so install returns
		// without notifying the Launcher.
		if (downloadPacks(packs, progressTask)) {
			
			// A single pack stays on disk as data.zip and is not unzipped here; only multi-pack
			// plans go through extraction.
			boolean isSplitted = packs.size() > 1;
			
			if (isSplitted) {
				
				if (!unzipSources(zipSources, progressTask))
					return;
				
				// Reached only after a full extraction; a cancelled unzip keeps these zips and
				// info files so a later run can reuse them.
				for (int p = 0; p < packs.size(); p++) {
					PackInfo pack   = packs.get(p);
					
					String filePath = installPath + "/" + pack.getName();
					String infPath  = installPath + "/" + pack.getFileName();
					
					deleteFile(filePath);
					deleteFile(infPath);
				}
				
				packs.clear();
				packs = null;
			}
			
			// Success resets step to DT_NONE and tells the Launcher; progress keeps its last
			// value.
			result = InstallResult.DT_OK;
			step   = InstallStep.DT_NONE;
			Launcher.notifyInstallFinished();
		}
	}
	
	//Download Methods
	
	//isOutdated(DownloadPlan plan) : returns true if the locally stored pack infos don't match the remote sizes
	private boolean isOutdated(DownloadPlan plan) {
		
		// Outside the distribution download path no remote size is fetched, so the plan always
		// counts as outdated and every info file is rewritten.
		if (!Launcher.downloadEnabled || !Launcher.nativeCppTargetIsDistribution())
			return true;
		
		// Compares the first long of each pack's info file, the stored remote size, with the
		// freshly fetched one; a missing or short file also counts as outdated.
		for (int i = 0; i < plan.size(); i++) {
			
			PackInfo pack = plan.get(i);
			
			try {
				FileInputStream   infoFile    = new FileInputStream(installPath + "/" + pack.getFileName());
				DataInputStream   infoData    = new DataInputStream(infoFile);
				long              localSize   = infoData.readLong();
				
				infoData.close();
				
				if (localSize != pack.getRemoteSize())
					return true;
			}
			catch (IOException e) {
				
				return true;
			}
		}
		
		return false;
	}
	
	//downloadPacks(DownloadPlan plan, ProgressTask progressTask) : downloads and store the game packs
	private boolean downloadPacks(DownloadPlan plan, ProgressTask progressTask) {
		
		InputStream   inputStream   = null;
		long          startOffset   = 0;
		step          = InstallStep.DT_DOWNLOAD;
		
		try {
			// Distribution builds fetch all sizes in one request; the reply holds two lines per
			// pack in plan order, zip size first and then remote size.
			if (Launcher.downloadEnabled && Launcher.nativeCppTargetIsDistribution()) {
				
				String buffer = Launcher.buildUrl(Launcher.nativeGetGameName(), "downloadSizeList");
				
				for (int i = 0; i < plan.size(); i++) {
					
					buffer +=  "&pack" + i + "=" + URLEncoder.encode(plan.get(i).getName());
				}
				
				URL url = new URL(buffer);
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				
				DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
				
				for (int i = 0; i < plan.size(); i++) {
					
					PackInfo pack = plan.get(i);
					
					// startOffset is the sum of the zip sizes of earlier packs, so progress can
					// span every pack; for example, zip sizes of 300 and 700 give offsets 0 and
					// 300 and a total of 1000.
					pack.setStartOffset(startOffset);
					
					// A missing line makes readLine return null, and parseLong then throws, which
					// ends the whole download as DT_NETWORK_ERROR.
					long packSize = Long.parseLong(dis.readLine());
					pack.setZipSize(packSize);
					pack.setRemoteSize(Long.parseLong(dis.readLine()));
					
					startOffset += packSize;
				}
				
				dis.close();
			}
			else {
				
				Launcher.fetchDownloadInfo();
				
				for (int i = 0; i < plan.size(); i++) {
					
					PackInfo pack = plan.get(i);
					
					pack.setStartOffset(startOffset);
					
					URL url = new URL(pack.getUrl());
					HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
					
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(30000);
					inputStream = urlConnection.getInputStream();

					// Each URL is opened only to read its Content-Length, which is -1 when the
					// server sends none; the body itself is not read.
					long packSize = urlConnection.getContentLength();
					inputStream.close();
					pack.setZipSize(packSize);
					
					startOffset += packSize;
				}
			}
			
			plan.setTotalSize(startOffset);
			
			// Single-pack plans store their zip as data.zip; multi-pack plans use each pack's name
			// as the local file name.
			String fileName = "data.zip";
			boolean newPack = isOutdated(plan);
			
			// An outdated plan deletes each local pack file and rewrites its info file as the
			// remote size followed by the zip size, so no stale partial file is resumed.
			if (newPack) {
				for (int i = 0; i < packs.size(); i++) {
					PackInfo pack = packs.get(i);
					
					if (plan.size() > 1)
						fileName = pack.getName();
					
					Log.v("it.ralletix.sbk14", "fileName = " + fileName + "\tIntallationPath = " + installPath);
					Log.v("it.ralletix.sbk14", "oldFileName = " + pack.getName());
					
					Installer.deleteFile(installPath + "/" + fileName);
					
					FileOutputStream    packInfos       = new FileOutputStream(installPath + "/" + pack.getFileName());
					DataOutputStream    packInfosData   = new DataOutputStream(packInfos);
					
					packInfosData.writeLong(pack.getRemoteSize());
					packInfosData.writeLong(pack.getZipSize());
					packInfosData.close();
				}
			}
			
			for (int i = 0; i < plan.size(); i++) {
				PackInfo pack = plan.get(i);
				long startDownload = 0;
				
				if (plan.size() > 1)
					fileName = pack.getName();
				
				//Build local file path
				String filePath = installPath + "/" + fileName;
				File tmpFile = new File(filePath);
				
				// Resuming happens only on the distribution path: a non-empty local file is
				// checked against the zip size stored second in the info file, and an equal length
				// means the pack is complete and goes to unzip without any download.
				if (Launcher.downloadEnabled && Launcher.nativeCppTargetIsDistribution()) {
					
					try {
						
						startDownload = tmpFile.length();
						
						if (0 != startDownload) {
							FileInputStream   infoFile    = new FileInputStream(installPath + "/" + pack.getFileName());
							DataInputStream   infoData    = new DataInputStream(infoFile);
							
							infoData.readLong(); // remote size, not needed here
							long localSize  = infoData.readLong();
							
							infoData.close();
							
							if (startDownload == localSize) { // pack already fully downloaded
								zipSources.add(installPath, filePath, StorageType.DT_DOWNLOADED_ASSETS);
								continue;
							}
						}
					}
					catch (IOException e) {
						
						// An unreadable info file forces a fresh download from byte 0.
						startDownload = 0;
					}
				}
				
				URL url = null;
				FileOutputStream    newPackData	= null;
				
				// A fresh download truncates the file. A resume asks the server for the rest
				// through a from parameter and appends to the existing bytes; for example, a
				// 4000-byte file sends from=4000.
				if (startDownload == 0)
				{
					deleteFile(filePath);
					url = new URL(pack.getUrl());
					newPackData	= new FileOutputStream(tmpFile);
				}
				else
				{
					url         = new URL(pack.getUrl() + "&from=" + startDownload);
					newPackData	= new FileOutputStream(tmpFile, true);
				}
				
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(30000);
				inputStream = urlConnection.getInputStream();
				
				// Counts the bytes already on disk plus this response's length; a total of exactly
				// zero aborts the whole download as DT_NETWORK_ERROR.
				totalDownloaded = startDownload;
				totalDownloaded += urlConnection.getContentLength();
				
				if (0 == totalDownloaded)
					throw new OperationApplicationException("Unable to get file size");
				
				//Start reading bytes
				int bytesRead = 0, bufferedSize = 0;
				// Reads fill a 32 KiB buffer, and the data is written out once more than 20 KiB is
				// held, so small network reads become fewer file writes.
				byte[] bytes = new byte[32 * 1024];
				
				// Cancellation is checked before each read and ends up in the network-error catch,
				// which leaves the partial file and its info file in place for a later resume.
				while (bytesRead != -1) {
					//Check for cancellation
					if (task.isCancelled())
						throw new OperationApplicationException("Operation canceled");
					
					bytesRead = inputStream.read(bytes, bufferedSize, (bytes.length - bufferedSize));
					
					//Update progress
					if (bytesRead > 0)
					{
						bufferedSize += bytesRead;
						
						//Flush bytes to file
						if (bufferedSize > 20 * 1024)
						{
							try
							{
								newPackData.write(bytes, 0, bufferedSize);
								
								startDownload += bufferedSize;
								bufferedSize = 0;
								
								int oldProgress = progress;
								// Progress covers all packs together. For example, offset 300 plus
								// 200 bytes written, against a total of 1000, gives 500 / 10 = 50.
								// The callback fires only when the integer percentage changes.
								progress = (int)((pack.getStartOffset() + startDownload)/(plan.getTotalSize()/100));
								
								if (oldProgress != progress)
								{
									progressTask.onProgressChanged();
								}
							}
							catch (IOException e)
							{
								// A failed file write reports DT_STORAGE_ERROR instead of a
								// network error and zeroes the plan total.
								progress = 0;
								result   = InstallResult.DT_STORAGE_ERROR;
								step     = InstallStep.DT_NONE;
								
								plan.setTotalSize(0);
								
								return false;
							}
						}
					}
					else if (bufferedSize > 0)
					{
						//Flush bytes to file
						try
						{
							// End of stream: the buffered tail is written here, and the loop then
							// exits because bytesRead is -1.
							newPackData.write(bytes, 0, bufferedSize);
							
							startDownload += bufferedSize;
							
							int oldProgress = progress;
							progress = (int)((pack.getStartOffset() + startDownload)/(plan.getTotalSize()/100));
							
							if (oldProgress != progress)
							{
								progressTask.onProgressChanged();
							}
						}
						catch (IOException e)
						{
							progress = 0;
							result   = InstallResult.DT_STORAGE_ERROR;
							step     = InstallStep.DT_NONE;
							
							plan.setTotalSize(0);
							
							return false;
						}
					}
				}
				
				newPackData.close();
				inputStream.close();
				// Only a fully received pack is queued for extraction.
				zipSources.add(installPath, filePath, StorageType.DT_DOWNLOADED_ASSETS);
			}
			
			// With one pack there is no unzip step, so the install marker is written here: week,
			// year, app versionCode and day of week as four ints, then the Android id in modified
			// UTF-8.
			if (1 == plan.size())
			{
				Calendar cal = new GregorianCalendar();
				int week = cal.get(Calendar.WEEK_OF_YEAR);
				int year = cal.get(Calendar.YEAR);
				int version = Launcher.getInstance().getPackageManager().getPackageInfo(Launcher.getInstance().getPackageName(), 0).versionCode;
				int day = cal.get(Calendar.DAY_OF_WEEK);
				
				FileOutputStream    packInfos       = new FileOutputStream(installPath + "/" + "downloaded.txt");
				DataOutputStream    packInfosData   = new DataOutputStream(packInfos);
				packInfosData.writeInt(week);// 4 bytes
				packInfosData.writeInt(year);// 4 bytes
				packInfosData.writeInt(version);// 4 bytes
				packInfosData.writeInt(day);// 4 bytes
				packInfosData.writeUTF(Launcher.getAndroidId());
				packInfosData.close();
			}
		} catch (IOException|OperationApplicationException|NumberFormatException e) {
			// I/O failures, cancellation, a zero size and unparsable size lines all land here with
			// the same reset.
			progress = 0;
			result   = InstallResult.DT_NETWORK_ERROR;
			step     = InstallStep.DT_NONE;
			
			plan.setTotalSize(0);
			
			return false;
		} catch (Exception e) {
			
			// Any other exception, such as one from the package lookup, is reported the same way
			// as a network error.
			progress = 0;
			result   = InstallResult.DT_NETWORK_ERROR;
			step     = InstallStep.DT_NONE;
			
			plan.setTotalSize(0);
			
			return false;
		}
		
		return true;
	}
	
	//unzipSources(SourceList sources, ProgressTask progressTask) : returns true if after the data has been successfully unzipped
	
	private boolean unzipSources(SourceList sources, ProgressTask progressTask) {
		
		// Switching step resets progress and notifies the task at once, so the display leaves the
		// download percentage.
		step = InstallStep.DT_UNZIP;
		progress = 0;
		progressTask.onProgressChanged();
		
		try
		{
			//Init total byte size
			long totalRemaining = sources.getTotalSize();
			
			//Loop through all zip sources
			for (int i = 0; i < sources.size(); i++)
			{
				//Get current source
				ZipSource source = sources.get(i);
				
				//Open current source zip stream
				ZipInputStream zis = source.openStream();
				
				if (zis == null)
					return false;
				
				//Create bytes array
				byte[] buffer = new byte[32 * 1024];
				
				//Get first zip entry
				ZipEntry entry = zis.getNextEntry();
				
				// Directory entries are only created; file entries are copied with the same 32 KiB
				// buffer and 20 KiB flush threshold as the download loop.
				while (entry != null)
				{
					//Check for cancellation
					if (task.isCancelled())
						throw new OperationApplicationException("Unzip Canceled");
					
					String entryName = entry.getName();
					
					//Check for directory
					if (entry.isDirectory())
					{
						//Create directory
						File folder = resolveEntry(source.getPath(), entryName);
						
						if (!folder.isDirectory())
							folder.mkdirs();
					}
					else
					{
						//Create file output stream
						FileOutputStream fos = new FileOutputStream(resolveEntry(source.getPath(), entryName));
						
						//Start inflate
						int bytesRead = 0, bufferedSize = 0;
						
						while (bytesRead != -1)
						{
							// Returns -1 at the end of the current entry, not of the whole
							// archive.
							bytesRead = zis.read(buffer, bufferedSize, buffer.length - bufferedSize);
							
							if (bytesRead > 0)
							{
								bufferedSize += bytesRead;
								
								if (bufferedSize > 20 * 1024)
								{
									fos.write(buffer, 0, bufferedSize);
									bufferedSize = 0;
								}
							}
							else if (bufferedSize > 0)
							{
								fos.write(buffer, 0, bufferedSize);
							}
						}
			
						int oldProgress = progress;
					
						// Progress counts the compressed bytes of finished file entries against
						// the summed zip sizes. For example, a total of 1,000,000 with 250,000
						// left gives 100 - 250000/10000 = 75. Directory entries do not move it.
						totalRemaining -= entry.getCompressedSize();
						progress = (int)(100 - totalRemaining/((sources.getTotalSize()/100)));
					
						if(oldProgress != progress)
						{
							progressTask.onProgressChanged();
						}
			
						//Next Entry
						zis.closeEntry();
			
						//Close Output Stream
						fos.close();
					}
					
					entry = zis.getNextEntry();
				}
				
				//Close stream
				sources.get(i).closeStream(zis);
			}
			
			// Once every source is extracted, the install marker is written into the first
			// source's folder in the same layout as the single-pack marker.
			Calendar cal = new GregorianCalendar();
			int week = cal.get(Calendar.WEEK_OF_YEAR);
			int year = cal.get(Calendar.YEAR);
			int version = Launcher.getInstance().getPackageManager().getPackageInfo(Launcher.getInstance().getPackageName(), 0).versionCode;
			int day = cal.get(Calendar.DAY_OF_WEEK);
			
			FileOutputStream    packInfos       = new FileOutputStream(sources.get(0).getPath() + "/" + "downloaded.txt");
			DataOutputStream    packInfosData   = new DataOutputStream(packInfos);
			packInfosData.writeInt(week);// 4 bytes
			packInfosData.writeInt(year);// 4 bytes
			packInfosData.writeInt(version);// 4 bytes
			packInfosData.writeInt(day);// 4 bytes
			packInfosData.writeUTF(Launcher.getAndroidId());
			packInfosData.close();
			
			return true;
		}
		catch(OperationApplicationException e)
		{
			//Cancelled: keep the downloaded files
		}
		catch(Exception e)
		{
			// Any failure other than cancellation wipes installPath: stale files go first, keeping
			// only the pack zips and info files, then those are deleted too and the plan is
			// dropped.
			cleanStaleFiles();
			
			if (packs != null)
			{
				for (int i = 0; i < packs.size(); i++)
				{
					PackInfo pack = packs.get(i);
					Installer.deleteFile(installPath + "/" + pack.getName());
					Installer.deleteFile(installPath + "/" + pack.getFileName());
				}
				
				packs.clear();
				packs = null;
			}
		}
		
		// Both catch paths end here, so a cancelled unzip also reports DT_STORAGE_ERROR.
		progress = 0;
		step     = InstallStep.DT_NONE;
		result = InstallResult.DT_STORAGE_ERROR;
		
		return false;
	}
	
	/**
	 * Maps a zip entry name to a file under basePath and refuses names whose canonical path
	 * escapes it. With basePath /a/b, the entry ../c resolves to /a/c, which lacks the /a/b/
	 * prefix, so an IOException is thrown and unzipSources treats it as a storage failure. The
	 * separator is appended before the prefix test so that /a/bc does not count as inside /a/b.
	 */
	private static File resolveEntry(String basePath, String entryName) throws IOException
	{
		File target = new File(basePath + "/" + entryName);
		String baseCanonical = new File(basePath + "/").getCanonicalPath();
		String targetCanonical = target.getCanonicalPath();
		String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
		
		if (!targetCanonical.equals(baseCanonical) && !targetCanonical.startsWith(prefix))
			throw new IOException("Zip entry outside of install folder: " + entryName);
		
		return target;
	}
	
	/**
	 * Deletes a single file if it exists and ignores whether the delete succeeds; ZipSource also
	 * calls it.
	 */
	public static void deleteFile(String filePath)
	{
		File assetFile = new File(filePath);
		
		if(assetFile.exists())
			assetFile.delete();
	}
	
	/**
	 * Deletes every entry in installPath except, while a plan is held, those matching a pack zip
	 * or info file. Matching uses endsWith on the full path, so a child named b.zip is also kept
	 * when a pack is named ab.zip. With no plan, everything is deleted.
	 */
	private void cleanStaleFiles()
	{
		File path = new File(installPath);
		
		if (path.exists())
		{
			String[] children = path.list();
			
			for (int i = 0; i < children.length; i++)
			{
				if (packs != null)
				{
					boolean doNotDelete = false;
					for (int j = 0; j < packs.size(); j++)
					{
						PackInfo pack   = packs.get(j);
						String filePath = installPath + "/" + pack.getName();
						String infPath  = installPath + "/" + pack.getFileName();
						
						doNotDelete |= (filePath.endsWith(children[i]) | infPath.endsWith(children[i]));
					}
					
					if (!doNotDelete)
						deleteRecursive(new File(path, children[i]));
				}
				else
					deleteRecursive(new File(path, children[i]));
			}
		}
	}
	
	/**
	 * Works depth-first because File.delete does not remove a directory that still has children.
	 */
	private void deleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			String[] children = fileOrDirectory.list();
			
			for (int i = 0; i < children.length; i++)
			{
				deleteRecursive(new File(fileOrDirectory, children[i]));
			}
		}
		
		fileOrDirectory.delete();
	}
	
	/**
	 * Performs the same sweep as the unzip failure path but keeps the plan object; it needs
	 * installPath and packs already set.
	 */
	private void cleanupPartial()
	{
		cleanStaleFiles();
		
		for (int i = 0; i < packs.size(); i++) {
			
			PackInfo pack = packs.get(i);
			
			String filePath = installPath + "/" + pack.getName();
			String infPath  = installPath + "/" + pack.getFileName();
			
			Installer.deleteFile(filePath);
			Installer.deleteFile(infPath);
		}
	}
}
