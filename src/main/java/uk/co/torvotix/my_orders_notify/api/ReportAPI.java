/*
 * Retrofit service that posts a form with an email and report length to send_order_summary,
 * returning the raw body.
 */
package uk.co.torvotix.my_orders_notify.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ReportAPI {

    @POST("send_order_summary")
    @FormUrlEncoded
    Call<ResponseBody> sendOrderSummary(@Field("email") String email,
                                        @Field("report_length") String reportLength);

}
