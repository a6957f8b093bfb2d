package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

/**
 * One show of a festival band on a day, usually on a stage. time is a time of day on 1 January
 * 1970 (null when not yet known); a time before the day's opening time belongs to the night after
 * the day's date. stage_id is null for a show with no stage assigned.
 */
public class Performance extends RealmObject {

    /**
     * This is the key that createOrUpdateObjectFromJson uses to decide between insert and update.
     */
    @PrimaryKey
    private Long id;
    private Long festival_band_id;
    private Long day_id;
    private Long stage_id;
    private Date time;

    public FestivalBand festivalBand;
    public Day day;
    public Stage stage;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_band_id() {
        return realmGet$festival_band_id();
    }

    public Long getDay_id() {
        return realmGet$day_id();
    }

    public Long getStage_id() {
        return realmGet$stage_id();
    }

    public Date getTime() {
        return realmGet$time();
    }

    /**
     * Put performance JSON data into database
     *
     * @param jsonObject json representation of a performance from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdatePerformance(JSONObject jsonObject, Realm realm) {
        // Upserts by the id primary key. The JSON carries only foreign ids, so the object links
        // are resolved below from rows already stored; an id with no stored row leaves the link
        // as it was.
        Performance performance = realm.createOrUpdateObjectFromJson(Performance.class, jsonObject);
        FestivalBand festivalBand = realm.where(FestivalBand.class).equalTo("id", performance.getFestival_band_id()).findFirst();
        if (festivalBand != null) {
            performance.realmSet$festivalBand(festivalBand);
            // The contains check keeps the festival band's back-list free of duplicates when the
            // same performance is imported again.
            if (!festivalBand.realmGet$performances().contains(performance))
                festivalBand.realmGet$performances().add(performance);
        }
        Day day = realm.where(Day.class).equalTo("id", performance.getDay_id()).findFirst();
        if (day != null) {
            performance.realmSet$day(day);
        }
        Stage stage = realm.where(Stage.class).equalTo("id", performance.getStage_id()).findFirst();
        if (stage != null) {
            performance.realmSet$stage(stage);
        }
    }

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$festival_band_id() {
        return festival_band_id;
    }

    public Long realmGet$day_id() {
        return day_id;
    }

    public Long realmGet$stage_id() {
        return stage_id;
    }

    public Date realmGet$time() {
        return time;
    }

    public FestivalBand realmGet$festivalBand() {
        return festivalBand;
    }

    public void realmSet$festivalBand(FestivalBand festivalBand) {
        this.festivalBand = festivalBand;
    }

    public Day realmGet$day() {
        return day;
    }

    public void realmSet$day(Day day) {
        this.day = day;
    }

    public Stage realmGet$stage() {
        return stage;
    }

    public void realmSet$stage(Stage stage) {
        this.stage = stage;
    }
}
