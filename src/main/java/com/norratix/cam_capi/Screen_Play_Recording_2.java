/*
 * Plays the recordings in the recordings folder one at a time, with play/pause, stop, previous and
 * next buttons, a seek bar and labels parsed from each file name. onCreate lists the folder into a
 * map keyed from 1, which every handler reads together with CurrentAudioFileIndex. PlayAudio
 * resumes, pauses or prepares the current file depending on the play button's tag and the player
 * state, and ChangeSeekBar polls the position every 100 ms while playing. Its finishing button
 * adds one to the stored interview count, schedules the upload alarm and then ends the whole app
 * process.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

public class Screen_Play_Recording_2 extends Activity 
{

	// Layout Controls
		RelativeLayout _RelativeLayout = null;
		ImageButton ImgNextButton = null;

		ImageButton PlayImageButton = null;
		ImageButton StopImageButton = null;
		ImageButton NextImageButton = null;
		ImageButton PreviousImageButton = null;
		SeekBar _SeekBar = null;
		
		// Audio Objects
		MediaPlayer _MediaPlayer = null;
		Runnable _Runnable = null;
		Handler _Handler = null;
		
		// Textview Controls
		TextView TextView_Chain = null;
		TextView TextView_ChainLocation = null;
		TextView TextView_Interval = null;
		TextView TextView_Screen = null;
		TextView TextView_City = null;
		TextView _PlayTextView = null;
		
		// Screen Measure Attributes
		int screenWidth;
		int screenHeight;
		
		/**
		 * Index into ListOfAudioFiles starting at 1; previous and next keep it within
		 * 1..TotalAudioFilesCount by wrapping.
		 */
		int CurrentAudioFileIndex = 1;
		/**
		 * Left at 0 when the folder is missing, so PlayAudio ignores every press.
		 */
		int TotalAudioFilesCount = 0;
		/**
		 * Keys 1..N hold file names in listFiles order, which Java leaves unsorted; null if the
		 * folder does not exist.
		 */
		HashMap<Integer,String> ListOfAudioFiles = null;

		
	    @SuppressWarnings("deprecation")
		@Override
	    protected void onCreate(Bundle savedInstanceState) 
		{
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.screen_after_play_recording);

	        // Shared static state: other code reading Class_General.CurrentContext sees this
	        // screen's application context.
	        Class_General.CurrentContext = getApplicationContext();

	        // Registering Controls
	        _RelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutControls);
	        ImgNextButton = (ImageButton) findViewById(R.id.imgbtnNext);

	        PlayImageButton = (ImageButton) findViewById(R.id.ImageButton_Play);
	        StopImageButton = (ImageButton) findViewById(R.id.ImageButton_Stop);
	        NextImageButton = (ImageButton) findViewById(R.id.ImageButton_Next);
	        PreviousImageButton = (ImageButton) findViewById(R.id.ImageButton_Previous);
	        _SeekBar = (SeekBar) findViewById(R.id.seekBar);
	        
	        _Handler = new Handler();
	        // Not playing yet, so the first Play press takes the prepare branch unless the tag
	        // already reads "Pause".
	        _MediaPlayer = new MediaPlayer();
	        
	        TextView_Chain = (TextView) findViewById(R.id.TextView_Chain);
		    TextView_ChainLocation = (TextView) findViewById(R.id.TextView_ChainLocation);
		    TextView_Interval = (TextView) findViewById(R.id.TextView_Interval);
		    TextView_City = (TextView) findViewById(R.id.TextView_City);
			TextView_Screen = (TextView) findViewById(R.id.TextView_ScreenName);
			_PlayTextView = (TextView) findViewById(R.id.TextView_Play);
			
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;

			// Subtracts 125 dp of other controls from the screen height; a 1920 px screen at
			// density 3 loses 375 px, giving 1545 px.
			float _HeightOfOtherControls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,125,getResources().getDisplayMetrics());

			_RelativeLayout.setMinimumHeight((int) (screenHeight-_HeightOfOtherControls));
			
			_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
			{
				public void onStopTrackingTouch(SeekBar seekBar) { }
				public void onStartTrackingTouch(SeekBar seekBar) { }
				// Values are milliseconds; only user drags seek, so the 100 ms progress updates
				// never feed back into the player.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{  
					if(fromUser && _MediaPlayer != null)
						_MediaPlayer.seekTo(progress);
				}
			});

			String FolderPath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Recordings;
			File directory = new File(FolderPath);

			if(directory.exists()){
				ListOfAudioFiles = new HashMap<Integer, String>();

				File[] files = directory.listFiles();
				TotalAudioFilesCount = files.length;

				// Numbering from i+1 lines the first file up with the starting index of 1.
				for(int i=0;i<files.length;i++)
				{
					ListOfAudioFiles.put(i+1,files[i].getName());
				}
			}

			// Shows the first file's details before anything plays.
			if(TotalAudioFilesCount > 0)
				SetFileInformationTextview(ListOfAudioFiles.get(1));
	    }
	    
	    /**
	     * Sets the screen labels and the interval label from a file name. With
	     * "a_2_b_c_d_e_3_9.mp3", screen "9" and part "3" are taken, and field 1 not being "1"
	     * gives "Interval Part-3"; "1" there gives "Before Movie Part-3".
	     */
	    private void SetFileInformationTextview(String FileName){

			// File names need at least eight underscore-separated fields: field 7 is the screen
			// number and field 6 the part number, each cut at the first dot. A name with fewer
			// fields shows no information.
			if(FileName.split("_").length < 8)
				return;
			String ScreenNumber = FileName.split("_")[7].split("\\.")[0];
			// Read as comma-separated city, chain, location and screen; when empty, the four
			// labels keep their previous text.
			String InfoString = Class_General.getScreenInformation(ScreenNumber);
			String PartNumber = FileName.split("_")[6].split("\\.")[0];
			
			// City + Chain + Chain Location + Screen
			if(!InfoString.equals("")){
				TextView_City.setText("City:-" + InfoString.split(",")[0]);
				TextView_Chain.setText("Chain:-" + InfoString.split(",")[1]);
				TextView_ChainLocation.setText("Location:-" + InfoString.split(",")[2]);
				TextView_Screen.setText("Screen:-" + InfoString.split(",")[3]);
			}

			// Interval
			if(FileName.split("_")[1].equals("1"))
				TextView_Interval.setText("Before Movie Part-" + PartNumber);
			else
				TextView_Interval.setText("Interval Part-" + PartNumber);
			
		}
	    
	    /**
	     * Releases the player, stores the interview count plus one and schedules the upload alarm
	     * for UniqueSerialNumber before finish and killProcess end this process, so every step
	     * that must persist has to come first.
	     */
	    public void imgbtnNext_Click(View v)
		{
	    	VibrateDevice();

	    	if(_MediaPlayer!=null)
			{
				_MediaPlayer.release();
				_MediaPlayer = null;
			}

	    	// update interview count
	    	int Count = Class_General.Class_SharedPreference.GetInterviewCount();
	    	Class_General.Class_SharedPreference.SetInterviewCount(Count+1);

	    	Class_General.AddAlarmForFilesUpload(Class_General.UniqueSerialNumber);

	    	finish();
	    	android.os.Process.killProcess(android.os.Process.myPid());
		}
	    
	    /**
	     * Playing with tag "Play" pauses and sets "Pause"; not playing with tag "Pause" resumes
	     * and sets "Play". Every other case, a null player included, loads and prepares the file
	     * at CurrentAudioFileIndex. Exceptions are printed and the press does nothing more.
	     */
	    public void PlayAudio(View V)
		{
	    	try
			{
	    		if(TotalAudioFilesCount>0)
				{
	    			if(_MediaPlayer!=null && !_MediaPlayer.isPlaying() && PlayImageButton.getTag().equals("Pause"))
					{
	    				_MediaPlayer.start();
	    				ChangeSeekBar();
	    				PlayImageButton.setTag("Play");
						PlayImageButton.setImageResource(R.drawable.pause);
						_PlayTextView.setText("Pause");
					}
					else if(_MediaPlayer!=null && _MediaPlayer.isPlaying() && PlayImageButton.getTag().equals("Play"))
					{
						_MediaPlayer.pause();
						PlayImageButton.setTag("Pause");
						PlayImageButton.setImageResource(R.drawable.play);
						_PlayTextView.setText("Play");
					}
					else
					{
						// Stop, previous, next and completion leave the player null, so it is
						// rebuilt here.
						if(_MediaPlayer==null)
							_MediaPlayer = new MediaPlayer();

						String FileName = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Recordings + "/" + ListOfAudioFiles.get(CurrentAudioFileIndex);
						File f= new File(FileName);

						if(f.exists())
						{
							SetFileInformationTextview(ListOfAudioFiles.get(CurrentAudioFileIndex));

							// prepareAsync does not block; once onPrepared runs, the seek bar
							// maximum becomes the duration in ms, playback starts and polling
							// begins.
							_MediaPlayer.setDataSource(getApplicationContext(), Uri.parse(FileName));
							_MediaPlayer.setOnPreparedListener(new OnPreparedListener()
							{

								public void onPrepared(MediaPlayer mp)
								{
									_SeekBar.setMax(mp.getDuration());
									mp.start();
									ChangeSeekBar();
									_PlayTextView.setText("Pause");
								}
							}); 

							_MediaPlayer.prepareAsync();
							// The icon changes immediately, while the label changes only in
							// onPrepared.
							PlayImageButton.setImageResource(R.drawable.pause);
						}
						// Attached whether or not the file exists; completion releases the player
						// and resets seek bar, tag, icon and label so the next press starts over.
						_MediaPlayer.setOnCompletionListener(new OnCompletionListener() 
						{
							public void onCompletion(MediaPlayer mp) 
							{
								if(_MediaPlayer!=null)
								{
									_MediaPlayer.release();
									_MediaPlayer = null;
								}
								_SeekBar.setProgress(0);
								PlayImageButton.setTag("Play");
								PlayImageButton.setImageResource(R.drawable.play);
								_PlayTextView.setText("Play");
							}
						});
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	    
	    /**
	     * Writes the position into the seek bar and, while the player is playing, schedules itself
	     * again 100 ms later; pausing or releasing stops the repeats.
	     */
	    private void ChangeSeekBar() 
		{
			if(_MediaPlayer!=null)
			{
				_SeekBar.setProgress(_MediaPlayer.getCurrentPosition());

				if(_MediaPlayer.isPlaying()) 
				{
					_Runnable = new Runnable() 
					{
						public void run() 
						{
							ChangeSeekBar();
						}
					};
					_Handler.postDelayed(_Runnable, 100);
				}
			}
		}

	    /**
	     * Release instead of pause, so Play afterwards re-prepares the file from the start; tag
	     * "Play" fits that fresh state.
	     */
	    public void StopAudio(View V)
		{
			if(_MediaPlayer!=null)
			{
				_MediaPlayer.release();
				_MediaPlayer = null;
				_SeekBar.setProgress(0);
				PlayImageButton.setTag("Play");
				PlayImageButton.setImageResource(R.drawable.play);
				_PlayTextView.setText("Play");
			}
		}
	    
		/**
		 * With 3 files, index 1 wraps to 3, otherwise it steps down by one. When there are no
		 * files, PlayAudio plays nothing.
		 */
		public void PlayPreviousAudio(View V)
		{
			if(CurrentAudioFileIndex!=1)
				CurrentAudioFileIndex--;
			else
				CurrentAudioFileIndex = TotalAudioFilesCount;

			// A null player sends PlayAudio down its prepare branch for the new file.
			if(_MediaPlayer!=null)
			{
				_MediaPlayer.release();
				_MediaPlayer = null;
			}

			PlayAudio(V);
			// Set after PlayAudio so the following press pauses this file rather than trying to
			// resume.
			PlayImageButton.setTag("Play");
		}

		/**
		 * With 3 files, index 3 wraps to 1, otherwise it steps up by one.
		 */
		public void PlayNextAudio(View V)
		{
			if(CurrentAudioFileIndex==TotalAudioFilesCount)
				CurrentAudioFileIndex = 1;
			else
				CurrentAudioFileIndex++;

			if(_MediaPlayer!=null)
			{
				_MediaPlayer.release();
				_MediaPlayer = null;
			}

			PlayAudio(V);
			PlayImageButton.setTag("Play");
		}
	    
	    /**
	     * Vibrates for 100 ms to acknowledge the press.
	     */
	    protected void VibrateDevice() 
		{
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			v.vibrate(100);
		}

		// Leaving with Back releases the player, which also ends the seek bar updates.
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			if(_MediaPlayer!=null)
			{
				_MediaPlayer.release();
				_MediaPlayer = null;
			}
		}

}
