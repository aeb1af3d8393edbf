/*
 * Drives LoginActivity through its form. A good login shows a progress dialog and opens
 * OrdersActivity, and a stored session skips the form. Bad fields block the request, wrong
 * credentials and dropped connections get different dialogs, and logging out hands back the email
 * and remembered password. launch() builds a fresh activity, submit() types into it and clicks,
 * and session() reads what was stored through PreferencesStore. Some tests point the client
 * elsewhere by changing the myorders.baseUrl system property before submitting.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.fulfilment.callbacks.PreferencesStore;
import stubs.StandIns;

/** Issue 4: log in from the launcher's form, stay logged in, log out. */
public class LoginTest extends AppTest {

    private static final String EMAIL = "manager@harbourkitchen.example";

    private static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and then clicks the real button, so validation and the request take the
     * same path as a user's tap. Each call overwrites the values from the previous one.
     */
    private static void submit(LoginActivity login, String email, String password) {
        login.emailField.setText(email);
        login.passwordField.setText(password);
        login.findViewById(R.id.log_in_button).performClick();
    }

    private static SharedPreferences session(LoginActivity login) {
        return new PreferencesStore(login);
    }

    @Test
    public void logsInFromTheFormToTheOrdersScreenAndStaysLoggedIn() throws Exception {
        LoginActivity login = launch();
        submit(login, EMAIL, StandIns.business().get("password").getAsString());
        assertTrue(latestDialog() instanceof ProgressDialog);

        OrdersActivity orders = startNext(login, OrdersActivity.class);
        waitFor(() -> orders.orders != null);
        assertEquals("Harbour Kitchen", orders.businessName);
        assertFalse(orders.orders.isEmpty());
        assertEquals("Harbour Kitchen", session(login).getString("businessName", null));
        // The remember box was never ticked in this test, so the password must be absent from the
        // session even though the login succeeded.
        assertNull(session(login).getString("password", null));

        // A stored session opens the orders screen straight away.
        LoginActivity again = launch();
        // getNextStartedActivity reads the intent without running it, so the check is on what the
        // second launch hands over, here the email as an extra.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("email"));
    }

    @Test
    public void theProgressStaysUntilTheServerAnswers() throws Exception {
        // A server that takes the request and doesn't answer yet.
        try (ServerSocket slow = new ServerSocket(0)) {
            // Binding port 0 gives a free local port. Connections to it can be made but nothing is
            // ever written back while the try block keeps the socket open.
            System.setProperty("myorders.baseUrl", "http://localhost:" + slow.getLocalPort() + "/merchant_api/v1/");
            LoginActivity login = launch();
            submit(login, EMAIL, StandIns.business().get("password").getAsString());
            settle();
            assertTrue(latestDialog().isShowing());
            assertTrue(login.isLoggingIn);
        }
    }

    @Test
    public void fieldErrorsStopTheLogin() throws Exception {
        LoginActivity login = launch();
        // Each submit is checked in turn: an empty email, then a malformed one, then a valid email
        // with a seven-character password, which moves the error from the email field to the
        // password field.
        submit(login, "", "longenough");
        assertEquals(login.getString(R.string.error_field_required), login.emailField.getError());
        submit(login, "manager@", "longenough");
        assertEquals(login.getString(R.string.error_invalid_email), login.emailField.getError());
        submit(login, EMAIL, "1234567");
        assertNull(login.emailField.getError());
        assertEquals(login.getString(R.string.error_invalid_password), login.passwordField.getError());
        settle();
        assertTrue(StandIns.requests().stream().noneMatch(r -> r.contains("merchant_login")));
        assertFalse(latestDialog().isShowing());

        login.findViewById(R.id.forgot_password_button).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shopfront.example/users/password/new", browser.getDataString());
    }

    @Test
    public void wrongPasswordAsksToCheckItAndADroppedConnectionOffersRetry() throws Exception {
        LoginActivity login = launch();
        submit(login, EMAIL, "not-the-password");
        waitFor(() -> latestDialog() instanceof AlertDialog);
        assertEquals(login.getString(R.string.log_in_error_message), message(latestDialog()));

        // The working address is kept so it can be restored before the retry. Nothing is expected
        // to listen on port 1, so this submission fails to connect instead of being refused as bad
        // credentials.
        String server = System.getProperty("myorders.baseUrl");
        System.setProperty("myorders.baseUrl", "http://localhost:1/merchant_api/v1/");
        Dialog credentials = latestDialog();
        submit(login, EMAIL, StandIns.business().get("password").getAsString());
        // Comparing with the previous dialog stops the wait from ending early on the credentials
        // dialog, which is still the latest one.
        waitFor(() -> latestDialog() != credentials && latestDialog() instanceof AlertDialog);
        AlertDialog connection = (AlertDialog) latestDialog();
        assertEquals(login.getString(R.string.connection_error_login_message), message(connection));

        System.setProperty("myorders.baseUrl", server);
        connection.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(startNext(login, OrdersActivity.class));
    }

    @Test
    public void logOutAsksThenReturnsToTheFormWithTheEmailAndRememberedPassword() throws Exception {
        LoginActivity login = launch();
        // Ticking remember before logging in is what puts the password into the session below.
        login.rememberPasswordBox.setChecked(true);
        String password = StandIns.business().get("password").getAsString();
        submit(login, EMAIL, password);
        OrdersActivity orders = startNext(login, OrdersActivity.class);
        waitFor(() -> orders.orders != null);
        assertEquals(password, session(login).getString("password", null));

        // Back asks first; only the dialog's Log out ends the screen.
        orders.onBackPressed();
        AlertDialog ask = (AlertDialog) latestDialog();
        assertEquals(orders.getString(R.string.log_out_confirmation), message(ask));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(orders.isFinishing());
        orders.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(orders.isFinishing());

        // The form is cleared first, so the values seen after the result can only come from what
        // the orders screen returns.
        login.emailField.setText("");
        login.passwordField.setText("");
        login.rememberPasswordBox.setChecked(false);
        // The finished orders screen's result is delivered back to the login screen. The final
        // launch starting nothing shows that no session is left behind.
        returnResult(orders, login, 3000);
        assertEquals(EMAIL, login.emailField.getText().toString());
        assertEquals(password, login.passwordField.getText().toString());
        assertTrue(login.rememberPasswordBox.isChecked());
        assertFalse(session(login).contains("authToken"));
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }
}
