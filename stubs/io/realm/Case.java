// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// Letter-case handling for RealmQuery.contains.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
