// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// Sort order for RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
