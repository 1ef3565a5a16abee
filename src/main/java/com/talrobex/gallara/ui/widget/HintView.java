/*
 * Shows a full-view placeholder that switches between a spinning loading image, three error
 * layouts and a hidden state. Callers drive it through setState or setStateWithMessages, which
 * store the state and message strings in fields. LOADING and HINDDEN apply at once, while each
 * error state is posted 100 ms later on a Handler and reads those fields only when its runnable
 * fires. The loading rotation starts in initViews and runs until an error layout clears it. Taps
 * anywhere on the view reach the listener from setErrorListener only while the state is one of the
 * error states.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.gallara.R;

/**
 * 用于展示加载界面loading，加载中以及加载失败等界面
 */
public class HintView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Current mode of the view, kept in state; onClick and setStateWithMessages branch on it.
     */
    public static enum LoadState {
        LOADING,
        NETWORK_ERROR,
        HINDDEN,
        DATA_ERROR,
        NO_DATA
    }

    /**
     * Delay in milliseconds between setting an error state and showing its layout.
     */
    public final int baseValue = 100;
    public Context context;
    public  int loadingImageRes = R.drawable.loading;
    public  int errorImageRes = R.drawable.error;
    public TextView errorMessageView = null;
    public TextView errorTipsView = null;
    public ImageView errorImageView = null;
    public OnClickListener errorClickListener;
    public String errorMessage = "";
    public String errorTips = "";
    public TextView explanationView = null;
    /**
     * Starts as LOADING, matching the animation that initViews starts, so taps do nothing until an
     * error state is set.
     */
    public LoadState state = LoadState.LOADING;

    /**
     * Set by setExplanation; only showDataError reads it, to show the explanation again after
     * setStateWithMessages has hidden it.
     */
    public boolean hasExplanation = false;

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public HintView(Context context) {
        super(context, null);
        this.context = context;
        initViews();
    }

    public void setErrorBgColor(int errorColor) {
        this.setBackgroundColor(errorColor);
    }

    /**
     * Only stored here; the image appears the next time an error layout runs, not immediately.
     */
    public void setErrorImageResourceId(int resourceId) {
        this.errorImageRes = resourceId;
    }

    public void setErrorListener(OnClickListener listener) {
        this.errorClickListener = listener;
    }

    public void setErrorMesageTextSize(int size) {
        errorMessageView.setTextSize(size);
    }

    public void setErrorMessag(String msg) {
        errorMessageView.setText(msg);
    }

    public void setErrorMessag(int id) {
        errorMessageView.setText(id);
    }

    public void setErrorMsgColor(int errorColor) {
        errorMessageView.setTextColor(errorColor);
    }

    public TextView getErrorTextView() {
        return errorMessageView;
    }

    public void setErrorTipsMsg(String msg) {
        errorTipsView.setText(msg);
    }

    public void setErrorTipsMsg(int id) {
        errorTipsView.setText(id);
    }



    private ImageView getErrorImageView() {
        return errorImageView;
    }

    private TextView getErrorTipsTextView() {
        return errorTipsView;
    }

    public void setExplanation(String explanation) {
        // Null and empty strings both count as no explanation, which hides the view.
        hasExplanation=!TextUtils.isEmpty(explanation);
        explanationView.setVisibility(hasExplanation?View.VISIBLE:View.GONE);
        explanationView.setText(explanation);

    }

    public void setExplanationListener(OnClickListener listener){
        explanationView.setOnClickListener(listener);
    }

    /**
     * Takes effect on the next LOADING transition; the animation started during construction
     * already used the default image.
     */
    public void setLoadingImage(int resourceId) {
        this.loadingImageRes = resourceId;
    }

    private void initViews() {
        // Inflating with attach set to true adds the layout's children to this view, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.err_page, this, true);

        errorMessageView = this.findViewById(R.id.errorMessage);
        errorTipsView = this.findViewById(R.id.errorTips);
        errorImageView = this.findViewById(R.id.iv_hint_icon);
        explanationView = this.findViewById(R.id.detailed_explanation);
        this.setBackgroundResource(R.color.loading_bg);
        this.setOnClickListener(this);
        // The view begins in the loading look because state defaults to LOADING.
        startLoadingAnimation(loadingImageRes);

    }

    @Override
    public void onClick(View v) {
        // LOADING and HINDDEN have no case here, so taps in those states are dropped.
        switch (state) {
            case NETWORK_ERROR:
            case DATA_ERROR:
            case NO_DATA:
                if(errorClickListener != null){
                    errorClickListener.onClick(v);
                }
                break;
        }

    }

    public void clearLoadingAnimation() {
        getErrorImageView().clearAnimation();
    }

    private void startLoadingAnimation(int resId) {
        ImageView loadingImg = getErrorImageView();
        // The drawable is set as the background, so the rotation turns it; the error layouts later
        // replace this same background with errorImageRes.
        loadingImg.setBackgroundResource(resId);
        // Pivots at half the view's own width and height, so the image turns about its centre; one
        // full turn takes 2000 ms and restarts forever at constant speed.
        Animation circle_anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setDuration(2000);
        circle_anim.setRepeatMode(Animation.RESTART);
        circle_anim.setRepeatCount(Animation.INFINITE);
        circle_anim.setInterpolator(interpolator);
        getErrorImageView().startAnimation(circle_anim);
    }

    /**
     * 状态设置执行接口
     * @param state
     */
    public void setState(LoadState state) {
        // Empty strings make the layouts fall back to their default texts, except NO_DATA, which
        // keeps whatever text the views already hold.
        setStateWithMessages(state, "", "");
    }
    public void setStateWithMessages(LoadState state,String errorMessage, String errorTips){
        this.state = state;
        this.errorMessage = errorMessage;
        this.errorTips = errorTips;
        // Every state change hides the explanation first; only the data-error layout may show it
        // again.
        explanationView.setVisibility(GONE);

        switch(state) {
            case LOADING:
                this.setVisibility(View.VISIBLE);
                this.postInvalidate();
                startLoadingAnimation(loadingImageRes);
                getErrorTipsTextView().setVisibility(View.GONE);
                if(!TextUtils.isEmpty(errorMessage)) {
                    setErrorMessag(errorMessage);
                } else {
                    setErrorMessag(R.string.loadding);
                }
                errorMessageView.setVisibility(View.VISIBLE);
                break;
            case NETWORK_ERROR:
                // The error cases only post a runnable; state and messages are already stored, so
                // the runnable reads them when it fires. If another state is set within 100 ms,
                // the pending runnable shows the newer message values.
                postShowNetworkError();
                break;
            case DATA_ERROR:
                postShowDataError();
                break;
            case NO_DATA:
                postShowNoData();
                break;
            case HINDDEN:
                this.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 延迟显示网络异常界面
     */
    private void postShowNetworkError() {
        // A Handler built without a Looper posts to the Looper of the calling thread, so setState
        // must be called from a thread that has one, normally the main thread.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                HintView.this.runShowNetworkError(HintView.this);
            }

        }, baseValue);
    }

    /**
     * 网络异常错误界面
     */
    public static void runShowNetworkError(HintView view) {
        view.showNetworkError();
    }

    private void showNetworkError() {
        // Stops the rotation before the image is swapped, so the error icon stays still.
        clearLoadingAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView()
                .setBackgroundResource(errorImageRes);

        errorMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessag(errorMessage);
        } else {
            setErrorMessag(R.string.network_loading_error);
        }

        if (!TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(errorTips);
        } else {
            setErrorTipsMsg(R.string.re_load);
        }
    }

    /**
     * 延迟显示数据异常界面
     */
    private void postShowDataError() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                HintView.this.runShowDataError(HintView.this);
            }

        }, baseValue);
    }
    /**
     * 数据异常界面
     */
    public static void runShowDataError(HintView view) {
        view.showDataError();
    }

    private void showDataError() {
        clearLoadingAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();
        if(hasExplanation){
            explanationView.setVisibility(VISIBLE);
        }
        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView()
                .setBackgroundResource(errorImageRes);

        errorMessageView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessag(errorMessage);
        } else {
            setErrorMessag(R.string.network_loading_error);
        }

        // Null tips hide the tips line; empty tips fall back to the reload string. setState passes
        // empty strings, so only setStateWithMessages with null reaches the hiding branch.
        if (errorTips == null) {
            getErrorTipsTextView().setVisibility(View.GONE);
        } else if(!TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(errorTips);
        } else {
            setErrorTipsMsg(R.string.re_load);
        }
    }

    /**
     * 延迟显示无数据界面
     */
    private void postShowNoData() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runShowNoData(HintView.this);
            }

        }, baseValue);
    }

    /**
     * 无数据界面
     */
    public static void runShowNoData(HintView view) {
        view.showNoData();
    }

    private void showNoData() {
        clearLoadingAnimation();
        setVisibility(View.VISIBLE);
        postInvalidate();

        getErrorTipsTextView().setVisibility(View.VISIBLE);
        getErrorImageView()
                .setBackgroundResource(errorImageRes);
        // No default text here: with empty messages both text views keep their previous content.
        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessag(errorMessage);
        }
        errorMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(errorTips);
        }
    }

}
