package com.dradavio.library.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A band or artist, independent of any festival. Its appearances at festivals are the
 * FestivalBand pairs in festivalBands, which FestivalBand.addOrUpdateFestivalBand fills.
 */
public class Band extends RealmObject {

    /**
     * Upsert key for createOrUpdateAllFromJson.
     */
    @PrimaryKey
    private Long id;
    private String name;
    private String photo_url;
    /**
     * Higher is more popular. Null counts as 0 wherever bands are ordered by popularity.
     */
    private Integer popularity;

    /**
     * Back-list of the band's festival pairs. The band's own JSON never carries it.
     */
    public RealmList<FestivalBand> festivalBands;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getPhoto_url() {
        return realmGet$photo_url();
    }

    public Integer getPopularity() {
        return realmGet$popularity();
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$photo_url() {
        return photo_url;
    }

    public Integer realmGet$popularity() {
        return popularity;
    }

    public RealmList<FestivalBand> realmGet$festivalBands() {
        return festivalBands;
    }
}
