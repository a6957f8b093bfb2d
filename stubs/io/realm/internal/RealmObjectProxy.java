// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// Marks the managed subclasses that Realm's code generator would make; the in-memory store makes
// none (it stores the plain model objects), so nothing implements this at run time.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
