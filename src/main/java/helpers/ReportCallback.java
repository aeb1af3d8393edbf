package helpers;

import android.util.Log;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.ReportsActivity;

/**
 * Reports the order summary send to ReportsActivity: a 2xx response is success, an error status or
 * a failed connection is not.
 */
public class ReportCallback implements Callback<ResponseBody> {

    private final ReportsActivity activity;

    public ReportCallback(ReportsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Log.e throws on a null message, so messageless throwables are not logged.
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
        activity.showReportResult(false);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        activity.showReportResult(response.isSuccessful());
    }
}
