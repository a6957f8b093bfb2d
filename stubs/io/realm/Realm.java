// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// Realm here is a handle on the one in-memory ObjectStore shared by every instance and thread:
// default configuration, opening (with schema migration), transactions, queries and JSON import.
// Nothing persists across JVM runs; deleteRealm empties the store.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;

public class Realm implements Closeable {

    private static volatile boolean initialised;
    private static volatile RealmConfiguration defaultConfiguration;

    /** A transaction body, run while holding the store's lock. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /** Must be called once before getDefaultInstance; sets a default configuration if none. */
    public static synchronized void init(Context context) {
        initialised = true;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * Opens the shared store with the default configuration, running its migration when the store
     * holds an older schema version.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (!initialised || configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        ObjectStore.open(configuration);
        return new Realm();
    }

    /** Empties the store and forgets its schema version. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        ObjectStore.clear();
        return true;
    }

    /** Nothing to release: instances hold no resources of their own. */
    @Override
    public void close() {
    }

    /** Nothing to do: every instance always sees the current store. */
    public void refresh() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    /** Runs the body under the store's lock; an exception propagates (no rollback). */
    public void executeTransaction(Transaction transaction) {
        synchronized (ObjectStore.LOCK) {
            transaction.execute(this);
        }
    }

    /** Upserts one object by its primary key; a bad value throws an unchecked exception. */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return ObjectStore.importObject(clazz, json);
    }

    /** Upserts each object of the array by its primary key. */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        synchronized (ObjectStore.LOCK) {
            for (int i = 0; i < json.length(); i++) {
                ObjectStore.importObject(clazz, (JSONObject) json.opt(i));
            }
        }
    }
}
