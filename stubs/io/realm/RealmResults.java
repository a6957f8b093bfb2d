// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// The result of a query: a snapshot list of stored objects that can be sorted (by field paths such as
// "performance.day.date"), queried again and deleted.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E first() {
        return get(0);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sort) {
        return sorted(order(field, sort));
    }

    public RealmResults<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        return sorted(order(field1, sort1).thenComparing(order(field2, sort2)));
    }

    /** A query over these results only. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, items);
    }

    /** Deletes every element from the store (as deleteFromRealm) and empties these results. */
    public boolean deleteAllFromRealm() {
        synchronized (ObjectStore.LOCK) {
            boolean any = !items.isEmpty();
            for (E e : items) ((RealmObject) e).deleteFromRealm();
            items.clear();
            return any;
        }
    }

    private RealmResults<E> sorted(Comparator<Object> comparator) {
        List<E> copy = new ArrayList<>(items);
        synchronized (ObjectStore.LOCK) {
            copy.sort(comparator);
        }
        return new RealmResults<>(copy);
    }

    /** Compares the values at a field path as Comparable; nulls come first in ascending order. */
    @SuppressWarnings("unchecked")
    private static Comparator<Object> order(String field, Sort sort) {
        Comparator<Object> ascending = (a, b) -> {
            Object x = ObjectStore.value(a, field);
            Object y = ObjectStore.value(b, field);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            return ((Comparable<Object>) x).compareTo(y);
        };
        return sort == Sort.DESCENDING ? ascending.reversed() : ascending;
    }
}
