/*
 * Dialog base that applies the custom_dialog style and routes the framework's onCreate(Bundle) to
 * two no-argument hooks.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talrobex.gallara.R;

/**
 * Base of the app's own dialogs (no title, transparent window). Subclasses build their content in
 * the hooks {@link #onCreate()} and {@link #initView()}, which run once, in that order, from
 * {@link #onCreate(Bundle)} on the first show().
 */
public class BaseFullDialog extends Dialog {

    public BaseFullDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A subclass that overrides onCreate(Bundle) must call super, or neither hook runs.
        super.onCreate(savedInstanceState);
        onCreate();
        initView();
    }

    /** Hook: set the content view and wire the views. */
    public void onCreate() {
    }

    /** Hook: set the content view and wire the views. */
    public void initView() {
    }
}
