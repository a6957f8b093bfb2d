package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * A video of a festival band: a title and the address it plays from.
 */
public class Video extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_band_id;
    private String title;
    private String url;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_band_id() {
        return realmGet$festival_band_id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getUrl() {
        return realmGet$url();
    }

    /**
     * Put video JSON data into database, and into its festival band's videos when that festival
     * band is already stored.
     *
     * @param jsonObject json representation of a video from a collection
     * @param realm      opened realm for transaction
     */
    @SuppressWarnings("unchecked")
    public static void addOrUpdateVideo(JSONObject jsonObject, Realm realm) {
        Video video = realm.createOrUpdateObjectFromJson(Video.class, jsonObject);
        FestivalBand festivalBand = realm.where(FestivalBand.class).equalTo("id", video.getFestival_band_id()).findFirst();
        // Same duplicate guard as the other back-lists, for a video imported again.
        if (festivalBand != null && !festivalBand.realmGet$videos().contains(video)) {
            festivalBand.realmGet$videos().add(video);
        }
    }

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$festival_band_id() {
        return festival_band_id;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$url() {
        return url;
    }
}
