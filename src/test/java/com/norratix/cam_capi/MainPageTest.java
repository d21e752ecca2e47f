/*
 * Covers MainPage once an interviewer is logged in. A new interview makes a serial and starts the
 * saved record. An unfinished interview saved in preferences is offered back through a dialog, and
 * is then either resumed on its own response file or discarded into one. unfinishedInterview
 * stores what Screen_2 would leave, including the last screen, screen number and theatre location,
 * and checks that the dialog appears.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class MainPageTest extends AppTestBase
{
	static final String Serial = "0000_17122026100000";
	/**
	 * Response file name that a resumed interview must keep writing to.
	 */
	static final String FileName = "1_0_" + Serial + "_17122026_1000_1.txt";
	static final String Saved = Serial + "#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 1#";

	@Before
	public void signedIn()
	{
		loggedIn();
	}

	/** An interview left at the location screen, as Screen_2 saved it. */
	MainPage unfinishedInterview()
	{
		Class_General.Class_SharedPreference.SetInterviewData(Saved);
		Class_General.Class_SharedPreference.SetUniqueSerialNumber(Serial);
		Class_General.Class_SharedPreference.SetFileName(FileName);
		// Screen to resume at. The resume test expects Screen_Location_verify to open.
		Class_General.Class_SharedPreference.SetLastScreen("Screen_Location_verify");
		Class_General.SetScreenNumber("Mumbai", "Cineplex", "Lower Parel", "Screen 1");
		Class_General.SaveTheaterLocation("Mumbai", "Cineplex", "Lower Parel", "Screen 1");
		MainPage page = start(MainPage.class);
		assertTrue(dialogMessage().startsWith("Interview Data Available."));
		return page;
	}

	@Test
	public void newInterviewStartsTheRecordAndOpensScreen2()
	{
		MainPage page = start(MainPage.class);
		click(page, "New interview");
		assertOpens(Screen_2.class, page);
		String serial = Class_General.UniqueSerialNumber;
		// A new serial has exactly one underscore. The -1 keeps empty trailing parts, so a
		// trailing underscore would also fail.
		assertEquals(2, serial.split("_", -1).length);
		// The record starts as the serial, '#', and the interviewer details.
		assertEquals(serial + "#" + Interviewer, Class_General.Class_SharedPreference.GetInterviewData());
	}

	@Test
	public void aResumedInterviewGoesOnWritingItsOwnResponseFile() throws Exception
	{
		MainPage page = unfinishedInterview();
		// Runs before the dialog is answered, and the resume must still reach the saved screen and
		// file.
		restarted();
		deviceAt(20);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Screen_Location_verify location = (Screen_Location_verify) next(page);
		// Screen number 1 comes back from the saved theatre selection.
		assertEquals("1", Class_General.ScreenNumber);
		assertEquals("Location verified.", validate(location));
		click(location, "Next");
		// The coordinates land in the saved FileName, not in a new file.
		assertEquals(Saved + (Latitude + 20 / 111320.0) + "#" + Longitude + "#",
				read(new File(folder(Class_General.Directory_Response), FileName)));
	}

	@Test
	public void aDiscardedInterviewIsKeptAsAResponseFile() throws Exception
	{
		unfinishedInterview();
		// Negative asks for confirmation. Confirming writes the saved record to a new response
		// file, whose date and time digits the pattern leaves open.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Are you sure??", dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		File[] responses = folder(Class_General.Directory_Response).listFiles();
		// Exactly one file exists: the discarded record.
		assertEquals(1, responses.length);
		assertTrue(responses[0].getName().matches("1_0_" + Serial + "_\\d{8}_\\d{4}_1\\.txt"));
		assertEquals(Saved, read(responses[0]));
		assertEquals("", Class_General.Class_SharedPreference.GetInterviewData());
	}
}
