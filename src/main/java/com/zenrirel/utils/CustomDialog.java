/*
 * Shows three confirmation dialogs that tie user choices to local data clean-up: switching to a
 * different user, a forced logout after an unauthorised reply, and deleting one friend. Each
 * dialog is built on the Context given to the constructor and uses the database and
 * AppSharedPreferences singletons fetched there. It finishes the stored Activity when it navigates
 * away. The delete dialog reports success back through the onDeleteFriend callback.
 */
package com.zenrirel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrirel.Asynctask.InternalLoginApi;
import com.zenrirel.ChatList;
import com.zenrirel.Login;
import com.zenrirel.R;
import com.zenrirel.database.MyDatabase;

/*
 * This class is used to show alertbox
 */
public class CustomDialog {
	
	private Context context;
	private MyDatabase database;
	private AppSharedPreferences sharedPreferences;
	Activity act;
	onDeleteFriend deleteFriend;
	
	/**
	 * AlertDialog needs a Context that can show windows and start activities; act is the screen
	 * that is finished after the user leaves it.
	 */
	public CustomDialog(Context context,Activity act) {
		this.act = act;
		this.context = context;
		database = MyDatabase.getInstance(context);
		sharedPreferences = AppSharedPreferences.getInstance();
	}
	

	public void showVerificationDialog(final InternalLoginApi loginApi){
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.app_name))
				.setMessage(context.getResources().getString(R.string.txt_Different_User))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clears the three tables before starting the login task, so the new
						// user's data is not mixed with the previous user's rows; with a null task
						// the rows are only cleared.
						database.Delete_TableContent("TablePrayerMecca");
						database.Delete_TableContent( "messenger_user");
						database.Delete_TableContent( "Chat_history");
						if(loginApi!=null) {
							loginApi.execute();
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						/**** OPEN CHAT LIST *****/
						Intent intent = new Intent(context, ChatList.class);
						// Keeps the current data, opens the chat list and finishes this screen, so
						// Back does not return to it.
						context.startActivity(intent);
						act.finish();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();


	}

	public void showUnAuthrisationDialog(){
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.txt_UnAuthorised_TiTLE))
				.setMessage(context.getResources().getString(R.string.txt_UnAuthorised_Msg))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						/**** OPEN LOGIN PAGE AND CLEAR USER DATA *****/
						Intent intent = new Intent(context, Login.class);
						context.startActivity(intent);
						act.finish();
						// Clears five tables and the login-related preferences. ISVerify goes back
						// to true and OTP to false, the values a fresh install reads, while the
						// push id, token type, user name and unique id are left as they were.
						database.Delete_TableContent("TablePrayerMecca");
						database.Delete_TableContent( "messenger_user");
						database.Delete_TableContent( "Chat_history");
						database.Delete_TableContent( "contacts");
						database.Delete_TableContent( "contacts_live");
						sharedPreferences.saveISVerify(context, true);
						sharedPreferences.saveFriendsId(context,"");
						sharedPreferences.saveFriendsMobileNumber(context,"");
						sharedPreferences.saveRefreshToken(context,"");
						sharedPreferences.saveISOTPVerify(context,false);
						sharedPreferences.saveMobileNumber(context, "");
						sharedPreferences.saveToken(context, "");
						sharedPreferences.saveUserID(context, "");


					}
				})
				.setIcon(com.zenrirel.R.drawable.launcher).show();

	}


	public void showDeleteFriendsDialog(final String userID,onDeleteFriend deleteFriend){
		this.deleteFriend = deleteFriend;
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.txt_Confirmation_Title))
				.setMessage(context.getResources().getString(R.string.txt_Confirmation_Msg))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Chat history is removed and the caller notified only when at least one
						// friend row was deleted; a count of 0 leaves chats untouched and fires no
						// callback.
						int count = database.DeleteFriendsDetail( "TablePrayerMecca", userID);
						if(count > 0) {
							database.DeleteFriendsChat("Chat_history", userID);
							deleteFriend.deleteFriend();

						}

					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	// -----------------------------      DELETE FRIEND  INTERFACE    -----------------------------------//

	public interface onDeleteFriend{
		/**
		 * Runs from the dialog button's click handler on the main thread after the friend's rows
		 * are gone, so implementers can refresh their list there.
		 */
		void deleteFriend();
	}
}
