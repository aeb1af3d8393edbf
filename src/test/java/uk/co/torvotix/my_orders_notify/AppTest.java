/*
 * Sets up every Robolectric job test. The StandIns servers are started on the first test in the
 * JVM and reset before each later one, and the app is pointed at them through system properties.
 * waitFor and settle idle the main looper in a loop, because server answers are posted to it.
 * startNext, returnResult and logIn build on waitFor to move between activities the way the
 * framework would.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StandIns;

/**
 * What the job tests share: the stand-ins with fresh seed data, the app pointed at them, and the
 * host's part of starting activities and waiting for the servers' answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so it lasts across test classes in one JVM. The servers are started once and only
     * reset afterwards.
     */
    private static boolean started;

    @Before
    public void startStandIns() throws Exception {
        if (!started) {
            StandIns.start();
            started = true;
        } else {
            StandIns.reset();
        }
        // Restored before every test because some tests point myorders.baseUrl at a silent or
        // unreachable server.
        System.setProperty("myorders.baseUrl", StandIns.baseUrl());
        System.setProperty("myorders.pusherHost", "localhost:" + StandIns.wsPort());
        // The host plays media: every sound is a 100 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of wall-clock time. Each pass idles the looper, then sleeps 5
        // ms so background threads can post their results.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Lets pending server answers arrive for a while, for checks that nothing happens. */
    public static void settle() throws InterruptedException {
        // Runs 60 passes of about 5 ms each, roughly 300 ms, with no condition that ends it early.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Starts, as Android would, the activity that this one asked for. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void returnResult(Activity child, Activity parent, int requestCode) {
        // Delivers the result code and intent the child set before finishing.
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Logs in through the launcher's form with the seed login, and opens the orders screen. */
    public static OrdersActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(StandIns.business().get("email").getAsString());
        ((TextView) login.findViewById(R.id.password)).setText(StandIns.business().get("password").getAsString());
        login.findViewById(R.id.log_in_button).performClick();
        OrdersActivity orders = startNext(login, OrdersActivity.class);
        // Waits until the orders screen's orders field is set, which later helpers treat as the
        // list having loaded.
        waitFor(() -> orders.orders != null);
        return orders;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
