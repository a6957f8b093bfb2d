// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// Called by Realm.getDefaultInstance when the store's schema version is older than the configured one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
