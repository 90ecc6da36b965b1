/*
 * Logs the user in with a phone number and user id, without an existing access token, and stores
 * the resulting login state. internalLogin runs on the background thread. It sends device details
 * taken from preferences, namely the hardware id, push registration id, stored token as activation
 * code and the update flag. On a success status it saves the access token, refresh token, token
 * type and user name straight away. onPostExecute then saves the mobile number, verification flag
 * and user id and calls the openActivity callback, or shows a failure toast, unless the progress
 * dialog was cancelled.
 */
package com.zenrirel.Asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrirel.R;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalLoginApi extends AsyncTask<String, Void, String> {

    private Context context;
    private ProgressDialog dialog;
    private String userPhoneNumber = "";
    private String userId = "";
    /**
     * Cancelling the dialog does not stop the request; tokens may still be saved in the
     * background, and only the saves and navigation in onPostExecute are skipped.
     */
    private boolean isCancel = false;
    private AppSharedPreferences sharedPreff;
    private MyDatabase database;
    /**
     * Told to move on after a successful login; Splash implements it.
     */
    openActivity openActivity;
    /**
     * Sent to the server as the "update" field.
     */
    private boolean update = false;

    public interface openActivity {
        public void openActivity();
    }

    public InternalLoginApi(Context context, String usernumber, String userid, openActivity openActivity,boolean update) {
        this.context = context;
        this.userPhoneNumber = usernumber;
        this.userId = userid;
        this.openActivity = openActivity;
        this.update = update;
        sharedPreff = AppSharedPreferences.getInstance();
        database = MyDatabase.getInstance(context);
    }

    /**
     * The dialog keeps its default cancelable setting, so cancelling it raises isCancel.
     */
    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Login...");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancel = true;
                dialog.dismiss();
            }
        });
        dialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return internalLogin(userPhoneNumber, userId);
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Any status other than success, including the empty default from a failed or unparsable
        // reply, shows the failure toast.
        if (!isCancel) {
            if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
                // These values are saved on the main thread only after success, while the tokens
                // were already stored during internalLogin.
                sharedPreff.saveMobileNumber(context, userPhoneNumber);
                sharedPreff.saveISOTPVerify(context, true);
                sharedPreff.saveUserID(context, userId);
                openActivity.openActivity();

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.txt_LOGIN_FAILED), Toast.LENGTH_SHORT).show();
            }
        }

        super.onPostExecute(result);
    }

    private String internalLogin(String userNumber, String userID) {
        // Returned unchanged when the reply is empty, has no status or fails to parse.
        String strStatus = "";
        try {
            JSONObject loginObj = new JSONObject();
            loginObj.put("clientId", "android-messenger");
            loginObj.put("mobileNumber", "" + userNumber);
            loginObj.put("userId", "" + userID);
            loginObj.put("hardwareId", sharedPreff.getUNIQUEID(context));
            loginObj.put("osType" , "android");
            loginObj.put("regNumber", sharedPreff.getGCMID(context));
            loginObj.put("activationCode", sharedPreff.getToken(context));
            loginObj.put("update", update);
            ServerConnection connection = new ServerConnection();
            // No access token is passed; the request is identified only by the fields in the body.
            String strJsonData = connection.postData(null, ApiConstants.API_INTERNAL_LOGIN, loginObj.toString(), "POST");
            if (strJsonData != null && strJsonData.length() > 0) {

                JSONObject jsonObject = new JSONObject(strJsonData);
                if (jsonObject.has("status")) {
                    strStatus = jsonObject.getString("status");
                    if (strStatus != null && strStatus.equals(Constants.API_STATUS_SUCCESS)) {
                        // Each token field is stored only when present, so a reply without
                        // refresh_token keeps the refresh token stored earlier.
                        if (jsonObject.has("token")) {

                            JSONObject objToken = jsonObject.getJSONObject("token");
                            if (objToken.has("access_token")) {
                                String strAccessTokn = objToken.getString("access_token");
                                sharedPreff.saveToken(context, strAccessTokn);
                            }
                            if (objToken.has("refresh_token")) {
                                String strRefreshToken = objToken.getString("refresh_token");
                                sharedPreff.saveRefreshToken(context, strRefreshToken);
                            }

                            if (objToken.has("token_type")) {
                                String strTokenType = objToken.getString("token_type");
                                sharedPreff.saveTokenType(context, strTokenType);
                            }
                        }
                        // The user name is stored only on success, next to the tokens.
                        if (jsonObject.has("userName")) {
                            String strUserName = jsonObject.getString("userName");
                            sharedPreff.saveUserName(context, strUserName);
                        }
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strStatus;
    }
}
