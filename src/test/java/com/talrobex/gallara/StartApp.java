/*
 * Runs as one long JUnit test. open turns a started intent into a fully set-up activity. settle
 * moves the main looper forward in 100 ms steps, sleeping briefly between them. click presses a
 * button in the latest dialog, and save renders the screen to a numbered PNG. After the two splash
 * prompts, a loop follows each activity's next started intent until none is left, so the run stops
 * at the first screen that starts nothing.
 */
package com.talrobex.gallara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.util2.PermissionHelper;

/**
 * The README's start command: {@code mvn -B test -Dtest=StartApp}. Starts the stub server, points
 * the app's URL settings at it, runs the app from its launcher activity with Robolectric as the
 * host, answers each prompt as a user who agrees, saves a PNG of every screen it shows under
 * target/start/ and prints the activities it reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends TestSupport {

    /**
     * Running count of saved screens; it is raised before use, so the first file is 01.
     */
    private int shot;

    @Test
    public void runTheApp() throws Exception {
        System.out.println("stub server: " + server.baseUrl());
        Application application = RuntimeEnvironment.getApplication();
        bindDownloadService();   // the host binds the download service the app asks for
        // A phone's free storage on its data and external dirs (4 GB each), and its Wi-Fi.
        ShadowStatFs.registerStats(application.getDataDir(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        network(ConnectivityManager.TYPE_WIFI);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = open(launch);
        settle(1500);                                   // the agreement dialog comes 1 s later
        save(activity, "splash-agreement");
        click(R.id.tv_confirm);                         // accept the agreement
        settle(300);
        save(activity, "splash-permissions");
        click(R.id.btn_ok);                             // go on to the system's request
        shadowOf(application).grantPermissions(PermissionHelper.PERMISSIONS_STORAGE);
        // Each 0 is PERMISSION_GRANTED, one for each storage permission granted just above.
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.PERMISSIONS_STORAGE,
                new int[]{0, 0});
        settle(300);
        Intent next;
        // The walk also ends at an intent with no component, since open needs a class name to
        // build from.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = open(next);
            settle(3000);                               // config and the app list load from the server
            save(activity, activity.getClass().getSimpleName());
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and becoming visible, so its
        // views are laid out before save draws them.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("reached: " + cls.getName());
        return a;
    }

    /** Runs the main looper for the given time while background work finishes. */
    private static void settle(long millis) throws InterruptedException {
        // For 1500 ms this makes 15 steps: 1.5 s of looper time but only about 0.3 s of real
        // sleep, which lets background threads post their results.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void click(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog, or no such view in it, nothing is clicked, but the looper still idles.
        View v = d == null ? null : d.findViewById(id);
        if (v != null) {
            v.performClick();
        }
        // Runs whatever the click posted, such as the next dialog or an activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity and the dialogs shown over it into target/start/NN-name.png. */
    private void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        // The bitmap takes the decor's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Paints white first, so transparent parts of the window come out white instead of clear.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) {
                continue;
            }
            View dv = d.getWindow().getDecorView();
            // A dialog drawn before its first layout has zero size; it is measured within the
            // screen's bounds so it has one.
            if (dv.getWidth() == 0) {
                dv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            }
            // A translucent black wash over everything drawn so far; each further dialog dims the
            // layers beneath it again.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog on the screen: at 720 px wide, a 600 px dialog is moved right by
            // 60.
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/start");
        dir.mkdirs();
        // Names such as 01-splash-agreement.png; the two-digit prefix keeps the files sorted in
        // the order they were saved.
        File out = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getPath());
    }
}
