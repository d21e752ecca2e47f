/*
 * Final screen of the app, where the user can open the recordings for playback, upload pending
 * data or exit. Upload_Click runs the text, recording and image uploads on a worker thread and
 * reports back through a Handler on the UI thread, which closes the progress dialog and shows a
 * message. Exiting increments the stored interview count, schedules an upload alarm and kills the
 * process. onCreate sets Class_General.CurrentContext to the application context, which the upload
 * thread passes to Class_UploadFiles.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ClosingScreen extends Activity 
{
	Handler handler;
	ProgressDialog progress;
	HashMap <Integer, String> ListOfAudioFiles = null;
	int TotalAudioFilesCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// This must come before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);		
		setContentView( R.layout.closingscreen );
		
		// The application context outlives this activity, so the worker thread can keep using it
		// after the screen closes.
		Class_General.CurrentContext = getApplicationContext();
	}
	
	public void PlayRecording_Click( View v )
	{						
		String FolderPath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Recordings;
		File directory = new File( FolderPath );
		
		if( directory.exists() ) 
  		{
  			ListOfAudioFiles = new HashMap <Integer, String>();  	         
  			File[] files = directory.listFiles();			  	         
  			// This counts every entry in the folder, subfolders included; none when it cannot be listed.
  			this.TotalAudioFilesCount = files == null ? 0 : files.length;
  			
  			if( this.TotalAudioFilesCount > 0 )
  			{
  				// finish runs before startActivity, so this screen leaves the back stack, and Back
  				// from playback does not return here.
  				finish();
				// open play recording activity
				Intent _Intent = new Intent( getBaseContext(), Screen_Play_Recording_2.class );		
				startActivity( _Intent );	  	         
  			}
  			else
  			{
  				ShowDialog( "No Recordings avilable on device!!!" );
  			}	
  		}
		else
  		{
  			ShowDialog( "No Recordings avilable on device!!!" );
  		}
	}
	
	public void Upload_Click( View v )
	{		
		progress = new ProgressDialog(this);
		progress.setTitle( "Please Wait..." );
		progress.setMessage( "Uploading..." );
		progress.setCancelable(false);
		progress.setProgressStyle( ProgressDialog.STYLE_SPINNER );

	    // The Handler is created on the UI thread, so handleMessage runs there and may touch the
	    // dialog and other views.
	    handler = new Handler() 
		{
  	        @Override
	        public void handleMessage( Message msg ) 
	        {
  	        	progress.dismiss();    	
  	        	
  	        	// Only an explicit Boolean.FALSE counts as failure; TRUE, or any other object,
  	        	// shows the success message.
  	        	if( Boolean.FALSE.equals( msg.obj ) )
  	        	{
  	        		ShowDialog( "Error in Data upload!!!<br>Please try after some time. <br>" );
  	        	}  	        	
  	        	else
  	        	{
  	        		ShowDialog( "Data Uploaded.");
  	        	}
	        }
	    };
	    	    
	    progress.show();
	    
	    new Thread()
	    {
	    	public void run()
	    	{
	    		Boolean DataUploaded = true;
	    		// UploadTextFiles catches its own exceptions, so its result never changes
	    		// DataUploaded.
	    		new Class_UploadFiles( Class_General.CurrentContext ).UploadTextFiles( "" );
	    		
	    		ArrayList<String> Files_ToUpload = new ArrayList<String>();
	    		// Recordings and images go into one list and are uploaded one by one.
	    		Files_ToUpload.addAll( Class_General.GetRecordings_ToUpload( "" ) );
	    		Files_ToUpload.addAll( Class_General.GetImages_ToUpload( "" ) );    		
	    		
	    		try
	    		{
	    			for( String _FileName : Files_ToUpload )
	    			{
	    				// A failed file sets DataUploaded to false, but the loop goes on, and each
	    				// file that uploads is deleted from the device.
	    				if( ! Class_General.Class_Azure.UploadFile( new File( _FileName ) ) )
	    				{
	    					DataUploaded = false;
	    				}
	    				else
	    				{
	    					new File( _FileName ).delete();	
	    				}
	    			}
	    			
	    			Message msg = Message.obtain();
					msg.obj = DataUploaded;
					handler.sendMessage( msg );
	    		}
	    		catch( Exception ex )
	    		{
	    			ex.printStackTrace();
	    			// An exception in the middle of the loop still sends FALSE to the handler, so
	    			// the progress dialog is dismissed on this path too.
	    			handler.sendMessage( Message.obtain( handler, 0, Boolean.FALSE ) );
	    		}
	    	}
	    }.start();
	}
	
	public void imgbtnexit_Click( View v )
	{
		VibrateDevice();
		
		int Count = Class_General.Class_SharedPreference.GetInterviewCount();
		Class_General.Class_SharedPreference.SetInterviewCount( Count+1 );

		//To upload the files whenever app is closed
		Class_General.AddAlarmForFilesUpload( Class_General.UniqueSerialNumber );
				
		finish();	  	
	   	// killProcess ends the app at once, so the count and the alarm must be saved before this
	   	// line.
	   	android.os.Process.killProcess( android.os.Process.myPid() );
	}
	
	protected void VibrateDevice()
	{
		Vibrator v = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
		// Vibrates for 100 milliseconds, which needs the vibrate permission.
		v.vibrate( 100 );
	}
	
	public void ShowDialog( String message )
	{
		// The message is parsed as HTML, so <br> in the text becomes a line break. The Ok button
		// only closes the dialog.
		AlertDialog aDialog = new AlertDialog.Builder( this )
			.setMessage( Html.fromHtml( message ) )
				.setTitle( getResources().getString( R.string.app_name ) )
					.setNeutralButton("Ok" ,new OnClickListener() 
					{
						public void onClick( DialogInterface dialog, int which )
						{
							return;
						}
					}).create();
		aDialog.show();
	}
}
