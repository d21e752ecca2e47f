/*
 * Reads the action of each broadcast received and compares it, ignoring case, with the
 * boot-completed and shutdown action strings; any exception raised while doing so, such as from a
 * null action, is caught here.
 */
package com.norratix.cam_capi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Reciever_Restart extends BroadcastReceiver {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
			String IntentAction= intent.getAction();

			if (IntentAction.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
			{
			}
			else if (IntentAction.equalsIgnoreCase("android.intent.action.ACTION_SHUTDOWN"))
			{
			}
		} catch (Exception ex) {

			ex.getStackTrace();
		}
    }

}
