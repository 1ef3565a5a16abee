/*
 * Tracks the app's live activities as weak references in one shared synchronized list, so the list
 * never keeps a destroyed activity in memory. ActivityTracker adds each activity when it is
 * created and removes it when it is destroyed. The static finish methods walk the same list, call
 * finish() on matching entries and drop them. Activities are matched by the fully qualified class
 * name from getClass().getName(). References the garbage collector has cleared are pruned during
 * iteration, except in finishAllExceptKept, which skips them.
 */
package app.lifecycle;

import android.app.Activity;
import android.text.TextUtils;

import app.log.Logger;

import com.talrobex.gallara.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    /**
     * Fully qualified class names that finishAllExceptKept leaves running; they are compared
     * against getClass().getName().
     */
    public static final List<String> keepActivityNames = new ArrayList<>(2);
    /**
     * Every static method here shares this list; an entry whose activity was collected returns
     * null from get() and is removed as the methods pass over it.
     */
    public static final List<WeakReference<Activity>> activityRefs = Collections.synchronizedList(new ArrayList<>());

    /**
     * 为全部的activity 包含所有的二级页面
     */
    public static void registerActivity(Activity activity) {
        // A null or already finishing activity is not tracked. There is no duplicate check:
        // registering the same activity twice adds two entries, and unregisterActivity removes
        // both because it scans the whole list.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activityRefs.add(new WeakReference<>(activity));
    }

    public static void unregisterActivity(Activity activity) {
        // Scans the whole list instead of stopping at the first match, so it also sweeps out every
        // cleared reference in the same pass.
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            Activity activityRef = iterator.next().get();
            if (activityRef == null || activityRef == activity) {
                // 如果 Leak 已经被回收了，或者是当前的 Activity，直接从列表移除即可
                iterator.remove();
            }
        }
    }

    /**
     * 结束所有 Activity
     */
    public static void forceFinishAll() {
        if (activityRefs.isEmpty()) {
            return;
        }
        Logger.warn(ActivityTracker.TAG, "forceFinishAllActivity size " + activityRefs.size());
        // 移除栈中全部的activity
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        // Every entry is removed, live or cleared, so the list is empty at once rather than after
        // each onActivityDestroyed; the later unregister calls then find nothing to remove.
        while (iterator.hasNext()) {
            Activity activityRef = iterator.next().get();
            if (activityRef != null) {
                activityRef.finish();
            }
            iterator.remove();
        }
    }

    public static boolean isActivityRunning(String name) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            Activity activityRef = iterator.next().get();
            if (activityRef == null) {
                // 如果 Leak 已经被回收了，直接从列表移除即可
                iterator.remove();
                continue;
            }
            // With a null name, TextUtils.equals never matches a real class name, so the method
            // returns false.
            if (TextUtils.equals(activityRef.getClass().getName(), name)) {
                // An instance that is already finishing does not count as running, but its entry
                // stays until it is destroyed.
                if (!activityRef.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 结束指定类名的 Activity
     */
    public static void finishActivity(String name) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            Activity activityRef = iterator.next().get();
            if (activityRef == null) {
                // 如果 Leak 已经被回收了，直接从列表移除即可
                iterator.remove();
                continue;
            }

            if (TextUtils.equals(activityRef.getClass().getName(), name)) {
                // All instances of the class are handled, not just the first; ones already
                // finishing keep their entry until onActivityDestroyed unregisters them.
                if (!activityRef.isFinishing()) {
                    activityRef.finish();
                    iterator.remove();
                }
            }

        }
    }

    /**
     * 除了首页，结束所有 Activity
     */
    public static void finishAllExceptMain() {
        if (activityRefs.isEmpty()) {
            return;
        }
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            Activity activityRef = iterator.next().get();
            // MainActivity is matched by class name and left running, but the unconditional
            // removal below drops its entry too, so after this call the list is empty and
            // MainActivity is no longer tracked.
            if (activityRef != null && !TextUtils.equals(activityRef.getClass().getName(), MainActivity.class.getName())) {
                activityRef.finish();
            }
            iterator.remove();
        }
    }

    /**
     * 结束除保留列表外的所有 Activity
     */
    public static void finishAllExceptKept() {
        if (activityRefs.isEmpty()) {
            return;
        }
        Logger.info(ActivityTracker.TAG, "finishAllActivity size " + activityRefs.size());
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();

        while (iterator.hasNext()) {
            Activity activityRef = iterator.next().get();
            // Unlike the other methods, cleared references are skipped without removal and stay in
            // the list.
            if (activityRef == null) {
                continue;
            }
            if (keepActivityNames.contains(activityRef.getClass().getName())) {
                continue;
            }
            // Entries for kept, cleared or already finishing activities all remain; only the
            // activities finished by this call are removed.
            if (activityRef.isFinishing()) {
                continue;
            }
            activityRef.finish();
            iterator.remove();
        }
    }
}
