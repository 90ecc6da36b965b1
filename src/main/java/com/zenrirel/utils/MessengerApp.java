package com.zenrirel.utils;

import android.app.Application;

/*
 * Application class holding shared chat state
 */
public class MessengerApp extends Application {
	private String friendsID;
	private String inComingMsg;
	public static MessengerApp instance = null;
	
	public static MessengerApp getInstance() {
		if (instance == null) {
			synchronized (MessengerApp.class) {
				instance = new MessengerApp();
			}
		}
		return instance;
	}
	
	/***
	 * return incoming message from the chat screen
	 */
	public String getInComingMsg() {
		// Returns null until setInComingMsg is called.
		return inComingMsg;
	}
	
	/***
	 * used as a getter and setter which maintains the incoming message 
	 * @param inComingMsg
	 */
	public void setInComingMsg(String inComingMsg) {
		this.inComingMsg = inComingMsg;
	}
	
	
	/***
	 * return selected friend's id from the list
	 */
	public String getFriendsID() {
		// Returns null until setFriendsID is called.
		return friendsID;
	}
	
	/***
	 * set selected friend's id from the list
	 * @param friendsID
	 */
	public void setFriendsID(String friendsID) {
		this.friendsID = friendsID;
	}

}
