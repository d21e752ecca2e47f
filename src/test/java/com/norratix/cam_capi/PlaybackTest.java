/*
 * Tests the two recording players. The setup places two empty recordings for one serial in the
 * recordings folder. The players show the theatre and interval part derived from those files, step
 * between parts, and play and pause through MediaPlayer. They also release the player when the
 * activity goes away and still start with a name that has fewer fields. From the post-interview
 * player, Next counts the interview and sets the upload alarm. Robolectric's media player only
 * plays sources registered through addMediaInfo, so recordingsPlayable runs before any Play.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends AppTestBase
{
	static final String Serial = "0000_17122026100000";

	@Before
	public void twoRecordings()
	{
		// The names differ only in part 1 or 2, and both end in 3, the field the first test sees
		// as a Starlight, Andheri, Screen 1 theatre.
		for (String name : new String[] { "2_2_" + Serial + "_17122026_1000_1_3.mp4", "2_2_" + Serial + "_17122026_1000_2_3.mp4" })
		{
			Class_General.SaveInFile(folder(Class_General.Directory_Recordings) + "/" + name, "", true);
		}
		// Read back as the upload alarm's Serial_Number extra in the last test.
		Class_General.UniqueSerialNumber = Serial;
	}

	static String text(Activity page, int id)
	{
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void playerShowsEachRecordingsTheatreAndPartThenNextReturnsToMainPage()
	{
		Screen_Play_Recording_1 page = start(Screen_Play_Recording_1.class);
		assertEquals("City:- Mumbai", text(page, R.id.TextView_City));
		assertEquals("Chain:- Starlight", text(page, R.id.TextView_Chain));
		assertEquals("Location:- Andheri", text(page, R.id.TextView_ChainLocation));
		assertEquals("Screen:- Screen 1", text(page, R.id.TextView_ScreenName));
		String first = text(page, R.id.TextView_Interval);
		click(page, "Next track");
		String second = text(page, R.id.TextView_Interval);
		// The order of the two files is not fixed, so the two labels are compared as a sorted set.
		assertEquals("[Interval Part-1, Interval Part-2]", new java.util.TreeSet<String>(java.util.Arrays.asList(first, second)).toString());
		click(page, "Previous");
		// Previous returns to the first label.
		assertEquals(first, text(page, R.id.TextView_Interval));

		click(page, "Next");
		assertOpens(MainPage.class, page);
	}

	void recordingsPlayable()
	{
		for (File recording : folder(Class_General.Directory_Recordings).listFiles())
		{
			// Registers each file with a duration of 60000 ms and no preparation delay, so the
			// shadow player can prepare and play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(recording.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	@Test
	public void playPausesAndResumesTheRecording()
	{
		Screen_Play_Recording_1 page = start(Screen_Play_Recording_1.class);
		recordingsPlayable();
		click(page, "Play");
		assertEquals("Pause", text(page, R.id.TextView_Play));
		assertTrue(page._MediaPlayer.isPlaying());
		click(page, "Play");
		assertEquals("Play", text(page, R.id.TextView_Play));
		assertFalse(page._MediaPlayer.isPlaying());
		click(page, "Play");
		assertTrue(page._MediaPlayer.isPlaying());
		click(page, "Stop");
		// Stop sets the player field to null.
		assertEquals(null, page._MediaPlayer);
	}

	@Test
	public void leavingEitherPlayerWithBackReleasesItsPlayer() throws Exception
	{
		recordingsPlayable();
		for (Class<? extends Activity> screen : Arrays.asList(Screen_Play_Recording_1.class, Screen_Play_Recording_2.class))
		{
			// The activity is built directly so the controller is kept and the lifecycle can be
			// run through destroy.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			click(focusable(controller.get()), "Play");
			// Reads the field by reflection without setAccessible, which works because it is
			// accessible from this package.
			MediaPlayer player = (MediaPlayer) screen.getDeclaredField("_MediaPlayer").get(controller.get());
			assertTrue(player.isPlaying());
			// Pause, stop and destroy must leave the player in END, the state after release().
			controller.pause().stop().destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void aRecordingNamedWithFewerFieldsStillOpensBothPlayers()
	{
		// Empties the folder so the only recording lacks the underscore fields. The test passes if
		// both screens start without throwing.
		for (File recording : folder(Class_General.Directory_Recordings).listFiles())
		{
			recording.delete();
		}
		Class_General.SaveInFile(folder(Class_General.Directory_Recordings) + "/memo.mp4", "", true);
		start(Screen_Play_Recording_1.class);
		start(Screen_Play_Recording_2.class);
	}

	@Test
	public void playerAfterAnInterviewEndsItWithTheCountAndTheUploadAlarm()
	{
		Screen_Play_Recording_2 page = start(Screen_Play_Recording_2.class);
		// Next here ends the interview as ClosingScreen's Exit does: the count becomes 1 and an
		// alarm is set for this serial.
		click(page, "Next");
		assertEquals(1, Class_General.Class_SharedPreference.GetInterviewCount());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(Serial, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("Serial_Number"));
	}
}
