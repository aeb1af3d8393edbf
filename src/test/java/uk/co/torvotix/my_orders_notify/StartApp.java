package uk.co.torvotix.my_orders_notify;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StandIns;

/**
 * The README's start (not a test: surefire's patterns leave it out of `mvn test`). Robolectric is
 * the Android host: this does the host's part, starting the launcher activity that the manifest
 * names as Android would, and the orders screen it asks for after logging in with the stand-ins' seed
 * login, and prints what each screen shows. Without -Dmyorders.baseUrl it starts the stand-ins
 * in-process and points the app at them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("myorders.baseUrl") == null) {
            StandIns.start();
            System.setProperty("myorders.baseUrl", StandIns.baseUrl());
            System.setProperty("myorders.pusherHost", "localhost:" + StandIns.wsPort());
        }
        // The host plays media: every sound is a 100 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MyOrders app = (MyOrders) RuntimeEnvironment.getApplication();
        // The launcher class is found by name from the launch intent, so the run follows whatever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(login);

        JsonObject business = JsonParser.parseReader(new FileReader("stubs/data/business.json")).getAsJsonObject();
        ((TextView) login.findViewById(R.id.email)).setText(business.get("email").getAsString());
        ((TextView) login.findViewById(R.id.password)).setText(business.get("password").getAsString());
        login.findViewById(R.id.log_in_button).performClick();
        OrdersActivity orders = AppTest.startNext(login, OrdersActivity.class);
        // The list is null until the first load finishes; printing before that would show an empty
        // screen.
        AppTest.waitFor(() -> orders.orders != null);
        show(orders);
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // The decor view is the window's root, so the walk covers the whole screen, bars included.
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden text never
        // prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too; an empty field prints its hint in brackets
        // instead.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null && text.getText().length() == 0 ? " [" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            // Views that are neither text nor groups, such as images, print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
