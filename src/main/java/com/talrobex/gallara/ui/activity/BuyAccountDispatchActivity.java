/*
 * Routes a buy-account request without showing anything itself: when AppSettings holds no H5 pay
 * URL it opens BuyAccountWebActivity, passing on the "default_select_account" extra, otherwise it
 * opens WebActivity on that URL, and in both cases it finishes at once.
 */
package com.talrobex.gallara.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.zenberia.AppSettings;

import com.talrobex.gallara.R;
import com.talrobex.gallara.base.BaseAppCompatActivity;

/**
 * 处理支付分发
 */
public class BuyAccountDispatchActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = AppSettings.getH5PayUrl();
        if (TextUtils.isEmpty(url)) { // 走原生支付页面
            startActivity(BuyAccountWebActivity.createIntent("", "", false,
                    getIntent().getStringExtra("default_select_account")));
        } else { // 进入 h5支付页面
            startActivity(WebActivity.newIntent(url, getString(R.string.buy_account), false));
        }
        finish();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyAccountDispatchActivity.class));
    }
}
