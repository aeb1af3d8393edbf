/*
 * Routes a PreferenceActivity's content, menu, title and lifecycle calls through an
 * AppCompatDelegate so the screen can use AppCompat views and theming. The delegate is created
 * lazily on first use, and every override forwards to it, most of them after the framework's own
 * handling. Subclasses that override these methods must still call through, or the delegate misses
 * part of the lifecycle.
 */
package app.fulfilment.callbacks;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

@SuppressLint("Registered")
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    // The delegate member for PreferenceActivity
    public AppCompatDelegate delegate;

    /**
     * Creates the delegate on first call with no callback, then returns that same instance every
     * time.
     */
    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * The view factory must be installed and the delegate created before super.onCreate, which may
     * inflate views, so that AppCompat widgets are substituted.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    /**
     * Keeps the delegate's title, which the AppCompat bar shows, in step with the activity title.
     */
    @Override public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    /**
     * Content goes through the delegate so it is placed inside the AppCompat decor instead of the
     * plain window.
     */
    @Override public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
