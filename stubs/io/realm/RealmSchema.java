// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// The schema given to migrations; empty, since the in-memory store takes the model classes as they are.
package io.realm;

public class RealmSchema {
}
