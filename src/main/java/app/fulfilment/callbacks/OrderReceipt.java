/*
 * Captures an order's display values once at construction and turns them into a byte stream for a
 * receipt printer. The constructor resolves the order type, fulfilment time, payment state and
 * optional charges into strings and flags. toPrintBytes then appends sections in a fixed order:
 * header, customer, company, address, table, time and payment, items, discounts, charges and
 * total. Item, option and extra names are split at their first ideographic character so each part
 * goes through its own PrintUtils writer.
 */
package app.fulfilment.callbacks;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import printing.PrintUtils;
import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.Discount;
import uk.co.torvotix.my_orders_notify.models.MenuItemExtraChoice;
import uk.co.torvotix.my_orders_notify.models.MenuItemOptionChoice;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.OrderCharge;
import uk.co.torvotix.my_orders_notify.models.OrderItem;

public class OrderReceipt {

    public final Order order;
    /**
     * Money texts have two decimal places, rounded half up. serviceChargeText and
     * paymentSurchargeText are null when the charge is absent or not positive, and deliveryAddress
     * is null for collection and table orders.
     */
    public final String reference, customerPhone, customerName,
        previousOrderCount, notes, deliveryAddress, amountText,
        tableNumber, deliveryAmount, serviceChargeText, paymentSurchargeText,
        dateText, fulfilmentText, quickCollectTime;

    /**
     * These stay null unless the order is an account order.
     */
    public String companyName, companyAccountNumber;
    public final Date createdAt;
    public final List<Discount> discounts;
    public final boolean collectInStore, preOrder, accountOrder, quickCollect, tableOrder;
    /**
     * These are not final, so callers can change them after construction. When both are set,
     * toPrintBytes lets paymentFailed override paid.
     */
    public boolean paid, paymentFailed;

