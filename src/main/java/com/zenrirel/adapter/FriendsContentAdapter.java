/*
 * Binds cursor rows of friends into list rows that show the friend's number, a name looked up by
 * that number in the "contacts_live" table, and the row's msg_status_type value. newView inflates
 * the layout id given to the constructor, and bindView fills it for each cursor position, querying
 * MyDatabase once per bound row.
 */
package com.zenrirel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenrirel.R;
import com.zenrirel.database.MyDatabase;

public class FriendsContentAdapter extends SimpleCursorAdapter {
    private Context mContext;
    private int layout;
    private Cursor c;
    private LayoutInflater inflater;
    private MyDatabase database;

    public FriendsContentAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.layout = layout;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.c = c;
        database = MyDatabase.getInstance(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so the list does not supply layout params for the row's
        // root view.
        return inflater.inflate(layout, null);
    }

    @Override
    public void bindView(View view, Context mcontext, Cursor cursor) {
        TextView FriendsName = (TextView) view.findViewById(R.id.txt_CONTACT_NAME);
        TextView txt_Number = (TextView) view.findViewById(R.id.txt_CONTACT_NUMBER);
        TextView txtCounter = (TextView) view.findViewById(R.id.txt_Msg_Counter);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relative_RoW_List);

        cursor.getString(cursor.getColumnIndex("user_id"));
        String FriendsNumber = cursor.getString(cursor.getColumnIndex("mobile"));
        // msg_status_type is shown as it is stored, with no conversion.
        String msgCounter = cursor.getString(cursor.getColumnIndex("msg_status_type"));

        String friendsName = getFriendsName(FriendsNumber) ;

        txt_Number.setText(""+FriendsNumber);
        FriendsName.setText(""+friendsName);
        txtCounter.setText(""+msgCounter);
    }

    /**
     * Looks up the part after the first '-' in "contacts_live"; "a-b" and "a-b-c" both give "b",
     * and a number without '-' is looked up whole. Returns "" for a null or empty number, or when
     * nothing matches.
     */
    private String getFriendsName(String friendsNumber){
        String f_mobile = "";
        String msg = "";
        // contains("-") guards the index: without a '-' split gives one element, so index 0 is
        // used.
        if(friendsNumber !=null && friendsNumber.length()>0) f_mobile = friendsNumber.split("-")[friendsNumber.contains("-") ? 1 : 0];
        if(f_mobile !=null && f_mobile.length()>0) {
            String result = database.getFriendsNameByNumber("contacts_live", f_mobile);
            if(result !=null && result.length()>0) msg = result;
        }
        return msg;
    }
}
