/*
 * Runs the login screen: it collects an interviewer name, a nine-character code and a mobile
 * number, checks them on the device, then asks the server whether the code and number match.
 * onCreate wires the views, adds a watcher that caps the number's value and starts a background
 * advertising-ID lookup. Login_Click validates the fields, writes the number to
 * clsGeneralFile.mobile and launches ClsSendOtp_wp. That task shows a progress dialog, performs
 * the GET off the main thread into its resp field, and in onPostExecute either stores the details
 * and opens MainPage or ClsOTPconfmscreen, or shows a toast. The nested task reads the activity's
 * EditText fields directly.
 */
package com.norratix.cam_capi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class WelcomePage extends Activity 
{
	HashMap<Integer, String> ListOfAudioFiles = null;
	int TotalAudioFilesCount = 0;

	RelativeLayout _RelativeLayout=null;
	Button LoginButton = null;
	int screenWidth;
    int screenHeight;
    Handler handler;
    ProgressDialog progress;
    
    EditText EditText_InterviewerName=null;
    EditText EditText_MaconomyCode=null;
    EditText EditText_ContactNumber=null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
    	//Requests feature for this particular activity
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	//Calls activity lifecycle method of base class
    	super.onCreate(savedInstanceState);
    	//Sets layout for this particular activity
    	setContentView(R.layout.welcomescreen);
    	
    	// Static slot read by other classes; the application context is stored rather than the
    	// activity, so it stays valid after this screen finishes.
    	Class_General.CurrentContext = getApplicationContext();
    	
    	// The ad-ID task runs in the background and nothing waits for it, so the screen is usable
    	// before or without a result.
    	get_AdId();
    	
    	//Finds controls within the layout
    	_RelativeLayout =(RelativeLayout)findViewById(R.id.RelativeLayoutControls);
    	LoginButton=(Button)findViewById(R.id.LoginButton);
    		
    	 //Arranges layout according to resolution of device
    	Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		// Converts 125 dp to pixels for this screen's density; at density 2.0 that is 250 px, so a
		// 1920 px tall display gives the layout a minimum height of 1670 px.
		float _HeightOfOtherControls = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
				
		_RelativeLayout.setMinimumHeight((int) (screenHeight-_HeightOfOtherControls));
		
		EditText_InterviewerName=(EditText)findViewById(R.id.EditText_InterviewerName);
		EditText_MaconomyCode=(EditText)findViewById(R.id.EditText_MaconomyCode);
		EditText_ContactNumber=(EditText)findViewById(R.id.EditText_Mobile_Number);
		// Validation of 10 digit number
		
		EditText_ContactNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // Empty text is skipped because parseDouble would throw on it. The limit is on the
				 // numeric value, not the length.
				 if(!EditText_ContactNumber.getText().toString().equals("") && !EditText_ContactNumber.getText().toString().endsWith(".") )
			        {
			        	// Example: typing an 11th digit after 9999999999 gives 99999999999, which
			        	// is above the limit, so the last character is dropped. setText fires this
			        	// watcher again, but the shortened value is within range, so it stops
			        	// after one extra pass. Text ending in '.' is also skipped, so the check
			        	// waits until a digit follows the point.
			        	if (Double.parseDouble(EditText_ContactNumber.getText().toString()) > Long.valueOf("9999999999")) 
						{
			        		String Text=EditText_ContactNumber.getText().toString().substring(0, EditText_ContactNumber.getText().length()-1);
			        		EditText_ContactNumber.setText(Text);
			        	}
					}
			}
			});
    }
    /**
     * Any exception from creating or starting the task is only printed, so onCreate carries on
     * without an ad ID.
     */
    private void get_AdId() 
	
    {
    	try
    	{
    		clsGetAdId _clsGetAdId=new clsGetAdId();
	    	_clsGetAdId.execute(getBaseContext());
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
	}
	/**
	 * Vibrates, then validates in two stages: first that all three fields are filled, then the
	 * code's format; the server check starts only when both stages pass.
	 */
	public void Login_Click(View view)
    {
    	VibrateDevice();
    	
    	// Set before any validation, so the static holds the trimmed number even when login stops
    	// at an empty field.
    	clsGeneralFile.mobile=EditText_ContactNumber.getText().toString().trim();
    	
    	// Emptiness is tested on the raw text, so a field holding only spaces passes here; the
    	// values sent to the server are trimmed.
    	if(EditText_InterviewerName.getText().toString().equals("") ||EditText_MaconomyCode.getText().toString().equals("") || EditText_ContactNumber.getText().toString().equals(""))
        {
        	// Only the first empty field, in the order name, code, number, gets the hint and
        	// focus; the rest are reported on a later tap.
        	if(EditText_InterviewerName.getText().toString().equals(""))
        	{
        		EditText_InterviewerName.setHint("Please add name...");
        		EditText_InterviewerName.requestFocus();
        	}
        	else if(EditText_MaconomyCode.getText().toString().equals(""))
        	{
        		EditText_MaconomyCode.setHint("Please add code...");
        		EditText_MaconomyCode.requestFocus();
        	}
        	else if(EditText_ContactNumber.getText().toString().equals(""))
        	{
        		EditText_ContactNumber.setHint("Please add number...");
        		EditText_ContactNumber.requestFocus();
        	}
        }
        else
        {
        	// Code rule: after trimming, exactly 9 characters starting with "171". For example
        	// "171004321" passes, while "17100432" (8 characters) and "181004321" fail. The length
        	// test runs first, so substring(0,3) always has three characters to read.
        	if (EditText_MaconomyCode.getText().toString().trim().length()==9 && EditText_MaconomyCode.getText().toString().trim().substring(0,3).equals("171"))
			{
        		try
    			{
        			// Number and code each go through Class_General.Encrypt with the shared key;
        			// the task receives only these processed strings, never the raw field text.
        			new ClsSendOtp_wp(Class_General.Encrypt(EditText_ContactNumber.getText().toString().trim(),Class_General.encryptionkey),            														
        					  Class_General.Encrypt(EditText_MaconomyCode.getText().toString().trim(),Class_General.encryptionkey),  this).execute();

           		}
           		catch(Exception ex)
           		{
           			ex.printStackTrace();
           		}
			}
    		else
    		{
    			ShowDialog("Invalid Maconomy code!!!");
    			EditText_MaconomyCode.requestFocus();
    		}
        	
        }	    	
    }
	/**
	 * Results travel through the resp field rather than the return value: doInBackground always
	 * returns null and onPostExecute reads resp. onPreExecute and onPostExecute run on the main
	 * thread, so the dialog and toasts are handled there.
	 */
	public class ClsSendOtp_wp extends AsyncTask<String, String, String>
    {
    	public Activity curcontext;
        private ProgressDialog pDialog;
        /**
         * Starts empty, so if the request fails before anything is read, onPostExecute takes the
         * empty-reply branch and shows the connection message.
         */
        String resp="";
        String mobno;
        String maccode;
        
        public ClsSendOtp_wp(String mobno,String maccode, Activity ctx)
        {
        	this.mobno=mobno.trim();
        	this.maccode=maccode.trim();
        	curcontext=ctx;
        }
	    /**
	     * Before starting background thread
	     * Show Progress Dialog
	     * */
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(WelcomePage.this);
	        pDialog.setMessage("Please wait...processing your request");
	        pDialog.setIndeterminate(false);
	        // The user can dismiss the dialog with back, but the request keeps running and
	        // onPostExecute still acts on its result.
	        pDialog.setCancelable(true);
	        pDialog.show();
	    }
	    /**
	     * Confirms the Maconomy code and mobile number with the server in background thread
	     * */
	    @Override
	    protected String doInBackground(String... Input_String) 
	    {
	    	URL url;
	    	try
	    	{
	    		// Both values are URL-encoded as UTF-8 so reserved characters such as '&' or '+'
	    		// cannot break the query string.
	    		String mob_no=URLEncoder.encode(mobno, "utf-8");	    		
	    		String mac_code=URLEncoder.encode(maccode, "utf-8");
	    		
	    		// ServerAddress must end with a path separator, since the page name is appended to
	    		// it directly.
	    		String text=Class_General.ServerAddress + "camcapi_Confirm_Maconomy.aspx?Maccode="+ mac_code +"&Mobno="+ mob_no ;
				url= new URL(text);
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			    urlConnection.setRequestMethod("GET");
			    // Read timeout 10 s, connect timeout 15 s; a timeout throws into the catch below,
			    // leaving resp at its last value.
			    urlConnection.setReadTimeout(10000 /* milliseconds */ );
			    urlConnection.setConnectTimeout(15000 /* milliseconds */ );
			    urlConnection.setDoOutput(true);
			    urlConnection.connect();
			    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));	
	
			    resp=br.readLine();
				br.close();	
	    		Log.d("URL",url.toString());
	    		// A second connection to the same URL is opened, and resp ends up holding the
	    		// first line of this reply.
	    		URLConnection conn = url.openConnection();
	    		Log.d("URL1", url.toString());
	    		conn.setDoOutput(true);
	    		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));	//for string as output
	    		
	    		Log.d("URL2", url.toString());
	    		String line;
	    		StringBuilder sb = new StringBuilder();
	    		Log.d("URL3", url.toString());
	    		resp=rd.readLine();
	    		if(resp==null) // an empty reply
	    			resp="";
	    		Log.v(">>>>>",resp);
	
	    		while((line = rd.readLine())!= null) 
	    		{
	    			sb.append(line+"\n");
	    	    }
	    		rd.close();
	
	    	}
	    	catch(Exception ex)
	    	{
	    	
	    		// Network and I/O failures are only printed; onPostExecute still runs and decides
	    		// from whatever resp holds.
	    		ex.printStackTrace();
	    	}
		 return null;
	    }
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
	    protected void onPostExecute(String file_url) 
	    {
	    	try
	    	{
		        // Dismissed first, so the dialog closes on every outcome that reaches this line.
		        pDialog.dismiss();
		        Log.v(">>>> ", resp.toLowerCase());
		       
		        // Uses contains, not equals, so extra text around the keyword still counts. The
		        // success reply is read as '#'-separated fields, e.g. "matched#A#B", where A
		        // becomes the round start and B the round end.
		        if(resp.contains("matched"))
		        {
		       	  Log.v(">>>> ", "Matched.......");
		       	 	
		       	  // Stored as name#code#number# from the raw field text, not from the processed
		       	  // values sent to the server.
		       	  Class_General.Class_SharedPreference.SetInterviewDetails(EditText_InterviewerName.getText()+"#"+EditText_MaconomyCode.getText()+"#"+EditText_ContactNumber.getText()+"#");
		        
		       		
                  // The current-date check picks the next screen: when it passes, both round dates
                  // are saved and MainPage opens; otherwise ClsOTPconfmscreen opens and no dates
                  // are saved.
                  if(Class_General.CheckCurrentDateIsValid())                		  
                  {                		                		                 		  
                	  // If the reply has fewer than three '#' fields, split()[1] or [2] throws;
                	  // the catch below swallows it, so the user stays on this screen with no
                	  // message, with the details already stored.
                	  Class_General.Class_SharedPreference.setRoundFromDate(resp.split("#")[1]);
                	  Class_General.Class_SharedPreference.setRoundToDate(resp.split("#")[2]);                		  
                	 // finish() before startActivity takes this screen off the back stack, so
                	 // pressing back on the next screen does not return here.
                	 WelcomePage.this.finish();                		  
         		     Intent _Intent=new Intent(getBaseContext(), MainPage.class);         		  
         		     startActivity(_Intent);
                  }
                  else
                  {
                	  WelcomePage.this.finish();                		  
           		     Intent _Intent=new Intent(getBaseContext(), ClsOTPconfmscreen.class);
           		     startActivity(_Intent);		                		  
		       			
                  }		      	
		          }
		          else	            	
		          {
		       	    	// Only a reply equal to "failed", ignoring case, means the code and number
		       	    	// were rejected; an empty reply and any other text both give the
		       	    	// connection message.
		       	    	if(resp.equalsIgnoreCase("failed"))
		       	    	{
		       	    		Log.v(">>>> ", "Failed.......");
		       	    		Toast.makeText(WelcomePage.this.getApplicationContext(), "Invalid Maconomy code/Mobile no.", Toast.LENGTH_LONG).show();
		       	    	}
		       	    	else if(resp.isEmpty())
		       	    	{
		       	    		Log.v(">>>> ", "Reesponse Empty");
		       	    		Toast.makeText(WelcomePage.this.getApplicationContext(), "Problem connecting server...please try again after some time", Toast.LENGTH_LONG).show();
		       	    	}        		            	    	
		       	    	else
		       	    	{
		       	    		Toast.makeText(WelcomePage.this.getApplicationContext(), "Problem connecting server...please try again after some time", Toast.LENGTH_LONG).show();
		       	    	}
		          }		            
	    	}
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
	     }        
    }
	/**
	 * msg goes through Html.fromHtml, so tags in it become formatting. The Ok listener does
	 * nothing extra because a dialog button closes the dialog on its own.
	 */
	public void ShowDialog(String msg)
    {
        AlertDialog aDialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml(msg)).setTitle(getResources().getString(R.string.app_name)).setNeutralButton("Ok", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {

            }
        }).create();
        aDialog.show();
    }
    
    protected void VibrateDevice()
    {
    	//Vibrating device
		Vibrator Device_Vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A 100 ms pulse; this call needs the VIBRATE permission.
		Device_Vibrate.vibrate(100);
    }

	/**
	 * Opens Screen_Play_Recording_1 and, like the login path, finishes this activity first.
	 */
	public void imgbtnRecording_Click(View view)
	{
		this.finish();
		Intent _Intent=new  Intent(getBaseContext(), Screen_Play_Recording_1.class);
		startActivity(_Intent);  
	}
}
