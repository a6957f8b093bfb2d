// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// Base class of the model classes; stored objects are plain model instances kept by the ObjectStore.
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this object from the store, from every list of a stored object, and nulls every link
     * of a stored object that points at it. Throws IllegalStateException when it is not stored.
     */
    public final void deleteFromRealm() {
        ObjectStore.delete(this);
    }
}
