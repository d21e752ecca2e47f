/*
 * Start-up activity that prepares folders and settings, brings the local database in line with the
 * server, and then sends the user to MainPage or WelcomePage. When online, a background thread
 * fetches the server's version string and posts it to a UI-thread handler. If the string differs
 * from the local one, UpdateSQLiteTableData updates or replaces tables in the background. Both
 * that path and the matching-string path then run ClsSendOtp_wp to confirm the saved interviewer
 * before moving on. Each version string has two '^'-separated parts: a ';' list of "version#table"
 * entries, then a ';' list of "recordkey#table" entries. Offline, only a valid current date lets
 * the user through to MainPage.
 */
package com.norratix.cam_capi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SyncDatabase extends Activity {

	/**
	 * Spinner dialog shown while the server version is fetched; the handler dismisses it.
	 */
	ProgressDialog progress;
	/**
	 * Created on the UI thread without a looper argument, so handleMessage runs on the main
	 * thread, where dialogs and activities may be touched.
	 */
	Handler handler;
	HashMap<Integer, String> ListOfAudioFiles = null;
	int TotalAudioFilesCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startpage);		
		Class_General.CurrentContext = getApplicationContext();
 
		CheckForDatabaseUpdate();

	}

	private void CheckForDatabaseUpdate() 
	{
		
		// First launch only: creates the directory and sets the flag so later launches skip this
		// step.
		if (!Class_General.Class_SharedPreference.GetRemiderAddedFlag())
		{
			//Create directory..
			Class_General.CreateDirectoryFolder();						
									
			//Also add reminder flag on startup			
			Class_General.Class_SharedPreference.SetRemiderAddedFlag(true);
		}
		
		
		// Settings are loaded and initialised only while SettingStatus is false.
		if (!Class_General.SettingStatus) 
		{
			Class_General.GetSettingDetails();
			Class_General.InitializeDetails();
		}
		if (Class_General.CheckInternetConnection())
		{
			CheckDBUpdateAvailable();
			
		} else 
		{
			// Offline path: no sync is attempted; an invalid date keeps the user here with a
			// message.
			if(Class_General.CheckCurrentDateIsValid()){
				//Move to main page
				finish();																
				Intent _Intent = new Intent(getBaseContext(),MainPage.class);
				startActivity(_Intent);	
			}	
			else{
				ShowDialog("Invalid Fieldwork date.<br>Please sync device to server.");
			}
			
		}

	}

	private void CheckDBUpdateAvailable() {
		progress = new ProgressDialog(this);
		progress.setTitle("Please Wait...");
		progress.setMessage("Checking for updates...");
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();

		handler = new Handler() {
			public void handleMessage(Message msg) {

				// Dismissal has its own try so a failure there is logged and handling of the
				// response still goes on.
				try {
					if (progress.isShowing())
						progress.dismiss();
				} catch (Exception ex) {
					Class_General.LogErrorInFile(ex);
				}

				// Any exception while handling the response shows the same retry dialog as an
				// "Error" reply.
				try {
					String SQL_Server_Response = (String) msg.obj;

					if (SQL_Server_Response.equals("Error")) {
						ShowSyncErrorDialog("Unable to Sync with server.<br> Please try again...");
					} 
					else {
						String SQLite_Response = Class_General
								.GetSQLiteServerVersionString();

						if (!SQL_Server_Response.equals(SQLite_Response))
						{

							UpdateSQLiteTableData _UpdateSQLiteTableData = new UpdateSQLiteTableData();
							// Argument order matters: doInBackground reads the server string as
							// args[0] and the local string as args[1].
							_UpdateSQLiteTableData.execute(SQL_Server_Response, SQLite_Response);
						}
						else {
							String Details = Class_General.Class_SharedPreference.GetInterviewerDetails();
							if (!Details.equals("")) {
								// Saved details are split on '#'; the third field is encrypted and
								// passed as mobno, the second as maccode.
								new ClsSendOtp_wp(Class_General.Encrypt(Details.split("#")[2],Class_General.encryptionkey) ,
										Class_General.Encrypt(Details.split("#")[1],Class_General.encryptionkey) , SyncDatabase.this).execute();
							} else {
								//Move to welcome page
								finish();
								Intent _Intent = new Intent(SyncDatabase.this,WelcomePage.class);
								startActivity(_Intent);

							}
						}

					}
				} catch (Exception e) {
					ShowSyncErrorDialog("Unable to Sync with server.<br> Please try again...");

				}

			}
		};

		// The network call runs off the main thread; its reply travels back as msg.obj.
		new Thread() {
			public void run() {
				String SQL_Server_Response = Class_General
						.GetSQLVersionStringFromServer();
				Message msg = Message.obtain();
				msg.obj = SQL_Server_Response;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Asks the server to confirm the interviewer; the reply is kept in the resp field, because
	 * doInBackground returns null and onPostExecute reads resp instead of its argument.
	 */
	public class ClsSendOtp_wp extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		String mobno, maccode, resp = "";
		public Activity curcontext;

		public ClsSendOtp_wp(String mobno, String maccode, Activity ctx) {
			// Both values are trimmed before use.
			this.mobno = mobno.trim();
			this.maccode = maccode.trim();
			this.curcontext = ctx;
		}

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SyncDatabase.this);
			pDialog.setMessage("Please wait...processing your request");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Confirms the interviewer with the server in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {

			try {
				// URL-encoded as UTF-8 so characters such as '&' or '+' cannot break the query
				// string.
				String mob_no = URLEncoder.encode(mobno, "utf-8");
				String mac_code = URLEncoder.encode(maccode, "utf-8");
				URL url = new URL(Class_General.ServerAddress + "camcapi_Confirm_Maconomy.aspx?Maccode=" + mac_code
						+ "&Mobno=" + mob_no);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				// Gives up after 15 s trying to connect or 10 s waiting for data.
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				BufferedReader br = new BufferedReader(new InputStreamReader( urlConnection.getInputStream()));
				resp = br.readLine();
				br.close();
				Log.d("URL", url.toString());
				// The same URL is requested a second time; resp ends up holding the first line of
				// this second reply, or "" when it is empty.
				URLConnection conn = url.openConnection();
				Log.d("URL1", url.toString());
				conn.setDoOutput(true);

				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				Log.d("URL2", url.toString());
				StringBuilder sb = new StringBuilder();
				String line;
				Log.d("URL3", url.toString());
				resp = rd.readLine();
				if (resp == null) // an empty reply
					resp = "";
				Log.v(">>>>>", resp);
				while ((line = rd.readLine()) != null) {
					sb.append(line + "\n");
				}
				rd.close();

			} catch (Exception ex) {
				ex.printStackTrace();

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog *
		 **/
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			try {

				pDialog.dismiss();
				Log.v(">>>> ", resp.toLowerCase());

				// A reply containing "matched" is split on '#': fields 1 and 2 are stored as the
				// round's from and to dates, e.g. "matched#d1#d2" stores d1 and d2. Any other
				// reply only shows a toast and the user stays on this screen.
				if (resp.contains("matched")) {
					Log.v(">>>> ","Matched.......");
					// A valid current date leads to MainPage; otherwise the user goes to
					// WelcomePage.
					if(Class_General.CheckCurrentDateIsValid()){
						Class_General.Class_SharedPreference.setRoundFromDate(resp.split("#")[1]);
						Class_General.Class_SharedPreference.setRoundToDate(resp.split("#")[2]);
						finish();
						Intent _Intent = new Intent(getBaseContext(),MainPage.class);
						startActivity(_Intent);
					}else{
						finish();
						Intent _Intent = new Intent(getBaseContext(),WelcomePage.class);
						startActivity(_Intent);
					}
				} else {

					Toast.makeText(getApplicationContext(),
							"Problem connecting server...please try again after some time",
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Brings local tables in line with the server off the main thread, then starts the same
	 * interviewer check as the handler.
	 */
	public class UpdateSQLiteTableData extends
			AsyncTask<String, String, String> {

		/**
		 * Built when the task object is created in the handler, so the dialog is made on the UI
		 * thread.
		 */
		ProgressDialog _ProgressDialog = new ProgressDialog(SyncDatabase.this);

		protected void onPreExecute() {
			// Show Progress Dialog
			_ProgressDialog.setTitle("Please Wait...");
			_ProgressDialog.setMessage("Syncing data...");
			_ProgressDialog.setCancelable(false);
			_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_ProgressDialog.setProgress(0);

			// On API 11 and later, passing null hides the "n/max" count text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				_ProgressDialog.setProgressNumberFormat(null);

			_ProgressDialog.show();

		}
		@SuppressLint("DefaultLocale")
		@Override
		protected String doInBackground(String... args) {

			String SQL_Server_Response = args[0];
			String SQLite_Response = args[1];

			// '^' is escaped because split takes a regex, where ^ is an anchor. E.g.
			// "3#A;5#B^k1#A;k2#B" gives sync ids "3#A;5#B" and record keys "k1#A;k2#B".
			String SQL_Server_Response_SyncID_String = SQL_Server_Response.split("\\^")[0];
			String SQL_Server_Response_RecordKey_String = SQL_Server_Response.split("\\^")[1];

			String SQLite_Response_SyncID_String = SQLite_Response.split("\\^")[0];
			String SQLite_Response_RecordKey_String = SQLite_Response.split("\\^")[1];

			// Equal sync ids with different record keys update changed records; different sync ids
			// replace table data.
			if (SQL_Server_Response_SyncID_String.equals(SQLite_Response_SyncID_String)) {

				if (!SQL_Server_Response_RecordKey_String.equals(SQLite_Response_RecordKey_String)) {

					UpdateSQLiteTable(SQL_Server_Response_RecordKey_String,SQLite_Response_RecordKey_String,SQL_Server_Response_SyncID_String);
				}

			} else {
				ReplaceSQLiteTable(SQL_Server_Response_SyncID_String,SQLite_Response_SyncID_String);
			}

			return "Done";
		}

		/**
		 * Switches the dialog to a determinate 0–100 bar showing progress[0].
		 */
		protected void onProgressUpdate(Integer... progress) {
			_ProgressDialog.setIndeterminate(false);
			_ProgressDialog.setMax(100);
			_ProgressDialog.setProgress(progress[0]);
		}
		@Override
		protected void onPostExecute(String result)
		{
			// dismiss the dialog
			if (_ProgressDialog.isShowing())
				_ProgressDialog.dismiss();
			// Without saved interviewer details the user goes to WelcomePage; if building the
			// check fails, the trace is printed and the user stays here.
			String Details = Class_General.Class_SharedPreference.GetInterviewerDetails();
			if (!Details.equals("")) {

				try {
					new ClsSendOtp_wp(Class_General.Encrypt(Details.split("#")[2],Class_General.encryptionkey) , Class_General.Encrypt(Details.split("#")[1],Class_General.encryptionkey) , SyncDatabase.this).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
			{
				//Move to welcome page
				finish();
				Intent _Intent = new Intent(SyncDatabase.this,WelcomePage.class);
				startActivity(_Intent);

			}

		}

	}

	/**
	 * Compares record-key entries position by position. For each entry that differs, record key
	 * and table come from the local entry, and the version is the text before the first '#' of the
	 * whole sync id, e.g. "3#A;5#B" gives "3".
	 */
	protected void UpdateSQLiteTable(
			String SQL_Server_Response_RecordKey_String,
			String SQLite_Response_RecordKey_String, String SyncID) {

		// For SQL Server
		String[] SQL_Server_Response_RecordKey_Array = SQL_Server_Response_RecordKey_String
				.split(";");
		// For SQLite DB
		String[] SQLite_Response_RecordKey_Array = SQLite_Response_RecordKey_String
				.split(";");

		int TotalRows = SQL_Server_Response_RecordKey_Array.length;
		for (int i = 0; i < TotalRows; i++) {

			if (!SQL_Server_Response_RecordKey_Array[i]
					.equals(SQLite_Response_RecordKey_Array[i])) {
				String RecordKey = SQLite_Response_RecordKey_Array[i]
						.split("#")[0];
				String TableName = SQLite_Response_RecordKey_Array[i]
						.split("#")[1];
				String Version = SyncID.split("#")[0];

				// For Updating Details Table in SQLite Database with All
				// server data....
				String UpdateQueriesString = Class_General
						.GetTableUpdateQueriesFromSQLServer(TableName,
								RecordKey, Version);

				// The server reply holds several statements separated by '*', escaped because * is
				// a regex quantifier; they run in order.
				ArrayList<String> strArrQueries = new ArrayList<String>(
						Arrays.asList(UpdateQueriesString.split("\\*")));
				Class_General.RunQueries(strArrQueries);
			}
		}

	}

	/**
	 * For each server entry that differs from the local entry at the same position, or has no
	 * local counterpart, fetches and runs that table's queries for the server's version. E.g.
	 * server "2#A;1#B" against local "2#A" fetches only table B at version 1.
	 */
	protected void ReplaceSQLiteTable(String SQL_Server_Response_SyncID_String,String SQLite_Response_SyncID_String){

		String[] SQL_Server_Response_SyncID_Array=SQL_Server_Response_SyncID_String.split(";");
		String[] SQLite_Response_SyncID=SQLite_Response_SyncID_String.split(";");

		int TotalRows=SQL_Server_Response_SyncID_Array.length;
		for (int i=0;i<TotalRows;i++){
			// A table that this device does not have yet is fetched too.
			if(i >= SQLite_Response_SyncID.length || !SQL_Server_Response_SyncID_Array[i].equals(SQLite_Response_SyncID[i])){

				String Version=SQL_Server_Response_SyncID_Array[i].split("#")[0];
				String TableName=SQL_Server_Response_SyncID_Array[i].split("#")[1];
				String UpdateQueriesString=Class_General.GetDBVersionUpdateQueriesFromSQLServer(TableName,Version);

				ArrayList<String> strArrQueries = new ArrayList<String>(Arrays.asList(UpdateQueriesString.split("\\*")));
				Class_General.RunQueries(strArrQueries);

			}
		}

	}

	/**
	 * The message is HTML, so <br> breaks the line. Retry restarts the whole version check; Cancel
	 * only closes the dialog and leaves the user on this screen.
	 */
	public void ShowSyncErrorDialog(String message) {
		AlertDialog aDialog = new AlertDialog.Builder(this)
				.setMessage(Html.fromHtml(message))
				.setTitle(getResources().getString(R.string.app_name))
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								CheckDBUpdateAvailable();
							}
						}).setNegativeButton("Cancel", null).create();

		aDialog.show();
	}	

	/**
	 * Information dialog whose Ok button only closes it.
	 */
	public void ShowDialog(String message) {
		AlertDialog aDialog = new AlertDialog.Builder(this)
				.setMessage(Html.fromHtml(message))
				.setTitle(getResources().getString(R.string.app_name))
				.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();

		aDialog.show();
	}
	
}
