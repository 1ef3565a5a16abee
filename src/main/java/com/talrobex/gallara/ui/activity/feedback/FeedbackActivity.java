/*
 * Shows a feedback form, checks the typed text and sends it with device details as a module
 * request. sendFeedback validates the text and stores it and the contact in the static message and
 * contact fields. submitFeedback then hands a FeedbackUploadRequest to ModuleApiClient, and that
 * request's toJson reads those statics back, so they must be set before the request is sent. The
 * reply travels from FeedbackUploadRequest.onResult through a wrapper to resultCallback, which
 * hides the spinner and then either finishes the page or clears message. The submitted flag and
 * the editor text decide whether leaving the page asks for confirmation first.
 */
package com.talrobex.gallara.ui.activity.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.Callback;
import app.util.NetworkUtils;
import app.util.DensityUtils;
import app.util.AppContext;
import app.log.Logger;
import app.util2.AppLauncher;
import app.util2.CpuHelper;
import app.util2.ToastUtils;
import app.util2.SystemUtil;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;
import app.report2.StatisticsReporter;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.ModuleRequest;
import app.zenberia.AppSettings;
import app.account.PayPrefs;

import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.base.BaseAppCompatActivity;
import com.talrobex.gallara.network.model.FeedbackLinkResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈页
 */
