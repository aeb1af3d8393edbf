/*
 * Shows the full details of a single past order, read-only, and lets it be printed. onCreate takes
 * the order either from saved state or from the launching intent and fills every section from it:
 * details, line items and charges, payment, customer, delivery job and notes. Rows for charges
 * that are zero or absent are hidden, and a row is added for each extra order charge. Display
 * preferences and the printing switch come from the default shared preferences. The Bluetooth
 * printer and the inactivity timer are created in onCreate and wound down in onStop; user
 * interaction and onRestart restart the timer.
 */
package uk.co.torvotix.my_orders_notify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.fulfilment.callbacks.ApplyClickListener;
import app.fulfilment.callbacks.BluetoothPrinter;
import app.fulfilment.callbacks.InactivityTimer;
import app.fulfilment.callbacks.OrderReceipt;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import uk.co.torvotix.my_orders_notify.models.DeliveryJob;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.OrderCharge;

public class HistoricOrderDetailActivity extends AppCompatActivity
{
    /**
     * Every section in onCreate reads from this order and dereferences it with no null check, so
     * the launching intent or the saved state must carry an "order" parcelable.
     */
    public Order order;
    /**
     * Restored and re-saved together with the order so that it survives the activity being
     * recreated.
     */
    public String businessName;
    /**
     * These three flags are read from the default shared preferences in onCreate and default to
     * false; showItemOptionsInFull decides how getOrderItemsAsString renders the items.
     */
    public boolean printItemsOnSingleLine;
    public boolean printItemsInLargeFont;
    public boolean showItemOptionsInFull;

    /**
     * A new printer is created for each activity instance, and onStop closes it.
     */
    public BluetoothPrinter bluetoothPrinter;
    public OrderReceipt receiptBuilder;


