package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SyncDatabaseTest extends AppTestBase
{
	@Test
	public void firstStartsSyncTheTablesThenOpenWelcomePage()
	{
		Class_General.SettingStatus = false;
		SyncDatabase first = start(SyncDatabase.class);
		assertOpens(WelcomePage.class, first);
		assertTrue(Class_General.Class_SharedPreference.GetRemiderAddedFlag());
		assertTrue(folder(Class_General.Directory_Response).isDirectory());
		// The new version of Movietable replaced the shipped one; City_Chain_Mapping waits its turn.
		assertEquals(Arrays.asList("Monsoon Nights", "River Song", "Last Train Home"), Class_General.getOptionsForMovieName());
		assertEquals(Arrays.asList("Cineplex", "Other"), Class_General.getOptionsForSpinner("Chain", "City='Pune'"));

		assertOpens(WelcomePage.class, start(SyncDatabase.class));
		assertEquals(Arrays.asList("Cineplex", "Other", "Starlight"), Class_General.getOptionsForSpinner("Chain", "City='Pune'"));
		assertEquals(Class_General.GetSQLVersionStringFromServer(), Class_General.GetSQLiteServerVersionString());
	}
}
