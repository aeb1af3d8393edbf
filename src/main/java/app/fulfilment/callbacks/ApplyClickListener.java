package app.fulfilment.callbacks;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.FulfilmentTimeActivity;
import uk.co.torvotix.my_orders_notify.HistoricOrderDetailActivity;
import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.TradingDays;

/**
 * One button listener for two screens. kind 0 is the fulfilment screen's Apply, kind 1 the historic
 * order's Print; the constructors keep each kind paired with its screen.
 */
public final class ApplyClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ApplyClickListener(FulfilmentTimeActivity activity) {
        kind = 0;
        target = activity;
    }

    public ApplyClickListener(HistoricOrderDetailActivity activity) {
        kind = 1;
        target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Sends the selected day's three times. A disabled section's time is null, and Retrofit
            // leaves a null field out of the form.
            case 0: {
                final FulfilmentTimeActivity activity = (FulfilmentTimeActivity) target;
                activity.showProgress(true);
                activity.apiClient.getTradingDaysAPI().updateFulfilmentTimes(activity.tradingDayId,
                        activity.selectedCollectionTime, activity.selectedDeliveryTime, activity.selectedQuickCollectTime)
                        .enqueue(new Callback<TradingDays>() {
                            @Override
                            public void onFailure(Call<TradingDays> call, Throwable t) {
                                if (t.getLocalizedMessage() != null) {
                                    Log.e("MyOrders", t.getLocalizedMessage());
                                }
                                activity.onUpdateResult(false);
                            }

                            @Override
                            public void onResponse(Call<TradingDays> call, Response<TradingDays> response) {
                                // onUpdateResult hides the progress either way.
                                activity.onUpdateResult(response.isSuccessful());
                            }
                        });
                return;
            }
            default: {
                // Prints as the order detail screen does: connects on demand, and with no printer
                // found shows the not-found dialog and writes nothing.
                HistoricOrderDetailActivity activity = (HistoricOrderDetailActivity) target;
                if (!activity.bluetoothPrinter.isConnected()) {
                    if (!activity.bluetoothPrinter.connectToPrinter(activity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(activity.getString(R.string.bluetooth_device_not_found_error));
                        builder.setPositiveButton(android.R.string.ok, DialogActionClickListener.HISTORIC_ORDER_DETAIL);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.create().show();
                        return;
                    }
                }
                // Receipt bytes are rebuilt on every press using the screen's print settings.
                activity.bluetoothPrinter.write(activity.receiptBuilder.toPrintBytes(activity.businessName,
                        activity.printItemsInLargeFont, activity.showItemOptionsInFull, activity.printItemsOnSingleLine));
                return;
            }
        }
    }
}
