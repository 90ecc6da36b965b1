/*
 * When a broadcast arrives and the device is online, this code reads a log file from external
 * storage, Base64-encodes it and posts it as JSON to the file-logging API on a background task. If
 * the server answers with the invalid-token status, the token is refreshed and the same body is
 * posted once more. On a success status, the log4j root logger gets a file appender on the same
 * path that opens it without appending, so later logging starts over. The path field is set in
 * doInBackground and read in onPostExecute, so that order matters.
 */
package com.zenrirel.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zenrirel.Asynctask.TokenRefreshApi;
import com.zenrirel.ConfigureLog4J;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CheckInternetConnection;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.ServerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFileUpdateReceiver extends BroadcastReceiver {
    /**
     * Supplies the auth token for each post, read again for the retry.
     */
    private AppSharedPreferences sharedPreferences = AppSharedPreferences.getInstance();
    Logger logger;
    /**
     * Set in onReceive before the task starts, because the task needs it for the token lookup and
     * the refresh API.
     */
    Context context;
    /**
     * Stays empty until doInBackground builds the external-storage path, which onPostExecute then
     * reuses for the new appender.
     */
    private String path = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("nn", "on receive..log file");

        // Without a connection the broadcast does nothing and no upload is tried.
        if (new CheckInternetConnection(context).isConnectingToInternet()) {
            new UpdateLog().execute();
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; an empty file gives an empty array,
     * and an IOException returns whatever was read up to that point.
     */
    public byte[] getByte(File aFile) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = new FileInputStream(aFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] temp = new byte[1024];
        int read;
        try (InputStream stream = is) {
            // read returns -1 only at end of stream; a read of 0 writes nothing and the loop goes
            // on.
            while ((read = stream.read(temp)) >= 0) {
                buffer.write(temp, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    /**
     * Runs the upload off the main thread and hands the server's status string to onPostExecute.
     */
    public class UpdateLog extends AsyncTask<String, Void, String> {
        private byte[] b = null;
        private String status = "";
        private File file = null;

        @Override
        protected String doInBackground(String... strings) {
            System.out.println("call update log");

            // The location is fixed: a SmartHajj folder under external storage, holding
            // ZenriRel.log.
            LogFileUpdateReceiver.this.path = Environment.getExternalStorageDirectory() + File.separator + "SmartHajj" + File.separator + "ZenriRel.log";
            if (path != null) {
                file = new File(path);
                // With no file, status stays empty, so onPostExecute leaves logging untouched.
                if (file != null && file.exists()) {
                    b = getByte(file);
                    // Base64.DEFAULT inserts line breaks into the output, and the JSON string
                    // escapes them.
                    String encoded = Base64.encodeToString(b, Base64.DEFAULT);
                    System.out.println("testing log file......(ENCODED).." + encoded);
                    try {

                        ServerConnection logfile_connection = new ServerConnection();
                        JSONObject log_object = new JSONObject();
                        log_object.put("logFile", encoded);
                        log_object.put("extension", "log");
                        String json_objstring = log_object.toString();
                        System.out.println("testing log file......(json_objstring).." + json_objstring);
                        String response = logfile_connection.postData(sharedPreferences.getToken(context), ApiConstants.API_FILE_LOGGING, json_objstring, "POST");
                        System.out.println("testing log file......(response).." + response);
                        // getString throws JSONException if the first reply has no status; the
                        // catch below swallows it, and the task returns the empty status.
                        status = new JSONObject(response).getString("status");
                        // Expired token: refresh it and send the log once more
                        if (status.equals(Constants.API_STATUS_INVALID_TOKEN)) {
                            TokenRefreshApi api=new TokenRefreshApi(context,null);
                            // The retry reads the token from preferences again, not the value used
                            // before, so a token stored by the refresh is sent.
                            api.refreshToken();

                            response = logfile_connection.postData(sharedPreferences.getToken(context), ApiConstants.API_FILE_LOGGING, json_objstring, "POST");


                            // An empty retry reply, or one without status, leaves status at the
                            // invalid-token value, so no success handling follows.
                            if (response != null && response.length() > 0) {
                                JSONObject jsonObject=new JSONObject(response);
                                if(jsonObject.has("status")){
                                    status = jsonObject.getString("status");
                                }

                            }
                        } else {
                            // The reply was already parsed once; has() keeps a missing status from
                            // throwing here.
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.has("status")){
                                status = jsonObject.getString("status");
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            } else {

                System.out.println("Path not faound");
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // After a successful upload, start a fresh log file
            if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
                try {
                    ConfigureLog4J.configure();
                    logger = Logger.getRootLogger();
                    logger.setLevel(Level.DEBUG);
                    // The false append flag opens the file truncated, so uploaded entries are not
                    // kept on the device.
                    logger.addAppender(new FileAppender(new PatternLayout(), path, false));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
