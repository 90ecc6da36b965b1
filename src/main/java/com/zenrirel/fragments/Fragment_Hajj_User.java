/*
 * Lists users from the local messenger_user table, with a search filter, and opens ChatRoom for a
 * tapped user. On first display the local table is used if it has rows. Otherwise, when a
 * connection is available, a ContactsAsycTask fetches the users, and the refresh button starts
 * another such task. The task reports back through updateListUI, which checks the table again and
 * either rebuilds the list or hides it. The list is hidden whenever the table yields no rows.
 */
package com.zenrirel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrirel.Asynctask.ContactsAsycTask;
import com.zenrirel.R;
import com.zenrirel.adapter.ContactListAdapter;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.chat.ChatRoom;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CheckInternetConnection;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.CustomDialog;

import java.util.ArrayList;

/**
 * Implements ContactsAsycTask.UpdateListContents so that fetch tasks can call updateListUI when
 * they report back.
 */
public class Fragment_Hajj_User extends Fragment implements ContactsAsycTask.UpdateListContents {
    AppSharedPreferences sharedPreferences;
    FragmentManager fragmentManager;
    FrameLayout frameLayout;
    ContactListAdapter contactAdapter;
    ListView listView;
    TextView txt_MSg;
    MyDatabase database;
    ImageButton btn_Refresh;
    ContactsAsycTask contactsAsycTask;
    private EditText etxt_Search_Friends;
    ArrayList<ServerContactBean> serverContactBeans;
    /**
     * Created only when an activity is attached; updateListUI checks it for null before showing a
     * dialog.
     */
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = AppSharedPreferences.getInstance();
        database = MyDatabase.getInstance(getActivity());
    }

    public static Fragment_Hajj_User instance(FragmentManager fragmentManager, FrameLayout frameLayout) {
        Fragment_Hajj_User hajjUserFragment = new Fragment_Hajj_User();
        hajjUserFragment.fragmentManager = fragmentManager;
        hajjUserFragment.frameLayout = frameLayout;
        return hajjUserFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hajj_users, container, false);
        listView = (ListView) view.findViewById(R.id.list_Hajj_Users);
        etxt_Search_Friends = (EditText) view.findViewById(R.id.etxt_Search_Friends);
        btn_Refresh = (ImageButton) view.findViewById(R.id.btn_Refresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if( getActivity() != null ) {
            customDialog = new CustomDialog( getActivity(), getActivity() );
        }

        // The network is contacted on start only when the local table is empty; otherwise stored
        // rows are shown straight away.
        if (database.getTableContentCount("messenger_user") > 0) {
            showListContents();
        } else {

            CheckInternetConnection checkInternet = new CheckInternetConnection(getActivity());
            if (checkInternet.isConnectingToInternet()) {
                // The start-up fetch passes false as its last argument, while the refresh button
                // passes true.
                contactsAsycTask = new ContactsAsycTask(getActivity(), getActivity(), this, false);
                contactsAsycTask.execute();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.txt_check_your_interner_connection), Toast.LENGTH_SHORT).show();

        }


        etxt_Search_Friends.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once users have been loaded
                if (contactAdapter != null) {
                    // Filtering goes through the adapter's Filter, which runs on the whole current
                    // text; before the first load there is no adapter and typing has no effect.
                    contactAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each refresh rechecks connectivity; when offline only a toast is shown.
                CheckInternetConnection checkInternet = new CheckInternetConnection(getActivity());
                if (checkInternet.isConnectingToInternet()) {
                    contactsAsycTask = new ContactsAsycTask(getActivity(), getActivity(), Fragment_Hajj_User.this, true);
                    contactsAsycTask.execute();
                }

                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_check_your_interner_connection), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Display list contents from local database
     */
    private void showListContents() {
        // Reads the "messenger_user" table; Fragment_FriendsList calls the same method with a
        // different table name.
        serverContactBeans = database.getAllFriendsAndUsersContacts("messenger_user");
        if (serverContactBeans != null && serverContactBeans.size() > 0) {
            contactAdapter = new ContactListAdapter(getActivity(), R.layout.contact_list_row, serverContactBeans);
            listView.setAdapter(contactAdapter);
            // Made visible again because an earlier empty result may have set the list to GONE.
            listView.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                    // The tapped user's id and mobile are written to shared preferences, then
                    // ChatRoom is started.
                    String friendsId = serverContactBeans.get(position).getUserId();
                    String friendsNumber = serverContactBeans.get(position).getMobile();
                    sharedPreferences.saveFriendsId(getActivity(),friendsId);
                    sharedPreferences.saveFriendsMobileNumber(getActivity(), friendsNumber);
                    Intent intentChatRoom = new Intent(getActivity(), ChatRoom.class);
                    startActivity(intentChatRoom);
                }
            });
        } else
            listView.setVisibility(View.GONE);

    }

    @Override
    public void updateListUI(String userState) {
        // An unauthorised status shows the dialog, but the table check below still runs.
        if( userState != null && userState.equals( Constants.API_STATUS_UN_AUTHORISE ) ) {
            if( customDialog != null ) {
                customDialog.showUnAuthrisationDialog();
            }
        }
        // The table's row count decides what is shown, whatever status the task reported.
        if (database.getTableContentCount("messenger_user") > 0) {
            showListContents();
        } else {
            // An empty table hides the list even if rows were shown before.
            listView.setVisibility(View.GONE);
            // txt_MSg is never bound to a view
            if (txt_MSg != null) {
                txt_MSg.setVisibility(View.VISIBLE);
            }
        }

    }


}
