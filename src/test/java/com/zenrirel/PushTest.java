/*
 * Exercises push handling by having the test act as the push service. It broadcasts the GCM
 * actions to the app, checks that GCMIntentService was asked to start, builds and starts that
 * service itself, and waits until it stops itself. Registration, chat messages, dropped messages
 * and the multiple-session logout are checked through the database, preferences, notifications and
 * the server's records. The logout case installs NoExit so that the app's attempt to end the
 * process throws instead of stopping the test JVM.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zenrirel.Asynctask.SaveContacts;
import com.zenrirel.chat.ChatRoom;
import com.zenrirel.chat.HujjMSgProvider;
import com.zenrirel.database.MyDatabase;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push registration and push messages. */
public class PushTest extends AppTestBase {

    /** The push service's part: a broadcast to the app, which its receiver hands to GCMIntentService. */
    private GCMIntentService push(String action, String extra, String value) {
        // setPackage keeps the broadcast inside this app, so only the app's own receivers can take
        // it.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(extra, value));
        idle();
        // Robolectric records started services instead of running them, so the intent is fetched
        // here, and the service is built and started by hand with startId 1.
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
    }

    /** A push message, handled to the end by the service's worker thread. */
    private void chatPush(String senderId, String text, String mobile) throws Exception {
        // The JSON is built by concatenating strings, so the text and numbers passed in must not
        // contain quotes or backslashes.
        GCMIntentService service = push("com.google.android.c2dm.intent.RECEIVE", "message", "{\"type\":\"push-message-chat\",\"body\":"
                + "{\"senderId\":\"" + senderId + "\",\"text\":\"" + text + "\",\"mobileNumber\":\"" + mobile + "\",\"textType\":\"text\"}}");
        // Polls until the service stops itself, which shows that its worker thread has finished
        // with the message.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Gives the notification posted under this id, or null if none was posted. Chat pushes use the
     * sender's id, as the lookups for 102 show, and the logout uses 0.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void chatListRegistersForPushAndTheServiceStoresANewId() throws Exception {
        loginAs("101");
        open(ChatList.class, null);
        idle();
        // Opening ChatList gets a push id and sends it to the server, which files it under user
        // 101.
        assertTrue(prefs.getGCMUpdate(context));
        assertEquals(prefs.getGCMID(context), server.pushIds.get("101"));

        // A REGISTRATION broadcast carrying registration_id replaces the stored push id with the
        // new one.
        GCMIntentService service = push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "new-push-id");
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("new-push-id", prefs.getGCMID(context));
    }

    @Test
    public void aChatPushIsStoredNotifiedAndOpensTheChat() throws Exception {
        loginAs("101");
        phoneContact("Omar", "0502 3456");
        // SaveContacts stores Omar's phone contact, so the notification for 102 can show the name
        // Omar instead of the number.
        new SaveContacts(context, null, false).execute();
        chatPush("102", "Salam", "966-5023456");
        // A message row keeps the local user in name and the other party in sec_User.
        Cursor c = context.getContentResolver().query(HujjMSgProvider.CONTENT_URI, null, "name=? And sec_User=?", new String[]{"101", "102"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Salam", c.getString(c.getColumnIndex("message")));
        c.close();
        // The sender lands in TablePrayerMecca, the same table that insertFriendsList fills, so a
        // chat push also makes the sender a friend.
        assertTrue(MyDatabase.getInstance(context).CheckIsDataAlreadyInDBorNot("TablePrayerMecca", "user_id", "102"));
        assertEquals("Omar", notification(102).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The push from 103 comes between posting and tapping 102's notification, and the tap must
        // still open the chat with 102.
        chatPush("103", "Hello", "966-5034567");

        // Sending the contentIntent acts as the tap. It must open ChatRoom and save 102's id and
        // number as the current friend.
        notification(102).contentIntent.send();
        idle();
        assertEquals(ChatRoom.class.getName(), shadowOf((android.app.Application) context).getNextStartedActivity().getComponent().getClassName());
        assertEquals("102", prefs.getFriendsId(context));
        assertEquals("966-5023456", prefs.getFriendsMobileNumber(context));
    }

    @Test
    public void aChatPushIsDroppedBeforeVerificationOrWithoutText() throws Exception {
        // The first push arrives before any login and the second has empty text. Only the third is
        // kept, so each table ends with one row.
        chatPush("102", "Early", "966-5023456");
        loginAs("101");
        chatPush("103", "", "966-5034567");
        chatPush("102", "Later", "966-5023456");
        assertEquals(1, MyDatabase.getInstance(context).getTableContentCount("Chat_history"));
        assertEquals(1, MyDatabase.getInstance(context).getTableContentCount("TablePrayerMecca"));
        // The empty-text push from 103 also posts no notification.
        assertEquals(null, notification(103));
    }

    /** Keeps the JVM alive where the app ends its process. */
    private static class NoExit extends SecurityManager {
        /**
         * This field is volatile so that the test thread sees a flag set on the service's worker
         * thread.
         */
        volatile boolean exited;

        @Override
        public void checkExit(int status) {
            // The flag is set before the throw, so waitFor sees the exit attempt even though the
            // exception ends the code that asked for the exit.
            exited = true;
            throw new SecurityException("exit refused");
        }

        /**
         * The empty override allows every other check, including setSecurityManager(null) in the
         * finally block.
         */
        @Override
        public void checkPermission(Permission permission) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void aMultipleSessionPushLogsOutAndItsNotificationOpensLogin() throws Exception {
        loginAs("101");
        MyDatabase.getInstance(context).insertFriendsList("102", "966-5023456");
        NoExit noExit = new NoExit();
        // The manager is installed before the push, so an exit during its handling is caught.
        System.setSecurityManager(noExit);
        try {
            push("com.google.android.c2dm.intent.RECEIVE", "message", "{\"type\":\"multiple-session-not-allowed-messenger\"}");
            waitFor(() -> noExit.exited);
        } finally {
            // Removing the manager in finally means later tests run without it, even when waitFor
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(noExit.exited);
        // The logout empties the friends table, clears the OTP flag and the mobile number, and
        // leaves ISVerify true.
        assertEquals(0, MyDatabase.getInstance(context).getTableContentCount("TablePrayerMecca"));
        assertTrue(!prefs.getISOTPVerify(context) && prefs.getISVerify(context));
        assertEquals("", prefs.getMobileNumber(context));

        // The logout notification, posted under id 0, opens Login when it is sent.
        notification(0).contentIntent.send();
        idle();
        assertEquals(Login.class.getName(), shadowOf((android.app.Application) context).getNextStartedActivity().getComponent().getClassName());
    }
}
