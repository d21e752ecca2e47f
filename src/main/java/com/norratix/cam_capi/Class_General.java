package com.norratix.cam_capi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The state and helpers that the screens share: folders, settings, files, error log, the local
 * database, encryption, dates, serial number, the upload alarm and the server calls.
 */
public class Class_General
{
	// Interview state
	public static Context CurrentContext = null;
	public static String TempData = "";
	public static String RoundNumber = "";
	public static String ScreenNumber = "";
	public static String UniqueSerialNumber = "";
	public static String FileName = "";
	public static int screen_status = 0;
	public static boolean SettingStatus = false;
	public static double latitude = 0, longitude = 0;
	public static LocationManager _locationManager = null;

	public static String Separator_Data = "#";
	public static String encryptionkey = "CamCapi#Interview";

	// Paths are Directory_SDCard + Directory_Main + a sub-folder + "/" + name.
	public static String Directory_SDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String Directory_Main = "/CAM_CAPI";
	public static String Directory_Response = "/Response";
	public static String Directory_Recordings = "/Recordings";
	private static String Directory_Images = "/Images";

	// Settings, read by GetSettingDetails from assets/settings.properties
	public static String DatabaseName = "", DatabaseVersion = "", ServerAddress = "", BlobAddress = "", BlobToken = "";

	// Minutes after an interview's end when its files are uploaded in the background
	private static final int UploadDelayMinutes = 1;

	public static void GetSettingDetails()
	{
		try
		{
			Properties _Settings = new Properties();
			InputStream _InputStream = CurrentContext.getAssets().open("settings.properties");
			_Settings.load(_InputStream);
			_InputStream.close();
			DatabaseName = _Settings.getProperty("DatabaseName");
			DatabaseVersion = _Settings.getProperty("DatabaseVersion");
			ServerAddress = _Settings.getProperty("ServerAddress");
			BlobAddress = _Settings.getProperty("BlobAddress");
			BlobToken = _Settings.getProperty("BlobToken");
			SettingStatus = true;
		}
		catch (Exception ex)
		{
			LogErrorInFile(ex);
		}
	}

	/**
	 * Readies the local database: Class_Database copies it from assets when none is there yet.
	 */
	public static void InitializeDetails()
	{
		new Class_Database(CurrentContext, DatabaseName, DatabaseVersion);
	}

	public static boolean CheckInternetConnection()
	{
		return clsGeneralFile.checkConnectivity(CurrentContext);
	}

	public static String GetIMEINumber()
	{
		return clsGeneralFile.GetIMEINumber(CurrentContext);
	}

	// ---------- Files ----------

	public static void CreateDirectoryFolder()
	{
		for (String Folder : new String[] { Directory_Response, Directory_Recordings, Directory_Images })
		{
			new File(Directory_SDCard + Directory_Main + Folder).mkdirs();
		}
	}

	/**
	 * Writes Data to the file, which then holds exactly Data when Overwrite is true.
	 */
	public static void SaveInFile(String FilePath, String Data, boolean Overwrite)
	{
		try
		{
			File _File = new File(FilePath);
			_File.getParentFile().mkdirs();
			FileWriter _FileWriter = new FileWriter(_File, !Overwrite);
			_FileWriter.write(Data);
			_FileWriter.close();
		}
		catch (Exception ex)
		{
			LogErrorInFile(ex);
		}
	}

	public static void LogErrorInFile(Exception ex)
	{
		LogErrorInFile(Log.getStackTraceString(ex));
	}

