/*
 * Asks the server to send a one-time code to the mobile number prefilled from
 * clsGeneralFile.mobile, then checks the code the user types. onCreate encrypts the number and the
 * device IMEI with Class_General.encryptionkey and starts ClsSendOtp. The button handled by
 * btn_sendOTP_Click encrypts the stored number and the typed code and starts ClsConfirmOtp. Both
 * tasks send a GET with URL-encoded query values to Class_General.ServerAddress, read one reply
 * line on a background thread and act on it on the UI thread. A "Success" reply to the confirm
 * request carries '#'-separated round dates, which are saved before the app opens MainPage or
 * WelcomePage.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ClsOTPconfmscreen extends Activity {
    /**
     * Set in onCreate and cleared when that screen is destroyed.
     */
    private static ClsOTPconfmscreen ins;

    public static String datanondata = "1";

    public static String smsdemdata = "";
    public static String IMEINumber = "";
    public static String sim_operator = "";
    /**
     * Holds the plain trimmed number only briefly in onCreate; it is then overwritten with the
     * encrypted form, so afterwards it holds the encrypted value.
     */
    public static String Mobile_number = "";
    /**
     * Both tasks below declare their own resp fields, which hide this one inside them.
     */
    public static String resp = "";

    ProgressDialog progress;
    EditText mobile;
    EditText otp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otpconfirmscreen); // set user interface layout

        ins = this; // assign current activity to ins variable

        mobile = (EditText) findViewById(R.id.edtMobileNumber);
        otp = (EditText) findViewById(R.id.edtOTPCode);
        // The number is read back from this box a few lines later, so the send request uses
        // whatever clsGeneralFile.mobile held at creation.
        mobile.setText(clsGeneralFile.mobile);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // so screen wont go into lockscreen on its own
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // locking screen orientation to potrait

        // Without a connection no send request is started at all, and the user only sees the
        // toast.
        Boolean isInternetPresent = clsGeneralFile.checkConnectivity(getBaseContext()); // check for Internet Connection

        if (isInternetPresent) {

            Mobile_number = mobile.getText().toString().trim();// get mobile number
            String IMEI = Class_General.GetIMEINumber(); // get device IMEI

            // The trimmed plain number is written back here because btn_sendOTP_Click takes the
            // number from clsGeneralFile.mobile, not from the text box.
            clsGeneralFile.mobile = Mobile_number;

            try {
                // ClsSendOtp URL-encodes these encrypted values again, so any characters in them
                // that a query string does not allow are escaped.
                Mobile_number = Class_General.Encrypt(Mobile_number, Class_General.encryptionkey);
                IMEI = Class_General.Encrypt(IMEI, Class_General.encryptionkey);

                new ClsSendOtp(Mobile_number, IMEI).execute(); // Asynctaskthread to send OTP to mobile number and devie identifier
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // if no Internet connection show notification
            Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_LONG).show();

        }


    }

    public static ClsOTPconfmscreen getInstance() {
        return ins;
    }

    // confirms the entered OTP with the server
    public void btn_sendOTP_Click(View v) {

        // An empty or whitespace-only code is rejected here without any network call.
        if (otp.getText().toString().trim().length() == 0) // if OTP is not entered display notification
        {
            Toast.makeText(getApplicationContext(), "OTP Verification failed", Toast.LENGTH_SHORT).show();
        } else {

            Boolean isInternetPresent = clsGeneralFile.checkConnectivity(getBaseContext()); //  check for Internet Connection

            if (isInternetPresent) {

                try {
                    // get mobile number and set OTP details
                    String mob_no = Class_General.Encrypt(clsGeneralFile.mobile, Class_General.encryptionkey);
                    String otp_code = otp.getText().toString().trim();
                    otp_code = Class_General.Encrypt(otp_code, Class_General.encryptionkey);

                    new ClsConfirmOtp(mob_no, otp_code).execute(); // Asynctaskthread to confirm OTP details
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // if no internet connection display notification
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_LONG).show();

            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not return to an earlier screen; it asks whether to quit the app.
        ShowExitDialog("Are you sure you want to quit?");
    }

    public void ShowExitDialog(String message) {
        AlertDialog aDialog = new AlertDialog.Builder(ClsOTPconfmscreen.this)

                .setMessage(message).setTitle(getResources().getString(R.string.app_name)).setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) // exit from current screen
                            {
                                finish();
                                // Killing the process ends every activity and any running task in
                                // it, not only this screen.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .setNegativeButton("No", null).create();
        aDialog.show();
    }

    /**
     * Shows the message with an Ok button whose handler does nothing, so the click only closes the
     * dialog.
     */
    public void ShowDialog(String message) {
        AlertDialog aDialog = new AlertDialog.Builder(ClsOTPconfmscreen.this)
                .setMessage(message).setTitle(getResources().getString(R.string.app_name))
                .setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) // if ok is clicked,dismiss
                            {
                            }
                        }).create();
        aDialog.show();
    }

    /**
     * Shows a progress dialog, sends the encrypted number and code, and picks the next screen from
     * the server's reply.
     */
    public class ClsConfirmOtp extends AsyncTask<String, String, String> { // confirm OTP details asynctask
        private ProgressDialog pDialog;
        /**
         * Starts empty, so a failed request leaves it "" and onPostExecute treats that as a failed
         * check.
         */
        String resp = "";
        String mobile_number = "";
        String Otpcode = "";
        String text = "";

        public ClsConfirmOtp(String mobile_no, String oTPCode) {
            mobile_number = mobile_no;
            Otpcode = oTPCode;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ClsOTPconfmscreen.this);
            pDialog.setMessage("Please wait...processing your request");
            pDialog.setIndeterminate(false);
            // The user can dismiss the dialog with Back, but the request keeps running and
            // onPostExecute still acts on the reply.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... params) {
            try {
                String mob_no = URLEncoder.encode(mobile_number, "utf-8");
                String OTP = URLEncoder.encode(Otpcode, "utf-8");

                // With already-encoded values m and o, the URL becomes ServerAddress +
                // "ConfirmOTP_cam_capi.aspx?mobile=m&OTP=o".
                URL url = new URL(Class_General.ServerAddress + "ConfirmOTP_cam_capi.aspx?mobile=" + mob_no + "&OTP=" + OTP);
                // Only the path is logged, so the query values do not reach the log.
                Log.d("URL", url.getPath());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // A read pause over 10 s or a connect over 15 s throws; the catch below leaves
                // resp as "".
                urlConnection.setReadTimeout(10000 /*milliseconds*/);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                // Only the first line of the reply is read.
                resp = br.readLine();
                if (resp == null) { // an empty reply
                    resp = "";
                }
                Log.d("RESPONSE in confm otp", resp);
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The result goes back through the resp field, which onPostExecute reads on the UI
            // thread after this method returns.
            return null;
        }

        protected void onPostExecute(String file_url) {

            this.pDialog.dismiss();
            Log.v(">>>>>>>>>>>>>resp in otp confm", resp);

            // The match is case-sensitive and can occur anywhere in the reply. A reply
            // "Success#A#B" splits into ["Success","A","B"], so A is stored as the round from-date
            // and B as the to-date.
            if (resp.contains("Success")) {
                Class_General.Class_SharedPreference.setRoundFromDate(resp.split("#")[1]);
                Class_General.Class_SharedPreference.setRoundToDate(resp.split("#")[2]);
                // The date check runs after both dates are stored. A valid date opens MainPage;
                // otherwise WelcomePage opens with a warning.
                if (Class_General.CheckCurrentDateIsValid()) {
                    // Finishing first keeps this screen off the back stack of the next one.
                    ClsOTPconfmscreen.this.finish();
                    Intent _Intent = new Intent(getBaseContext(), MainPage.class);
                    startActivity(_Intent);
                } else {
                    ClsOTPconfmscreen.this.finish();
                    Intent _Intent = new Intent(getBaseContext(), WelcomePage.class);
                    startActivity(_Intent);

                    Toast.makeText(getApplicationContext(), "Invalid Fieldwork Date...", Toast.LENGTH_LONG).show();
                }
            } else {
                // Any other reply, including "" after a failure, keeps the user here so they can
                // retry.
                Toast.makeText(getApplicationContext(), "OTP verification failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests the code without a progress dialog; the user only gets a toast with the outcome.
     */
    public class ClsSendOtp extends AsyncTask<String, String, String> { //  SEND OTP ASYNCTASK

        String resp = "";
        String mobile_number, imei;

        public ClsSendOtp(String mobile_number, String IMEI) {
            this.mobile_number = mobile_number.trim();
            this.imei = IMEI;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params) {

            try {
                String mob_no = URLEncoder.encode(mobile_number, "utf-8");
                String dev_imei = URLEncoder.encode(imei, "utf-8");
                // The page value is the literal "OTP", which URL-encoding leaves unchanged.
                String OTP = URLEncoder.encode("OTP", "utf-8");
                URL url = new URL(Class_General.ServerAddress + "SendOTP_camcapi.aspx?mobile=" + mob_no + "&imei=" + dev_imei + "&page=" + OTP);
                // The full URL, including the encrypted number and IMEI, is logged.
                Log.d("URL", url.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setReadTimeout(10000 /*milliseconds*/);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                resp = br.readLine();
                if (resp == null) { // an empty reply
                    resp = "";
                }
                Log.d("RESPONSE", resp);
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(String file_url) {

            // Lowercasing is only for the log; the checks below use the reply as received.
            Log.v(">>>> ", resp.toLowerCase());

            // Only a reply containing "Success" gives the waiting message. An empty reply (also
            // the result of a failed request) and any other reply both show the same retry
            // message.
            if ((resp.contains("Success"))) {
                Toast.makeText(getBaseContext(), "Please wait....You will receive OTP soon", Toast.LENGTH_LONG).show();
            } else if (resp.isEmpty()) {
                Toast.makeText(getBaseContext(), "Problem connecting server...please try again after some time", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), "Problem connecting server...please try again after some time", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // These lifecycle overrides only log the step.
        Log.d("start", "on start");

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("resume", "on resume");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("stop", "on stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears ins only if it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (ins == this) {
            ins = null;
        }
    }

}
