/*
 * Starts Splash as another app does, passing user 101, friend 102 and their numbers as extras, and
 * checks which screen it opens and what it saves. The module extra picks the target: none leads to
 * ChatList, "mycompanian" to ChatRoom with the friend's id.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrirel.chat.ChatRoom;
import com.zenrirel.database.MyDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CompanionStartTest extends AppTestBase {

    private Splash start(String module) {
        Intent intent = new Intent(context, Splash.class)
                .putExtra("coming_from", "smart_hajj").putExtra("coming_from_module", module)
                .putExtra("user_mobile", "966-5012345").putExtra("user_id", "101")
                .putExtra("friend_id", "102").putExtra("friend_mobile", "966-5023456");
        Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // idle runs what Splash left on the main looper before the started screen is read.
        idle();
        return splash;
    }

    @Test
    public void logsInThroughInternalLoginAndOpensChatList() {
        Splash splash = start(null);
        assertEquals(ChatList.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(prefs.getISOTPVerify(context));
        assertEquals("101", prefs.getUserID(context));
        assertTrue(prefs.getToken(context).length() > 0);
    }

    @Test
    public void fromTheCompanionModuleOpensTheChatWithTheFriend() {
        Intent chat = nextStarted(start("mycompanian"));
        assertEquals(ChatRoom.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", chat.getStringExtra("FRIENDS_ID"));
    }

    @Test
    public void aDifferentVerifiedUserIsAskedAndYesClearsAndLogsIn() {
        // A different number already verified on the device, with a friend row stored, makes
        // Splash ask before switching user.
        prefs.saveMobileNumber(context, "966-5023456");
        prefs.saveISOTPVerify(context, true);
        MyDatabase.getInstance(context).insertFriendsList("103", "966-5034567");
        Splash splash = start(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.txt_Different_User), ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage());
        // Yes empties TablePrayerMecca, saves the new number and goes on to ChatList.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, MyDatabase.getInstance(context).getTableContentCount("TablePrayerMecca"));
        assertEquals("966-5012345", prefs.getMobileNumber(context));
        assertEquals(ChatList.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
