/*
 * Checks the location screen. A device near the theatre coordinates passes validation, and Next
 * adds the device coordinates to the record and the response file. A distant device is refused
 * unless both theatre coordinates are 99. With both location providers off, validation offers the
 * settings. Earlier recordings are listed by screen number.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class LocationVerifyTest extends AppTestBase
{
	@Before
	public void atTheTheatre()
	{
		// Theatre coordinates that the device position is compared against. Latitude and Longitude
		// come from AppTestBase.
		Class_General.latitude = Latitude;
		Class_General.longitude = Longitude;
		// Record as Screen_2 leaves it, before any coordinates are added.
		Class_General.TempData = "0000_1#" + Interviewer + "Mumbai#Cineplex#Lower Parel#Screen 1#";
		Class_General.FileName = "1_0_0000_1_17122026_1000_1.txt";
	}

	@Test
	public void nearTheTheatreValidatesAndNextAppendsTheCoordinates() throws Exception
	{
		Screen_Location_verify page = start(Screen_Location_verify.class);
		// The expected values below shift only the latitude, by 30/111320, and keep the longitude
		// unchanged.
		deviceAt(30);
		assertEquals("Location verified.", validate(page));
		click(page, "Next");
		assertOpens(Screen_mov_selection.class, page);
		// Fields 8 and 9 are the two coordinates appended after the eight fields already in the
		// record.
		String[] fields = Class_General.TempData.split("#");
		assertEquals(Latitude + 30 / 111320.0, Double.parseDouble(fields[8]), 1e-9);
		assertEquals(Longitude, Double.parseDouble(fields[9]), 1e-9);
		// The response file holds exactly the updated record.
		assertEquals(Class_General.TempData, read(new File(folder(Class_General.Directory_Response), Class_General.FileName)));
	}

	@Test
	public void farFromTheTheatreIsRefusedUnlessTheTheatreIsOther()
	{
		Screen_Location_verify page = start(Screen_Location_verify.class);
		deviceAt(500);
		assertEquals("Location not verified!!!", validate(page));
		click(page, "Next");
		assertEquals("Location is not valid please move near theater", dialogMessage());

		// With both theatre coordinates set to 99, the same distant device now validates.
		Class_General.latitude = Class_General.longitude = 99;
		assertEquals("Location verified.", validate(page));
	}

	@Test
	public void withoutProvidersValidateOffersTheSettings()
	{
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so validation has no position to read.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Screen_Location_verify page = start(Screen_Location_verify.class);
		click(page, "Validate");
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", dialogMessage());
	}

	@Test
	public void recordingsAreListedWithTheirScreenNumber()
	{
		// The recording name's last field, 3, is shown as the screen number in the row at index 1,
		// with the status Pending.
		Class_General.SaveInFile(folder(Class_General.Directory_Recordings) + "/2_2_0000_16122026090000_16122026_0900_1_3.mp4", "", true);
		Screen_Location_verify page = start(Screen_Location_verify.class);
		TableRow row = (TableRow) ((TableLayout) page.findViewById(R.id.TableLayout_Controls)).getChildAt(1);
		assertEquals("3", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Pending", ((TextView) row.getChildAt(2)).getText().toString());
	}
}
