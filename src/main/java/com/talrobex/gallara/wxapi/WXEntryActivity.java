/*
 * Receives WeChat's callbacks. onCreate and onNewIntent both pass the intent to the SDK's
 * handleIntent, which calls back onReq or onResp on this handler. The activity finishes after
 * every intent.
 */
package com.talrobex.gallara.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.share.ShareNotifier;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat returns share results to this activity (the SDK's fixed name, package.wxapi.WXEntryActivity).
 * Each response goes to ShareNotifier, where the share handlers observe it; the page then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            // A malformed intent carries no response.
        }
        // finish runs even when handleIntent throws, so the screen never stays open.
        finish();
    }

    /**
     * Requests coming from WeChat are ignored; only share responses are passed on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareNotifier.getInstance().notifyObservers(resp);
    }
}
