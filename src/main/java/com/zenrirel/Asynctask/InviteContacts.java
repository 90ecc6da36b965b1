/*
 * Sends an invitation request for one phone number to the server in the background and reports the
 * outcome to the caller through the inviteFriends callback. The constructor also starts a location
 * lookup that stores latitude and longitude in shared preferences, and onPostExecute later reads
 * those values for its log line. onPreExecute shows a progress dialog whose cancel only sets a
 * flag. doInBackground posts the JSON, retries once after a token refresh, and returns the server
 * status string. onPostExecute turns that status into a toast, a database update and the callback,
 * unless the dialog was cancelled.
 */
package com.zenrirel.Asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenrirel.ConfigureLog4J;
import com.zenrirel.R;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.MyLocationSearch;
import com.zenrirel.utils.ServerConnection;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteContacts extends AsyncTask<String, Void, String> {
	private Context context;
	private inviteFriends friends;
	private String rowID;
	private MyDatabase database;
	private ProgressDialog progressDialog ;
	private AppSharedPreferences sharedPreferences;
	private String friendsNumber;
	Activity act;
	/**
	 * Set only by the progress dialog's cancel listener; it does not stop the network call, it
	 * only skips the result handling in onPostExecute.
	 */
	private boolean isCancel = false ;
	MyLocationSearch locationSearch;
	/**
	 * rowID is the database row whose invite status is updated on success, and friendsNumber is
	 * sent as friendNumber; the location lookup starts here, before the task is executed.
	 */
	public InviteContacts(Context context, Activity act, String friendsNumber, inviteFriends friends, String rowID) {
		this.context = context;
		this.friends = friends;
		this.rowID = rowID;
		this.database = MyDatabase.getInstance(context);
		this.act = act;
		this.sharedPreferences = AppSharedPreferences.getInstance();
		this.friendsNumber=friendsNumber;
		getUserLocation();

	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(context.getString(R.string.txt_proccessing_request_));
		// Touching outside cannot dismiss the dialog, but the back key can still cancel it, which
		// fires the listener below.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
			}
		});
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// status starts as "", so a null or empty response, or a parse error, returns "" and ends
		// in the failure toast; the SMS text starts with the sender's own number.
		String status="",msg="Sender:- "+sharedPreferences.getMobileNumber(context)+"Hey, join me on Hajj Messenger!Click to download:  https://goo.gl/zjrsgD \n IOS: https://goo.gl/9o6GA0";
		try {
			JSONObject jsonMsg = new JSONObject();
			jsonMsg.put("firstName", "");
			// String concatenation turns a null stored number into the text "null" rather than
			// omitting the field.
			jsonMsg.put("mobileNumber", ""+sharedPreferences.getMobileNumber(context));
			jsonMsg.put("friendNumber", friendsNumber);
			jsonMsg.put("smsText", msg);

			ServerConnection connection = new ServerConnection();
			String response = connection.postData(sharedPreferences.getToken(context),
					ApiConstants.API_RECOMMEND_APP,
					jsonMsg.toString() ,"POST");

			// A null or empty response skips all parsing, so status stays "".
			if (response != null && response.length()>0){
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("status")){
					status = jsonObject.getString("status");
				}

				// 5012: token expired, refresh it and send the request again
				if (status != null && status.equals(Constants.API_STATUS_INVALID_TOKEN)){
					TokenRefreshApi api =new 	TokenRefreshApi(context, act);
					api.refreshToken();
				
					// The retry reads the token from preferences again after refreshToken returns,
					// so it sends whatever token the refresh stored; the retry's status replaces
					// the expired one.
					response = connection.postData(sharedPreferences.getToken(context),
							ApiConstants.API_RECOMMEND_APP,
							jsonMsg.toString() ,"POST");
					if (response != null && response.length()>0){
						JSONObject jsonObject1 = new JSONObject(response);
						if (jsonObject1.has("status")){
							status = jsonObject1.getString("status");
						}

					}
				} else {
					// Every status other than the expired one comes from this parse, for example
					// the success constant that leads to the success branch below.
					JSONObject jsonObject1 = new JSONObject(response);
					if (jsonObject1.has("status")){
						status = jsonObject1.getString("status");
					}
				}

			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// After a cancel there is no toast and no callback; only the dialog dismissal below still
		// runs.
		if(!isCancel){
			if(result!=null     && result.equals(Constants.API_STATUS_SUCCESS)){
				Toast.makeText(context, 
						context.getResources().getString(R.string.txt_invite_sent), Toast.LENGTH_SHORT).show();
				// The local row is marked only after the server reports success, so failed invites
				// stay unmarked.
				database.updateInviteStatus(rowID);
				if(!isCancel || !isCancelled())
					friends.inviteFriend(Constants.API_STATUS_SUCCESS);
				try {
					// Logging errors are caught so they cannot skip the dialog dismissal at the
					// end of this method.
					ConfigureLog4J.configure();
					Logger logger = Logger.getLogger("Invite Friend");
					// Fields are separated by ^, and the coordinates are the last values saved to
					// preferences, possibly by getUserLocation.
					logger.info("userid : "+sharedPreferences.getUserName(context)+"^Latitude : "+sharedPreferences.getLat(context)+"^Longitude : "+sharedPreferences.getLON(context)+"^Friend's Number : "+friendsNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(result!=null && result.equals(Constants.API_STATUS_UN_AUTHORISE)){
				if(!isCancel || !isCancelled())
					friends.inviteFriend(Constants.API_STATUS_UN_AUTHORISE);
			} else {
				Toast.makeText(context, 
						context.getResources().getString(R.string.txt_invite_sent_failed), Toast.LENGTH_SHORT).show();
			}
		}

		// Runs after every status branch and after a cancel, so the dialog is closed whatever the
		// outcome.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * In this task the callback receives only the success or unauthorised constant; failures are
	 * reported with a toast instead.
	 */
	public interface inviteFriends {
		public void inviteFriend(String result);
	}
	/**
	 * Formats the current local time with a zero-padded, 24-hour pattern of year, month, day,
	 * hours, minutes and seconds.
	 */
	public  String getDate(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return df.format(c.getTime());
	}

	
	/**
	 * The callback stores the coordinates as decimal strings; for example, a latitude of 21.5 is
	 * saved as "21.5".
	 */
	private void getUserLocation()
	{
		locationSearch= new MyLocationSearch();
		locationSearch.getCurrentLocation(context, new MyLocationSearch.LocationResult() {
			
			@Override
			public void gotLocatonSearch(Location location) {
				double refreshLat=location.getLatitude();
				double refreshLng=location.getLongitude();
				sharedPreferences.saveLat(context, String.valueOf(refreshLat));
				sharedPreferences.saveLON(context, String.valueOf(refreshLng));
			}
		}, 1000);	
	}

}
