/*
 * Wraps one SQLite database that ships as an app asset. The constructor records the database path,
 * calls Save_dbVersion when the stored version differs from the settings version, and copies the
 * asset into place when no readable database exists there. Callers must call OpenDatabase before
 * any query, because every query method uses _SQLiteDatabase, which stays null until then, and
 * they call CloseDatabase when done. Query methods return raw Cursors, or null when the query
 * throws, and RunQueries applies a batch of statements as one transaction. The context and path
 * are static, so the most recently constructed instance sets them for all instances.
 */
package com.norratix.cam_capi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("SimpleDateFormat")
public class Class_Database
{
	// Declaration of Variables
	
	// Public Members
	public boolean IsDatabaseOpen = false;
	public SQLiteDatabase _SQLiteDatabase;
	
	private DatabaseHelper _DatabaseHelper;
	
	/**
	 * This version is handed to SQLiteOpenHelper, whose onCreate and onUpgrade do nothing here.
	 */
	private static final int DatabaseVersion = 1;
	
	private static Context CurrentContext;
	/**
	 * This is the absolute path of the database file; DatabaseExists and copyDataBase both read
	 * it.
	 */
	public static String DatabasePath = "";
	
	private static final String TableName_City_Chain_Mapping = "City_Chain_Mapping";
	private static final String ColumnName_City_Chain_Mapping_Mapping_ID = "ID";
	private static final String ColumnName_City_Chain_Mapping_City = "City";
	private static final String ColumnName_City_Chain_Mapping_Chain = "Chain";
	private static final String ColumnName_City_Chain_Mapping_Chain_Location = "Chain_Location";
	private static final String ColumnName_City_Chain_Mapping_Screen = "Screen";
	
	// Constructor 	
	public Class_Database( Context _Context , String DatabaseName , String DatabaseVersion_FromSettings )
	{
		CurrentContext = _Context;
		
		_DatabaseHelper = new DatabaseHelper( CurrentContext , DatabaseName );
		DatabasePath = CurrentContext.getDatabasePath(DatabaseName).getAbsolutePath();
		
		try
		{
			// The two versions are compared as plain strings, so "1" and "1.0" count as different.
			String DatabaseVersion_Current = Class_General.Class_SharedPreference.Get_dbVersion();
			
			if( ! DatabaseVersion_FromSettings.equals( DatabaseVersion_Current ) )
			{
				// Update Settings Shared Preference with latest database version
				Class_General.Class_SharedPreference.Save_dbVersion();
			}			
			// The asset is copied only when no database opens at DatabasePath, so an existing file
			// is kept even when the versions differ.
			_DatabaseHelper.createDataBase(DatabaseName,DatabaseVersion_FromSettings,DatabaseVersion_Current) ;			
		}
		catch( IOException ioe )
		{
			// An IOException here becomes an Error rather than a checked exception, so callers do
			// not have to declare or handle it.
			throw new Error( "Unable to create database" );
		}
	}
	
	public Class_Database OpenDatabase() throws SQLException
	{		
		// This opens the file at DatabasePath for writing and marks the instance open; it can
		// throw SQLException if the file cannot be opened.
		_SQLiteDatabase = _DatabaseHelper.getWritableDatabase();
		IsDatabaseOpen = true;
		return this;
	}

	public void CloseDatabase()
	{
		// VACUUM rebuilds the file to reclaim space freed by deletes, and it must run before the
		// helper closes the connection. Calling this method before OpenDatabase throws
		// NullPointerException.
		_SQLiteDatabase.execSQL( " VACUUM; " );
		_DatabaseHelper.close(); 
		IsDatabaseOpen = false;
	}

