/*
 * Migration used by the default Realm configuration at schema version 1; it logs the old and new
 * versions and changes no schema, so version 0 data is kept as it is.
 */
package com.dradavio.bons_sons.Utils;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class RealmMigrations implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        Log.e("MY_LOGS","Realm schema old version: " + oldVersion);
        Log.e("MY_LOGS","Realm schema new version: " + newVersion);

        if (oldVersion == 0) {
            // no schema changes yet
        }
    }
}
