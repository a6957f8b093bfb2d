package com.dradavio.library.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A language of the localized texts. name is the language's own display name with a capital
 * first letter ("English", "Português"), which is what the localized getters compare with
 * Locale.getDefault().getDisplayLanguage().
 */
public class Language extends RealmObject {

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
