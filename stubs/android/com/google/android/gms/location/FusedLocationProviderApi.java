/*
 * Stand-in for the Google Play services client library: the device's Play services app,
 * which the served play-services AARs talk to, does not exist under Robolectric. Only the
 * members that the app calls are here; locations come from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi
{
	private static LocationManager locationManager(GoogleApiClient client)
	{
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last known location of the enabled providers, or null.
	 */
	public Location getLastLocation(GoogleApiClient client)
	{
		LocationManager locationManager = locationManager(client);
		Location newest = null;
		for (String provider : locationManager.getProviders(true))
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
			{
				newest = location;
			}
		}
		return newest;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
	{
		android.location.LocationListener platformListener = new android.location.LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}
		};
		LocationManager locationManager = locationManager(client);
		for (String provider : locationManager.getProviders(true))
		{
			locationManager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
		}
		client.addLocationListener(platformListener);
	}
}
