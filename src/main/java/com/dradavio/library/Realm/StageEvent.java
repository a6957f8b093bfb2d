package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * An event on a stage that is not a band's show (a talk, a workshop, a parade...). opening_time
 * is a time of day on 1 January 1970, like Performance.time.
 */
public class StageEvent extends RealmObject {

    @PrimaryKey
    private Long id;
    private String name;
    private String description;
    private String photo_url;
    private Date opening_time;
    private Long stage_id;
    private Long day_id;

    public Stage stage;
    public Day day;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getPhotoUrl() {
        return realmGet$photo_url();
    }

    public Date getOpeningTime() {
        return realmGet$opening_time();
    }

    public Long getStage_id() {
        return realmGet$stage_id();
    }

    public Long getDay_id() {
        return realmGet$day_id();
    }

    /**
     * Put stage event JSON data into database
     *
     * @param jsonObject json representation of a stage event from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateStageEvent(JSONObject jsonObject, Realm realm) {
        // Upserts by id, then links the stage and the day when those rows are already stored.
        // Neither keeps a list of its events.
        StageEvent stageEvent = realm.createOrUpdateObjectFromJson(StageEvent.class, jsonObject);
        Stage stage = realm.where(Stage.class).equalTo("id", stageEvent.getStage_id()).findFirst();
        if (stage != null) {
            stageEvent.realmSet$stage(stage);
        }
        Day day = realm.where(Day.class).equalTo("id", stageEvent.getDay_id()).findFirst();
        if (day != null) {
            stageEvent.realmSet$day(day);
        }
    }

    /**
     * Misc: Sort stage events by their day's date, then by opening time
     *
     * Events with no day or no date come after the dated ones, and within a day events with no
     * opening time come after the timed ones. The live results are copied, never reordered.
     */
    public static RealmList<StageEvent> sortStageEventsByDate(RealmResults<StageEvent> stageEventsOriginal) {
        RealmList<StageEvent> stageEvents = new RealmList<>();
        stageEvents.addAll(stageEventsOriginal.subList(0, stageEventsOriginal.size()));

        Collections.sort(stageEvents, new Comparator<StageEvent>() {
            public int compare(StageEvent e1, StageEvent e2) {
                Date d1 = e1.realmGet$day() != null ? e1.realmGet$day().getDate() : null;
                Date d2 = e2.realmGet$day() != null ? e2.realmGet$day().getDate() : null;
                int byDate = compareNullsLast(d1, d2);
                if (byDate != 0) return byDate;
                return compareNullsLast(e1.getOpeningTime(), e2.getOpeningTime());
            }
        });
        return stageEvents;
    }

    private static int compareNullsLast(Date d1, Date d2) {
        if (d1 == null) return d2 == null ? 0 : 1;
        if (d2 == null) return -1;
        return d1.compareTo(d2);
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$photo_url() {
        return photo_url;
    }

    public Date realmGet$opening_time() {
        return opening_time;
    }

    public Long realmGet$stage_id() {
        return stage_id;
    }

    public Long realmGet$day_id() {
        return day_id;
    }

    public Stage realmGet$stage() {
        return stage;
    }

    public void realmSet$stage(Stage stage) {
        this.stage = stage;
    }

    public Day realmGet$day() {
        return day;
    }

    public void realmSet$day(Day day) {
        this.day = day;
    }
}
