/*
 * Generic one-argument function, used by CollectionUtils' filter and map.
 */
package app.util;

/**
 * The app's one function type: takes a value, returns a result.
 */
public interface Callback<T, R> {
    R apply(T t);
}
