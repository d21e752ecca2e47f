/*
 * Stand-in for the app's server, which cannot be had here: the .aspx pages that the app calls,
 * served on loopback from the tab-separated tables in a data folder, with uploaded response
 * files kept in a work folder. No SMS here: an OTP is printed instead of sent.
 *
 * Run: java Server.java <port> <data folder> <work folder>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Server
{
	// The app's Class_General.encryptionkey: both ends share it.
	static final String EncryptionKey = "CamCapi#Interview";
	static final String Separator = "#";

	static Path DataFolder, RecordsFolder;
	static final Map<String, String> SentOTPs = new ConcurrentHashMap<>();
	static final SecureRandom Random = new SecureRandom();

	public static void main(String[] args) throws Exception
	{
		int Port = Integer.parseInt(args[0]);
		DataFolder = Paths.get(args[1]);
		RecordsFolder = Files.createDirectories(Paths.get(args[2], "records"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Port), 0);
		server.createContext("/", Server::Handle);
		server.start();
		System.out.println("Server stand-in listening on http://127.0.0.1:" + Port + "/");
	}

	static void Handle(HttpExchange exchange) throws IOException
	{
		String Reply;
		int Status = 200;
		try
		{
			Map<String, String> Parameters = Parse(exchange.getRequestURI().getRawQuery());
			if (exchange.getRequestMethod().equals("POST"))
			{
				Parameters.putAll(Parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			Reply = Answer(exchange.getRequestURI().getPath().substring(1), Parameters);
			if (Reply == null)
			{
				Status = 404;
				Reply = "Not found";
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Status = 500;
			Reply = "Server error";
		}
		byte[] Body = (Reply + "\r\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(Status, Body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(Body);
		}
	}

	static String Answer(String Page, Map<String, String> p) throws Exception
	{
		switch (Page)
		{
			case "SendOTP_camcapi.aspx":
			{
				String Mobile = Decrypt(p.get("mobile"));
				String Imei = Decrypt(p.get("imei"));
				String OTP = String.format("%06d", Random.nextInt(1000000));
				SentOTPs.put(Mobile, OTP);
				System.out.println("OTP " + OTP + " for mobile " + Mobile + " (device " + Imei + ")");
				return "Success";
			}
			case "ConfirmOTP_cam_capi.aspx":
			{
				String Mobile = Decrypt(p.get("mobile"));
				String OTP = Decrypt(p.get("OTP"));
				if (OTP.equals(SentOTPs.get(Mobile)))
				{
					SentOTPs.remove(Mobile);
					return "Success" + Separator + RoundDates();
				}
				return "Failed";
			}
			case "camcapi_Confirm_Maconomy.aspx":
			{
				String Code = Decrypt(p.get("Maccode"));
				String Mobile = Decrypt(p.get("Mobno"));
				for (Map<String, String> Interviewer : Table("Interviewers"))
				{
					if (Interviewer.get("Code").equals(Code) && Interviewer.get("Mobile").equals(Mobile))
					{
						return "matched" + Separator + RoundDates();
					}
				}
				return "failed";
			}
			case "camcapi_GetVersionString.aspx":
				return VersionString();
			case "camcapi_GetTableUpdateQueries.aspx":
			{
				long RecordKey = Long.parseLong(p.get("RecordKey"));
				List<String> Queries = new ArrayList<>();
				for (Map<String, String> Row : Table(p.get("Table")))
				{
					if (Long.parseLong(Row.get("Record_Key")) > RecordKey)
					{
						Queries.add(Insert(p.get("Table"), Row));
					}
				}
				return String.join("*", Queries);
			}
			case "camcapi_GetTableReplaceQueries.aspx":
			{
				String TableName = p.get("Table");
				List<String> Queries = new ArrayList<>();
				Queries.add("DELETE FROM " + TableName);
				for (Map<String, String> Row : Table(TableName))
				{
					Queries.add(Insert(TableName, Row));
				}
				for (Map<String, String> Version : Table("Table_Version"))
				{
					if (Version.get("Table_Name").equals(TableName))
					{
						Queries.add("UPDATE Table_Version SET SyncID = " + Quote(Version.get("SyncID")) + " WHERE Table_Name = " + Quote(TableName));
					}
				}
				return String.join("*", Queries);
			}
			case "camcapi_GetScreenStatus.aspx":
				return ScreenCovered(p.get("City"), p.get("Chain"), p.get("Location"), p.get("Screen"), p.get("Round")) ? "INVALID" : "VALID";
			case "camcapi_InsertData.aspx":
			{
				String FileName = p.getOrDefault("FileName", "");
				String FileData = p.getOrDefault("FileData", "");
				if (FileName.isEmpty() || FileName.contains("/") || FileName.contains("\\"))
				{
					return "{\"Successful\":false,\"ErrorMessage\":\"Invalid file name\"}";
				}
				if (FileData.trim().isEmpty())
				{
					return "{\"Successful\":false,\"ErrorMessage\":\"Empty file data\"}";
				}
				Files.writeString(RecordsFolder.resolve(FileName), FileData);
				System.out.println("Stored " + FileName + " from device " + p.get("IMEI"));
				return "{\"Successful\":true}";
			}
			default:
				return null;
		}
	}

	/**
	 * "SyncID#Table;...^MaxRecordKey#Table;..." in Table_Name order.
	 */
	static String VersionString() throws IOException
	{
		TreeMap<String, String> Versions = new TreeMap<>();
		for (Map<String, String> Row : Table("Table_Version"))
		{
			Versions.put(Row.get("Table_Name"), Row.get("SyncID"));
		}
		List<String> SyncIDs = new ArrayList<>(), RecordKeys = new ArrayList<>();
		for (Map.Entry<String, String> Version : Versions.entrySet())
		{
			long MaxKey = 0;
			for (Map<String, String> Row : Table(Version.getKey()))
			{
				MaxKey = Math.max(MaxKey, Long.parseLong(Row.get("Record_Key")));
			}
			SyncIDs.add(Version.getValue() + "#" + Version.getKey());
			RecordKeys.add(MaxKey + "#" + Version.getKey());
		}
		return String.join(";", SyncIDs) + "^" + String.join(";", RecordKeys);
	}

	/**
	 * A finished record ("...#<round>#<advertising id>!") uploaded for that screen in that round.
	 */
	static boolean ScreenCovered(String City, String Chain, String Location, String Screen, String Round) throws IOException
	{
		try (DirectoryStream<Path> Records = Files.newDirectoryStream(RecordsFolder))
		{
			for (Path Record : Records)
			{
				String Text = Files.readString(Record).trim();
				if (!Text.endsWith("!"))
				{
					continue;
				}
				String[] Fields = Text.split(Separator, -1);
				if (Fields.length > 8 && Fields[4].equals(City) && Fields[5].equals(Chain) && Fields[6].equals(Location)
						&& Fields[7].equals(Screen) && Fields[Fields.length - 2].equals(Round))
				{
					return true;
				}
			}
		}
		return false;
	}

	static String RoundDates() throws IOException
	{
		Map<String, String> Round = Table("Round").get(0);
		return Round.get("From") + Separator + Round.get("To");
	}

	static String Insert(String TableName, Map<String, String> Row)
	{
		List<String> Values = new ArrayList<>();
		for (String Value : Row.values())
		{
			Values.add(Quote(Value));
		}
		return "INSERT INTO " + TableName + " (" + String.join(",", Row.keySet()) + ") VALUES (" + String.join(",", Values) + ")";
	}

	static String Quote(String Value)
	{
		return "'" + Value.replace("'", "''") + "'";
	}

	/**
	 * The rows of data/<name>.tsv, whose first line names the columns.
	 */
	static List<Map<String, String>> Table(String Name) throws IOException
	{
		if (!Name.matches("[A-Za-z_]+"))
		{
			throw new IOException("Bad table name " + Name);
		}
		List<String> Lines = Files.readAllLines(DataFolder.resolve(Name + ".tsv"));
		String[] Columns = Lines.get(0).split("\t");
		List<Map<String, String>> Rows = new ArrayList<>();
		for (String Line : Lines.subList(1, Lines.size()))
		{
			String[] Values = Line.split("\t", -1);
			Map<String, String> Row = new java.util.LinkedHashMap<>();
			for (int i = 0; i < Columns.length; i++)
			{
				Row.put(Columns[i], Values[i]);
			}
			Rows.add(Row);
		}
		return Rows;
	}

	static Map<String, String> Parse(String Query)
	{
		Map<String, String> Parameters = new HashMap<>();
		if (Query != null && !Query.isEmpty())
		{
			for (String Pair : Query.split("&"))
			{
				int Equals = Pair.indexOf('=');
				if (Equals > 0)
				{
					Parameters.put(URLDecoder.decode(Pair.substring(0, Equals), StandardCharsets.UTF_8),
							URLDecoder.decode(Pair.substring(Equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return Parameters;
	}

	/**
	 * Undoes the app's Encrypt: AES of the text with the key's MD5 digest, in Base64.
	 */
	static String Decrypt(String Text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(EncryptionKey.getBytes(StandardCharsets.UTF_8)), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(Text)), StandardCharsets.UTF_8);
	}
}
