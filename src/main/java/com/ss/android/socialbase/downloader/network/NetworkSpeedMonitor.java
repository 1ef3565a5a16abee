package com.ss.android.socialbase.downloader.network;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkSpeedMonitor {
    public static final String TAG = "k";
    /**
     * SpeedEstimator is fed kbit/s values. Its estimate is what gets classified.
     */
    public final SpeedEstimator speedEstimator = new SpeedEstimator(0.05d);
    public final AtomicReference<NetworkQuality> currentQuality = new AtomicReference<>(NetworkQuality.UNKNOWN);
    public AtomicReference<NetworkQuality> pendingQuality = null;
    public final ArrayList<SpeedListener> listeners = new ArrayList<>();
    public volatile boolean qualityChangePending = false;
    public int stableCount = 0;

    private NetworkSpeedMonitor() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    public static class SingletonHolder {
        public static final NetworkSpeedMonitor INSTANCE = new NetworkSpeedMonitor();
    }

    public static NetworkSpeedMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized and reentrant, so recordSample can call it while already holding the lock.
     */
    public synchronized NetworkQuality getQuality() {
        NetworkQuality quality = NetworkQuality.UNKNOWN;
        if (speedEstimator != null) {
            try {
                quality = classify(speedEstimator.getEstimate());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return quality;
    }

    /**
     * Speed is bytes per millisecond times 8, which is kilobits per second: 100000 bytes in 1000
     * ms gives 800. A zero time is skipped to avoid dividing by zero, and results under 3 are
     * dropped as noise.
     */
    public synchronized void recordSample(long bytes, long timeMs) {
        if (timeMs != 0) {
            double speed = ((bytes * 1.0d) / timeMs) * 8.0d;
            if (speed < 3.0d) {
                return;
            }
            try {
                this.speedEstimator.addSample(speed);
                NetworkQuality quality = getQuality();
                // Quality changes need agreement over several samples. A differing class first
                // becomes pending, and pendingQuality is non-null whenever qualityChangePending is
                // true.
                if (!this.qualityChangePending) {
                    if (this.currentQuality.get() != quality) {
                        this.qualityChangePending = true;
                        this.pendingQuality = new AtomicReference<>(quality);
                    }
                } else {
                    this.stableCount++;
                    // One disagreeing sample drops the pending change, so the streak must be
                    // unbroken.
                    if (quality != this.pendingQuality.get()) {
                        this.qualityChangePending = false;
                        this.stableCount = 1;
                    }
                    // Besides the streak, the estimate must sit clearly outside the current band.
                    // This keeps the quality from flapping at a boundary.
                    if (this.stableCount >= 5 && shouldSwitchQuality()) {
                        this.qualityChangePending = false;
                        this.stableCount = 1;
                        this.currentQuality.set(this.pendingQuality.get());
                        // Listeners run while this monitor's lock is held.
                        notifyListeners();
                        return;
                    }
                }
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Bands in kbit/s: below 150 POOR, below 550 MODERATE, below 2000 GOOD, otherwise EXCELLENT.
     * Negative values give UNKNOWN.
     */
    private NetworkQuality classify(double speed) {
        if (speed < 0.0d) {
            return NetworkQuality.UNKNOWN;
        }
        if (speed < 150.0d) {
            return NetworkQuality.POOR;
        }
        if (speed < 550.0d) {
            return NetworkQuality.MODERATE;
        }
        if (speed < 2000.0d) {
            return NetworkQuality.GOOD;
        }
        return NetworkQuality.EXCELLENT;
    }

    /**
     * Leaving the current band needs a margin: 25% above its top or 20% below its bottom. For
     * MODERATE, 150–550, that means above 687.5 or below 120. From UNKNOWN the switch is always
     * allowed.
     */
    private boolean shouldSwitchQuality() {
        if (this.speedEstimator == null) {
            return false;
        }
        try {
            NetworkQuality networkQuality = this.currentQuality.get();
            double lowerBound = 550.0d;
            double upperBound = 2000.0d;
            switch (networkQuality) {
                case POOR:
                    lowerBound = 0.0d;
                    upperBound = 150.0d;
                    break;
                case MODERATE:
                    upperBound = 550.0d;
                    lowerBound = 150.0d;
                    break;
                case GOOD:
                    break;
                case EXCELLENT:
                    // So EXCELLENT can never be exceeded upward.
                    upperBound = Float.MAX_VALUE;
                    lowerBound = 2000.0d;
                    break;
                default:
                    return true;
            }
            double estimate = this.speedEstimator.getEstimate();
            if (estimate > upperBound) {
                return estimate > upperBound * 1.25d;
            }
            return estimate < lowerBound * 0.8d;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Indexed loop. A throwing listener stops delivery to the ones after it.
     */
    private void notifyListeners() {
        try {
            int size = this.listeners.size();
            for (int i = 0; i < size; i++) {
                this.listeners.get(i).onQualityChanged(this.currentQuality.get());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface SpeedListener {
        void onQualityChanged(NetworkQuality networkQuality);
    }
}
