/*
 * Uploads one image to a friend's chat endpoint and, on success, stores the returned link as an
 * image message through the chat content provider. The URL combines two constants with the friend
 * id read from shared preferences, so that id must be stored before the task runs. doInBackground
 * posts the image as JSON, refreshes the token and retries once on the expired-token status, and
 * leaves the status and link in fields. onPostExecute closes the progress dialog and then stores
 * the message, shows a toast or opens the unauthorised dialog. A user cancel sets isCancel and
 * skips every one of those outcomes.
 */
package com.zenrirel.Asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrirel.ConfigureLog4J;
import com.zenrirel.R;
import com.zenrirel.chat.HujjMSgProvider;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.CustomDialog;
import com.zenrirel.utils.ServerConnection;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SendImage extends AsyncTask<String, Void, String> {
    private ProgressDialog pdialog;
    /**
     * Filled by doInBackground and returned from it; it remains "" when the response is missing or
     * has no status key.
     */
    private String status = "";
    /**
     * Taken from body.link; it remains "" when either is absent, and on a success status that
     * empty value is still stored as the message.
     */
    private String link = "";
    private String msgStatus = "";
    private String to = "";
    private String msg;
    Context context;
    private String from = "";
    private CustomDialog customDialog;
    SendMessageToFriend.updateListView updateView;
    /**
     * Only the dialog's cancel listener sets this flag; the upload is not stopped, only the
     * handling in onPostExecute.
     */
    boolean isCancel = false;
    private AppSharedPreferences sharedPreferences;
    String timeStamp, friendsName;
    MyDatabase myDatabase;
    /**
     * A label for where the image came from; it is used only as the Type field of the success log
     * line.
     */
    String imageSource;
    private Activity act;

    /**
     * to is stored as jid and sec_User, from as name and message_from, and timeStamp as time; msg
     * is the image payload sent as mimage.
     */
    public SendImage(Context context, String to, String from, String msg, String timeStamp, Activity act, String imageSource, String friendsName) {
        this.context = context;
        this.to = to;
        this.from = from;
        this.msg = msg;
        this.timeStamp = timeStamp;
        this.friendsName = friendsName;
        this.imageSource = imageSource;
        this.act = act;
        customDialog = new CustomDialog(context, act);

    }


    @Override
    protected void onPreExecute() {

        pdialog = new ProgressDialog(context);
        pdialog.setMessage(context.getString(R.string.txt_send_Image_text));
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                isCancel = true;
            }
        });
        pdialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // These fields are first set here, off the main thread, and onPostExecute relies on them
        // having been set.
        sharedPreferences = AppSharedPreferences.getInstance();
        myDatabase = MyDatabase.getInstance(context);
        try {
            JSONObject jsonMsg = new JSONObject();
            // The extension is always sent as PNG, whatever the image data is, and a null msg is
            // sent as the text "null".
            jsonMsg.put("extension", "PNG");
            jsonMsg.put("mimage", "" + msg);
            jsonMsg.put("textType", "image");

            ServerConnection connection = new ServerConnection();
            // The endpoint is the first constant, then the friend id from preferences, then the
            // third constant, so it targets whichever friend is stored in preferences at this
            // moment.
            String response = connection.postData(sharedPreferences.getToken(context),
                    ApiConstants.API_SEND_MSG_IMAGE_1 + sharedPreferences.getFriendsId(context) + ApiConstants.API_SEND_MSG_IMAGE_3,
                    jsonMsg.toString(), "POST");

            if (response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }
                // 5012: token expired, refresh it and send the request again
                if (status != null && status.equals(Constants.API_STATUS_INVALID_TOKEN)) {
                    TokenRefreshApi api = new TokenRefreshApi(context, act);
                    api.refreshToken();
                    // After the refresh, both the token and the friend id are read from
                    // preferences again before the single retry.
                    response = connection.postData(sharedPreferences.getToken(context),
                            ApiConstants.API_SEND_MSG_IMAGE_1 + sharedPreferences.getFriendsId(context) + ApiConstants.API_SEND_MSG_IMAGE_3,
                            jsonMsg.toString(), "POST");
                    if (response != null && response.length() > 0) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        if (jsonObject1.has("status")) {
                            status = jsonObject1.getString("status");
                        }
                        // A body that is not a JSON object makes getJSONObject throw, and the
                        // catch below handles it; status keeps the value already read.
                        if (jsonObject1.has("body")) {
                            JSONObject bodyObj = jsonObject1.getJSONObject("body");
                            if (bodyObj.has("link")) {
                                link = bodyObj.getString("link");
                            }
                        }
                    }
                } else {
                    JSONObject jsonObject1 = new JSONObject(response);
                    if (jsonObject1.has("status")) {
                        status = jsonObject1.getString("status");
                    }
                    // Only link is read from body; any other keys in the response are ignored.
                    if (jsonObject1.has("body")) {
                        JSONObject bodyObj = jsonObject1.getJSONObject("body");
                        if (bodyObj.has("link")) {
                            link = bodyObj.getString("link");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // No listener is handed to this task; the "" status ends as the failure toast.
            if (updateView != null)
                updateView.updateListContent(e.getMessage());
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismissal comes first, so the dialog closes whether the status succeeded, failed or the
        // user cancelled.
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
        if (!isCancel) {
            if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
                // The image message mirrors the audio one: the sender is stored as name and
                // message_from, the recipient as jid and sec_User, and msg_type is image.
                ContentValues values = new ContentValues();
                values.put("jid", to);
                values.put("name", from);
                values.put("sec_User", to);
                values.put("message", link);
                values.put("message_from", from);
                values.put("time", "" + timeStamp);
                values.put("msg_type", "image");
                context.getContentResolver().insert(HujjMSgProvider.CONTENT_URI, values);
                // Adds the recipient to the friends list with an empty second value after each
                // successful upload.
                myDatabase.insertFriendsList(to, "");

                try {
                    // Errors from logging are caught so they cannot affect the message that was
                    // already inserted above.
                    ConfigureLog4J.configure();
                    Logger logger = Logger.getLogger("Image");
                    // The Type field carries imageSource, and the fields are joined with ^
                    // separators.
                    logger.info("userid : " + sharedPreferences.getUserName(context) + "^Latitude : " + sharedPreferences.getLat(context)
                            + "^Longitude : " + sharedPreferences.getLON(context)+ "^Friend Name : "+ friendsName +"^Friend's Number : "
                            + sharedPreferences.getFriendsMobileNumber(context) +"^Type : "+imageSource+"^Link : "+link);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result != null && result.equals(Constants.API_STATUS_NO_SUCH_USER)) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.txt_this_user_is_not_using_hajj_messenger_),
                        Toast.LENGTH_SHORT).show();
            } else if (result != null && result.equals(Constants.API_STATUS_UN_AUTHORISE)) {
                if (!isCancel || !isCancelled())
                    customDialog.showUnAuthrisationDialog();

            } else {
                Toast.makeText(context, context.getResources()
                        .getString(R.string.txt_sent_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