	/**
	 * Appends the text, with the time, to the log file in the main folder.
	 */
	public static void LogErrorInFile(String Text)
	{
		try
		{
			new File(Directory_SDCard + Directory_Main).mkdirs();
			FileWriter _FileWriter = new FileWriter(Directory_SDCard + Directory_Main + "/ErrorLog.txt", true);
			_FileWriter.write(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " " + Text + System.getProperty("line.separator"));
			_FileWriter.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static ArrayList<String> GetTextFiles(String SerialNumber)
	{
		return GetFiles(Directory_Response, SerialNumber);
	}

	public static ArrayList<String> GetRecordings_ToUpload(String SerialNumber)
	{
		return GetFiles(Directory_Recordings, SerialNumber);
	}

	public static ArrayList<String> GetImages_ToUpload(String SerialNumber)
	{
		return GetFiles(Directory_Images, SerialNumber);
	}

	/**
	 * Full paths of the folder's files: all of them for the serial number "", else those whose
	 * name holds that serial number as its own fields.
	 */
	private static ArrayList<String> GetFiles(String Folder, String SerialNumber)
	{
		ArrayList<String> Files = new ArrayList<String>();
		File[] FileList = new File(Directory_SDCard + Directory_Main + Folder).listFiles();
		if (FileList != null)
		{
			for (File _File : FileList)
			{
				if (SerialNumber.equals("") || _File.getName().contains("_" + SerialNumber + "_"))
				{
					Files.add(_File.getAbsolutePath());
				}
			}
		}
		return Files;
	}

	// ---------- Local database ----------

	private static Class_Database OpenDatabase()
	{
		return new Class_Database(CurrentContext, DatabaseName, DatabaseVersion).OpenDatabase();
	}

	/**
	 * The first column of every row; a failed query (null cursor) gives none.
	 */
	private static ArrayList<String> ReadFirstColumn(Cursor _Cursor)
	{
		ArrayList<String> Values = new ArrayList<String>();
		if (_Cursor != null)
		{
			while (_Cursor.moveToNext())
			{
				Values.add(_Cursor.getString(0));
			}
			_Cursor.close();
		}
		return Values;
	}

	public static ArrayList<String> getOptionsForSpinner(String SpinnerType, String FilterCondition, String... FilterValues)
	{
		Class_Database _Database = OpenDatabase();
		ArrayList<String> Values = ReadFirstColumn(_Database.getSpinnerOptions(SpinnerType, FilterCondition, FilterValues));
		_Database.CloseDatabase();
		return Values;
	}

	public static ArrayList<String> getOptionsForMovieName()
	{
		Class_Database _Database = OpenDatabase();
		ArrayList<String> Values = ReadFirstColumn(_Database.getMovieSpinnerOptions());
		_Database.CloseDatabase();
		return Values;
	}

	public static ArrayList<String> getOptionsForLanguage()
	{
		Class_Database _Database = OpenDatabase();
		ArrayList<String> Values = ReadFirstColumn(_Database.getLanguageSpinnerOptions());
		_Database.CloseDatabase();
		return Values;
	}

	/**
	 * The current round: the highest round number of the movies.
	 */
	public static String getRoundNumber()
	{
		Class_Database _Database = OpenDatabase();
		ArrayList<String> Values = ReadFirstColumn(_Database.getRoundNumber());
		_Database.CloseDatabase();
		return Values.isEmpty() ? "" : Values.get(0);
	}

	public static String getRoundNumberOfMovie(String MovieName)
	{
		Class_Database _Database = OpenDatabase();
		ArrayList<String> Values = ReadFirstColumn(_Database.getRoundNumber(MovieName));
		_Database.CloseDatabase();
		return Values.isEmpty() ? "" : Values.get(0);
	}

	/**
	 * "City,Chain,Chain_Location,Screen" of the screen number, or "" when there is none.
	 */
	public static String getScreenInformation(String ScreenNumber)
	{
		String Information = "";
		Class_Database _Database = OpenDatabase();
		Cursor _Cursor = _Database.getScreenInfo(ScreenNumber);
		if (_Cursor != null)
		{
			if (_Cursor.moveToFirst())
			{
				Information = _Cursor.getString(0) + "," + _Cursor.getString(1) + "," + _Cursor.getString(2) + "," + _Cursor.getString(3);
			}
			_Cursor.close();
		}
		_Database.CloseDatabase();
		return Information;
	}

	/**
	 * Keeps the theatre's stored coordinates in latitude and longitude and in the preferences.
	 */
	public static void SaveTheaterLocation(String City, String Chain, String ChainLocation, String Screen)
	{
		Class_Database _Database = OpenDatabase();
		Cursor _Cursor = _Database.GetLatLongForTheater(City, Chain, ChainLocation, Screen);
		if (_Cursor != null)
		{
			if (_Cursor.moveToFirst())
			{
				latitude = _Cursor.getDouble(0);
				longitude = _Cursor.getDouble(1);
				Class_SharedPreference.SetLatitude(latitude);
				Class_SharedPreference.SetLongitude(longitude);
			}
			_Cursor.close();
		}
		_Database.CloseDatabase();
	}

	/**
	 * Keeps the screen's row ID in ScreenNumber and in the preferences.
	 */
	public static void SetScreenNumber(String City, String Chain, String ChainLocation, String Screen)
	{
		Class_Database _Database = OpenDatabase();
		ArrayList<String> Values = ReadFirstColumn(_Database.GetScreenNumber(City, Chain, ChainLocation, Screen));
		_Database.CloseDatabase();
		if (!Values.isEmpty())
		{
			ScreenNumber = Values.get(0);
			Class_SharedPreference.SetString("ScreenNumber", ScreenNumber);
		}
	}

	/**
	 * The local tables' versions in the form of the server's reply:
	 * "SyncID#Table;...^MaxRecordKey#Table;..." in Table_Name order.
	 */
	public static String GetSQLiteServerVersionString()
	{
		ArrayList<String> SyncIDs = new ArrayList<String>();
		ArrayList<String> RecordKeys = new ArrayList<String>();
		Class_Database _Database = OpenDatabase();
		Cursor _Cursor = _Database.getTableVersionCursor();
		while (_Cursor.moveToNext())
		{
			String TableName = _Cursor.getString(1);
			SyncIDs.add(_Cursor.getString(0) + "#" + TableName);
			Cursor _KeyCursor = _Database.getTableRecordKeyCursor(TableName);
			_KeyCursor.moveToFirst();
			RecordKeys.add(_KeyCursor.getLong(0) + "#" + TableName);
			_KeyCursor.close();
		}
		_Cursor.close();
		_Database.CloseDatabase();
		return TextUtils.join(";", SyncIDs) + "^" + TextUtils.join(";", RecordKeys);
	}

	public static boolean RunQueries(ArrayList<String> Queries)
	{
		Class_Database _Database = OpenDatabase();
		boolean Success = _Database.RunQueries(Queries);
		_Database.CloseDatabase();
		return Success;
	}

	// ---------- Interview ----------

	/**
	 * The device's identifier and the time, joined by the one "_" that the file names allow.
	 */
	public static String GenerateUniqueSerialNumber()
	{
		return GetIMEINumber() + "_" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
	}

	/**
	 * Base64 of the AES encryption of the text, with the key's MD5 digest as the AES key.
	 */
	public static String Encrypt(String Text, String Key) throws Exception
	{
		Cipher _Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		_Cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(Key.getBytes("UTF-8")), "AES"));
		return Base64.encodeToString(_Cipher.doFinal(Text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * True when today lies within the saved round dates (dd-MM-yyyy, both days included); false
	 * when they are missing.
	 */
	public static boolean CheckCurrentDateIsValid()
	{
		try
		{
			SimpleDateFormat _Format = new SimpleDateFormat("dd-MM-yyyy");
			Date Today = _Format.parse(_Format.format(new Date()));
			Date FromDate = _Format.parse(Class_SharedPreference.GetString("RoundFromDate"));
			Date ToDate = _Format.parse(Class_SharedPreference.GetString("RoundToDate"));
			return !Today.before(FromDate) && !Today.after(ToDate);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * An alarm whose broadcast makes Receiver_FileUploader upload the interview's files.
	 */
	public static void AddAlarmForFilesUpload(String SerialNumber)
	{
		Intent _Intent = new Intent(CurrentContext, Receiver_FileUploader.class);
		_Intent.putExtra("Serial_Number", SerialNumber);
		PendingIntent _PendingIntent = PendingIntent.getBroadcast(CurrentContext, SerialNumber.hashCode(), _Intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager _AlarmManager = (AlarmManager) CurrentContext.getSystemService(Context.ALARM_SERVICE);
		_AlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + UploadDelayMinutes * 60 * 1000, _PendingIntent);
	}

	// ---------- Server ----------

	public static String GetSQLVersionStringFromServer()
	{
		return GetFromServer("camcapi_GetVersionString.aspx");
	}

	public static String GetTableUpdateQueriesFromSQLServer(String TableName, String RecordKey, String Version)
	{
		return GetFromServer("camcapi_GetTableUpdateQueries.aspx", "Table", TableName, "RecordKey", RecordKey, "Version", Version);
	}

	public static String GetDBVersionUpdateQueriesFromSQLServer(String TableName, String Version)
	{
		return GetFromServer("camcapi_GetTableReplaceQueries.aspx", "Table", TableName, "Version", Version);
	}

	public static String GetScreenStatusFromServer(String City, String Chain, String ChainLocation, String Screen, String RoundNumber)
	{
		return GetFromServer("camcapi_GetScreenStatus.aspx", "City", City, "Chain", Chain, "Location", ChainLocation, "Screen", Screen, "Round", RoundNumber);
	}

	/**
	 * The first line of the page's reply to a GET with the given name and value pairs, or
	 * "Error" when the call fails.
	 */
	private static String GetFromServer(String Page, String... NamesAndValues)
	{
		try
		{
			String Query = "";
			for (int i = 0; i < NamesAndValues.length; i += 2)
			{
				Query += (i == 0 ? "?" : "&") + NamesAndValues[i] + "=" + URLEncoder.encode(NamesAndValues[i + 1], "utf-8");
			}
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(ServerAddress + Page + Query).openConnection();
			urlConnection.setReadTimeout(10000 /* milliseconds */);
			urlConnection.setConnectTimeout(15000 /* milliseconds */);
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			String Response = br.readLine();
			br.close();
			return Response;
		}
		catch (Exception ex)
		{
			LogErrorInFile(ex);
			return "Error";
		}
	}

	/**
	 * The values that outlive the app's process, one key each.
	 */
	public static class Class_SharedPreference
	{
		private static SharedPreferences Preferences()
		{
			return CurrentContext.getSharedPreferences("CamCapiPreferences", Context.MODE_PRIVATE);
		}

		private static String GetString(String Key)
		{
			return Preferences().getString(Key, "");
		}

		private static void SetString(String Key, String Value)
		{
			Preferences().edit().putString(Key, Value).commit();
		}

		public static String GetDeviceAdID() { return GetString("DeviceAdID"); }
		public static void SetDeviceAdID(String Value) { SetString("DeviceAdID", Value); }

		public static String GetInterviewData() { return GetString("InterviewData"); }
		public static void SetInterviewData(String Value) { SetString("InterviewData", Value); }

		public static String GetInterviewerDetails() { return GetString("InterviewerDetails"); }
		public static void SetInterviewDetails(String Value) { SetString("InterviewerDetails", Value); }

		public static String GetLastScreen() { return GetString("LastScreen"); }
		public static void SetLastScreen(String Value) { SetString("LastScreen", Value); }

		public static String GetRoundNumber() { return GetString("RoundNumber"); }
		public static void SetRoundNumber(String Value) { SetString("RoundNumber", Value); }

		public static String GetUniqueSerialNumber() { return GetString("UniqueSerialNumber"); }
		public static void SetUniqueSerialNumber(String Value) { SetString("UniqueSerialNumber", Value); }

		public static String GetFileName() { return GetString("FileName"); }
		public static void SetFileName(String Value) { SetString("FileName", Value); }

		public static double GetLatitude() { return Double.parseDouble(Preferences().getString("Latitude", "0")); }
		public static void SetLatitude(double Value) { SetString("Latitude", String.valueOf(Value)); }

		public static double GetLongitude() { return Double.parseDouble(Preferences().getString("Longitude", "0")); }
		public static void SetLongitude(double Value) { SetString("Longitude", String.valueOf(Value)); }

		// Kept by Class_General.SetScreenNumber
		public static String GetScreenNumber() { return GetString("ScreenNumber"); }

		public static void setRoundFromDate(String Value) { SetString("RoundFromDate", Value); }
		public static void setRoundToDate(String Value) { SetString("RoundToDate", Value); }

		public static String Get_dbVersion() { return GetString("dbVersion"); }
		// Keeps the database version of the settings
		public static void Save_dbVersion() { SetString("dbVersion", DatabaseVersion); }

		public static boolean GetRemiderAddedFlag() { return Preferences().getBoolean("RemiderAddedFlag", false); }
		public static void SetRemiderAddedFlag(boolean Value) { Preferences().edit().putBoolean("RemiderAddedFlag", Value).commit(); }

		public static int GetInterviewCount() { return Preferences().getInt("InterviewCount", 0); }
		public static void SetInterviewCount(int Value) { Preferences().edit().putInt("InterviewCount", Value).commit(); }
	}

	/**
	 * Uploads to the blob container of the settings (Azure Blob storage REST API).
	 */
	public static class Class_Azure
	{
		/**
		 * PUTs the file as a block blob under its own name; true when it is stored.
		 */
		public static boolean UploadFile(File _File)
		{
			try
			{
				HttpURLConnection _Connection = (HttpURLConnection) new URL(BlobAddress + "/" + URLEncoder.encode(_File.getName(), "utf-8") + "?" + BlobToken).openConnection();
				_Connection.setRequestMethod("PUT");
				_Connection.setDoOutput(true);
				_Connection.setRequestProperty("x-ms-blob-type", "BlockBlob");
				_Connection.setFixedLengthStreamingMode(_File.length());
				OutputStream _OutputStream = _Connection.getOutputStream();
				InputStream _InputStream = new FileInputStream(_File);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = _InputStream.read(buffer)) > 0)
				{
					_OutputStream.write(buffer, 0, length);
				}
				_InputStream.close();
				_OutputStream.close();
				return _Connection.getResponseCode() == HttpURLConnection.HTTP_CREATED;
			}
			catch (Exception ex)
			{
				LogErrorInFile(ex);
				return false;
			}
		}

		/**
		 * Uploads the serial number's recordings and images, deleting each one that went up when
		 * DeleteUploaded is true; true when all went up.
		 */
		public static boolean UploadData(boolean DeleteUploaded, String SerialNumber)
		{
			boolean AllUploaded = true;
			ArrayList<String> Files = GetRecordings_ToUpload(SerialNumber);
			Files.addAll(GetImages_ToUpload(SerialNumber));
			for (String _FileName : Files)
			{
				if (!UploadFile(new File(_FileName)))
				{
					AllUploaded = false;
				}
				else if (DeleteUploaded)
				{
					new File(_FileName).delete();
				}
			}
			return AllUploaded;
		}
	}
}
