// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.core.helper.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method by name on an object through reflection: WebViewInvoker.of(obj).call("name", args).
 * Public, protected and private methods of the class and its superclasses are found; failures are
 * thrown as RuntimeException.
 */
public class WebViewInvoker {
    private final Object target;

    private WebViewInvoker(Object target) {
        this.target = target;
    }

    public static WebViewInvoker of(Object target) {
        return new WebViewInvoker(target);
    }

    /** Calls the first method named name whose parameters accept args; wraps its result. */
    public WebViewInvoker call(String name, Object... args) {
        if (target == null) {
            throw new RuntimeException(new NullPointerException("no object to call " + name + " on"));
        }
        Object[] a = args == null ? new Object[0] : args;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), a)) {
                    try {
                        m.setAccessible(true);
                        return new WebViewInvoker(m.invoke(target, a));
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(target.getClass().getName() + "." + name));
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == byte.class) return Byte.class;
        if (t == short.class) return Short.class;
        if (t == char.class) return Character.class;
        return Void.class;
    }
}
