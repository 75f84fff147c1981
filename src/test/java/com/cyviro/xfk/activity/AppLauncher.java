package com.cyviro.xfk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * Starts the app as the launcher does (README: "Start the app"): StartActivity under Robolectric
 * against the stand-in server, following each screen it opens and printing what it shows. With
 * -Dagent=PHONE the agent is stored first, as after an earlier login.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        String phone = System.getProperty("agent", "");
        if (!phone.isEmpty()) {
            storeAgent(phone);
        }
        Activity screen = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int i = 0; i < 3 && screen != null; i++) {
            waitFor(() -> true);
            show(screen);
            Activity from = screen;
            screen = null;
            try {
                Intent next = waitForStarted(from);
                if (next.getComponent() == null) {
                    continue; // a system screen, such as the permission request
                }
                screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (AssertionError stays) {
                // the screen opened nothing more
            } finally {
                if (from instanceof MainActivity) {
                    show(openTab((MainActivity) from, "tab_1"));
                }
            }
        }
    }

    private static void show(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
