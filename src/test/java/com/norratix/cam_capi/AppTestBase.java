/*
 * Abstract Robolectric base that gives each test a new application. It also resets the static
 * state that Class_General shares across screens. The order in freshApp matters: CurrentContext
 * must be set before GetSettingDetails reads the assets through it. The main folder and the server
 * records folder are wiped before the sub-folders are created again. The helpers simulate a login
 * and a device location, start screens and follow the intents they send, pick spinner items, click
 * controls by their visible label, and read dialogs and files. After each action the main looper
 * is idled so that listeners run before the test checks anything.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A fresh app for each test, with the stand-ins that stubs/start runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * Three "#"-separated fields with a trailing "#", saved by loggedIn as the interviewer
	 * details.
	 */
	static final String Interviewer = "Asha Rao#171000001#9876543210#";
	/**
	 * A relative path, resolved against the directory that the tests run from.
	 */
	static final File ServerRecords = new File("stubs/run/server/records");
	// Cineplex, Lower Parel
	static final double Latitude = 18.9946, Longitude = 72.8258;

	Application app;

	@Before
	public void freshApp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// A phone starts in touch mode, where no control takes the focus by itself.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// This is set before GetSettingDetails, which opens assets through CurrentContext; if it
		// were null, the settings would stay empty and only an error would be logged.
		Class_General.CurrentContext = app;
		restarted();
		Class_General.GetSettingDetails();
		// Deleting before CreateDirectoryFolder leaves the Response, Recordings and Images folders
		// empty, and also removes ErrorLog.txt.
		delete(new File(Class_General.Directory_SDCard + Class_General.Directory_Main));
		delete(ServerRecords);
		ServerRecords.mkdirs();
		Class_General.CreateDirectoryFolder();
	}

	/** As after the app's process ended: the interview's statics are gone. */
	static void restarted()
	{
		// The chained assignment sets all three fields to "".
		Class_General.TempData = Class_General.RoundNumber = Class_General.ScreenNumber = "";
		Class_General.UniqueSerialNumber = Class_General.FileName = "";
		Class_General.latitude = Class_General.longitude = 0;
	}

	/** The device, with location allowed, metres north of the theatre. */
	void deviceAt(double metresNorth)
	{
		// Location permissions are granted first, so location reads on the screens are not
		// refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// One degree of latitude is about 111,320 m, so 100 m north adds about 0.000898 degrees,
		// giving 18.995498.
		location.setLatitude(Latitude + metresNorth / 111320.0);
		location.setLongitude(Longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	static String validate(Screen_Location_verify page)
	{
		click(page, "Validate");
		return ((TextView) page.findViewById(R.id.LocationTextView)).getText().toString();
	}

	static void delete(File file)
	{
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first because File.delete does not remove a folder that still has contents.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}

	/** As after a login: the interviewer and this round's dates saved. */
	static void loggedIn()
	{
		Class_General.Class_SharedPreference.SetInterviewDetails(Interviewer);
		// The range covers any date a test runs on, so CheckCurrentDateIsValid passes.
		Class_General.Class_SharedPreference.setRoundFromDate("01-01-2020");
		Class_General.Class_SharedPreference.setRoundToDate("31-12-2099");
	}

	static <T extends Activity> T start(Class<T> screen)
	{
		// setup drives the activity through create, start and resume before it is returned.
		return focusable(Robolectric.buildActivity(screen).setup().get());
	}

	/** Robolectric's getCurrentFocus answers only what a test sets: the window's views share its token. */
	static <T extends Activity> T focusable(T screen)
	{
		// The decor view is set as the current focus, so code that asks for the focused view gets
		// a view with the window's token.
		shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView());
		return screen;
	}

	/** Waits for the screen to open another, then opens that one. */
	static Activity next(Activity from)
	{
		return focusable(Waits.open(started(from)));
	}

	static Intent started(Activity from)
	{
		// The wait only peeks; getNextStartedActivity then consumes the intent, so a second call
		// waits for a later one.
		Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	static void assertOpens(Class<? extends Activity> screen, Activity from)
	{
		// Compares by class name, read from the intent's component.
		assertEquals(screen.getName(), started(from).getComponent().getClassName());
	}

	static String dialogMessage()
	{
		Waits.until(Waits::dialogShowing);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Unlike options, this also searches position 0, and it fails with the list of choices when
	 * the text is absent.
	 */
	static void select(Activity screen, int spinnerId, String text)
	{
		Spinner spinner = screen.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (((Class_CustomAdapterRowItem) spinner.getItemAtPosition(i)).getText().equals(text))
			{
				spinner.setSelection(i);
				// Idling the main looper lets the selection listener run before the test goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text + " not offered in " + options(screen, spinnerId));
	}

	/** Clicks the control showing that text or description, as a person would. */
	static void click(Activity screen, String label)
	{
		// Searches from the decor view, so any control in the window can be found, including ones
		// inside layouts.
		View control = find(screen.getWindow().getDecorView(), label);
		if (control == null)
		{
			throw new AssertionError("no control " + label);
		}
		control.performClick();
		// Runs the work that the click posted, such as dialogs or started screens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View view, String label)
	{
		// Depth-first search where the first match wins; a view matches when its text or its
		// content description equals the label exactly.
		if ((view instanceof TextView && label.equals(((TextView) view).getText().toString()))
				|| label.equals(String.valueOf(view.getContentDescription())))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	static void clickDialog(int which)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling the main looper lets the button's listener finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> options(Activity screen, int spinnerId)
	{
		Spinner spinner = screen.findViewById(spinnerId);
		List<String> texts = new ArrayList<String>();
		// Starts at 1, leaving out the first entry; with no adapter the list is empty.
		for (int i = 1; spinner.getAdapter() != null && i < spinner.getCount(); i++)
		{
			texts.add(((Class_CustomAdapterRowItem) spinner.getItemAtPosition(i)).getText());
		}
		return texts;
	}

	static File folder(String sub)
	{
		return new File(Class_General.Directory_SDCard + Class_General.Directory_Main + sub);
	}

	static String read(File file) throws Exception
	{
		// Reads the whole file and decodes it as UTF-8.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
