/*
 * Holds the string constants the app shares: status codes to compare against server replies,
 * message status values, and names and values for request parameters and passed data. Every value
 * is a String, so status checks compare text, and a code such as 1111 must be matched as the
 * string "1111".
 */
package com.zenrirel.utils;

/**
 * 
 * Constant file, contains API parameter strings, status codes etc.
 * Here, at the very top API status codes are defined and are used
 *
 */
public class Constants {

	/**
	 * Both app identifiers are plain strings; nothing here ties either one to a particular
	 * request.
	 */
	public static final String API_STRING_APP_FAMILY = "family_connect";
	public static final String API_STRING_APP_SMARTHAJJ = "smart_hajj";


	// *******************************************************************
	// ***************** STATUS CODE SECTION STARTS **********************
	// *******************************************************************
	public static final String API_STATUS_SUCCESS = "1111";
	/**
	 * The codes in this section are four-digit strings, except the unauthorised code below, which
	 * has three digits; compare them with equals rather than by parsing.
	 */
	public static final String API_STATUS_EMPTY_RESULT_SET = "5111";
	public static final String API_STATUS_NO_SUCH_USER = "5021";
	public static final String API_STATUS_INVALID_TOKEN = "5012";
	public static final String API_STATUS_USER_NOT_FOUND = "5048";
	public static final String API_STATUS_UNHANDLED_EXCEPTION = "5099";
	public static final String API_STATUS_UN_AUTHORISE = "404";
	// *******************************************************************
	// STATUS CODE SECTION ENDS
	// *******************************************************************


	// *******************************************************************
	// 							MESSAGE STATUS SECTION STARTS
	// *******************************************************************
	public static final String STRING_MESSAGE_STATUS_OLD = "0";
	/**
	 * OLD and FAIL share "0", and NEW and SUCCESS share "1", so a stored value alone cannot tell
	 * which of a pair was meant; the field being checked decides.
	 */
	public static final String STRING_MESSAGE_STATUS_FAIL = "0";
	public static final String STRING_MESSAGE_STATUS_NEW = "1";
	public static final String STRING_MESSAGE_STATUS_SUCCESS = "1";
	// *******************************************************************
	// MESSAGE STATUS SECTION ENDS
	// *******************************************************************

	public static final String API_STRING_ACCESSTOKEN = "access_token";
	public static final String API_STRING_TOKEN_TYPE = "token_type";
	public static final String API_STRING_STATUS = "status";
	public static final String API_STRING_TOKEN = "token";
	/**
	 * Parameter names mix styles, such as userName and user_id; each must match the server's
	 * spelling exactly, because nothing here normalises them.
	 */
	public static final String API_STRING_USERNAME = "userName";
	public static final String API_STRING_USER_ID = "user_id";
	public static final String API_STRING_COMING_FROM_MODULE = "coming_from_module";
	public static final String API_STRING_APP_MODULE = "mycompanian";
	public static final String API_STRING_REFRESH_TOKEN = "refresh_token";

	// ******************************************************************
	// PARAMETERS FOR INTERNAL LOGIN API
	// *******************************************************************
	public static final String API_STRING_USER_MOBILE = "user_mobile";
	// *******************************************************************
	// ******************************************************************
	// API parameters for Notification
	// *******************************************************************

	public static final String API_STRING_FRIEND_ID_Tag = "friend_id";
	/**
	 * friend_id and friend_mobile are lowercase names, while FRIENDS_NUMBER and FRIENDS_ID below
	 * are uppercase; they are distinct strings and cannot stand in for one another.
	 */
	public static final String API_STRING_FRIEND_MOBILE_Tag = "friend_mobile";
	public static final String API_STRING_FRIENDS_NUMBER = "FRIENDS_NUMBER";
	public static final String STRING_FRIENDS_ID = "FRIENDS_ID";
	public static final String API_STRING_COMING_FROM = "coming_from";
	public static final String STRING_COMING_FROM_GCM_INTENT = "GCM_INTENT";
	// *******************************************************************

}
