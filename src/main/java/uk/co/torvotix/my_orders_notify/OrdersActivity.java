/*
 * Shows a business's live orders and keeps them current from three sources: Pusher channel events,
 * timers started in onResume, and results returned by the screens it opens. onCreate takes the
 * session strings from saved state or the launching intent, and ends the screen with the email
 * when any of them is missing. Every refresh goes through fetchOrders; a successful response
 * reaches handleOrders, which updates the banners, the fulfilment time views, the list fragment
 * and any just-accepted order, while a failure reaches showRetryDialog. The shared flag
 * statusUpdateInProgress blocks fetches while an order status change is pending. onPause cancels
 * every timer and onResume builds them again.
 */
package uk.co.torvotix.my_orders_notify;

import a1.DeliveryStatusRefreshRunnable;
import a1.ProgressRunnable;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.connection.ConnectionState;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.fulfilment.callbacks.BannerVisibilityRunnable;
import app.fulfilment.callbacks.BluetoothPrinter;
import app.fulfilment.callbacks.CancelButtonClickListener;
import app.fulfilment.callbacks.OrderCancelListener;
import app.fulfilment.callbacks.OrderReceipt;
import app.fulfilment.callbacks.OrdersAlertTimerTask;
import app.fulfilment.callbacks.OrdersCallback;
import app.fulfilment.callbacks.OrdersDialogClickListener;
import app.fulfilment.callbacks.OrdersKeepAliveTimerTask;
import app.fulfilment.callbacks.OrdersRefreshTimerTask;
import app.fulfilment.callbacks.OrdersViewClickListener;
import app.fulfilment.callbacks.PreferencesStore;
import app.fulfilment.callbacks.PusherEventListener;

import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.Orders;

public class OrdersActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ChannelEventListener {

    /**
     * Generated once when the class loads, so the three fulfilment time views keep the same ids
     * each time showFulfilmentTimes rebuilds them.
     */
    public static final int collectionTimeViewId = View.generateViewId();
    public static final int deliveryTimeViewId = View.generateViewId();
    public static final int quickCollectViewId = View.generateViewId();

    /**
     * The session fields below are read in onCreate and written back in onSaveInstanceState under
     * the same bundle keys.
     */
    public String userEmail;
    public String authToken;
    public String pusherChannelId;
    public String pusherKey;
    public String businessName;
    public boolean deliveryByStuart;
    public MyOrdersAPIClient apiClient;
    /**
     * Holds the last list handed to handleOrders and is set at its end; it stays null until the
     * first successful fetch.
     */
    public List<Order> orders;

    /**
     * Static and shared by all instances; true only between onStart and onStop, and onEvent
     * ignores Pusher events while it is false.
     */
    public static boolean isStarted;

    public Pusher pusher;
    public Channel pusherChannel;

    /**
     * Set to 150000 in onCreate, which is 2.5 minutes. It serves as both the refresh timer period
     * and the staleness limit checked in onResume.
     */
    public static int refreshIntervalMs;
    /**
     * Set to 20000 in onCreate, so the retry dialog counts down from 20 seconds.
     */
    public static int retryIntervalMs;
    /**
     * Static. onCreate resets it to null and handleOrders stamps it after each successful load.
     */
    public static Date lastRefreshTime;
    /**
     * While true, fetchOrders returns without sending a request.
     */
    public boolean statusUpdateInProgress = false;
    /**
     * showRetryDialog sets this to false and handleOrders sets it to true; the retry countdown
     * polls it to tell when another fetch has succeeded.
     */
    public boolean ordersLoaded;

    /**
     * Last trading state reported by the server, compared with the stored preference when settings
     * return.
     */
    public boolean openForBusiness;

    public MediaPlayer alertPlayer;
    public Timer pollTimer;
    /**
     * Interval in milliseconds as a string. "-1" turns the order alert timer off.
     */
    public String orderAlertFrequency;

    public boolean printingEnabled;
    public BluetoothPrinter printer;
    public boolean autoPrint;
    public boolean autoPrintReceived;
    public boolean showOrderDetailsOnAccept;
    public boolean printItemsOnSingleLine;
    public boolean printItemsInLargeFont;
    public boolean showItemOptionsAndExtrasInFull;

    /**
     * At most one update dialog is shown: each of these, when non-null, stops the other from being
     * created.
     */
    public AlertDialog appUpdateRequiredDialog = null;
    public AlertDialog appUpdateRecommendedDialog = null;

    /**
     * Non-null while a retry countdown is pending; showRetryDialog creates a new dialog only when
     * this is null.
     */
    public AlertDialog retryDialog = null;
    public CountDownTimer retryTimer = null;

