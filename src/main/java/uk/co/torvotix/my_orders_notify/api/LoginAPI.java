/*
 * Retrofit service that sends the password in the X-User-Password header to merchant_login and
 * parses a Login.
 */
package uk.co.torvotix.my_orders_notify.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Header;

import uk.co.torvotix.my_orders_notify.models.Login;

public interface LoginAPI {

    @GET("merchant_login")
    Call<Login> attemptLogin(@Header("X-User-Password") String password);

}
