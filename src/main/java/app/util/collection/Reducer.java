package app.util.collection;

/**
 * Combines one item with the value built up so far; CollectionUtils.reduce uses it with the same
 * type for A and R.
 */
public interface Reducer<T, R, A> {
    R reduce(T item, A accumulated);
}
