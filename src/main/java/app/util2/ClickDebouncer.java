/*
 * Reports a click as too fast when it comes within 500 ms of the last accepted click; only
 * accepted clicks reset the timer.
 */
package app.util2;

public class ClickDebouncer {

    private static final long INTERVAL_TIME = 500L;
    public long lastClickTime = 0L;

    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < INTERVAL_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;

    }
}