public class FeedbackActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * 用户描述
     */
    public static String message;

    /**
     * 联系方式
     */
    public static String contact;

    @ViewId(R.id.nav_back)
    public View navBack;
    @ViewId(R.id.editor)
    public EditText editor;
    @ViewId(R.id.editor_contact)
    public EditText contactEditor;
    @ViewId(R.id.btn_send)
    public Button sendButton;
    @ViewId(R.id.ll_sending_tips)
    public View sendingTips;
    @ViewId(R.id.iv_circle)
    public ImageView sendingCircle;
    @ViewId(R.id.qq_link)
    public TextView qqLink;
    @ViewId(R.id.qq_group_link)
    public TextView qqGroupLink;
    @ViewId(R.id.wechat_link)
    public TextView wechatLink;
    @ViewId(R.id.feedback_link_container)
    public RelativeLayout feedbackLinkContainer;

    /**
     * 是否提交过
     */
    public boolean submitted;

    /**
     * Runs when the upload returns. Success is a module reply with errno 0. A null response, or
     * one with a missing or non-zero errno, counts as failure: it clears the stored message
     * and keeps the page open. Nothing happens once the activity is finishing.
     */
    public Callback<JSONObject, Void> resultCallback = new Callback<JSONObject, Void>() {
        @Override
        public Void apply(JSONObject jsonObject) {
            if (!isFinishing()) {
                hideSendingTips();
                if (jsonObject != null && jsonObject.optInt("errno", -1) == 0) {
                    // The toast uses the application instance, so it does not depend on the
                    // activity that finish is about to close.
                    Toast.makeText(SuperBoostApplication.getInstance(), getString(R.string.feedback_suc), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Clearing message means toJson would send an empty message until sendFeedback
                    // stores new text; the editor keeps its text, and submitted stays true.
                    setMessage("");
                    Toast.makeText(SuperBoostApplication.getInstance(), getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
                }
            }

            return null;
        }
    };

    /**
     * Returns its argument so the call can be used as a value; resultCallback also calls it with
     * an empty string after a failed upload.
     */
    public static String setMessage(String message) {
        FeedbackActivity.message = message;
        return message;
    }

    public static String getMessage() {
        return message;
    }

    public static String getContact() {
        return contact;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent be started from the application context it is built
     * with, since that context has no task of its own.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(SuperBoostApplication.getInstance(), FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void hideKeyboard() {
        InputMethodManager imms = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null. The decor view's window token covers whichever field
        // has focus, and flag 0 hides the keyboard even when it was shown explicitly.
        if (imms != null) {
            //隐藏软键盘
            imms.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void initViews() {
        // Prefills the contact saved by the last send; sendFeedback writes it back through
        // AppSettings.setFeedbackContact.
        String preContact = AppSettings.getFeedbackContact();
        if (!TextUtils.isEmpty(preContact)) {
            contactEditor.setText(preContact);
        }

        navBack.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        qqGroupLink.setOnClickListener(this);
        wechatLink.setOnClickListener(this);
        qqLink.setOnClickListener(this);
        // Without a stored link response the whole link area is hidden. With one, each link view
        // is made visible only if its value is non-empty; otherwise it keeps the visibility set by
        // the layout.
        FeedbackLinkResponse link = AppSettings.getOpenQqLink();
        if (link == null) {
            feedbackLinkContainer.setVisibility(View.GONE);
        } else {
            feedbackLinkContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(link.getQQ())) {
                qqLink.setVisibility(View.VISIBLE);
                qqLink.setText(getString(R.string.label_qq_account_link, link.getQQ()));
            }
            if (!TextUtils.isEmpty(link.getQQGroup())) {
                qqGroupLink.setText(getString(R.string.label_qq_group_account_link, link.getQQGroup()));
                qqGroupLink.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(link.getWeChat())) {
                wechatLink.setVisibility(View.VISIBLE);
                wechatLink.setText(getString(R.string.label_wechat_account_link, link.getWeChat()));
            }
        }
    }

    /**
     * 提交反馈意见
     */
    private void submitFeedback() {
        // The submit statistic is sent before the request starts, so it counts attempts, not
        // successes.
        StatisticsReporter.getInstance().sendStatistic("FEEDBACK", "feedback_submit", false);
        // The request gets a wrapper rather than resultCallback itself, so the field is read only
        // when the reply arrives; once onDestroy has set it to null, the reply is dropped.
        FeedbackUploadRequest request = new FeedbackUploadRequest(new Callback<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject jsonObject) {
                Callback<JSONObject, Void> resultCallback = FeedbackActivity.this.resultCallback;
                if (resultCallback != null) {
                    resultCallback.apply(jsonObject);
                }
                return null;
            }
        });
        ModuleApiClient.getInstance().fetchModule(request);
        // The spinner is shown after the request is handed off; resultCallback or onResume hides
        // it again.
        showSendingTips();
    }

    /**
     * 显示发送中提示框
     */
    private void showSendingTips() {
        sendingTips.setVisibility(View.VISIBLE);

        // Spins the circle about its own centre, one full turn every 1000 ms at constant speed,
        // repeating until hideSendingTips clears the animation.
        Animation circle_anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circle_anim.setDuration(1000);
        circle_anim.setRepeatMode(Animation.RESTART);
        circle_anim.setRepeatCount(Animation.INFINITE);
        circle_anim.setInterpolator(new LinearInterpolator());

        sendingCircle.startAnimation(circle_anim);
    }

    /**
     * 隐藏显示发送中提示框
     */
    private void hideSendingTips() {
        if (sendingCircle != null) {
            sendingCircle.clearAnimation();
        }
        if (sendingTips != null) {
            sendingTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Each finish call in this class passes through here, including the confirm dialog and a
        // successful upload, so the keyboard is dismissed first.
        hideKeyboard();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        String feedbackText = editor.getText().toString().trim();
        // The exit prompt appears only when nothing was sent yet and the trimmed editor text is
        // non-empty. submitted stays true after a failed upload, so back then leaves without
        // asking.
        if (!submitted && !TextUtils.isEmpty(feedbackText)) {
            new AlertDialog.Builder(this).setMessage(R.string.feedback_exit_prompt_msg)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // The negative button only closes the dialog and leaves the page open.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        } else {
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                onBackPressed();
                break;
            case R.id.btn_send:
                sendFeedback();
                break;
            case R.id.qq_group_link: {
                // Each link case reads AppSettings.getOpenQqLink again instead of keeping the
                // value from initViews, and does nothing if it is null.
                FeedbackLinkResponse link = AppSettings.getOpenQqLink();
                if (link != null) {
                    // Nothing happens when AppLauncher reports the app is not installed; the group
                    // link opens in a new task.
                    if (AppLauncher.isQqInstalled(this)) {
                        AppLauncher.openUrlInNewTask(this, link.getQQGroupLink());
                    }
                }
                break;
            }
            case R.id.qq_link: {
                FeedbackLinkResponse link = AppSettings.getOpenQqLink();
                if (link != null) {
                    if (AppLauncher.isQqInstalled(this)) {
                        // Unlike the group link, this one opens through openUrl rather than the
                        // new-task variant.
                        AppLauncher.openUrl(this, link.getQQLink());
                    }
                }
                break;
            }
            case R.id.wechat_link: {
                FeedbackLinkResponse link = AppSettings.getOpenQqLink();
                if (link != null) {
                    // Copies the account name to the clipboard instead of opening anything, and
                    // the toast tells the user.
                    SystemUtil.copyToClipboard(this, link.getWeChat());
                    ToastUtils.showToast(getString(R.string.message_wechat_copy));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Injection must come after setContentView, so the @ViewId views exist, and before
        // initViews, which uses them.
        ViewInjector.inject(this);

        initViews();

        StatisticsReporter.getInstance().sendStatistic("FEEDBACK", "feedback_show", false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the field cleared, the wrapper in submitFeedback drops any reply that arrives after
        // destroy.
        resultCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same prompt logic; returning true keeps the default
        // handling from finishing the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first, so a page resumed while an upload is pending
        // shows no spinner even though the reply may still arrive.
        hideSendingTips();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void sendFeedback() {
        // The checks run in order: network, empty text, fewer than 20 characters, then more than
        // 1000. The first failure shows a toast and returns with nothing stored.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.network_send_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String feedbackText = editor.getText().toString().trim();
        String feecbackContact = contactEditor.getText().toString().trim();
        if (TextUtils.isEmpty(feedbackText)) {
            Toast.makeText(this, getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
            return;
        }
        if (feedbackText.length() < 20) {
            // Lengths count characters of the trimmed text. For example, 12 characters gives
            // needWords 8, and exactly 20 or 1000 characters pass.
            int needWords = 20 - feedbackText.length();
            Toast.makeText(this, String.format(getString(R.string.feedback_lack_words), needWords), Toast.LENGTH_SHORT).show();
            return;
        }

        if (feedbackText.length() > 1000) {
            Toast.makeText(this, getString(R.string.feedback_limit_words), Toast.LENGTH_SHORT).show();
            return;
        }

        // State is set before submitFeedback because toJson reads message and contact through the
        // static getters. An empty contact is still stored and sent.
        submitted = true;
        setMessage(feedbackText);
        contact = feecbackContact;
        AppSettings.setFeedbackContact(feecbackContact);
        hideKeyboard();
        submitFeedback();

    }

    /**
     * Carries the feedback payload to ModuleApiClient and forwards the reply to the callback given
     * at construction.
     */
    public static class FeedbackUploadRequest implements ModuleRequest {

        public static final String UPLOAD_ACTION = "uploadUserFeedback";
        public static final String TAG = "FeedbackModule";
        public Callback<JSONObject, Void> callback;

        public FeedbackUploadRequest(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("firmware_info", "");
                json.put("sys_version", Build.VERSION.RELEASE);
                // Locale.ENGLISH keeps the digits ASCII; for example, width 1080 and height 2340
                // give "1080x2340".
                String screenResolution = String.format(Locale.ENGLISH, "%dx%d", DensityUtils.getScreenWidth(AppContext.getContext()), DensityUtils.getScreenHeight(AppContext.getContext()));
                json.put("screen_resolution", screenResolution);
                json.put("cpu_core", CpuHelper.getCpuDirCount());
                json.put("cpu_model", CpuHelper.getCpuDescription());
                json.put("cpu_freq", CpuHelper.getMaxFrequency());
                json.put("cpu_hd", CpuHelper.getHardwareInfo());
                // Reads the statics that sendFeedback set just before submitting.
                json.put("message", FeedbackActivity.getMessage());
                json.put("contact", FeedbackActivity.getContact());
                json.put("gpu", "");
                json.put("phone", PayPrefs.getUserPhone());
            } catch (JSONException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }

            return json;
        }

        @Override
        public boolean onResult(boolean success, JSONObject jsonObject) {
            // The success flag is ignored. resultCallback judges success by errno alone, and a
            // null jsonObject is passed through and treated as failure.
            Callback<JSONObject, Void> callback = this.callback;
            if (callback != null) {
                callback.apply(jsonObject);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            // The action name also serves as the module name.
            return UPLOAD_ACTION;
        }
    }
}
