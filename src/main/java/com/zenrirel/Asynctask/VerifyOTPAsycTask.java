/*
 * Submits the one-time code the user typed and, when the server accepts it, marks the device
 * verified and moves to the chat list. onPreExecute shows a cancellable progress dialog.
 * doInBackground posts the code with the stored user id, the given device id and the push id, then
 * returns the reply's status. It also saves any token fields and userName in the reply, whatever
 * the status. onPostExecute dismisses the dialog and acts on the status only if neither the dialog
 * nor the task was cancelled.
 */
package com.zenrirel.Asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrirel.ChatList;
import com.zenrirel.R;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to send the request to server to verify the entered OTP
 */
public class VerifyOTPAsycTask extends AsyncTask<String, Void, String>{
    private Context context;
    private Activity activity;
    private String otp,IMEI_NO;
    private ProgressDialog dialog;
    private AppSharedPreferences appSharedPreferences;
    /**
     * Set when the user backs out of the progress dialog or the task is cancelled. The post still
     * completes and any tokens it returns are still saved, but onPostExecute then takes no action.
     */
    private boolean isCancel = false;
    /**
     * Constructor
     * @param context
     */

    public VerifyOTPAsycTask(Context context,Activity activity , String otp,String IMEI_NO) {
        this.context = context;
        this.otp = otp;
        this.activity = activity;
        this.IMEI_NO = IMEI_NO;
        appSharedPreferences = AppSharedPreferences.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.txt_verifying_otp_));
        dialog.setCanceledOnTouchOutside(false);
        // A back press cancels the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogProgress) {
                // Only the flag is set; the task itself keeps running.
                dialogProgress.dismiss();
                isCancel = true;
            }
        });
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty when the reply is missing or has no status, which onPostExecute reports as
        // an unknown error.
        String Status = "";
        try {
            JSONObject json = new JSONObject();
            json.put("activationCode",otp);
            // userId comes from the earlier phone verification, which saves it from the reply
            // body.
            json.put("userId", ""+appSharedPreferences.getUserID(context));
            json.put("clientId","android-messenger");
            json.put("hardwareId",IMEI_NO);
            json.put("osType","android");
            json.put("regNumber",""+appSharedPreferences.getGCMID(context));

            ServerConnection connection = new ServerConnection();
            // Sent without an access token, because this call is what issues the first one.
            String response = connection.postData(null,ApiConstants.API_OTP_VERIFICATION,json.toString(),"POST");
            if (response != null && response.length() > 0) {

                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("status")) {
                    Status = jsonResponse.getString("status");
                }
                // Tokens are saved regardless of status, so a non-success reply carrying a token
                // object still overwrites the stored values.
                if (jsonResponse.has("token")) {
                    JSONObject objToken = jsonResponse.getJSONObject("token");
                    if (objToken.has("access_token")) {
                        String accessToken = objToken.getString("access_token");
                        appSharedPreferences.saveToken(context, accessToken);
                    }
                    if (objToken.has("refresh_token")) {
                        String refreshToken = objToken.getString("refresh_token");
                        appSharedPreferences.saveRefreshToken(context, refreshToken);
                    }
                    if (objToken.has("token_type")) {
                        String tokenType = objToken.getString("token_type");
                        appSharedPreferences.saveTokenType(context, tokenType);
                    }
                }
                if (jsonResponse.has("userName")) {
                    String userNme = jsonResponse.getString("userName");
                    appSharedPreferences.saveUserName(context, userNme);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Status;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before the cancellation check, so it is closed on every path.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if(!isCancel && !isCancelled()) {
            if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
                // The verified flag is saved before ChatList starts, and finishing this activity
                // removes it from the back stack.
                appSharedPreferences.saveISOTPVerify(context,true);
                Intent intent = new Intent(context, ChatList.class);
                context.startActivity(intent);
                activity.finish();
            } else if (result != null && result.equals(Constants.API_STATUS_NO_SUCH_USER)) {
                Toast.makeText(context, context.getResources().getString(R.string.txt_please_enter_valid_otp), Toast.LENGTH_LONG).show();
            } else if (result != null && result.equals(Constants.API_STATUS_UNHANDLED_EXCEPTION)) {
                Toast.makeText(context, context.getResources().getString(R.string.txt_unhandled_exception), Toast.LENGTH_LONG).show();
            } else {
                // Any other status, including an empty one, shows the generic unknown-error
                // message.
                Toast.makeText(context, context.getResources().getString(R.string.txt_unknown_exception), Toast.LENGTH_LONG).show();
            }
        }

        super.onPostExecute(result);
    }
    @Override
    protected void onCancelled() {
        isCancel =true;
        super.onCancelled();
    }

}
