/*
 * Runs a phone-number login in a full-screen dialog: the user types a phone number, passes a
 * slider check in a second dialog, receives a verify code, and submits it with an optional invite
 * code. Getting a code goes showVerifyDialog → slider result → requestVerifyCode →
 * AccountRequests.getVerifyCode. VerifyCodeCallback then switches the form to its code-sent state
 * or restores the get-code button, while a 60-second CodeCountDownTimer blocks repeat requests.
 * Logging in goes login → checkInviteCode and possibly InviteCodeDialog → requestLogin, which
 * saves the phone, notifies the LoginListener and dismisses. The fields phone, verifyCode,
 * inviteCode and sliderAuthCode carry input between these steps, and onStart resets the form.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppContext;
import app.util.NetworkUtils;
import app.util.Callback;
import app.util2.ClickDebouncer;
import app.util2.ToastUtils;
import app.util2.ToutiaoReporter;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;
import app.report2.StatisticsReporter;
import app.remoteconfig.ResultCallback;
import app.account.PayPrefs;
import app.account.AccountRequests;
import app.zenberia.AppSettings;

import com.talrobex.gallara.R;
import com.talrobex.gallara.network.model.LoginVerifyCodeResponse;
import com.talrobex.gallara.network.model.SliderAuthCodeResponse;
import com.talrobex.gallara.ui.dialog.AuthCodeVerifyDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseFullDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    @ViewId(R.id.iv_close)
    public ImageView closeButton;
    @ViewId(R.id.btn_login)
    public Button loginButton;
    @ViewId(R.id.editor_phone)
    public EditText phoneEditor;
    @ViewId(R.id.editor_code)
    public EditText codeEditor;
    @ViewId(R.id.tv_get_verify_code)
    public TextView getCodeView;
    @ViewId(R.id.label_phone_send)
    public TextView phoneSendLabel;
    @ViewId(R.id.verify_code_time)
    public TextView countdownView;
    @ViewId(R.id.auth_container)
    public LinearLayout authContainer;
    @ViewId(R.id.editor_invite_code)
    public EditText inviteCodeEditor;
    @ViewId(R.id.invite_code_container)
    public LinearLayout inviteCodeContainer;
    /**
     * Set from the editor in login(), cleared when the user skips in the invite dialog or replaced
     * by what they enter there; requestLogin sends whatever it holds at call time.
     */
    public String inviteCode;
    public String phone;
    /**
     * Result of the slider check, set only by the verify dialog's result listener;
     * requestVerifyCode refuses to run while it is null, and nothing here clears it afterwards.
     */
    public SliderAuthCodeResponse sliderAuthCode;
    public String verifyCode;
    /**
     * Built lazily by startTimer and set back to null by cancelTimer, so a fresh timer is created
     * after every cancel.
     */
    public CodeCountDownTimer codeTimer;
    /**
     * Becomes true as soon as a code request is sent; until then the code editor's touch handler
     * opens the slider check instead of focusing the field. onStart sets it back to false.
     */
    public boolean codeSent = false;
    public LoginListener loginListener;
    public AuthCodeVerifyDialog authCodeDialog;

    /**
     * login() requires exactly this many characters, and setLoginViewsVisible caps the code editor
     * at it with a LengthFilter.
     */
    public static final int CODE_LENGTH = 6;
    /**
     * A minimum, not an exact length: an 11-character trimmed entry passes isPhoneValid and a
     * 10-character one does not.
     */
    public static final int PHONE_LENGTH = 11;
    /**
     * The login and get-code clicks both consult this one guard.
     */
    public ClickDebouncer clickGuard = new ClickDebouncer();


    public LoginDialog(Context context) {
        super(context);
    }

    /**
     * Only builds the timer (60 000 ms total, a tick every 1 000 ms); the caller starts it.
     */
    private void startTimer() {
        if (codeTimer == null) {
            codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
        }
    }

    /**
     * Checks run in order (network, slider result, phone length); each failure shows a toast and
     * returns before any request is sent.
     */
    private void requestVerifyCode() {
        StatisticsReporter.getInstance().sendStatistic("login", "login_click_getcode", false);
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(AppContext.getAppContext().getString(R.string.message_network_is_not_ready));
            return;
        }
        if (sliderAuthCode == null) {
            ToastUtils.showToast(R.string.message_slider_auth_code);
            return;
        }
        if (!isPhoneValid()) {
            Toast.makeText(AppContext.getAppContext(), AppContext.getAppContext().getResources().getString(R.string.phone_err), Toast.LENGTH_SHORT).show();
            return;
        }

        phone = phoneEditor.getText().toString();
        // Get-code is made unclickable before sending so a second tap cannot fire another request;
        // the callback's failure path or the timer's onFinish makes it clickable again.
        getCodeView.setClickable(false);
        AccountRequests.getVerifyCode(phone, sliderAuthCode, new VerifyCodeCallback(this));
        // Set right after sending, before the response arrives, so the code editor stops
        // intercepting touches and can take the focus requested next.
        codeSent = true;
        codeEditor.requestFocus();
        startTimer();
        codeTimer.start();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppContext.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Both watchers call updateLoginButton, so the login and get-code buttons follow every edit of
     * either field.
     */
    private void bindTextWatchers() {
        codeEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });

        //每次手机号变化重新设置状态变化
        phoneEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();

                // Recolours only while get-code is clickable; during the countdown onTick keeps it
                // grey, and this check stops typing from overriding that.
                if (getCodeView.isClickable()) {
                    // 有效输入就显示蓝色，否则灰色
                    if (!TextUtils.isEmpty(s.toString()) && s.length() >= PHONE_LENGTH) {
                        getCodeView.setTextColor(AppContext.getAppContext().getResources().getColor(R.color.color_0058ff));
                    } else {
                        getCodeView.setTextColor(AppContext.getAppContext().getResources()
                                .getColor(R.color.color_4F4F4F));
                    }
                }
            }
        });
    }

    /**
     * Trimmed first, so surrounding spaces do not count toward the 11 characters.
     */
    private boolean isPhoneValid() {
        String num = phoneEditor.getEditableText().toString().trim();
        return !TextUtils.isEmpty(num) && num.length() >= PHONE_LENGTH;
    }

    private void login() {
        StatisticsReporter.getInstance().sendStatistic("login", "login_click_denglu", false);
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(AppContext.getAppContext().getString(R.string.message_network_is_not_ready));
            return;
        }
        // Compares the untrimmed length with exactly 6: for example "12345" stops here with the
        // verify_code_err toast.
        if (codeEditor.getText().length() != CODE_LENGTH) {
            Toast.makeText(AppContext.getAppContext(), AppContext.getAppContext().getResources().getString(R.string.verify_code_err), Toast.LENGTH_SHORT).show();
            return;
        }
        verifyCode = codeEditor.getText().toString();
        inviteCode = inviteCodeEditor.getText().toString();
        phone = phoneEditor.getEditableText().toString().trim();

        hideKeyboard();
        // An empty invite code logs in at once; otherwise login waits until checkInviteCode
        // accepts the code or the user skips it in the invite dialog.
        if (TextUtils.isEmpty(inviteCode)) {
            requestLogin();
        } else {
            checkInviteCode(inviteCode);
        }
        // Sent for any non-empty code at submit time, whatever the asynchronous check later
        // decides.
        if (!TextUtils.isEmpty(inviteCode)) {
            StatisticsReporter.getInstance().sendStatistic("login", "login_enter_invite", false);
        }
    }

    /**
     * Sends phone, verifyCode and inviteCode as they stand when called; the lambda returns null as
     * the callback's value.
     */
    private void requestLogin() {
        AccountRequests.loginOrRegister(response -> {
            if (response != null) {
                // errno 0 means success: the phone is stored, statistics and register reports go
                // out, the listener is told and the dialog closes.
                if (response.optInt("errno") == 0) {
                    JSONObject data = response.optJSONObject("data");
                    PayPrefs.setUserPhone(phone);

                    StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_result", "suc", false);
                    ToutiaoReporter.reportRegister("phone", true);
                    String msg = AppContext.getAppContext().getResources().getString(R.string.login_suc);
                    // For a new registration the server's toast_msg is appended: "is_reg": true
                    // with toast_msg "abc" shows the login_suc text followed by ":abc".
                    if (data != null && data.optBoolean("is_reg")) {
                        StatisticsReporter.getInstance().sendStatistic("login", "newer_login_suc", false);
                        String toast = data.optString("toast_msg");
                        if (!TextUtils.isEmpty(toast)) {
                            msg = msg + ":" + toast;
                        }
                    }
                    ToastUtils.showToast(msg);
                    AppSettings.setDeviceRegistered(true);
                    // This value is what setLoginViewsVisible prefills into the phone editor next
                    // time.
                    AppSettings.setLastLoginPhone(phone);
                    if (loginListener != null) {
                        loginListener.onLoginSuccess();
                    }
                    this.dismiss();
                } else {
                    // getString throws JSONException when "msg" is absent; it is caught so the
                    // failure report and statistic below still run.
                    try {
                        ToastUtils.showToast(response.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToutiaoReporter.reportRegister("phone", false);
                    StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_result", "fail", false);
                }
            } else {
                // A null response is treated as a failure and shows the verify-code error.
                ToutiaoReporter.reportRegister("phone", false);
                StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_result", "fail", false);
                Toast.makeText(AppContext.getAppContext(), AppContext.getAppContext().getResources().getString(R.string.verify_code_err), Toast.LENGTH_SHORT).show();
            }
            return null;
        }, phone, verifyCode, inviteCode);
    }

    /**
     * Re-entered from the invite dialog's onContinue, so a rejected code loops through dialog and
     * check until one is accepted or the user skips.
     */
    private void checkInviteCode(String inviteCode) {
        AccountRequests.checkInviteCode(inviteCode, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean valid) {
                if (valid) {
                    requestLogin();
                } else {
                    showInviteDialog();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // e.g. the server's "邀请码无效": shown, then the user retries or skips the code.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(e.getMessage());
                }
                showInviteDialog();
            }
        });
    }

    /**
     * A new InviteCodeDialog is built on each call; its two callbacks either log in without a code
     * or re-run the check with the new one.
     */
    private void showInviteDialog() {
        InviteCodeDialog dialog = new InviteCodeDialog(getContext());
        dialog.setListener(new InviteCodeDialog.Listener() {
            @Override
            public void onJump(Dialog d) {
                StatisticsReporter.getInstance().sendStatistic("login", "login_invite_dialog_jump", false);
                // Cleared so requestLogin sends no invite code.
                inviteCode = null;
                d.dismiss();
                requestLogin();
            }

            @Override
            public void onContinue(Dialog d, String inviteCode) {
                StatisticsReporter.getInstance().sendStatistic("login", "login_invite_dialog_confirm", false);
                d.dismiss();
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store the new code.
                LoginDialog.this.inviteCode = inviteCode;
                checkInviteCode(inviteCode);
            }
        });
        StatisticsReporter.getInstance().sendStatistic("login", "login_invite_dialog_show", false);
        dialog.show();
    }

    /**
     * Builds the label text from the trimmed phone; VerifyCodeCallback calls this before switching
     * to the state where the label replaces the phone editor.
     */
    private void updatePhoneHint() {
        String phone = phoneEditor.getEditableText().toString().trim();
        phoneSendLabel.setText(getContext().getString(R.string.label_register_send_code_alert, phone));
    }

    /**
     * true gives the phone-entry state, false the code-sent state where the label stands in for
     * the phone editor; both then reset the code editor and buttons.
     */
    private void setLoginViewsVisible(boolean visible) {
        if (visible) {
            // The invite row is hidden only when the hidden flag is set and multiple accounts per
            // device are not allowed: hidden=true with multi=false gives GONE, hidden=true with
            // multi=true gives VISIBLE.
            boolean showInviteCodeContent
                    = !AppSettings.isInviteCodeHidden() || AppSettings.isAllowSameDeviceMultiAccount();

            inviteCodeContainer.setVisibility(showInviteCodeContent ? View.VISIBLE : View.GONE);

            String lastLoginPhone = AppSettings.getLastLoginPhone();
            if (!TextUtils.isEmpty(lastLoginPhone)) {
                // Prefills the last successful login phone and puts the cursor after its last
                // character.
                phoneEditor.setText(lastLoginPhone);
                phoneEditor.setSelection(lastLoginPhone.length());
            }
            phoneEditor.setVisibility(View.VISIBLE);
            phoneSendLabel.setVisibility(View.GONE);
        } else {
            phoneEditor.setVisibility(View.GONE);
            phoneSendLabel.setVisibility(View.VISIBLE);
        }

        loginButton.setText(getContext().getString(R.string.login_now));
        authContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        getCodeView.setVisibility(View.VISIBLE);
        // Runs on both paths, so switching to the code-sent state also empties any earlier code
        // and applies the 6-character cap.
        codeEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        codeEditor.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEditor.setText("");
        codeEditor.setHint(getContext().getString(R.string.verify_code));

    }

    private void showVerifyDialog() {
        // Returns while the verify dialog is showing so a second tap cannot stack another check;
        // the instance is reused until dismiss sets it to null.
        if (authCodeDialog != null && authCodeDialog.isShowing()) {
            return;
        }
        if (authCodeDialog == null) {
            authCodeDialog = new AuthCodeVerifyDialog(getContext());
            authCodeDialog.setCanceledOnTouchOutside(false);
            authCodeDialog.setCancelable(false);
            // The only path into requestVerifyCode in this class: close the slider dialog, store
            // its result, then request the code.
            authCodeDialog.setResultListener(authCode -> {
                Log.d("basic", "receive call");
                authCodeDialog.dismiss();
                this.sliderAuthCode = authCode;
                requestVerifyCode();
            });
        }
        authCodeDialog.show();
        authCodeDialog.loadUrl("https://auth.example/verify.html");
    }

    /**
     * Stops the countdown, detaches the result listener so a late slider result cannot call
     * requestVerifyCode on a closed dialog, and drops the verify dialog so the next check builds a
     * new one.
     */
    @Override
    public void dismiss() {
        hideKeyboard();
        cancelTimer();
        if (authCodeDialog != null) {
            authCodeDialog.setResultListener(null);
            if (authCodeDialog.isShowing()) {
                authCodeDialog.dismiss();
            }
        }
        authCodeDialog = null;
        super.dismiss();
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLoginCallback(LoginListener loginListener) {
        setLoginListener(loginListener);
    }

    public void setListener(LoginListener loginListener) {
        setLoginListener(loginListener);
    }

    /**
     * Registered in initView and fired on back or outside touch; the close button calls
     * onLoginCancel itself because dismiss alone does not run cancel listeners.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so it is called here to restore the get-code
     * text and clickability and hide the countdown.
     */
    private void cancelTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer.onFinish();
            codeTimer = null;
        }
    }

    /**
     * Get-code is enabled for a trimmed phone of at least 11 characters; login needs a trimmed
     * code of at least 6 and any phone. Example: 11-character phone with code "12345" enables
     * get-code but not login.
     */
    private void updateLoginButton() {
        String code = codeEditor.getEditableText().toString().trim();
        String num = phoneEditor.getEditableText().toString().trim();

        getCodeView.setEnabled(!TextUtils.isEmpty(num) && num.length() >= PHONE_LENGTH);
        if (!TextUtils.isEmpty(code) && code.length() >= CODE_LENGTH && !TextUtils.isEmpty(num)) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.bg_add_clone_enable);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.bg_add_clone_disable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (clickGuard.isFastClick()) {
                    return;
                }
                login();
                break;
            case R.id.iv_close:
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
                this.dismiss();
                break;
            case R.id.tv_get_verify_code:
                if (clickGuard.isFastClick()) {
                    return;
                }
                // The button does not request a code directly; it opens the slider check, whose
                // result then calls requestVerifyCode.
                if (isPhoneValid()) {
                    showVerifyDialog();
                } else {
                    ToastUtils.showToast(R.string.phone_err);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (codeEditor != null) {
            codeEditor.setText("");
            codeEditor.clearFocus();
        }
        if (getCodeView != null) {
            getCodeView.setText(getContext().getString(R.string.get_code));
        }
        if (phoneEditor != null) {
            phoneEditor.setText("");
        }
        if (inviteCodeEditor != null) {
            inviteCodeEditor.setText("");
        }
        // The reset comes first and setLoginViewsVisible(true) last, so the prefilled last-login
        // phone survives the clearing above.
        codeSent = false;
        setLoginViewsVisible(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        setContentView(R.layout.dialog_login);
        ViewInjector.inject(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // Returning !codeSent consumes touches until a code has been requested, so the editor
        // neither focuses nor opens the keyboard and the slider check or phone error appears
        // instead.
        codeEditor.setOnTouchListener((v, event) -> {
            if (!codeSent) {
                if (isPhoneValid()) {
                    showVerifyDialog();
                } else {
                    ToastUtils.showToast(R.string.phone_err);
                }
            }
            return !codeSent;
        });

        setOnCancelListener(this);
        bindTextWatchers();

        // Both buttons start disabled; the text watchers enable them once the fields hold enough
        // characters.
        loginButton.setClickable(false);

        getCodeView.setEnabled(false);
        loginButton.setBackgroundResource(R.drawable.bg_add_clone_disable);
    }


    // 获取验证码接口回调
    public static class VerifyCodeCallback implements Callback<LoginVerifyCodeResponse, Void> {
        /**
         * A weak reference, so a pending request does not keep a closed dialog alive; if it has
         * been collected, only the toast is shown.
         */
        public WeakReference<LoginDialog> reference;

        public VerifyCodeCallback(LoginDialog dialog) {
            this.reference = new WeakReference<>(dialog);
        }

        @Override
        public Void apply(LoginVerifyCodeResponse response) {
            LoginDialog dialog = reference.get();
            // Success needs the response flag, non-null data and a true result; the form then
            // switches to the code-sent state and the restore block below is skipped.
            if (response != null && dialog != null) {
                if (response.isSuccess()
                        && response.getData() != null
                        && response.getData().isResult()) {
                    ToastUtils.showToast(AppContext.getAppContext().getString(R.string.feedback_suc));
                    updatePhoneHint(dialog);
                    setCodeStateFor(dialog, false);
                    return null;
                }
                ToastUtils.showToast(response.getMessage());
            } else {
                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.message_get_verify_code));
            }
            // cancelTimerFor runs onFinish, which sets the get_code text; the setText that follows
            // replaces it with label_try_again, so this order matters.
            if (dialog != null) {
                dialog.getCodeView.setClickable(true);
                cancelTimerFor(dialog);

                dialog.getCodeView.setText(AppContext.getAppContext().getString(R.string.label_try_again));
            }

            return null;
        }
    }

    /**
     * An inner class, so each callback writes directly into the outer dialog's get-code and
     * countdown views.
     */
    public class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Resources resources = AppContext.getAppContext().getResources();

            // Colour depends only on whether the trimmed phone is empty, not on the 11-character
            // rule the watcher uses.
            String num = phoneEditor.getEditableText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                getCodeView.setTextColor(resources.getColor(R.color.color_4F4F4F));
            } else {
                getCodeView.setTextColor(resources.getColor(R.color.color_0058ff));
            }
            getCodeView.setText(resources.getString(R.string.get_code));
            getCodeView.setClickable(true);
            countdownView.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setClickable(false);

            // Integer division truncates: 42 500 ms left shows "42s".
            countdownView.setText(millisUntilFinished / 1000 + "s");
            countdownView.setVisibility(View.VISIBLE);

            getCodeView.setTextColor(AppContext.getAppContext().getResources().getColor(R.color.color_4F4F4F));
        }
    }

    /**
     * These static methods forward to private instance methods; VerifyCodeCallback reaches the
     * dialog through updatePhoneHint, setCodeStateFor and cancelTimerFor.
     */
    public static void refreshLoginButton(LoginDialog loginDialog) {
        loginDialog.updateLoginButton();
    }

    public static void loginNow(LoginDialog loginDialog) {
        loginDialog.requestLogin();
    }

    public static void showInviteDialog(LoginDialog loginDialog) {
        loginDialog.showInviteDialog();
    }

    public static void updatePhoneHint(LoginDialog loginDialog) {
        loginDialog.updatePhoneHint();
    }

    public static void cancelTimerFor(LoginDialog loginDialog) {
        loginDialog.cancelTimer();
    }

    public static void setCodeStateFor(LoginDialog loginDialog, boolean visible) {
        loginDialog.setLoginViewsVisible(visible);
    }

    public static void checkInviteCodeFor(LoginDialog dialog, String inviteCode) {
        dialog.checkInviteCode(inviteCode);
    }

    /**
     * The dialog's one listener API (setLoginListener = setLoginCallback = setListener).
     */
    public interface LoginListener {

        void onLoginSuccess();

        void onLoginCancel();

        /** The layout has no scan-login entry, so nothing calls this yet. */
        default void onLoginScanClick() {
        }
    }

    /** The same listener under the name some callers implement. */
    public interface Listener extends LoginListener {
    }
}
