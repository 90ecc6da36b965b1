/*
 * Covers the Splash activity's start-up: where it goes next depending on the OTP flag, the push id
 * and unique id it stores, the upgrade from an older database, and contact syncing through
 * SaveContacts. Phone contacts come from phoneContact, and SaveContacts copies them into the
 * contacts table with each number reduced to digits.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.zenrirel.Asynctask.SaveContacts;
import com.zenrirel.bean.ContactBean;
import com.zenrirel.database.MyDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

    @Test
    public void freshInstallGoesToLoginAndSyncsContacts() {
        phoneContact("Omar", "050 234-56");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle();
        // Without a verified OTP, the splash starts Login.
        assertEquals(Login.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(prefs.getGCMID(context).isEmpty());
        // "050 234-56" is stored as 05023456, so the spaces and the hyphen are dropped.
        assertEquals("05023456", MyDatabase.getInstance(context).getContacts("contacts").get(0).getMobile());
    }

    @Test
    public void verifiedUserGoesToChatList() {
        prefs.saveISOTPVerify(context, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // No idle is needed here, because the start of ChatList is already recorded when setup
        // returns.
        assertEquals(ChatList.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void withoutThePhoneStatePermissionAnotherUniqueIdIsStored() {
        // With READ_PHONE_STATE denied the device id cannot be read, yet a non-empty unique id is
        // still saved.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Robolectric.buildActivity(Splash.class).setup();
        assertFalse(prefs.getUNIQUEID(context).isEmpty());
    }

    @Test
    public void anUpgradeFromAnOlderDatabaseRebuildsTheFriendsAndChatTables() {
        // Builds a version-3 database under the app's database name, with the older contacts_live
        // and messenger_user tables, so opening MyDatabase must upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("databaseHajj"), null);
        old.execSQL("create table contacts_live(user_id INTEGER PRIMARY KEY AUTOINCREMENT,name text,mobile text,user_invite_status text default '0')");
        old.execSQL("create table messenger_user(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id Integer not null unique,name text,original_mobile text,mobile text)");
        old.setVersion(3);
        old.close();
        Robolectric.buildActivity(Splash.class).setup();
        idle();
        MyDatabase database = MyDatabase.getInstance(context);
        // insertFriendsList succeeding and Chat_history being empty show that the upgrade built
        // the friends and chat tables.
        database.insertFriendsList("102", "966-5023456");
        assertTrue(database.CheckIsDataAlreadyInDBorNot("TablePrayerMecca", "user_id", "102"));
        assertEquals(0, database.getTableContentCount("Chat_history"));
    }

    @Test
    public void aContactWithoutANumberLeavesTheContactSyncWorking() {
        // The contact without a number comes first, and the sync must carry on past it.
        phoneContact("Nobody", null);
        phoneContact("Omar", "0502 3456");
        new SaveContacts(context, null, false).execute();
        // Index 1 is Omar, so the second sync sees only Nobody and Zed.
        PhoneContacts.rows.remove(1);
        phoneContact("Zed", "0555 000 11");
        new SaveContacts(context, null, false).execute();
        List<String> numbers = new ArrayList<>();
        for (ContactBean contact : MyDatabase.getInstance(context).getContacts("contacts")) {
            numbers.add(contact.getMobile());
        }
        // The table follows the phone after each sync: Omar is gone, Nobody keeps a null number,
        // and Zed's number is reduced to digits.
        assertEquals(Arrays.asList(null, "055500011"), numbers);
    }
}
