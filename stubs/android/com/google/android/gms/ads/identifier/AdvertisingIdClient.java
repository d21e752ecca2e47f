/*
 * Stand-in for the advertising-id service of Google Play services, which does not exist under
 * Robolectric: the id is made once for the device (the app's data) and kept.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient
{
	public static class Info
	{
		private final String id;

		Info(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context)
	{
		SharedPreferences store = context.getSharedPreferences("AdvertisingIdStandIn", Context.MODE_PRIVATE);
		if (!store.contains("id"))
		{
			store.edit().putString("id", UUID.randomUUID().toString()).commit();
		}
		return new Info(store.getString("id", ""));
	}
}
