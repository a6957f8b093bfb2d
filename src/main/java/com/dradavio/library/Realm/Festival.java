package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

/**
 * A festival with its social links, ticket page and location. Its festival bands and its
 * descriptions are back-lists that the imports of those rows fill.
 */
public class Festival extends RealmObject {

    /**
     * This is the key that createOrUpdateObjectFromJson uses to decide between insert and update.
     */
    @PrimaryKey
    private Long id;
    private String name;
    private String city;
    private String facebook_url;
    private String instagram_hashtag;
    private String twitter_username;
    private String ticket_url;
    /**
     * Null latitude or longitude means the festival has no place on the map.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Calendar date of the festival's last day.
     */
    private Date last_date;

    public RealmList<FestivalBand> festivalBands;
    public RealmList<FestivalDescription> descriptions;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getCity() {
        return realmGet$city();
    }

    public String getFacebook_url() {
        return realmGet$facebook_url();
    }

    public String getInstagram_hashtag() {
        return realmGet$instagram_hashtag();
    }

    public String getTwitter_username() {
        return realmGet$twitter_username();
    }

    public String getTicket_url() {
        return realmGet$ticket_url();
    }

    public Double getLatitude() {
        return realmGet$latitude();
    }

    public Double getLongitude() {
        return realmGet$longitude();
    }

    public Date getLast_date() {
        return realmGet$last_date();
    }

    /**
     * Put festival JSON data into database. A festival names no other rows, so this is a plain
     * upsert; its back-lists are kept as they are.
     *
     * @param jsonObject json representation of a festival from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateFestival(JSONObject jsonObject, Realm realm) {
        realm.createOrUpdateObjectFromJson(Festival.class, jsonObject);
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$city() {
        return city;
    }

    public String realmGet$facebook_url() {
        return facebook_url;
    }

    public String realmGet$instagram_hashtag() {
        return instagram_hashtag;
    }

    public String realmGet$twitter_username() {
        return twitter_username;
    }

    public String realmGet$ticket_url() {
        return ticket_url;
    }

    public Double realmGet$latitude() {
        return latitude;
    }

    public Double realmGet$longitude() {
        return longitude;
    }

    public Date realmGet$last_date() {
        return last_date;
    }

    public RealmList<FestivalBand> realmGet$festivalBands() {
        return festivalBands;
    }

    public RealmList<FestivalDescription> realmGet$descriptions() {
        return descriptions;
    }
}
