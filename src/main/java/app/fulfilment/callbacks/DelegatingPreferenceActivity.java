package app.fulfilment.callbacks;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import b.k_2;
import b.l_2;

@SuppressLint("Registered")
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    // The delegate member for PreferenceActivity
    public k_2 delegate;

    public final k_2 getDelegate() {
        if (delegate == null) {
            delegate = new l_2(this, null, null, this);
        }
        return delegate;
    }

    @Override public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().c(view, params);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().g();
    }

    @Override public void invalidateOptionsMenu() {
        getDelegate().j();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().k(newConfig);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        getDelegate().i();
        getDelegate().l(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        getDelegate().m();
    }

    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().n(savedInstanceState);
    }

    @Override public void onPostResume() {
        super.onPostResume();
        getDelegate().o();
    }

    @Override public void onStop() {
        super.onStop();
        getDelegate().r();
    }

    @Override public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().z(title);
    }

    @Override public void setContentView(int layoutResID) {
        getDelegate().u(layoutResID);
    }

    @Override public void setContentView(View view) {
        getDelegate().v(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().w(view, params);
    }
}
