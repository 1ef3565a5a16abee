/*
 * A WebView whose constructors all pass their context through wrapContext first. On API levels 21
 * and 22 the context is replaced by one made with createConfigurationContext from a new, empty
 * Configuration; on all other levels the given context is used unchanged.
 */
package com.talrobex.gallara.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context)
    {
        super(LollipopFixedWebView.wrapContext(context));
    }

    public static Context wrapContext(Context context)
    {
        if(Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23){
            context = context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs)
    {
        super(LollipopFixedWebView.wrapContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(LollipopFixedWebView.wrapContext(context), attrs, defStyleAttr);
    }

    @TargetApi(value=21) public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(LollipopFixedWebView.wrapContext(context), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Wraps the context the same way; the WebView constructor with a privateBrowsing flag is
     * deprecated in the platform.
     */
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing)
    {
        super(LollipopFixedWebView.wrapContext(context), attrs, defStyleAttr, privateBrowsing);
    }
}
