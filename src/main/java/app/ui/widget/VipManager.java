/*
 * Process-wide holder of the membership countdown. updateRemainingTime takes a remaining time,
 * derives a membership state from login and payment status, and reports the state only when it
 * changes. It then publishes the time through LiveData and runs a one-second countdown that keeps
 * publishing. When the time reaches zero, acceleration is stopped, and the countdown's finish runs
 * updateRemainingTime(0) again so the state is recomputed. UI code subscribes through
 * observeRemainingTime.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.util.ThreadUtils;
import app.account.PayManager;
import app.util2.ToastUtils;
import app.report2.StatisticsReporter;
import app.plugin.callback.VpnManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("AppCompatCustomView")
public class VipManager {
    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    public static volatile VipManager instance;

    public MutableLiveData<Long> remainingTime = new MutableLiveData<>();
    public CountDownTimer timer;
    public int state = VipState.NO_LOGIN;

    @IntDef({VipState.NO_LOGIN, VipState.FREE_TRIAL, VipState.FREE_END, VipState.VIP_OPENING, VipState.VIP_END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VipState {
        /**
         * 无登录态
         */
        int NO_LOGIN = 0;
        /**
         * 免费试用中
         */
        int FREE_TRIAL = 1;
        /**
         * 免费结束
         */
        int FREE_END = 2;
        /**
         * vip开启中
         */
        int VIP_OPENING = 3;
        /**
         * vip结束
         */
        int VIP_END = 4;
    }

    public VipManager() {
        // Starts the LiveData at 0 and runs the zero path once, which stops acceleration and
        // computes the initial state.
        remainingTime.postValue(0L);
        updateRemainingTime(0);
    }

    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the current state to a report label; a value that matches no case keeps the no_login
     * default.
     */
    private void reportStatus() {
        String stateStr = "no_login";
        switch (state) {
            case VipState.NO_LOGIN:
                stateStr = "no_login";
                break;
            case VipState.FREE_TRIAL:
                stateStr = "free_trail";
                break;
            case VipState.FREE_END:
                stateStr = "free_end";
                break;
            case VipState.VIP_OPENING:
                stateStr = "vip_opening";
                break;
            case VipState.VIP_END:
                stateStr = "vip_end";
                break;
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_boost_show", stateStr, false);
    }

    private void startCountdown(long remains) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Any previous timer is cancelled first, so at most one countdown runs; a remaining time
        // of zero or less leaves none running.
        if (remains <= 0) {
            return;
        }
        // The duration is read from the LiveData, which updateRemainingTime set to remains just
        // before this call, in the same main-thread task.
        timer = new CountDownTimer(remainingTime.getValue().longValue(), 1000) {
            @Override
            public void onTick(long l) {

                remainingTime.setValue(l);
            }

            @Override
            public void onFinish() {
                ToastUtils.showToast("您的Vip已经到期");
                updateRemainingTime(0);
            }
        };
        timer.start();
    }

    public void observeRemainingTime(LifecycleOwner owner, Observer<Long> observer) {
        remainingTime.observe(owner, observer);
    }

    /**
     * Not being logged in always wins. A logged-in user with no time left gets VIP_END when
     * payment reports an expired state, else FREE_END. With time left, a VIP gets VIP_OPENING and
     * anyone else FREE_TRIAL.
     */
    private int computeState(long value) {
        // 没登录
        if (!PayManager.getInstance().isLoggedIn()) {
            return VipState.NO_LOGIN;
        }
        // 登陆了
        if (value <= 0) {
            if (PayManager.getInstance().isExpiredState()) {
                return VipState.VIP_END;
            } else {
                return VipState.FREE_END;
            }
        } else {
            if (PayManager.getInstance().isVip()) {
                return VipState.VIP_OPENING;
            } else {
                return VipState.FREE_TRIAL;
            }
        }
    }

    @MainThread
    public void updateRemainingTime(long remains) {
        // Only exactly 0 stops acceleration, and it does so on the calling thread before the
        // posted work runs. A negative value skips this step but still counts as ended in
        // computeState.
        if (remains == 0) {
            // 免费试用或者Vip到期了  断开加速的vpn
            VpnManager.getInstance().stopAcceleration();
        }
        ThreadUtils.runOnMainThread(() -> {
            // 数据模型的变化，计算当前的用户状态
            int newState = computeState(remains);
            // 状态性的变更被上报
            if (newState != state) {
                state = newState;
                reportStatus();
            }
            // 变更会被通知到 UI 层
            remainingTime.setValue(remains);
            // 内部有倒计时计算，随着时间的变化变更结果再次通知 UI 层
            startCountdown(remains);
        });
    }

    public int getState() {
        return state;
    }
}
