package app.fulfilment.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

/**
 * Inactivity timeout of a secondary screen. The screen restarts it on every touch (cancel, then
 * start) and cancels it in onStop; when it runs out, the screen finishes.
 */
public class InactivityTimer extends CountDownTimer {

    private final Activity activity;
    private final boolean reportExpiry;

    /**
     * With reportExpiry set, the screen first sets RESULT_OK with "inactivityTimerExpired" true,
     * so the screen that opened it can close as well.
     */
    public InactivityTimer(Activity activity, boolean reportExpiry, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.reportExpiry = reportExpiry;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Only the end of the countdown matters.
    }

    @Override
    public void onFinish() {
        if (reportExpiry) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("inactivityTimerExpired", true);
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
        activity.finish();
    }
}
