/*
 * Launch screen that sets up push registration and a device id, then routes the user from intent
 * extras and stored login state. onCreate reads the extras, checks Play Services, registers for a
 * GCM id in the background when none is stored, and saves the id chosen by getDeviceIdUnique. For
 * a launch from "smart_hajj" or "family_connect", or with no origin and the "mycompanian" module,
 * a verified matching number opens a chat screen directly. A verified but different number goes
 * through a verification dialog that holds an InternalLoginApi, and other cases run the login
 * directly when online. Any other launch picks ChatList or Login from the stored verification
 * flag, and InternalLoginApi calls back openActivity to navigate after login.
 */
package com.zenrirel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrirel.Asynctask.InternalLoginApi;
import com.zenrirel.Asynctask.SaveContacts;
import com.zenrirel.chat.ChatRoom;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CheckInternetConnection;
import com.zenrirel.utils.CustomDialog;

import java.io.IOException;

public class Splash extends Activity implements InternalLoginApi.openActivity {

	private int SPLASH_TIME = 3000;
	private AppSharedPreferences appSharedPreferences;

	GoogleCloudMessaging gcm;
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Dialog errorDialog;
	// variable for GCM 
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Filled from the stored GCM id; registration runs only when this is empty.
	 */
	private String regid ="";
	private String userId = "";
	private String usrMobile = "";
	/**
	 * friendsID and friendsMobile are saved to preferences or passed as extras when ChatRoom
	 * opens.
	 */
	private String friendsID = "";
	private String friendsMobile = "";
	private String comingFrom = "";
	private String comingFromModule = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Intent intent = getIntent();
		if(intent !=null){
			// getStringExtra returns null for an absent extra, replacing the empty defaults, so
			// the checks below test for null before comparing.
			userId = intent.getStringExtra("user_id");
			usrMobile = intent.getStringExtra("user_mobile");
			comingFrom = intent.getStringExtra("coming_from");
			comingFromModule = intent.getStringExtra("coming_from_module");
			friendsID = intent.getStringExtra("friend_id");
			friendsMobile = intent.getStringExtra("friend_mobile");
		}
		appSharedPreferences = AppSharedPreferences.getInstance();
		// Registration is attempted only when Play Services is available and no id is stored; the
		// routing below runs either way.
		if (checkPlayServices()) {

			gcm = GoogleCloudMessaging.getInstance(this);
			regid = appSharedPreferences.getGCMID(Splash.this);

			if (regid.isEmpty()) {
				registerInBackground();
			}
		}
		
		// Saved on every launch because InternalLoginApi sends it as hardwareId.
		String strUniqueID = getDeviceIdUnique(Splash.this);
		appSharedPreferences.saveUNIQUEID(Splash.this, strUniqueID);

