package com.zenrirel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start (see README): launches the app's launcher activity as a phone does, against the
 * server replacement, follows the screens it opens and prints the one it lands on with its texts.
 * An example, not a test: it asserts nothing and the test command leaves it out.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            idle();
            intent = nextStarted(screen);
        }
        System.out.println("Landed on " + screen.getClass().getName() + ":");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
