package com.dradavio.library.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A country, stored as the sync's "countries" section sends it. Nothing in the app links to it
 * yet; it is kept so that deleted_elements can remove it.
 */
public class Country extends RealmObject {

    @PrimaryKey
    private Long id;
    private String name;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }
}
