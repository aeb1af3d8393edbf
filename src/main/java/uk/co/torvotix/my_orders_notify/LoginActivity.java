/*
 * Login screen that validates an email and password and then runs authentication on a background
 * thread. onCreate wires the password field's editor action and the log-in button to attemptLogin,
 * and skips straight to the orders screen if a complete session is already stored.
 * startOrdersActivity launches the orders screen with request code 3000. onActivityResult handles
 * that code after logout: it refills the fields and removes the stored session keys, so the next
 * launch shows the form again. showLoginError reports credential or network failures and offers a
 * retry for the network case.
 */
package uk.co.torvotix.my_orders_notify;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import app.fulfilment.callbacks.LoginTask;
import app.fulfilment.callbacks.PreferencesStore;

import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;

public class LoginActivity extends AppCompatActivity
{
    public EditText emailField;
    public EditText passwordField;
    public LinearLayout layout;
    public CheckBox rememberPasswordBox;

    /**
     * Replaced on each attemptLogin call. It is non-cancellable, so it stays up until it is
     * dismissed here or by showLoginError.
     */
    public ProgressDialog progressDialog;
    public MyOrders myOrders;
    /**
     * Set at the start of attemptLogin and cleared when validation fails. Only the button handler
     * checks it before starting another attempt.
     */
    public boolean isLoggingIn = false;
    /**
     * Holds a PreferencesStore, both in onCreate and again in onActivityResult.
     */
    public SharedPreferences preferences;


/**
 * Creates the activity.
 * @param bundle The saved instance state, if any.
 */
@Override
public void onCreate(Bundle bundle)
{
    super.onCreate(bundle);
    setContentView(R.layout.activity_login);

    myOrders = (MyOrders) getApplicationContext();

    // Gather references to the application content.
    layout = (LinearLayout) findViewById(R.id.login_layout);
    emailField = findViewById(R.id.email);
    passwordField = findViewById(R.id.password);
    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
        {
            // Fires for the field's custom login action, and also for IME_NULL, which is the Enter
            // key on a hardware keyboard.
            if (id == R.id.login || id == EditorInfo.IME_NULL)
            {
                attemptLogin(LoginActivity.this);
                return true;
            }
            return false;
        }
    });
    rememberPasswordBox = (CheckBox) findViewById(R.id.rememberPassword);
    Button logInButton = (Button) findViewById(R.id.log_in_button);
    logInButton.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (isLoggingIn == false)
            {
                attemptLogin(LoginActivity.this);
            }
        }
    });

    TextView forgotPasswordButton = (TextView) findViewById(R.id.forgot_password_button);
    forgotPasswordButton.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Opens the password reset page in the device browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shopfront.example/users/password/new"));
            startActivity(browserIntent);
        }
    });

    // Pre-populate the input fields with their values from the shared preferences repository
    // if they exist.
    preferences = new PreferencesStore(this);
    String email = preferences.getString("email", null);
    String authToken = preferences.getString("authToken", null);
    String channelId = preferences.getString("pusherChannelId", null);
    String pusherKey = preferences.getString("pusherKey", null);
    String businessName = preferences.getString("businessName", null);
    boolean deliveryByStuart = preferences.getBoolean("deliveryByStuart", false);
    String password = preferences.getString("password", null);

    // If all the required information has been stored to the shared preferences repository then
    // proceed directly to the orders activity.
    if (email != null && authToken != null && channelId != null && pusherKey != null && businessName != null)
    {
        startOrdersActivity(email, authToken, channelId, pusherKey, businessName, deliveryByStuart);
    }
    else if (email != null)
    {
        emailField.setText(email);

        // A remembered password fills the field, ticks the checkbox and moves focus to the layout.
        // Without one, focus goes to the password field.
        if (password != null)
        {
            passwordField.setText(password);

            rememberPasswordBox.setChecked(true);
            layout.requestFocus();
        }
        else
        {
            passwordField.requestFocus();
        }
    }
}

/**
 * Attempts to log the user in. If there are validation errors these are displayed
 * to the user. If the log in is valid then an attempt is made to authenticate the details
 * with the server. If the user's details are authenticated then the user is logged in.
 * @param activity The login activity holding the entered details.
 */
