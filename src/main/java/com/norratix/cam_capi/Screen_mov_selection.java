/*
 * Activity screen where the user picks a movie and a language from two spinners and a start time
 * from a time picker before moving on to Screen_8. The movie spinner is filled at creation; the
 * language spinner is filled only after a real movie is chosen, and each new movie pick clears the
 * chosen language. SelectedMovie and SelectedLanguage stay empty until a real row is picked, and
 * the Next handler checks both. On success it appends movie, language and HH:mm time to
 * Class_General.TempData, saves that text to a file and shared preferences, and stores the round
 * number looked up for the movie.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Screen_mov_selection extends Activity {
	
	/**
	 * Screen size in pixels, read in onCreate and used only to size the controls layout.
	 */
	int screenWidth,screenHeight;
	
	RelativeLayout _RelativeLayout=null;
	
	Spinner Movie_Spinner = null,Language_Spinner=null;
	Spinner Spinner_Mov = null,Spinner_Lang=null;

	TimePicker tm = null;
	
	String SelectedMovie="",SelectedLanguage="";
	/**
	 * 0/1 flag: reset to 0 in onCreate and set to 1 once the time picker reports any change.
	 */
	int timeselected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before content is added, so this call stays ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_movselection);
		
		// Records this screen's name as the last screen shown, in shared preferences.
		Class_General.Class_SharedPreference.SetLastScreen("Screen_mov_selection");

		_RelativeLayout =(RelativeLayout)findViewById(R.id.RelativeLayoutControls);
		
		Spinner_Mov = (Spinner)findViewById(R.id.Spinner_Moviename);
		Spinner_Lang = (Spinner)findViewById(R.id.Spinner_Language);

		tm = (TimePicker) findViewById(R.id.timePicker1);						
		
	
		
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
	    
	    timeselected=0;
	    
	    // Converts 125 dp to pixels for this display, e.g. 250 px at density 2.0; on a 1280 px
	    // tall screen the controls layout then gets a minimum height of 1030 px.
	    float _HeightOfOtherControls=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, this.getResources().getDisplayMetrics());

	    _RelativeLayout.setMinimumHeight((int) (screenHeight-_HeightOfOtherControls));

		
		tm.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				
				timeselected=1;
				
			}
		});
        // false means no "Other" row is added to the movie list.
        AddSpinnerProperties(Spinner_Mov);
        AddMovieOptions(Spinner_Mov, false);
        
        Spinner_Mov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Looks the spinner up again by id; this is the same view held in Spinner_Mov.
				Spinner Spinner_Movie= (Spinner) findViewById(R.id.Spinner_Moviename);
				
				int selectedIndex = Spinner_Movie.getSelectedItemPosition();
				// Position 0 is the " Select " placeholder added first by AddMovieOptions, so
				// picking it leaves the selection unchanged.
				if (selectedIndex != 0) 
				{
					Class_CustomAdapterRowItem _SelectedRowItem =(Class_CustomAdapterRowItem)Spinner_Movie.getSelectedItem();
					if (!_SelectedRowItem.getText().equals("Select")) 
					{
						SelectedMovie=_SelectedRowItem.getText();
						// Clearing the language and rebuilding its list forces a fresh language
						// choice for every new movie.
						SelectedLanguage="";
						AddLanguageOptions(Spinner_Lang, false);
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        
        // The language spinner gets its touch and focus handling now, but its rows arrive only
        // after a movie is picked.
        AddSpinnerProperties(Spinner_Lang);

        Spinner_Lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				Spinner Spinner_Language= (Spinner) findViewById(R.id.Spinner_Language);
				
				int selectedIndex = Spinner_Language.getSelectedItemPosition();
				// Same placeholder rule as the movie spinner: position 0 sets nothing.
				if (selectedIndex != 0) 
				{
					Class_CustomAdapterRowItem _SelectedRowItem =(Class_CustomAdapterRowItem)Spinner_Language.getSelectedItem();
					if (!_SelectedRowItem.getText().equals("Select")) 
					{
						SelectedLanguage=_SelectedRowItem.getText();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

        
		
	}
	
	/**
	 * Builds the row list in a fixed order: placeholder at position 0, then each language from
	 * Class_General in the order returned, then "Other" only when asked; the listeners depend on
	 * the placeholder being first.
	 */
	private void AddLanguageOptions(Spinner _Spinner, boolean AddOtherOption)
	{

		List<Class_CustomAdapterRowItem> _RowItems = new ArrayList<Class_CustomAdapterRowItem>();
		//Add the default selection value
		Class_CustomAdapterRowItem _RowItem = new Class_CustomAdapterRowItem(0," Select ");
		
		_RowItems.add(_RowItem);
		
		//add list of languages
		List<String> Options = new ArrayList<String>();
			Options.addAll(Class_General.getOptionsForLanguage());
			for(String key: Options)
			{
				_RowItems.add(new Class_CustomAdapterRowItem(0, key));
			}

		if (AddOtherOption)
		{
			_RowItems.add(new Class_CustomAdapterRowItem(0,"Other"));
		}
		
		// The adapter is built with the shared Class_General.CurrentContext rather than this
		// activity.
		Class_CustomSpinnerAdapter _CustomSpinnerAdapter = new Class_CustomSpinnerAdapter(Class_General.CurrentContext, R.layout.spinnerlayout, _RowItems);
		
		_Spinner.setAdapter(_CustomSpinnerAdapter);
		
	}
	
	
	/**
	 * Spinners made focusable in touch mode would take focus on the first tap instead of opening,
	 * so the touch listener calls performClick on ACTION_UP when the view lacks focus; it returns
	 * false so normal touch handling still runs.
	 */
	private void AddSpinnerProperties(final Spinner _Spinner) 
	{
		_Spinner.setFocusable(true);
		_Spinner.setFocusableInTouchMode(true);
		_Spinner.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) {
						v.performClick();
					}
				}
				return false;
			}
		});

		// When a spinner gains focus the soft keyboard is hidden, using the window token of the
		// view that now has focus.
		_Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		});
	}
	
	/**
	 * Same row layout as AddLanguageOptions: placeholder first, then movie names from
	 * Class_General, then an optional "Other".
	 */
	public void AddMovieOptions(Spinner _Spinner,boolean AddOtherOption)
	{
		
		List<Class_CustomAdapterRowItem> _RowItems = new ArrayList<Class_CustomAdapterRowItem>();
		//Add the default selection value
		Class_CustomAdapterRowItem _RowItem = new Class_CustomAdapterRowItem(0," Select ");
		_RowItems.add(_RowItem);
		
		List<String> Options=new ArrayList<String>();
		
		Options .addAll(Class_General.getOptionsForMovieName());
			for(String key: Options )
			{
				_RowItems.add(new Class_CustomAdapterRowItem(0,key));				
			}		

		if (AddOtherOption)
		{
			_RowItems.add(new Class_CustomAdapterRowItem(0,"Other"));
		}
		
		Class_CustomSpinnerAdapter _CustomSpinnerAdapter = new Class_CustomSpinnerAdapter(Class_General.CurrentContext, R.layout.spinnerlayout, _RowItems);
		
		_Spinner.setAdapter(_CustomSpinnerAdapter);
		
	}
		
	/**
	 * Receives the clicked view; vibrates first so every press gives feedback, even when
	 * validation fails.
	 */
	public void imgbtnNext_Click(View v)
	{
		VibrateDevice();
		
		String movstarttime;
		
		if (!SelectedMovie.equals("") && !SelectedLanguage.equals(""))
		{
			
			// Pads hour and minute to two digits, e.g. 9 and 5 become "09:05".
			movstarttime= String.format("%02d",tm.getCurrentHour())+":"+String.format("%02d",tm.getCurrentMinute());
			
			String Data=SelectedMovie+Class_General.Separator_Data;
			Data+=SelectedLanguage+Class_General.Separator_Data;						
			Data+=movstarttime+Class_General.Separator_Data;
			
			
			// Appended rather than assigned, so text already held in TempData is kept and this
			// screen's three fields follow it.
			Class_General.TempData+=Data;
			String FilePath=Class_General.Directory_SDCard +Class_General.Directory_Main + Class_General.Directory_Response+"/";
			
			Class_General.SaveInFile(FilePath+Class_General.FileName, Class_General.TempData, true);
			Class_General.Class_SharedPreference.SetInterviewData(Class_General.TempData);			
			// The round number is looked up from the chosen movie name and persisted.
			Class_General.RoundNumber=Class_General.getRoundNumberOfMovie(SelectedMovie);
			Class_General.Class_SharedPreference.SetRoundNumber(Class_General.RoundNumber);
						
			// finish() removes this screen from the back stack, so Back from Screen_8 does not
			// return here.
			finish();
			Intent _Intent = new Intent(Class_General.CurrentContext,Screen_8.class);			
			startActivity(_Intent);

		} 
		else if (SelectedMovie.equals("")) {
			Toast.makeText(getBaseContext(), "Please select movie name!!!",Toast.LENGTH_SHORT).show();
			Spinner_Mov.requestFocus();
		}
		else if(SelectedLanguage.equals("")){
			Toast.makeText(getBaseContext(), "Please select movie language!!!",Toast.LENGTH_SHORT).show();
			Spinner_Lang.requestFocus();
		}
	
	}
	
	
	
	/**
	 * Vibrates for 100 ms.
	 */
	protected void VibrateDevice() 
	{
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100);
	}

	

}
