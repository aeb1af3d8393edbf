/*
 * Adapts a list of Order objects into rows for an Android list, choosing one of four row layouts
 * by the order's status string. Statuses that start with "delivery" get a delivery-job row
 * (cancelled, rejected or tracking), and every other status gets a standard order row that differs
 * between orders still awaiting acceptance and accepted ones. Each row's buttons are wired through
 * OrderButtonBinder with an int action code from the constants below and a reference back to this
 * adapter. The caller can set stuartAsapPickupOffset before the list redraws, and each later row
 * then uses it for its pickup time.
 */
package app.fulfilment.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.DeliveryJob;
import uk.co.torvotix.my_orders_notify.models.Order;

/**
 * Builds every row from scratch on each getView call; convertView is never reused, so any per-row
 * state lives only in the freshly inflated view.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Held as given and never copied, so changes the caller makes to this list show on the next
     * redraw; getCount treats null as empty, but the other overrides dereference it directly.
     */
    public final Context context;
    public final List<Order> orders;
    /**
     * Passed unchanged to Order.getStuartPickupTime for standard rows with a positive delivery
     * estimate; the default of zero applies until the caller assigns it.
     */
    public int stuartAsapPickupOffset = 0;

    /**
     * Action codes handed to OrderButtonBinder.bindButton to say what a button does; each must
     * stay distinct because the binder gets only this int to tell the actions apart.
     */
    private static final int COMPLETE_ORDER = 0;
    private static final int DETAIL_ACCEPTED = 1;
    private static final int ACCEPT_ORDER = 2;
    private static final int REJECT_ORDER = 3;
    private static final int DETAIL_NEW = 4;
    private static final int DELIVERY_JOB_CANCELLED = 5;
    private static final int DELIVERY_JOB_CANCELLED_DETAILS = 6;
    private static final int DELIVERY_JOB_REJECTED = 7;
    private static final int DELIVERY_JOB_REJECTED_DETAILS = 8;
    private static final int DELIVERY_ORDER_COMPLETE = 9;
    private static final int DELIVERY_ORDER_DETAILS = 10;

    /**
     * Stores the context used for inflating layouts, resources and strings, plus the backing list;
     * no copy is made of either.
     */
    public OrderListAdapter(Context context, List<Order> orders) {
        super();
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing rather than failing.
        return (orders == null) ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions throw from List.get; the framework only asks for positions below
        // getCount.
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element equal to this order, so two equal orders in the
        // list share the id of the earlier one.
        Order order = orders.get(position);
        return orders.indexOf(order);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = orders.get(position);

        // The prefix test is case-sensitive while the sub-status checks below ignore case, so a
        // status like "Delivery_job_cancelled" falls through to the standard order row.
        if(order.getStatus().startsWith("delivery")) {

            // Cancelled jobs show the cancellation reason and comment; the order must carry a
            // DeliveryJob here, as its fields are read without a null check.
            if(order.getStatus().equalsIgnoreCase("delivery_job_cancelled")) {

                // For cancelled orders, display a different view.
                DeliveryJob deliveryJob = order.getDeliveryJob();

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with attachToRoot false so the parent ListView can attach the row
                // itself.
                View view = inflater.inflate(R.layout.delivery_cancelled_list_item, parent, false);
                ((TextView) view.findViewById(R.id.order_ref_text)).setText(order.getReference());
                ((TextView) view.findViewById(R.id.delivery_id_text)).setText(order.getDeliveryReference());
                ((TextView) view.findViewById(R.id.stuart_id_text)).setText(deliveryJob.getProviderId());
                ((TextView) view.findViewById(R.id.cancellation_reason)).setText(deliveryJob.getCancellationReason());
                ((TextView) view.findViewById(R.id.cancellation_comment)).setText(deliveryJob.getCancellationComment());

                // Both buttons on the cancelled row get their own action code, so the binder can
                // tell a cancellation acknowledgement from a details request.
                OrderButtonBinder.bindButton(this, order, DELIVERY_JOB_CANCELLED, (Button) view.findViewById(R.id.delivery_order_cancelled_button));
                OrderButtonBinder.bindButton(this, order, DELIVERY_JOB_CANCELLED_DETAILS, (Button) view.findViewById(R.id.delivery_order_details_button));

                return view;

            } else if(order.getStatus().equalsIgnoreCase("delivery_job_rejected")){

                // Rejected jobs use the error layout and show the job's error text in place of a
                // cancellation reason.
                DeliveryJob deliveryJob = order.getDeliveryJob();

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Shares the cancelled row's button ids but binds them to the rejected codes, so
                // the same layout ids trigger different actions.
                View view = inflater.inflate(R.layout.delivery_error_list_item, parent, false);
                ((TextView) view.findViewById(R.id.order_ref_text)).setText(order.getReference());
                ((TextView) view.findViewById(R.id.delivery_id_text)).setText(order.getDeliveryReference());
                ((TextView) view.findViewById(R.id.stuart_id_text)).setText(deliveryJob.getProviderId());
                ((TextView) view.findViewById(R.id.error_message)).setText(deliveryJob.getError());

                OrderButtonBinder.bindButton(this, order, DELIVERY_JOB_REJECTED, (Button) view.findViewById(R.id.delivery_order_cancelled_button));
                OrderButtonBinder.bindButton(this, order, DELIVERY_JOB_REJECTED_DETAILS, (Button) view.findViewById(R.id.delivery_order_details_button));

                return view;

            } else {

                // Any other delivery status, for example "delivery_job_in_progress" or
                // "delivery_job_complete", gets the tracking row.
                String deliveryStatus = order.getStatus();
                DeliveryJob deliveryJob = order.getDeliveryJob();
                // Only "delivery_job_in_progress" hides the complete button; other statuses keep
                // it visible, and only "delivery_job_complete" binds it.
                boolean showDeliveryCompleteButton = !deliveryStatus.equalsIgnoreCase("delivery_job_in_progress");
                boolean deliveryComplete = deliveryStatus.equalsIgnoreCase("delivery_job_complete");

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = inflater.inflate(R.layout.delivery_list_item, parent, false);

                LinearLayout layout = view.findViewById(R.id.layout);

                Button completeButton = view.findViewById(R.id.delivery_order_complete_button);
                // A completed job gets a working complete button; any other status tints the row
                // with the in-progress background instead.
                if(deliveryComplete) {
                    OrderButtonBinder.bindButton(this, order, DELIVERY_ORDER_COMPLETE, completeButton);
                } else {
                    layout.setBackgroundColor(context.getResources().getColor(R.color.deliveryInProgressBackground));
                }

                Button detailsButton = view.findViewById(R.id.delivery_order_details_button);
                OrderButtonBinder.bindButton(this, order, DELIVERY_ORDER_DETAILS, detailsButton);

                ((TextView) view.findViewById(R.id.order_ref_text)).setText(order.getReference());
                ((TextView) view.findViewById(R.id.delivery_id_text)).setText(order.getDeliveryReference());
                ((TextView) view.findViewById(R.id.stuart_id_text)).setText(deliveryJob.getProviderId());
                ((TextView) view.findViewById(R.id.delivery_status)).setText(deliveryJob.getStatusAsString());

                LinearLayout pickupDetailsLayout = view.findViewById(R.id.pickup_details);
                // Pickup details are shown only while a driver is being sought or is assigned;
                // INVISIBLE keeps their space so the row height does not change between statuses.
                pickupDetailsLayout.setVisibility(
                    (deliveryJob.getStatus().equals("driver_assigned")) ||
                            (deliveryJob.getStatus().equals("searching_for_driver"))
                    ? View.VISIBLE : View.INVISIBLE
                );

                ((TextView) view.findViewById(R.id.pickup_at)).setText(
                        android.text.format.DateFormat.format(
                                "kk:mm",
                                deliveryJob.getPickupTime()
                        ).toString());


                TextView driverEtaLabel = view.findViewById(R.id.driver_eta_label);
                TextView driverEta = view.findViewById(R.id.driver_eta);

                // The driver ETA appears only for "driver_assigned"; a null ETA there shows " - "
                // rather than a time, and every other status hides both the ETA and its label.
                if (deliveryJob.getStatus().equals("driver_assigned")) {

                    String driverEtaString = (deliveryJob.getDriverEta() == null) ? " - " :
                        android.text.format.DateFormat.format(
                                "kk:mm",
                                deliveryJob.getDriverEta()
                        ).toString();

                    driverEta.setText(driverEtaString);

                } else {
                    driverEta.setVisibility(View.INVISIBLE);
                    driverEtaLabel.setVisibility(View.INVISIBLE);
                }

                // Builds the "delivery to" line from the customer name and the postcode through a
                // formatted string resource.
                String deliveryTo = context.getString(
                        R.string.order_list_delivery_to,
                        order.getCustomer().getName(),
                        order.getDeliveryAddressPostcode()
                );

                ((TextView) view.findViewById(R.id.delivery_to)).setText(deliveryTo);

                // Applied last, after binding, so GONE removes the button from layout for
                // in-progress jobs.
                completeButton.setVisibility((showDeliveryCompleteButton) ? View.VISIBLE : View.GONE);

                return view;
            }

        } else {

            // Any status other than "acceptance_pending" (ignoring case) counts as accepted for
            // the standard row.
            boolean orderAccepted = !order.getStatus().equalsIgnoreCase("acceptance_pending");
            // A positive delivery estimate switches the expected-time field to the pickup time
            // from getStuartPickupTime, except for account orders, which show their account number
            // first.
            boolean stuartVisible = order.getDeliveryEstimate() > 0;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.order_list_item, parent, false);

            LinearLayout layout = view.findViewById(R.id.layout);
            LinearLayout new_order_actions = view.findViewById(R.id.new_order_actions);
            LinearLayout accepted_order_actions = view.findViewById(R.id.accepted_order_actions);

            TextView title = view.findViewById(R.id.title);
            TextView time_received = view.findViewById(R.id.time_received);
            TextView time_expected_label = view.findViewById(R.id.time_expected_label);
            TextView time_expected = view.findViewById(R.id.time_expected);
            TextView items = view.findViewById(R.id.items);
            TextView orderTotal = view.findViewById(R.id.order_total);
            TextView paid = view.findViewById(R.id.paid);
            TextView deliveryLabel = view.findViewById(R.id.delivery_label);
            TextView deliveryAddress = view.findViewById(R.id.collection_delivery_text);
            // Accepted orders get a left-aligned title, white background and the complete/details
            // buttons; new orders get a centred bold title, the new-order background and
            // accept/reject/details buttons.
            if (orderAccepted) {

                // Type precedence: a table number wins over quick collect, which wins over
                // collection versus delivery.
                String orderType = (order.isCollectInStore()) ? "Collection" : "Delivery";

                if(order.tableNumber() != null) {
                    orderType = "Table";
                } else if(order.isQuickCollect()) {
                    orderType = "Quick Collect";
                }

                // Account orders are titled with the company name, table orders with the table
                // number, and the rest with the customer's name.
                if (order.isAccountOrder()) {
                    title.setText(
                            context.getString(
                                    R.string.order_list_order_for,
                                    orderType,
                                    order.getCompanyName()
                            )
                    );
                } else if(order.tableNumber() != null) {
                    title.setText(
                            context.getString(
                                    R.string.order_list_order_for_table,
                                    order.tableNumber()
                            ));
                } else {
                    title.setText(
                            context.getString(
                                    R.string.order_list_order_for,
                                    orderType,
                                    order.getCustomer().getName()
                            ));
                }
                title.setGravity(Gravity.START);

                // 10dp converted to pixels: 10 * scale + 0.5f
                final float scale = context.getResources().getDisplayMetrics().density;
                // Converts 10dp to pixels by rounding: at density 2.0 this is 10 * 2.0 + 0.5 =
                // 20.5, cast to 20 px; at 1.5 it is 15.5, giving 15 px.
                title.setPadding((int) (10 * scale + 0.5f), 0, 0, 0);

                layout.setBackgroundColor(context.getResources().getColor(R.color.white));

                new_order_actions.setVisibility(View.GONE);
                accepted_order_actions.setVisibility(View.VISIBLE);

                Button complete = view.findViewById(R.id.order_complete_button);
                OrderButtonBinder.bindButton(this, order, COMPLETE_ORDER, complete);

                Button detailsAccepted = view.findViewById(R.id.accepted_order_details_button);
                OrderButtonBinder.bindButton(this, order, DETAIL_ACCEPTED, detailsAccepted);

            } else {
                // The new-order title is bolded over fixed character offsets of the localized
                // string; setSpan throws if the string is shorter than the end offset, so each
                // resource must be at least that long in every locale.
                if (order.isAccountOrder()) {
                    String accountOrderTitle = context.getString(
                            R.string.order_list_new_account_order,
                            order.getCompanyName()
                    );
                    SpannableStringBuilder str = new SpannableStringBuilder(accountOrderTitle);
                    // Bold covers characters 4 to 10, since the end offset 11 is exclusive.
                    str.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            4, 11,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                    title.setText(str);

                } else if (order.tableNumber() != null) {
                    String tableOrderTitle = context.getString(
                            R.string.order_list_new_table_order);
                    SpannableStringBuilder str = new SpannableStringBuilder(tableOrderTitle);
                    // Same pattern with offsets 4 to 9 for the table title; the quick collect,
                    // collection and delivery titles below use their own end offsets (17, 14 and
                    // 12).
                    str.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            4, 9,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                    title.setText(str);
                } else {

                    if(order.isQuickCollect()) {

                        String quickCollectOrderTitle = context.getString(
                                R.string.order_list_new_quick_collect_order);
                        SpannableStringBuilder str = new SpannableStringBuilder(quickCollectOrderTitle);
                        str.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                4, 17,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        );
                        title.setText(str);

                    } else {

                        if(order.isCollectInStore()) {

                            String newCollectionOrderTitle = context.getString(
                                    R.string.order_list_new_collection_order);
                            SpannableStringBuilder str = new SpannableStringBuilder(newCollectionOrderTitle);
                            str.setSpan(
                                    new StyleSpan(Typeface.BOLD),
                                    4, 14,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            );
                            title.setText(str);

                        } else {

                            // Delivery order
                            String newDeliveryOrderTitle = context.getString(
                                    R.string.order_list_new_delivery_order);
                            SpannableStringBuilder str = new SpannableStringBuilder(newDeliveryOrderTitle);
                            str.setSpan(
                                    new StyleSpan(Typeface.BOLD),
                                    4, 12,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            );
                            title.setText(str);

                        }
                    }
                }

                // Padding is reset to zero here because a recycled row could otherwise keep the
                // accepted row's 10dp left padding.
                title.setGravity(Gravity.CENTER);
                title.setPadding(0, 0, 0, 0);

                layout.setBackgroundColor(
                        context.getResources().getColor(R.color.newOrderBackground));

                accepted_order_actions.setVisibility(View.GONE);
                new_order_actions.setVisibility(View.VISIBLE);

                Button accept = view.findViewById(R.id.order_accept_button);
                OrderButtonBinder.bindButton(this, order, ACCEPT_ORDER, accept);

                Button reject = view.findViewById(R.id.order_reject_button);
                OrderButtonBinder.bindButton(this, order, REJECT_ORDER, reject);

                Button detailsNew = view.findViewById(R.id.new_order_details_button);
                OrderButtonBinder.bindButton(this, order, DETAIL_NEW, detailsNew);

            }

            // Received time is the order's creation time in the 24-hour kk:mm pattern.
            String orderTime = android.text.format.DateFormat.format("kk:mm",
                    order.getCreatedAt()).toString();

            time_received.setText(orderTime);

            // Account orders reuse the expected-time field for the company account number and skip
            // all time and overdue logic.
            if (order.isAccountOrder()) {
                time_expected_label.setText(
                        context.getString(R.string.order_list_account_number));
                time_expected.setText(order.getCompanyAccountNumber());
            } else {
                // With a positive delivery estimate the pickup time replaces the fulfilment time,
                // and the address visibility is left as inflated.
                if (stuartVisible) {
                    time_expected_label.setText(
                            context.getString(R.string.order_list_stuart_pickup_at));
                    time_expected.setText(order.getStuartPickupTime(stuartAsapPickupOffset));
                } else {

                    // Each fulfilment type sets its own label and address visibility: quick
                    // collect and collection hide the address, table and delivery show it.
                    if (order.isQuickCollect()) {
                        time_expected_label.setText(context.getString(
                                R.string.order_list_customer_arriving_in));

                        deliveryAddress.setVisibility(View.GONE);
                        deliveryLabel.setVisibility(View.GONE);

                    } else if (order.tableNumber() != null) {
                        // Table orders get an empty label, and their time text is later cleared as
                        // well.
                        time_expected_label.setText("");

                        deliveryAddress.setVisibility(View.VISIBLE);
                        deliveryLabel.setVisibility(View.VISIBLE);

                    } else if (order.isCollectInStore()) {
                        time_expected_label.setText(context.getString(
                                R.string.order_list_customer_collecting_at));

                        deliveryAddress.setVisibility(View.GONE);
                        deliveryLabel.setVisibility(View.GONE);
                    } else {
                        time_expected_label.setText(context.getString(
                                R.string.order_list_delivery_expected_at));

                        deliveryAddress.setVisibility(View.VISIBLE);
                        deliveryLabel.setVisibility(View.VISIBLE);
                    }

                    // getFulfilmentTime must not be null here, as before() is called on it
                    // directly.
                    Date fulfilmentTime = order.getFulfilmentTime();
                    Date now = new Date();
                    // Starts as "fulfilment time already passed"; the quick-collect branch below
                    // replaces this with its own minute-based test.
                    boolean isOverdue = fulfilmentTime.before(now);
                    Spanned overdueString;

                    String timeString = DateFormat.format("kk:mm", fulfilmentTime).toString();

                    // Parsing/Formatting
                    if(order.requiredAsap()) {
                        // Quick collect reads a minutes range such as "10-20" after creation and
                        // shows the time left; getQuickCollectTime must contain a '-' with
                        // integers on both sides, or split/parseInt throws.
                        if(order.isQuickCollect()) {

                            // Order is required Quick Collect using customer arrival time
                            String[] ranges = order.getQuickCollectTime().split("-");

                            // Elapsed milliseconds since creation, turned below into whole minutes
                            // by integer division, so 90 seconds counts as 1 minute.
                            long diff = now.getTime() - order.getCreatedAt().getTime();

                            // Calculate the time elapsed in minutes
                            long diffMinutes = diff / 1000 / 60;

                            long start = Integer.parseInt(ranges[0]);
                            long end = Integer.parseInt(ranges[1]);

                            // With "10-20": after 5 minutes this shows "5-15 mins"; after 12
                            // minutes start has passed, so it shows "8 mins"; at 20 minutes or
                            // later the order is overdue.
                            if (start > diffMinutes) {
                                timeString = (start - diffMinutes) + "-" + (end - diffMinutes) + " mins";
                                isOverdue = false;
                            } else if (end <= diffMinutes) {
                                isOverdue = true;
                            } else {
                                timeString = (end - diffMinutes) + " mins";
                                isOverdue = false;
                            }


                        } else if(order.getStatus().equalsIgnoreCase("acceptance_pending")) {
                            // A nonzero minutes-when-placed value gives an expected time of
                            // creation plus that many minutes, e.g. created 12:00 with 30 gives
                            // "ASAP (Expected: 12:30)"; zero leaves just "ASAP".
                            if(order.getFulfilmentTimeWhenPlaced() != 0) {

                                // Get the Date for the expected completion
                                Date expectedCompletion =
                                        new Date(
                                            order.getCreatedAt().getTime()
                                                + (order.getFulfilmentTimeWhenPlaced() * 60000L)
                                        );
                                timeString = "ASAP (Expected: "
                                        + DateFormat.format("kk:mm", expectedCompletion).toString()
                                        + ")";

                            } else {
                                // Without a stored estimate nothing better than the bare word is
                                // available.
                                timeString = "ASAP";
                            }
                        } else {
                            // Accepted ASAP orders show their current fulfilment time as the
                            // expected time.
                            timeString = "ASAP (Expected: " + DateFormat.format("kk:mm", fulfilmentTime).toString() + ")";
                        }
                    }

                    Spannable timeWithOverdue;

                    // Overdue text is built as HTML so the "(Overdue)" marker is bold while the
                    // time stays plain.
                    if(isOverdue) {

                        // Quick collect drops its time text entirely once overdue and shows only
                        // the bold marker.
                        if(order.isQuickCollect()) {

                            // Quick collect orders show only the (Overdue) label
                            overdueString = Html.fromHtml("<b>(Overdue)</b>");
                            timeWithOverdue = new SpannableString(overdueString);

                        } else {

                            if(order.requiredAsap()) {

                                // Strips the ASAP wrapper so "ASAP (Expected: 12:30)" becomes
                                // "12:30 (Overdue)"; a bare "ASAP" has nothing to strip and
                                // becomes "ASAP (Overdue)".
                                overdueString = Html.fromHtml(
                                        timeString.replace("ASAP (Expected: ", "")
                                                .replace(")", "") +
                                                "&nbsp;<b>(Overdue)</b>");
                                timeWithOverdue = new SpannableString(overdueString);

                            } else {

                                // Scheduled orders keep their kk:mm time and append the bold
                                // marker after a non-breaking space.
                                overdueString = Html.fromHtml(timeString + "&nbsp;<b>(Overdue)</b>");
                                timeWithOverdue = new SpannableString(overdueString);

                            }



                        }

                    } else {
                        // Not overdue: the time string is shown as is, with no styling.
                        timeWithOverdue = new SpannableString(timeString);
                    }

                    // Table orders never show a time, even though one was computed above.
                    if (order.tableNumber() == null) {
                        time_expected.setText(timeWithOverdue);
                    } else {
                        time_expected.setText("");
                    }
                }
            }

            // Item count is converted to a string before formatting, so the resource must use a
            // string placeholder.
            items.setText(context.getString(
                    R.string.order_list_items,
                    Integer.toString(order.getOrderItemCount())));

            // Rounded half-up to two decimals for display, so an amount of 7.5 shows as 7.50.
            BigDecimal total = new BigDecimal(order.getAmount());
            int TWO_DECIMAL_PLACES = 2;
            int roundingMode = BigDecimal.ROUND_HALF_UP;
            orderTotal.setText(
                    context.getString(
                            R.string.order_list_total,
                            total.setScale(TWO_DECIMAL_PLACES, roundingMode)));

            // Any attached payment counts as paid, unless the status exactly matches the
            // accepted-status resource string, in which case the payment must also have succeeded.
            boolean receivedPayment = order.getPayment() != null;

            // Status comparison here is case-sensitive, unlike the "acceptance_pending" check
            // above.
            if (receivedPayment && order.getStatus().equals(context.getResources().getString(R.string.order_status_accepted))) {
                receivedPayment = order.getPayment().succeeded();
            }

            // Paid shows in black; payment due shows in red.
            if (receivedPayment) {
                paid.setText(context.getString(R.string.order_list_paid));
                paid.setTextColor(Color.BLACK);
            } else {
                paid.setText(context.getString(R.string.order_list_payment_due));
                paid.setTextColor(Color.RED);
            }

            // Collection orders keep the layout's default label and address text, since no branch
            // sets them.
            if (order.isAccountOrder()) {
                deliveryLabel.setText(context.getString(R.string.order_list_delivery_to_title));
                deliveryAddress.setText(context.getString(R.string.order_list_address_on_account));
            } else if (order.tableNumber() != null) {
                deliveryLabel.setText(context.getString(R.string.order_list_table));
                deliveryAddress.setText(order.tableNumber());
            } else if (order.isCollectInStore()) {
                // Do nothing
            } else {
                deliveryLabel.setText(context.getString(R.string.order_list_delivery_to_title));
                deliveryAddress.setText(order.getAddressAsString());
            }

            // Returned as a new view every time; the caller's convertView is ignored.
            return view;

        }
    }
}
