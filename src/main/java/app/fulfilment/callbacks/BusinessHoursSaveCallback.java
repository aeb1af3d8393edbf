/*
 * Handles the reply to a business-hours save for BusinessHoursActivity. Any progress dialog is
 * closed first. A failure or non-2xx reply shows the update-failed error. A success shows a
 * confirmation, reloads the trading days through TradingDaysCallback and marks the activity as
 * changed.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import okhttp3.ResponseBody;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;
import uk.co.torvotix.my_orders_notify.R;

public class BusinessHoursSaveCallback implements Callback<ResponseBody> {

    private final BusinessHoursActivity activity;


    public BusinessHoursSaveCallback(BusinessHoursActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // The log call is skipped when the throwable carries no message.
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
        // progressDialog may be null, so each path checks it before dismissing.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        BusinessHoursActivity.showUpdateFailedError(activity);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // isSuccessful is true for HTTP codes 200 to 299; any other code, such as 400, shows the
        // same error as a network failure.
        if (response.isSuccessful()) {
            activity.showProgress(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.business_hours_update_succeeded);
            builder.setCancelable(true);
            // The listener is empty: tapping Ok only closes the confirmation, which AlertDialog
            // does itself after the listener returns.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            //Set an icon
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.create().show();
            //update state
            activity.apiClient.getTradingDaysAPI().getTradingDays().enqueue(new TradingDaysCallback(activity));
            // The reload is asynchronous, so changed is true before fresh trading days arrive.
            activity.changed = true;
        } else {
            BusinessHoursActivity.showUpdateFailedError(activity);
        }
    }
}
