/*
 * Renews the stored access token using the refresh-token grant, and falls back to a fresh login
 * when the refresh token itself is rejected. refreshToken posts the stored refresh token without
 * an access token. On a success status it saves whichever of access_token, refresh_token and
 * token_type the reply's token object holds. If the status instead marks the refresh token
 * invalid, internalLogin posts the device's stored identity and saves the new tokens and user name
 * the same way. Nothing is returned, so callers re-read the token from shared preferences
 * afterwards; JSON errors are printed and swallowed.
 */
package com.zenrirel.Asynctask;

import android.app.Activity;
import android.content.Context;

import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.CustomDialog;
import com.zenrirel.utils.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefreshApi {
    private Context context;
    /**
     * Used only to post the authorisation dialog onto the UI thread.
     */
    Activity act;
    private CustomDialog customDialog;
    private AppSharedPreferences sharedPreff;

    public TokenRefreshApi(Context context, Activity act) {
        this.context = context;
        this.act = act;
        customDialog = new CustomDialog(context, act);
        sharedPreff = AppSharedPreferences.getInstance();
    }

    /**
     * Called from SendMessageToFriend.doInBackground, so it runs on that task's background thread
     * and blocks it until the post, and any fallback login, complete.
     */
    public void refreshToken(){
        String url = ApiConstants.API_REFRESH_TOKEN;
        ServerConnection connection = new ServerConnection();
        try {
            JSONObject refreshObj = new JSONObject();
            refreshObj.put("client_id","android");
            refreshObj.put("client_secret", "CLIENT_SECRET_PLACEHOLDER");
            // Refresh-token grant body: client id and secret plus the refresh token last saved by
            // this class, by OTP verification or by login.
            refreshObj.put("grant_type", "refresh_token");
            refreshObj.put("refresh_token", sharedPreff.getRefreshToken(context));
            // No access token is sent, since the current one is the one being replaced.
            String response = connection.postData(null, url, refreshObj.toString(), "POST");
            if (response != null && response.length() > 0) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("status")) {
                    String status = jsonResponse.getString("status");
                    // Only a success status updates preferences; any status other than success or
                    // invalid-token leaves the old tokens in place.
                    if(status != null && status.equals(Constants.API_STATUS_SUCCESS)){
                        if (jsonResponse.has("token")) {
                            JSONObject objToken = jsonResponse.getJSONObject("token");
                            if (objToken.has("access_token")) {
                                String accessToken = objToken.getString("access_token");
                                // Each field is saved only if present, so a reply without
                                // refresh_token keeps the previous refresh token.
                                sharedPreff.saveToken(context, accessToken);
                            }
                            if (objToken.has("refresh_token")) {
                                String refreshToken = objToken.getString("refresh_token");
                                sharedPreff.saveRefreshToken(context, refreshToken);
                            }
                            if (objToken.has("token_type")) {
                                String tokenType = objToken.getString("token_type");
                                sharedPreff.saveTokenType(context, tokenType);
                            }
                        }
                    }else if(status != null && status.equals(Constants.API_STATUS_INVALID_TOKEN)){
                        // Refresh token no longer valid: log in again with the stored device data
                        internalLogin();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-registers the device without user interaction, using the stored mobile number, user id,
     * unique id and push registration id, then saves the returned tokens and userName.
     */
    private void internalLogin(){
        try {
            JSONObject loginObj = new JSONObject();
            loginObj.put("clientId","android-messenger");
            // The ""+ prefix turns a null preference into the string "null" instead of leaving the
            // key out.
            loginObj.put("mobileNumber", ""+sharedPreff.getMobileNumber(context));
            loginObj.put("userId",""+ sharedPreff.getUserID(context));
            loginObj.put("hardwareId",sharedPreff.getUNIQUEID(context));
            loginObj.put("osType","android");
            loginObj.put("regNumber", sharedPreff.getGCMID(context));
            loginObj.put("update", false);
            ServerConnection connection = new ServerConnection();
            String response = connection.postData(null, ApiConstants.API_INTERNAL_LOGIN, loginObj.toString(), "POST");
            if (response != null && response.length() > 0) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("status")) {
                    String status = jsonResponse.getString("status");
                    if(status != null && status.equals(Constants.API_STATUS_SUCCESS)){
                        if (jsonResponse.has("token")) {
                            JSONObject objToken = jsonResponse.getJSONObject("token");
                            if (objToken.has("access_token")) {
                                String accessToken = objToken.getString("access_token");
                                sharedPreff.saveToken(context, accessToken);
                            }
                            if (objToken.has("refresh_token")) {
                                String refreshToken = objToken.getString("refresh_token");
                                sharedPreff.saveRefreshToken(context, refreshToken);
                            }
                            if (objToken.has("token_type")) {
                                String tokenType = objToken.getString("token_type");
                                sharedPreff.saveTokenType(context, tokenType);
                            }
                        }
                        if (jsonResponse.has("userName")) {
                            String userNme = jsonResponse.getString("userName");
                            sharedPreff.saveUserName(context, userNme);
                        }
                    }
                    // A user-not-found reply opens the authorisation dialog, which is posted to
                    // act's UI thread because this method runs on a background thread.
                    if(status != null && status.equals(Constants.API_STATUS_USER_NOT_FOUND)){
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                if(customDialog != null)
                                customDialog.showUnAuthrisationDialog();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
