package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * A news post of the festival. body is HTML, shown through Html.fromHtml.
 */
public class Post extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_id;
    private String title;
    private String body;

    public Long getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getBody() {
        return realmGet$body();
    }

    /**
     * Put post JSON data into database. A post is read by its id alone, so this is a plain upsert.
     *
     * @param jsonObject json representation of a post from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdatePost(JSONObject jsonObject, Realm realm) {
        realm.createOrUpdateObjectFromJson(Post.class, jsonObject);
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$body() {
        return body;
    }
}
