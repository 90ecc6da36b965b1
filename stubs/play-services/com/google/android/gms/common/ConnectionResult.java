// Stand-in for Google Play services (a host app on the phone, not on these machines): the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
