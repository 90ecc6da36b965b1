/*
 * Receives GCM pushes and acts on them only after OTP verification is stored as done.
 * readGcmResponse parses the JSON "message" extra by its "type". A chat push is stored through the
 * chat content provider, its sender is added to the friends list, and a notification is raised
 * whose tap broadcasts to NotifyMessageBroadcast. A multiple-session push clears three tables and
 * the login preferences, posts a logout notice and ends the process. onRegistered keeps the
 * registration id in shared preferences.
 */
package com.zenrirel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenrirel.broadcastreceiver.MultipleSessionBroadcast;
import com.zenrirel.chat.HujjMSgProvider;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The base class receives the same sender id that ChatList registers with.
	 */
	public GCMIntentService() {
		super(SENDER_ID);
	}

	private String requestFromId = "";
	AppSharedPreferences sharedPreferences = AppSharedPreferences.getInstance();
	/**
	 * Set in onMessage before readGcmResponse runs; readGcmResponse and getFriendsName both rely
	 * on it.
	 */
	MyDatabase myDatabase;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// save it in pref
		sharedPreferences.saveGCM(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		myDatabase = MyDatabase.getInstance(context);
		Bundle bundle = intent.getExtras();
		String message = bundle.getString("message");

		// A push is ignored while OTP is unverified, or when the "message" extra is missing or
		// empty.
		if (sharedPreferences.getISOTPVerify(context))
			if (message != null)
				if (message.length() > 0)
					readGcmResponse(context, message);

	}

	private void generateNotification(Context context, String message, String requester_type, String UserID, String friendsNumber) {

		int icon = R.drawable.launcher;
		long when = System.currentTimeMillis();
		// UserID must parse as an int. It serves as the notification id, so a new message from the
		// same sender replaces that sender's earlier notification; the logout notice uses "0".
		int uniqueId = Integer.parseInt(UserID);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = null;
		// The type picks the tap target: a chat push goes to NotifyMessageBroadcast with the
		// sender's id and number, and the session push goes to MultipleSessionBroadcast.
		if (requester_type != null)
			if (requester_type.length() > 0) {

				if (requester_type.equals("push-message-chat")) {
					notificationIntent = new Intent(context, NotifyMessageBroadcast.class);
					notificationIntent.putExtra("coming_from", "GCM_INTENT");
					notificationIntent.putExtra("FRIENDS_ID", UserID);
					notificationIntent.putExtra("FRIENDS_NUMBER", friendsNumber);

				} else if (requester_type.equals("multiple-session-not-allowed-messenger")) {
					notificationIntent = new Intent(context, MultipleSessionBroadcast.class);
				}
			}
		notificationIntent.setFlags(0);
		// The sender id is the request code too, so each sender's notification keeps its own
		// PendingIntent, and FLAG_UPDATE_CURRENT only replaces the extras of that sender's one.
		PendingIntent intent = PendingIntent.getBroadcast(context, uniqueId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(uniqueId, notification);

	}

	@Override
	protected void onError(Context arg0, String arg1) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	private void readGcmResponse(Context context, String message) {

		String text = "", senderId = "", mobileNumber = "", textType = "";
		try {

			JSONObject msgObj = new JSONObject(message);
			// "type" is required; if it is missing, the JSONException is caught and the push is
			// dropped.
			String type = msgObj.getString("type");
			if (type.equals("push-message-chat")) {
				// Every body field is optional and stays "" when absent.
				JSONObject body = msgObj.getJSONObject("body");

				if (body.has("senderId")) {
					senderId = body.getString("senderId");
				}

				if (body.has("timestamp")) {
					body.getString("timestamp");
				}

				if (body.has("text")) {
					text = body.getString("text");
				}

				if (body.has("mobileNumber")) {
					mobileNumber = body.getString("mobileNumber");
				}

				if (body.has("textType")) {
					textType = body.getString("textType");
				}

				// Only a non-empty text is stored and notified; a chat push without text is
				// dropped without a notification.
				if (!text.equals("") && text.length() > 0) {
					ContentValues values = new ContentValues();
					// Both jid and name hold the current user's id, the sender fills sec_User and
					// message_from, and time is the local time from getDate.
					values.put("jid", sharedPreferences.getUserID(context));
					values.put("name", sharedPreferences.getUserID(context));
					values.put("sec_User", senderId);
					values.put("message", text);
					values.put("message_from", senderId);
					values.put("time", "" + getDate());
					values.put("msg_type", textType);
					values.put("msg_status", Constants.STRING_MESSAGE_STATUS_SUCCESS);
					values.put("msg_status_type", Constants.STRING_MESSAGE_STATUS_NEW);

					getContentResolver().insert(HujjMSgProvider.CONTENT_URI, values);
					myDatabase.insertFriendsList(senderId, mobileNumber);

					// A null or empty name falls back to the raw mobile number as the notification
					// text.
					String msgTemp = getFriendsName(mobileNumber);
					if (msgTemp == null) {
						msgTemp = mobileNumber;
					} else if (msgTemp.length() > 0) {

					} else {
						msgTemp = mobileNumber;
					}
					generateNotification(context, msgTemp, "push-message-chat", senderId, mobileNumber);

				}
			} else if (type.equals("multiple-session-not-allowed-messenger")) {
				/*
				 * Here we logout hajj user
				 */

				myDatabase.Delete_TableContent("TablePrayerMecca");

				// Together with the preference resets below, this returns the app to its pre-OTP
				// state. The notice is posted before System.exit because nothing after exit would
				// run.
				myDatabase.Delete_TableContent("messenger_user");

				myDatabase.Delete_TableContent("Chat_history");
				
				// set OTP verification as false
				sharedPreferences.saveISOTPVerify(context, false);

				// set verification as true
				sharedPreferences.saveISVerify(context, true);

				// clear our mobile phone number
				sharedPreferences.saveMobileNumber(context, "");

				// generate a log out notification
				generateNotification(context, context.getString(R.string.you_have_been_logged_in_from_another_device_),
						"multiple-session-not-allowed-messenger", "0", "");

				// here we exit our application
				System.exit(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Produces the current local time as "yyyy/MM/dd HH:mm:ss", the string stored in each received
	 * message's time column.
	 */
	public String getDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return df.format(c.getTime());
	}

	/**
	 * Looks up the part after the first dash in contacts_live, e.g. "966-5012345" gives "5012345",
	 * or the whole number when it has no dash. Returns the full input when no name is found, and ""
	 * for null or empty input.
	 */
	private String getFriendsName(String friendsNumber) {

		String f_mobile = "", msg = "";
		if (friendsNumber != null)
			if (friendsNumber.length() > 0) {
				String[] arrNumber = friendsNumber.split("-");
				// With several dashes only the second segment is used, so "1-2-3" looks up "2".
				f_mobile = arrNumber[arrNumber.length > 1 ? 1 : 0];
			}

		if (f_mobile != null) {

			if (f_mobile.length() > 0) {
				String result = myDatabase.getFriendsNameByNumber("contacts_live", f_mobile);
				if (result != null) {
					if (result.length() > 0)
						msg = result;
					else
						msg = friendsNumber;
				} else {
					msg = friendsNumber;
				}

			}
		}

		return msg;
	}

}
