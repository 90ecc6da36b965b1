/*
 * On any broadcast, opens the Login activity; FLAG_ACTIVITY_NEW_TASK is required because a
 * receiver's context is not an activity. The stored fields play no part in this.
 */
package com.zenrirel.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.zenrirel.Login;
import com.zenrirel.utils.AppSharedPreferences;

import org.apache.log4j.Logger;

public class MultipleSessionBroadcast extends BroadcastReceiver {
    private AppSharedPreferences sharedPreff;
    private Logger logger;
    private PackageInstaller.Session session;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreff = AppSharedPreferences.getInstance();
        Intent loginIntent = new Intent(context, Login.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }
}
