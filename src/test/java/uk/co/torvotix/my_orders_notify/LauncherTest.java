/*
 * Starts whatever activity the package manager reports as the launch target, as the home screen
 * would. It checks that this is LoginActivity, that every field and button of the login form is
 * visible, and that the preference store already holds the encryption key once the activity is set
 * up.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityShowsLoginForm() throws Exception {
        MyOrders app = (MyOrders) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named by the launch intent is loaded and narrowed to an Activity subclass, so
        // the test builds the manifest's real launcher instead of assuming one.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(LoginActivity.class, launcher);
        for (int id : new int[]{R.id.email, R.id.password, R.id.rememberPassword, R.id.log_in_button, R.id.forgot_password_button}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // MyOrders stored the key LoginTask encrypts the password with.
        assertTrue(new app.fulfilment.callbacks.PreferencesStore(app).contains("JN_CRYPTOR_KEY"));
    }
}
