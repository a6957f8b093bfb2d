package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

/**
 * One day of a festival edition. date is a calendar date (midnight, local time). opening_time and
 * closing_time are times of day on 1 January 1970, so they compare directly with
 * Performance.time; a closing time earlier than the opening time means the night goes on past
 * midnight.
 */
public class Day extends RealmObject {

    @PrimaryKey
    private Long id;
    private Date date;
    private Date opening_time;
    private Date closing_time;
    private Long festival_id;
    private Long festival_edition_id;

    public Festival festival;
    public FestivalEdition festivalEdition;

    public Long getId() {
        return realmGet$id();
    }

    public Date getDate() {
        return realmGet$date();
    }

    public Date getOpening_time() {
        return realmGet$opening_time();
    }

    public Date getClosing_time() {
        return realmGet$closing_time();
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public Long getFestival_edition_id() {
        return realmGet$festival_edition_id();
    }

    /**
     * Put day JSON data into database
     *
     * @param jsonObject json representation of a day from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateDay(JSONObject jsonObject, Realm realm) {
        // Upserts by id, then links the festival and the edition named by their ids when those
        // rows are already stored. Both links are one way: neither keeps a list of its days.
        Day day = realm.createOrUpdateObjectFromJson(Day.class, jsonObject);
        Festival festival = realm.where(Festival.class).equalTo("id", day.getFestival_id()).findFirst();
        if (festival != null) {
            day.realmSet$festival(festival);
        }
        FestivalEdition festivalEdition = realm.where(FestivalEdition.class).equalTo("id", day.getFestival_edition_id()).findFirst();
        if (festivalEdition != null) {
            day.realmSet$festivalEdition(festivalEdition);
        }
    }

    public Long realmGet$id() {
        return id;
    }

    public Date realmGet$date() {
        return date;
    }

    public Date realmGet$opening_time() {
        return opening_time;
    }

    public Date realmGet$closing_time() {
        return closing_time;
    }

    public Long realmGet$festival_id() {
        return festival_id;
    }

    public Long realmGet$festival_edition_id() {
        return festival_edition_id;
    }

    public Festival realmGet$festival() {
        return festival;
    }

    public void realmSet$festival(Festival festival) {
        this.festival = festival;
    }

    public FestivalEdition realmGet$festivalEdition() {
        return festivalEdition;
    }

    public void realmSet$festivalEdition(FestivalEdition festivalEdition) {
        this.festivalEdition = festivalEdition;
    }
}
