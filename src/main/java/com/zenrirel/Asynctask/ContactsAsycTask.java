/*
 * Uploads the phone's contacts to the server's friend-list endpoint and replaces the locally
 * stored messenger users with the matches the server sends back. onPreExecute shows a cancellable
 * progress dialog. doInBackground builds a JSON list of name and mobile pairs and posts it with
 * the saved token, retrying once after a token refresh when the server reports an invalid token.
 * It then hands the reply to updateContacts for storage. The reply's status string is the task
 * result, which onPostExecute routes to the UpdateListContents callback or a toast unless
 * isCancel, shared with the dialog's cancel listener and onCancelled, was raised.
 */
package com.zenrirel.Asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenrirel.R;
import com.zenrirel.bean.ContactBean;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.PhoneContact;
import com.zenrirel.utils.ServerConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAsycTask extends AsyncTask<String, Void, String>{

	private Context context;
	private PhoneContact phoneContact;
	private ArrayList<ContactBean> arrayList;
	private ArrayList<ContactBean> contactDataBean;
	private ArrayList<ServerContactBean> serverContactArray;
	private ProgressDialog dialog;
	MyDatabase database;
	/**
	 * Set on the main thread by the dialog's cancel listener or onCancelled and read only in
	 * onPostExecute, so cancelling suppresses the callbacks and toasts but does not stop the
	 * request or the database write already under way.
	 */
	private boolean isCancel = false;
	Activity act;
	private AppSharedPreferences appSharedPreferences;
	/**
	 * Receives the final status; onPostExecute calls it only for the success, empty-result-set and
	 * unauthorised statuses.
	 */
	private UpdateListContents updateListContents;
	private boolean isManual=false;

	/**
	 * Implemented by the screen showing the contact list; updateListUI runs on the main thread
	 * with one of the Constants status values.
	 */
	public interface UpdateListContents {
		public void updateListUI(String status);
	}

	/**
	 * context must be able to host a dialog because onPreExecute builds a ProgressDialog from it;
	 * act is used only for the token refresh on the retry path.
	 */
	public ContactsAsycTask(Context context, Activity act, UpdateListContents updateListContents,boolean isManual) {
		this.context = context;
		this.updateListContents = updateListContents;
		appSharedPreferences = AppSharedPreferences.getInstance();
		this.act = act;
		phoneContact = PhoneContact.getInstance();
		database = MyDatabase.getInstance(context);
		this.isManual = isManual;
	}

	/**
	 * The dialog can be dismissed with back but not by touching outside it; cancelling only raises
	 * isCancel.
	 */
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.txt_Refresh_Contacts));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				isCancel = true;
			}
		});
		dialog.show();

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// Stays empty when the phone has no contacts, and the request is still sent with an empty
		// contactNumbers array.
		JSONArray json = new JSONArray();
		// Get the contacts from the phone
		arrayList = phoneContact.getAllContacts(context);
		// Remains empty when the reply is empty, has no status or fails to parse.
		String statusCode = ""; 
		try {
			if(arrayList != null && arrayList.size() > 0){

				for(int i=0 ; i<arrayList.size() ;i++ ){
					String number = arrayList.get(i).getMobile();
					if(number != null && number.length() > 0){
						// Strips whitespace and hyphens, so "+1 555-0100" is sent as "+15550100".
						number = number.replaceAll("\\s","");
						number = number.replaceAll("-","");
					}
					JSONObject jsonObject = new JSONObject();
					// The ""+ prefix turns a null name or number into the text "null" instead of
					// dropping the key.
					jsonObject.put("name", ""+arrayList.get(i).getName());
					jsonObject.put("mobile", ""+number);
					json.put(jsonObject);
				}

			}

			JSONObject contactObj = new JSONObject();
			contactObj.put("contactNumbers", json);
			Log.e("", ""+contactObj.toString());
			ServerConnection connection = new ServerConnection();
			// The body has the shape {"contactNumbers":[{"name":...,"mobile":...}]} and is sent
			// with the access token read from preferences.
			String strJsonData = connection.postData((appSharedPreferences.getToken(context)), ApiConstants.API_GET_FRIEND_LIST, contactObj.toString(), "POST");
			if(strJsonData !=null && strJsonData.length() >0){
				JSONObject jsonMainObj = new JSONObject(strJsonData);
				if (jsonMainObj.has("status")) {
					statusCode = jsonMainObj.getString("status");
				}
				if (statusCode != null && statusCode.equals(Constants.API_STATUS_INVALID_TOKEN)){
					// Expired token: refresh it and send the request once more
					TokenRefreshApi tokenObj = new TokenRefreshApi(context, act);
					tokenObj.refreshToken();
					// Reads the token from preferences again instead of reusing the earlier value,
					// so a token stored during the refresh is the one sent.
					strJsonData = connection.postData((appSharedPreferences.getToken(context)), ApiConstants.API_GET_FRIEND_LIST, contactObj.toString(), "POST");
					jsonMainObj = new JSONObject(strJsonData);
					statusCode = jsonMainObj.optString("status");
					// On the retry the body is passed on without checking the new status;
					// updateContacts writes only when a body array with entries is present.
					updateContacts(jsonMainObj);
				}else if(statusCode != null && statusCode.equals(Constants.API_STATUS_SUCCESS)){
					updateContacts(jsonMainObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	@Override
	protected void onPostExecute(String result) {

		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		// A cancelled dialog or task suppresses every branch, toasts included; any status not
		// listed below, such as the empty default, leaves the UI unchanged.
		if(!isCancel && !isCancelled()){
			if (result != null && result.equals(Constants.API_STATUS_SUCCESS)) {
				if(!isCancel && !isCancelled()){
					updateListContents.updateListUI(Constants.API_STATUS_SUCCESS);
				}

			} else if (result != null && result.equals(Constants.API_STATUS_EMPTY_RESULT_SET)) {
				if(!isCancel && !isCancelled()){
					updateListContents.updateListUI(Constants.API_STATUS_EMPTY_RESULT_SET);
				}

			} else if(result != null && result.equals(Constants.API_STATUS_NO_SUCH_USER)){
				Toast.makeText(context,context.getResources().getString(R.string.txt_no_such_user),
						Toast.LENGTH_LONG).show();
			} else if(result != null && result.equals(Constants.API_STATUS_UNHANDLED_EXCEPTION)){
				Toast.makeText(context,context.getResources().getString(R.string.txt_unhandled_exception),
						Toast.LENGTH_LONG).show();
			} else if(result != null && result.equals(Constants.API_STATUS_UN_AUTHORISE)){
				if(!isCancel && !isCancelled()){
					updateListContents.updateListUI(Constants.API_STATUS_UN_AUTHORISE);
				}
			}
		}




		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		isCancel = true;
		super.onCancelled();
	}


	/**
	 * This method will update contact list.
	 * @param mainObj
	 */
	private void updateContacts(JSONObject mainObj) {
		// Each body entry becomes a ServerContactBean, with missing fields left as empty strings,
		// so {"userId":"7","mobile":"123"} yields a bean with an empty name and original number.
		// Rows are replaced only when at least one entry parsed, so an empty body keeps the old
		// rows. Because deletion comes after the loop, a parse error partway through also leaves
		// the table as it was.
		try {
			serverContactArray = new ArrayList<ServerContactBean>();
			database = MyDatabase.getInstance(context);
			if(mainObj.has("body")){
				JSONArray jsonArray = mainObj.getJSONArray("body");
				for(int i = 0; i< jsonArray.length(); i++){
					String userid = "";
					String mobile = "";
					String name = "";
					String originalMobile = "";
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject.has("userId")){
						userid = jsonObject.getString("userId");
					}
					if(jsonObject.has("name")){
						name = jsonObject.getString("name");
					}
					if(jsonObject.has("mobile")){
						mobile = jsonObject.getString("mobile");
					}
					if(jsonObject.has("originalNumber")){
						originalMobile = jsonObject.getString("originalNumber");
					}
					ServerContactBean bean = new ServerContactBean();
					bean.setMobile(mobile);
					bean.setName(name);
					bean.setOriginalNumber(originalMobile);
					bean.setUserId(userid);
					serverContactArray.add(bean);
				}

				if(serverContactArray != null && serverContactArray.size() > 0){
					// Clearing first makes the table hold exactly this reply's users, with no rows
					// left from earlier syncs.
					database.Delete_TableContent("messenger_user");
					database.onInsertContacts(serverContactArray);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
