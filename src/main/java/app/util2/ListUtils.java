/*
 * Static list helpers: a null-safe emptiness check, in-place de-duplication, and sorting of a
 * CopyOnWriteArrayList through a copy.
 */
package app.util2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListUtils {

    /**
     * 判断列表是否为空
     */
    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static void removeDuplicates(List list){
        Set<Object> set = new HashSet<>();
        List newList = new ArrayList<>();
        for (Object element : list) {
            // HashSet.add returns false for a value already seen; then its earlier copy is removed
            // and it is re-appended, so each value keeps the position of its last occurrence. For
            // example, [a, b, a] becomes [b, a].
            if (set.add(element)) {
                newList.add(element);
            } else {
                // 如果重复了，移除并添加到最后一位
                newList.remove(element);
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    public static void sort(CopyOnWriteArrayList list, Comparator comparator) {
        // Sorts an array-backed snapshot, then replaces the list's contents with a clear followed
        // by addAll.
        List sortedList = Arrays.asList(list.toArray());
        Collections.sort(sortedList, comparator);
        list.clear();
        list.addAll(sortedList);
    }

}
