package com.zenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

    @Test
    public void freshInstallGoesToLoginAndSyncsContacts() {
        phoneContact("Omar", "050 234-56");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle();
        assertEquals(Login.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(prefs.getGCMID(context).isEmpty());
        assertEquals("05023456", com.zenrirel.database.MyDatabase.getInstance(context).getContacts("contacts").get(0).getMobile());
    }

    @Test
    public void verifiedUserGoesToChatList() {
        prefs.saveISOTPVerify(context, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(ChatList.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
