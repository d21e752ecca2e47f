/*
 * Builds the launcher, SyncDatabase, through its whole lifecycle with Robolectric. It then waits
 * until the launcher either starts another activity or shows a dialog, and prints the screen it
 * reached: the started activity, or the launcher itself. Printing walks the window's view tree
 * depth first, then adds the latest dialog if it is showing. Nothing is asserted; the output goes
 * to standard out.
 */
package com.norratix.cam_capi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): SyncDatabase, the launcher, created by Robolectric and followed to
 * the screen it opens, which is printed. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start()
	{
		Activity launcher = Robolectric.buildActivity(SyncDatabase.class).setup().get();
		Waits.until(() -> shadowOf(launcher).peekNextStartedActivity() != null || Waits.dialogShowing());
		// getNextStartedActivity consumes the queued intent, unlike the peek used while waiting.
		// It is null when only a dialog appeared.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next != null)
		{
			print(Waits.open(next));
		}
		else
		{
			print(launcher);
		}
	}

	static void print(Activity activity)
	{
		System.out.println("==== " + activity.getString(R.string.app_name) + " : " + activity.getClass().getSimpleName() + " ====");
		print(activity.getWindow().getDecorView(), "");
		// getLatestDialog can return a dialog that has already been dismissed, so isShowing
		// decides whether it is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getMessage());
			// All three standard buttons are checked, but only those that are present and visible
			// are printed.
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE })
			{
				if (((AlertDialog) dialog).getButton(which) != null && ((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE)
				{
					System.out.println("[dialog button] " + ((AlertDialog) dialog).getButton(which).getText());
				}
			}
		}
		System.out.println("====");
	}

	static void print(View view, String indent)
	{
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Only app resource ids get a name. For example, 0x7f0a0012 >>> 24 is 0x7f, so it is
		// named, while a framework id such as 0x01020002 gives 0x01 and no name.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + name + " \"" + text.getText() + "\""
					+ (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
		}
		else if (view instanceof Spinner)
		{
			Object item = ((Spinner) view).getSelectedItem();
			// Only the selected item is shown. The spinner's child views are not walked (see
			// below).
			System.out.println(indent + "Spinner" + name + " " + (item instanceof Class_CustomAdapterRowItem ? "\"" + ((Class_CustomAdapterRowItem) item).getText() + "\"" : ""));
		}
		else if (view.getContentDescription() != null || (name.length() > 0 && !(view instanceof ViewGroup)))
		{
			// Other views are printed only when they carry a content description, or when they
			// have a name and are not containers.
			System.out.println(indent + view.getClass().getSimpleName() + name + (view.getContentDescription() != null ? " \"" + view.getContentDescription() + "\"" : ""));
		}
		if (view instanceof ViewGroup && !(view instanceof Spinner))
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				// Indentation deepens only beneath groups that have an id, so unnamed wrapper
				// layouts do not add levels.
				print(((ViewGroup) view).getChildAt(i), view.getId() > 0 ? indent + "  " : indent);
			}
		}
	}
}
