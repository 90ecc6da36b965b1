/*
 * Tests the three ChatList tabs: messenger users the server finds among the phone contacts, phone
 * contacts who are not users and can be invited, and the friends list. Each test logs in as 101
 * with Omar and Zed in the phone book. tab opens ChatList on first use, clicks a tab button and
 * returns that tab's ListView, and row renders one row through the adapter to read a text view.
 * Searches filter in the background, so tests poll the adapter count.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrirel.Asynctask.SaveContacts;
import com.zenrirel.bean.ServerContactBean;
import com.zenrirel.chat.ChatRoom;
import com.zenrirel.database.MyDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TabsTest extends AppTestBase {

    private ChatList chatList;

    @Before
    public void signIn() throws Exception {
        loginAs("101");
        // Omar's number matches user 102's 966-5023456 once reduced to digits. Zed's number
        // matches no user, which the contact tests rely on.
        phoneContact("Omar", "+966 502-3456");
        phoneContact("Zed", "0555 000 11");
    }

    /**
     * ChatList is created once per test, so later tab switches act on the same activity and the
     * same views.
     */
    private ListView tab(int button, int list) throws Exception {
        if (chatList == null) {
            chatList = open(ChatList.class, null);
        }
        chatList.findViewById(button).performClick();
        idle();
        return (ListView) chatList.findViewById(list);
    }

    private static String row(ListView list, int position, int text) {
        // Passing a null convertView makes the adapter build a fresh row, so the text can be read
        // even if the ListView never laid the row out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(text)).getText().toString();
    }

    @Test
    public void messengerUsersAreDownloadedSearchedAndOpened() throws Exception {
        ListView users = tab(R.id.btn_Hajj_User, R.id.list_Hajj_Users);
        // Only Omar is listed: the server leaves out unmatched numbers and the caller's own
        // number.
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("Omar", row(users, 0, R.id.txt_CONTACT_NAME));
        assertEquals("966-5023456", row(users, 0, R.id.txt_CONTACT_NUMBER));

        // The server accepts the 00 prefix in "00966 503 4567", so the refresh adds Fatima as a
        // second user.
        phoneContact("Fatima", "00966 503 4567");
        chatList.findViewById(R.id.btn_Refresh).performClick();
        idle();
        assertEquals(2, users.getAdapter().getCount());

        ((EditText) chatList.findViewById(R.id.etxt_Search_Friends)).setText("fat");
        // The search filters in the background, so the test polls until the adapter shows the
        // single match.
        waitFor(() -> users.getAdapter().getCount() == 1);
        assertEquals("Fatima", row(users, 0, R.id.txt_CONTACT_NAME));
        // Clicking the row starts ChatRoom and saves Fatima's user id 103 and her number as the
        // current friend.
        users.performItemClick(null, 0, 0);
        assertEquals(ChatRoom.class.getName(), nextStarted(chatList).getComponent().getClassName());
        assertEquals("103", prefs.getFriendsId(context));
        assertEquals("966-5034567", prefs.getFriendsMobileNumber(context));
    }

    @Test
    public void withNoMatchingUserTheListIsHidden() throws Exception {
        // Only Zed is left, and the server answers a search with no matches with status 5111.
        PhoneContacts.rows.clear();
        phoneContact("Zed", "0555 000 11");
        ListView users = tab(R.id.btn_Hajj_User, R.id.list_Hajj_Users);
        assertEquals(View.GONE, users.getVisibility());
        // An empty answer hides the list and stores no messenger_user rows.
        assertEquals(0, MyDatabase.getInstance(context).getTableContentCount("messenger_user"));

        // A later refresh, with an access token that has expired meanwhile, finds Omar.
        phoneContact("Omar", "+966 502-3456");
        long lifetime = server.tokenLifetimeMillis;
        // Logging in again with a lifetime of 0 gives a token that has already expired, so the
        // refresh must renew it before the search can succeed.
        server.tokenLifetimeMillis = 0;
        loginAs("101");
        server.tokenLifetimeMillis = lifetime;
        chatList.findViewById(R.id.btn_Refresh).performClick();
        idle();
        assertEquals(View.VISIBLE, users.getVisibility());
        assertEquals("Omar", row(users, 0, R.id.txt_CONTACT_NAME));
    }

    @Test
    public void phoneContactsThatAreNoUsersAreInvitedOnce() throws Exception {
        // The users tab is opened first. The contacts tab then lists only Zed, the contact who
        // matched no user.
        tab(R.id.btn_Hajj_User, R.id.list_Hajj_Users);
        ListView contacts = tab(R.id.btn_Contact_List, R.id.list_Phone_Contact_List);
        chatList.findViewById(R.id.btn_Refresh).performClick();
        idle();
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Zed", row(contacts, 0, R.id.txt_CONTACT_NAME));
        assertEquals("Invite", row(contacts, 0, R.id.txt_CONTACT_Status));

        ((EditText) chatList.findViewById(R.id.etxt_Search_Contact)).setText("nobody");
        // A search with no match empties the list, and "ze" then brings Zed back, so the filter
        // also restores rows.
        waitFor(() -> contacts.getAdapter().getCount() == 0);
        ((EditText) chatList.findViewById(R.id.etxt_Search_Contact)).setText("ze");
        waitFor(() -> contacts.getAdapter().getCount() == 1);

        // Counting the invites first lets the test find the new one by index and prove that the
        // second click adds none.
        int invites = server.invites.size();
        contacts.performItemClick(null, 0, 0);
        idle();
        assertEquals(invites + 1, server.invites.size());
        // The invite carries Zed's number as digits only.
        assertEquals("055500011", server.invites.get(invites).getString("friendNumber"));
        assertEquals("Invite sent", row(contacts, 0, R.id.txt_CONTACT_Status));
        // Once the row reads "Invite sent", a second click sends nothing.
        contacts.performItemClick(null, 0, 0);
        idle();
        assertEquals(invites + 1, server.invites.size());
    }

    @Test
    public void friendsAreListedOpenedAndDeleted() throws Exception {
        // SaveContacts puts Omar and Zed into the contacts table, so friend rows can show their
        // names.
        new SaveContacts(context, null, false).execute();
        MyDatabase database = MyDatabase.getInstance(context);
        database.insertFriendsList("102", "966-5023456");
        database.insertFriendsList("103", "966-5034567");
        ListView friends = tab(R.id.btn_Friends_List, R.id.list_Friends_List);
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals("Omar", row(friends, 0, R.id.txt_CONTACT_NAME));
        assertEquals("966-5023456", row(friends, 0, R.id.txt_CONTACT_NUMBER));

        // Position 1 is friend 103, so clicking it saves 103 as the current friend.
        friends.performItemClick(null, 1, 0);
        assertEquals(ChatRoom.class.getName(), nextStarted(chatList).getComponent().getClassName());
        assertEquals("103", prefs.getFriendsId(context));

        // Deleting the first row removes 102 and leaves 103's row.
        deleteFirst(friends);
        assertEquals(1, friends.getAdapter().getCount());
        assertEquals("966-5034567", row(friends, 0, R.id.txt_CONTACT_NUMBER));
        assertEquals(View.VISIBLE, friends.getVisibility());

        // Friend 104 is added with Zed's number in local form, and its row shows the name Zed, so
        // friends are matched to contacts by number.
        database.insertFriendsList("104", "055500011");
        deleteFirst(friends);
        assertEquals("Zed", row(friends, 0, R.id.txt_CONTACT_NAME));
        deleteFirst(friends);
        // Deleting the last friend leaves the ListView with no items.
        assertEquals(0, friends.getCount());
    }

    /**
     * Calls the long-click listener directly and confirms with the dialog's positive button.
     * Calling idle lets the delete and the reload of the list take effect.
     */
    private static void deleteFirst(ListView friends) {
        friends.getOnItemLongClickListener().onItemLongClick(friends, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aNamelessRowLeavesTheSearchesWorking() throws Exception {
        ServerContactBean user = new ServerContactBean();
        user.setUserId("109");
        user.setOriginalNumber("0509999999");
        // User 109 is stored with no name. The search for "om" must run past that null name and
        // settle on an empty list.
        MyDatabase.getInstance(context).onInsertContacts(new ArrayList<>(Arrays.asList(user)));
        ListView users = tab(R.id.btn_Hajj_User, R.id.list_Hajj_Users);
        ((EditText) chatList.findViewById(R.id.etxt_Search_Friends)).setText("om");
        waitFor(() -> users.getAdapter().getCount() == 0);
        assertEquals(0, users.getAdapter().getCount());

        // A phone contact with no name is added before the contact search, and the search for "ze"
        // must still find Zed.
        phoneContact(null, "0555 111 22");
        ListView contacts = tab(R.id.btn_Contact_List, R.id.list_Phone_Contact_List);
        chatList.findViewById(R.id.btn_Refresh).performClick();
        idle();
        ((EditText) chatList.findViewById(R.id.etxt_Search_Contact)).setText("ze");
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        assertEquals("Zed", row(contacts, 0, R.id.txt_CONTACT_NAME));
    }
}
