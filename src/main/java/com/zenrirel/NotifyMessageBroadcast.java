/*
 * Opens ChatRoom when a notification from GCMIntentService is tapped. When coming_from is
 * "GCM_INTENT", it first saves the sender's id and number in shared preferences; otherwise it
 * opens ChatRoom without saving them.
 */
package com.zenrirel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrirel.chat.ChatRoom;
import com.zenrirel.utils.AppSharedPreferences;

public class NotifyMessageBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		AppSharedPreferences sharedPreferences = AppSharedPreferences.getInstance();

		String friendsId = intent.getStringExtra("FRIENDS_ID");

		String friendsNumber = intent.getStringExtra("FRIENDS_NUMBER");

		String comingFrom = intent.getStringExtra("coming_from");

		if (comingFrom != null) {

			if (comingFrom.equals("GCM_INTENT")) {
				sharedPreferences.saveFriendsId(context, friendsId);
				sharedPreferences.saveFriendsMobileNumber(context, friendsNumber);
			}
		}
		// create intent
		Intent intentchat = new Intent(context, ChatRoom.class);
		// NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP reuses
		// ChatRoom when it is already on top.
		intentchat.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentchat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentchat);

	}

}
