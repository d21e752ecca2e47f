/*
 * Static helpers used across the app: appending text to a file in an audio folder on external
 * storage, checking whether Wi-Fi or mobile data is connected, formatting the current date and
 * time, and reading the device ID. The mobile field is a shared slot that WelcomePage fills on
 * each login tap.
 */
package com.norratix.cam_capi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class clsGeneralFile 
{
  
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static String DirectoryName_SDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String DirectoryName_Main="CAM_CAPI/Audio";
	public static String mobile="";
	/**
	 * Appends rather than overwrites, because the second FileOutputStream argument is true.
	 * Returns true only if storage is mounted and the write completes; unmounted storage or any
	 * exception gives false, with nothing logged.
	 */
	public static boolean SaveFile(String FileName, String FileData) 
	{
		FileOutputStream fOut;
		boolean ProcessCompleted = false;
		try 
		{
			String state = Environment.getExternalStorageState();
			 if(Environment.MEDIA_MOUNTED.equals(state)) 
			 {
				File _Directory = new File(DirectoryName_SDCard + "/" + DirectoryName_Main);
	            _Directory.mkdirs();
	            File file = new File(_Directory, FileName);
	            fOut = new FileOutputStream(file,true);
	            OutputStreamWriter osw = new OutputStreamWriter(fOut); 
	            try
	            {
	            	osw.append(FileData);
	            	osw.flush();
	            }
	            finally
	            {
	            	osw.close();
	            }
                ProcessCompleted= true;
			 }
		}
		catch (Exception e) 
	    {
		}
		return ProcessCompleted;
	}
	
	
	public static boolean checkConnectivity(Context cntx)
    {
    	ConnectivityManager connectivity = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // True if either network is connected; a null NetworkInfo, returned for a network type the
        // device lacks, counts as not connected.
        return (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected());
    }
	
	public static String getCurrentDate()
	{
		return new SimpleDateFormat("ddMMyyyy").format(new Date());
	}
	
	public static String getCurrentTime()
	{
		// 24-hour hours and minutes with no separator, so 2:07 pm gives "1407".
		return new SimpleDateFormat("HHmm").format(new Date());
	}
	
	//Method to get IMEI number of handset
	public static String GetIMEINumber(Context cntx)
	{
		String IMEI = "";
		try
		{
			TelephonyManager TelephonyMgr = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = TelephonyMgr.getDeviceId(); // Requires READ_PHONE_STATE
			// An empty or null ID becomes "0000"; if the lookup itself throws, the initial "" is
			// returned instead.
			if("".equals(IMEI) || IMEI==null)
			{
				IMEI = "0000";
			}
		}
		catch(Exception e)
		{
			
		}
		return IMEI;
	}
	
}
