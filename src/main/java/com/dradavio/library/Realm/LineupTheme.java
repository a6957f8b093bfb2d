package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * A named theme of a festival edition's lineup, stored as the sync sends it.
 */
public class LineupTheme extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_id;
    private Long festival_edition_id;
    private String name;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    /**
     * Put lineup theme JSON data into database. Nothing in the app reads a theme through a link,
     * so this is a plain upsert by id.
     *
     * @param jsonObject json representation of a lineup theme from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateLineupTheme(JSONObject jsonObject, Realm realm) {
        realm.createOrUpdateObjectFromJson(LineupTheme.class, jsonObject);
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }
}
