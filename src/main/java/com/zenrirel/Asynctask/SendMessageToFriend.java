/*
 * Posts one chat message to the friend whose id is stored in shared preferences, then records the
 * outcome on the message's row in the chat content provider. doInBackground builds a JSON body
 * from the message text and type and posts it with the stored access token, keeping only the
 * reply's status string. When that status marks the token as invalid, it calls
 * TokenRefreshApi.refreshToken on the same thread and posts once more with the newly saved token.
 * onPostExecute maps the status to a success or fail value on the row chosen by rowId, shows a
 * toast or an authorisation dialog, and passes the status to the updateListView callback. On
 * success the recipient is also added to the friends list and the send is written to a log4j
 * logger.
 */
package com.zenrirel.Asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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

/**
 * Sends a chat message to the current friend and updates the send status of the stored message.
 * An expired access token is refreshed and the request is sent once more.
 */
public class SendMessageToFriend extends AsyncTask<String, Void, String>{
    private Context context;
    /**
     * status starts empty, so a missing or empty reply returns "" from doInBackground, which
     * onPostExecute treats as a failure.
     */
    private String status = "", to,from, msg,textType,friendsName,timeStamp;
    private CustomDialog customDialog;
    /**
     * Provider _id of the locally stored message whose msg_status this task sets.
     */
    private int rowId = 0;
    private ProgressDialog progressDialog;
    updateListView updateView;
    /**
     * Set by onCancelled and checked together with isCancelled() before any result is applied.
     */
    boolean isCancel =false;
    private AppSharedPreferences sharedPreff;
    private Activity act;
    MyDatabase myDatabase;
    /**
     * Constructor
     * @param context
     * @param act
     */
    public SendMessageToFriend(Context context, Activity act, updateListView updateView, String to, String from,int rowId,String msg,
                               String textType,String friendsName,String timeStamp) {
        this.context = context;
        this.to = to;
        this.from = from;
        this.updateView = updateView;
        this.rowId = rowId;
        this.msg = msg;
        this.textType =  textType;
        this.friendsName = friendsName;
        this.timeStamp = timeStamp;
        this.act = act;
        customDialog = new CustomDialog(context, act);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... params) {
        // The preference and database singletons are fetched here rather than in the constructor,
        // so myDatabase is only set once doInBackground has run, and onPostExecute uses it after
        // that.
        sharedPreff = AppSharedPreferences.getInstance();
        myDatabase = MyDatabase.getInstance(context);
        try {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("smsText",msg+"");
            jsonMsg.put("textType",textType+"");

            ServerConnection connection = new ServerConnection();
            // The endpoint is built around the friend id held in shared preferences, not around
            // the to field passed to the constructor.
            String url = ApiConstants.API_SEND_MSG_TEXT_1+sharedPreff.getFriendsId(context)
                    +ApiConstants.API_SEND_MSG_TEXT_3;
            String response = connection.postData(sharedPreff.getToken(context),url,jsonMsg.toString(),"POST");
            if (response != null && response.length() > 0) {

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status");
                }
                // Access token expired: refresh it and send again
                if(status != null && status.equals(Constants.API_STATUS_INVALID_TOKEN)){
                    TokenRefreshApi api = new TokenRefreshApi(context, act);
                    // refreshToken runs synchronously on this background thread and saves any new
                    // token to preferences, so the getToken call below picks it up. There is only
                    // one retry: if the second reply is empty, status keeps the invalid-token
                    // value and the message ends up marked failed.
                    api.refreshToken();
                    response = connection.postData(sharedPreff.getToken(context),url,jsonMsg.toString(),"POST");
                    if (response != null && response.length() > 0) {
                        JSONObject jsonObject1 = new JSONObject(response);
                        if (jsonObject1.has("status")) {
                            status = jsonObject1.getString("status");
                        }
                    }
                }else{
                    JSONObject jsonObject1 = new JSONObject(response);
                    if (jsonObject1.has("status")) {
                        status = jsonObject1.getString("status");
                    }
                }
            }

        } catch (JSONException e) {
            // A malformed reply passes the parser's message to the callback, and the method still
            // returns whatever status was read before the error.
            updateView.updateListContent(e.getMessage());
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected void onCancelled() {
        isCancel = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The result is applied unless both the flag and isCancelled() report cancellation.
        if(!isCancel || !isCancelled()) {

            if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
                // Matches the stored message by its row id; for example, rowId 42 gives _id =
                // '42'.
                String where = "_id = '" + rowId + "'";
                ContentValues values = new ContentValues();
                values.put("msg_status", Constants.STRING_MESSAGE_STATUS_SUCCESS);
                context.getContentResolver().update(HujjMSgProvider.CONTENT_URI, values, where, null);
                // After a successful send, the recipient is recorded in the local friends list
                // with an empty second value.
                myDatabase.insertFriendsList(to,"");
                saveLog();
            } else if (result != null && result.equals(Constants.API_STATUS_NO_SUCH_USER)) {
                String where = "_id = '" + rowId + "'";
                ContentValues values = new ContentValues();
                values.put("msg_status", Constants.STRING_MESSAGE_STATUS_FAIL);
                context.getContentResolver().update(HujjMSgProvider.CONTENT_URI, values, where, null);
                Toast.makeText(context,
                        context.getResources().getString(R.string.txt_this_user_is_not_using_hajj_messenger_),
                        Toast.LENGTH_SHORT).show();
            } else if (result != null && result.equals(Constants.API_STATUS_UN_AUTHORISE)) {
                if (!isCancel || !isCancelled()) {
                    customDialog.showUnAuthrisationDialog();
                }
            } else {
                // Any other status, including the empty string from a missing reply or a second
                // invalid-token reply, marks the message failed.
                String where = "_id = '" + rowId + "'";
                ContentValues values = new ContentValues();
                values.put("msg_status", Constants.STRING_MESSAGE_STATUS_FAIL);
                context.getContentResolver().update(HujjMSgProvider.CONTENT_URI, values, where, null);
            }

            // The callback runs for every non-null status, after the row has been updated.
            if (result != null)
                updateView.updateListContent(result);
        }
    }

    /**
     * Implemented by the caller to refresh its message list; it receives the status string or a
     * JSON error message.
     */
    public interface  updateListView{
        public void updateListContent(String result);
    }

    /**
     * Writes one caret-separated line per successful send. A "text" message goes to the Chat
     * logger with each newline replaced by &&&. Any other type goes to the Location logger with
     * msg as the location. Logging errors are printed and ignored.
     */
    private void saveLog() {
        try {
            ConfigureLog4J.configure();
            if(textType.equals("text")){
                Logger logger = Logger.getLogger("Chat");
                logger.info("userid : "+sharedPreff.getUserName(context)+"^"+"Latitude : "+sharedPreff.getLat(context)
                        +"^"+"Longitude : "+sharedPreff.getLON(context)+"^"+"Friend Name : "+friendsName+"^"
                        + "Friend's Number : " +sharedPreff.getFriendsMobileNumber(context)+"^"+
                        "Text : " +msg.replaceAll("\\n","&&&"));
            }
            else {
                Logger logger = Logger.getLogger("Location");
                logger.info("userid : "+sharedPreff.getUserName(context)+"^"+"Latitude : "+sharedPreff.getLat(context)
                        +"^"+"Longitude : "+sharedPreff.getLON(context)+"^"+"Friend Name : "+friendsName+"^"
                        + "Friend's Number : " +sharedPreff.getFriendsMobileNumber(context)+"^"+
                        "Location : " +msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
