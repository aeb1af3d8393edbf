/*
 * Encrypts the entered password with a key kept in preferences, Base64-encodes it and sends it to
 * the login endpoint asynchronously. On success the callback saves the session values to the
 * activity's preferences and opens the orders screen. On an error response it shows a login error,
 * passing true only for status 401. The activity's isLoggingIn flag is cleared on every outcome so
 * another attempt can start, and if encryption throws, the request is never sent and the attempt
 * is ended on the UI thread.
 */
package app.fulfilment.callbacks;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import preferences.PreferenceHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.LoginActivity;
import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;
import uk.co.torvotix.my_orders_notify.models.Login;

public class LoginTask implements Runnable {

    //------------------------------------------------------------------------------------------------------------------------------
    // Class members.
    //------------------------------------------------------------------------------------------------------------------------------
    public final LoginActivity activity;
    public final String password;
    public final MyOrdersAPIClient client;
    public final String email;

    //------------------------------------------------------------------------------------------------------------------------------
    // Constructor.
    //------------------------------------------------------------------------------------------------------------------------------
    public LoginTask(LoginActivity activity, String password, MyOrdersAPIClient client, String email) {
        this.activity = activity;
        this.password = password;
        this.client = client;
        this.email = email;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    // Methods.
    //------------------------------------------------------------------------------------------------------------------------------
    @Override public void run() {

        AES256JNCryptor cryptor = new AES256JNCryptor();
        try {
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] plainText = password.getBytes();
            // Precondition: the JN_CRYPTOR_KEY preference holds a String; a missing value makes
            // toCharArray throw an unchecked exception that this method does not catch.
            byte[] cipherText = cryptor.encryptData(plainText, ((String)PreferenceHelper.get(activity.myOrders, "JN_CRYPTOR_KEY")).toCharArray());
            // NO_WRAP keeps the encoded value on a single line with no line breaks.
            String encodedPassword = Base64.encodeToString(cipherText, Base64.NO_WRAP);

            // enqueue returns at once; Retrofit runs the call on its own thread and on Android
            // delivers these callbacks on the main thread, so they can touch the activity's views
            // directly.
            client.getLoginAPI().attemptLogin(encodedPassword).enqueue(new Callback<Login>() {

                @Override
                public void onFailure(Call<Login> call, Throwable throwable) {
                    activity.isLoggingIn = false;
                    activity.showLoginError(false);
                    Log.e("Tillpoint", throwable.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<Login> call, Response<Login> response) {

                    activity.isLoggingIn = false;
                    if (response.isSuccessful()) {

                        Login login = response.body();
                        String userAuthToken = login.getUserAuthToken();
                        String pusherChannelId = login.getPusherChannelId();
                        String pusherKey = login.getPusherKey();
                        String businessName = login.getBusinessName();
                        boolean deliveryByStuart = login.deliveryByStuart();

                        // Store the session details; the password only when it should be remembered.
                        SharedPreferences.Editor editor = activity.preferences.edit();
                        editor.putString("authToken", userAuthToken);
                        editor.putString("pusherChannelId", pusherChannelId);
                        editor.putString("pusherKey", pusherKey);
                        editor.putString("email", email);
                        editor.putString("businessName", businessName);
                        editor.putBoolean("deliveryByStuart", deliveryByStuart);
                        // Stores the current field text, not the constructor's password, and a
                        // null value when the box is unticked, which removes the key.
                        editor.putString("password", activity.rememberPasswordBox.isChecked() ? activity.passwordField.getText().toString() : null);
                        // apply writes to disk in the background, so startOrdersActivity runs
                        // without waiting for the save.
                        editor.apply();

                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        activity.startOrdersActivity(email, userAuthToken, pusherChannelId, pusherKey, businessName, deliveryByStuart);

                    } else {
                        // Only 401 passes true; any other unsuccessful code, for example 500,
                        // passes false.
                        activity.showLoginError(response.code() == 401);
                    }
                }
            });
            // The answer dismisses the progress dialog and ends the attempt.
            return;

        } catch (CryptorException e) {
            e.printStackTrace();
        }

        // The request was not sent: end the attempt in the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                activity.progressDialog.dismiss();
                activity.isLoggingIn = false;
            }
        });
    }
}
