/*
 * Serves each messenger user joined to that user's chat rows, matched on user_id equal to
 * sec_User, for reading only, since the three write methods throw. Its cursors listen on the chat
 * provider's URI, so a chat change made through HujjMSgProvider makes them reload.
 */
package com.zenrirel.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenrirel.database.MyDatabase;

/**
 * Read-only view of the messenger users joined with their chat history (user_id = sec_User), for
 * the friends list.
 */
public class FriendListProvider extends ContentProvider {

	public static final String AUTHORITY = "com.zenrirel.chat.FriendListProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/friends");

	private MyDatabase database;

	@Override
	public boolean onCreate() {
		database = MyDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is not looked at: projection, selection, arguments and order go into the join as
		// given, with no grouping, so a user with several chat rows comes back once per chat row.
		Cursor cursor = database.getReadableDatabase().query(
				"messenger_user INNER JOIN Chat_history ON messenger_user.user_id = Chat_history.sec_User",
				projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), HujjMSgProvider.CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
