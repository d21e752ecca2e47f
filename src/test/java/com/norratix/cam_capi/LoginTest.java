/*
 * Exercises login on WelcomePage and OTP confirmation against the app's configured server. A known
 * interviewer is stored and sent to the OTP screen, or straight to MainPage once the round dates
 * are valid. The code and mobile fields have their own checks, and the sent OTP is read from the
 * server's log and confirmed. Replies arrive from background work, so the helpers wait on toasts
 * through Waits.until. The last test points the app at two local sockets, one answering with no
 * body and one never answering, and expects both to count as failures.
 */
package com.norratix.cam_capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * WelcomePage's login and the OTP screen, answered by the server stand-in.
 */
public class LoginTest extends AppTestBase
{
	/**
	 * Uses setText, so any input filters on the field still apply. The mobile-length check below
	 * relies on this.
	 */
	static void type(android.app.Activity page, int id, String text)
	{
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Fills the three fields and presses Login. Callers check the returned page for the activity
	 * it started.
	 */
	static WelcomePage login(String name, String code, String mobile)
	{
		WelcomePage page = start(WelcomePage.class);
		type(page, R.id.EditText_InterviewerName, name);
		type(page, R.id.EditText_MaconomyCode, code);
		type(page, R.id.EditText_Mobile_Number, mobile);
		click(page, "Login");
		return page;
	}

	static void toast(String text)
	{
		// Polls until the newest toast equals the text, since the toast may come from background
		// work that finishes later.
		Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aKnownInterviewerIsSavedAndGoesToOtpOrWithValidDatesToMainPage()
	{
		WelcomePage page = login("Asha Rao", "171000001", "9876543210");
		assertOpens(ClsOTPconfmscreen.class, page);
		// After a successful login, the stored interviewer details equal AppTestBase's Interviewer
		// string.
		assertEquals(Interviewer, Class_General.Class_SharedPreference.GetInterviewerDetails());

		// With loggedIn's state, the same login skips the OTP screen and opens MainPage.
		loggedIn();
		assertOpens(MainPage.class, login("Asha Rao", "171000001", "9876543210"));
	}

	@Test
	public void loginRules()
	{
		WelcomePage page = login("", "171000001", "9876543210");
		// An empty name is reported through the field's hint, not through a toast or dialog.
		assertEquals("Please add name...", ((EditText) page.findViewById(R.id.EditText_InterviewerName)).getHint().toString());

		// This code is rejected with a dialog. The next code is rejected by a toast, which may
		// arrive later and so is waited for.
		login("Asha Rao", "181000001", "9876543210");
		assertEquals("Invalid Maconomy code!!!", dialogMessage());

		login("Asha Rao", "171000002", "9876543210");
		toast("Invalid Maconomy code/Mobile no.");

		page = start(WelcomePage.class);
		// The mobile field keeps only its first ten characters, however many are typed.
		type(page, R.id.EditText_Mobile_Number, "98765432101");
		assertEquals("9876543210", ((EditText) page.findViewById(R.id.EditText_Mobile_Number)).getText().toString());
		type(page, R.id.EditText_Mobile_Number, "98765432109876543210");
		assertEquals("9876543210", ((EditText) page.findViewById(R.id.EditText_Mobile_Number)).getText().toString());
	}

	/** The OTP that the server stand-in printed last for the number (no SMS here). */
	static String sentOtp(String mobile) throws Exception
	{
		// The path is relative to the working directory, so the tests must run where
		// stubs/run/server.log exists.
		List<String> log = Files.readAllLines(new File("stubs/run/server.log").toPath());
		Matcher otp = null;
		for (String line : log)
		{
			// Every line is scanned and the last match wins, so a resent OTP replaces older ones.
			// The trailing space keeps a longer number with the same prefix from matching.
			Matcher match = Pattern.compile("OTP (\\d{6}) for mobile " + mobile + " ").matcher(line);
			otp = match.find() ? match : otp;
		}
		// A number with no OTP line fails here, not with a null dereference below.
		assertNotNull(otp);
		return otp.group(1);
	}

	static ClsOTPconfmscreen otpScreen()
	{
		// The OTP screen gets its number through this static field, so it is set before start.
		clsGeneralFile.mobile = "9876543210";
		ClsOTPconfmscreen page = start(ClsOTPconfmscreen.class);
		// Waits for the screen's own OTP request, announced by this toast, before any code is
		// typed.
		toast("Please wait....You will receive OTP soon");
		return page;
	}

	@Test
	public void theSentOtpOpensMainPageWithTheRoundDates() throws Exception
	{
		ClsOTPconfmscreen page = otpScreen();
		type(page, R.id.edtOTPCode, sentOtp("9876543210"));
		click(page, "Confirm OTP");
		assertOpens(MainPage.class, page);
		assertTrue(Class_General.CheckCurrentDateIsValid());
	}

	@Test
	public void emptyOrWrongOtpAndBackHaveTheirAnswers()
	{
		ClsOTPconfmscreen page = otpScreen();
		// An empty code fails at once with a toast. A malformed code fails later, hence the wait.
		click(page, "Confirm OTP");
		assertEquals("OTP Verification failed", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edtOTPCode, "12345x");
		click(page, "Confirm OTP");
		toast("OTP verification failed");
		// Back asks for confirmation instead of closing.
		page.onBackPressed();
		assertEquals("Are you sure you want to quit?", dialogMessage());
	}

	@Test
	public void anEmptyOrTooSlowOtpReplyIsAFailure() throws Exception
	{
		// Port 0 lets the system choose a free loopback port.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			// Status 200 with length -1 sends a reply with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// Takes connections and never answers.
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		try
		{
			// Each port must give the same outcome: the request toast reports a connection
			// problem, and confirming fails.
			for (int port : new int[] { empty.getAddress().getPort(), slow.getLocalPort() })
			{
				Class_General.ServerAddress = "http://127.0.0.1:" + port + "/";
				clsGeneralFile.mobile = "9876543210";
				ClsOTPconfmscreen page = start(ClsOTPconfmscreen.class);
				toast("Problem connecting server...please try again after some time");
				type(page, R.id.edtOTPCode, "123456");
				click(page, "Confirm OTP");
				toast("OTP verification failed");
				// Clears toasts so the next port's wait cannot match the previous one's.
				ShadowToast.reset();
			}
		}
		finally
		{
			// Both sockets are shut in finally, so a failed assertion does not leave ports bound.
			empty.stop(0);
			slow.close();
		}
	}
}
