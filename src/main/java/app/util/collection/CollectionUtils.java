/*
 * Null-tolerant list helpers: a null input collection is treated as empty, and every list result
 * is a new ArrayList.
 */
package app.util.collection;

import app.util.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Copies into an ArrayList, so unlike Arrays.asList the result can grow and shrink.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> filter(Collection<T> items, Callback<T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                // A predicate that returns null drops the item, since only Boolean.TRUE keeps it.
                if (Boolean.TRUE.equals(predicate.apply(item))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T, R> List<R> map(Collection<T> items, Callback<T, R> mapper) {
        List<R> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    public static <T, R> R reduce(Collection<T> items, R initial, Reducer<T, R, R> reducer) {
        R result = initial;
        if (items != null) {
            for (T item : items) {
                // Each step passes the item first and the running value second: summing [1, 2, 3]
                // from 0 gives 1, then 3, then 6. A null or empty collection returns initial
                // unchanged.
                result = reducer.reduce(item, result);
            }
        }
        return result;
    }
}