	/**
	 * spinnerType is used as a column name and filterCondition as SQL text, whose ? marks are bound
	 * to filterValues. An empty filter means no WHERE clause. Like the other query methods, this
	 * returns null when the query throws.
	 */
	public Cursor getSpinnerOptions(String spinnerType,String filterCondition,String... filterValues)
	{
		Cursor _Cursor = null;
		try 
		{
			String Where_Condition = "";
			if( !filterCondition.equals("") )
			{
				Where_Condition = " WHERE " + filterCondition;
			}
			
			// For example, spinnerType "City" with filter "Chain = ?" gives SELECT DISTINCT City
			// FROM City_Chain_Mapping WHERE Chain = ?, one row for each distinct city.
			String Query = "SELECT DISTINCT " + spinnerType + " FROM City_Chain_Mapping" + Where_Condition;
			_Cursor = _SQLiteDatabase.rawQuery( Query , filterValues );
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return _Cursor;
	}
	
	public Cursor GetLatLongForTheater(String selectedCity, String selectedChain, String selectedChainLocation, String selectedScreen) {
		Cursor _Cursor = null;
		try {
			// String.valueOf turns a null argument into the text "null", so a missing selection is
			// bound and matches that word instead of making rawQuery reject a null bind value.
			String Query = "SELECT Latitude,Longitude FROM City_Chain_Mapping " + "WHERE City = ? AND " + "Chain = ? AND " + "Chain_Location = ? AND " + "Screen = ? ";
			_Cursor = _SQLiteDatabase.rawQuery(Query, new String[] { String.valueOf(selectedCity), String.valueOf(selectedChain),
					String.valueOf(selectedChainLocation), String.valueOf(selectedScreen) });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return _Cursor;
	}

	public Cursor GetScreenNumber(String selectedCity, String selectedChain, String selectedChainLocation, String selectedScreen)
	{
		Cursor _Cursor = null;
		try 
		{
			// Returns the ID of each row that matches all four selections; if no row matches, the
			// cursor is empty.
			String Query = "SELECT ID FROM City_Chain_Mapping "			+
						   "WHERE City = ? AND "		+ 
						   "Chain = ? AND "			+
						   "Chain_Location = ? AND " +
						   "Screen = ? " 			;				
			
			_Cursor = _SQLiteDatabase.rawQuery( Query, new String[] { String.valueOf( selectedCity ), String.valueOf( selectedChain ),
					String.valueOf( selectedChainLocation ), String.valueOf( selectedScreen ) } );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return _Cursor;
	}
	
	public Cursor getScreenInfo(String ScreenNumber)
	{
		Cursor _Cursor = null;
		try 
		{
			// ScreenNumber is appended to the SQL as it is: "12" gives WHERE ID = 12, and null
			// gives WHERE ID = null, which matches no row.
			String Query = "SELECT City , Chain , Chain_Location , Screen "	+ 
						   "FROM City_Chain_Mapping "						+
						   "WHERE ID = "+ ScreenNumber						;				
			
			_Cursor = _SQLiteDatabase.rawQuery( Query, null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return _Cursor;
	}
	
	public Cursor getTableRecordKeyCursor( String TableName )
	{
		Cursor _Cursor = null;
		try 
		{
			// MAX always returns exactly one row, holding NULL when the table is empty. TableName
			// goes into the SQL unquoted.
			String Query = "SELECT MAX(Record_Key) FROM " + TableName;			
			_Cursor = _SQLiteDatabase.rawQuery( Query, null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return _Cursor;		
	}
	
	public Cursor getTableVersionCursor()
	{
		Cursor _Cursor = null;
		try 
		{
			// Grouping by Table_Name gives one row per table. SyncID is a bare column, so SQLite
			// takes it from some row of each group, not necessarily the largest.
			String Query = "select  "+
					  "SyncID,Table_Name "+ 
					  "FROM Table_Version "+
					  "group by Table_Name" +
					  ";";
			_Cursor = _SQLiteDatabase.rawQuery( Query, null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return _Cursor;		
	}
	
	public boolean RunQueries( ArrayList<String> strArrQueries )
	{
		boolean bSuccess = false;
		try
		{
			// All statements run in one transaction. Either every statement is committed, or on
			// the first exception the whole batch rolls back and false is returned. An empty list
			// commits nothing and returns true.
			_SQLiteDatabase.beginTransaction();			
			try
			{
				for( String strQuery : strArrQueries )
				{
					_SQLiteDatabase.execSQL( strQuery );
				}
				
				_SQLiteDatabase.setTransactionSuccessful();
				bSuccess = true;
			}
			catch( Exception ex )
			{
				Class_General.LogErrorInFile( ex );
			}
			finally
			{
				// endTransaction commits only if setTransactionSuccessful was reached; otherwise
				// it rolls back.
				if( _SQLiteDatabase.inTransaction() )
				{
					_SQLiteDatabase.endTransaction();
				}
			}
		}
		catch (Exception e) 
		{
			// This outer catch covers failures outside the statement loop, such as
			// beginTransaction throwing.
			Class_General.LogErrorInFile( e );
		}
		return bSuccess;

	}
	public Cursor getMovieSpinnerOptions() 
	{
		Cursor _Cursor = null;
		try 
		{
			String Query = "SELECT DISTINCT moviename FROM Movietable";
			_Cursor = _SQLiteDatabase.rawQuery(Query, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return _Cursor;
	}

	public Cursor getLanguageSpinnerOptions() 
	{
		Cursor _Cursor = null;
		try 
		{
			String Query = "SELECT DISTINCT Language FROM tb_Languages";
			_Cursor = _SQLiteDatabase.rawQuery(Query, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return _Cursor;
	}
	public Cursor getRoundNumber(String MovieName) 
	{
		Cursor _Cursor = null;
		try 
		{
			// Returns the Round_Number of every Movietable row with this name, so there may be
			// several rows or none.
			String Query = "SELECT Round_Number FROM Movietable WHERE moviename = ?;";
			_Cursor = _SQLiteDatabase.rawQuery(Query, new String[] { String.valueOf(MovieName) });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return _Cursor;
	}
	
	public Cursor getRoundNumber()	
	{
		Cursor _Cursor = null;
		try 
		{
			// Gives one row with the highest round number, or NULL when Movietable is empty.
			String Query = "SELECT MAX(Round_Number) FROM Movietable;";
			_Cursor = _SQLiteDatabase.rawQuery(Query, null);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return _Cursor;
	}
		/**
		 * Opens the database file named DatabaseName. Its tables and data come from the copied
		 * asset, so onCreate and onUpgrade build nothing.
		 */
		private static class DatabaseHelper extends SQLiteOpenHelper
		{

			DatabaseHelper( Context context , String DatabaseName ) 
			{
				super( context, DatabaseName, null, DatabaseVersion );
			}

			@Override
			public void onCreate( SQLiteDatabase db ) 
			{
				
			}
	
			@Override
			public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) 
			{
				
			}
			
			/**
			 * Copies the named asset into the main app folder on external storage and replaces any
			 * file already there. Exceptions are printed and swallowed, so a caller sees no error.
			 */
			private void copyDataBaseToSDCard( String DatabaseName ) throws IOException
			{  
				try
				{					
					InputStream _InputStream = CurrentContext.getAssets().open( DatabaseName );
					File toDir = new File( Class_General.Directory_SDCard + Class_General.Directory_Main + "/" );
					toDir.mkdirs();				
					File to = new File( Class_General.Directory_SDCard + Class_General.Directory_Main + "/" + DatabaseName );
					if( to.exists() )
					{
						to.delete();					
					}			
					
					OutputStream _OutputStream = new FileOutputStream(to.getAbsolutePath());
					 
					//transfer bytes from the inputfile to the outputfile
					byte[] buffer = new byte[1024];
					int length;
					// read returns -1 at the end of the stream, which ends the loop; each chunk of
					// up to 1024 bytes is written as it is read.
					while ( ( length = _InputStream.read(buffer) ) > 0  )
					{
						_OutputStream.write( buffer, 0, length );
					}
					 
					//Close the streams
					_OutputStream.flush();
					_OutputStream.close();
					_InputStream.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}				
			}
			
			private void deleteFiles( File _SourceDirectory )
			{
				// Deletes every plain file in the folder that holds the given path, including the
				// path itself, and leaves subfolders in place. A path with no parent makes
				// getParent return null, and the File constructor then throws.
				File parentDirectory = new File( _SourceDirectory.getParent() );
			
				if( parentDirectory.exists() )
				{
					File[] files = parentDirectory.listFiles();
					if( files != null )
					{
						for( int i = 0 ; i < files.length ; i++ )
						{
							if( ! files[i].isDirectory() )
							{
								files[i].delete();
							}
						}
					}
				}
			}

		public  void createDataBase(String DatabaseName,String DatabaseVersion_FromSettings,String DatabaseVersion_Current) throws IOException
		{
			if( ! DatabaseExists() )
			{
				// Opening and closing a readable database first makes SQLite create the databases
				// folder and an empty file at DatabasePath; copyDataBase then overwrites that
				// file.
				this.getReadableDatabase().close();

				try
				{
					copyDataBase(DatabaseName);
				}
				catch( IOException ioe )
				{
					throw new Error( "Error copying database" );
				}
			}
		}
			private boolean DatabaseExists()
			{
				SQLiteDatabase checkDB = null;
		
				try 
				{
					// A read-only open throws SQLiteException when no valid database is at the
					// path; that case counts as absent.
					checkDB = SQLiteDatabase.openDatabase( DatabasePath, null, SQLiteDatabase.OPEN_READONLY );
				} 
				catch( SQLiteException e ) 
				{
					
				}
		
				if( checkDB != null )
				{
					checkDB.close();					
				}
				
				return checkDB != null;
			}
			private void copyDataBase(String DatabaseName) throws IOException
			{
				// Overwrites the whole file at DatabasePath with the asset's bytes, 1024 at a
				// time, until read returns -1.
				InputStream _InputStream = CurrentContext.getAssets().open(DatabaseName);
				OutputStream _OutputStream = new FileOutputStream(DatabasePath);
				byte[] buffer = new byte[1024];
				int length;
				while ( ( length = _InputStream.read(buffer) ) > 0  )
				{
					_OutputStream.write(buffer, 0, length);
				}

				//Close the streams
				_OutputStream.flush();
				_OutputStream.close();
				_InputStream.close();
			}
		}

}
