/*
 * Shows one order in full and offers accept, reject, complete, cancel and print actions that match
 * its status. onCreate reads the order and display flags either from the saved bundle or from the
 * launching intent, then derives status flags and chooses which buttons are visible. Each visible
 * button gets an OrderActionListener with its own code from 0 to 5. onCreate fills every detail
 * view, may auto-print once, and starts an inactivity timer. onStop, onRestart and
 * onUserInteraction keep that timer in step with the screen's visibility and use, and
 * onSaveInstanceState stores the fields that onCreate reads back.
 */
package uk.co.torvotix.my_orders_notify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;

import app.fulfilment.callbacks.BluetoothPrinter;
import app.fulfilment.callbacks.InactivityTimer;
import app.fulfilment.callbacks.OrderActionListener;
import app.fulfilment.callbacks.OrderReceipt;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import uk.co.torvotix.my_orders_notify.models.DeliveryJob;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.OrderCharge;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Must be present in the bundle or the intent: onCreate dereferences it with no null check.
     */
    public Order order;
    /**
     * These display flags default to false when an intent extra is missing. They round-trip
     * through onSaveInstanceState so that a recreated screen behaves the same way.
     */
    public boolean showOptionsAndExtrasInFull;
    public boolean printingEnabled, autoPrint, printItemsOnSingleLine, printItemsInLargeFont;
    /**
     * These are derived from the order status on every onCreate and are never saved. They are
     * rebuilt from the restored order.
     */
    public boolean isAcceptancePending, isDeliveryJobInProgress, isDeliveryJobComplete,
            isDeliveryJobCancelled, isDeliveryJobRejected;

    public OrderReceipt receiptBuilder;
    public BluetoothPrinter printer;
    public String businessName;
    public InactivityTimer inactivityTimer;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_order_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the home (up) button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A saved bundle takes priority over the intent. This carries a cleared autoPrint across
        // recreation, so the receipt is not printed again.
        if (savedState != null) {
            order = savedState.getParcelable("order");
            showOptionsAndExtrasInFull = savedState.getBoolean("showOptionsAndExtrasInFull");
            printingEnabled = savedState.getBoolean("printingEnabled");
            autoPrint = savedState.getBoolean("autoPrint");
            printItemsOnSingleLine = savedState.getBoolean("printItemsOnSingleLine");
            printItemsInLargeFont = savedState.getBoolean("printItemsInLargeFont");
            businessName = savedState.getString("businessName");
        } else {
            // Setup through bundle extras
            Intent orderIntent = getIntent();
            order = orderIntent.getParcelableExtra("order");
            showOptionsAndExtrasInFull = orderIntent.getBooleanExtra("showOptionsAndExtrasInFull", false);
            printingEnabled = orderIntent.getBooleanExtra("printingEnabled", false);
            autoPrint = orderIntent.getBooleanExtra("autoPrint", false);
            printItemsOnSingleLine = orderIntent.getBooleanExtra("printItemsOnSingleLine", false);
            printItemsInLargeFont = orderIntent.getBooleanExtra("printItemsInLargeFont", false);
            businessName = orderIntent.getStringExtra("businessName");
        }
        if (actionBar != null) {
            actionBar.setTitle("Order "+order.getReference());
        }

        // The first three statuses are compared with string resources and the last two with
        // literals. All five comparisons ignore case.
        isAcceptancePending = order.getStatus().equalsIgnoreCase(getString(R.string.order_status_acceptance_pending));
        isDeliveryJobInProgress = order.getStatus().equalsIgnoreCase(getString(R.string.order_status_delivery_job_in_progress));
        isDeliveryJobComplete = order.getStatus().equalsIgnoreCase(getString(R.string.order_status_delivery_job_complete));
        isDeliveryJobCancelled = order.getStatus().equalsIgnoreCase("delivery_job_cancelled");
        isDeliveryJobRejected = order.getStatus().equalsIgnoreCase("delivery_job_rejected");

        // True when the status is none of in-progress, acceptance-pending, cancelled or rejected.
        // For example, "delivery_job_complete" still shows the complete button, with action code
        // 0.
        boolean orderInProgress = isDeliveryJobInProgress || isAcceptancePending || isDeliveryJobCancelled || isDeliveryJobRejected ? false : true;

        if (orderInProgress) {
            Button completeButton = (Button) findViewById(R.id.order_mark_as_complete_button);
            completeButton.setVisibility(View.VISIBLE);
            completeButton.setOnClickListener(new OrderActionListener(this, 0));
        }

        // Show mark-as-cancelled button when the delivery job was cancelled or rejected
        boolean showCancelledButton = isDeliveryJobCancelled || isDeliveryJobRejected ? true : false;
        if (showCancelledButton) {
            Button cancelledButton = (Button) findViewById(R.id.order_mark_as_cancelled_button);
            cancelledButton.setVisibility(View.VISIBLE);
            cancelledButton.setOnClickListener(new OrderActionListener(this, 1));
        }
        // Cancel button only when the order has no acceptance or delivery job state
        boolean orderCancelled = (isAcceptancePending || isDeliveryJobInProgress || isDeliveryJobComplete ||
                isDeliveryJobCancelled || isDeliveryJobRejected) ? false : true;
        if (orderCancelled) {
            Button cancelButton = (Button) findViewById(R.id.order_cancel_button);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new OrderActionListener(this, 2));
        }

        // Bluetooth printer
        printer = new BluetoothPrinter();
        // Print button
        Button printButton = (Button) findViewById(R.id.print_button);
        // The print button is hidden here, and it gets a listener further down only when printing
        // is enabled.
        if (!printingEnabled) {
            printButton.setVisibility(View.GONE);
        }

        if (isAcceptancePending) {
            // This runs after the action bar title is set to "Order <reference>", so pending
            // orders show this heading instead.
            toolbar.setTitle("New Order");
            // If the layout lacks these buttons, findViewById returns null. The resulting
            // exception is printed instead of ending onCreate, and the same holds for the else
            // branch.
            try {
                Button acceptButton = (Button) findViewById(R.id.order_accept_button);
                acceptButton.setOnClickListener(new OrderActionListener(this, 3));
                Button rejectButton = (Button) findViewById(R.id.order_reject_button);
                rejectButton.setOnClickListener(new OrderActionListener(this, 4));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                LinearLayout acceptRejectButtons = (LinearLayout) findViewById(R.id.accept_reject_buttons);
                acceptRejectButtons.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (printingEnabled) {
            printButton.setOnClickListener(new OrderActionListener(this, 5));
        }

        // Receipt builder
        receiptBuilder = new OrderReceipt(this,order);

        // Order View components
        TextView dateView = (TextView) findViewById(R.id.date);
        // Shows the abbreviated day name, the day of the month and the full month name.
        dateView.setText(DateFormat.format("E d MMMM", order.getCreatedAt()));

        TextView reference = (TextView) findViewById(R.id.reference);
        reference.setText(order.getReference());

        // Captures the layout's default text colour so that account orders can reset the paid view
        // to it later.
        int textColor = dateView.getCurrentTextColor();

        TextView orderType = (TextView) findViewById(R.id.order_type);
        // Later checks override earlier ones, so quick collect beats account, account beats table,
        // and table beats collection or delivery.
        String orderLabel = order.isCollectInStore() ? "Collection" : "Delivery";
        if (order.isQuickCollect()) {
            orderLabel = "Quick Collect";
        } else if (order.isAccountOrder()) {
            orderLabel = "Account Order";
        } else if (order.isTableOrder()) {
            orderLabel = "Table Order";
        }
        orderType.setText(orderLabel);

        TextView received = (TextView) findViewById(R.id.received);
        received.setText(DateFormat.format("kk:mm", order.getCreatedAt()));

        TextView required = (TextView) findViewById(R.id.required);

        Date fulfilmentDate = order.getFulfilmentTime();
        String fulfilmentTime;
        // Account orders show "-" and never get the overdue suffix. Every other type may get it
        // below.
        if (order.isAccountOrder()) {
            fulfilmentTime = "-";
        } else {
            if (order.isQuickCollect()) {
                // The quick-collect time must be two integers joined by "-", such as "15-20".
                // Otherwise parsing throws. The window shifts by the whole minutes since creation.
                // At 5 minutes the result is "10-15 mins", at 17 minutes "3 mins", and at 25
                // minutes "5 mins ago".
                if (order.getStatus().equalsIgnoreCase("acceptance_pending")) {
                    Date currentTime = new Date();
                    String quickCollectTime = order.getQuickCollectTime();
                    String[] times = quickCollectTime.split("-");
                    long diffInMinutes = (currentTime.getTime() - order.getCreatedAt().getTime()) / 1000 / 60;
                    int min = Integer.parseInt(times[0]);
                    int max = Integer.parseInt(times[1]);
                    if (min > diffInMinutes)
                        fulfilmentTime = (min - diffInMinutes) + "-" + (max - diffInMinutes) + " mins";
                    else if (max > diffInMinutes)
                        fulfilmentTime = (max - diffInMinutes) + " mins";
                    else
                        fulfilmentTime = (diffInMinutes - max) + " mins ago";
                } else {
                    // Once the order is no longer pending, the raw window is shown without
                    // counting down.
                    fulfilmentTime = "Within "+order.getQuickCollectTime()+" mins";
                }
            } else if (!order.requiredAsap() && fulfilmentDate != null) {
                fulfilmentTime = DateFormat.format("kk:mm", fulfilmentDate).toString();
            } else if (fulfilmentDate != null && !order.getStatus().equalsIgnoreCase("acceptance_pending")) {
                fulfilmentTime = "ASAP (Expected: " + DateFormat.format("kk:mm", fulfilmentDate).toString() + ")";
            } else {
                fulfilmentTime = "ASAP";
            }
            // The suffix is added to whatever text was chosen, including the quick-collect text,
            // whenever the fulfilment date is already past.
            if (fulfilmentDate != null && fulfilmentDate.before(new Date())) {
                fulfilmentTime = fulfilmentTime + " - Overdue!";
            }
        }
        // Table orders always show the ASAP string and discard the computed text.
        if (order.isTableOrder()) {
            required.setText(getString(R.string.orders_asap));
        } else {
            required.setText(fulfilmentTime);
        }

        TextView order_ = (TextView) findViewById(R.id.order);
        order_.setText(order.getOrderItemsAsString(showOptionsAndExtrasInFull));

        TextView discounts = (TextView) findViewById(R.id.discounts);
        discounts.setText(order.getDiscountsAsString());

        BigDecimal deliveryAmount;
        // A missing amount counts as zero. Zero or a negative amount hides the whole row. Shown
        // amounts are rounded half-up to two places, so 2.345 shows as 2.35.
        if (order.getDeliveryAmount() == null) {
            deliveryAmount = BigDecimal.ZERO;
        } else {
            deliveryAmount = new BigDecimal(order.getDeliveryAmount());
        }
        if (deliveryAmount.compareTo(BigDecimal.ZERO) > 0) {
            TextView deliveryAmountView = (TextView) findViewById(R.id.delivery_amount);
            deliveryAmountView.setText(getString(R.string.order_list_total, deliveryAmount.setScale(2, BigDecimal.ROUND_HALF_UP)));
        } else {
            LinearLayout deliveryAmountLayout = (LinearLayout) findViewById(R.id.delivery_amount_layout);
            deliveryAmountLayout.setVisibility(View.GONE);
        }

        // Each charge appends two views, a name 160 pixels wide aligned to the end and an amount
        // filling the rest. setContentView gives each creation a fresh layout, so the rows are not
        // added twice.
        if (order.getOrderCharges().size() > 0) {
            LinearLayout orderChargesLayout = (LinearLayout) findViewById(R.id.order_charges_layout);
            for (OrderCharge orderCharge : order.getOrderCharges()) {
                // Name
                TextView chargeName = new TextView(this);
                chargeName.setLayoutParams(new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT));
                chargeName.setPadding(8,8,8,8);
                chargeName.setGravity(Gravity.END);
                // The setTextAppearance overload that takes only a style exists from API 23. Older
                // devices use the one that takes a Context.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                    chargeName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                else
                    chargeName.setTextAppearance(android.R.style.TextAppearance_Medium);
                chargeName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                chargeName.setText(orderCharge.getName());
                orderChargesLayout.addView(chargeName);

                // Amount
                BigDecimal amount = new BigDecimal(orderCharge.getAmount());

                TextView chargeAmount = new TextView(this);
                chargeAmount.setWidth(160);
                chargeAmount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                chargeAmount.setPadding(8,8,8,8);
                chargeAmount.setTextColor(getResources().getColor(R.color.darkText));
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                    chargeAmount.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                else
                    chargeAmount.setTextAppearance(android.R.style.TextAppearance_Medium);
                chargeAmount.setText(getString(R.string.order_list_total, amount.setScale(2, BigDecimal.ROUND_HALF_UP)));
                orderChargesLayout.addView(chargeAmount);
            }
        }

        BigDecimal serviceCharge;
        // Follows the same pattern as the delivery amount: null counts as zero, non-positive hides
        // the row, and the shown value is rounded half-up to two places.
        if (order.getServiceCharge() == null) {
            serviceCharge = BigDecimal.ZERO;
        } else {
            serviceCharge = new BigDecimal(order.getServiceCharge());
        }
        if (serviceCharge.compareTo(BigDecimal.ZERO) > 0) {
            TextView serviceChargeAmount = (TextView) findViewById(R.id.service_charge);
            serviceChargeAmount.setText(getString(R.string.order_list_total, serviceCharge.setScale(2, BigDecimal.ROUND_HALF_UP)));
        } else {
            LinearLayout serviceChargeLayout = (LinearLayout) findViewById(R.id.service_charge_layout);
            serviceChargeLayout.setVisibility(View.GONE);
        }

        BigDecimal paymentSurcharge;
        // Follows the same zero-or-hide rule, applied to the payment surcharge.
        if (order.getPaymentSurcharge() == null) {
            paymentSurcharge = BigDecimal.ZERO;
        } else {
            paymentSurcharge = new BigDecimal(order.getPaymentSurcharge());
        }
        if (paymentSurcharge.compareTo(BigDecimal.ZERO) > 0) {
            TextView surcharge = (TextView) findViewById(R.id.payment_surcharge);
            surcharge.setText(getString(R.string.order_list_total, paymentSurcharge.setScale(2, BigDecimal.ROUND_HALF_UP)));
        } else {
            LinearLayout surchargeLayout = (LinearLayout) findViewById(R.id.payment_surcharge_layout);
            surchargeLayout.setVisibility(View.GONE);
        }

        TextView total = (TextView) findViewById(R.id.total);
        // Unlike the other amounts, the total has no null fallback, so the order must carry an
        // amount.
        total.setText(getString(R.string.order_list_total, new BigDecimal(order.getAmount()).setScale(2, BigDecimal.ROUND_HALF_UP)));

        TextView paid = (TextView) findViewById(R.id.paid);

        // Account orders always read as paid on account, in the layout's own colour.
        if (order.isAccountOrder()) {
            paid.setText(getString(R.string.orders_on_account_payment_on_account));
            paid.setTextColor(textColor);
        } else {
            String paymentType;
            // This comparison is case-sensitive, unlike the status checks above. Only an exact
            // "accepted" match takes the payment-success branches.
            if (order.getStatus().equals(getString(R.string.order_status_accepted))) {
                if (order.getPayment() != null && order.getPayment().succeeded()) {
                    paymentType = "YES. " + order.getPaymentAsString();
                    paid.setTextColor(getResources().getColor(R.color.darkText));
                } else if (order.getPayment() != null){
                    paymentType = order.getPayment().getPaymentType();
                    // Red marks a payment that exists but did not succeed. The "NO" case keeps
                    // the layout's colour.
                    paid.setTextColor(Color.RED);
                } else {
                    paymentType = "NO";
                }
            } else {
                // Any status other than accepted shows the payment description in dark text,
                // whatever its outcome.
                paymentType = order.getPaymentAsString();
                paid.setTextColor(getResources().getColor(R.color.darkText));
            }
            paid.setText(paymentType);
        }

        // The customer must be non-null, because its name, phone and email are read directly.
        TextView customerName = (TextView) findViewById(R.id.name);
        customerName.setText(order.getCustomer().getName());

        TextView phone = (TextView) findViewById(R.id.phone);
        phone.setText(order.getCustomer().getPhone());

        TextView email = (TextView) findViewById(R.id.email);
        email.setText(order.getCustomer().getEmail());

        if (order.isAccountOrder()) {
            TextView companyName = (TextView) findViewById(R.id.company_name);
            TextView companyAccountNumber = (TextView) findViewById(R.id.company_account);

            companyName.setText(order.getCompanyName());
            companyAccountNumber.setText(order.getCompanyAccountNumber());
        } else {
            LinearLayout companyDetails = (LinearLayout) findViewById(R.id.company_details_layout);
            companyDetails.setVisibility(View.GONE);
        }

        // Table orders relabel the address field as the table and show the table number instead of
        // an address.
        TextView addressLabel = (TextView) findViewById(R.id.address_label);
        if (order.isTableOrder()) {
            addressLabel.setText(getString(R.string.order_list_table));
        } else {
            addressLabel.setText(getString(R.string.order_list_delivery_address));
        }

        TextView address = (TextView) findViewById(R.id.address);
        if (order.isTableOrder()) {
            address.setText(order.tableNumber());
        } else {
            // Account orders show a fixed placeholder, and delivery orders show their address.
            // Collection orders, or a delivery whose address string is null, fall back to the
            // collection label.
            String addressText = null;
            if (order.isAccountOrder()) {
                addressText = "Address on account";
            } else if (!order.isCollectInStore()) {
                addressText = order.getAddressAsString();
            }
            if (addressText == null) {
                addressText = getString(R.string.order_list_collection);
            }
            address.setText(addressText);
        }

        DeliveryJob deliveryJob = order.getDeliveryJob();
        LinearLayout deliveryDetailsLayout = (LinearLayout) findViewById(R.id.stuart_delivery_details);
        LinearLayout cancellationDetailsLayout = (LinearLayout) findViewById(R.id.stuart_delivery_cancellation_details);

        // The delivery panel follows the presence of a delivery job. The cancellation panel
        // follows only the cancelled status flag, and its texts are filled only when a job exists.
        deliveryDetailsLayout.setVisibility(deliveryJob != null ? View.VISIBLE : View.GONE);
        cancellationDetailsLayout.setVisibility(isDeliveryJobCancelled ? View.VISIBLE : View.GONE);

        if (deliveryJob != null) {
            TextView deliveryId = (TextView) findViewById(R.id.delivery_id);
            TextView stuartId = (TextView) findViewById(R.id.stuart_id);
            TextView deliveryStatus = (TextView) findViewById(R.id.delivery_status);

            deliveryId.setText(order.getDeliveryReference());
            stuartId.setText(deliveryJob.getProviderId());
            deliveryStatus.setText(deliveryJob.getStatusAsString());
            if (isDeliveryJobCancelled) {
                // Show cancellation details if available
                TextView cancellationReason = (TextView) findViewById(R.id.delivery_cancellation_reason);
                TextView cancellationComments = (TextView) findViewById(R.id.delivery_cancellation_comments);
                cancellationReason.setText(deliveryJob.getCancellationReason());
                cancellationComments.setText(deliveryJob.getCancellationComment());
            }
        }

        TextView notes = (TextView) findViewById(R.id.notes);
        notes.setText(order.getNotes());

        // Auto-print needs printing enabled as well. If the printer is not already connected and
        // connecting fails, nothing is written and no error is shown.
        if (printingEnabled && autoPrint) {
            // Saved as done, so a recreated screen doesn't print the receipt again.
            autoPrint = false;
            if (!printer.isConnected()) {
                if (printer.connectToPrinter(this)) {
                    // Write order to printer
                    printer.write(receiptBuilder.toPrintBytes(businessName,printItemsInLargeFont, showOptionsAndExtrasInFull, printItemsOnSingleLine));
                }
            } else {
                printer.write(receiptBuilder.toPrintBytes(businessName,printItemsInLargeFont, showOptionsAndExtrasInFull, printItemsOnSingleLine));
            }
        }

        // The timer is started here and restarted on each interaction. It is cancelled in onStop
        // and restarted in onRestart.
        inactivityTimer = new InactivityTimer(this, false,60*1000,10*1000);
        inactivityTimer.start();
    }

    /**
     * Up navigation finishes the screen and still passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keys and the fields match those read in onCreate. autoPrint is saved after any
     * auto-print has already cleared it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putParcelable("order", order);
        savedState.putBoolean("showOptionsAndExtrasInFull", showOptionsAndExtrasInFull);
        savedState.putBoolean("printingEnabled", printingEnabled);
        savedState.putBoolean("autoPrint", autoPrint);
        savedState.putBoolean("printItemsOnSingleLine", printItemsOnSingleLine);
        savedState.putBoolean("printItemsInLargeFont", printItemsInLargeFont);
        savedState.putString("businessName", businessName);
    }

    /**
     * Stopping halts the timer and closes the printer connection. A close failure is only logged,
     * and the printer object is kept for later prints.
     */
    @Override
    public void onStop() {
        super.onStop();
        inactivityTimer.cancel();
        try {
            printer.close();
        } catch (IOException e) {
            Log.e("My Orders","Error closing Bluetooth connection.",e);
        }
    }

    /**
     * onCreate does not run on restart, so the timer is started again here.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        inactivityTimer.start();
    }

    /**
     * Cancelling before starting resets the countdown on every touch or key press.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        inactivityTimer.cancel();
        inactivityTimer.start();
    }
}
