/*
 * Builds one Retrofit adapter that stamps every request with platform, app version, OS version,
 * stored user token and email headers, then hands out typed proxies for each merchant service. The
 * constructor reads preferences and package info once, wires the header and logging interceptors
 * into OkHttp, and stores the adapter in a static field. Getters create proxies from whichever
 * adapter was stored last.
 */
package uk.co.torvotix.my_orders_notify.api;

import preferences.PreferenceHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import uk.co.torvotix.my_orders_notify.MyOrders;

public class MyOrdersAPIClient {

    private static final String LOG_TAG = "MyOrders";
    /**
     * Static, so each constructor call overwrites it and every instance's getters use the newest
     * adapter; it stays null until a constructor runs.
     */
    private static Retrofit mMyOrdersRetrofitAdapter = null;

    public MyOrdersAPIClient(Context context) {
        MyOrders app = (MyOrders) context.getApplicationContext();
        String userToken = (String) PreferenceHelper.get(app, "USER_AUTH_TOKEN");
        // Missing preferences become empty strings, so the headers are still sent, with blank
        // values.
        if (userToken == null) {
            userToken = "";
        }
        String userEmail = (String) PreferenceHelper.get(app, "USER_EMAIL");
        if (userEmail == null) {
            userEmail = "";
        }

        String appVersion = "unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails, the version header goes out as unknown.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        }

        // Fixed for this adapter's lifetime: a changed token or email only reaches requests once a
        // new client is constructed.
        final String finalAppVersion = appVersion;
        final String finalUserToken = userToken;
        final String finalUserEmail = userEmail;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // Recomputed per request; SDK 33 with release 13 gives 33 (13).
                String osVersion = Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";

                request = request.newBuilder()
                        .header("X-Platform", "Android")
                        .header("X-App-Version", finalAppVersion)
                        .header("X-Android-Version", osVersion)
                        .header("X-User-Token", finalUserToken)
                        .header("X-User-Email", finalUserEmail)
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(request);
            }

        };
        httpClient.interceptors().add(headerInterceptor);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE means this interceptor passes traffic through without logging anything.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.interceptors().add(logging);

        OkHttpClient client = httpClient.build();

        // The base URL, from the myorders.baseUrl system property when set, must end with a slash
        // for Retrofit to accept it. Converters are tried in order, so scalars handles String and
        // primitive values before Gson. Callbacks are posted to the main looper.
        mMyOrdersRetrofitAdapter = new Retrofit.Builder()
                .baseUrl(System.getProperty("myorders.baseUrl", "https://merchant.example/merchant_api/v1/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public LoginAPI getLoginAPI() {
        return mMyOrdersRetrofitAdapter.create(LoginAPI.class);
    }

    public HistoryAPI getHistoryAPI() {
        return mMyOrdersRetrofitAdapter.create(HistoryAPI.class);
    }

    public OrderAPI getOrderAPI() {
        return mMyOrdersRetrofitAdapter.create(OrderAPI.class);
    }

    public TradingDaysAPI getTradingDaysAPI() {
        return mMyOrdersRetrofitAdapter.create(TradingDaysAPI.class);
    }

    public SettingsAPI getSettingsAPI() {
        return mMyOrdersRetrofitAdapter.create(SettingsAPI.class);
    }

    public ReportAPI getReportAPI() {
        return mMyOrdersRetrofitAdapter.create(ReportAPI.class);
    }
}
