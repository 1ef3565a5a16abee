// Plain stand-in for the virtual-app engine, which can't be had.
// Also known to the app as virtualcore.collection.Callback and app.virtual.callback.Callback.
package app.virtual.helper.callback;

import android.util.SparseArray;

/**
 * Values keyed by virtual user id, in ascending id order (a SparseArray): put(userId, value),
 * size(), userIdAt(index) and appsFor(userId).
 */
public class Callback<T> extends SparseArray<T> {

    public Callback() {
        super();
    }

    /** The user id at index, 0 <= index < size(). */
    public int userIdAt(int index) {
        return keyAt(index);
    }

    /** The value put for userId, or null. */
    public T appsFor(int userId) {
        return get(userId);
    }
}
