package common;

import java.util.List;

import app.callback.Filter;

/** List helpers. */
public class CollectionUtils {
    /** The index of the first item the filter accepts; -1 if none or the list is null. */
    public static <T> int indexOf(List<T> list, Filter<T> filter) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (filter.accept(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
