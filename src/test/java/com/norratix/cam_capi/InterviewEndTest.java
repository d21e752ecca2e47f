/*
 * Drives the end of an interview. Movie selection appends the movie, language and show time to the
 * '#'-separated record and opens Screen_8. Screen_8 demands a recording before Exit, then closes
 * the record. ClosingScreen counts the interview and schedules the upload alarm, or opens the
 * playback screen. The @Before method fills Class_General's static fields as the earlier screens
 * would leave them, so each test starts mid-interview. Assertions read the response file named by
 * Class_General.FileName, which is where the screens write the growing record.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.TimePicker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * Movie selection, recording and the closing screen.
 */
public class InterviewEndTest extends AppTestBase
{
	/**
	 * Serial of the interview, reused in the record, the response file name and the recording name
	 * patterns below.
	 */
	static final String Serial = "0000_17122026100000";
	/**
	 * Record as the theatre and location screens leave it: serial, interviewer details, city,
	 * chain, location, screen, latitude and longitude, each followed by '#'.
	 */
	static final String Record = Serial + "#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 1#18.9946#72.8258#";

	@Before
	public void interviewSoFar()
	{
		Class_General.UniqueSerialNumber = Serial;
		Class_General.ScreenNumber = "1";
		Class_General.TempData = Record;
		Class_General.FileName = "1_0_" + Serial + "_17122026_1000_1.txt";
	}

	String responseFile() throws Exception
	{
		return read(new File(folder(Class_General.Directory_Response), Class_General.FileName));
	}

	@Test
	public void movieSelectionAppendsMovieLanguageAndTimeThenOpensRecording() throws Exception
	{
		Screen_mov_selection page = start(Screen_mov_selection.class);
		assertEquals(Arrays.asList("Monsoon Nights", "City of Stars"), options(page, R.id.Spinner_Moviename));
		// Next with no movie chosen is refused with a toast and stays on the page.
		click(page, "Next");
		assertEquals("Please select movie name!!!", ShadowToast.getTextOfLatestToast());
		select(page, R.id.Spinner_Moviename, "Monsoon Nights");
		select(page, R.id.Spinner_Language, "Hindi");
		// Switching the movie after a language was chosen clears that language, so the next Next
		// complains about the language rather than moving on.
		select(page, R.id.Spinner_Moviename, "City of Stars");
		click(page, "Next");
		assertEquals("Please select movie language!!!", ShadowToast.getTextOfLatestToast());

		select(page, R.id.Spinner_Language, "Marathi");
		TimePicker time = page.findViewById(R.id.timePicker1);
		// Hour 18 and minute 5 are expected back as 18:05, so the minute is written with two
		// digits.
		time.setHour(18);
		time.setMinute(5);
		click(page, "Next");
		assertOpens(Screen_8.class, page);
		assertEquals(Record + "City of Stars#Marathi#18:05#", responseFile());
		assertEquals("1", Class_General.Class_SharedPreference.GetRoundNumber());
	}

	@Test
	public void exitAfterRecordingClosesTheRecordWithTheAdvertisingId() throws Exception
	{
		start(WelcomePage.class);
		// The advertising id arrives from background work started by WelcomePage, and the closing
		// record ends with it, so the test waits until it is stored.
		Waits.until(() -> !Class_General.Class_SharedPreference.GetDeviceAdID().equals(""));
		Class_General.RoundNumber = "1";
		Class_General.TempData = Record + "Monsoon Nights#Hindi#18:30#";
		Class_General.Class_SharedPreference.SetInterviewData(Class_General.TempData);
		Screen_8 page = start(Screen_8.class);
		// Exit before any recording only shows a toast.
		click(page, "Exit");
		assertEquals("Kindly record audio", ShadowToast.getTextOfLatestToast());

		// Start enables Stop. Stopping and starting again makes a second recording part, whose
		// recorder is then read through reflection.
		page.findViewById(R.id.ImageButton_StartRecording).performClick();
		assertTrue(page.findViewById(R.id.ImageButton_StopRecording).isEnabled());
		page.findViewById(R.id.ImageButton_StopRecording).performClick();
		page.findViewById(R.id.ImageButton_StartRecording).performClick();
		Field recorder = Screen_8.class.getDeclaredField("_MediaRecorder");
		recorder.setAccessible(true);
		MediaRecorder second = (MediaRecorder) recorder.get(page);
		click(page, "Exit");
		// Exit while the second part records stops it, so its file is complete.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
		assertOpens(ClosingScreen.class, page);
		// Part 1 and part 2 are joined by ':'. The \d{8} and \d{4} slots match whatever digits the
		// app stamps into the name when recording.
		String files = "2_2_" + Serial + "_\\d{8}_\\d{4}_1_1\\.mp4:2_2_" + Serial + "_\\d{8}_\\d{4}_2_1\\.mp4";
		String adId = Class_General.Class_SharedPreference.GetDeviceAdID();
		// Expected close: the previous record, the recording list, round 1, the advertising id and
		// a final '!'. The file contents serve as the failure message.
		assertTrue(responseFile(), responseFile().matches(Record + "Monsoon Nights#Hindi#18:30#" + files + "#1#" + adId + "!"));
		// The saved interview data is emptied once the record is closed.
		assertEquals("", Class_General.Class_SharedPreference.GetInterviewData());
	}

	@Test
	public void closingExitCountsTheInterviewAndSetsTheUploadAlarm() throws Exception
	{
		ClosingScreen page = start(ClosingScreen.class);
		click(page, "Exit");
		// Exit raises the stored interview count to 1.
		assertEquals(1, Class_General.Class_SharedPreference.GetInterviewCount());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm's PendingIntent is unwrapped to the broadcast it would send. That broadcast
		// must target the uploader receiver and carry this serial.
		Intent broadcast = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(Receiver_FileUploader.class.getName(), broadcast.getComponent().getClassName());
		assertEquals(Serial, broadcast.getStringExtra("Serial_Number"));
	}

	@Test
	public void playRecordingsAfterTheInterviewOpensTheClosingPlayer()
	{
		// Places one empty recording carrying this interview's serial before the closing screen
		// starts.
		Class_General.SaveInFile(folder(Class_General.Directory_Recordings) + "/2_2_" + Serial + "_17122026_1000_1_1.mp4", "", true);
		ClosingScreen page = start(ClosingScreen.class);
		click(page, "Play recordings");
		assertOpens(Screen_Play_Recording_2.class, page);
	}
}
