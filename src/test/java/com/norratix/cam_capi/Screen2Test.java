/*
 * Checks theatre selection on Screen_2. The city, chain, location and screen spinners filter one
 * another. Next appends the choice to the record in memory, in the response file and in
 * preferences. A screen already covered this round is refused, and a changed chain or location
 * moves focus to the next unchosen level. An Other theatre needs its text fields filled and a
 * server reply. chooseScreen sets the serial and record first, then selects each level top-down,
 * since each selection refills the spinners below it.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class Screen2Test extends AppTestBase
{
	Screen_2 chooseScreen(String city, String chain, String location, String screen)
	{
		loggedIn();
		Class_General.UniqueSerialNumber = "0000_17122026100000";
		// The record as MainPage starts it: serial, '#', interviewer details.
		Class_General.TempData = "0000_17122026100000#" + Interviewer;
		Screen_2 page = start(Screen_2.class);
		select(page, R.id.Spinner_City, city);
		select(page, R.id.Spinner_Chain, chain);
		select(page, R.id.Spinner_Chain_Location, location);
		select(page, R.id.Spinner_Screen, screen);
		return page;
	}

	@Test
	public void spinnersFilterEachLevelAndNextSavesTheScreen() throws Exception
	{
		Screen_2 page = chooseScreen("Mumbai", "Cineplex", "Lower Parel", "Screen 2");
		assertEquals(Arrays.asList("Mumbai", "Pune"), options(page, R.id.Spinner_City));
		assertEquals(Arrays.asList("Cineplex", "Starlight", "Other"), options(page, R.id.Spinner_Chain));
		assertEquals(Arrays.asList("Lower Parel"), options(page, R.id.Spinner_Chain_Location));
		assertEquals(Arrays.asList("Screen 1", "Screen 2"), options(page, R.id.Spinner_Screen));
		// Choosing Screen 2 sets the screen number to 2 and the theatre latitude from that row.
		assertEquals("2", Class_General.ScreenNumber);
		assertEquals(18.9946, Class_General.latitude, 1e-9);

		click(page, "Next");
		assertOpens(Screen_Location_verify.class, page);
		String record = "0000_17122026100000#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 2#";
		assertEquals(record, Class_General.TempData);
		assertEquals(record, read(new File(folder(Class_General.Directory_Response), Class_General.FileName)));
		assertEquals(record, Class_General.Class_SharedPreference.GetInterviewData());
	}

	@Test
	public void aScreenCoveredThisRoundIsRefused() throws Exception
	{
		// An earlier, closed response file for Starlight, Andheri, Screen 1. Uploading it through
		// UploadTextFiles with an empty argument is what lets Screen_2 find this screen covered.
		Class_General.SaveInFile(folder(Class_General.Directory_Response) + "/1_0_0000_16122026090000_16122026_0900_3.txt",
				"0000_16122026090000#" + Interviewer + "Mumbai#Starlight#Andheri#Screen 1#19.1197#72.8464#Monsoon Nights#Hindi#18:30#a.mp4#1#ad!", true);
		new Class_UploadFiles(app).UploadTextFiles("");

		Screen_2 page = chooseScreen("Mumbai", "Starlight", "Andheri", "Screen 1");
		click(page, "Next");
		assertTrue(dialogMessage().startsWith("Screen is already covered for this round."));
	}

	@Test
	public void aNewLocationOrChainAsksAgainForTheLevelsBelow()
	{
		// Adds a Worli row so Cineplex in Mumbai has a second location with its own screen.
		Class_General.RunQueries(new ArrayList<String>(Arrays.asList(
				"INSERT INTO City_Chain_Mapping VALUES (8, 'Mumbai', 'Cineplex', 'Worli', 'Screen 5', 19.0176, 72.8173, 8)")));
		Screen_2 page = chooseScreen("Mumbai", "Cineplex", "Lower Parel", "Screen 2");
		// A new location leaves its screen unchosen, so Next moves focus to the screen spinner
		// instead of continuing.
		select(page, R.id.Spinner_Chain_Location, "Worli");
		click(page, "Next");
		assertTrue(page.findViewById(R.id.Spinner_Screen).hasFocus());

		select(page, R.id.Spinner_Screen, "Screen 5");
		// Changing the chain likewise sends focus back to the location spinner.
		select(page, R.id.Spinner_Chain, "Starlight");
		click(page, "Next");
		assertTrue(page.findViewById(R.id.Spinner_Chain_Location).hasFocus());
	}

	@Test
	public void serverErrorAndEmptyOtherFieldStopNext()
	{
		Screen_2 page = chooseScreen("Pune", "Other", "Other", "Other");
		EditText otherChain = page.findViewById(R.id.EditTextOtherChain);
		click(page, "Next");
		// An empty Other field gets an inline error.
		assertEquals("Please fill the details..", otherChain.getError().toString());

		otherChain.setText("Galaxy");
		((EditText) page.findViewById(R.id.EditTextOtherChainLocation)).setText("Hadapsar");
		((EditText) page.findViewById(R.id.EditTextOtherScreen)).setText("Audi 1");
		// Nothing answers at this address in the test setup, so fetching the screen info fails.
		Class_General.ServerAddress = "http://127.0.0.1:9/";
		click(page, "Next");
		assertEquals("Unable to fetch screen info from server.", dialogMessage());
	}
}
