/*
 * Shows the download tile for the Google package in one of three looks: an account entry, a
 * downloading look with a circular progress bar, or a paused look. On construction it reads the
 * GooglePackageDownloader singleton to pick the starting look. After that, callers switch looks
 * and pass progress to setProgress in percent, which maps to degrees of the circle.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppContext;
import app.zenberia.AppSettings;
import app.recommend.GooglePackageDownloader;

import com.talrobex.gallara.R;

public class ItemLoadGoogleRes extends ConstraintLayout {
    public ImageView stateIcon;
    public CircleProgressBar progressBar;
    public ImageView downloadBackground;
    public TextView titleView;
    public ItemLoadGoogleRes(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public ItemLoadGoogleRes(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public ItemLoadGoogleRes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }


    private void initView(Context context,AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.load_google_res_item,this);
        stateIcon = findViewById(R.id.iv_state_icon);
        progressBar = findViewById(R.id.circleProgressBar);
        downloadBackground = findViewById(R.id.iv_down_bg);
        titleView = findViewById(R.id.tv_table_title);

        // A package that is ready to install takes priority; when the status equals 4 the bar is
        // drawn full (100 percent, 360 degrees) in the downloading look; any other status leaves
        // the inflated layout as it is.
        if(GooglePackageDownloader.getInstance().isReadyToInstall()){
            showGoogleAccount();
        }else if(GooglePackageDownloader.getInstance().getCurrentStatus() == 4){
            setProgress(100);
            showDownloading();
        }
    }

    /**
     * Hides the state icon and the progress bar; showDownloading is the only method here that
     * makes them visible again.
     */
    public void showGoogleAccount(){
        stateIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        downloadBackground.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.selector_google_account));
        titleView.setText(R.string.g_account);
    }

    /**
     * Changes only the title and the icon, keeping the visibility and background that the
     * downloading look set.
     */
    public void showPaused(){
        String title = AppContext.getContext().getResources().getString(R.string.google_engine_pause);
        titleView.setText(title);
        Drawable drawable = AppContext.getContext().getResources().getDrawable(R.drawable.icon_down_g);
        stateIcon.setImageDrawable(drawable);
    }

    public void showDownloading(){
        stateIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadBackground.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.icon_gs_bg));
        String title = null;
        if (AppSettings.isGoogleFrameEnable()) {
            title = AppContext.getContext().getResources().getString(R.string.google_frame_load);
        } else {
            title = AppContext.getContext().getResources().getString(R.string.google_engine_load);
        }
        titleView.setText(title);
        Drawable drawable = AppContext.getContext().getResources().getDrawable(R.drawable.icon_down_g_puase);
        stateIcon.setImageDrawable(drawable);
    }


    /**
     * Never returns normally: each pass sweeps i from 1 to 360 with a 30 ms sleep per step, about
     * 10.8 s per turn, and only an interrupt ends it through InterruptedException. The label uses
     * integer division, so i = 180 gives 50%.
     */
    public void animateProgress() throws InterruptedException {
        // 循环执行进度条动画
        while (true) {
            for (int i = 1; i <= 360; i++) {
                //这儿睡眠时间就相当于进度条动画的执行时间
                Thread.sleep(30);
                int num = i * 100 / 360;
                //更新UI数据需要在主线程中
                this.progressBar.update(i,  num+ "%");
            }
        }
    }

    /**
     * Converts percent to degrees: 50 gives 180 and 100 gives 360; the label is left empty.
     */
    public void setProgress(int progress){
        this.progressBar.update((int)(3.6*progress),"");
    }
}
