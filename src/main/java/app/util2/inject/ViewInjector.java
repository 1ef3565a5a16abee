/*
 * Assigns views to @ViewId fields by reflection. inject(Object) picks the root: the decor view of
 * an activity or dialog, or the view itself. The two-argument form then walks the target's class
 * chain and sets each annotated field from root.findViewById.
 */
package app.util2.inject;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the @ViewId fields of an activity, dialog or view (or of any object, from a root view).
 */
public class ViewInjector {

    public static void inject(Object target) {
        // Other kinds of targets are skipped without error. For those, injectFromView needs an
        // explicit root.
        if (target instanceof Activity) {
            // The decor view holds the layout only after setContentView, which is why
            // BaseAppCompatActivity injects right after it.
            inject(target, ((Activity) target).getWindow().getDecorView());
        } else if (target instanceof Dialog) {
            inject(target, ((Dialog) target).getWindow().getDecorView());
        } else if (target instanceof View) {
            inject(target, (View) target);
        }
    }

    public static void injectFromView(Object target, View root) {
        inject(target, root);
    }

    public static void inject(Object target, View root) {
        // Walking the superclasses reaches annotated fields declared in base classes, which
        // getDeclaredFields on the subclass alone never returns.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id missing from the layout sets the field to null. A view that does not
                    // fit the field's type makes Field.set throw IllegalArgumentException, which
                    // is not caught here.
                    field.set(target, root.findViewById(viewId.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
