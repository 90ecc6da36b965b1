/*
 * Lists friends read from the local database. Tapping a friend stores that friend's id and mobile
 * in shared preferences and opens ChatRoom. A long press opens a delete dialog whose deleteFriend
 * callback reloads the list. A second path loads rows from FriendListProvider through a
 * CursorLoader into a FriendsContentAdapter. The loader callbacks use the adapter field, which
 * only setMessage assigns, so setMessage must run before the loader delivers or resets.
 */
package com.zenrirel.fragments;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenrirel.Asynctask.SendMessageToFriend;
import com.zenrirel.R;
import com.zenrirel.adapter.FriendsContentAdapter;
import com.zenrirel.adapter.FriendsListAdapter;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.chat.ChatRoom;
import com.zenrirel.chat.FriendListProvider;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CustomDialog;

import java.util.ArrayList;

/**
 * Implements the framework LoaderManager callbacks, not the support library ones, which is why
 * setMessage uses the activity's loader manager.
 */
public class Fragment_FriendsList extends Fragment implements CustomDialog.onDeleteFriend , LoaderManager.LoaderCallbacks<Cursor> {
    AppSharedPreferences sharedPreferences;
    FragmentManager fragmentManager;
    FrameLayout frameLayout;
    FriendsListAdapter contactAdapter;
    ListView listViewFriendsList;
    private ImageButton btn_Contacts;
   ArrayList<ServerContactBean> serverContactBeans;
   MyDatabase database;
    SendMessageToFriend.updateListView updateListContents;
    /**
     * Table-qualified projection of six columns, used by the CursorLoader and the direct query,
     * and passed to the cursor adapter as its column list.
     */
    String[] columns = new String[]{
            "messenger_user._id", "messenger_user.user_id",
            "messenger_user.name", "messenger_user.mobile",
            "messenger_user.original_mobile", "Chat_history.sec_User" };
    FriendsContentAdapter adapter;
    int[] viewIds = new int[]{R.id.relative_RoW_List, R.id.txt_CONTACT_NAME, R.id.txt_CONTACT_NUMBER, R.id.txt_Msg_Counter};

    /**
     * Creates a new instance of this fragment
     *
     * @param fragmentManager reference FragmentManager class for managing fragments
     * @param frameLayout     FrameLayout reference
     * @return Fragment_FriendsList class
     */
    public static Fragment_FriendsList instance(FragmentManager fragmentManager, FrameLayout frameLayout) {
        Fragment_FriendsList friendsList = new Fragment_FriendsList();
        friendsList.fragmentManager = fragmentManager;
        friendsList.frameLayout = frameLayout;
        return friendsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = AppSharedPreferences.getInstance();
        // Both singletons are fetched once per fragment; the database is needed by
        // showListContents as soon as the activity is created.
        database = MyDatabase.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friendslist, container, false);
        listViewFriendsList = (ListView) view.findViewById(R.id.list_Friends_List);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs before super.onActivityCreated; listViewFriendsList is already bound because
        // onCreateView precedes this callback.
        showListContents(database);
        super.onActivityCreated(savedInstanceState);
    }

    private void showListContents( MyDatabase database ) {
        // Uses the same query method as Fragment_Hajj_User, but names the table "TablePrayerMecca"
        // instead of "messenger_user".
        serverContactBeans  = database.getAllFriendsAndUsersContacts("TablePrayerMecca");

        if (serverContactBeans != null && serverContactBeans.size() > 0) {
            // The adapter and both listeners are set up only when rows exist; an empty result
            // leaves the ListView untouched.
            contactAdapter = new FriendsListAdapter(getActivity(), R.layout.contact_list_row, serverContactBeans);
            listViewFriendsList.setAdapter(contactAdapter);

            listViewFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                    // The field is read at click time, so after deleteFriend swaps in a new list,
                    // positions refer to that list and to the adapter built over it.
                    String friendsId = serverContactBeans.get(position).getUserId();
                    String friendsNumber = serverContactBeans.get(position).getMobile();
                    // The chosen friend reaches ChatRoom through shared preferences, not Intent
                    // extras; both values are written before the activity starts.
                    sharedPreferences.saveFriendsId(getActivity(), friendsId);
                    sharedPreferences.saveFriendsMobileNumber(getActivity(), friendsNumber);
                    Intent intentChatRoom = new Intent(getActivity(), ChatRoom.class);
                    startActivity(intentChatRoom);
                }
            });

            listViewFriendsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> l, View view, int position, long id) {
                    String friendsId = serverContactBeans.get(position).getUserId();
                    // A new dialog is made on each long press, with this fragment as the
                    // onDeleteFriend callback; returning true consumes the press so no click
                    // follows.
                    CustomDialog customDialog = new CustomDialog(getActivity(), getActivity());
                    customDialog.showDeleteFriendsDialog(friendsId, Fragment_FriendsList.this);
                    return true;
                }
            });
        }
    }

    /**
     * Clears the new-message status of a friend and reloads the list
     *
     * @param friendsUserId id of the friend
     */
    private void updateFriendList(String friendsUserId) {

        // The status is cleared before the reload, so the rebuilt rows already reflect it.
        database.updateNewMsgStatus(friendsUserId);

        serverContactBeans = database.getAllFriendsAndUsersContacts("TablePrayerMecca");
        if (serverContactBeans != null && serverContactBeans.size() > 0) {
            contactAdapter = new FriendsListAdapter(getActivity(), R.layout.contact_list_row, serverContactBeans);
            listViewFriendsList.setAdapter(contactAdapter);
        }
    }

    @Override
    public void deleteFriend() {
        // Called back by CustomDialog after a friend is deleted. The old list is emptied before
        // being replaced with a fresh query; when no friend is left, the emptied list is shown.
        if (serverContactBeans != null)
            serverContactBeans.clear();

        serverContactBeans = database.getAllFriendsAndUsersContacts("TablePrayerMecca");
        if (serverContactBeans != null && serverContactBeans.size() > 0) {
            contactAdapter = new FriendsListAdapter(getActivity(), R.layout.contact_list_row, serverContactBeans);
            listViewFriendsList.setAdapter(contactAdapter);
        } else if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }

    }

 @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

     // No selection, arguments or sort order are given, so the provider returns all rows in its
     // default order.
     return new CursorLoader( getActivity(), FriendListProvider.CONTENT_URI, columns,
             null, null, null );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
             // Relies on setMessage having assigned adapter; otherwise this throws a
             // NullPointerException.
             adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is detached when the loader resets, so the adapter no longer reads from a
        // cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    private void setMessage() {
        // The direct query gives the adapter an initial cursor, and the loader with id 0 later
        // swaps in its own through onLoadFinished.
        Cursor cur = getActivity().getContentResolver().query(FriendListProvider.CONTENT_URI, columns,
                null, null, null);
        // The activity's framework loader manager is used because this support fragment implements
        // the framework LoaderCallbacks.
        getActivity().getLoaderManager().initLoader( 0, null,  this );

        // A null target-view array and flags of 0 are passed alongside the cursor and columns.
        adapter = new FriendsContentAdapter(getActivity(), R.layout.contact_list_row, cur, columns, null, 0);

        listViewFriendsList.setAdapter(adapter);

    }

}
