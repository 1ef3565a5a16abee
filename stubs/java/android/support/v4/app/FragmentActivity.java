/*
 * Stand-in for the old support library's FragmentActivity, which can't be had from the registry:
 * Glide 3 names it in its signatures. No activity of the app extends it.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the support library's FragmentActivity, which manages
 * fragments.
 */
public class FragmentActivity extends Activity {
}
