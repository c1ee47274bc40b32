package it.ralletix.sbk14;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The program's start (mvn test -Dtest=RunLauncher): Robolectric builds Launcher as the host does,
 * and its looper runs until the game starts or a dialog shows, printing what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class RunLauncher
{
	@Test
	public void run() throws IOException
	{
		Launcher launcher = start().get();
		settle(launcher, System.out);
		System.out.println("installed files in " + Launcher.assetDir + ":");
		Path root = Paths.get(Launcher.assetDir);
		Files.walk(root).filter(Files::isRegularFile).forEach(file -> System.out.println("  " + root.relativize(file) + " (" + file.toFile().length() + " bytes)"));
	}

	/**
	 * Starts Launcher as the host does in a new process: create to resume in one go, and only
	 * then its background work.
	 */
	static ActivityController<Launcher> start()
	{
		// Launcher keeps its state in statics, so each start clears what an earlier start left.
		Launcher.assetsState = AssetsState.DT_ASSETS_NOT_INSTALLED;
		Launcher.popupWindow = null;
		final List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks started during setup are held here, so they run only after create, start and
		// resume are over.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		// null restores the default executor for any tasks started later.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable work : held)
		{
			AsyncTask.THREAD_POOL_EXECUTOR.execute(work);
		}
		return controller;
	}

	/**
	 * Runs the main looper until the game starts or a dialog shows, and returns that dialog.
	 */
	static AlertDialog settle(Launcher launcher, PrintStream out)
	{
		runUntil(() -> launcher.layout == LayoutType.DT_GAME_LAYOUT || shownDialog() != null, launcher, out);
		return shownDialog();
	}

	static AlertDialog shownDialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed; only a showing one counts.
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	/**
	 * Runs the main looper, 100ms of its clock at a time, until done; prints each layout, the
	 * popup's texts and any dialog's message when out is set.
	 */
	static void runUntil(BooleanSupplier done, Launcher launcher, PrintStream out)
	{
		String seen = "";
		// A 60-second wall-clock limit; on timeout the last printed state is in the error.
		long end = System.currentTimeMillis() + 60000;

		while (true)
		{
			// Moves the looper's own clock on by 100ms and runs every post that falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

			String now = "layout: " + launcher.layout;
			TextView status = (Launcher.popupWindow == null) ? null : (TextView)Launcher.popupWindow.getContentView().findViewById(R.id.status);
			if (status != null)
			{
				TextView percentage = (TextView)Launcher.popupWindow.getContentView().findViewById(R.id.percentage);
				now += ", status: " + status.getText() + ", percentage: " + percentage.getText();
			}
			if (shownDialog() != null)
			{
				now += ", dialog: " + shadowOf(shownDialog()).getMessage();
			}
			// A state is printed only when it differs from the one before.
			if (out != null && !now.equals(seen))
			{
				out.println(now);
			}
			seen = now;

			if (done.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out at " + now);
			}
			try
			{
				// Real time for the background threads, since idleFor moves only the looper's
				// clock.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
