/*
 * Defines column and table names and the CREATE TABLE statements for the SQLite database
 * "zenrirel" at version 1. Most statements are built by joining the field constants, so renaming a
 * constant changes the schema it creates. The chat table statement spells out its column names
 * directly, which match the chat field constants by value.
 */
package com.zenrirel.database;

public class DatabaseVariables {
    public static final String FIELD_USER_NAME = "name";
    public static final String FIELD_USER_ORG_MOBILE = "original_mobile";
    public static final String FIELD_USER_MOBILE = "mobile";
    public static final String FIELD_USER_INVITE_STATUS = "user_invite_status";
    public static final String FIELD_MESSENGER_STATUS = "messenger_status";
    // data table
    public static final String Time = "time";
    public static final String Msg_TO = "jid";
    public static final String Msg_From = "message_from";
    /**
     * Same value as FIELD_USER_NAME, so both refer to one column name.
     */
    public static final String UserName = "name";
    public static final String UserName2 = "sec_User";
    public static final String Message = "message";
    public static final String MSG_STATUS = "msg_status";
    public static final String MSG_STATUS_TYPE = "msg_status_type";
    public static final String MSG_TYPE = "msg_type";
    //Contact list table
    public static final String FIELD_USER_ID = "user_id";
    /**
     * Rows get their own autoincrement _id, while user_id must be present and unique, so inserting
     * an existing user_id fails.
     */
    protected static final String CREATE_TABLE_MESSENGER_USER = "create table messenger_user("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_USER_ID + " Integer not null unique,"
            + FIELD_USER_NAME + " text," + FIELD_USER_ORG_MOBILE + " text," + FIELD_USER_MOBILE + " text)";
    /**
     * The friends list is stored under this table name, and user_id is its primary key.
     */
    public static final String TABLE_FRIENDS_LIST = "TablePrayerMecca";
    protected static final String CREATE_TABLE_FriendsList = "create table " + TABLE_FRIENDS_LIST
            + "(" + FIELD_USER_ID + " Integer primary key not null ," + FIELD_USER_NAME + " text," + FIELD_USER_MOBILE + " text," +
            FIELD_USER_ORG_MOBILE + " text)";
    /**
     * contacts and contacts_live have identical columns; invite status is text that defaults to
     * '0' when an insert leaves it out.
     */
    protected static final String CREATE_TABLE_Contacts = "create table contacts(" + FIELD_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FIELD_USER_NAME + " text," + FIELD_USER_MOBILE + " text," + FIELD_USER_INVITE_STATUS + " text default '0')";
    protected static final String CREATE_TABLE_CONTACT_LIVE = "create table contacts_live(" + FIELD_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FIELD_USER_NAME + " text," + FIELD_USER_MOBILE + " text," + FIELD_USER_INVITE_STATUS + " text default '0')";
    public static final String TABLE_MESSENGER_USER = "messenger_user";
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_CONTACTS_LIVE = "contacts_live";
    // Database Table
    public static final String TABLE_CHAT = "Chat_history";
    public static final String ID = "_id";
    // Database info
    protected static final String DATABASE_NAME = "zenrirel";
    protected static final int DATABASE_VERSION = 1;
    /**
     * Not final, unlike the other statements, and its columns are written as literals; they line
     * up with Msg_TO "jid", Msg_From "message_from", Time "time" and the other chat constants.
     */
    protected static String CREATE_TABLE_CHAT = "create table Chat_history ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "jid text not null, "
            + "name text, " + "sec_User text, " + "message text, " + "message_from text, "
            + "msg_type text, " + "msg_status text, " + "msg_status_type text, " + "time text);";
}
