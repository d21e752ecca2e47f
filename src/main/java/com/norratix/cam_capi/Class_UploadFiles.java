/*
 * Uploads pending response text files for a serial number and then hands off to the Azure upload.
 * UploadFilesForSerialNumber stores the serial in a static field and starts the background task.
 * The task's doInBackground sends each text file through RestAPI.insertData and then calls
 * Class_Azure.UploadData. UploadTextFiles can also be called directly, as ClosingScreen does from
 * its own thread. A text file is deleted only when the server replies with Successful true; any
 * other reply is logged and the file stays for a later run.
 */
package com.norratix.cam_capi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class Class_UploadFiles 
{
	
	public static Context CurrentContext = null;
	/**
	 * Each instance holds one task, and an AsyncTask can be executed only once, so a second
	 * UploadFilesForSerialNumber call on the same instance throws IllegalStateException.
	 */
	UploadDataAsync _UploadDataAsync = new UploadDataAsync();
	/**
	 * This field is static, so the task reads whatever serial the latest call stored, across all
	 * instances.
	 */
	public static String UniqueSerialNumber = null;
	
	public Class_UploadFiles( Context _Context )
	{
		CurrentContext = _Context;
	}
	
	public boolean UploadFilesForSerialNumber( String SerialNumber )
	{
		UniqueSerialNumber = SerialNumber;
		_UploadDataAsync.execute();
		// Returns true as soon as the task starts, not when the upload finishes or succeeds.
		return true;
	}	
	
	public void UploadTextFiles(String SerialNumber) 
	{
		String directoryPath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Response;
		
		try 
		{			
			ArrayList<String> Files = Class_General.GetTextFiles(SerialNumber);
			if( Files.size() > 0)
			{			
				
				// Any exception, from parsing a name to the upload, jumps to the outer catch and
				// ends the loop, so the files after the failing one wait for the next run.
				for( String _File : Files )
				{
					File TextFile = new File( _File );
    	    		if( TextFile.exists() )
    	    		{
    	    			// The upload date and time are read from the device clock for each file,
    	    			// so files sent across midnight can get different dates.
    	    			SimpleDateFormat CurrentDate_SDF = new SimpleDateFormat("ddMMyyyy");		    	    			
    	    			String strCurrentDate = CurrentDate_SDF.format( new Date() );

    	    			SimpleDateFormat CurrentTime_SDF = new SimpleDateFormat("HH:mm:ss");		    	    			
    	    			String CurrentTime = CurrentTime_SDF.format( new Date() );
    	    			
    	    			String filename = TextFile.getName();
   		 				// The fifth underscore-separated part of the name must be an eight-digit
   		 				// DDMMYYYY date, which becomes DD-MM-YYYY. A name with fewer than five
   		 				// parts throws and ends the loop.
   		 				String filedate = filename.split("_")[4];    		 				
  		 				String filedatecreate = filedate.substring(0,2)+"-"+filedate.substring(2,4)+"-"+filedate.substring(4,8);
    		 				    	    		
    	    			// The whole file is read into memory, with its line endings turned into
    	    			// the platform separator.
    	    			String FileData = readFile( TextFile.getAbsolutePath() );
    	    			
    	    			String uploaddate = strCurrentDate.substring(0,2)+"-"+strCurrentDate.substring(2,4)+"-"+strCurrentDate.substring(4,8);
    	    			RestAPI api = new RestAPI();	    	
    	    			// Sends the name, the contents, the device IMEI, the file date, the upload
    	    			// date and the upload time. A null reply is logged below.
    	    			JSONObject jsonReturnResult = api.insertData( TextFile.getName(),FileData,Class_General.GetIMEINumber(),filedatecreate,uploaddate,CurrentTime );
    	    			
    	    			if(jsonReturnResult != null)
    	    			{
    	    				if( jsonReturnResult.has("Successful") )
    	    				{
    	    					boolean bResult = jsonReturnResult.getBoolean("Successful");    	    				
    	    					if(bResult)
    	    					{
    	    						// Deleting the file is the only record of a finished upload; a
    	    						// file that failed stays and is sent again on a later run.
    	    						TextFile.delete();    	    				
    	    					}
    	    					else
    	    					{
    	    						String strErrorFromServer = "";
    	    						if( jsonReturnResult.has("ErrorMessage") )
    	    						{
    	    							strErrorFromServer = System.getProperty("line.separator") + "ErrorMsgServer : " + jsonReturnResult.getString("ErrorMessage");
    	    						}
    	    						Class_General.LogErrorInFile( System.getProperty("line.separator") + filename + "::DataUpload : JsonObject successful key result is false " + strErrorFromServer + System.getProperty("line.separator") );
    	    					}	
    	    				}
    	    				else
    	    				{    	    				
    	    					Class_General.LogErrorInFile( System.getProperty("line.separator") + filename + "::DataUpload : JsonObject doesnot have successful key" + System.getProperty("line.separator") );
							}	
    	    			
    	    			}
    	    			else
    	    			{
    	    				Class_General.LogErrorInFile( System.getProperty("line.separator") + filename + "::DataUpload : JsonObject is NUll" + System.getProperty("line.separator") );
    	    			}
    	    		}
				}
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	  /**
	   * Every line, including the last, is followed by the platform separator, so "a\nb" becomes
	   * "a\nb\n" where that separator is \n. An empty file gives an empty string.
	   */
	  public static String readFile(String file) throws IOException 
	  {
		    BufferedReader reader = new BufferedReader(new FileReader(file));
		    String line = null;
		    StringBuilder stringBuilder = new StringBuilder();
		    String ls = System.getProperty("line.separator");

		    while( ( line = reader.readLine() ) != null ) 
		    {
		      stringBuilder.append( line );
		      stringBuilder.append( ls );
		    }
		    reader.close();
		    
		    return stringBuilder.toString();
	  }
  
  public class UploadDataAsync extends AsyncTask<String, String, String> 
  {
	  /**
	   * Runs off the UI thread. The params are ignored, and the serial comes from the static field
	   * set before execute.
	   */
	  protected String doInBackground(String... params) 
	  {
		  Log.d( "UPLOAD AUDIO", "UPLOAD AUDIO" );
		  UploadTextFiles( UniqueSerialNumber );
		  Class_General.Class_Azure.UploadData( true, UniqueSerialNumber );
		  return null;
	  }
  }
  
}
