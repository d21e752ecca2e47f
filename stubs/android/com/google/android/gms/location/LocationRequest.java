/*
 * Stand-in for the Google Play services client library: the device's Play services app,
 * which the served play-services AARs talk to, does not exist under Robolectric. Only the
 * members that the app calls are here; locations come from Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest
{
	private long interval = 3600000;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis)
	{
		interval = millis;
		return this;
	}

	public long getInterval()
	{
		return interval;
	}
}
