/*
 * Screen that hosts the order history list fragment, with a progress indicator over it and a retry
 * dialog for network errors. setProgressVisible shows and hides the progress view and the
 * fragment's list as opposites, but only touches the list once the fragment reports that history
 * has loaded. showConnectionError hides progress first, then offers retry or cancel through shared
 * listeners. The business name survives recreation through the saved state, and an inactivity
 * timer runs in step with the activity's lifecycle and user interaction.
 */
package uk.co.torvotix.my_orders_notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.fulfilment.callbacks.CancelButtonClickListener;
import app.fulfilment.callbacks.InactivityTimer;
import app.fulfilment.callbacks.MultiActionClickListener;
import app.fulfilment.callbacks.VisibilityAnimatorListener;

/**
 * The history activity displays all the historic orders for the business.
 */
public class HistoryActivity extends AppCompatActivity
{
    public String businessName;
    /**
     * Looked up in onCreate. setProgressVisible does nothing while this view is null or has no
     * parent.
     */
    public View progressView;

    public InactivityTimer inactivityTimer;

    /**
     * Creates the activity.
     * @param bundle The saved instance state, if any.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressView = findViewById(R.id.update_progress);

        // Saved state takes precedence over the intent on recreation.
        if (bundle != null)
        {
            businessName = bundle.getString("businessName");
        }
        else
        {
            Intent intent = getIntent();
            businessName = intent.getStringExtra("businessName");
        }


        // Same timing values as the detail screen, but with the flag set to false.
        inactivityTimer = new InactivityTimer(this, false, 1 * 60 * 1000, 10 * 1000);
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
        state.putString("businessName", businessName);
    }


/**
 * Displays an error message when a network error occurs.
 */
public void showConnectionError()
{
    setProgressVisible(false);
    // Showing a dialog on a finishing activity would fail, so the error is skipped in that case;
    // progress is still hidden.
    if (this.isFinishing() == false)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.connection_error_title);
        builder.setTitle(title);
        String message = getString(R.string.connection_error_orders_message);
        builder.setMessage(message);
        // Retry is handled by a MultiActionClickListener bound to this activity, and cancel by the
        // shared HISTORY listener.
        builder.setPositiveButton(getString(R.string.action_retry), new MultiActionClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, CancelButtonClickListener.HISTORY);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}


/**
 * Shows or hides the progress indicator.
 * @param visible True if the progress indicator should be shown, false otherwise.
 */
public void setProgressVisible(final boolean visible)
{

    try
    {
        if (progressView != null && progressView.getParent() != null)
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set both before the fade and in onAnimationEnd, so the view ends up in
            // the right state after the alpha animation runs toward 1 or 0.
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    visible ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });


            // The list is the inverse of progress: showing progress hides the list. Before
            // historyLoaded is true, the list is left as it is.
            OrderHistoryListFragment fragment = (OrderHistoryListFragment) getSupportFragmentManager().findFragmentById(R.id.historic_order_list_fragment);
            if (fragment != null)
            {
                final Boolean showFragment = !visible;
                if (fragment.historyLoaded == true)
                {
                    fragment.listContainer.setVisibility(showFragment ? View.VISIBLE : View.GONE);
                    fragment.listContainer.animate().setDuration(shortAnimTime).alpha(showFragment ? 1 : 0).setListener(new VisibilityAnimatorListener(fragment, showFragment));
                }
            }
        }

    }
    catch(NullPointerException e)
    {
        Log.e("ShopFront", "HistoryActivity showProgress() threw NullPointerException.");
    }
}


    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with the start calls in onCreate, onRestart and onUserInteraction.
        inactivityTimer.cancel();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        inactivityTimer.start();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        // Restarts the timer on each interaction.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

}
