/*
 * Checks that the device is within 100 m of a reference point before the interview moves on, and
 * lists the recordings waiting in the recordings directory. The validate button checks location
 * providers and internet, starts location updates through Class_GooglePlayServices and shows a
 * verified or error image and text. The next button runs the same check again and, if it passes,
 * appends the fetched latitude and longitude to the shared interview text, saves it and opens
 * Screen_mov_selection. The Google API client connects in onStart and disconnects in onStop.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;

public class Screen_Location_verify extends Activity 
{
	int screenWidth, screenHeight;
	
	RelativeLayout _RelativeLayout  = null;
	ImageButton ImgNextButton = null;
	Button ValidateLocationButton = null;
	ImageView _ImageView = null;
	TextView _TextView = null;
	TableLayout _TableLayout = null;
	
	/**
	 * Filled by verify_location with the latest fetched position; the next button writes these
	 * values, so they come from the check that just passed.
	 */
	double _Latitude = 0.00d, _Longitude = 0.00d;
	 Boolean valid_location = false;
	 Class_GooglePlayServices _ClsGooglePlayServices;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.screen_3);		
				     
		Class_General.CurrentContext = getApplicationContext();	
				
		Class_General.Class_SharedPreference.SetLastScreen("Screen_Location_verify");
		
		_ClsGooglePlayServices = new Class_GooglePlayServices(getApplicationContext());		
									
		_RelativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutControls);
		ImgNextButton = (ImageButton)findViewById(R.id.imgbtnNext);
		ValidateLocationButton = (Button)findViewById(R.id.ValidateLocationButton);
		_ImageView = (ImageView)findViewById(R.id.ImageView);
		_TextView = (TextView)findViewById(R.id.LocationTextView);
		_TableLayout = (TableLayout)findViewById(R.id.TableLayout_Controls);

		Point _point = new Point();
		getWindowManager().getDefaultDisplay().getSize(_point);
				
		screenWidth=_point.x;
		screenHeight=_point.y;		 

		// Leaves 125 dp for the controls outside this layout, as a minimum height in pixels.
		float _HeightOfOtherControls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());		
		_RelativeLayout.setMinimumHeight((int)(screenHeight-_HeightOfOtherControls));
											
		ValidateLocationButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				Class_General._locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Check if GPS or network location is enabled
				if (!Class_General._locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
					!Class_General._locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
					// The user is sent to settings only when both GPS and network providers are
					// off; either one being on is enough to go on.
					showSettingsAlert_ForGPS();
				}
				else if(Class_General.CheckInternetConnection())
				{ 					
					_ClsGooglePlayServices.startLocationUpdates();				
					// When Play Services are missing, checkPlayServices shows its own dialog and
					// the result image and text are left as they were.
					if(checkPlayServices())
					{	
						// Checks against Class_General.latitude and longitude, passed as strings,
						// with a 100 m limit.
						valid_location = verify_location(100,String.valueOf(Class_General.latitude),String.valueOf(Class_General.longitude));
						if(valid_location)
						{
							_ImageView.setImageResource(R.drawable.verified);
							_TextView.setText("Location verified.");
							_TextView.setTextColor(getResources().getColor(R.color.color_dark_green));		
						}
						else
						{
							_ImageView.setImageResource(R.drawable.error);
							_TextView.setText("Location not verified!!!");
							_TextView.setTextColor(getResources().getColor(R.color.color_red));			
							}
						}  
                    }
			        else
			        {
				    ShowDialog("Please turn on the Internet and then continue");
			        }  
			}
		});	
		
		// Header row; the black row background shows through the 1 px top and bottom margins of
		// each white cell as grid lines.
		TableRow _TableRow = new TableRow(this);
		_TableRow.setBackgroundColor(Color.parseColor("#000000"));

		// Columns take 20, 60 and 20 percent of the width with integer division; a 1080 px screen
		// gives 216, 648 and 216, and AddTextView then subtracts 5 from each.
		TextView TextViewScreenNumber = AddTextView("Screen No.", (20 * screenWidth) / 100);
		_TableRow.addView(TextViewScreenNumber);

		TextView TextViewFileName = AddTextView("File Name", (60 * screenWidth) / 100);
		_TableRow.addView(TextViewFileName);

		TextView TextViewStatus = AddTextView("Status", (20 * screenWidth) / 100);
		_TableRow.addView(TextViewStatus);

		_TableLayout.addView(_TableRow);

		String AudioDirectoryPath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Recordings;
		File AudioDirectory = new File(AudioDirectoryPath);
		// If the directory does not exist, only the header row is shown.
		if(AudioDirectory.isDirectory())
		{
			File[] AudioFileList	=	AudioDirectory.listFiles();		
			if(AudioFileList.length > 0)
			{
				for(File _File : AudioFileList)
				{
					TableRow DataRow = new TableRow(this);
					DataRow.setBackgroundColor(Color.parseColor("#000000"));

					// Takes the screen number, field 7 of the file name before the ".". A name
					// with fewer than eight fields throws ArrayIndexOutOfBoundsException.
					String ScreenNumber = _File.getName().split("_")[7].split("\\.")[0];
					TextView ScreenNumberLabel = AddTextView(ScreenNumber, (20 * screenWidth) / 100);
					DataRow.addView(ScreenNumberLabel);

					TextView FileNameLabel = AddTextView(_File.getName(), (60 * screenWidth) / 100);
					DataRow.addView(FileNameLabel);

					// Every listed file is shown as Pending; nothing on this screen changes that
					// status.
					TextView StatusLabel = AddTextView("Pending", (20 * screenWidth) / 100);
					DataRow.addView(StatusLabel);

					_TableLayout.addView(DataRow);
				} 
			}
		}
	}

	public TextView AddTextView(String Text, int Cell_width)
	{
		// Builds the label with Class_General.CurrentContext, so onCreate must set that before any
		// row is made.
		TextView Header_Label = new TextView(Class_General.CurrentContext);
		Header_Label.setText(Text);
		Header_Label.setWidth(Cell_width - 5);
		Header_Label.setPadding(5, 0, 5, 0);
		Header_Label.setGravity(Gravity.CENTER);
		Header_Label.setTextColor(getResources().getColor(R.color.color_black));
		Header_Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
		Header_Label.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// A single line keeps long file names from growing the fixed 80 px row height.
		Header_Label.setSingleLine(true);

		TableRow.LayoutParams _layoutParams = new TableRow.LayoutParams();
		_layoutParams.width = LayoutParams.FILL_PARENT;
		_layoutParams.setMargins(0, 1, 0, 1);
		_layoutParams.height = 80;
		Header_Label.setLayoutParams(_layoutParams);

		return Header_Label;
	}
	
	public void imgbtnNext_Click(View _view)
	{
		VibrateDevice();
		// Runs the whole check again with a freshly fetched position, rather than using the
		// validate button's earlier result.
		if(verify_location(100,String.valueOf(Class_General.latitude),String.valueOf(Class_General.longitude)))
		{
			// Appends latitude then longitude, each followed by the data separator, to the text
			// built on earlier screens, and stores it in preferences as well as the response file.
			String Data =	String.valueOf(_Latitude)+ Class_General.Separator_Data;
			Data =Data +	String.valueOf(_Longitude) + Class_General.Separator_Data;
			Class_General.TempData	+=	Data;
			String FilePath = Class_General.Directory_SDCard + Class_General.Directory_Main + Class_General.Directory_Response + "/";
			 Class_General.SaveInFile(FilePath + Class_General.FileName, Class_General.TempData,true);
			Class_General.Class_SharedPreference.SetInterviewData(Class_General.TempData);
			finish();
			Intent _Intent = new Intent(getBaseContext(), Screen_mov_selection.class);
			startActivity(_Intent);
		}
		else
		{
			ShowDialog("Location is not valid please move near theater");
		}
	}
	
	public boolean checkPlayServices() 
	{
		// Returns true only on SUCCESS; for a user-recoverable error it also shows the library's
		// resolution dialog with request code 1000.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}	
		return true;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();	
		// Connects only when the helper and its client both exist.
		if(_ClsGooglePlayServices != null)
		{
			if(_ClsGooglePlayServices.mGoogleApiClient != null)
			{
				_ClsGooglePlayServices.mGoogleApiClient.connect();
			}
		}
	}

	@Override
	protected void onStop() 
	{	
		super.onStop();
		if(_ClsGooglePlayServices != null)
		{
			if(_ClsGooglePlayServices.mGoogleApiClient.isConnected())
			{
				_ClsGooglePlayServices.mGoogleApiClient.disconnect();
			}
		}
	}

	@Override
	protected void onResume() 
	{	
		super.onResume();
		if(_ClsGooglePlayServices != null)
		{
			if(_ClsGooglePlayServices.mGoogleApiClient.isConnected())
			{					
				_ClsGooglePlayServices.mGoogleApiClient.connect();					
			}
		}
	}	

	private boolean verify_location(Integer intForDistanceInMeters,String strSPLatitude,String strSPLongitude) 
	{
		
		// Fetches a position and copies it into _Latitude and _Longitude before any comparison.
		_ClsGooglePlayServices.FetchLocation();
		_Latitude = _ClsGooglePlayServices.GetLatitude();
		_Longitude = _ClsGooglePlayServices.GetLongitude();
		
		// The location is not valid when it lies at or beyond the given distance
		if((!strSPLatitude.equals("99") || !strSPLongitude.equals("99"))
				&& (!strSPLatitude.equals("99.0") || !strSPLongitude.equals("99.0"))
				&& (_Latitude != 0.0 && _Longitude != 0.0))
		{
			// The distance is measured only when the reference is not the pair "99"/"99" or
			// "99.0"/"99.0" and neither fetched coordinate is zero; in every other case the method
			// returns true.
			double radius_in_meter = GetDistance(_Latitude, _Longitude, Double.valueOf(strSPLatitude),Double.valueOf(strSPLongitude));
			// The cast truncates: 99.7 m becomes 99 and passes, 100.2 m becomes 100 and fails.
			if((int)radius_in_meter >= intForDistanceInMeters)
			{
				return false;
			}
		}
		
		return true;
	}
	
	protected double GetDistance(double latitude1, double longitude1,double latitude2, double longitude2) 
	{
		Location startPoint = new Location("locationA");
		startPoint.setLatitude(latitude1);
		startPoint.setLongitude(longitude1);

		Location endPoint = new Location("locationA");
		endPoint.setLatitude(latitude2);
		endPoint.setLongitude(longitude2);

		// distanceTo gives meters as a float, widened to double; the provider name "locationA" is
		// only a label.
		return startPoint.distanceTo(endPoint);
	}

	public void ShowDialog(String message)
	{
		// The message is parsed as HTML; the Ok button does nothing but close the dialog.
		AlertDialog aDialog  = new AlertDialog.Builder(this)
					.setMessage(Html.fromHtml(message))				
					.setTitle(getResources().getString(R.string.app_name))	  
					.setNeutralButton("Ok",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which)
						{

						}											
					}).create();
		
		aDialog.show();
	}
	
	public void showSettingsAlert_ForGPS()
	{

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(R.string.app_name);

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Opens the system location settings; this activity is not finished, so the user
				// can come back and validate again.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	protected void VibrateDevice()
	{
		// A 100 ms vibration as touch feedback, used by the next button.
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(100L);
	}
}
