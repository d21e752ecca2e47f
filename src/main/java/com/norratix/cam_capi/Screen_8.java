/*
 * Runs the audio-recording step of an interview. Each start opens a new MediaRecorder that writes
 * AMR-NB audio from the microphone, in an MPEG-4 container, to a new file in the recordings
 * directory, and stop ends and releases it. The names of all files made on the screen collect in a
 * colon-joined list. Exit adds that list, the round number and the device ad id to the shared
 * interview text, saves it and opens the closing screen, but only after at least one recording has
 * been started.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

public class Screen_8 extends Activity 
{  	
	public static final int REQUEST_AUDIO_PERMISSION_CODE = 1; 
	private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 100;
	int screenWidth, screenHeight;	
	RelativeLayout _RelativeLayout = null;
	boolean AllPermissionsAreGranted = true;
	
    @Override
   	protected void onCreate(Bundle savedInstanceState) 
    {
       	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState); 
      	// FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
      	getWindow().setFlags(LayoutParams.FLAG_SECURE,LayoutParams.FLAG_SECURE);		
         setContentView(R.layout.recording_interval_mov);
         _RelativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutControls);
         StartRecording = ((ImageButton)findViewById(R.id.ImageButton_StartRecording));
         StopRecording = ((ImageButton)findViewById(R.id.ImageButton_StopRecording));          
        
         Class_General.Class_SharedPreference.SetLastScreen("Screen_8");
         
         
         Point size = new Point();
         getWindowManager().getDefaultDisplay().getSize(size);
		
		 screenWidth=size.x;
		 screenHeight=size.y;

		 // Leaves 125 dp for the controls outside the layout; at density 2.0 that is 250 px, so a
		 // 1920 px tall screen gives a minimum height of 1670.
		 float _HeightOfOtherControls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());		
		 _RelativeLayout.setMinimumHeight((int)(screenHeight-_HeightOfOtherControls));		 
		 
		 // Stays 0 until startRecording runs; Exit refuses to leave while it is 0.
		 rec_chk=0;
    }
    
   
    
 	public void startRecording(View v)
 	{			
 		   VibrateDevice();
 		   rec_chk=1;   			   
 		   myChronometer=((Chronometer)findViewById(R.id.chronometer1));
 		   // Setting the base to the current elapsed time makes the chronometer count this
 		   // recording from zero.
 		   myChronometer.setBase(SystemClock.elapsedRealtime());
 		   myChronometer.start();
 		   // Only one of the two buttons is enabled at a time, so a second start cannot open
 		   // another recorder while one is running.
 		   StopRecording.setEnabled(true);
 		   StartRecording.setEnabled(false);
			_MediaRecorder = new MediaRecorder();
			_MediaRecorder. setAudioSource(MediaRecorder.AudioSource.MIC);
			_MediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			_MediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			File _RecordingDirectory			=	new File(Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Recordings + "/"); 
			_RecordingDirectory.mkdirs();
			// The name joins the fixed "2_2" prefix, serial number, date, time, RecordingCount and
			// screen number with underscores, so recordings from one visit differ by the count.
			strFileName_Recording=	"2_2_"+Class_General.UniqueSerialNumber+"_"+clsGeneralFile.getCurrentDate() + "_" + clsGeneralFile.getCurrentTime() + "_" + RecordingCount + "_"+ Class_General.ScreenNumber + ".mp4" ;
			_MediaRecorder.setOutputFile(_RecordingDirectory.getPath() + "/" + strFileName_Recording);
			// Each name is followed by a colon, so after two recordings the list reads
			// "a.mp4:b.mp4:".
			AllRecordingFiles	=	AllRecordingFiles + strFileName_Recording + ":";
			// A failing prepare or start is only printed; the name stays in the list and the count
			// still goes up.
			try 
			{
				_MediaRecorder.prepare();
				_MediaRecorder.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
			RecordingCount++;
 	}
 	
 	public void stopRecording(View v)
 	{
 		VibrateDevice();
 		// A null chronometer means nothing was started here, so the call does nothing.
 		if(myChronometer!=null)
 		{
 			myChronometer.stop();
 			StartRecording.setEnabled(true);
 			StopRecording.setEnabled(false);
 			if(_MediaRecorder != null)
			{				
				// An exception from stop, as when nothing was recorded, is ignored. The recorder is
				// reset and released, and its reference dropped, either way.
				try 
				{			
					_MediaRecorder.stop();
				} 
				catch (Exception e) 
				{}
				_MediaRecorder.reset();
				_MediaRecorder.release();
				_MediaRecorder=null;			
			} 
 		}  		
 	}
 	
 	public void Exit(View v)
 	{
 		VibrateDevice();
 		if(rec_chk==1)
 		{	
 			// finish only schedules the close; the rest of this method still runs first.
 			finish();
 			// A recording still running is stopped first, so its file is complete.
 			if(_MediaRecorder != null)
 				stopRecording(v);
 			// Drops the trailing colon, turning "a.mp4:b.mp4:" into "a.mp4:b.mp4"; rec_chk being 1
 			// means at least one name was added.
 			AllRecordingFiles = AllRecordingFiles.substring(0,AllRecordingFiles.length() - 1);
 			// Appends the file list, round number and device ad id, each after a data separator,
 			// with "!" closing the entry.
 			Class_General.TempData = Class_General.TempData + AllRecordingFiles + Class_General.Separator_Data;
 			Class_General.TempData = Class_General.TempData + Class_General.RoundNumber + Class_General.Separator_Data +  Class_General.Class_SharedPreference.GetDeviceAdID()+ "!";
 			String FilePath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Response + "/";
 			Class_General.SaveInFile(FilePath + Class_General.FileName, Class_General.TempData,true);
			// After saving, the shared text and round number are cleared, and the empty text and
			// an empty last screen are stored in preferences.
			Class_General.TempData =	"";
			Class_General.RoundNumber = "";			
			Class_General.Class_SharedPreference.SetInterviewData(Class_General.TempData);
			Class_General.Class_SharedPreference.SetLastScreen("");
			Intent _Intent = new Intent(getBaseContext(), ClosingScreen.class);
	 		startActivity(_Intent);
 		}
 		else
 		{
 			Toast.makeText(getBaseContext(), "Kindly record audio", Toast.LENGTH_SHORT).show();	
 		}
 	}
 	
 	private static String mFileName = null;
 	private MediaRecorder _MediaRecorder = null;
 	private MediaRecorder mRecorder;
 	private MediaPlayer   mPlayer = null;
 	Chronometer myChronometer=null;
 	ImageButton StartRecording=null;
 	ImageButton StopRecording=null;
 	String strFileName_Recording="";
 	String AllRecordingFiles = "";
 	int RecordingCount = 1;
 	int rec_chk;
 	
 	 private static final String LOG_TAG = "AudioRecording";
 	 
 	 

 	/**
 	 * A 100 ms vibration as touch feedback for each button.
 	 */
 	protected void VibrateDevice()
  	{
  		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
  		v.vibrate(100L);
  	}  
}
