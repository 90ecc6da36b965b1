/*
 * Drives the chat screen for user 101 talking with friend 102 against the server replacement.
 * Tests seed or read chat rows through HujjMSgProvider, open ChatRoom, act on its views and check
 * stored rows, built list rows, started intents and what the server received. Picked and captured
 * files come from MediaFiles, and location fixes from the shadow LocationManager.
 */
package com.zenrirel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zenrirel.Asynctask.SaveContacts;
import com.zenrirel.chat.ChatRoom;
import com.zenrirel.chat.HujjMSgProvider;
import com.zenrirel.chat.ShowImage;
import com.zenrirel.database.MyDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatRoomTest extends AppTestBase {

    /** A tiny PNG, as a camera or gallery would leave it. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGPgdV/4H4QZYAwAQAIH0TyoSWAAAAAASUVORK5CYII=");

    private LocationManager locations;

    /**
     * Runs after the base set-up, so the login and the phone contact exist before SaveContacts
     * runs; its background part runs at once because AsyncTasks run inline here. The friend is
     * then chosen by id and number in preferences.
     */
    @Before
    public void chatWithOmar() throws Exception {
        loginAs("101");
        phoneContact("Omar", "0502 3456");
        new SaveContacts(context, null, false).execute();
        prefs.saveFriendsId(context, "102");
        prefs.saveFriendsMobileNumber(context, "966-5023456");
        locations = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are on, so opening ChatRoom raises no settings dialog; one test turns
        // them off to get it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MediaFiles.paths.clear();
        // Registered under the media store authority after clearing, so each test starts with no
        // files and ChatRoom's media queries and inserts reach MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /**
     * Stores a chat row: name is the own id and sec_User the friend, message_from tells which side
     * wrote it, and msg_status is "1" for sent or "0" for failed, as the first test reads them.
     */
    private void store(String from, String message, String type, String status) {
        ContentValues values = new ContentValues();
        values.put("jid", "102");
        values.put("name", "101");
        values.put("sec_User", "102");
        values.put("message", message);
        values.put("message_from", from);
        values.put("time", "2026/12/17 10:00:00");
        values.put("msg_type", type);
        values.put("msg_status", status);
        context.getContentResolver().insert(HujjMSgProvider.CONTENT_URI, values);
    }

    /** The rows of this chat as message, type and status. */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        // Ordered by _id, so rows come back in insertion order, one line each as
        // message|type|status; no rows gives an empty string.
        Cursor c = context.getContentResolver().query(HujjMSgProvider.CONTENT_URI, null, "name=? And sec_User=?",
                new String[]{"101", "102"}, "_id");
        while (c.moveToNext()) {
            rows.append(c.getString(c.getColumnIndex("message"))).append('|').append(c.getString(c.getColumnIndex("msg_type")))
                    .append('|').append(c.getString(c.getColumnIndex("msg_status"))).append('\n');
        }
        c.close();
        return rows.toString();
    }

    private View row(ChatRoom room, int position) {
        ListView list = (ListView) room.findViewById(R.id.list_Chat_Messages);
        // Asks the adapter for a fresh view, so the check works whatever rows the ListView has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsTheConversationWithSidesAndFailures() throws Exception {
        // Rows 0 to 2 become the friend's message, an own sent one and an own failed one.
        store("102", "Salam", "text", "1");
        store("101", "Hello", "text", "1");
        store("101", "Lost", "text", "0");
        ChatRoom room = open(ChatRoom.class, null);
        idle();
        assertEquals("Omar", ((TextView) room.findViewById(R.id.txt_TOOLBAR_TITLE)).getText().toString());
        View friends = row(room, 0), own = row(room, 1), failed = row(room, 2);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.txt_chat_Left).getVisibility());
        assertEquals("Salam", ((TextView) friends.findViewById(R.id.txt_chat_Left)).getText().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.txt_chat_Rght).getVisibility());
        // A sent message shows no status line, while the failed row shows the failure text.
        assertEquals(View.GONE, own.findViewById(R.id.txt_chat_Status).getVisibility());
        assertEquals(room.getString(R.string.txt_sent_failed), ((TextView) failed.findViewById(R.id.txt_chat_Status)).getText().toString());

        // With a number that no phone contact has, a newly opened chat is titled with the raw
        // number instead of a name.
        prefs.saveFriendsMobileNumber(context, "966-5034567");
        room = open(ChatRoom.class, null);
        assertEquals("966-5034567", ((TextView) room.findViewById(R.id.txt_TOOLBAR_TITLE)).getText().toString());
    }

    @Test
    public void sendsTextAndMarksAFailedSend() throws Exception {
        ChatRoom room = open(ChatRoom.class, null);
        EditText box = (EditText) room.findViewById(R.id.etxt_MsgBox);
        // Sending an empty box stores nothing.
        room.findViewById(R.id.btn_Msg_Send).performClick();
        idle();
        assertEquals("", rows());

        box.setText("Hello Omar");
        room.findViewById(R.id.btn_Msg_Send).performClick();
        idle();
        assertEquals("Hello Omar|text|1\n", rows());
        // After a send the row is stored as sent, the box is emptied and the server's last message
        // carries the text.
        assertEquals("", box.getText().toString());
        assertEquals("Hello Omar", server.messages.get(server.messages.size() - 1).getString("text"));
        // The friend is also recorded under user_id in the TablePrayerMecca table.
        assertTrue(MyDatabase.getInstance(context).CheckIsDataAlreadyInDBorNot("TablePrayerMecca", "user_id", "102"));

        // For id 999 the test expects the not-a-user toast and a row stored with status "0".
        prefs.saveFriendsId(context, "999");
        room = open(ChatRoom.class, null);
        ((EditText) room.findViewById(R.id.etxt_MsgBox)).setText("Anyone?");
        room.findViewById(R.id.btn_Msg_Send).performClick();
        idle();
        assertEquals(room.getString(R.string.txt_this_user_is_not_using_hajj_messenger_), ShadowToast.getTextOfLatestToast());
        Cursor failed = context.getContentResolver().query(HujjMSgProvider.CONTENT_URI, null, "sec_User=?", new String[]{"999"}, null);
        failed.moveToFirst();
        assertEquals("0", failed.getString(failed.getColumnIndex("msg_status")));
        failed.close();
    }

    @Test
    public void sendsTheCurrentLocationAsAMapLink() throws Exception {
        ChatRoom room = open(ChatRoom.class, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed and delivered by idle before the button is pressed, so ChatRoom has a
        // location to send.
        shadowOf(locations).simulateLocation(fix);
        idle();
        room.findViewById(R.id.button_Location).performClick();
        // The row arrives later than idle alone waits for, so waitFor polls up to 100 times 50 ms,
        // about five seconds.
        waitFor(() -> rows().endsWith("|location|1\n"));
        // The message is a map link with latitude then longitude as the fix gave them, here
        // 21.4225,39.8262.
        assertEquals("http://maps.google.com/maps?q=21.4225,39.8262&iwloc=A|location|1\n", rows());

        fix.setLatitude(-22.9068);
        fix.setLongitude(-43.1729);
        // Advancing the fix time by two seconds makes the second fix later than the first.
        fix.setTime(fix.getTime() + 2000);
        shadowOf(locations).simulateLocation(fix);
        idle();
        room.findViewById(R.id.button_Location).performClick();
        // Waits for a second row, then checks that negative coordinates keep their minus signs.
        waitFor(() -> rows().split("\n").length == 2 && rows().endsWith("|location|1\n"));
        assertTrue(rows(), rows().endsWith("\nhttp://maps.google.com/maps?q=-22.9068,-43.1729&iwloc=A|location|1\n"));
    }

    @Test
    public void aResumedChatShowsTheFriendChosenMeanwhile() throws Exception {
        store("102", "Salam", "text", "1");
        // Built directly so the friend can be changed between pause and resume.
        ActivityController<ChatRoom> controller = Robolectric.buildActivity(ChatRoom.class).setup();
        idle();
        controller.pause();
        prefs.saveFriendsId(context, "103");
        controller.resume();
        store("102", "Still there?", "text", "1");
        idle();
        // After resume the list follows friend 103, who has no rows, so the message stored for 102
        // is not shown.
        assertEquals(0, ((ListView) controller.get().findViewById(R.id.list_Chat_Messages)).getAdapter().getCount());
    }

    @Test
    public void withoutLocationProvidersAsksToOpenTheSettings() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ChatRoom room = open(ChatRoom.class, null);
        // With both providers off, opening the chat shows a dialog whose positive button opens the
        // location settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(room).getAction());
    }

    /** Answers the picker, camera or recorder the app started, as that app would. */
    private void answer(ChatRoom room, Intent data) {
        // Needs an activity started for result; the next one is taken off the queue and answered
        // with RESULT_OK, then idle runs what the result handling posts.
        Intent started = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    private String onlyLink(String type) {
        // Reads the first row: after trim and a split on "|", element 0 is its message and element
        // 1 its type, and the message must be a link under the server's /files/.
        String[] row = rows().trim().split("\\|");
        assertEquals(type, row[1]);
        assertTrue(row[0], row[0].startsWith(server.baseUrl() + "/files/"));
        return row[0];
    }

    @Test
    public void sendsAnImageFromTheGalleryAndShowsIt() throws Exception {
        ChatRoom room = open(ChatRoom.class, null);
        room.findViewById(R.id.button_Gallery).performClick();
        answer(room, new Intent().setData(MediaFiles.file("image", PNG)));
        String link = onlyLink("image");
        // The server keeps uploads by the link's last path segment, and those bytes must match the
        // picked file.
        assertArrayEquals(PNG, server.files.get(link.substring(link.lastIndexOf('/') + 1)));

        store("102", "Nice", "text", "1");
        idle();
        ListView list = (ListView) room.findViewById(R.id.list_Chat_Messages);
        list.getAdapter().getView(1, null, list);
        // Clicking the image row opens ShowImage with the link as IMAGE_PATH.
        list.performItemClick(null, 0, 0);
        Intent show = nextStarted(room);
        assertEquals(ShowImage.class.getName(), show.getComponent().getClassName());
        assertEquals(link, show.getStringExtra("IMAGE_PATH"));

        ShowImage image = Robolectric.buildActivity(ShowImage.class, show).setup().get();
        NetworkImageView view = (NetworkImageView) image.findViewById(R.id.img_IMage);
        // The NetworkImageView fetches the link over loopback, so waitFor polls until it has a
        // drawable.
        waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void sendsAPhotoFromTheCamera() throws Exception {
        ChatRoom room = open(ChatRoom.class, null);
        room.findViewById(R.id.button_Camera).performClick();
        Intent camera = shadowOf(room).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's last segment keys a file path in MediaFiles; writing the PNG there does
        // what the camera would.
        Files.write(new File(MediaFiles.paths.get(output.getLastPathSegment())).toPath(), PNG);
        // Null data, because the picture sits at the output URI rather than in the result.
        answer(room, null);
        onlyLink("image");
    }

    @Test
    public void sendsARecordedClipAndPlaysIt() throws Exception {
        byte[] clip = "a recorded clip".getBytes("UTF-8");
        ChatRoom room = open(ChatRoom.class, null);
        room.findViewById(R.id.button_Audio).performClick();
        answer(room, new Intent().setData(MediaFiles.file("audio", clip)));
        String link = onlyLink("audio");
        assertArrayEquals(clip, server.files.get(link.substring(link.lastIndexOf('/') + 1)));
        ListView list = (ListView) room.findViewById(R.id.list_Chat_Messages);
        list.performItemClick(null, 0, 0);
        Intent play = nextStarted(room);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals(link, play.getData().toString());
        assertEquals(View.VISIBLE, ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img_Audio_rght)).getVisibility());

        room.findViewById(R.id.button_Audio).performClick();
        Uri gone = MediaFiles.file("audio", clip);
        // The file is deleted before the answer, so the upload fails: no second row is stored and
        // a toast appears.
        new File(MediaFiles.paths.get(gone.getLastPathSegment())).delete();
        answer(room, new Intent().setData(gone));
        assertEquals(1, rows().split("\n").length);
        assertEquals("Sorry! Failed to Audio recording", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's media store: the "_data" path of each file, as ChatRoom queries it. */
    public static class MediaFiles extends HostProvider {
        /**
         * Keys are "1", "2" and so on in order of creation, values are file paths; set-up clears
         * it for each test.
         */
        static final Map<String, String> paths = new HashMap<>();

        static Uri file(String kind, byte[] bytes) throws Exception {
            File file = File.createTempFile(kind, ".bin");
            Files.write(file.toPath(), bytes);
            paths.put(String.valueOf(paths.size() + 1), file.getPath());
            return Uri.parse("content://media/external/" + kind + "/media/" + paths.size());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                // An insert gets a new empty file entry, the kind of target a camera capture
                // writes into.
                return file("images", new byte[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores projection and selection and always returns one _data row for the URI's last
            // segment; an unknown id gives a null path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{paths.get(uri.getLastPathSegment())});
            return cursor;
        }
    }
}
