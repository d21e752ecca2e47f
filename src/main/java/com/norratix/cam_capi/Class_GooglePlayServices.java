package com.norratix.cam_capi;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * The device's location through Google Play services' fused location provider. Updates start
 * once the client connects; FetchLocation takes the latest known location.
 */
public class Class_GooglePlayServices implements GoogleApiClient.ConnectionCallbacks, LocationListener
{
	public GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mLocation = null;

	public Class_GooglePlayServices(Context _Context)
	{
		mGoogleApiClient = new GoogleApiClient.Builder(_Context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.build();
		mLocationRequest = LocationRequest.create().setInterval(10000 /* milliseconds */);
	}

	public void startLocationUpdates()
	{
		if (mGoogleApiClient.isConnected())
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}

	/**
	 * Takes the last known location; without one, the one received before stays.
	 */
	public void FetchLocation()
	{
		if (mGoogleApiClient.isConnected())
		{
			Location _Location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (_Location != null)
			{
				mLocation = _Location;
			}
		}
	}

	// 0.0 while no location is known
	public double GetLatitude()
	{
		return mLocation == null ? 0.0 : mLocation.getLatitude();
	}

	public double GetLongitude()
	{
		return mLocation == null ? 0.0 : mLocation.getLongitude();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		mLocation = location;
	}
}
