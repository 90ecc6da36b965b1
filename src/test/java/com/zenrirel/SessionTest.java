/*
 * Checks what the chat room does when the server rejects its access token. send opens ChatRoom for
 * friend 102 and returns the stored msg_status of the text. loginWithExpiredToken logs in while
 * the server's token lifetime is 0, so the next authorised call is answered with 5012. The tests
 * cover a refresh that succeeds, a refused refresh that falls back to a new login, and an unknown
 * token that leads to the unauthorised dialog.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import com.zenrirel.chat.ChatRoom;
import com.zenrirel.chat.HujjMSgProvider;
import com.zenrirel.database.MyDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Expired and refused sessions. */
public class SessionTest extends AppTestBase {

    /**
     * Kept in a field so the last test can ask which activity the chat room started next.
     */
    private ChatRoom room;

    /** Sends a text to Omar through the chat room and returns its stored status. */
    private String send(String text) throws Exception {
        prefs.saveFriendsId(context, "102");
        prefs.saveFriendsMobileNumber(context, "966-5023456");
        room = open(ChatRoom.class, null);
        ((EditText) room.findViewById(R.id.etxt_MsgBox)).setText(text);
        room.findViewById(R.id.btn_Msg_Send).performClick();
        idle();
        // The row is found by its text, so each test sends a text that no other row holds.
        Cursor c = context.getContentResolver().query(HujjMSgProvider.CONTENT_URI, null, "message=?", new String[]{text}, null);
        c.moveToFirst();
        String status = c.getString(c.getColumnIndex("msg_status"));
        c.close();
        return status;
    }

    private void loginWithExpiredToken() throws Exception {
        long lifetime = server.tokenLifetimeMillis;
        // With a lifetime of 0, expiresAt equals the time the token was issued, so the server's
        // check currentTimeMillis >= expiresAt rejects every later call.
        server.tokenLifetimeMillis = 0;
        loginAs("101");
        server.tokenLifetimeMillis = lifetime;
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheMessageSentOnceMore() throws Exception {
        loginWithExpiredToken();
        String expired = prefs.getToken(context);
        assertEquals("1", send("after refresh"));
        assertTrue(!prefs.getToken(context).equals(expired));
        assertEquals("after refresh", server.messages.get(server.messages.size() - 1).getString("text"));
    }

    @Test
    public void aRefusedRefreshLogsInAgain() throws Exception {
        loginWithExpiredToken();
        // The server knows no refresh token called "refused" and answers 5012, so the app must log
        // in again to get new tokens.
        prefs.saveRefreshToken(context, "refused");
        assertEquals("1", send("after login"));
        assertTrue(!prefs.getRefreshToken(context).equals("refused"));
    }

    @Test
    public void anUnknownTokenShowsTheUnauthorisedDialogWhoseYesClearsTheSession() throws Exception {
        loginAs("101");
        prefs.saveToken(context, "unknown");
        send("never sent");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Login.class.getName(), nextStarted(room).getComponent().getClassName());
        assertEquals("", prefs.getToken(context));
        assertEquals("", prefs.getUserID(context));
        assertTrue(!prefs.getISOTPVerify(context) && prefs.getISVerify(context));
        assertEquals(0, MyDatabase.getInstance(context).getTableContentCount("Chat_history"));
    }
}
