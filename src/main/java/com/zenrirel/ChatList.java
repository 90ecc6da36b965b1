/*
 * Hosts three tabs that share one frame layout: the friends list, the contacts list and
 * Fragment_Hajj_User. Each tab is shown by replacing the fragment in that frame. On creation it
 * shows the friends tab first. Then, only while the stored GCM-update flag is false and Play
 * Services is usable, it registers for GCM on a background task and posts the registration id to
 * the server. A success status from the server sets that flag, so later launches skip the step. It
 * also schedules the log alarm whenever the stored alarm flag is set.
 */
package com.zenrirel;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrirel.fragments.Fragment_Contacts;
import com.zenrirel.fragments.Fragment_FriendsList;
import com.zenrirel.fragments.Fragment_Hajj_User;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.ServerConnection;
import com.zenrirel.utils.SetAlarm;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatList extends FragmentActivity implements View.OnClickListener {
	/**
	 * These are the three tab buttons; onClick gives the tapped one the selected background and
	 * white text and resets the other two.
	 */
	private Button btn_Friends_List, btn_Contact_List, btn_Hajj_User;
	private FrameLayout frameLayout;
	public Toolbar toolbar;

	/**
	 * The same support manager is used by onCreate and by every tab switch, so each replace
	 * targets frameLayout through one back stack owner.
	 */
	private FragmentManager fragmentManager;
	/**
	 * The sender id passed to gcm.register; GCMIntentService hands the same value to its base
	 * class.
	 */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	GoogleCloudMessaging gcm;
	AppSharedPreferences appSharedPreferences;

	/**
	 * The request code given to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);

		frameLayout = (FrameLayout) findViewById(R.id.frame_Layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar_Friendlist);

		toolbar.setTitle(getResources().getString(R.string.app_name));
		btn_Friends_List = (Button) findViewById(R.id.btn_Friends_List);
		btn_Contact_List = (Button) findViewById(R.id.btn_Contact_List);
		btn_Hajj_User = (Button) findViewById(R.id.btn_Hajj_User);
		btn_Friends_List.setOnClickListener(this);
		btn_Contact_List.setOnClickListener(this);
		btn_Hajj_User.setOnClickListener(this);
		toolbar.setTitleTextColor(Color.WHITE);

		appSharedPreferences = AppSharedPreferences.getInstance();
		fragmentManager = getSupportFragmentManager();

		// The friends tab is the one shown on launch; onClick replaces it later.
		Fragment fragment = Fragment_FriendsList.instance(fragmentManager, frameLayout);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(frameLayout.getId(), fragment);
		fragmentTransaction.commit();

		// Registration repeats on every launch until the server confirms it. onPostExecute saves
		// the flag only on a success status, so a network or parse failure leaves it false and the
		// next onCreate tries again.
		if (!appSharedPreferences.getGCMUpdate(ChatList.this)) {
			// checkPlayServices may show a dialog or close the activity; when it returns false,
			// registration is skipped for this launch.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(ChatList.this);
				registerInBackground();
			}
		}

		// The log alarm is scheduled only when the stored alarm flag is true.
		if (appSharedPreferences.getISAlaram(ChatList.this)) {
			SetAlarm setAlarm = new SetAlarm(ChatList.this);
			setAlarm.scheduleAlarmLog(ChatList.this);
		}

		// The toolbar's navigation icon behaves like the back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

	}

	public void registerInBackground() {

		new AsyncTask<Void, Void, String>() {
			// The status stays "" unless the server reply is parsed, so IO or JSON failures make
			// the task return "" and the flag stays unset.
			String status = "";

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(ChatList.this);
					}
					// This is a blocking network call, which is why it runs in doInBackground. The
					// returned id is saved locally before the server has accepted it.
					msg = gcm.register(SENDER_ID);

					appSharedPreferences.saveGCM(ChatList.this, msg);

					// An empty or null id skips the server post, and the task returns "".
					if (msg != null && msg.length() > 0) {

						try {

							ServerConnection con = new ServerConnection();
							JSONObject userchange_obj = new JSONObject();
							// The request body holds the registration id, the fixed OS type and
							// the device's stored unique id.
							userchange_obj.put("regNumber", msg);
							userchange_obj.put("osType", "android");
							userchange_obj.put("hardwareId", appSharedPreferences.getUNIQUEID(ChatList.this));
							// The reply must be JSON with a "status" field; otherwise the
							// JSONException is caught and the status stays "".
							String responce = con.postData(appSharedPreferences.getToken(ChatList.this),
									ApiConstants.Update_Gcm,
									userchange_obj.toString(), "POST");
							JSONObject data = new JSONObject(responce);

							status = data.getString("status");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return status;
			}

			@Override
			protected void onPostExecute(String result) {
				// This runs on the UI thread. Only an exact match with API_STATUS_SUCCESS marks
				// the update as done.
				if (result != null)
					if (result.equals(Constants.API_STATUS_SUCCESS))
						appSharedPreferences.saveGCMUpdate(ChatList.this, true);

			}
		}.execute();
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
	 * Services dialog; any other error finishes this activity. Both of those cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/*
	 * change the tool bar text
	 */
	public void changeToolBarText() {
		// Restores the same title that onCreate set.
		toolbar.setTitle(getResources().getString(R.string.app_name));
	}

	@Override
	public void onClick(View v) {

		// Every case applies the same three steps for its own tab: selected background and white
		// text on the tapped button, transparent background and deepBlue text on the others, then
		// a replace of the frame's fragment.
		switch (v.getId()) {

		case R.id.btn_Friends_List:

			btn_Friends_List.setBackground(getResources().getDrawable(R.drawable.button_selector_tab));
			btn_Contact_List.setBackground(getResources().getDrawable(R.drawable.button__transparent_bg));
			btn_Hajj_User.setBackground(getResources().getDrawable(R.drawable.button__transparent_bg));

			btn_Friends_List.setTextColor(Color.WHITE);
			btn_Contact_List.setTextColor(getResources().getColor(R.color.deepBlue));
			btn_Hajj_User.setTextColor(getResources().getColor(R.color.deepBlue));

			 Fragment fragment = Fragment_FriendsList.instance(fragmentManager, frameLayout);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(frameLayout.getId(), fragment);
			fragmentTransaction.commit();

			break;

		case R.id.btn_Contact_List:

			btn_Contact_List.setBackground(getResources().getDrawable(R.drawable.button_selector_tab));
			btn_Friends_List.setBackground(getResources().getDrawable(R.drawable.button__transparent_bg));
			btn_Hajj_User.setBackground(getResources().getDrawable(R.drawable.button__transparent_bg));

			btn_Friends_List.setTextColor(getResources().getColor(R.color.deepBlue));
			btn_Hajj_User.setTextColor(getResources().getColor(R.color.deepBlue));
			btn_Contact_List.setTextColor(Color.WHITE);

			 Fragment fragmentContact = Fragment_Contacts.instance(fragmentManager,
			 frameLayout);
			FragmentTransaction fragmentTransactionContacts = fragmentManager.beginTransaction();
			 fragmentTransactionContacts.replace(frameLayout.getId(),
			 fragmentContact);
			fragmentTransactionContacts.commit();

			break;

		case R.id.btn_Hajj_User:

			btn_Contact_List.setBackground(getResources().getDrawable(R.drawable.button__transparent_bg));
			btn_Friends_List.setBackground(getResources().getDrawable(R.drawable.button__transparent_bg));
			btn_Hajj_User.setBackground(getResources().getDrawable(R.drawable.button_selector_tab));

			btn_Friends_List.setTextColor(getResources().getColor(R.color.deepBlue));
			btn_Contact_List.setTextColor(getResources().getColor(R.color.deepBlue));
			btn_Hajj_User.setTextColor(Color.WHITE);
			Fragment fragmentHajj = Fragment_Hajj_User.instance(fragmentManager, frameLayout);
			FragmentTransaction fragmentTransactionHajj = fragmentManager.beginTransaction();
			fragmentTransactionHajj.replace(frameLayout.getId(), fragmentHajj);
			fragmentTransactionHajj.commit();

			break;
		}
	}

}
