/*
 * Reads and writes the chat table for any caller through the content resolver. The uri argument is
 * ignored everywhere, so each call works on the whole table, narrowed only by the caller's
 * selection. Each write notifies CONTENT_URI after it runs, whether or not a row changed, and
 * every query cursor watches that same URI, as FriendListProvider's cursors do.
 */
package com.zenrirel.chat;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenrirel.database.DatabaseVariables;
import com.zenrirel.database.MyDatabase;

/**
 * Chat messages, stored in MyDatabase's Chat_history table. Every change notifies CONTENT_URI so
 * that the chat screen's loader reloads.
 */
public class HujjMSgProvider extends ContentProvider {

	public static final String AUTHORITY = "com.zenrirel.chat.HujjMSgProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DatabaseVariables.TABLE_CHAT);

	private MyDatabase database;

	@Override
	public boolean onCreate() {
		database = MyDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = database.getReadableDatabase().query(DatabaseVariables.TABLE_CHAT, projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the URI
		// handed back is CONTENT_URI with that id appended.
		long id = database.getWritableDatabase().insert(DatabaseVariables.TABLE_CHAT, null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows matched; a null selection updates every chat row.
		int count = database.getWritableDatabase().update(DatabaseVariables.TABLE_CHAT, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete(DatabaseVariables.TABLE_CHAT, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
