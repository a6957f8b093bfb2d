package com.dradavio.library.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A comment on a festival thread. The app only removes these when deleted_elements names them.
 */
public class ThreadComment extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_thread_id;
    private Long user_id;
    private String body;

    public Long getId() {
        return realmGet$id();
    }

    public Long realmGet$id() {
        return id;
    }
}
