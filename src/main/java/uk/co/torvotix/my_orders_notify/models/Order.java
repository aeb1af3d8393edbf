/*
 * Models one order as Gson reads it from JSON and as it travels between Android components in a
 * Parcel, and turns its raw fields into display text. Money values and timestamps arrive as
 * strings. Timestamps are parsed on demand by one shared helper, while amounts are only parsed
 * where discounts are formatted. Items, charges, discounts, customer, payment and delivery job are
 * nested models that are parcelled in a fixed sequence, which the writer and the Parcel
 * constructor must keep in step. Orders sort with acceptance-pending ones first, and each group by
 * creation time.
 */
package uk.co.torvotix.my_orders_notify.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Order implements Comparable<Order>, Parcelable {

    @SerializedName("id")
    private final int mId;

    /**
     * Money values are kept as the decimal text received, not as numbers.
     */
    @SerializedName("amount")
    private final String mAmount;

    @SerializedName("delivery_amount")
    private final String mDeliveryAmount;

    @SerializedName("service_charge")
    private final String mServiceCharge;

    @SerializedName("payment_surcharge")
    private final String mPaymentSurcharge;

    /**
     * Held as an "HH:MM" string and turned into minutes by getFulfilmentTimeWhenPlaced.
     */
    @SerializedName("fulfilment_time_when_placed")
    private final String mFulfilmentTimeWhenPlaced;

    @SerializedName("fulfilment_time")
    private final String mFulfilmentTime;

    /**
     * Read from the JSON key "beat_the_queue_time"; a null or empty value means the order is not
     * quick collect.
     */
    @SerializedName("beat_the_queue_time")
    private final String mQuickCollectTime;

    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName("required_asap")
    private final boolean mRequiredAsap;

    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName("collect_in_store")
    private final boolean mCollectInStore;

    @SerializedName("table_number")
    private final String mTableNumber;

    @SerializedName("notes")
    private final String mNotes;

    @SerializedName("reference")
    private final String mReference;

    @SerializedName("delivery_reference")
    private final String mDeliveryReference;

    @SerializedName("created_at")
    private final String mCreatedAt;

    @SerializedName("updated_at")
    private final String mUpdatedAt;

    @SerializedName("status")
    private final String mStatus;

    @SerializedName("customer")
    private final Customer mCustomer;

    @SerializedName("company_name")
    private final String mCompanyName;

    @SerializedName("company_account_number")
    private final String mCompanyAccountNumber;

    @SerializedName("delivery_address_flat_number")
    private final String mDeliveryAddressFlatNumber;

    @SerializedName("delivery_address_line1")
    private final String mDeliveryAddressLine1;

    @SerializedName("delivery_address_line2")
    private final String mDeliveryAddressLine2;

    @SerializedName("delivery_address_city")
    private final String mDeliveryAddressCity;

    @SerializedName("delivery_address_postcode")
    private final String mDeliveryAddressPostcode;

    /**
     * Distance text in kilometres, appended in brackets by getAddressAsString.
     */
    @SerializedName("delivery_address_distance")
    private final String mDeliveryAddressDistance;

    @SerializedName("payment")
    private final Payment mPayment;

    @SerializedName("delivery_job")
    private final DeliveryJob mDeliveryJob;

    @SerializedName("delivery_estimate")
    private final int mDeliveryEstimate;

    @SerializedName("order_items")
    private final List<OrderItem> mOrderItems = new ArrayList<>();

    @SerializedName("order_charges")
    private List<OrderCharge> mOrderCharges = new ArrayList<>();

    @SerializedName("discounts")
    private final List<Discount> mDiscounts = new ArrayList<>();

    private Date GetDateFromString(String text) {

        // Expects the shape of the created, updated and fulfilment fields: the date, a literal T,
        // the time with a millisecond part, then a zone offset. A new formatter is built on each
        // call, so no formatter instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        // Falls back to the current time, so a string that fails to parse yields now rather than
        // an error, and compareTo then treats that order as just created.
        Date d = new Date();
        try {
            d = sdf.parse(text);
        } catch (ParseException e) {
            Log.e("Shop Console", "Failed to parse time", e);
        }
        return d;
    }

    private static int compareByMenuItemExtraName(MenuItemExtraChoice o1, MenuItemExtraChoice o2) {

        // Case-insensitive, so extras named "Sauce" and "sauce" compare equal and keep their
        // relative order under Collections.sort, which is stable.
        return o1.getMenuItemExtra().getName().compareToIgnoreCase(o2.getMenuItemExtra().getName());
    }

    public String getAddressAsString() {

        String address = mDeliveryAddressFlatNumber == null ? mDeliveryAddressLine1 : mDeliveryAddressFlatNumber + ", " + mDeliveryAddressLine1;
        if (mDeliveryAddressLine2 != null) {
            address += ", " + mDeliveryAddressLine2;
        }
        address += ", " + mDeliveryAddressCity +  ", " + mDeliveryAddressPostcode;
        if (mDeliveryAddressDistance != null) {
            address += " (" + mDeliveryAddressDistance + " km away)";
        }
        address = address.replaceAll(", , ", ", ");
        return address;
    }

    public String getAmount() {

        return mAmount;
    }

    public String getCompanyAccountNumber() {

        return mCompanyAccountNumber;
    }

    public String getCompanyName() {

        return mCompanyName;
    }

    public Date getCreatedAt() {

        // Parses on each call, so every caller gets its own Date and changing it has no effect on
        // the order.
        return GetDateFromString(mCreatedAt);
    }

    public Customer getCustomer() {

        return mCustomer;
    }

    @SuppressWarnings("unused")
    public String getDeliveryAddressFlatNumber() {

        return mDeliveryAddressFlatNumber;
    }

    @SuppressWarnings("unused")
    public String getDeliveryAddressLine1() {

        return mDeliveryAddressLine1;
    }

    @SuppressWarnings("unused")
    public String getDeliveryAddressPostcode() {

        return mDeliveryAddressPostcode;
    }

    public String getDeliveryAmount() {

        return mDeliveryAmount;
    }

    public int getDeliveryEstimate() {

        return mDeliveryEstimate;
    }

    public DeliveryJob getDeliveryJob() {

        return mDeliveryJob;
    }

    public String getDeliveryReference() {

        // Adds a leading hash for display, e.g. "123" becomes "#123"; null stays null so callers
        // can tell there is no delivery reference.
        return mDeliveryReference == null ? null : "#" + mDeliveryReference;
    }

    public List<Discount> getDiscounts() {

        return mDiscounts;
    }

    public String getDiscountsAsString() {

        // The "None" text doubles as a sentinel. The first discount replaces the builder, later
        // ones are joined with newlines, and with no discounts the result stays "None".
        StringBuilder str = new StringBuilder("None");

        for (int i = 0; i < mDiscounts.size(); i++) {
            Discount discount = mDiscounts.get(i);
            // BigDecimal keeps the decimal text exact; a non-numeric amount throws
            // NumberFormatException.
            BigDecimal discountAmount = new BigDecimal(discount.getAmount());
            String description = discount.getDescription();

            if (!str.toString().equals("None")) {
                str.append("\n");
            } else {
                str = new StringBuilder();
            }
            // Rounds half-up to two places after a currency sign, e.g. "2" becomes 2.00 and
            // "1.005" becomes 1.01, followed by " - " and the description.
            str.append("\u00A3").append(discountAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
            str.append(" - ");
            str.append(description);
        }
        return str.toString();
    }

    public Date getFulfilmentTime() {

        return GetDateFromString(mFulfilmentTime);
    }

    public Integer getFulfilmentTimeWhenPlaced() {

        // Converts "HH:MM" to minutes past midnight, e.g. "01:30" gives 90, and a null field gives
        // 0. The string needs at least two colon-separated numeric parts; any seconds part is
        // ignored.
        int time = 0;
        if (mFulfilmentTimeWhenPlaced != null) {
            String[] splitTime = mFulfilmentTimeWhenPlaced.split(":");
            time = Integer.parseInt(splitTime[0]) * 60 + Integer.parseInt(splitTime[1]);
        }
        return time;
    }

    public int getId() {

        return mId;
    }

    public String getNotes() {

        return mNotes;
    }

    public List<OrderCharge> getOrderCharges() {

        return mOrderCharges;
    }

    public int getOrderItemCount() {

        // Sums quantities rather than counting lines, so two lines with quantities 2 and 3 give 5.
        int count = 0;
        for (int i = 0; i < mOrderItems.size(); i++) {
            OrderItem orderItem = mOrderItems.get(i);
            count += orderItem.getQuantity();
        }
        return count;
    }

    public List<OrderItem> getOrderItems() {

        return mOrderItems;
    }

    /**
     * Builds the text for each item as the quantity, " x ", then the item name with its options
     * and extras. Horizontal mode keeps an item on one line, e.g. "2 x Pizza - Large +Cheese".
     * Vertical mode gives each option its own "Option: choice" line and groups extras by extra
     * name, e.g. "2 x Pizza\nSize: Large\nToppings: Cheese, Ham\n". Items are joined by newlines,
     * so in vertical mode the trailing newline leaves a blank line between items.
     */
    public String getOrderItemsAsString(boolean isVerticalOrdersEnabled) {
        StringBuilder str = new StringBuilder();

        for (int i = 0; i < mOrderItems.size(); i++) {
            OrderItem orderItem = mOrderItems.get(i);
            // Prefers the menu item's internal name and falls back to the name stored on the order
            // item. The option and extra choices below follow the same internal-name-first rule.
            String menuItemName = orderItem.getMenuItem().getInternalName();
            if (menuItemName == null) {
                menuItemName = orderItem.getName();
            }
            StringBuilder optionsAndExtras = new StringBuilder(menuItemName);

            for (int j = 0; j < orderItem.getMenuItemOptionChoices().size(); j++) {
                MenuItemOptionChoice menuItemOptionChoice = orderItem.getMenuItemOptionChoices().get(j);
                String internalName = menuItemOptionChoice.getInternalName() == null ? menuItemOptionChoice.getName() : menuItemOptionChoice.getInternalName();
                if (isVerticalOrdersEnabled) {
                    optionsAndExtras.append("\n").append(menuItemOptionChoice.getMenuItemOption().getName()).append(": ").append(internalName);
                } else {
                    optionsAndExtras.append(" - ").append(internalName);
                }
            }
            if (orderItem.getMenuItemExtraChoices().size() > 0) {
                // Sorts the item's own list in place, so the sequence of extra choices inside the
                // OrderItem changes as a side effect. The grouping below needs equal extra names
                // to be adjacent.
                Collections.sort(orderItem.getMenuItemExtraChoices(), Order::compareMenuItemExtraChoices);
                // Holds the extra name of the previous choice. A new name starts a fresh "Name:
                // choice" line, and a repeat appends ", choice". This comparison is
                // case-sensitive, while the sort is not.
                String lastItem = "";
                for (int j = 0; j < orderItem.getMenuItemExtraChoices().size(); j++) {
                    MenuItemExtraChoice menuItemExtraChoice = orderItem.getMenuItemExtraChoices().get(j);
                    String internalName = menuItemExtraChoice.getInternalName() == null ? menuItemExtraChoice.getName() : menuItemExtraChoice.getInternalName();
                    if (isVerticalOrdersEnabled) {
                        if (!lastItem.equals(menuItemExtraChoice.getMenuItemExtra().getName())) {
                            lastItem = menuItemExtraChoice.getMenuItemExtra().getName();
                            optionsAndExtras.append("\n").append(lastItem).append(": ").append(internalName);
                        } else {
                            optionsAndExtras.append(", ").append(internalName);
                        }
                    } else {
                        optionsAndExtras.append(" +").append(internalName);
                    }
                }
            }
            // In vertical mode, an item that has options or extras ends with a newline; a plain
            // item gets none.
            if (isVerticalOrdersEnabled && (orderItem.getMenuItemOptionChoices().size() > 0 || orderItem.getMenuItemExtraChoices().size() > 0)) {
                optionsAndExtras.append("\n");
            }
            int quantity = orderItem.getQuantity();
            // Puts a newline before every item except the first, so the result has no leading
            // newline, and an empty item list gives an empty string.
            if (!str.toString().equals("")) {
                str.append("\n");
            }
            str.append(quantity).append(" x ").append(optionsAndExtras);
        }
        return str.toString();
    }

    public Payment getPayment() {

        return mPayment;
    }

    public String getPaymentAsString() {

        // With no payment record the wording depends on collect-in-store; otherwise it names the
        // payment type, e.g. "card" gives "Paid online with card".
        return mPayment == null ? (mCollectInStore ? "Customer will pay on collection" : "Customer will pay on delivery") : "Paid online with " + mPayment.getPaymentType();
    }

    public String getPaymentSurcharge() {

        return mPaymentSurcharge;
    }

    public String getQuickCollectTime() {

        return mQuickCollectTime;
    }

    public String getReference() {

        // Upper-cases the reference for display, e.g. "ab12" becomes "AB12".
        return mReference.toUpperCase();
    }

    public String getServiceCharge() {

        return mServiceCharge;
    }

    public String getStatus() {

        return mStatus;
    }

    public String getStuartPickupTime(int extraMinutes) {

        // Ignores the order's own fields. It adds extraMinutes to the device's current time and
        // formats the hour and minute, e.g. 15 minutes at 13:50 gives 14:05; a negative value
        // moves the time back.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, extraMinutes);
        return DateFormat.format("kk:mm", cal.getTime()).toString();
    }

    public Date getUpdatedAt() {

        // Checks for null before parsing, so a missing value returns null instead of the parser's
        // fallback of the current time.
        return mUpdatedAt == null ? null : GetDateFromString(mUpdatedAt);
    }

    public boolean isAccountOrder() {

        // Any non-null company name marks an account order, even an empty one; isTableOrder
        // applies the same rule to the table number.
        return mCompanyName != null;
    }

    public boolean isCollectInStore() {

        return mCollectInStore;
    }

    /**
     * A missing quick-collect time and an empty one both mean the order is not quick collect.
     */
    public boolean isQuickCollect() { return !(mQuickCollectTime == null || mQuickCollectTime.isEmpty()); }

    public boolean isTableOrder() {

        return mTableNumber != null;
    }

    public boolean requiredAsap() {

        return mRequiredAsap;
    }

    public String tableNumber() {

        return mTableNumber;
    }

    @Override
    public int describeContents() {

        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes the fields in a fixed sequence that the Parcel constructor reads back one for
        // one. Adding, removing or moving a field here needs the same change there, or later
        // values land in the wrong fields.
        dest.writeInt(this.mId);
        dest.writeString(this.mAmount);
        dest.writeString(this.mDeliveryAmount);
        dest.writeString(this.mServiceCharge);
        dest.writeString(this.mPaymentSurcharge);
        dest.writeString(this.mFulfilmentTimeWhenPlaced);
        dest.writeString(this.mFulfilmentTime);
        dest.writeString(this.mQuickCollectTime);
        // Parcel stores each boolean as a byte, 1 for true and 0 for false.
        dest.writeByte(this.mRequiredAsap ? (byte) 1 : 0);
        dest.writeByte(this.mCollectInStore ? (byte) 1 : 0);
        dest.writeString(this.mTableNumber);
        dest.writeString(this.mNotes);
        dest.writeString(this.mReference);
        dest.writeString(this.mDeliveryReference);
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mUpdatedAt);
        dest.writeString(this.mStatus);
        // Each list is written as its element count followed by each element's own writeToParcel,
        // so every element type must be Parcelable.
        dest.writeTypedList(this.mOrderItems);
        dest.writeTypedList(this.mOrderCharges);
        dest.writeTypedList(this.mDiscounts);
        // A nested object is written with its class name so that readParcelable can recreate it;
        // null is written as a null marker.
        dest.writeParcelable(this.mCustomer, flags);
        dest.writeString(this.mCompanyName);
        dest.writeString(this.mCompanyAccountNumber);
        dest.writeString(this.mDeliveryAddressFlatNumber);
        dest.writeString(this.mDeliveryAddressLine1);
        dest.writeString(this.mDeliveryAddressLine2);
        dest.writeString(this.mDeliveryAddressCity);
        dest.writeString(this.mDeliveryAddressPostcode);
        dest.writeString(this.mDeliveryAddressDistance);
        dest.writeParcelable(this.mPayment, flags);
        dest.writeParcelable(this.mDeliveryJob, flags);
        dest.writeInt(this.mDeliveryEstimate);
    }

    /**
     * Rebuilds an order from a Parcel made by writeToParcel, reading values in the same sequence.
     */
    private Order(Parcel in) {

        this.mId = in.readInt();
        this.mAmount = in.readString();
        this.mDeliveryAmount = in.readString();
        this.mServiceCharge = in.readString();
        this.mPaymentSurcharge = in.readString();
        this.mFulfilmentTimeWhenPlaced = in.readString();
        this.mFulfilmentTime = in.readString();
        this.mQuickCollectTime = in.readString();
        this.mRequiredAsap = in.readByte() != 0;
        this.mCollectInStore = in.readByte() != 0;
        this.mTableNumber = in.readString();
        this.mNotes = in.readString();
        this.mReference = in.readString();
        this.mDeliveryReference = in.readString();
        this.mCreatedAt = in.readString();
        this.mUpdatedAt = in.readString();
        this.mStatus = in.readString();
        // Fills the lists created by the field initializers, which run before this constructor
        // body, so readTypedList has a list to append to.
        in.readTypedList(this.mOrderItems, OrderItem.CREATOR);
        in.readTypedList(this.mOrderCharges, OrderCharge.CREATOR);
        in.readTypedList(this.mDiscounts, Discount.CREATOR);
        // Uses each nested class's own class loader so that its creator can be found.
        this.mCustomer = in.readParcelable(Customer.class.getClassLoader());
        this.mCompanyName = in.readString();
        this.mCompanyAccountNumber = in.readString();
        this.mDeliveryAddressFlatNumber = in.readString();
        this.mDeliveryAddressLine1 = in.readString();
        this.mDeliveryAddressLine2 = in.readString();
        this.mDeliveryAddressCity = in.readString();
        this.mDeliveryAddressPostcode = in.readString();
        this.mDeliveryAddressDistance = in.readString();
        this.mPayment = in.readParcelable(Payment.class.getClassLoader());
        this.mDeliveryJob = in.readParcelable(DeliveryJob.class.getClassLoader());
        this.mDeliveryEstimate = in.readInt();
    }

    /**
     * Android uses this creator to rebuild single orders and arrays of orders when it reads a
     * Parcel, e.g. from an Intent or Bundle.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {

            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {

            return new Order[size];
        }
    };

    /**
     * Sorts acceptance-pending orders before all others, and within each group earlier creation
     * times come first. Example: a pending order compared with a non-pending one returns -1
     * whatever their times. Both timestamps are parsed again on every comparison.
     */
    @Override
    public int compareTo(Order order) {

        int compareDate;

        Date thisDateTime = GetDateFromString(mCreatedAt);

        // Status is matched exactly and case-sensitively against "acceptance_pending".
        if (mStatus.equals("acceptance_pending")) {
            if (order.getStatus().equals("acceptance_pending")) {
                // Equal pending times compare as 0. Otherwise only the sign is returned, 1 when
                // this order is newer.
                if (thisDateTime.equals(order.getCreatedAt())) {
                    compareDate = 0;
                } else {
                    compareDate = thisDateTime.after(order.getCreatedAt()) ? 1 : -1;
                }
            } else {
                compareDate = -1;
            }
        } else {
            if (order.getStatus().equals("acceptance_pending")) {
                compareDate = 1;
            } else {
                // Non-pending orders use Date.compareTo, which also gives ascending creation time.
                compareDate = thisDateTime.compareTo(order.getCreatedAt());
            }
        }

        return compareDate;
    }

    /**
     * Public entry point used as the method reference when sorting extra choices in
     * getOrderItemsAsString.
     */
    public static int compareMenuItemExtraChoices(MenuItemExtraChoice o1, MenuItemExtraChoice o2) {

        return compareByMenuItemExtraName(o1, o2);
    }
}
