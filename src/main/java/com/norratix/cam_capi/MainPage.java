/*
 * Home screen after the code is confirmed. When created, it checks shared preferences for
 * unfinished interview data. If it finds some, it offers to resume at the last saved screen,
 * restoring Class_General's static fields, or, after a second confirmation, to write that data to
 * a response file and clear it. The buttons start a new interview at Screen_2, open the recording
 * player when the recordings folder has entries, or upload on a worker thread. The upload sends
 * text files through Class_UploadFiles, then each recording and image through
 * Class_General.Class_Azure. A Handler brings the upload result back to the UI thread.
 */
package com.norratix.cam_capi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPage extends Activity {

    /**
     * Created anew on each upload click before the worker thread starts, so the thread always has
     * one to post to.
     */
    Handler handler;
    ProgressDialog progress;
    HashMap<Integer, String> ListOfAudioFiles = null;
    int TotalAudioFilesCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // ACTIVITY ONCREATE
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainpage); // set User Interface layout
        // The upload thread in Upload_Click passes this stored context to Class_UploadFiles.
        Class_General.CurrentContext = getApplicationContext(); //  get current context details

        // This runs on every creation, so the prompt returns each time this screen opens while
        // saved data remains.
        CheckIfPreviousInterviewDetailsAvailable(); // call method to get previous interview data available or not
    }

    private void CheckIfPreviousInterviewDetailsAvailable(){
        String InterviewDetails = Class_General.Class_SharedPreference.GetInterviewData(); // get previous interview details from shared preference
        // An empty string means no interview is in progress; the discard path in
        // ShowConfirmationDialog writes it.
        if (!InterviewDetails.equals(""))// if not empty
        {
            ShowContinuePreviousInterviewDialog(
                    "Interview Data Available.<br>Do You Like To Continue??");

        }
    }

    public void ShowContinuePreviousInterviewDialog(String message) {

        // The dialog cannot be cancelled, so the user must choose. Its No opens
        // ShowConfirmationDialog, whose No opens this prompt again, so the two alternate until one
        // Yes is pressed.
        AlertDialog aDialog = new AlertDialog.Builder(MainPage.this)
                .setMessage(Html.fromHtml(message))
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The saved value is a bare class name that is prefixed with the package
                        // here, e.g. "Screen_2" becomes "com.norratix.cam_capi.Screen_2".
                        String ScreenName = "com.norratix.cam_capi." + Class_General.Class_SharedPreference.GetLastScreen(); // get last screen name

                        try {
                            // The class is looked up before any field is restored. If it is not
                            // found, the catch below opens Screen_2 without restoring the saved
                            // values.
                            Class<?> ScreenClass = Class.forName(ScreenName); // read screen class from reflections
                            Class_General.TempData = Class_General.Class_SharedPreference.GetInterviewData(); // interview data
                            Class_General.RoundNumber = Class_General.Class_SharedPreference.GetRoundNumber(); // round number
                            Class_General.ScreenNumber = Class_General.Class_SharedPreference.GetScreenNumber(); // screen number

                            Class_General.UniqueSerialNumber = Class_General.Class_SharedPreference.GetUniqueSerialNumber(); // serial number
                            Class_General.FileName = Class_General.Class_SharedPreference.GetFileName(); // response file
                            Class_General.latitude = Class_General.Class_SharedPreference.GetLatitude(); // theatre's coordinates
                            Class_General.longitude = Class_General.Class_SharedPreference.GetLongitude();

                            MainPage.this.finish(); // kill current activity

                            Intent _Intent = new Intent(MainPage.this, ScreenClass); // start new activity based on the screen name from shared preferences
                            startActivity(_Intent);

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            MainPage.this.finish(); // fall back to the first interview screen
                            Intent _Intent = new Intent(MainPage.this, Screen_2.class);
                            startActivity(_Intent);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ShowConfirmationDialog("Are you sure??"); // prompt confirmation dialog for deleting previous data
                    }
                })
                .create();
        aDialog.show();
    }

    public void ShowConfirmationDialog(String message) {

        AlertDialog aDialog = new AlertDialog.Builder(MainPage.this)
                .setMessage(Html.fromHtml(message))
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Saved values are loaded so the file name can use the serial and screen
                        // numbers.
                        Class_General.TempData = Class_General.Class_SharedPreference.GetInterviewData(); // interview data
                        Class_General.RoundNumber = Class_General.Class_SharedPreference.GetRoundNumber(); // round number
                        Class_General.ScreenNumber = Class_General.Class_SharedPreference.GetScreenNumber(); // screen number
                        Class_General.UniqueSerialNumber = Class_General.Class_SharedPreference.GetUniqueSerialNumber(); // serial number

                        // With serial 123 and screen number 7, the name is "1_0_123_" + date + "_"
                        // + time + "_7.txt", with date and time from clsGeneralFile.
                        String FileName = "1_0_"
                                + Class_General.UniqueSerialNumber
                                + "_"
                                + clsGeneralFile.getCurrentDate()
                                + "_"
                                + clsGeneralFile.getCurrentTime()
                                + "_"
                                + Class_General.ScreenNumber
                                + ".txt";
                        String FilePath = Class_General.Directory_SDCard
                                + Class_General.Directory_Main
                                + Class_General.Directory_Response
                                + "/";

                        Class_General.SaveInFile(FilePath + FileName,Class_General.TempData, true); // save interview data in response folder

                        // Clearing both the stored data and the last screen makes the next check
                        // find "" and skip the prompt; the stored serial and screen numbers are
                        // left as they are.
                        Class_General.TempData = "";
                        Class_General.RoundNumber = "";
                        Class_General.Class_SharedPreference.SetInterviewData(Class_General.TempData);
                        Class_General.Class_SharedPreference.SetLastScreen("");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ShowContinuePreviousInterviewDialog("Interview Data Available.<br>Do You Like To Continue??"); // continue previous interview data
                    }
                })
                .create();
        aDialog.show();
    }

    public void NewInterview_Click(View v) {
        // The new interview's data starts as serial + "#" + interviewer details, e.g. "S1#D". It
        // is saved right away, so a restart offers to resume it.
        Class_General.UniqueSerialNumber = Class_General
                .GenerateUniqueSerialNumber();
        Class_General.TempData = Class_General.UniqueSerialNumber
                + "#" + Class_General.Class_SharedPreference.GetInterviewerDetails(); // start interview data with serial number and interviewer details

        Class_General.Class_SharedPreference
                .SetInterviewData(Class_General.TempData);
        Class_General.Class_SharedPreference
                .SetUniqueSerialNumber(Class_General.UniqueSerialNumber);

        MainPage.this.finish();
        Intent _Intent = new Intent(this, Screen_2.class);
        startActivity(_Intent);
    }

    public void PlayRecording_Click(View v) {
        String FolderPath = Class_General.Directory_SDCard
                + Class_General.Directory_Main
                + Class_General.Directory_Recordings; // recording path
        File directory = new File(FolderPath);

        // A missing folder and a folder with no entries both show the same dialog.
        if (directory.exists()) // if directory exists
        {
            ListOfAudioFiles = new HashMap<Integer, String>();

            File[] files = directory.listFiles(); // get all the audio files present in the locations

            // Counts every entry in the folder, not only audio files; none when it cannot be listed.
            TotalAudioFilesCount = files == null ? 0 : files.length; // get total count of audio files

            if (TotalAudioFilesCount > 0) //if length is greater than zero proceed or else throw notification
            {

                MainPage.this.finish();
                Intent _Intent = new Intent(getBaseContext(),
                        Screen_Play_Recording_1.class);
                startActivity(_Intent);
            } else {
                ShowDialog("No Recordings avilable on device!!!");
            }

        } else {
            ShowDialog("No Recordings avilable on device!!!"); // if not available throw notification
        }
    }

    public void Upload_Click(View v) { // UPLOADING FILE - RESPONSE + IMG + AUDIO

        // The spinner cannot be cancelled; only the handler's message dismisses it.
        progress = new ProgressDialog(this);
        progress.setTitle("Please Wait...");
        progress.setMessage("Uploading...");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // A Handler built with no arguments is bound to the calling thread's looper, so
        // handleMessage runs on the UI thread, where dialogs can be shown.
        handler = new Handler() { // initiate upload
            public void handleMessage(Message msg) {
                progress.dismiss();
                // Only an explicit false shows the error; true shows success.
                if (Boolean.FALSE.equals(msg.obj))
                    ShowDialog("Error in Data upload!!!<br>Please try after some time. <br>");
                else
                    ShowDialog("Data Uploaded.");
            }
        };
        progress.show();
        new Thread() {
            public void run() {

                // Starts true. Any failed file makes it false, but the remaining files are still
                // tried.
                Boolean DataUploaded = true;
                // Its outcome does not feed DataUploaded, so only recordings and images decide the
                // final message.
                new Class_UploadFiles(Class_General.CurrentContext).UploadTextFiles(""); // function to upload text files in response folder

                ArrayList<String> Files_ToUpload = new ArrayList<String>();
                Files_ToUpload.addAll(Class_General
                        .GetRecordings_ToUpload(""));
                Files_ToUpload.addAll(Class_General.GetImages_ToUpload(""));

                try {
                    for (String _FileName : Files_ToUpload) // for each files in folder - audio files and images
                    {

                        if (!Class_General.Class_Azure.UploadFile(new File(_FileName))) {
                            DataUploaded = false;
                        } else {
                            // Files are deleted only after a successful upload, so failed ones
                            // stay for the next attempt.
                            new File(_FileName).delete(); // delete files
                        }
                    }

                    Message msg = Message.obtain();
                    msg.obj = DataUploaded;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception stops the loop. Files uploaded before it are already deleted,
                    // and the error message is shown.
                    handler.sendMessage(Message.obtain(handler, 0, Boolean.FALSE));
                }
            }
        }.start();
    }

    /**
     * The message goes through Html.fromHtml, so "<br>" in it breaks lines.
     */
    public void ShowDialog(String message) {
        AlertDialog aDialog = new AlertDialog.Builder(MainPage.this)
                .setMessage(Html.fromHtml(message))
                .setTitle(getResources().getString(R.string.app_name))
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        aDialog.show();
    }

}
