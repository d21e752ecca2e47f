/*
 * Stand-in for the Google Play services client library: the device's Play services app,
 * which the served play-services AARs talk to, does not exist under Robolectric. Only the
 * members that the app calls are here; locations come from Android's LocationManager.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	// The stand-in is always present and up to date.
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode)
	{
		return errorCode != ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
