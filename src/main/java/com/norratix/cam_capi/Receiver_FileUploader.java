package com.norratix.cam_capi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Uploads the files of one interview, identified by the "Serial_Number" extra of the broadcast.
 * The work runs inside onReceive.
 */
public class Receiver_FileUploader extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String Unique_Serial_Number = intent.getExtras().getString(
				"Serial_Number");

		Log.d("upload receiver","upload receiver ");

		// The alarm may come after the app's process ended: the uploads need its context and settings.
		Class_General.CurrentContext = context.getApplicationContext();
		Class_General.GetSettingDetails();

		final Class_UploadFiles _Class_UploadFiles = new Class_UploadFiles(context);
		_Class_UploadFiles.UploadFilesForSerialNumber(Unique_Serial_Number);

	}
}