    /**
     * Started in onCreate and cancelled in onStop. It is restarted by onRestart and by every user
     * interaction.
     */
    public InactivityTimer inactivityTimer;



/**
 * Creates the activity.
 * @param bundle The saved instance state, if any.
 */
@Override
public void onCreate(Bundle bundle)
{
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_historic_order_detail);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null)
    {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // A non-null bundle means the activity is being recreated, so the copy saved by
    // onSaveInstanceState takes precedence over the intent extras.
    if (bundle != null)
    {
        order = bundle.getParcelable("order");
        businessName = bundle.getString("businessName");
    }
    else
    {
        Intent intent = this.getIntent();
        order = intent.getParcelableExtra("order");
        businessName = intent.getStringExtra("businessName");
    }


    if (actionBar != null)
    {
        actionBar.setTitle("Order " + order.getReference());
    }

        bluetoothPrinter = new BluetoothPrinter();

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    printItemsOnSingleLine = sharedPref.getBoolean("print_items_on_single_line", false);
    printItemsInLargeFont = sharedPref.getBoolean("print_items_in_large_font", false);
    showItemOptionsInFull = sharedPref.getBoolean("show_item_options_and_extras_in_full", false);

    receiptBuilder = new OrderReceipt(this, order);


    // The case-insensitive match means "Cancelled" and "CANCELLED" both count. The flag only
    // affects the payment text further down.
    boolean cancelled = order.getStatus().equalsIgnoreCase("cancelled");

    // Details.
    TextView date = (TextView) this.findViewById(R.id.date);
    date.setText(DateFormat.format("E d MMM", order.getCreatedAt()));

    TextView reference = (TextView) this.findViewById(R.id.reference);
    reference.setText(order.getReference());

    TextView status = (TextView) this.findViewById(R.id.status);
    status.setText(order.getStatus());

    TextView orderType = (TextView) this.findViewById(R.id.order_type);
    // Precedence: quick collect, then account, then table, then collection or delivery. For
    // example, an order that is both collect-in-store and a table order is labelled "Table Order".
    String orderTypeString = (order.isCollectInStore() ? "Collection" : "Delivery");
    if (order.isQuickCollect())
    {
        orderTypeString = "Quick Collect";
    }
    else if (order.isAccountOrder())
    {
        orderTypeString = "Account Order";
    }
    else if (order.isTableOrder())
    {
        orderTypeString = "Table Order";
    }
    orderType.setText(orderTypeString);

    TextView received = (TextView) this.findViewById(R.id.received);
    received.setText(DateFormat.format("kk:mm", order.getCreatedAt()));

    TextView required = (TextView) this.findViewById(R.id.required);

    Date fulfilmentTime = order.getFulfilmentTime();
    // Chain: account orders show "-". Quick collect shows, for example, "Within 15 mins" when
    // getQuickCollectTime is 15. Next comes "ASAP" if the order is flagged ASAP or has no
    // fulfilment time. Otherwise the time is shown in kk:mm, where k runs 1–24, so 00:15 is
    // displayed as 24:15.
    String requiredText = (order.isAccountOrder() ? "-" : (order.isQuickCollect() ? "Within " + order.getQuickCollectTime() + " mins" : (order.requiredAsap() || fulfilmentTime == null ? "ASAP" : DateFormat.format("kk:mm", fulfilmentTime).toString())));

    // Table orders always show the ASAP string resource, whatever requiredText worked out to.
    if (order.isTableOrder())
    {
        required.setText(this.getString(R.string.orders_asap));
    }
    else
    {
        required.setText(requiredText);
    }

    TextView lastUpdate = (TextView) this.findViewById(R.id.last_update);
    Date updated = order.getUpdatedAt();

    // An order that was never updated shows its creation time as the last update.
    if (updated == null)
    {
        lastUpdate.setText(DateFormat.format("E d MMM kk:mm", order.getCreatedAt()));
    }
    else
    {
        lastUpdate.setText(DateFormat.format("E d MMM kk:mm", updated));
    }

    // Order.
    TextView items = (TextView) this.findViewById(R.id.order);
    items.setText(order.getOrderItemsAsString(showItemOptionsInFull));

    TextView discounts = (TextView) this.findViewById(R.id.discounts);
    discounts.setText(order.getDiscountsAsString());

    BigDecimal neutral = BigDecimal.ZERO;
    // A null delivery amount is treated as zero. Zero or a negative value hides the whole delivery
    // row instead of showing 0.00.
    BigDecimal deliveryAmount = (order.getDeliveryAmount() == null ? neutral : new BigDecimal(order.getDeliveryAmount()));

    if (deliveryAmount.compareTo(neutral) > 0)
    {
        TextView deliveryAmountView = (TextView) findViewById(R.id.delivery_amount);
        // The amount is rounded half-up to two places before formatting, so 2.5 shows as 2.50 and
        // 3.456 as 3.46.
        deliveryAmountView.setText(getString(R.string.order_list_total, deliveryAmount.setScale(2, BigDecimal.ROUND_HALF_UP)));
    }
    else
    {
        LinearLayout deliveryAmountLayout = (LinearLayout) findViewById(R.id.delivery_amount_layout);
        deliveryAmountLayout.setVisibility(View.GONE);
    }

    // Each charge adds a name view and an amount view to the existing order_charges_layout, in the
    // order getOrderCharges returns them.
    if (order.getOrderCharges().size() > 0)
    {
        LinearLayout orderCharges = (LinearLayout) findViewById(R.id.order_charges_layout);

        for (OrderCharge orderCharge: order.getOrderCharges())
        {
            TextView chargeNameView = new TextView(this);
            // The name has a fixed width of 160 pixels and is right-aligned. The amount view that
            // follows fills the rest of the row.
            LinearLayout.LayoutParams chargeNameViewParams = new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT);
            chargeNameView.setLayoutParams(chargeNameViewParams);
            chargeNameView.setPadding(8, 8, 8, 8);
            chargeNameView.setGravity(Gravity.END);
            // setTextAppearance(int) only exists from API 23 (M), so older devices use the
            // overload that takes a Context.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            {
                chargeNameView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else
            {
                chargeNameView.setTextAppearance(android.R.style.TextAppearance_Medium);
            }
            chargeNameView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            chargeNameView.setText(orderCharge.getName());
            orderCharges.addView(chargeNameView);

            // Unlike the delivery amount, a charge amount has no null guard and must be parseable
            // as a BigDecimal.
            BigDecimal chargeAmount = new BigDecimal(orderCharge.getAmount());

            TextView chargeAmountView = new TextView(this);
            chargeAmountView.setWidth(160);
            LinearLayout.LayoutParams chargeAmountViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            chargeAmountView.setLayoutParams(chargeAmountViewParams);
            chargeAmountView.setPadding(8, 8, 8, 8);
            chargeAmountView.setTextColor(getResources().getColor(R.color.darkText));
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            {
                chargeAmountView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            }
            else
            {
                chargeAmountView.setTextAppearance(android.R.style.TextAppearance_Medium);
            }
            chargeAmountView.setText(getString(R.string.order_list_total, chargeAmount.setScale(2, BigDecimal.ROUND_HALF_UP)));
            orderCharges.addView(chargeAmountView);
        }
    }

    // Uses the same null-as-zero and hide-when-not-positive rule as the delivery amount.
    BigDecimal serviceCharge = (order.getServiceCharge() == null ? neutral : new BigDecimal(order.getServiceCharge()));

    if (serviceCharge.compareTo(neutral) > 0)
    {
        TextView serviceChargeView = (TextView) findViewById(R.id.service_charge);
        serviceChargeView.setText(getString(R.string.order_list_total, serviceCharge.setScale(2, BigDecimal.ROUND_HALF_UP)));
    }
    else
    {
        LinearLayout serviceChargeLayout = (LinearLayout) findViewById(R.id.service_charge_layout);
        serviceChargeLayout.setVisibility(View.GONE);
    }

    // Same rule again for the payment surcharge row.
    BigDecimal paymentSurcharge = (order.getPaymentSurcharge() == null ? neutral : new BigDecimal(order.getPaymentSurcharge()));

    if (paymentSurcharge.compareTo(neutral) > 0)
    {
        TextView paymentSurchargeView = (TextView) findViewById(R.id.payment_surcharge);
        paymentSurchargeView.setText(getString(R.string.order_list_total, paymentSurcharge.setScale(2, BigDecimal.ROUND_HALF_UP)));
    }
    else
    {
        LinearLayout paymentSurchargeLayout = (LinearLayout) findViewById(R.id.payment_surcharge_layout);
        paymentSurchargeLayout.setVisibility(View.GONE);
    }

    TextView total = (TextView) findViewById(R.id.total);
    // The total is always shown. getAmount has no null guard, and the value is rounded half-up to
    // two places.
    total.setText(getString(R.string.order_list_total, (new BigDecimal(order.getAmount())).setScale(2, BigDecimal.ROUND_HALF_UP)));

    // Payment.
    TextView payment = (TextView) this.findViewById(R.id.payment);

    // Account orders always show the on-account text. Otherwise, when a payment object exists, a
    // cancelled order shows the cancelled text even if the payment succeeded; next, a successful
    // payment shows getPaymentAsString; anything else shows the failed text.
    if (order.isAccountOrder())
    {
        payment.setText(getString(R.string.orders_on_account_payment_on_account));
    }
    else if (order.isTableOrder())
    {
        if (order.getPayment() != null)
        {
            if (cancelled)
            {
                payment.setText(getString(R.string.history_online_payment_cancelled));
            }
            else if (order.getPayment().succeeded())
            {
                payment.setText(order.getPaymentAsString());
            }
            else
            {
                payment.setText(getString(R.string.history_online_payment_failed));
            }
        }
        else
        {
            // The table and non-table branches differ only when there is no payment object: table
            // orders show payment in person, while other orders fall back to getPaymentAsString.
            payment.setText(getString(R.string.history_payment_in_person));
        }
    }
    else
    {
        if (order.getPayment() != null)
        {
            if (cancelled)
            {
                payment.setText(getString(R.string.history_online_payment_cancelled));
            }
            else if (order.getPayment().succeeded())
            {
                payment.setText(order.getPaymentAsString());
            }
            else
            {
                payment.setText(getString(R.string.history_online_payment_failed));
            }
        }
        else
        {
            payment.setText(order.getPaymentAsString());
        }
    }

    // Customer.
    TextView name = (TextView) this.findViewById(R.id.name);
    // The customer is dereferenced directly, so every order must have one.
    name.setText(order.getCustomer().getName());

    TextView phone = (TextView) this.findViewById(R.id.phone);
    phone.setText(order.getCustomer().getPhone());

    TextView email = (TextView) this.findViewById(R.id.email);
    email.setText(order.getCustomer().getEmail());

    // Company name and account number are only filled for account orders. For every other order
    // the whole company block is hidden.
    if (order.isAccountOrder())
    {
        TextView companyName = (TextView) findViewById(R.id.company_name);
        TextView companyAccountNumber = (TextView) findViewById(R.id.company_account);
        companyName.setText(order.getCompanyName());
        companyAccountNumber.setText(order.getCompanyAccountNumber());
    }
    else
    {
        LinearLayout companyDetails = (LinearLayout) findViewById(R.id.company_details_layout);
        companyDetails.setVisibility(View.GONE);
    }

    TextView addressLabel = (TextView) this.findViewById(R.id.address_label);
    if (order.isTableOrder())
    {
        addressLabel.setText(this.getString(R.string.order_list_table));
    }
    else
    {
        addressLabel.setText(this.getString(R.string.order_list_delivery_address));
    }

    TextView address = (TextView) this.findViewById(R.id.address);
    if (order.isTableOrder())
    {
        address.setText(order.tableNumber());
    }
    else
    {
        // Collection orders, and orders whose address string is null, both show the collection
        // label in place of an address.
        String addr = (order.isCollectInStore() ? null : order.getAddressAsString());
        address.setText(addr == null ? this.getString(R.string.order_list_collection) : addr);
    }

    // Stuart job.
    DeliveryJob stuartJob = order.getDeliveryJob();
    // The cancellation block can only be visible when the job section is; both are set to GONE
    // explicitly so the layout defaults don't matter.
    boolean showStuartJob = stuartJob != null;
    boolean showCancellation = showStuartJob && stuartJob.cancelled();

    LinearLayout stuartGroup = (LinearLayout) this.findViewById(R.id.stuart_delivery_details);
    LinearLayout cancellationGroup = (LinearLayout) this.findViewById(R.id.stuart_delivery_cancellation_details);
    stuartGroup.setVisibility(showStuartJob ? View.VISIBLE : View.GONE);
    cancellationGroup.setVisibility(showCancellation ? View.VISIBLE : View.GONE);

    if (showStuartJob)
    {
        TextView deliveryId = (TextView) this.findViewById(R.id.delivery_id);
        TextView stuartId = (TextView) this.findViewById(R.id.stuart_id);
        TextView stuartStatus = (TextView) this.findViewById(R.id.delivery_status);
        deliveryId.setText(order.getDeliveryReference());
        stuartId.setText(stuartJob.getProviderId());
        stuartStatus.setText(stuartJob.getStatusAsString());

        if (showCancellation)
        {
            TextView cancellationReason = (TextView) this.findViewById(R.id.delivery_cancellation_reason);
            TextView cancellationComments = (TextView) this.findViewById(R.id.delivery_cancellation_comments);
            cancellationReason.setText(stuartJob.getCancellationReason());
            cancellationComments.setText(stuartJob.getCancellationComment());
        }
    }

    // Notes.
    TextView notes = (TextView) this.findViewById(R.id.notes);
    notes.setText(order.getNotes());

    // Printing button.
    boolean printingEnabled = sharedPref.getBoolean("printing_enabled", false);

    Button printButton = (Button) findViewById(R.id.print_button);

    // The null check lets layouts that have no print button work. When printing is disabled in the
    // preferences (the default), the button is hidden.
    if (printButton != null)
    {
        if (printingEnabled)
        {
            printButton.setOnClickListener(new ApplyClickListener(this));
        }
        else
        {
            printButton.setVisibility(View.GONE);
        }
    }

    // Passes 60000 and 10000 as computed from the expressions, with the flag set to true, where
    // HistoryActivity passes false.
    inactivityTimer = new InactivityTimer(this, true, 1 * 60 * 1000, 10 * 1000);
    inactivityTimer.start();
}




/**
 * Actions performed when an item is selected in the Activity's menu.
 * @param item The item that was selected.
 * @return True if an item was selected, false otherwise.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item)
{
    // The home (up) button closes this screen. The item still goes on to super.
    switch (item.getItemId())
    {
        case android.R.id.home:
            this.finish();
            break;
    }

    return super.onOptionsItemSelected(item);
}

/**
 * Saves the activity's current state.
 * @param state The state to save.
 */
@Override
public void onSaveInstanceState(Bundle state)
{
    super.onSaveInstanceState(state);
    // Saves the fields that onCreate's bundle branch reads back.
    state.putParcelable("order", order);
    state.putString("businessName", businessName);
}



    @Override
    public void onStop()
    {
        super.onStop();
        inactivityTimer.cancel();

        try
        {
            // A failure to close the printer is logged and swallowed, so onStop always completes.
            bluetoothPrinter.close();
        }
        catch (IOException e)
        {
            Log.e("Shop Front", "Error closing Bluetooth connection.", e);
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // onRestart only follows onStop, so this pairs with the cancel there.
        inactivityTimer.start();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        // Cancel followed by start restarts the timer on every touch or key press while this
        // screen is in front.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }





}
