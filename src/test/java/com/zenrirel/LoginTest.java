/*
 * Drives the Login activity through its phone-number and activation-code steps against the server,
 * with Robolectric recording views and toasts. askForCode fills both number fields and taps one of
 * the two code buttons. codeSentTo then reads the activation code back from the server's log,
 * because the code never reaches a phone. Each test starts from a freshly opened Login, created by
 * openLogin.
 */
package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private Login login;

    @Before
    public void openLogin() throws Exception {
        login = open(Login.class, null);
    }

    /**
     * The country code and the number go into separate fields, and the button decides whether a
     * message or a call is asked for. Calling idle before returning lets the request and its reply
     * take effect before any assertion.
     */
    private void askForCode(String isd, String number, int button) {
        ((EditText) login.findViewById(R.id.etxt_Enter_ISD_Number)).setText(isd);
        ((EditText) login.findViewById(R.id.etxt_Enter_Phone_Number)).setText(number);
        login.findViewById(button).performClick();
        idle();
    }

    /** The code the replacement last wrote to its log for that number and way. */
    private static String codeSentTo(String mobile, String way) {
        // The whole log is scanned and the last match is kept, so the newest of several codes for
        // one number wins. The result is null when no code was logged for that number and way.
        String code = null;
        for (String line : server.log) {
            // The number goes into the regex unquoted. The hyphen in 966-5012345 is outside any
            // character class, so it matches literally.
            Matcher m = Pattern.compile("code (\\d{4}) sent to " + mobile + " by " + way).matcher(line);
            code = m.matches() ? m.group(1) : code;
        }
        return code;
    }

    @Test
    public void codeByMessageShowsTheCodeFields() {
        assertEquals(View.GONE, login.findViewById(R.id.etxt_Enter_OTP).getVisibility());
        askForCode("966", "5012345", R.id.btn_Verify_Phone_Number);
        assertEquals(View.VISIBLE, login.findViewById(R.id.etxt_Enter_OTP).getVisibility());
        // The two fields are saved joined by a hyphen, and the user id comes from the id in the
        // server's reply to the registration.
        assertEquals("966-5012345", prefs.getMobileNumber(context));
        assertEquals("101", prefs.getUserID(context));
        assertTrue(codeSentTo("966-5012345", "message") != null);
    }

    @Test
    public void emptyOrUnknownNumberGivesItsToast() {
        // The checks run in order: an empty number, then an empty country code, then a number the
        // server does not recognise. Each case ends with its own toast.
        askForCode("966", "", R.id.btn_Verify_Phone_Number);
        assertEquals(login.getString(R.string.txt_please_enter_a_valid_phone_number), ShadowToast.getTextOfLatestToast());
        askForCode("", "5012345", R.id.btn_Verify_Phone_Number);
        assertEquals(login.getString(R.string.txt_please_enter_a_valid_country_code), ShadowToast.getTextOfLatestToast());
        askForCode("966", "5999999", R.id.btn_Verify_Phone_Number);
        assertEquals(login.getString(R.string.txt_no_such_user), ShadowToast.getTextOfLatestToast());
        // None of the three failures shows the code field.
        assertEquals(View.GONE, login.findViewById(R.id.etxt_Enter_OTP).getVisibility());
    }

    @Test
    public void withoutANetworkNoCodeIsAskedFor() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = server.log.size();
        askForCode("966", "5012345", R.id.btn_Verify_Phone_Number);
        assertEquals(login.getString(R.string.txt_NO_Internet), ShadowToast.getTextOfLatestToast());
        // Each code request adds a line to the server's log, so an unchanged size proves that no
        // request reached the server.
        assertEquals(sent, server.log.size());
    }

    @Test
    public void codeByCall() {
        askForCode("966", "5023456", R.id.txt_Generate_OTP_Call);
        // The server logs "by call" only when the request's call flag is true, so this button sets
        // that flag.
        assertTrue(codeSentTo("966-5023456", "call") != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_Submit_Otp).getVisibility());
    }

    @Test
    public void theSentCodeOpensChatListAndAWrongOneGivesItsToast() {
        askForCode("966", "5012345", R.id.btn_Verify_Phone_Number);
        String code = codeSentTo("966-5012345", "message");
        EditText otp = (EditText) login.findViewById(R.id.etxt_Enter_OTP);
        // The wrong code is whichever of 0000 and 0001 differs from the real code, so the first
        // submit is sure to fail.
        otp.setText(code.equals("0000") ? "0001" : "0000");
        login.findViewById(R.id.btn_Submit_Otp).performClick();
        idle();
        assertEquals(login.getString(R.string.txt_please_enter_valid_otp), ShadowToast.getTextOfLatestToast());
        assertTrue(!prefs.getISOTPVerify(context));

        otp.setText(code);
        login.findViewById(R.id.btn_Submit_Otp).performClick();
        idle();
        // The right code starts ChatList, sets the OTP flag and stores the name and both tokens
        // from the server's login reply.
        assertEquals(ChatList.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(prefs.getISOTPVerify(context));
        assertEquals("Aisha", prefs.getUserName(context));
        assertTrue(prefs.getToken(context).length() > 0 && prefs.getRefreshToken(context).length() > 0);
    }
}
