// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// A query over the stored objects of one class, or over one list's or result's elements. Conditions
// are AND-ed; or() starts a new group and the groups are OR-ed. Field names may be link paths "a.b.c".
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final Collection<E> collection;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();

    /** Searches the store's objects of clazz, or only the elements of collection when it is given. */
    RealmQuery(Class<E> clazz, Collection<E> collection) {
        this.clazz = clazz;
        this.collection = collection;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        groups.get(groups.size() - 1).add(object -> test.test(ObjectStore.value(object, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> ObjectStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, v -> ObjectStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> ObjectStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, v -> ObjectStore.same(v, value));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, v -> v != null);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    /** Date ranges: a null field value (or a null bound) never matches. */
    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return add(field, v -> v instanceof Date && value != null && ((Date) v).compareTo(value) >= 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return add(field, v -> v instanceof Date && value != null && ((Date) v).compareTo(value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return add(field, v -> v instanceof Date && value != null && ((Date) v).compareTo(value) <= 0);
    }

    /** The matching objects, in store insertion order (or the collection's order). */
    public RealmResults<E> findAll() {
        synchronized (ObjectStore.LOCK) {
            List<E> matches = new ArrayList<>();
            for (E object : collection != null ? collection : ObjectStore.all(clazz)) {
                if (matches(object)) matches.add(object);
            }
            return new RealmResults<>(matches);
        }
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> group : groups) {
            boolean all = true;
            for (Predicate<Object> condition : group) {
                if (!condition.test(object)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }
}
