package com.sydara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydara.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches SydaraAppActivity as Android would, with the server stand-in
 * running, starts each screen the app asks for until it rests, and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.startServer();
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                SydaraAppActivity.class));
        Intent next;
        // The first screen gets 5 s to appear, and each new screen adds 2 s, so the loop ends 2 s
        // after the last change.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // A frame runs the pending work, so started screens show up.
            Host.frame();
            // Only screens started from the current one are followed.
            next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Host.launch(next);
                end = System.currentTimeMillis() + 2000;
            }
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
