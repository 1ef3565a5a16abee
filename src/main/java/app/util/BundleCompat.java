/*
 * Gets and puts IBinder values in a Bundle. From API 18 on it calls the public getBinder and
 * putBinder; on older releases it calls the hidden getIBinder and putIBinder methods, which are
 * looked up once by reflection when the class loads.
 */
package app.util;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 使用反射的方式，实现版本兼容
 */
public class BundleCompat {
    public static Method getIBinderMethod;
    public static Method putIBinderMethod;

    static {
        // If either lookup fails, the error is only printed and that field stays null.
        try {
            getIBinderMethod = Bundle.class.getDeclaredMethod("getIBinder", String.class);
            putIBinderMethod = Bundle.class.getDeclaredMethod("putIBinder", String.class, IBinder.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static  IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return bundle.getBinder(key);

        } else {
            try {
                // Reflection failures are printed and null is returned.
                return (IBinder) getIBinderMethod.invoke(bundle, key);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static void putBinder(Bundle bundle, String key, IBinder value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder(key, value);

        } else {
            try {
                // Failures are printed and the value is not stored.
                putIBinderMethod.invoke(bundle, key, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
