/*
 * Tests SyncDatabase. On success it syncs tables by version, creates the response folder, sets the
 * reminder flag and opens WelcomePage, or MainPage for a saved interviewer. A server error offers
 * Retry, and offline the stored fieldwork round dates choose between an error dialog and MainPage.
 * The first test starts sync twice. One start brings the new Movietable but not yet
 * City_Chain_Mapping, which arrives on the next start, after which the local and server version
 * strings match.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SyncDatabaseTest extends AppTestBase
{
	@Test
	public void firstStartsSyncTheTablesThenOpenWelcomePage()
	{
		// Set false for this first-start case, true in the server-error case.
		Class_General.SettingStatus = false;
		SyncDatabase first = start(SyncDatabase.class);
		assertOpens(WelcomePage.class, first);
		assertTrue(Class_General.Class_SharedPreference.GetRemiderAddedFlag());
		assertTrue(folder(Class_General.Directory_Response).isDirectory());
		// The new version of Movietable replaced the shipped one; City_Chain_Mapping waits its turn.
		assertEquals(Arrays.asList("Monsoon Nights", "River Song", "Last Train Home"), Class_General.getOptionsForMovieName());
		assertEquals(Arrays.asList("Cineplex", "Other"), Class_General.getOptionsForSpinner("Chain", "City='Pune'"));

		assertOpens(WelcomePage.class, start(SyncDatabase.class));
		// Starlight appears for Pune only after the second sync.
		assertEquals(Arrays.asList("Cineplex", "Other", "Starlight"), Class_General.getOptionsForSpinner("Chain", "City='Pune'"));
		assertEquals(Class_General.GetSQLVersionStringFromServer(), Class_General.GetSQLiteServerVersionString());
	}

	@Test
	public void aTableNewToTheDeviceIsFetchedToo()
	{
		// Removing its version row makes tb_Languages unknown on the device. Sync must still go
		// through and bring the new Movietable.
		Class_General.RunQueries(new ArrayList<String>(Arrays.asList("DELETE FROM Table_Version WHERE Table_Name = 'tb_Languages'")));
		assertOpens(WelcomePage.class, start(SyncDatabase.class));
		assertEquals(Arrays.asList("Monsoon Nights", "River Song", "Last Train Home"), Class_General.getOptionsForMovieName());
	}

	@Test
	public void aSavedInterviewerIsConfirmedAndGoesToMainPage()
	{
		loggedIn();
		assertOpens(MainPage.class, start(SyncDatabase.class));
	}

	@Test
	public void aServerErrorOffersRetry()
	{
		Class_General.SettingStatus = true;
		Class_General.ServerAddress = "http://127.0.0.1:9/";
		start(SyncDatabase.class);
		assertTrue(dialogMessage().startsWith("Unable to Sync with server."));
		// The sync failure dialog carries a Retry button.
		assertEquals("Retry", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void offlineTheFieldworkDatesDecide()
	{
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
		{
			// Both Wi-Fi and mobile are disconnected, so the start must decide from stored data.
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		start(SyncDatabase.class);
		// With no round dates stored, the start shows the date error.
		assertTrue(dialogMessage().startsWith("Invalid Fieldwork date."));
		ShadowDialog.getLatestDialog().dismiss();

		Class_General.Class_SharedPreference.setRoundFromDate("01-01-2020");
		// A round that ended yesterday is also refused.
		Class_General.Class_SharedPreference.setRoundToDate(new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L)));
		start(SyncDatabase.class);
		assertTrue(dialogMessage().startsWith("Invalid Fieldwork date."));

		// With loggedIn's state, the offline start reaches MainPage.
		loggedIn();
		assertOpens(MainPage.class, start(SyncDatabase.class));
	}
}
