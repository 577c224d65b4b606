/*
 * Routes the activity's lifecycle, content view, menu inflater, title and menu invalidation
 * through one lazily made AppCompatDelegate. Lifecycle calls after creation go to super first and
 * then to the delegate, so the delegate always acts on a set-up framework state. Every content and
 * menu call goes through getDelegate, so the delegate exists before its first use.
 */
package com.cyvatro.android.activity.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity that runs through an AppCompatDelegate, so it takes an AppCompat theme and
 * its widgets like the app's other activities.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Stays null until the first getDelegate call and is then reused, so read it through
     * getDelegate and not directly.
     */
    public AppCompatDelegate delegate;

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // No AppCompatCallback is passed to the delegate.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate, which may inflate views, so
        // that views inflated from then on are created by AppCompat.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // All content calls go to the delegate so the views are placed inside its decor and not in
        // the plain window.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Only the delegate's menu is invalidated; the framework method is not called.
        getDelegate().invalidateOptionsMenu();
    }
}
