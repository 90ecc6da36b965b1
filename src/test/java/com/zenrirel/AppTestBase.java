package com.zenrirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenrirel.database.MyDatabase;
import com.zenrirel.utils.ApiConstants;
import com.zenrirel.utils.AppSharedPreferences;
import com.zenrirel.utils.ServerConnection;
import com.zenrirel.utils.VolleySingleton;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import messengerserver.MessengerServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the server replacement on loopback. AsyncTasks run their background part
 * at once; their results reach the main looper, which idle() drains. The phone's contacts are
 * the host's: a small provider for the contacts authority serves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final MessengerServer server;

    static {
        try {
            server = new MessengerServer("stubs/server/users.tsv", 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("messenger.base_url", server.baseUrl());
    }

    protected Context context;
    protected AppSharedPreferences prefs = AppSharedPreferences.getInstance();

    /** Each test is a fresh start of the app: its singletons go with the old process. */
    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        for (Class<?> singleton : new Class<?>[]{MyDatabase.class, VolleySingleton.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhoneContacts.rows.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Starts an activity as the system does. Robolectric's host quirk: resources that appcompat
     * wraps load drawable classes through the JVM's system class loader, outside the sandbox, so
     * they get the sandbox's loader as on a phone.
     */
    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(activity.getResources(), Resources.class.getClassLoader());
        Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
        inflater.setAccessible(true);
        inflater.set(activity.getResources(), null);
        return activity;
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in as a user of the replacement the way the app stores a login. */
    protected void loginAs(String userId) throws Exception {
        MessengerServer.User user = server.users.get(userId);
        JSONObject answer = new JSONObject(new ServerConnection().postData(null, ApiConstants.API_INTERNAL_LOGIN,
                new JSONObject().put("mobileNumber", user.mobile).put("userId", userId).toString(), "POST"));
        prefs.saveUserID(context, userId);
        prefs.saveUserName(context, answer.getString("userName"));
        prefs.saveMobileNumber(context, user.mobile);
        prefs.saveISOTPVerify(context, true);
        prefs.saveISVerify(context, false);
        prefs.saveToken(context, answer.getJSONObject("token").getString("access_token"));
        prefs.saveRefreshToken(context, answer.getJSONObject("token").getString("refresh_token"));
    }

    /** A phone contact with one number. */
    protected static void phoneContact(String name, String number) {
        PhoneContacts.rows.add(new String[]{String.valueOf(PhoneContacts.rows.size() + 1), name, number});
    }

    /** A provider of the host's that the app only reads. */
    public abstract static class HostProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's contacts provider: the Contacts and Phone rows PhoneContact reads. */
    public static class PhoneContacts extends HostProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{"contact_id", "data1"}
                    : new String[]{"_id", "display_name", "has_phone_number"});
            for (String[] row : rows) {
                if (!phones) {
                    cursor.addRow(new Object[]{row[0], row[1], "1"});
                } else if (row[0].equals(args[0])) {
                    cursor.addRow(new Object[]{row[0], row[2]});
                }
            }
            return cursor;
        }
    }
}
