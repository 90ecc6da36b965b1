/*
 * Shows the phone contacts stored in the local database as a searchable list. The refresh button
 * runs a SaveContacts task when a connection is available, and tapping a contact not yet invited
 * starts an InviteContacts task for its cleaned-up number. Every view of the data goes through
 * showListPhoneContents, which rebuilds the adapter from the database. It is called when the
 * activity is created and again from the updatePhoneContacts and inviteFriend callbacks that those
 * tasks are given. The search box filters through the current adapter, so it has no effect until a
 * non-empty list has been loaded.
 */
package com.zenrirel.fragments;

import android.app.Activity;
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

import com.zenrirel.Asynctask.InviteContacts;
import com.zenrirel.Asynctask.SaveContacts;
import com.zenrirel.R;
import com.zenrirel.adapter.ContactListAdapter;
import com.zenrirel.adapter.PhoneContactListAdapter;
import com.zenrirel.bean.ContactBean;
import com.zenrirel.bean.ContactPhoneBean;
import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.CheckInternetConnection;
import com.zenrirel.utils.Constants;
import com.zenrirel.utils.CustomDialog;

import java.util.ArrayList;

/**
 * Implements the callback interfaces of both background tasks so that each can hand control back
 * here to reload the list.
 */
public class Fragment_Contacts extends Fragment implements SaveContacts.UpdatePhoneList, InviteContacts.inviteFriends {
    AppSharedPreferences sharedPreferences;
    FragmentManager fragmentManager;
    FrameLayout frameLayout;
    ContactListAdapter contactAdapter;
    PhoneContactListAdapter phonecontactAdapter;
    ListView list_PhoneContacts;
    TextView txt_MSg;
    MyDatabase database;
    ImageButton btn_Refresh;
    SaveContacts saveContacts;
    EditText etxt_Search_Contact;
    ArrayList<ContactBean> arrayContactBean;
    /**
     * Holds the rows last read by showListPhoneContents; the adapter is built over this list.
     */
    ArrayList<ContactPhoneBean> contactPhoneBean;
    /**
     * Created only when an activity is attached, so inviteFriend checks it for null before showing
     * a dialog.
     */
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = AppSharedPreferences.getInstance();
        // onCreate runs before onActivityCreated, so database is already set when
        // onActivityCreated queries it.
        database = MyDatabase.getInstance(getActivity());
    }

    /**
     * fragmentManager and frameLayout are plain fields set only here, so an instance created any
     * other way has them null.
     */
    public static Fragment_Contacts instance(FragmentManager fragmentManager, FrameLayout frameLayout) {
        Fragment_Contacts contactsFragment = new Fragment_Contacts();
        contactsFragment.fragmentManager = fragmentManager;
        contactsFragment.frameLayout = frameLayout;
        return contactsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactlist, container, false);
        list_PhoneContacts = (ListView) view.findViewById(R.id.list_Phone_Contact_List);
        btn_Refresh = (ImageButton) view.findViewById(R.id.btn_Refresh);
        etxt_Search_Contact = (EditText) view.findViewById(R.id.etxt_Search_Contact);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the list from the database before the dialog and listeners are set up.
        showListPhoneContents();

        if( getActivity() != null ) {
            customDialog = new CustomDialog( getActivity(), getActivity() );
        }

        if (database.getTableContentCount("contacts") > 0) {
            showListPhoneContents();
        }

        btn_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked on every click; when offline only a toast is shown and
                // no task starts.
                CheckInternetConnection checkInternet = new CheckInternetConnection(getActivity());
                if (checkInternet.isConnectingToInternet()) {
                    // This fragment is passed to the task; its updatePhoneContacts method reloads
                    // the list from the database.
                    saveContacts = new SaveContacts(getActivity(), Fragment_Contacts.this, true);
                    saveContacts.execute();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.txt_check_your_interner_connection), Toast.LENGTH_SHORT).show();

            }
        });

        etxt_Search_Contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once phone contacts have been loaded
                if (phonecontactAdapter != null) {
                    // The whole current text is passed on each change, so deleting characters
                    // widens the match again.
                    phonecontactAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        list_PhoneContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                // Reading the item through the adapter, not contactPhoneBean, ties position to the
                // rows the adapter is showing, which may be filtered.
                ContactPhoneBean contactBean = (ContactPhoneBean) l.getAdapter().getItem(position);

                String friendsPhone = contactBean.getMobile();
                String inviteStatus = contactBean.getInviteStatus();
                // Only a non-null status other than "1" leads to an invite; a contact with status
                // "1" or with no status does nothing on tap.
                if (inviteStatus != null && !inviteStatus.equals("1")) {

                    if (friendsPhone != null && friendsPhone.length() > 0) {
                        // Hyphens and whitespace are removed, e.g. "012-345 678" becomes
                        // "012345678".
                        friendsPhone = friendsPhone.replaceAll("-", "").replaceAll("\\s", "");
                    }
                    String rowId = contactBean.getUser_ID();
                    // Checked again because stripping can leave nothing, e.g. "- -" becomes "",
                    // and then no task is started.
                    if (friendsPhone != null && friendsPhone.length() > 0) {
                        // The contact's user id is passed on as the row id, alongside the cleaned
                        // number and this fragment as the inviteFriends callback.
                        InviteContacts inviteContacts = new InviteContacts(getActivity(), getActivity(), friendsPhone, Fragment_Contacts.this, rowId);
                        inviteContacts.execute();
                    }
                }

            }
        });
    }

   /**
    * A null or empty query result leaves the previous adapter in place, so the list keeps its old
    * rows and the search box still filters them.
    */
   private void showListPhoneContents() {
        contactPhoneBean = database.getAllPhoneUsersContacts();
        if (contactPhoneBean != null && contactPhoneBean.size() > 0) {
            phonecontactAdapter = new PhoneContactListAdapter(getActivity(), R.layout.phone_contact_list_row, contactPhoneBean);
            list_PhoneContacts.setAdapter(phonecontactAdapter);
        }
    }

    @Override
    public void inviteFriend(String userState) {
        // An unauthorised status shows the dialog, but the list is still reloaded below in every
        // case.
        if( userState != null && userState.equals( Constants.API_STATUS_UN_AUTHORISE ) ) {
            if( customDialog != null ) {
                customDialog.showUnAuthrisationDialog();
            }
        }
        showListPhoneContents();
    }

    @Override
    public void updatePhoneContacts() {
        // Reloads the list from the database, the same way inviteFriend does after an invite.
        showListPhoneContents();
    }
}
