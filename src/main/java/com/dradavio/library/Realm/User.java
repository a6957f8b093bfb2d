package com.dradavio.library.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app's user as the backend returns it after a Facebook login. performanceRatings is a
 * back-list that UserPerformanceRating.addOrUpdateUserPerformanceRating fills; the user's own
 * JSON never carries it, so an upsert of the user keeps it.
 */
public class User extends RealmObject {

    @PrimaryKey
    private Long id;
    private String name;
    private String large_photo_url;

    public RealmList<UserPerformanceRating> performanceRatings;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getLarge_photo_url() {
        return realmGet$large_photo_url();
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$large_photo_url() {
        return large_photo_url;
    }

    public RealmList<UserPerformanceRating> realmGet$performanceRatings() {
        return performanceRatings;
    }
}
