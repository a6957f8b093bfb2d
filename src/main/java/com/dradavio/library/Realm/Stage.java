package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * A stage of a festival edition. The stage named "MAIN_STAGE" is the main stage: lists show it
 * with the localized main stage label or leave it unlabelled. Stages without latitude or
 * longitude get no marker on the map.
 */
public class Stage extends RealmObject {

    @PrimaryKey
    private Long id;
    private String name;
    private String short_description;
    private Double latitude;
    private Double longitude;
    private Long festival_id;
    private Long festival_edition_id;

    public Festival festival;

    public Long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getShort_description() {
        return realmGet$short_description();
    }

    public Double getLatitude() {
        return realmGet$latitude();
    }

    public Double getLongitude() {
        return realmGet$longitude();
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public Long getFestival_edition_id() {
        return realmGet$festival_edition_id();
    }

    /**
     * Put stage JSON data into database
     *
     * @param jsonObject json representation of a stage from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateStage(JSONObject jsonObject, Realm realm) {
        // Upserts by id and links the festival when it is already stored. The festival keeps no
        // list of its stages; queries filter on festival_id instead.
        Stage stage = realm.createOrUpdateObjectFromJson(Stage.class, jsonObject);
        Festival festival = realm.where(Festival.class).equalTo("id", stage.getFestival_id()).findFirst();
        if (festival != null) {
            stage.realmSet$festival(festival);
        }
    }

    public Long realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$short_description() {
        return short_description;
    }

    public Double realmGet$latitude() {
        return latitude;
    }

    public Double realmGet$longitude() {
        return longitude;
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
}
