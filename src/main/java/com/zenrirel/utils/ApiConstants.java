package com.zenrirel.utils;

public class ApiConstants {


	/**
	 * No trailing slash here, because every path appended below starts with "/". The system
	 * property messenger.base_url points the app at another server, such as a local replacement.
	 */
	public static final String BASE_URL = System.getProperty("messenger.base_url", "https://api.messenger.example");
	/****** LOG OUT API *******/
	public static final String LOG_OUT = BASE_URL+"/v02/logout";
	/***** UPDATING GCM ID ******/
	public static final String Update_Gcm = BASE_URL+"/messenger/api/v02/user/setPushRegNumber";

	/**** API TO VERIFY USER MOBILE NUMBER ********/
	public static String API_PHONE_NO_VERIFICATION = BASE_URL+ "/v02/messenger/register/registerToMessenger";
	/**** API TO VERIFY USER OTP ********/
	public static String API_OTP_VERIFICATION = BASE_URL+ "/v02/messenger/register/activation/checkActivationCode";
	/**** API TO GET LIST OF FRIENDS ********/
	public static String API_GET_FRIEND_LIST = BASE_URL+ "/messenger/api/v02/friend/searchFriends";
	/**** API TO SEND MESSAGE ********/
	public static String  API_SEND_MSG_TEXT_1 = BASE_URL+ "/messenger/api/v02/";
	/**
	 * The message URLs are split in two, and the caller joins each _1 prefix and _3 suffix around
	 * a path segment. The prefix ends with "/" and the suffix starts with one, so the segment
	 * should carry neither.
	 */
	public static String  API_SEND_MSG_TEXT_3 = "/sendText";
	public static String  API_SEND_MSG_IMAGE_1 = BASE_URL+ "/messenger/api/v02/";
	public static String  API_SEND_MSG_IMAGE_3= "/uploadMImage";
	public static String  API_SEND_MSG_AUDIO_1 = BASE_URL+ "/messenger/api/v02/";
	public static String  API_SEND_MSG_AUDIO_3 = "/uploadMAudio";
	/**** WEB SERVICE TO CALL NEW TOKEN ********/
	public static String  API_REFRESH_TOKEN = BASE_URL+ "/v02/login";
	/**** WEB SERVICE FOR INTERNAL LOGIN ********/
	public static String API_INTERNAL_LOGIN = BASE_URL + "/v02/messenger/login/internalLogin";
	/**** WEB SERVICE TO RECOMMEND APP ********/
	public static String API_RECOMMEND_APP = BASE_URL+ "/messenger/api/v02/user/recommendApp";
	/******** API FOR SENDING LOGGER FILE *********/
	public static String API_FILE_LOGGING = BASE_URL+"/messenger/api/v02/logging/sentLogging";
}
