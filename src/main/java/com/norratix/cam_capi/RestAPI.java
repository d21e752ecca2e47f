/*
 * Sends one response file to the server as a URL-encoded form POST to camcapi_InsertData.aspx
 * under Class_General.ServerAddress, then reads the whole reply and parses it as one JSON object.
 * Any failure is logged through Class_General.LogErrorInFile and gives null. This includes a
 * failed connection, a read timeout, an HTTP error status or a reply that is not JSON.
 */
package com.norratix.cam_capi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Posts a response file to the server, which answers a JSON object: {"Successful":true}, or
 * false with an "ErrorMessage".
 */
public class RestAPI
{
	/**
	 * The server's reply, or null when the call fails.
	 */
	public JSONObject insertData(String FileName, String FileData, String IMEI, String FileDate, String UploadDate, String UploadTime)
	{
		try
		{
			// Each value is encoded in UTF-8, so an "&" or "=" inside the file data cannot split a
			// field; for example "a&b" is sent as "a%26b".
			String Body = "FileName=" + URLEncoder.encode(FileName, "utf-8")
					+ "&FileData=" + URLEncoder.encode(FileData, "utf-8")
					+ "&IMEI=" + URLEncoder.encode(IMEI, "utf-8")
					+ "&FileDate=" + URLEncoder.encode(FileDate, "utf-8")
					+ "&UploadDate=" + URLEncoder.encode(UploadDate, "utf-8")
					+ "&UploadTime=" + URLEncoder.encode(UploadTime, "utf-8");
			// ServerAddress comes from GetSettingDetails and is joined directly to the page name,
			// so it needs its trailing separator.
			HttpURLConnection _Connection = (HttpURLConnection) new URL(Class_General.ServerAddress + "camcapi_InsertData.aspx").openConnection();
			_Connection.setRequestMethod("POST");
			_Connection.setReadTimeout(10000 /* milliseconds */);
			_Connection.setConnectTimeout(15000 /* milliseconds */);
			_Connection.setDoOutput(true);
			_Connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream _OutputStream = _Connection.getOutputStream();
			_OutputStream.write(Body.getBytes("UTF-8"));
			_OutputStream.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(_Connection.getInputStream(), "UTF-8"));
			StringBuilder Response = new StringBuilder();
			String line;
			// Lines are joined without breaks because the reply is read as a single JSON text.
			while ((line = br.readLine()) != null)
			{
				Response.append(line);
			}
			br.close();
			// A malformed reply throws JSONException here, and the catch below turns it into null.
			return new JSONObject(Response.toString());
		}
		catch (Exception ex)
		{
			Class_General.LogErrorInFile(ex);
			return null;
		}
	}
}
