/*
 * Keeps the app's login, token, push-registration, friend and location values in the default
 * SharedPreferences of whatever Context each call passes, one fixed key per value. Every save
 * method writes a single key with commit(), which writes to disk synchronously before returning.
 * Every getter reads the same key with a fixed default, so a key never written reads as true,
 * false or the empty string, as noted at each getter. Callers reach the methods through the shared
 * getInstance() object, but the data lives in the preferences file, so any Context of the same app
 * sees the same values.
 */
package com.zenrirel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 
 * this class is used for saving and retriving values from SharedPreferences
 * 
 */
public class AppSharedPreferences {
	/**
	 * Reassigned at the start of every method from the Context passed in, so it only holds the
	 * preferences of the most recent call, and no method relies on an earlier call having set it.
	 */
	SharedPreferences sharedPreferences;
	public static AppSharedPreferences instance = null;

	/**
	 * Creates the shared object on first call and returns the same one afterwards; the object
	 * keeps nothing but the preferences handle, so any instance reads and writes the same stored
	 * values.
	 */
	public static AppSharedPreferences getInstance() {
		if (instance == null) {
			synchronized (AppSharedPreferences.class) {
				instance = new AppSharedPreferences();
			}
		}
		return instance;
	}

	// *******************************************************************
	// 				Save and get IsVerify value
	// *******************************************************************
	public void saveISVerify(Context context, Boolean isFirstTime) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The stored key is IS_FIRST_TIME; putBoolean takes a primitive, so the Boolean is unboxed
		// and passing null throws a NullPointerException before anything is written.
		editor.putBoolean("IS_FIRST_TIME", isFirstTime);
		editor.commit();
	}
	// TO GET VALUE "TRUE" OR "FALSE"
	public boolean getISVerify(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install reads true until saveISVerify(context, false) is
		// stored; CustomDialog's unauthorised-logout path writes true again, returning to that
		// fresh-install reading.
		return sharedPreferences.getBoolean("IS_FIRST_TIME", true);
	}


	// *******************************************************************
	// 				Save and get IsAlaram value
	// *******************************************************************
	public void saveISAlaram(Context context, Boolean isAlarm) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("IS_ALARM", isAlarm);
		editor.commit();
	}
	// TO GET VALUE "TRUE" OR "FALSE"
	public boolean getISAlaram(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Also defaults to true: with no saved value the alarm flag reads as on.
		return sharedPreferences.getBoolean("IS_ALARM", true);
	}



	public void saveUserID(Context context, String userID) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("USER_ID", userID);
		editor.commit();
	}

	public String getUserID(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the empty string, not null, when no user id has been saved; CustomDialog clears
		// it by saving the empty string, so a cleared id and a never-saved id read the same.
		return sharedPreferences.getString("USER_ID", "");
	}

	public void saveUserName(Context context, String userName) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("USER_NAME", userName);
		editor.commit();
	}

	public String getUserName(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("USER_NAME", "");
	}


	// *******************************************************************
	// 				Save and get ISOTPVerify value
	// *******************************************************************
	public void saveISOTPVerify(Context context, Boolean ISOTP) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("IS_VERIFY_OTP", ISOTP);
		editor.commit();
	}
	// TO GET VALUE "TRUE" OR "FALSE"
	public boolean getISOTPVerify(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the two flags above, this one defaults to false, so it reads as not verified
		// until saveISOTPVerify(context, true) is stored.
		return sharedPreferences.getBoolean("IS_VERIFY_OTP", false);
	}

	// *******************************************************************
	// 				Save and get GCM_ID
	// *******************************************************************
	public void saveGCM(Context context, String gcmID) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("GCM_ID", gcmID);
		editor.commit();
	}

	public String getGCMID(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string when no push registration id has been saved; the unauthorised-logout path
		// in CustomDialog does not clear this key, so it survives a forced logout.
		return sharedPreferences.getString("GCM_ID", "");
	}

	// *******************************************************************
	// 				Save and get TOKEN
	// *******************************************************************
	public void saveToken(Context context, String token) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("USER_TOKEN", token);
		editor.commit();
	}

	public String getToken(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same empty-string default as the other strings, so callers that need to know
		// whether a token exists must test for the empty string.
		return sharedPreferences.getString("USER_TOKEN", "");
	}	
	
	
	// *******************************************************************
	// 				Save and get REFRESH  TOKEN
	// ******************************************************************* 	
	public void saveRefreshToken(Context context, String refreshToken) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key is spelled Refresh_TOkEN here and in getRefreshToken; both must change together
		// or saved refresh tokens stop being found.
		editor.putString("Refresh_TOkEN", refreshToken);
		editor.commit();
	}

	public String getRefreshToken(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("Refresh_TOkEN", "");
	}
	
	// *******************************************************************
	// 				Save and get TOKEN TYPE
	// ******************************************************************* 	
	public void saveTokenType(Context context, String tokenType) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Key TOkEN_TYPE, matched exactly by getTokenType; CustomDialog's forced logout resets the
		// token and refresh token but leaves this value in place.
		editor.putString("TOkEN_TYPE", tokenType);
		editor.commit();
	}

	public String getTokenType(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("TOkEN_TYPE", "");
	}


	// *******************************************************************
	// 				Save and get FriendsId
	// ******************************************************************* 	
		public void saveFriendsId(Context context, String friends_userid) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The friend id and friend mobile number are separate keys; forced logout in
			// CustomDialog resets both to the empty string.
			editor.putString("FRIENDS_USERID", friends_userid);
			editor.commit();
		}

		public String getFriendsId(Context context) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			return sharedPreferences.getString("FRIENDS_USERID", "");
		}
	// *******************************************************************
	// 				Save and get Mobile Number
	// ******************************************************************* 	
	public void saveMobileNumber(Context context, String mobileNumber) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("MOBILE_NUMBER", mobileNumber);
		editor.commit();
	}

	public String getMobileNumber(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string until saved; cleared with the other login values on forced logout.
		return sharedPreferences.getString("MOBILE_NUMBER", "");
	}	

	// *******************************************************************
	// 				Save and get Unique ID
	// ******************************************************************* 	
	public void saveUNIQUEID(Context context, String UNIQUE_ID) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("UNIQUE_ID", UNIQUE_ID);
		editor.commit();
	}

	public String getUNIQUEID(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Kept across forced logout, as CustomDialog does not reset UNIQUE_ID.
		return sharedPreferences.getString("UNIQUE_ID", "");
	}	



	// *******************************************************************
	// 				Save and get Friends Mobile Number
	// ******************************************************************* 	
	public void saveFriendsMobileNumber(Context context, String mobileNumber) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("FRIENDS_MOBILE_NUMBER", mobileNumber);
		editor.commit();
	}

	public String getFriendsMobileNumber(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("FRIENDS_MOBILE_NUMBER", "");
	}


	// *******************************************************************
	// 				Save and get User Latitude
	// ******************************************************************* 	
	public void saveLat(Context context, String latitude) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Coordinates are stored as text, so callers format them before saving and parse them
		// after reading; an unset value reads as the empty string, which Double.parseDouble
		// rejects with a NumberFormatException.
		editor.putString("USER_LATITUDE", latitude);
		editor.commit();
	}

	public String getLat(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("USER_LATITUDE", "");
	}


	// *******************************************************************
	// 				Save and get User Longitude
	// ******************************************************************* 	
	public void saveLON(Context context, String longitude) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Saved under its own key, independent of the latitude, so one can be updated without the
		// other.
		editor.putString("USER_LONGITUDE", longitude);
		editor.commit();
	}

	public String getLON(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("USER_LONGITUDE", "");
	}


	// *******************************************************************
	// 				Save and get GCM_UPDATE flag
	// ******************************************************************* 	
	public void saveGCMUpdate(Context context, boolean gcm) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("GCM_UPDATE", gcm);
		editor.commit();
	}

	public boolean getGCMUpdate(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so the flag reads as not set until saveGCMUpdate(context, true) is
		// stored; forced logout in CustomDialog leaves it unchanged.
		return sharedPreferences.getBoolean("GCM_UPDATE", false);
	}
}
