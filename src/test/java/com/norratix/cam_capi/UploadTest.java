/*
 * Uploads response files to the app's server and recordings and images to a blob store, then
 * checks which local files were deleted. The @Before writes files for two interviews: A with a
 * response, a recording and an image, and B with a response and a recording. blob() reads a stored
 * blob back over HTTP using the app's own address and token. The tests cover a full manual upload,
 * a partial failure where refused files stay and the reason is logged, and an alarm broadcast that
 * uploads only the serial it carries.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;

/**
 * Response files go to the server stand-in, recordings and images to Azurite.
 */
public class UploadTest extends AppTestBase
{
	/**
	 * Two serials, so an upload by serial can be shown to leave the other interview's files alone.
	 */
	static final String A = "0000_17122026100000", B = "0000_17122026110000";
	File responseA, responseB, recordingA, recordingB, imageA;

	@Before
	public void filesOfTwoInterviews()
	{
		loggedIn();
		responseA = file(Class_General.Directory_Response, "1_0_" + A + "_17122026_1000_1.txt", A + "#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 1#");
		responseB = file(Class_General.Directory_Response, "1_0_" + B + "_17122026_1100_2.txt", B + "#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 2#");
		recordingA = file(Class_General.Directory_Recordings, "2_2_" + A + "_17122026_1000_1_1.mp4", "audio of A");
		recordingB = file(Class_General.Directory_Recordings, "2_2_" + B + "_17122026_1100_1_2.mp4", "audio of B");
		imageA = file("/Images", "3_0_" + A + "_17122026_1000_1.jpg", "image of A");
	}

	static File file(String folder, String name, String text)
	{
		// Writes through the app's SaveInFile, so the files sit where the uploader looks.
		Class_General.SaveInFile(folder(folder) + "/" + name, text, true);
		return new File(folder(folder), name);
	}

	static byte[] blob(String name) throws Exception
	{
		// The token is appended after '?', so BlobToken must already be a query string.
		HttpURLConnection connection = (HttpURLConnection) new URL(Class_General.BlobAddress + "/" + name + "?" + Class_General.BlobToken).openConnection();
		try (InputStream in = connection.getInputStream())
		{
			return in.readAllBytes();
		}
	}

	@Test
	public void uploadSendsEverythingAndDeletesWhatWentUp() throws Exception
	{
		MainPage page = start(MainPage.class);
		click(page, "Upload");
		assertEquals("Data Uploaded.", dialogMessage());
		for (File sent : new File[] { responseA, responseB, recordingA, recordingB, imageA })
		{
			assertFalse(sent.getName(), sent.exists());
		}
		// Compared after trim, so trailing whitespace in the server's copy does not matter.
		assertEquals(A + "#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 1#", read(new File(ServerRecords, responseA.getName())).trim());
		assertArrayEquals("audio of B".getBytes(), blob(recordingB.getName()));
		assertArrayEquals("image of A".getBytes(), blob(imageA.getName()));
	}

	@Test
	public void filesThatTheStoresRefuseStay() throws Exception
	{
		// B's response is emptied so the server refuses it with an empty-data error.
		Class_General.SaveInFile(responseB.getPath(), "", true);
		// Blob uploads now go to a container that does not exist, so recordings and images fail.
		Class_General.BlobAddress = "http://127.0.0.1:10000/devstoreaccount1/no-such-container";
		ClosingScreen page = start(ClosingScreen.class);
		click(page, "Upload");
		assertTrue(dialogMessage().startsWith("Error in Data upload!!!"));
		// A's response still goes up: one refused file does not stop the others.
		assertFalse(responseA.exists());
		assertTrue(responseB.exists() && recordingA.exists() && imageA.exists());
		// The server's reason is written to ErrorLog.txt in the base folder.
		assertTrue(read(new File(folder(""), "ErrorLog.txt")).contains("ErrorMsgServer : Empty file data"));
	}

	@Test
	public void theAlarmsBroadcastUploadsThatInterviewOnly() throws Exception
	{
		Class_General.AddAlarmForFilesUpload(A);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Delivers the scheduled broadcast directly instead of waiting for the alarm time.
		app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		// The upload runs off the main thread, so the test polls until A's files are gone.
		Waits.until(() -> !responseA.exists() && !recordingA.exists() && !imageA.exists());
		assertTrue(new File(ServerRecords, responseA.getName()).exists());
		assertArrayEquals("audio of A".getBytes(), blob(recordingA.getName()));
		// B's files are left in place.
		assertTrue(responseB.exists() && recordingB.exists());
	}
}
