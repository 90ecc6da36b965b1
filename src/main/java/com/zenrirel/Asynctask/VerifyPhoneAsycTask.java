/*
 * Asks the server to check the entered phone number so that a one-time code is sent, passing
 * isCall to the server as the call flag. onPreExecute shows a cancellable progress dialog.
 * doInBackground posts the number, returns the reply's status and saves body.id as the user id
 * whenever present. Unless cancelled, onPostExecute either stores the number, clears the verified
 * flag and notifies the UpdateUIContents callback, or shows an error toast.
 */
package com.zenrirel.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenrirel.R;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to verify user's number. If the valid number is present in the Hajj Messenger.
 * User will get otp. otherwise Error message will come.
 */
public class VerifyPhoneAsycTask extends AsyncTask<String, Void, String>{

    private ProgressDialog dialog;
    private boolean isCancel = false;
    private Context context;
    private String phone_No;
    private AppSharedPreferences appSharedPreferences;
    boolean isCall;
    private UpdateUIContents updateUIContents;
    /**
     * Constructor
     * @param context
     */
    public VerifyPhoneAsycTask(Context context,UpdateUIContents updateUIContents, String phone_No,boolean isCall) {
        this.context = context;
        this.phone_No = phone_No;
        this.isCall = isCall;
        this.updateUIContents = updateUIContents;
        appSharedPreferences = AppSharedPreferences.getInstance();
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.txt_verifying_phone_number));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogProgress) {
                // Only the flag is set; the request keeps running and may still save a user id.
                dialogProgress.dismiss();
                isCancel = true;
            }
        });

        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
         // Stays empty if the reply is missing or lacks a status; an empty or unlisted status
         // shows no message at all.
         String Status = "";
        try {
            JSONObject json = new JSONObject();
            json.put("mobileNumber",phone_No);
            // call is sent as a JSON boolean taken from the constructor.
            json.put("call",isCall);

            ServerConnection connection = new ServerConnection();
            String response = connection.postData(null,ApiConstants.API_PHONE_NO_VERIFICATION,json.toString(),"POST");
            if (response != null && response.length() > 0) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("status")) {
                    Status = jsonResponse.getString("status");
                }
                if (jsonResponse.has("body")) {
                    JSONObject objBody = jsonResponse.getJSONObject("body");
                    // The user id is saved whatever the status, and VerifyOTPAsycTask later sends
                    // it as userId.
                    if (objBody.has("id")) {
                        String userId = objBody.getString("id");
                        appSharedPreferences.saveUserID(context, userId);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Status;
    }

    @Override
    protected void onPostExecute(String result) {
        if(dialog != null && dialog.isShowing())
        dialog.dismiss();
        if (!isCancel && !isCancelled()) {
            if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
                Toast.makeText(context, context.getResources().getString(R.string.txt_OTP_Msg), Toast.LENGTH_LONG).show();
                // The verified flag is cleared before the number is stored, and only then is the
                // caller told to update its screen.
                appSharedPreferences.saveISVerify(context, false);
                // TokenRefreshApi sends this saved number as mobileNumber when it logs in again.
                appSharedPreferences.saveMobileNumber(context, phone_No);
                updateUIContents.updateUI();
            } else if (result != null && result.equals(Constants.API_STATUS_NO_SUCH_USER)) {
                Toast.makeText(context, context.getResources().getString(R.string.txt_no_such_user), Toast.LENGTH_LONG).show();
            } else if (result != null && result.equals(Constants.API_STATUS_UNHANDLED_EXCEPTION)) {
                Toast.makeText(context, context.getResources().getString(R.string.txt_unhandled_exception), Toast.LENGTH_LONG).show();
            }
            Log.d("", "" + appSharedPreferences.getUNIQUEID(context));
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        isCancel =true;
        super.onCancelled();
    }

    /**
     * Implemented by the screen that started the check; it is called only on success, from
     * onPostExecute on the UI thread.
     */
    public interface  UpdateUIContents{
        public void updateUI();
    }
}
