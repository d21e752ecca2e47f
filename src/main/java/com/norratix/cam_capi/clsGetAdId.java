/*
 * Fetches the advertising ID off the main thread and passes it to
 * Class_General.Class_SharedPreference.SetDeviceAdID; on failure it only prints the error and
 * skips that call, and GetAdId returns false either way.
 */
package com.norratix.cam_capi;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class clsGetAdId extends AsyncTask 
{

	private String adId = "1" ;	

	@Override
	protected Object doInBackground(Object... params) 
	{
			return GetAdId((Context) params[0]);
	}
	
	public boolean GetAdId(Context context) {
		try 
		{
			adId="1";
			adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			Class_General.Class_SharedPreference.SetDeviceAdID(adId);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	}
