/*
 * Collects a four-level choice of city, chain, chain location and screen through dependent
 * spinners, then checks the screen with a server before recording the choice. Each spinner's
 * selection listener stores its text in a Selected* field, clears the fields below it, and refills
 * the next spinner from Class_General.getOptionsForSpinner, filtered by the values chosen above.
 * "Other" entries and the substitute checkbox reveal free-text fields that must be filled before
 * Next proceeds. On Next, a worker thread fetches the screen's status and hands it to a Handler;
 * on "VALID" the Handler appends the choice to Class_General.TempData, writes it to a response
 * file and opens Screen_Location_verify.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Screen_2 extends Activity
{
	/**
	 * Assigned inside CheckIfScreenIsAlreadyInterviewed before the worker thread starts. The
	 * worker thread posts the server response here, and because it is created on the UI thread,
	 * handleMessage runs there and may touch views.
	 */
	Handler handler;
	RelativeLayout _RelativeLayout = null;
	Spinner City_Spinner = null, Chain_Spinner = null, Chain_Location_Spinner = null, Screen_Spinner = null;
	EditText Chain_EditText = null, ChainLocation_EditText = null, Screen_EditText = null;
	/**
	 * An empty string means "not chosen yet"; imgbtnNext_Click tests each one for "". Each
	 * listener resets the fields for the levels below its own.
	 */
	String SelectedCity = "", SelectedChain = "", SelectedChainLocation = "", SelectedScreen = "";
	CheckBox _SubstituteCheckBox = null;
	TextView _SubstituteTextView = null;
	int screenWidth = 0;
	int screenHeight = 0;
	ProgressDialog progress;
	/**
	 * Set by the response handler: false on "VALID" and true on "INVALID".
	 */
	boolean AlreadyInterviewedScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_2);
		
		_RelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutControls);
		City_Spinner = (Spinner) findViewById(R.id.Spinner_City);
		Chain_Spinner = (Spinner) findViewById(R.id.Spinner_Chain);
		Chain_Location_Spinner = (Spinner) findViewById(R.id.Spinner_Chain_Location);
		Screen_Spinner = (Spinner) findViewById(R.id.Spinner_Screen);
		Chain_EditText = (EditText) findViewById(R.id.EditTextOtherChain);
		ChainLocation_EditText = (EditText) findViewById(R.id.EditTextOtherChainLocation);
		Screen_EditText = (EditText) findViewById(R.id.EditTextOtherScreen);
		_SubstituteCheckBox = (CheckBox) findViewById(R.id.Checkbox_SubstituteScreen);
		_SubstituteTextView = (TextView) findViewById(R.id.TextView_Substitute);
		
		// Only the city list is loaded at start. The lower spinners stay disabled until their
		// parent's listener fills and enables them.
		Chain_Spinner.setEnabled(false);
		Chain_Location_Spinner.setEnabled(false);
		Screen_Spinner.setEnabled(false);
		
		
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		// Reserves 125 dp for the other controls. For example, on a 1920 px tall display at
		// density 3, 125 dp is 375 px, so the minimum height becomes 1545 px.
		float _HeightOfOtherControls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
		_RelativeLayout.setMinimumHeight((int)(screenHeight-_HeightOfOtherControls));
				
		AddSpinnerProperties(City_Spinner);
		// The city list is unfiltered: no condition, no values and no added "Other".
		AddSpinnerOptions(City_Spinner, "City", "", false);
		CitySelectionChanged(City_Spinner);
		
		AddSpinnerProperties(Chain_Spinner);
		ChainSelectionChanged(Chain_Spinner);
		
		AddSpinnerProperties(Chain_Location_Spinner);
		ChainLocationSelectionChanged(Chain_Location_Spinner);
		
		AddSpinnerProperties(Screen_Spinner);
		ScreenSelectionChanged(Screen_Spinner);
		
		// A StateListDrawable with no states draws nothing, so the checkbox shows no default check
		// mark.
		_SubstituteCheckBox.setButtonDrawable(new StateListDrawable());
		
		_SubstituteCheckBox.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A substitute screen needs a typed name, so the text field appears while the box
				// is checked, or while "Other" is the chosen screen.
				if(_SubstituteCheckBox.isChecked())
				{
					Screen_EditText.setVisibility(View.VISIBLE);
				}
				else if(!SelectedScreen.equals("Other"))
				{
					Screen_EditText.setVisibility(View.GONE);
				}
				
			}
		});
		
	}
	
	private void ScreenSelectionChanged(Spinner _Spinner) 
	{
		 _Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is the placeholder row, so picking it leaves SelectedScreen as it
				// was.
				Spinner Spinner_Screen = (Spinner) findViewById(R.id.Spinner_Screen);
				if(Spinner_Screen.getSelectedItemPosition() != 0)
				{
					Class_CustomAdapterRowItem _SelectedRowItem = (Class_CustomAdapterRowItem)Spinner_Screen.getSelectedItem();
					if(!_SelectedRowItem.getText().equals("Select"))
					{
						SelectedScreen = _SelectedRowItem.getText();
						// The text field stays visible while the substitute box is checked, even
						// if a normal screen is chosen.
						Screen_EditText.setVisibility(SelectedScreen.equals("Other") || _SubstituteCheckBox.isChecked() ? View.VISIBLE : View.GONE);
						// Stores the full location on every real screen choice, before Next is
						// pressed. The city, chain and location fields were already set by the
						// earlier listeners.
						Class_General.SaveTheaterLocation(SelectedCity, SelectedChain, SelectedChainLocation, SelectedScreen);
						Class_General.SetScreenNumber(SelectedCity, SelectedChain, SelectedChainLocation, SelectedScreen);
					}
				}
			}
			 
			 @Override
			 public void onNothingSelected(AdapterView<?> parent) 
			 {
			}
		});
		
	}

	private void ChainLocationSelectionChanged(Spinner _Spinner)
	{
		_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Spinner Spinner_Chain_Location = (Spinner) findViewById(R.id.Spinner_Chain_Location);
				if(Spinner_Chain_Location.getSelectedItemPosition() != 0)
				{
					Class_CustomAdapterRowItem _SelectedRowItem = (Class_CustomAdapterRowItem)Spinner_Chain_Location.getSelectedItem();
					if(!_SelectedRowItem.getText().equals("Select"))
					{
						SelectedChainLocation = _SelectedRowItem.getText();
						// A new location makes any chosen screen invalid. The screen list is then
						// refilled for the three chosen values, which fill the ? marks in order.
						SelectedScreen = "";
						AddSpinnerOptions(Screen_Spinner, "Screen", " City=? AND Chain = ? AND Chain_Location=?", false, SelectedCity, SelectedChain, SelectedChainLocation);
						Spinner Spinner_Screen = (Spinner) findViewById(R.id.Spinner_Screen);
						Spinner_Screen.setEnabled(true);
						if(SelectedChainLocation.equals("Other"))
						{
							ChainLocation_EditText.setVisibility(View.VISIBLE);
						}
						else
						{
							ChainLocation_EditText.setVisibility(View.GONE);
						}
					}
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void ChainSelectionChanged(Spinner _Spinner) 
	{
		_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Spinner Spinner_Chain = (Spinner) findViewById(R.id.Spinner_Chain);
				Spinner Spinner_Screen = (Spinner) findViewById(R.id.Spinner_Screen);
				// A new chain selection clears the screen list at once, even when the placeholder
				// is picked.
				Spinner_Screen.setEnabled(false);
				Spinner_Screen.setAdapter(null);
				if(Spinner_Chain.getSelectedItemPosition() != 0)
				{
					Class_CustomAdapterRowItem _SelectedRowItem = (Class_CustomAdapterRowItem)Spinner_Chain.getSelectedItem();
					if(!_SelectedRowItem.getText().equals("Select"))
					{
						SelectedChain = _SelectedRowItem.getText();
						SelectedChainLocation = "";
						SelectedScreen = "";
						// AddOtherOption is false here, so an "Other" entry can only come from the
						// values that getOptionsForSpinner returns.
						AddSpinnerOptions(Chain_Location_Spinner, "Chain_Location", " City=? AND Chain = ?", false, SelectedCity, SelectedChain);
						Spinner Spinner_Chain_Location = (Spinner) findViewById(R.id.Spinner_Chain_Location);
						Spinner_Chain_Location.setEnabled(true);
						if(SelectedChain.equals("Other"))
						{
							Chain_EditText.setVisibility(View.VISIBLE);
						}
						else
						{
							Chain_EditText.setVisibility(View.GONE);
						}
					}
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
	}

	private void CitySelectionChanged(Spinner _Spinner)
	{
		 _Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				Spinner Spinner_Chain = (Spinner) findViewById(R.id.Spinner_Chain);
				Spinner Spinner_Chain_Location = (Spinner) findViewById(R.id.Spinner_Chain_Location);
				Spinner Spinner_Screen = (Spinner) findViewById(R.id.Spinner_Screen);
				// Any city selection, including the placeholder, disables and empties all three
				// lower spinners and clears their choices, so no stale chain or screen survives.
				Spinner_Chain.setEnabled(false);
				Spinner_Chain_Location.setEnabled(false);
				Spinner_Screen.setEnabled(false);
				Spinner_Chain.setAdapter(null);
				Spinner_Chain_Location.setAdapter(null);
				Spinner_Screen.setAdapter(null);
				SelectedChain = "";
				SelectedChainLocation = "";
				SelectedScreen = "";
				
				Spinner Spinner_City = (Spinner) findViewById(R.id.Spinner_City);
				// A newly set adapter starts at position 0, the placeholder row, so that case adds
				// nothing.
				if(Spinner_City.getSelectedItemPosition() != 0)
				{
					Class_CustomAdapterRowItem _SelectedRowItem = (Class_CustomAdapterRowItem)Spinner_City.getSelectedItem();
					if(!_SelectedRowItem.getText().equals("Select"))
					{
						SelectedCity = _SelectedRowItem.getText();
						AddSpinnerOptions(Chain_Spinner, "Chain", " City=?", false, SelectedCity);
						Spinner_Chain.setEnabled(true);
					}
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			
		});
	}

	/**
	 * Makes the spinner focusable in touch mode so that imgbtnNext_Click can move focus onto it.
	 * In touch mode, a first tap would otherwise only take focus. The touch listener therefore
	 * opens the list with performClick on release while the spinner lacks focus, and it returns
	 * false so the spinner's own touch handling still runs.
	 */
	private void AddSpinnerProperties(final Spinner _Spinner)
	{
		 _Spinner.setFocusable(true);
		 _Spinner.setFocusableInTouchMode(true);
		 _Spinner.setOnTouchListener(new View.OnTouchListener()
		 {
			  public boolean onTouch(View v, MotionEvent event)
			  {
				   if (event.getAction() == MotionEvent.ACTION_UP) 
				   {
					    if (!v.hasFocus()) 
					    {
					    	v.performClick();
					    }
				   }
				   return false;
			  }
		 });
		 _Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
		 {
			  public void onFocusChange(View v, boolean hasFocus)
			  {
				   // Gaining focus hides any soft keyboard left open by one of the EditText
				   // fields.
				   if(hasFocus)
				   {
					    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					    inputMethodManager.hideSoftInputFromWindow(Screen_2.this.getCurrentFocus().getWindowToken(), 0);
				   }
			  }
		 });
	}
	
	/**
	 * Rebuilds the spinner's list: the placeholder at position 0, then the values returned for the
	 * filter in their order, then "Other" if requested. For example, cities A and B give [" Select
	 * ", A, B]. Any earlier adapter is replaced. FilterValues fill the filter's ? marks in order.
	 */
	public void AddSpinnerOptions(Spinner _Spinner, String SpinnerType, String FilterCondition, boolean AddOtherOption, String... FilterValues) 
	{
		List<Class_CustomAdapterRowItem> _RowItems = new ArrayList<Class_CustomAdapterRowItem>();
		Class_CustomAdapterRowItem _RowItem;
		// The placeholder row always sits at position 0, which is the position every listener
		// skips.
		_RowItem = new Class_CustomAdapterRowItem(0, " Select ");
		_RowItems.add(_RowItem);
		
		List<String> listValues = Class_General.getOptionsForSpinner(SpinnerType, FilterCondition, FilterValues);
		
		for(String Text : listValues)
		{
			_RowItem = new Class_CustomAdapterRowItem(0, Text);
			_RowItems.add(_RowItem);
		}
		
		if(AddOtherOption)
		{
			_RowItem = new Class_CustomAdapterRowItem(0, "Other");
			_RowItems.add(_RowItem);
		}
		
		Class_CustomSpinnerAdapter _CustomSpinnerAdapter = new Class_CustomSpinnerAdapter(Class_General.CurrentContext, R.layout.spinnerlayout, _RowItems);
		
		_Spinner.setAdapter(_CustomSpinnerAdapter);
	}
	
	
	/**
	 * CheckOtherEditTextField runs first so that an empty free-text field gets its error. If a
	 * spinner level is unset, focus goes to the first empty level, top down. If all four are set
	 * but the text check fails, no branch matches, and focus stays on the field that the check
	 * flagged.
	 */
	public void imgbtnNext_Click(View v) 
	{
		VibrateDevice();
		boolean CustomCheck = CheckOtherEditTextField();
		if(!SelectedCity.equals("") && !SelectedChain.equals("") && !SelectedChainLocation.equals("") && !SelectedScreen.equals("") && CustomCheck)
		{
			// The round number is read before the connection test and is passed to the server
			// query.
			String RoundNumber = Class_General.getRoundNumber();
			if(Class_General.CheckInternetConnection())
			{
				CheckIfScreenIsAlreadyInterviewed(SelectedCity, SelectedChain, SelectedChainLocation, SelectedScreen, RoundNumber);
			}
			else
			{
				ShowDialog("No Internet connection available!!!");
			}
		}
		else if(SelectedCity.equals(""))
		{
			City_Spinner.requestFocus();
		}
		else if(SelectedChain.equals(""))
		{
			Chain_Spinner.requestFocus();
		}
		else if(SelectedChainLocation.equals(""))
		{
			Chain_Location_Spinner.requestFocus();
		}
		else if(SelectedScreen.equals(""))
		{
			Screen_Spinner.requestFocus();
		}
		
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, so the user cannot act until the handler
	 * dismisses it. The handler is assigned before th.start(), so the thread never posts to a
	 * missing handler.
	 */
	private boolean CheckIfScreenIsAlreadyInterviewed(final String City, final String Chain, final String ChainLocation, final String Screen, final String RoundNumber) 
	{
				progress = new ProgressDialog(this);
			    progress.setTitle("Please Wait...");
			     progress.setMessage("Checking for Screen details...");
			     progress.setCancelable(false);
			     progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			     progress.show();
			     
			  
			       Thread th = new Thread()
			         {
			          public void run()
			          {
			            // The network call runs on the worker thread, off the UI thread.
			            String SQL_Server_Response = Class_General.GetScreenStatusFromServer(City, Chain, ChainLocation, Screen, RoundNumber);

			            // Message.obtain takes a message from the shared pool rather than
			            // allocating one.
			            Message msg = Message.obtain();
			            msg.obj = SQL_Server_Response;
			            handler.sendMessage(msg);
			           
			        
			          }
			         };
			         
			         handler = new Handler()
			         {
			          @Override
			          public void handleMessage(Message msg)
			          {
			        	  try
			        	  {
			                 // If dismissing fails, the error is logged and the response is still
			                 // processed.
			                 if(progress.isShowing())
			                 {
			                  progress.dismiss(); 
			                 }
			        	  }
			        	  catch(Exception ex)
			        	  {
			        		  Class_General.LogErrorInFile(ex);
			        	  }
			        	  try
			        	  {
			                String SQL_Server_Response = (String) msg.obj;
			            		        	  
				             // Only "Error", "VALID" and "INVALID" are handled. Any other string
				             // just closes the progress dialog. A null response throws in equals,
				             // and the catch below shows the fetch error instead.
				             if(SQL_Server_Response.equals("Error"))
				             {
				            	 ShowDialog("Unable to fetch screen info from server.");
				             }
				             else if(SQL_Server_Response.equals("VALID"))
				             {
				            	     AlreadyInterviewedScreen = false;
	                                // Free text is appended after a colon. For example, screen "3"
	                                // with the box checked and text "4" becomes "3:4". Screen
	                                // "Other" with text "7B" becomes "Other:7B". If both apply,
	                                // the first append changes the value, so the "Other" test
	                                // fails and the text is added once.
	                                if(_SubstituteCheckBox.isChecked())
					        		{
						        		SelectedScreen += ":" + Screen_EditText.getText().toString();
					        		}
					        		if(SelectedScreen.equals("Other"))
					        		{
					        			SelectedScreen += ":" + Screen_EditText.getText().toString();
					        		}
					        		if(SelectedChain.equals("Other"))
					        		{
					        			SelectedChain += ":" + Chain_EditText.getText().toString();
					        		}
					        		if(SelectedChainLocation.equals("Other"))
					        		{
					        			SelectedChainLocation += ":" + ChainLocation_EditText.getText().toString();
					        		}
				        		
				            	 
									// Each of the four values is followed by
									// Class_General.Separator_Data, and the record is appended to
									// whatever TempData already holds.
									String Data = "";
									Data += SelectedCity + Class_General.Separator_Data;
									Data += SelectedChain + Class_General.Separator_Data;
									Data += SelectedChainLocation + Class_General.Separator_Data;
									Data += SelectedScreen  + Class_General.Separator_Data;
									
									Class_General.TempData += Data;
									
									// Create the response file
									String FileName = "1_0_" + Class_General.UniqueSerialNumber + "_" + clsGeneralFile.getCurrentDate() + "_" + clsGeneralFile.getCurrentTime() + "_" + Class_General.ScreenNumber + ".txt";
									Class_General.FileName = FileName;
									Class_General.Class_SharedPreference.SetFileName(FileName);
									String FilePath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Response + "/";
									
									// Writes all of the accumulated TempData, not only this
									// screen's record, to the response directory.
									Class_General.SaveInFile(FilePath + Class_General.FileName, Class_General.TempData, true);
									
									// Also keeps the interview data in shared preferences
									// alongside the file.
									Class_General.Class_SharedPreference.SetInterviewData(Class_General.TempData);									
									
									// Finishing first removes this screen from the back stack, so
									// Back from the next screen does not return here.
									finish();
									Intent _Intent = new Intent(Class_General.CurrentContext, Screen_Location_verify.class);
									startActivity(_Intent);
				            	 
				             }
				             else if(SQL_Server_Response.equals("INVALID")) 
				             {
				            	 // On "INVALID" the user stays on this screen and must choose
				            	 // another screen.
				            	 AlreadyInterviewedScreen = true;
				            	 ShowDialog("Screen is already covered for this round. <br>Please select other screen to continue.");
				             }
			        	  
			        	   }
			        	    catch(Exception ex)
				         	{
			        	    	// Any failure while building or saving the record shows the same
			        	    	// message as a server error.
			        	    	ShowDialog("Unable to fetch screen info from server.");
				         	}
					         
			          }
			         };
			         
			         th.start();
      return AlreadyInterviewedScreen;
		
	}
	
	/**
	 * Checks only visible fields, in the order chain, location, screen. Only the first empty one
	 * gets focus and an error on each call.
	 */
	private boolean CheckOtherEditTextField()
	{
		
		boolean Flag = true;
		if(Chain_EditText.getVisibility() == View.VISIBLE && Chain_EditText.getText().toString().equals(""))
		{
			Flag = false;
			Chain_EditText.requestFocus();
			Chain_EditText.setError("Please fill the details..");
		}
		else if(ChainLocation_EditText.getVisibility() == View.VISIBLE && ChainLocation_EditText.getText().toString().equals(""))
		{
			Flag = false;
			ChainLocation_EditText.requestFocus();
			ChainLocation_EditText.setError("Please fill the details..");
		}
		else if(Screen_EditText.getVisibility() == View.VISIBLE && Screen_EditText.getText().toString().equals(""))
		{
			Flag = false;
			Screen_EditText.requestFocus();
			Screen_EditText.setError("Please fill the details..");
		}
		
		return Flag;
	}
	
	public void ShowDialog(String message)
	{
		// Html.fromHtml lets messages contain markup, such as the <br> in the already-covered
		// message, which becomes a line break.
		AlertDialog aDialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml(message))
																												   .setTitle(getResources().getString(R.string.app_name))
																												   .setNeutralButton("Ok", new DialogInterface.OnClickListener()
																												   {
																													@Override
																													public void onClick(DialogInterface dialog, int which) 
																													{
																														// Nothing to do.
																													}
																												   })
																												   .create();
		aDialog.show();
	}
	
	protected void VibrateDevice()
	{
	  // Gives a 100 ms vibration as touch feedback when Next is pressed.
	  Vibrator _Vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	  _Vibrator.vibrate(100);
	}
}
