/*
 * Base activity that fills @ViewId fields after every setContentView and records when it has been
 * destroyed.
 */
package com.talrobex.gallara.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.inject.ViewInjector;

/**
 * Base of the app's activities: fills the @ViewId fields once the content view is set.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    private boolean destroyed;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the super call, once the decor view holds the new layout. Calling
        // setContentView again overwrites the fields with views from the new layout.
        ViewInjector.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewInjector.inject(this);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so code that runs during teardown already sees
        // true.
        destroyed = true;
        super.onDestroy();
    }

    public boolean hasBeenDestroyed() {
        return destroyed;
    }
}