public static void attemptLogin(LoginActivity activity)
{
    Log.v("Shop Front", "attemptLogin()");
    // Set before validation so that the button ignores repeat taps while the dialog is up.
    activity.isLoggingIn = true;

    // Reset errors.
    activity.emailField.setError(null);
    activity.passwordField.setError(null);

    activity.progressDialog = new ProgressDialog(activity, R.style.AppCompatProgressDialogStyle);
    activity.progressDialog.setMessage(activity.getString(R.string.login_progress_text));
    activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    activity.progressDialog.setCancelable(false);
    activity.progressDialog.setIndeterminate(true);
    activity.progressDialog.show();

    // Store values at the time of the login attempt.
    String email = activity.emailField.getText().toString();
    String password = activity.passwordField.getText().toString();

    // Perform validation of user input.
    boolean cancel = false;
    View focusView = null;

    // The password is checked before the email. An email error therefore overwrites focusView, and
    // when both fields are invalid focus lands on the email field.
    if (!isPasswordValid(password))
    {
        activity.passwordField.setError(activity.getString(R.string.error_invalid_password));
        focusView = activity.passwordField;
        cancel = true;
    }

    if (TextUtils.isEmpty(email))
    {
        activity.emailField.setError(activity.getString(R.string.error_field_required));
        focusView = activity.emailField;
        cancel = true;
    }
    else if (!isEmailValid(email))
    {
        activity.emailField.setError(activity.getString(R.string.error_invalid_email));
        focusView = activity.emailField;
        cancel = true;
    }

    if (cancel)
    {
        // On a validation failure the dialog is dismissed and the flag cleared, so the user can
        // correct the fields and try again.
        activity.progressDialog.dismiss();
        focusView.requestFocus();

        activity.isLoggingIn = false;
    }
    else
    {
        // Store the email in the application for later use throughout the application flow.
        activity.myOrders.setEmail(email);

        // Attempt to log in to the API as a background task.
        MyOrdersAPIClient apiClient = new MyOrdersAPIClient(activity);
        (new Thread(new LoginTask(activity, password, apiClient, email))).start();
    }
}

/**
 * Validates the email format.
 * @param email The user's email.
 * @return True if the email address is valid, false otherwise.
 */
private static boolean isEmailValid(String email)
{
    // Uses the platform's EMAIL_ADDRESS pattern, which must match the whole string.
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
}


/**
 * Validates the password format. It just needs to be more than 7 characters. Nothing fancy.
 * @param password The user's password.
 * @return True if the password is valid, false otherwise.
 */
private static boolean isPasswordValid(String password)
{
    // Needs at least 8 characters: "abcdefgh" passes, while "abcdefg" and the empty string fail.
    return password.length() > 7;
}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);

        switch (requestCode)
        {
            // 3000 is the request code startOrdersActivity uses, so this runs when the orders
            // screen returns. On RESULT_OK the result extras are assumed non-null.
            case 3000:
                if (resultCode == RESULT_OK)
                {
                    // After logging out, restore the login fields.
                    Bundle extras = result.getExtras();
                    String email = extras.getString("email");
                    emailField.setText(email);

                    // Reloads the store to see whether a password is still remembered, and
                    // restores the checkbox and focus to match.
                    preferences = new PreferencesStore(this);
                    String password = preferences.getString("password", null);
                    if (password == null)
                    {
                        passwordField.setText("");
                        passwordField.requestFocus();
                        rememberPasswordBox.setChecked(false);
                    }
                    else
                    {
                        rememberPasswordBox.setChecked(true);
                        passwordField.setText(password);
                        layout.requestFocus();
                    }

                    // Clear the stored session details.
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.remove("authToken");
                    editor.remove("pusherChannelId");
                    editor.remove("pusherKey");
                    editor.remove("businessName");
                    editor.remove("deliveryByStuart");
                    editor.apply();
                }
                break;
        }
    }


    /**
 * Feedbacks any errors that occurred during the login process. All errors are designed
 * to allow the user to stay on the login screen and retry the operation.
 * @param credentialError True to indicate that the problem occurred with the user's
 *                        credentials, false otherwise. If false then a
 *                        generic error message is displayed to the user asking them
 *                        to retry login. If true then a more informative
 *                        error message is displayed to the user asking them to check their
                          credentials. The flag needs to be true for cases where the user enters
                          the wrong email or password, or does not have an account, but false
                          for cases where a network error occured.
 */
public void showLoginError(boolean credentialError)
{
    // Null when no login attempt has created a dialog yet.
    if (progressDialog != null)
    {
        progressDialog.dismiss();
    }

    // Credential errors only offer OK. Network errors offer Retry, which calls attemptLogin again
    // with whatever the fields hold at that moment.
    if (credentialError == true)
    {
        // Inform the user that their login was unsuccessful with an error message dialog box.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.log_in_error_title);
        builder.setTitle(title);
        String message = getString(R.string.log_in_error_message);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Do nothing
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
    else
    {
        // Inform the user that their login was unsuccessful due to a network error. Ask them
        // to try again and recheck the login fields before they retry - even though they may not
        // have altered the values.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.connection_error_title);
        builder.setTitle(title);
        String message = getString(R.string.connection_error_login_message);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.action_retry), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                attemptLogin(LoginActivity.this);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Cancel does nothing
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}


/**
 * Puts the email and auth token in the application, then passes all six session values to
 * OrdersActivity as extras. Request code 3000 routes the screen's result back to onActivityResult.
 */
public final void startOrdersActivity(String email, String authToken, String channelId, String pusherKey, String businessName, boolean deliveryByStuart)
{
    // Store the email and auth token in the application.
    myOrders.setEmail(email);
    myOrders.setAuthToken(authToken);

    Intent intent = new Intent(LoginActivity.this, OrdersActivity.class);

    intent.putExtra("email", email);
    intent.putExtra("authToken", authToken);
    intent.putExtra("pusherChannelId", channelId);
    intent.putExtra("pusherKey", pusherKey);
    intent.putExtra("businessName", businessName);
    intent.putExtra("deliveryByStuart", deliveryByStuart);

    startActivityForResult(intent, 3000);
}


}
