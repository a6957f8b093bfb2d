// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// A model's to-many link: a plain ArrayList that can also be queried.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    /** A query over this list's elements only. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }

    public E first() {
        return get(0);
    }
}
