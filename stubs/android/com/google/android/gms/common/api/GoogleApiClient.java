/*
 * Stand-in for the Google Play services client library: the device's Play services app,
 * which the served play-services AARs talk to, does not exist under Robolectric. Only the
 * members that the app calls are here; locations come from Android's LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public static class Builder
	{
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener)
		{
			callbacks.add(listener);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected = false;
	// The platform listeners that location requests registered while connected
	private final List<android.location.LocationListener> listeners = new ArrayList<android.location.LocationListener>();

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks)
	{
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext()
	{
		return context;
	}

	public void addLocationListener(android.location.LocationListener listener)
	{
		listeners.add(listener);
	}

	public void connect()
	{
		if (!connected)
		{
			connected = true;
			for (ConnectionCallbacks callback : callbacks)
			{
				callback.onConnected(null);
			}
		}
	}

	public void disconnect()
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (android.location.LocationListener listener : listeners)
		{
			locationManager.removeUpdates(listener);
		}
		listeners.clear();
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