		if(comingFrom != null && (comingFrom.equals("smart_hajj") || comingFrom.equals("family_connect"))){
			String previousMobile = appSharedPreferences.getMobileNumber(Splash.this);
			if(previousMobile != null && previousMobile.length() > 0){ // this is in case only the user already had the No Stored
				// Direct entry needs the intent's mobile to equal the stored number and the
				// verification flag to be set; this ChatRoom launch carries no friend extras.
				if(usrMobile !=null && usrMobile.length() > 0 && usrMobile.equals(previousMobile) && appSharedPreferences.getISOTPVerify(Splash.this)){
					if(comingFromModule != null && comingFromModule.equals("mycompanian")){
						Intent friendIntent = new Intent(Splash.this,
								ChatRoom.class);
						startActivity(friendIntent);
						finish();
					}else{
						Intent friendIntent = new Intent(Splash.this,
								ChatList.class);
						startActivity(friendIntent);
						finish();
					}
				}else if(usrMobile !=null && usrMobile.length() > 0 && !usrMobile.equals(previousMobile) && appSharedPreferences.getISOTPVerify(Splash.this)){

					// A verified user arriving with a different number must pass the verification
					// dialog, which is given the login task to run.
					InternalLoginApi loginApi = new InternalLoginApi(this,
							usrMobile, userId, this,true);
					CustomDialog diag = new CustomDialog(this, this);
					diag.showVerificationDialog(loginApi);
				}else if(new CheckInternetConnection(this).isConnectingToInternet()){

					InternalLoginApi loginApi = new InternalLoginApi(this,
							usrMobile, userId, this,true);
					loginApi.execute();
				}else {
					Toast.makeText(Splash.this,
							getResources().getString(R.string.txt_NO_Internet), Toast.LENGTH_SHORT).show();
				}
			}else {
				
				// No number is stored yet, so this is a first login and needs a connection.
				if(new CheckInternetConnection(this).isConnectingToInternet()){

					InternalLoginApi loginApi = new InternalLoginApi(this,
							usrMobile, userId, this,true);
					loginApi.execute();
				}else {
					Toast.makeText(Splash.this,
							getResources().getString(R.string.txt_NO_Internet), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (comingFrom == null && (comingFromModule != null && comingFromModule.equals("mycompanian"))){

			// Same routing for a launch without an origin, except that the friend id and number
			// are saved to preferences before ChatRoom opens.
			String previousMobile = appSharedPreferences.getMobileNumber(Splash.this);
			if(previousMobile != null && previousMobile.length() > 0){ // this is in case only the user already had the No Stored
				if(usrMobile !=null && usrMobile.length() > 0 && usrMobile.equals(previousMobile) && appSharedPreferences.getISOTPVerify(Splash.this)){

					Intent friendIntent = new Intent(Splash.this,
							ChatRoom.class);
					appSharedPreferences.saveFriendsId(Splash.this, friendsID);
					appSharedPreferences.saveFriendsMobileNumber(Splash.this, friendsMobile);
					startActivity(friendIntent);
					finish();
				}else if(usrMobile !=null && usrMobile.length() > 0 && !usrMobile.equals(previousMobile) && appSharedPreferences.getISOTPVerify(Splash.this)){

					InternalLoginApi loginApi = new InternalLoginApi(this,
							usrMobile, userId, this,true);
					CustomDialog diag = new CustomDialog(this, this);
					diag.showVerificationDialog(loginApi);
				}else if(new CheckInternetConnection(this).isConnectingToInternet()){

					InternalLoginApi loginApi = new InternalLoginApi(this,
							usrMobile, userId, this,true);
					loginApi.execute();
				}else {
					Toast.makeText(Splash.this,
							getResources().getString(R.string.txt_NO_Internet), Toast.LENGTH_SHORT).show();
				}
			}else{
				
				if(new CheckInternetConnection(this).isConnectingToInternet()){

					InternalLoginApi loginApi = new InternalLoginApi(this,
							usrMobile, userId, this,true);
					loginApi.execute();
				}else {
					Toast.makeText(Splash.this,
							getResources().getString(R.string.txt_NO_Internet), Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			// Ordinary launch: verified users go to the chat list, everyone else to Login.
			if (appSharedPreferences.getISOTPVerify(Splash.this)) {
				Intent friendIntent = new Intent(Splash.this,
						ChatList.class);
				startActivity(friendIntent);
				finish();
			} else {
				Intent loginIntent = new Intent(Splash.this, Login.class);
				startActivity(loginIntent);
				finish();
			}

		}
		// Starts on every launch with a null callback, including launches where finish() was
		// already called above.
		new SaveContacts(Splash.this, null, false).execute();

	}

	// Executes the registerInBackground from Async class
	public void registerInBackground() {
		// Registers with GCM off the main thread and stores the returned id; onPostExecute is
		// empty, so the id reaches the rest of the app only through preferences.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(Splash.this);
					}
					msg = gcm.register(SENDER_ID);
					appSharedPreferences.saveGCM(Splash.this, msg);

				} catch (IOException ex) {
					// no id is stored, so the next start registers again
					ex.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute();
	}

	// Checks the Google Playservices
	private boolean checkPlayServices() {
		// Returns true only when Play Services reports SUCCESS; a recoverable error shows the
		// resolution dialog, and any other error finishes the activity.
		boolean startNow = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// onResume checks again right after onCreate: one dialog is enough
				if (errorDialog == null || !errorDialog.isShowing()) {
					errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
							PLAY_SERVICES_RESOLUTION_REQUEST);
					errorDialog.show();
				}
			} else {
				finish();
			}
			startNow = false;
		}
		return startNow;
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	}

	/**
	 * Second choice in getDeviceIdUnique.
	 */
	public static String getDeviceIdAndroid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getDeviceIdUnique(Context context) {
		// Order of preference: the telephony id when it holds any character other than '0' (so
		// "000000000000000" is skipped), then ANDROID_ID unless it equals the excluded value, then
		// the pseudo id; any exception gives "".
		String strID = "";
		try {
			//use the compution function to get a Unique ID for the device
			strID = getDeviceIdTm(context);
			String strID2 = getDeviceIdAndroid(context);
			String strID3 = getDeviceIdPseudo(context);
			if (strID != null && strID.length() > 0 && (strID.replace("0", "")).length() > 0)
				strID = strID;
			else if (strID2 != null && strID2.length() > 0 && !strID2.equals("9774d56d682e549c")) // "9774d56d682e549c" is sometimes wrong thats why 
				strID = strID2;
			else if (strID3 != null && strID3.length() > 0)
				strID = strID3;
			else
				strID = "";

		} catch (Exception ex) {
			strID = "";
		}
		return strID;
	}

	public String getDeviceIdPseudo(Context context) {
		// SERIAL, then "::", then seven digits, each a Build field's length mod 10; for example a
		// BRAND of 12 characters contributes 2. Empty on FROYO and earlier.
		String strID = "";

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			strID += Build.SERIAL;
			strID += "::";
			strID += ("" + (Build.PRODUCT.length() % 10)
					+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10)
					+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL
					.length() % 10));
		}
		return strID;
	}

	public String getDeviceIdTm(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays null when the permission is missing, which sends getDeviceIdUnique on to
		// ANDROID_ID.
		String tmDevice = null;
		try {
			tmDevice = tm.getDeviceId();
		} catch (SecurityException ex) {
			// without the phone-state permission the other ids stand in
		}
		return tmDevice;

	}

	/**
	 * Called by InternalLoginApi after a successful login; unlike the direct route, the friend id
	 * and number travel as intent extras here.
	 */
	@Override
	public void openActivity() {
		if(comingFromModule != null && comingFromModule.equals("mycompanian")){
			Intent friendIntent = new Intent(Splash.this,
					ChatRoom.class);
			friendIntent.putExtra("coming_from_module","mycompanian");
			friendIntent.putExtra("FRIENDS_ID", friendsID);
			friendIntent.putExtra("FRIENDS_NUMBER", friendsMobile);
			startActivity(friendIntent);
			finish();
		}else{
			Intent friendIntent = new Intent(Splash.this,
					ChatList.class);
			startActivity(friendIntent);
			finish();
		}
	}
}
