/*
 * Copies a collection into its own list, transforms it element by element with map, and joins the
 * results with a separator; each step returns a new Linq and leaves the earlier one unchanged.
 */
package com.quaneren.phonelocation.net.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small chainable list helper: of(items).map(f).join(separator).
 */
public class Linq<T> {

    private final List<T> items;

    private Linq(List<T> items) {
        this.items = items;
    }

    /**
     * A null collection counts as empty.
     */
    public static <T> Linq<T> of(Collection<T> items) {
        return new Linq<>(items == null ? new ArrayList<T>() : new ArrayList<>(items));
    }

    public <R> Linq<R> map(Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.map(item));
        }
        return new Linq<>(result);
    }

    public String join(String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Elements go through StringBuilder.append(Object), so a null element becomes "null";
            // for example [1, 2, 3] joined with ", " gives "1, 2, 3", and an empty list gives "".
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    public interface Mapper<T, R> {
        R map(T item);
    }
}
