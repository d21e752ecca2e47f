/*
 * Helpers for tests whose app code runs on other threads. until pumps the main looper and sleeps
 * in short steps until a condition holds or 20 seconds pass. dialogShowing reports whether a
 * dialog other than a progress dialog is up. open builds the activity that an intent names.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the main looper while the app's threads and tasks talk to the stand-ins.
 */
class Waits
{
	static void until(BooleanSupplier done)
	{
		// The cap is 20 seconds. The condition is checked right after each idle, so a result
		// posted just before the deadline is still seen.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			// Runs messages that background work has posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for the app");
			}
			try
			{
				// A short sleep gives background threads time to work without a busy spin.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// Rethrown unchecked so until needs no throws clause in its callers.
				throw new RuntimeException(e);
			}
		}
	}

	static boolean dialogShowing()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Progress dialogs are skipped so a spinner left over from a network call does not count
		// as an answer.
		return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
	}

	/**
	 * The activity that the intent starts, created as Android would.
	 */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent)
	{
		try
		{
			// The target class comes from the intent's component, so the intent must be explicit.
			// An unknown class fails the test.
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The intent is passed to buildActivity so the activity sees its extras. setup runs
			// the lifecycle through resume.
			return Robolectric.buildActivity(screen, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}
}