    public OrderReceipt(Context context, Order current_order) {

        collectInStore = current_order.isCollectInStore();
        quickCollect   = current_order.isQuickCollect();
        accountOrder   = current_order.isAccountOrder();
        tableOrder     = current_order.isTableOrder();
        reference      = current_order.getReference();
        createdAt      = current_order.getCreatedAt();
        // kk gives hours 1 to 24, so a time of 00:15 prints as 24:15.
        dateText       = DateFormat.format("E d MMM kk:mm", current_order.getCreatedAt()).toString();

        quickCollectTime = quickCollect ? current_order.getQuickCollectTime() : null;

        Date fulfilmentTime = current_order.getFulfilmentTime();

        // A pre-order is a non-ASAP order that has a fulfilment time. An ASAP order with a time
        // prints as, for example, "ASAP (Expected: 18:30)". A missing time prints plain "ASAP"
        // whatever requiredAsap returns.
        if ((!current_order.requiredAsap()) && (fulfilmentTime != null)) {
            fulfilmentText = DateFormat.format("kk:mm", current_order.getFulfilmentTime()).toString();
            preOrder = true;
        } else {
            preOrder = false;
            if (fulfilmentTime == null) {
                fulfilmentText = "ASAP";
            } else {
                fulfilmentText = "ASAP (Expected: "+DateFormat.format("kk:mm", current_order.getFulfilmentTime()).toString()+")";
            }
        }

        if (accountOrder) {
            companyName          = current_order.getCompanyName();
            companyAccountNumber = current_order.getCompanyAccountNumber();
        }

        order             = current_order;
        deliveryAmount    = order.getDeliveryAmount();

        BigDecimal deliveryAmountVal = BigDecimal.ZERO;

        if (deliveryAmount != null) {
            deliveryAmountVal = new BigDecimal(deliveryAmount);
        }

        // For example, an amount of 12.345 prints as 12.35 and an amount of 7 prints as 7.00.
        amountText = new BigDecimal(current_order.getAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        paid = false;
        paymentFailed = false;

        // While acceptance is pending, any attached payment counts as paid whatever its outcome.
        // Otherwise a payment is paid if it succeeded and failed if it did not. With no payment,
        // both flags stay false.
        if (current_order.getStatus().equals(context.getString(R.string.order_status_acceptance_pending))) {
            paid = current_order.getPayment() != null;
        } else {
            if (current_order.getPayment() != null) {
                if (current_order.getPayment().succeeded()) {
                    paid = true;
                } else {
                    paymentFailed = true;
                }
            }
        }

        BigDecimal serviceChargeVal;

        if (current_order.getServiceCharge() == null) {
            serviceChargeVal = new BigDecimal(0);
        } else {
            serviceChargeVal = new BigDecimal(current_order.getServiceCharge());
        }

        // Zero or negative charges are treated as absent, so the receipt leaves out their lines.
        if (serviceChargeVal.compareTo(BigDecimal.ZERO) > 0) {
            serviceChargeText = serviceChargeVal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } else {
            serviceChargeText = null;
        }

        BigDecimal paymentSurchargeVal;

        if (current_order.getPaymentSurcharge() == null) {
            paymentSurchargeVal = new BigDecimal(0);
        } else {
            paymentSurchargeVal = new BigDecimal(current_order.getPaymentSurcharge());
        }

        if (paymentSurchargeVal.compareTo(BigDecimal.ZERO) > 0) {
            paymentSurchargeText = paymentSurchargeVal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } else {
            paymentSurchargeText = null;
        }

        discounts         = current_order.getDiscounts();
        customerName      = current_order.getCustomer().getName();
        customerPhone     = order.getCustomer().getPhone();
        previousOrderCount = String.valueOf(order.getCustomer().getPreviousOrderCount());
        // Collections and table orders get no address line, even if the order carries an address.
        deliveryAddress   = (collectInStore || tableOrder) ? null : current_order.getAddressAsString();
        tableNumber       = current_order.tableNumber();
        notes             = current_order.getNotes();
    }

    /**
     * Walks the string by code point so that a surrogate pair is tested as one character. Returns
     * the UTF-16 index where the first ideograph starts, or -1 if there is none. For example,
     * "Rice " followed by ideographs gives 5. A null string throws.
     */
    public static int indexOfIdeographic(final String str) {

        final int len = str.length();

        for(int i = 0; i < len;){

            final int codePoint = str.codePointAt(i);

            if (Character.isIdeographic(codePoint)) {
                return i;
            }

            i += Character.charCount(codePoint);
        }

        return -1;
    }

    /**
     * Returns null when there is no ideograph; otherwise returns the suffix that starts at the
     * first one.
     */
    public final String fromFirstIdeographic(String str) {

        int i = indexOfIdeographic(str);

        if (i == -1) {
            return null;
        }

        return str.substring(i);
    }

    /**
     * Returns null when the string starts with an ideograph, the whole string when it has none,
     * and otherwise the text before the first one. Together with fromFirstIdeographic, it splits a
     * name into two parts that join back into the input.
     */
    public final String beforeFirstIdeographic(String str) {

        int i = indexOfIdeographic(str);

        if (i == 0) {
            return null;
        } else if (i != -1) {
            return str.substring(0, i);
        }

        return str;
    }

    /**
     * Builds the whole receipt using ESC ! mode commands and PrintUtils emphasis and enlargement,
     * with text encoded by getBytes in the platform default charset. The flags choose large item
     * text, option and extra headings, and single-line items. The single-line flag has effect only
     * when showOptionsAndExtrasInFull is false.
     */
    public byte[] toPrintBytes(String businessName, boolean printItemsInLargeFont, boolean showOptionsAndExtrasInFull, boolean printItemsOnSingleLine) {

        byte[] out = new byte[0];

        if (order.getDeliveryReference() != null) {

            out = PrintUtils.concat(out, PrintUtils.emphasize(PrintUtils.formatReference(order.getDeliveryReference().getBytes())));
        }

        // A null name falls back to a fixed placeholder. In either case the name gets a leading
        // newline and a blank line after it.
        if (businessName == null) {
            businessName = "\nSample Shop\n\n";
        } else {
            businessName = "\n"+businessName+"\n\n";
        }

        // ESC ! print mode commands around the business name
        StringBuilder sb = new StringBuilder();
        byte bs[] = businessName.getBytes();
        byte cmd[] = new byte[]{0x1b, 0x21, 0x00};
        byte dCmd[] = new byte[]{0x1b, 0x21, 0x00};
        dCmd[2] |= 0x10;
        // Byte layout: a three-byte mode command with bit 0x10 set in its mode byte, then the
        // name, then a three-byte command with mode byte 0.
        byte[] b = new byte[bs.length + 3 + 3];

        System.arraycopy(dCmd, 0, b, 0, 3);
        System.arraycopy(bs, 0, b, 3, bs.length);
        System.arraycopy(cmd, 0, b, bs.length + 3, 3);

        out = PrintUtils.concat(out, b);

        String orderTitle = "Delivery Order\n\n";

        // The first matching flag wins, checked in this order: quick collect, account, table,
        // collection. A delivery order is one with none of these set.
        if (quickCollect) {
            orderTitle = "Quick Collect Order\n\n";
        } else if (accountOrder) {
            orderTitle = "Account Order\n\n";
        } else if (tableOrder) {
            orderTitle = "Table Order\n\n";
        } else if (collectInStore) {
            orderTitle = "Collection Order\n\n";
        }

        out = PrintUtils.concat(out, PrintUtils.emphasize(orderTitle.getBytes()));
        out = PrintUtils.concat(out, PrintUtils.emphasize("Customer:\n".getBytes()));

        String customerString = "Name: "+customerName+"\nPhone: "+customerPhone+"\nPrevious Orders: "+previousOrderCount;

        if ((notes != null) && (!notes.isEmpty())) {
            customerString = customerString + "\n\n================================\n";
            customerString = customerString + "     * NOTE FROM CUSTOMER *\n\n";
            customerString = customerString + notes + "\n================================";
        }

        out = PrintUtils.concat(out, (customerString + "\n\n").getBytes());

        if (accountOrder) {
            out = PrintUtils.concat(out, PrintUtils.emphasize("Company:\n".getBytes()));
            out = PrintUtils.concat(out, ("Name: "+companyName+"\nAccount: "+companyAccountNumber+"\n\n").getBytes());
        }

        if (deliveryAddress != null) {
            out = PrintUtils.concat(out, PrintUtils.emphasize("Deliver to:\n".getBytes()));
            out = PrintUtils.concat(out, (deliveryAddress+"\n\n").getBytes());
        }

        SimpleDateFormat timeFormat;

        if (tableOrder) {
            out = PrintUtils.concat(out, PrintUtils.emphasize("Table:\n".getBytes()));
            out = PrintUtils.concat(out, (tableNumber+"\n\n").getBytes());
        }

        // Account orders print neither a fulfilment time nor a payment method.
        if (!accountOrder) {

            String pickupOrQuickCollectTimeText = fulfilmentText+"\n\n";
            String pickupOrQuickCollectTitle = "Collection time:\n";

            if (quickCollect) {

                timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                // quickCollectTime must be two integers joined by a dash, such as "10-20". With an
                // order created at 12:00, this prints "12:10 - 12:20" followed by "(10-20 mins
                // from order time)". A missing or non-numeric part throws.
                String[] minutesFromPlaced = quickCollectTime.split("-");
                int fromMinutes = Integer.parseInt(minutesFromPlaced[0]);
                int toMinutes   = Integer.parseInt(minutesFromPlaced[1]);
                Calendar readyFrom = Calendar.getInstance();
                readyFrom.setTime(createdAt);
                readyFrom.add(Calendar.MINUTE, fromMinutes);
                String from = timeFormat.format(readyFrom.getTime());
                // Only the difference is added, so the same calendar moves from the start of the
                // window to its end.
                readyFrom.add(Calendar.MINUTE, toMinutes - fromMinutes);
                String to = timeFormat.format(readyFrom.getTime());

                pickupOrQuickCollectTitle = "Customer collecting:\n";
                pickupOrQuickCollectTimeText  = from+" - "+to+"\n("+quickCollectTime+" mins from order time)\n\n";
            } else if (collectInStore) {
                pickupOrQuickCollectTitle = "Collection time:\n";
            } else {
                pickupOrQuickCollectTitle = "Delivery target:\n";
            }

            // Table orders skip the time section but still print the payment method.
            if (!tableOrder) {

                if (preOrder) {
                    out = PrintUtils.concat(out, PrintUtils.enlarge("** PRE-ORDER **\n".getBytes()));
                }

                out = PrintUtils.concat(out, PrintUtils.emphasize(pickupOrQuickCollectTitle.getBytes()));
                out = PrintUtils.concat(out, pickupOrQuickCollectTimeText.getBytes());
            }

            out = PrintUtils.concat(out, PrintUtils.emphasize("Payment method:\n".getBytes()));

            String paymentMethodText = "*** PAYMENT REQUIRED ***\n\n";

            if (paid) {
                paymentMethodText = "PAID ONLINE\n\n";
            }

            // This check comes after paid, so a failed payment wins if both flags are set.
            if (paymentFailed) {
                paymentMethodText = "*** ONLINE PAYMENT FAILED ***\n\n";
            }

            out = PrintUtils.concat(out, paymentMethodText.getBytes());
        }

        out = PrintUtils.concat(out, PrintUtils.emphasize("Order:\n".getBytes()));
        out = PrintUtils.concat(out, ("Date: "+dateText+"\nReference: "+reference+"\n" + "\n================================\n").getBytes());

        List<OrderItem> orderItems = order.getOrderItems();

        // items go on one line only when options and extras are not shown in full
        boolean printItemsOnMultipleLines = !printItemsOnSingleLine || showOptionsAndExtrasInFull;

        b = new byte[0];
        int i;

        // Sorts the list returned by getOrderItems in place, using OrderItem's natural ordering,
        // so items print in that order.
        Collections.sort(orderItems);

        for (i = 0; i < orderItems.size(); i++) {

            OrderItem orderItem = orderItems.get(i);
            final int quantity     = orderItem.getQuantity();
            final byte[] quantityText  = (quantity+"x ").getBytes();
            // The internal name is used whenever it is set, with getName as the fallback. Options
            // and extras follow the same rule.
            String itemName            = orderItem.getMenuItem().getInternalName();

            if (itemName == null) {
                itemName               = orderItem.getName();
            }

            if (printItemsInLargeFont) {
                b = PrintUtils.concat(b, PrintUtils.enlarge(quantityText));
            } else {
                b = PrintUtils.concat(b, quantityText);
            }

            if (printItemsOnMultipleLines){
                b = PrintUtils.concat(b, "\n".getBytes());
            }

            // write out the parts of itemName before and from the first ideograph
            // separately so that each can be printed in its own way
            String latinName  = beforeFirstIdeographic(itemName);
            String ideographs = fromFirstIdeographic(itemName);

            // Everything from the first ideograph onward, including any Latin text after it, goes
            // through appendIdeographs.
            if (latinName != null) {
                b = PrintUtils.appendText(b, latinName, printItemsInLargeFont);
            }

            if (ideographs != null) {
                b = PrintUtils.appendIdeographs(b, ideographs, printItemsInLargeFont);
            }

            for (int j = 0; j < orderItem.getMenuItemOptionChoices().size(); j++) {

                MenuItemOptionChoice moc = orderItem.getMenuItemOptionChoices().get(j);

                String optionChoiceText = moc.getInternalName() == null ? moc.getName() : moc.getInternalName();

                // In full mode, each choice starts a new line headed by its option name. Otherwise
                // it follows a single space.
                if (showOptionsAndExtrasInFull) {

                    String optionTypeText = "\n" + moc.getMenuItemOption().getName()+": ";

                    if (printItemsInLargeFont) {
                        b = PrintUtils.concat(b, PrintUtils.enlarge(optionTypeText.getBytes()));
                    } else {
                        b = PrintUtils.concat(b, optionTypeText.getBytes());
                    }

                } else {

                    b = PrintUtils.concat(b, " ".getBytes());
                }

                latinName  = beforeFirstIdeographic(optionChoiceText);
                ideographs = fromFirstIdeographic(optionChoiceText);

                if (latinName != null) {
                    b = PrintUtils.appendText(b, latinName, printItemsInLargeFont);
                }

                if (ideographs != null) {
                    b = PrintUtils.appendIdeographs(b, ideographs, printItemsInLargeFont);
                }
            }

            if (orderItem.getMenuItemExtraChoices().size() > 0) {

                sb = new StringBuilder();

                String lastExtraName = "";

                // This sort decides the grouping, because full mode merges only consecutive
                // choices of the same extra into one line such as "Sauce: Mayo, Ketchup". Compact
                // mode prints " +Mayo +Ketchup" instead.
                Collections.sort(orderItem.getMenuItemExtraChoices(), Order::compareMenuItemExtraChoices);

                for (int j = 0; j < orderItem.getMenuItemExtraChoices().size(); j++) {

                    MenuItemExtraChoice mec = orderItem.getMenuItemExtraChoices().get(j);

                    String extraChoiceText = mec.getInternalName() == null ? mec.getName() : mec.getInternalName();

                    if (showOptionsAndExtrasInFull) {

                        if (!lastExtraName.equals(mec.getMenuItemExtra().getName())) {

                            lastExtraName = mec.getMenuItemExtra().getName();

                            sb.append("\n");
                            sb.append(mec.getMenuItemExtra().getName());
                            sb.append(": ");
                            sb.append(extraChoiceText);

                        } else {

                            sb.append(", ");
                            sb.append(extraChoiceText);
                        }

                    } else {

                        sb.append(" +");
                        sb.append(extraChoiceText);
                    }
                }

                // The whole extras text is split only once, so everything after the first
                // ideograph in any extra is written by appendIdeographs.
                latinName  = beforeFirstIdeographic(sb.toString());
                ideographs = fromFirstIdeographic(sb.toString());

                if (latinName != null) {
                    b = PrintUtils.appendText(b, latinName, printItemsInLargeFont);
                }

                if (ideographs != null) {
                    b = PrintUtils.appendIdeographs(b, ideographs, printItemsInLargeFont);
                }
            }

            // In single-line layout, the price follows the item on the same line after a space.
            if (printItemsOnMultipleLines){
                b = PrintUtils.concat(b, "\n".getBytes());
            } else {
                b = PrintUtils.concat(b, " ".getBytes());
            }

            // The line total is the unit amount times the quantity; for example, 3.50 x 2 gives
            // 7.00.
            String price    = new BigDecimal(orderItem.getAmount()).multiply(BigDecimal.valueOf(quantity)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            byte[] priceTextBytes = price.getBytes();

            if (printItemsInLargeFont) {
                priceTextBytes = PrintUtils.enlarge(priceTextBytes);
            }

            b = PrintUtils.concat(b, priceTextBytes);
            b = PrintUtils.concat(b, "\n--------------------------------\n".getBytes());
        }

        out = PrintUtils.concat(out, b);

        sb = new StringBuilder();

        if (discounts != null) {

            for (i = 0; i < discounts.size(); i++) {

                Discount discount = discounts.get(i);

                sb.append("DISCOUNT\n"+discount.getDescription()+"\n");

                BigDecimal amount = new BigDecimal(discount.getAmount());
                sb.append(amount.setScale(2, BigDecimal.ROUND_HALF_UP));
                sb.append("\n--------------------------------\n");
            }
        }

        b = sb.toString().getBytes();

        // In large-font mode the whole discount block is enlarged, headings included.
        if (printItemsInLargeFont) {
            b = PrintUtils.enlarge(b);
        }

        out = PrintUtils.concat(out, b);

        sb = new StringBuilder();

        // The delivery amount prints only for plain delivery orders that carry one.
        if (!accountOrder && !quickCollect && !collectInStore && !tableOrder && (deliveryAmount != null)) {

            sb.append("DELIVERY AMOUNT\n");

            BigDecimal amount = new BigDecimal(deliveryAmount);
            sb.append(amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            sb.append("\n--------------------------------\n");
        }

        if (order.getOrderCharges().size() > 0) {

            for (OrderCharge orderCharge : order.getOrderCharges()) {

                BigDecimal amount = new BigDecimal(orderCharge.getAmount());

                sb.append(orderCharge.getName().toUpperCase()+"\n"+amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                sb.append("\n--------------------------------\n");
            }
        }

        if (serviceChargeText != null) {
            sb.append("SERVICE CHARGE\n"+serviceChargeText);
            sb.append("\n--------------------------------\n");
        }

        // Account orders never show the payment surcharge, even though the receipt still holds its
        // text.
        if (!accountOrder && paymentSurchargeText != null) {
            sb.append("PAYMENT SURCHARGE\n"+paymentSurchargeText);
            sb.append("\n--------------------------------\n");
        }

        out = PrintUtils.concat(out, sb.toString().getBytes());

        String transactionSummary;

        if (accountOrder) {
            transactionSummary = "ORDER TOTAL\n\n";
        } else if (paid) {
            transactionSummary = "PAID ONLINE\n\n";
        } else {
            transactionSummary = "PAYMENT DUE\n\n";
        }

        // For non-account orders, a failed payment replaces the heading even when paid is also
        // set.
        if (!accountOrder && paymentFailed) {
            transactionSummary = "ONLINE PAYMENT\nFAILED\n\n";
        }

        // ESC ! print mode commands around the total
        byte[] totalBytes = (transactionSummary+amountText).getBytes();
        byte[] totalEndCmd = new byte[]{0x1b, 0x21, 0x00};
        byte[] totalCmd = new byte[]{0x1b, 0x21, 0x00};
        // The total is framed like the header: a mode command with bits 0x38 set, then the text,
        // then a command with mode byte 0.
        totalCmd[2] |= 0x38;
        b = new byte[totalBytes.length + 3 + 3];

        System.arraycopy(totalCmd, 0, b, 0, 3);
        System.arraycopy(totalBytes, 0, b, 3, totalBytes.length);
        System.arraycopy(totalEndCmd, 0, b, totalBytes.length + 3, 3);

        out = PrintUtils.concat(out, b);

        // Trailing blank lines advance the paper after the total.
        out = PrintUtils.concat(out, "\n================================\n\n\n\n\n\n".getBytes());

        return out;
    }
}
