/*
 * Keeps the app's contact and chat data in one SQLite file through a single shared helper. Phone
 * contacts are stored twice, in `contacts` and `contacts_live`, and the two tables are compared to
 * find numbers that were added or removed. Messenger users come from server beans into
 * `messenger_user` and are copied on demand into `TablePrayerMecca`. The phone rows are then
 * joined against those users. Each method opens the database through `getWritableDatabase` or
 * `getReadableDatabase`, which return the helper's cached connection. Several methods take a table
 * name that is concatenated into the SQL, so callers must pass one of the table names created in
 * `onCreate`.
 */
package com.zenrirel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrirel.bean.ContactBean;
import com.zenrirel.bean.ContactPhoneBean;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.utils.AppSharedPreferences;

import java.util.ArrayList;

public class MyDatabase extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "databaseHajj";

    AppSharedPreferences sharedPreff;

    private static final String TAG = "MyDatabase :: ";
    /**
     * Created lazily by `getInstance` and then reused for the life of the process.
     */
    private static MyDatabase instance = null;

    /**
     * Returns the shared helper, building it on the first call under the class lock. After that
     * the context argument is ignored, because the existing instance is returned.
     */
    public static MyDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyDatabase.class) {
                if (instance == null) {
                    instance = new MyDatabase(context);
                }
            }

        }
        return instance;
    }

    /**
     * Only records the name and version. The file is opened, and `onCreate` or `onUpgrade` runs,
     * at the first `getWritableDatabase` or `getReadableDatabase` call.
     */
    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // `contacts` and `contacts_live` have identical columns, so one set of read and insert
            // methods serves both. `user_invite_status` starts as text '0' until
            // `updateInviteStatus` sets it.
            String CREATE_TABLE_ALTER_CONTACTS = "create table contacts(user_id INTEGER PRIMARY KEY AUTOINCREMENT,name text,mobile text,user_invite_status text default '0')";

            db.execSQL(CREATE_TABLE_ALTER_CONTACTS);

            String CREATE_TABLE_ALTER_LIVE_CONTACTS = "create table contacts_live(user_id INTEGER PRIMARY KEY AUTOINCREMENT,name text,mobile text,user_invite_status text default '0')";
            db.execSQL(CREATE_TABLE_ALTER_LIVE_CONTACTS);

            // `user_id` here has no autoincrement, so every row takes its id from a messenger user
            // or from the caller. Inserting an id that already exists fails on the primary key.
            String CREATE_FRINDS_TABLE = "create table TablePrayerMecca(user_id Integer primary key not null ,name text,mobile text,original_mobile text)";
            db.execSQL(CREATE_FRINDS_TABLE);

            // Other methods rely on this table having `sec_User` and `msg_status_type` columns.
            db.execSQL(DatabaseVariables.CREATE_TABLE_CHAT);

            // `user_id` is unique, so inserting a server user a second time is rejected. `insert`
            // returns -1 rather than throwing, and the other rows still go in.
            db.execSQL("create table messenger_user(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id Integer not null unique,name text,original_mobile text,mobile text)");
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrown so that the helper does not open with part of the schema.
            throw e;
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate rebuilds the schema. The phone's contacts and the
        // messenger users are fetched again when their tables are empty.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS contacts_live");
        db.execSQL("DROP TABLE IF EXISTS messenger_user");
        db.execSQL("DROP TABLE IF EXISTS TablePrayerMecca");

        db.execSQL("DROP TABLE IF EXISTS Chat_history");
        onCreate(db);
    }

    /**
     * Inserts each server user as its own statement, outside any transaction, so a failed row does
     * not undo earlier ones. An empty list writes nothing.
     */
    public void onInsertContacts(ArrayList<ServerContactBean> serverContactBeans) {
        try {
            for (ServerContactBean contactBean : serverContactBeans) {

                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("user_id", contactBean.getUserId()); // User ID
                values.put("name", contactBean.getName()); // Contact Name
                values.put("mobile", contactBean.getMobile()); // Contact Phone
                values.put("original_mobile", contactBean.getOriginalNumber()); // Original Phone

                db.insert("messenger_user", null, values);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts every contact inside one transaction. If an SQLException escapes the loop,
     * `setTransactionSuccessful` is skipped and `endTransaction` rolls back all rows from this
     * call. `user_id` is left to autoincrement, and the invite status takes its default.
     */
    public void onPhoneContacts(String tableName, ArrayList<ContactBean> contactPhoneBeans) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            for (ContactBean contactBean : contactPhoneBeans) {

                // Strip whitespace and dashes from the number
                String numberORG = contactBean.getMobile();
                if(numberORG!=null) {

                    // Only spaces and dashes are removed, so "050 123-45 67" is stored as
                    // "0501234567". Plus signs and parentheses are kept, and a null number is
                    // stored as NULL.
                    if (numberORG.length() > 0) {
                        numberORG = numberORG.replaceAll("\\s", "").replaceAll("-", "");
                    }
                }
                ContentValues values = new ContentValues();
                values.put("name", contactBean.getName());
                values.put("mobile", numberORG);

                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all rows. Under AUTOINCREMENT, SQLite does not reuse old ids, so rows inserted
     * afterwards get higher `user_id` values.
     */
    public void Delete_TableContent(String tableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Counts by running the full SELECT and asking the cursor for its row count. It returns 0 for
     * an empty table.
     */
    public int getTableContentCount(String tableName) {

        String countQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads `user_id`, `name`, `mobile` and `original_mobile`, so only `messenger_user` and
     * `TablePrayerMecca` have every column it needs. An empty table yields an empty list.
     */
    public ArrayList<ServerContactBean> getAllFriendsAndUsersContacts(String tableName) {
        ArrayList<ServerContactBean> contactList = new ArrayList<ServerContactBean>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + tableName + " order by name";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ServerContactBean contactBean = new ServerContactBean();
                contactBean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                contactBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                contactBean.setOriginalNumber(cursor.getString(cursor.getColumnIndex("original_mobile")));
                contactList.add(contactBean);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactList;
    }

    /**
     * Inner join: a phone row appears only if the same stripped number is also in `contacts_live`.
     * Rows are dropped when the number equals some messenger user's `original_mobile`. GROUP BY
     * collapses duplicate numbers into one row, whose other values SQLite takes from one row of
     * the group. For example, two `contacts` rows with "0501" and a live row "0501" named C give
     * one bean named C.
     */
    public ArrayList<ContactPhoneBean> getAllPhoneUsersContacts() {
        ArrayList<ContactPhoneBean> contactList = new ArrayList<ContactPhoneBean>();
        // Phone contacts that are not yet messenger users, named as in the live contacts
        String selectQuery = "SELECT  c.*,l.name as showname FROM contacts as c" +
                " INNER JOIN contacts_live as l" +
                " ON l.mobile = c.mobile" +
                " where c.mobile NOT IN (SELECT original_mobile FROM messenger_user)" +
                " GROUP BY c.mobile" +
                " order by c.name";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactPhoneBean contactBean = new ContactPhoneBean();
                // The id comes from `contacts`, so it is the value `updateInviteStatus` expects.
                contactBean.setUser_ID(cursor.getString(cursor.getColumnIndex("user_id")));
                contactBean.setName(cursor.getString(cursor.getColumnIndex("showname")));
                contactBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                contactBean.setInviteStatus(cursor.getString(cursor.getColumnIndex("user_invite_status")));
                contactList.add(contactBean);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return contactList;
    }


    /**
     * Fills name, number and invite status but not the id, so it suits `contacts` and
     * `contacts_live`, the tables with `user_invite_status`.
     */
    public ArrayList<ContactPhoneBean> getAllContacts(String tableName) {
        ArrayList<ContactPhoneBean> contactList = new ArrayList<ContactPhoneBean>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + tableName + " order by name";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactPhoneBean contactBean = new ContactPhoneBean();
                contactBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                contactBean.setInviteStatus(cursor.getString(cursor.getColumnIndex("user_invite_status")));
                contactList.add(contactBean);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactList;
    }


    // Getting All Contacts
    public ArrayList<ContactBean> getContacts(String tableName) {
        ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactBean contactBean = new ContactBean();
                contactBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                contactList.add(contactBean);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactList;
    }

    // Getting live contacts missing from the contacts table
    public ArrayList<ContactBean> getContactsNew() {

        ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
        String selectQuery = "SELECT  * FROM contacts_live WHERE mobile NOT IN (SELECT mobile FROM contacts WHERE mobile IS NOT NULL)";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactBean contactBean = new ContactBean();
                contactBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                contactList.add(contactBean);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactList;
    }

    // Getting stored contacts missing from the live contacts table
    public ArrayList<ContactBean> getContactsNewReverse() {
        ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
        String selectQuery = "SELECT  * FROM contacts WHERE mobile NOT IN (SELECT mobile FROM contacts_live WHERE mobile IS NOT NULL)";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactBean contactBean = new ContactBean();
                contactBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                contactList.add(contactBean);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactList;
    }


    /**
     * Each number is deleted with its own statement, by exact match. It therefore only hits rows
     * stored in the same stripped form `onPhoneContacts` writes, and all rows sharing that number
     * go at once.
     */
    public void Delete_TableContentRow(String tableName, ArrayList<ContactBean> conArrayList) {
        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < conArrayList.size(); i++) {
            String mobile = conArrayList.get(i).getMobile();
            // Skipped because binding a null argument is rejected, and `mobile = NULL` would match
            // no row anyway.
            if (mobile == null) {
                continue;
            }
            String where = "mobile = ?";
            db.delete(tableName, where, new String[]{mobile});
        }
    }


    /**
     * Returns the number of rows deleted. That is 0 when no row has the id or when the delete
     * throws.
     */
    public int DeleteFriendsDetail(String tableName, String userID) {
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = "user_id = ?";
            count = db.delete(tableName, where, new String[]{userID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Filters on `sec_User`, so the table passed must be `Chat_history`. It returns 0 on no match
     * or on an error.
     */
    public int DeleteFriendsChat(String tableName, String userID) {
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = "sec_User = ?";
            count = db.delete(tableName, where, new String[]{userID});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts that user's chat rows whose status is 1. Once `updateNewMsgStatus` writes an empty
     * string to these rows, they no longer match and the count drops to 0.
     */
    public int newMessageCount(String tableName, String userID) {
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            String selectQuery = "SELECT msg_status_type FROM Chat_history WHERE sec_User=? AND msg_status_type=1";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userID});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    count = cursor.getCount();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Checks `TablePrayerMecca` first, so calling this again for the same id adds nothing. Errors
     * are only logged.
     */
    public void insertFriendsList(String userID, String userNumber) {
        try {
            if (!CheckIsDataAlreadyInDBorNot("TablePrayerMecca", "user_id", userID)) {
                getFriendsValue(userID, userNumber);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the matching `messenger_user` row, of which there is at most one because `user_id` is
     * unique, into `TablePrayerMecca`. If no row matches, it inserts a row holding only the id and
     * the given number, with an empty name and original number.
     */
    public void getFriendsValue(String userId, String userNumber) {

        try {
            String selectQuery = "SELECT  * FROM messenger_user where user_id=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    String friendsId = cursor.getString(cursor.getColumnIndex("user_id"));
                    String frindsName = cursor.getString(cursor.getColumnIndex("name"));
                    String FriendsMobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    String friendsORGMobile = cursor.getString(cursor.getColumnIndex("original_mobile"));

                    // copy the messenger user into the friends table
                    ContentValues values = new ContentValues();
                    values.put("user_id", friendsId); // User ID
                    values.put("name", frindsName); // Contact Name
                    values.put("mobile", FriendsMobile); // Contact Phone
                    values.put("original_mobile", friendsORGMobile); // Original Phone
                    db.insert("TablePrayerMecca", null, values);
                }
            } else {
                // unknown user: store only the id and number
                ContentValues values = new ContentValues();
                values.put("user_id", userId); // User ID
                values.put("name", ""); // Contact Name
                values.put("mobile", userNumber); // Contact Phone
                values.put("original_mobile", ""); // Original Phone
                db.insert("TablePrayerMecca", null, values);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table and column are concatenated into the SQL while the value is bound. It returns true
     * when at least one row matches.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String TableName,
                                               String dbfield, String fieldValue) {

        SQLiteDatabase sqldb = this.getReadableDatabase();
        String Query = "Select * from " + TableName + " where " + dbfield
                + " = ?";
        Cursor cursor = sqldb.rawQuery(Query, new String[]{fieldValue});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }


    /**
     * Returns the first row's name, or "" when no row matches or the query fails. A NULL stored
     * name comes back as null.
     */
    public String getFriendsNameByID(String tableName, String userId) {
        String frindsName = "";
        try {
            String selectQuery = "SELECT name FROM " + tableName + " where user_id=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});

            if (cursor.moveToFirst()) {

                frindsName = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frindsName;
    }


    /**
     * The leading % makes this a suffix match, so "0501234567" finds a stored "00501234567". When
     * several rows match, which one comes first is not fixed. Any % or _ in the argument also act
     * as wildcards.
     */
    public String getFriendsNameByNumber(String tableName, String number) {
        String frindsName = "";
        try {
            String selectQuery = "SELECT name FROM " + tableName + " where mobile LIKE ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + number});

            if (cursor.moveToFirst()) {

                frindsName = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frindsName;
    }

    /**
     * Matches the number anywhere in the stored value, which is looser than
     * `getFriendsNameByNumber`. For example, "123" matches "0501234567". It returns "" when
     * nothing matches.
     */
    public String getFriendsRowID(String tableName, String number) {
        String friendsRowID = "";
        try {
            String selectQuery = "SELECT user_id FROM " + tableName + " where mobile LIKE ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + number + "%"});

            if (cursor.moveToFirst()) {
                friendsRowID = cursor.getString(cursor.getColumnIndex("user_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return friendsRowID;
    }

    /**
     * Returns the stored, stripped number for the id, or "" when absent or on error.
     */
    public String getFriendsNumber(String tableName, String userId) {
        String frindsNumber = "";
        try {
            String selectQuery = "SELECT mobile FROM " + tableName + " where user_id=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});

            if (cursor.moveToFirst()) {

                frindsNumber = cursor.getString(cursor.getColumnIndex("mobile"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frindsNumber;
    }


    /**
     * `original_mobile` exists only in `messenger_user` and `TablePrayerMecca`. Other tables make
     * the query fail, and the method then returns "".
     */
    public String getFriendsORGNumber(String tableName, String userId) {
        String frindsNumber = "";
        try {
            String selectQuery = "SELECT original_mobile FROM " + tableName + " where user_id=?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userId)});

            if (cursor.moveToFirst()) {

                frindsNumber = cursor.getString(cursor.getColumnIndex("original_mobile"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frindsNumber;
    }


    /**
     * Targets `contacts` only, by the id that `getAllPhoneUsersContacts` returns. The text column
     * stores the value as '1'.
     */
    public void updateInviteStatus(String rowID) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_invite_status", 1);

        database.update("contacts", values,
                "user_id=?", new String[]{rowID});
    }

    /**
     * Clears the status on every chat row of that user at once, so all of that user's messages
     * stop counting as new.
     */
    public void updateNewMsgStatus(String userId) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("msg_status_type", "");
        database.update("Chat_history", values,
                "sec_User=?", new String[]{userId});
    }


}
