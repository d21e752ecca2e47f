/*
 * Stand-in for the Google Play services client library: the device's Play services app,
 * which the served play-services AARs talk to, does not exist under Robolectric. Only the
 * members that the app calls are here; locations come from Android's LocationManager.
 */
package com.google.android.gms.common.api;

public class Api
{
}