    /**
     * Both timers and their tasks are created in onResume, and the timers are cancelled in
     * onPause.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    public Timer keepAliveTimer;
    public TimerTask keepAliveTask;

    public FloatingActionButton fab;
    public View updateProgress;
    public TextView closedBanner;
    public TextView paymentOverdueBanner;

    /**
     * Passed to every pusher.connect call in ensurePusherConnected, so reconnects reuse one
     * listener.
     */
    public final PusherEventListener pusherEventListener = new PusherEventListener(this);
    /**
     * All three handlers are bound to the main looper, so any work posted to them runs on the UI
     * thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler resultHandler = new Handler(Looper.getMainLooper());
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs background work on one thread, one task at a time in submission order; onDestroy shuts
     * it down.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does it ask to log out
        // instead of leaving the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            confirmLogout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Firebase is initialised before the analytics instance is requested from it.
        FirebaseApp.initializeApp(this);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        // 150000 ms is 2.5 minutes between refreshes; 20000 ms is the 20-second retry countdown.
        refreshIntervalMs = 150000;
        retryIntervalMs = 20000;

        apiClient = new MyOrdersAPIClient(this);

        // After a recreation, the saved bundle takes precedence over the original intent.
        if (savedInstanceState != null) {
            userEmail = savedInstanceState.getString("email");
            authToken = savedInstanceState.getString("authToken");
            pusherChannelId = savedInstanceState.getString("pusherChannelId");
            pusherKey = savedInstanceState.getString("pusherKey");
            businessName = savedInstanceState.getString("businessName");
            deliveryByStuart = savedInstanceState.getBoolean("deliveryByStuart");
        } else {
            Intent intent = getIntent();
            userEmail = intent.getStringExtra("email");
            authToken = intent.getStringExtra("authToken");
            pusherChannelId = intent.getStringExtra("pusherChannelId");
            pusherKey = intent.getStringExtra("pusherKey");
            businessName = intent.getStringExtra("businessName");
            deliveryByStuart = intent.getBooleanExtra("deliveryByStuart", false);
        }

        // Identify the analytics user by the business name.
        firebaseAnalytics.setUserId(businessName);
        firebaseAnalytics.setUserProperty("businessName", businessName);
        // Combines the numeric API level with the release name, giving "Android SDK: <level>
        // (<release>)".
        String osVersion = "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
        firebaseAnalytics.setUserProperty("osVersion", osVersion);

        // Attach the business name to crash reports.
        FirebaseCrashlytics.getInstance().setUserId(businessName);

        // All five strings are required; deliveryByStuart alone falls back to false. The analytics
        // ids are already set before this check, so they are set even when the screen then ends
        // with the email.
        if (userEmail == null || authToken == null || pusherChannelId == null || pusherKey == null
                || businessName == null) {
            finishWithEmail();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(businessName);
        setSupportActionBar(toolbar);

        // MediaPlayer.create returns null when the sound cannot be loaded, which is why onDestroy
        // checks for null before releasing.
        alertPlayer = MediaPlayer.create(this, R.raw.order_alert);
        printer = new BluetoothPrinter();

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new OrdersViewClickListener(this, 0));

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Register the toggle as a drawer listener and sync its indicator with the drawer state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        updateProgress = findViewById(R.id.update_progress);

        closedBanner = findViewById(R.id.closed_banner);
        paymentOverdueBanner = findViewById(R.id.payment_overdue_banner);

        PusherOptions options = new PusherOptions();
        // Connects to this host on port 443. The myorders.pusherHost setting, as "host:port",
        // points it at a plain ws server instead.
        String[] pusherHost = System.getProperty("myorders.pusherHost", "ws-eu.pusher.com").split(":");
        options.setHost(pusherHost[0]);
        if (pusherHost.length > 1) {
            // A setting such as "host:6001" gives host "host" and ws port 6001 without TLS. A
            // non-numeric port throws NumberFormatException here.
            options.setWsPort(Integer.parseInt(pusherHost[1])).setEncrypted(false);
        } else {
            options.setWssPort(443);
        }
        pusher = new Pusher(pusherKey, options);
        pusher.unsubscribe(pusherChannelId);

        // Subscribe to the business channel for order events.
        pusherChannel = pusher.subscribe(pusherChannelId, this, "new_order", "refresh");

        // These preferences are read once here and read again when the settings screen returns
        // with request code 5000. The default "120000" is a two-minute alert interval.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        orderAlertFrequency = sharedPreferences.getString("order_alert_frequency", "120000");
        showItemOptionsAndExtrasInFull = sharedPreferences.getBoolean("show_item_options_and_extras_in_full", false);
        printingEnabled = sharedPreferences.getBoolean("printing_enabled", false);
        autoPrint = sharedPreferences.getBoolean("auto_print", false);
        autoPrintReceived = sharedPreferences.getBoolean("auto_print_received", false);
        showOrderDetailsOnAccept = sharedPreferences.getBoolean("show_order_details_on_accept", false);
        printItemsOnSingleLine = sharedPreferences.getBoolean("print_items_on_single_line", false);
        printItemsInLargeFont = sharedPreferences.getBoolean("print_items_in_large_font", false);

        // A null value makes the first onResume always refresh.
        lastRefreshTime = null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Removes the bindings for both event names passed to subscribe, then drops the channel
        // and closes the connection.
        if (pusherChannel != null) {
            pusherChannel.unbind("new_order", this);
            pusherChannel.unbind("refresh", this);
        }

        if (pusher != null) {
            pusher.unsubscribe(pusherChannelId);
            pusher.disconnect();
        }

        if (alertPlayer != null) {
            alertPlayer.release();
            alertPlayer = null;
        }
        // shutdown accepts no new tasks but lets tasks already queued run to completion.
        backgroundExecutor.shutdown();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Cancels all three timers so nothing fires while paused. A cancelled Timer cannot be
        // scheduled again, which is why onResume creates new ones.
        stopPolling();

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Queued on the single background thread on every resume.
        backgroundExecutor.execute(new DeliveryStatusRefreshRunnable(this));

        // A pending status update triggers its own refresh.
        if (!statusUpdateInProgress) {
            // With refreshIntervalMs at 150000, a last refresh 100000 ms ago skips the fetch,
            // while one 160000 ms ago triggers it.
            if (lastRefreshTime == null
                    || new Date().getTime() - lastRefreshTime.getTime() > refreshIntervalMs) {
                refreshOrders();
            }
        } else {
            // Clearing the flag here keeps later fetches from being blocked;
            // handleStatusUpdateResult clears it as well.
            statusUpdateInProgress = false;
        }

        if (!orderAlertFrequency.equals("-1")) {
            // Stopping before starting ensures at most one alert timer exists.
            stopPolling();
            startPolling();
        }

        ensurePusherConnected();

        // The first refresh runs one full interval after resume and then repeats every interval;
        // the keep-alive task runs every 7 minutes, which is 420000 ms.
        refreshTimer = new Timer();
        keepAliveTimer = new Timer();
        refreshTask = new OrdersRefreshTimerTask(this);
        keepAliveTask = new OrdersKeepAliveTimerTask(this);
        refreshTimer.schedule(refreshTask, refreshIntervalMs, refreshIntervalMs);
        keepAliveTimer.schedule(keepAliveTask, 7 * 60 * 1000, 7 * 60 * 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones onCreate reads from savedInstanceState.
        savedInstanceState.putString("email", userEmail);
        savedInstanceState.putString("authToken", authToken);
        savedInstanceState.putString("pusherChannelId", pusherChannelId);
        savedInstanceState.putString("pusherKey", pusherKey);
        savedInstanceState.putString("businessName", businessName);
        savedInstanceState.putBoolean("deliveryByStuart", deliveryByStuart);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        try {
            // Closing the printer connection on every stop means printOrder reconnects on its next
            // use; an IOException here is only logged.
            printer.close();
        } catch(IOException e) {
            Log.e("TakeawayNotify", "Error closing Bluetooth connection.", e);
        }
    }

    public final void ensurePusherConnected() {
        ConnectionState state = pusher.getConnection().getState();
        if (!state.equals(ConnectionState.CONNECTED) && !state.equals(ConnectionState.CONNECTING)) {
            pusher.disconnect();
            // The same listener each time: the connection holds each listener once.
            pusher.connect(pusherEventListener, ConnectionState.ALL);
        }
    }

    @Override
    public void onEvent(String channelName, String eventName, String data) {
        // Event names are matched without regard to case.
        if (eventName.equalsIgnoreCase("new_order")) {
            // Expects data shaped as {"message":{"id":N}}. If parsing fails, the id stays -1 and
            // the fetch still happens.
            int orderId = -1;
            try {
                JSONObject json = new JSONObject(data);
                JSONObject message = json.getJSONObject("message");
                orderId = message.getInt("id");
            } catch (JSONException e) {
                Log.e("TakeawayNotify", "Error parsing JSON in Pusher 'new_order' notification.", e);
            }
            if (isStarted) {
                // Passes true and the new order's id through fetchOrders to the list fragment's
                // updateOrders.
                fetchOrders(true, orderId);
                // Restarting the alert timer makes its first run come a full interval after this
                // order arrives.
                stopPolling();
                if (!orderAlertFrequency.equals("-1")) {
                    startPolling();
                }
            }
        } else if (eventName.equalsIgnoreCase("refresh")) {
            if (isStarted) {
                try {
                    JSONObject json = new JSONObject(data);
                    // Needs order_id and order_status; if either is missing, the outer catch logs
                    // the event and nothing is refreshed.
                    int orderId = json.getInt("order_id");
                    String orderStatus = json.getString("order_status");
                    String deliveryStatus = null;
                    try {
                        deliveryStatus = json.getString("delivery_status");
                    } catch (JSONException e) {
                        // delivery_status is optional.
                    }
                    OrderListFragment fragment = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.order_list_fragment);
                    if (fragment != null) {
                        // A full refetch happens only when the fragment reports no order with this
                        // id and status, so an event that the list already reflects costs no
                        // request. Without the fragment, nothing happens.
                        if (fragment.hasNoMatchingOrder(orderId, orderStatus, deliveryStatus)) {
                            refreshOrders();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("TakeawayNotify", "Pusher event returned invalid JSON string", e);
                }
            }
        } else {
            Log.e("TakeawayNotify", "Unrecognised Pusher event received: " + eventName);
        }
    }

    @Override
    public void onSubscriptionSucceeded(String channelName) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4000 comes from openOrderDetails.
        if (requestCode == 4000) {
            // Returned from the order details screen, possibly having performed some action.
            if (resultCode == RESULT_OK && data != null && data.hasExtra(getString(R.string.order_action))) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String orderAction = bundle.getString(getString(R.string.order_action));
                    if (orderAction != null) {
                        // Bundle.getInt returns 0 when the key is absent, so 0 is treated as no
                        // order.
                        int orderId = bundle.getInt(getString(R.string.order_action_id));
                        String currentStatus = bundle.getString(getString(R.string.order_action_status));
                        if (orderId != 0 && currentStatus != null) {
                            String orderStatus = null;
                            // Maps the returned action to the new status. An unrecognised action
                            // leaves orderStatus null and sends nothing.
                            if (orderAction.equals(getString(R.string.order_action_accept))) {
                                orderStatus = getString(R.string.order_status_accepted);
                            } else if (orderAction.equals(getString(R.string.order_action_reject))) {
                                orderStatus = getString(R.string.order_status_rejected);
                            } else if (orderAction.equals(getString(R.string.order_action_complete))) {
                                orderStatus = getString(R.string.order_status_complete);
                            } else if (orderAction.equals(getString(R.string.order_action_cancel))) {
                                orderStatus = getString(R.string.order_status_cancelled);
                            }
                            if (orderStatus != null) {
                                // onActivityResult runs before onResume, so setting the flag here
                                // makes the coming onResume skip its own refresh.
                                statusUpdateInProgress = true;
                                updateOrderStatus(orderId, currentStatus, orderStatus);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 5000) {
            // Returned from the settings screen.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean sharedPreferenceOpenForBusiness = sharedPreferences.getBoolean("open_for_business", true);
            // Sends the trading status only when the stored value differs from the server's last
            // value. Either outcome of the call refreshes the list, so the banners show whatever
            // the server now holds.
            if (sharedPreferenceOpenForBusiness != openForBusiness) {
                String status = sharedPreferenceOpenForBusiness ? "open" : "closed";
                apiClient.getSettingsAPI().updateTradingStatus(status).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t.getLocalizedMessage() != null) {
                            Log.e("TakeawayNotify", t.getLocalizedMessage());
                        }
                        refreshOrders();
                    }
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        refreshOrders();
                    }
                });
            }
            String orderAlertFrequencyP = sharedPreferences.getString("order_alert_frequency", "120000");
            // For example, a change from "120000" to "300000" cancels the old timer and schedules
            // a five-minute one, while a change to "-1" only stops it.
            if (orderAlertFrequencyP != null && !orderAlertFrequencyP.equals(orderAlertFrequency)) {
                stopPolling();
                orderAlertFrequency = sharedPreferences.getString("order_alert_frequency", "120000");
                if (!orderAlertFrequencyP.equals("-1")) {
                    startPolling();
                }
            } else {
                orderAlertFrequency = sharedPreferences.getString("order_alert_frequency", "120000");
            }
            // The print and display options are read again so that the next details screen or
            // print uses them.
            showItemOptionsAndExtrasInFull = sharedPreferences.getBoolean("show_item_options_and_extras_in_full", false);
            printingEnabled = sharedPreferences.getBoolean("printing_enabled", false);
            autoPrint = sharedPreferences.getBoolean("auto_print", false);
            showOrderDetailsOnAccept = sharedPreferences.getBoolean("show_order_details_on_accept", false);
            autoPrintReceived = sharedPreferences.getBoolean("auto_print_received", false);
            printItemsOnSingleLine = sharedPreferences.getBoolean("print_items_on_single_line", false);
            printItemsInLargeFont = sharedPreferences.getBoolean("print_items_in_large_font", false);
        } else if (requestCode == 6000) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getBoolean("fulfilmentTimesUpdated", false)) {
                    refreshOrders();
                }
            }
        } else if (requestCode == 8000) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getBoolean("businessHoursUpdated", false)) {
                    refreshOrders();
                }
            }
        }
    }

    public final void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.log_out_confirmation));
        builder.setNegativeButton(android.R.string.cancel, null);
        // Cancel only closes the dialog; only the positive button acts.
        builder.setPositiveButton(R.string.log_out_button, new OrdersDialogClickListener(this, 3));
        builder.create().show();
    }

    /**
     * unauthorized=true ends the screen and returns the email. Otherwise it shows at most one
     * countdown dialog and refetches when the countdown ends.
     */
    public void showRetryDialog(Boolean unauthorized, final Boolean afterErrorRefresh) {
        // The progress indicator is hidden in both branches before anything else happens.
        setProgressVisible(false);

        if (unauthorized) {
            // Returns the launching intent, with the email added, as the result.
            Intent intent = getIntent();
            intent.putExtra("email", userEmail);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // A failure that arrives while a countdown is already pending adds no second dialog or
            // timer.
            if (retryDialog == null) {
                // Cleared so that the countdown can notice a later successful load through
                // handleOrders.
                ordersLoaded = false;
                // The dialog is skipped when the activity is finishing, but the countdown below
                // still starts.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.connection_error_title));
                    builder.setMessage("Retrying in " + (retryIntervalMs / 1000) + " seconds");
                    builder.setPositiveButton(getString(R.string.action_retry), new OrderCancelListener(this, afterErrorRefresh));
                    builder.setCancelable(false);
                    builder.setNegativeButton(android.R.string.cancel, new OrdersDialogClickListener(this, 2));
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    retryDialog = builder.create();
                    retryDialog.show();
                }
                if (retryTimer != null) {
                    retryTimer.cancel();
                }
                // A 20000 ms countdown ticking each 1000 ms, so the message counts down by whole
                // seconds until onFinish refetches.
                retryTimer = new CountDownTimer(retryIntervalMs, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Another fetch has already succeeded, so the timer is cancelled, which
                        // means onFinish never runs and no extra fetch is made.
                        if (ordersLoaded) {
                            cancel();
                            if (retryDialog != null && !isFinishing()) {
                                retryDialog.cancel();
                            }
                            retryDialog = null;
                        } else if (retryDialog != null) {
                            // Update the countdown shown in the dialog's message.
                            String message = "Retrying in " + (millisUntilFinished / 1000) + " seconds";
                            retryDialog.setMessage(message);
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (retryDialog != null) {
                            if (!isFinishing()) {
                                retryDialog.cancel();
                                retryDialog = null;
                            }
                        }
                        // Retries with the same afterErrorRefresh value and no recent order id.
                        fetchOrders(afterErrorRefresh, -1);
                    }
                }.start();
            }
        }
    }

    public void handleStatusUpdateResult(boolean success, String orderStatus, int orderId) {
        setProgressVisible(false);
        // Cleared before any refresh, because fetchOrders does nothing while the flag is set.
        statusUpdateInProgress = false;
        if (success) {
            // orderStatus is read only when success is true; the failure path passes null, which
            // the else branch never touches.
            if (orderStatus.equals(getString(R.string.order_status_accepted))) {
                setProgressVisible(true);
                // Accepted orders are fetched through OrdersCallback together with their id,
                // rather than through fetchOrders.
                apiClient.getOrderAPI().getOrders().enqueue(new OrdersCallback(this, orderId));
            } else {
                refreshOrders();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(OrdersActivity.this);
            builder.setMessage(R.string.update_order_status_failure_message);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", CancelButtonClickListener.ORDERS);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.create().show();
        }
    }

    /**
     * Synchronized on the activity, so two responses cannot interleave their updates to the shared
     * fields.
     */
    public synchronized void handleOrders(Orders body, Boolean afterErrorRefresh, int recentOrderId, Boolean afterAccept, int acceptedOrderId) {
        List<Order> newOrders = body.getOrders();
        ordersLoaded = true;
        openForBusiness = body.isOpenForBusiness();
        // A required update takes precedence over a recommended one, and its dialog cannot be
        // cancelled.
        if (body.appUpdateRequired()) {
            if (appUpdateRequiredDialog == null && appUpdateRecommendedDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrdersActivity.this);
                builder.setTitle(getString(R.string.app_update_required_title));
                builder.setMessage(Html.fromHtml(getString(R.string.app_update_required_message)));
                builder.setPositiveButton(getString(android.R.string.ok), new OrdersDialogClickListener(this, 0));
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                appUpdateRequiredDialog = builder.show();
            }
        } else if (body.appUpdateRecommended()) {
            PreferencesStore preferencesStore = new PreferencesStore(this);
            String currentRecommendedUpdate = body.getRecommendedAppVersion();
            String previousRecommendedUpdate = preferencesStore.getString("recommendedUpdateVersion", null);
            // The dialog shows and the version is stored when the server recommends a version
            // other than the stored one (none stored counts as other): once per new version.
            if (previousRecommendedUpdate == null || !previousRecommendedUpdate.equals(currentRecommendedUpdate)) {
                if (appUpdateRecommendedDialog == null && appUpdateRequiredDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrdersActivity.this);
                    builder.setTitle(getString(R.string.app_update_recommended_title));
                    builder.setMessage(Html.fromHtml(getString(R.string.app_update_recommended_message)));
                    builder.setPositiveButton(getString(android.R.string.ok), new OrdersDialogClickListener(this, 1));
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    appUpdateRecommendedDialog = builder.show();
                }
                SharedPreferences.Editor editor = preferencesStore.edit();
                editor.putString("recommendedUpdateVersion", currentRecommendedUpdate);
                editor.apply();
            }
        }
        boolean manuallyClosed = body.isManuallyClosed();
        // The screen counts as closed when the server reports it is not open for business or it
        // was closed by hand.
        boolean closed = (!openForBusiness || manuallyClosed);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the manual state, not the server's open state, under the key the settings screen
        // edits.
        editor.putBoolean("open_for_business", !manuallyClosed);
        editor.apply();
        // runOnUiThread runs the runnable at once on the UI thread, or otherwise posts it there;
        // the second argument selects 0 for the closed state and 1 for the payment state.
        runOnUiThread(new BannerVisibilityRunnable(this, closed, 0));
        boolean paymentOverdue = body.paymentOverdue();
        runOnUiThread(new BannerVisibilityRunnable(this, paymentOverdue, 1));
        String collectionTime = body.getCurrentCollectionTime();
        String deliveryTime = body.getCurrentDeliveryTime();
        String quickCollectTime = body.getCurrentQuickCollectTime();
        // Changes views directly; Retrofit delivers enqueue callbacks on the Android main thread,
        // which is where fetchOrders calls this method.
        showFulfilmentTimes(collectionTime, deliveryTime, quickCollectTime);
        String newBusinessName = body.getBusinessName();
        // A different business name ends the screen with the email, although the rest of this
        // method still runs.
        if (newBusinessName != null && !newBusinessName.equals(businessName)) {
            finishWithEmail();
        }
        // Taken after each successful load, so onResume's staleness check measures from here.
        lastRefreshTime = new Date();
        setProgressVisible(true);
        OrderListFragment fragment = (OrderListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.order_list_fragment);
        if (fragment != null && newOrders != null) {
            // Expects collectionTime as "H:MM". For example, "1:15" gives 75 minutes. Without a
            // collection time the offset is 0, the adapter's default.
            int currentTimeMins = 0;
            if (collectionTime != null) {
                String[] time = collectionTime.split(":");
                // A time without a colon throws ArrayIndexOutOfBoundsException here.
                currentTimeMins = (Integer.parseInt(time[0]) * 60) + Integer.parseInt(time[1]);
            }
            fragment.updateOrders(newOrders, afterErrorRefresh, recentOrderId, currentTimeMins);
        }
        setProgressVisible(false);
        if (newOrders != null) {
            // An acceptedOrderId of 0 means nothing was accepted. For the matching order, the
            // details screen takes priority over printing; with both options off, no action is
            // taken.
            if (afterAccept && acceptedOrderId != 0) {
                for (int i = 0; i < newOrders.size(); i++) {
                    Order order = newOrders.get(i);
                    if (order.getId() == acceptedOrderId) {
                        if (showOrderDetailsOnAccept) {
                            openOrderDetails(order, true);
                            break;
                        } else if (autoPrint) {
                            printOrder(order);
                            break;
                        }
                    }
                }
            }
        }
        // Assigned last, so orders still holds the previous list while the fragment is being
        // updated.
        orders = newOrders;
    }

    public void openOrderDetails(Order order, boolean justAccepted) {
        Intent intent = new Intent(OrdersActivity.this, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("businessName", businessName);
        intent.putExtra("showOptionsAndExtrasInFull", showItemOptionsAndExtrasInFull);
        intent.putExtra("printingEnabled", printingEnabled);
        // Auto printing is passed on only for an order that was just accepted, never when the
        // screen is opened for browsing.
        intent.putExtra("autoPrint", justAccepted && autoPrint);
        intent.putExtra("printItemsOnSingleLine", printItemsOnSingleLine);
        intent.putExtra("printItemsInLargeFont", printItemsInLargeFont);
        // The result comes back to onActivityResult under request code 4000.
        startActivityForResult(intent, 4000);
    }

    public final void printOrder(Order order) {
        OrderReceipt orderReceipt = new OrderReceipt(this, order);
        // Connects on demand. If the connection fails, nothing is printed and no message is shown.
        if (!printer.isConnected()) {
            if (printer.connectToPrinter(this)) {
                byte[] bytes = orderReceipt.toPrintBytes(businessName, printItemsInLargeFont, showItemOptionsAndExtrasInFull, printItemsOnSingleLine);
                printer.write(bytes);
            }
        } else {
            byte[] bytes = orderReceipt.toPrintBytes(businessName, printItemsInLargeFont, showItemOptionsAndExtrasInFull, printItemsOnSingleLine);
            printer.write(bytes);
        }
    }

    public final void refreshOrders() {
        // -1 means no order is highlighted as recent.
        fetchOrders(false, -1);
    }

    public final void fetchOrders(final Boolean afterErrorRefresh, final int recentOrderId) {
        // While a status update is pending, this returns without a request and without showing
        // progress.
        if (!statusUpdateInProgress) {
            setProgressVisible(true);
            apiClient.getOrderAPI().getOrders()
                    .enqueue(new Callback<Orders>() {
                        @Override
                        public void onFailure(Call<Orders> call, Throwable t) {
                            // A network failure is never treated as unauthorized, so it always
                            // leads to the retry countdown.
                            showRetryDialog(false, afterErrorRefresh);
                            if (t.getLocalizedMessage() != null) {
                                Log.e("TakeawayNotify", t.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onResponse(Call<Orders> call, Response<Orders> response) {
                            if (response.isSuccessful()) {
                                Orders body = response.body();
                                // A successful response with an empty body is ignored, and the
                                // progress indicator is left as it is.
                                if (body != null) {
                                    handleOrders(body, afterErrorRefresh, recentOrderId, false, 0);
                                }
                            } else {
                                // A 401 is passed as unauthorized, so an expired session
                                // finishes this screen and returns the email to the caller
                                // instead of retrying.
                                showRetryDialog(response.code() == 401, afterErrorRefresh);
                            }
                        }
                    });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public final void setProgressVisible(final Boolean visible) {
        // Can be called from any thread, because runOnUiThread moves the view work to the UI
        // thread.
        runOnUiThread(new ProgressRunnable(this, visible));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_my_orders) {
            // Do nothing, as we're already here.
        } else if (id == R.id.nav_settings) {
            openSettingsScreen();
        } else if (id == R.id.nav_history) {
            Intent intent = new Intent(OrdersActivity.this, HistoryActivity.class);
            intent.putExtra("businessName", businessName);
            startActivity(intent);
        } else if (id == R.id.nav_reports) {
            Intent intent = new Intent(OrdersActivity.this, ReportsActivity.class);
            intent.putExtra("businessName", businessName);
            startActivity(intent);
        } else if (id == R.id.nav_business_hours) {
            // Only the business hours screen returns a result (8000); history and reports are
            // started without one.
            startActivityForResult(new Intent(OrdersActivity.this, BusinessHoursActivity.class), 8000);
        } else if (id == R.id.nav_log_out) {
            confirmLogout();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // The drawer closes for every item, and returning true marks the item as handled.
        return true;
    }

    void openSettingsScreen() {
        Intent intent = new Intent(OrdersActivity.this, SettingsActivity.class);
        // Its result arrives in onActivityResult under request code 5000.
        startActivityForResult(intent, 5000);
    }

    public final void openFulfilmentTimeScreen() {
        Intent intent = new Intent(OrdersActivity.this, FulfilmentTimeActivity.class);
        intent.putExtra("deliveryByStuart", deliveryByStuart);
        // Its result arrives under request code 6000.
        startActivityForResult(intent, 6000);
    }

    public void startPolling() {
        pollTimer = new Timer();
        TimerTask task = new OrdersAlertTimerTask(this);
        // The first run comes after one interval and then repeats each interval, so "120000" fires
        // every two minutes. Timer.schedule rejects a negative delay, so callers check for "-1"
        // before calling.
        pollTimer.schedule(task, Integer.parseInt(orderAlertFrequency), Integer.parseInt(orderAlertFrequency));
    }

    public void stopPolling() {
        // Safe to call repeatedly: it does nothing when no timer is running.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void updateOrderStatus(final int orderId, final String orderStatus, final String newOrderStatus) {
        setProgressVisible(true);
        // Fetches stay blocked until handleStatusUpdateResult clears this flag.
        statusUpdateInProgress = true;
        apiClient.getOrderAPI().updateOrderStatus(orderId, orderStatus, newOrderStatus)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The null status and zero id are never read on the failure path.
                        handleStatusUpdateResult(false, null, 0);
                        if (t.getLocalizedMessage() != null) {
                            Log.e("TakeawayNotify", t.getLocalizedMessage());
                        }
                    }
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx response counts as a failure and shows the failure dialog.
                        handleStatusUpdateResult(response.isSuccessful(), newOrderStatus, orderId);
                    }
                });
    }

    public final void finishWithEmail() {
        // Builds a new result intent that carries only the email.
        Bundle bundle = new Bundle();
        bundle.putString("email", userEmail);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public final String formatDuration(String time) {
        String[] timeStrings = time.split(":");
        int hours = Integer.parseInt(timeStrings[0]);
        int minutes = Integer.parseInt(timeStrings[1]);
        int totalMinutes = (hours * 60) + minutes;
        // "1:30" gives 90 and "90 mins"; "2:00" gives 120 and "2 hrs"; "1:45" gives 105 and "1 hrs
        // 45 mins".
        if (totalMinutes <= 90) {
            return totalMinutes + " mins";
        } else if (minutes == 0) {
            return hours + " hrs";
        }
        return hours + " hrs " + minutes + " mins";
    }

    public final TextView createFulfilmentTimeView(String message, int id) {
        TextView timeView = new TextView(this);
        timeView.setText(message);
        timeView.setTextSize(20);
        Resources resources = getResources();
        int color;
        // getColor with a theme argument exists from API 23; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = resources.getColor(R.color.colorPrimary, null);
        } else {
            color = resources.getColor(R.color.colorPrimary);
        }
        timeView.setTextColor(color);
        timeView.setBackgroundResource(R.drawable.textview_border);
        timeView.setGravity(Gravity.CENTER);
        timeView.setId(id);
        // Padding and margins are raw pixel values, not dp.
        timeView.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(6, 6, 6, 0);
        timeView.setLayoutParams(layoutParams);
        return timeView;
    }

    public final void showFulfilmentTimes(String collectionTime, String deliveryTime, String quickCollectTime) {
        LinearLayout layout = findViewById(R.id.fulfilment_times_layout);
        // The layout is rebuilt from scratch on every call, so repeated refreshes do not stack up
        // duplicate views.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        if (collectionTime != null) {
            String duration = formatDuration(collectionTime);
            String text;
            // With deliveryByStuart set, the collection row uses a different label and the
            // delivery row is left out.
            if (deliveryByStuart) {
                text = getString(R.string.stuart_fulfilment_time, duration);
            } else {
                text = getString(R.string.collection_fulfilment_time, duration);
            }
            TextView textView = createFulfilmentTimeView(text, collectionTimeViewId);
            textView.setOnClickListener(new OrdersViewClickListener(this, 1));
            layout.addView(textView);
        }
        if (!deliveryByStuart && deliveryTime != null) {
            String duration = formatDuration(deliveryTime);
            String text = getString(R.string.delivery_fulfilment_time, duration);
            TextView textView = createFulfilmentTimeView(text, deliveryTimeViewId);
            textView.setOnClickListener(new OrdersViewClickListener(this, 2));
            layout.addView(textView);
        }
        if (quickCollectTime != null) {
            // The quick collect time is shown exactly as received, without going through
            // formatDuration.
            String text = getString(R.string.quick_collect_fulfilment_time, quickCollectTime);
            TextView textView = createFulfilmentTimeView(text, quickCollectViewId);
            textView.setOnClickListener(new OrdersViewClickListener(this, 3));
            layout.addView(textView);
        }
    }
}
