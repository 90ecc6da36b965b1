/*
 * Checks the log upload path. After a login, opening ChatList schedules an alarm aimed at
 * LogFileUpdateReceiver, and only once. Sending a chat message writes a line to the local log, and
 * that receiver's broadcast posts the log to the server and empties the local file.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.zenrirel.broadcastreceiver.LogFileUpdateReceiver;
import com.zenrirel.chat.ChatRoom;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The log upload. */
public class LogUploadTest extends AppTestBase {

    @Test
    public void chatListSchedulesTheUploadOnceAfterALogin() throws Exception {
        loginAs("101");
        open(ChatList.class, null);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        assertTrue(scheduled > 0);
        // The saved intent inside the next alarm's PendingIntent names the component that the
        // alarm will start.
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LogFileUpdateReceiver.class.getName(), alarm.getComponent().getClassName());
        assertTrue(!prefs.getISVerify(context));
        open(ChatList.class, null);
        // The count taken after the first open is the reference, so opening ChatList a second time
        // must not add another alarm.
        assertEquals(scheduled, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void theLogOfASentMessageIsUploadedAndStartedAfresh() throws Exception {
        loginAs("101");
        prefs.saveFriendsId(context, "102");
        prefs.saveFriendsMobileNumber(context, "966-5023456");
        ChatRoom room = open(ChatRoom.class, null);
        ((EditText) room.findViewById(R.id.etxt_MsgBox)).setText("logged line");
        room.findViewById(R.id.btn_Msg_Send).performClick();
        idle();
        File log = new File(Environment.getExternalStorageDirectory(), "SmartHajj/ZenriRel.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("Text : logged line"));

        // Counting before the broadcast lets the test find the new upload at index uploads,
        // however many uploads came before it.
        int uploads = server.logFiles.size();
        context.sendBroadcast(new Intent(context, LogFileUpdateReceiver.class));
        idle();
        assertEquals(uploads + 1, server.logFiles.size());
        // The uploaded text holds the sender's name ahead of the message line. LoginTest shows
        // that the server names user 101 Aisha.
        assertTrue(server.logFiles.get(uploads).contains("Chat^userid : Aisha^"));
        assertTrue(server.logFiles.get(uploads).contains("Text : logged line"));
        // After the upload the local file no longer contains the line, so the log starts afresh
        // rather than growing.
        assertTrue(!new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("logged line"));
    }
}
