/*
 * Shows the signed-in user's VIP page with the membership expiry text and a renew button, and
 * reports a statistic when the page is shown and when renew is tapped. Click listeners can only be
 * wired after onCreate sets the layout and injects the annotated view fields. Each onResume first
 * shows the cached expiry and closes every screen but the main one if the user is logged out. It
 * then refreshes user info and either replaces this page with the purchase screen for a non-VIP
 * user or updates the expiry view.
 */
package com.talrobex.gallara.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.AccountRequests;
import app.account.PayManager;
import app.lifecycle.ActivityStack;
import app.report2.StatisticsReporter;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.base.BaseAppCompatActivity;

import org.json.JSONObject;

public class VipPrivilegeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewId(R.id.tv_nav_title)
    public TextView navTitle;

    @ViewId(R.id.tv_expired_time)
    public TextView expiredTimeView;


    @ViewId(R.id.btn_continue_buy)
    public Button continueBuyButton;


    /**
     * Reads the injected continueBuyButton, so it must run after ViewInjector.inject in onCreate
     * or the field would still be null.
     */
    private void initListeners() {
        findViewById(R.id.nav_back).setOnClickListener(this);
        continueBuyButton.setOnClickListener(this);
    }

    /**
     * The intent is built on the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK
     * is set because starting an activity from a non-activity context requires it.
     */
    public static Intent createIntent() {
        Intent i = new Intent(SuperBoostApplication.getInstance(), VipPrivilegeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_continue_buy) {
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_userpage_click_renew", false);
            startActivity(VipPurchaseActivity.createIntent());
        } else if (id == R.id.nav_back) {
            onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_privilege);
        ViewInjector.inject(this);
        initListeners();
        StatisticsReporter.getInstance().sendStatistic("vip", "vip_userpage_show", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cached expiry is shown at once so the view is filled while the user-info request is
        // still running.
        expiredTimeView.setText(PayManager.getInstance().getExpireText());
        if (!PayManager.getInstance().isLoggedIn()) {
            ActivityStack.finishAllExceptMain();
            return;
        }

        // The callback checks login state again because it can change between issuing the request
        // and getting the reply.
        AccountRequests.fetchUserInfo(true, (JSONObject jsonObject) -> {
            if (!PayManager.getInstance().isLoggedIn()) {
                ActivityStack.finishAllExceptMain();
                return null;
            }

            // A user who is no longer VIP is sent to the purchase screen, and this page is
            // finished so that going back does not return to it.
            if (!PayManager.getInstance().isVip()) {
                startActivity(VipPurchaseActivity.createIntent());
                finish();
            } else {

                String expire = PayManager.getInstance().getExpireText();

                if (TextUtils.isEmpty(expire)) {
                    // INVISIBLE rather than GONE hides an empty expiry but keeps its space in the
                    // layout.
                    expiredTimeView.setVisibility(View.INVISIBLE);
                } else {
                    expiredTimeView.setText(expire);
                    expiredTimeView.setVisibility(View.VISIBLE);
                }

            }
            return null;
        });
    }
}
