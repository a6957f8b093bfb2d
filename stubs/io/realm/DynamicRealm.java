// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// The store as handed to a RealmMigration; the in-memory store has no schema to edit.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
