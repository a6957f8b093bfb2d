package com.dradavio.library.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * A festival band's biography in one language. language_id 0 marks the fallback text that
 * FestivalBand.getLocalizedBio uses when none is in the user's language.
 */
public class BandBiography extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_band_id;
    private Long language_id;
    private String text;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_band_id() {
        return realmGet$festival_band_id();
    }

    public Long getLanguage_id() {
        return realmGet$language_id();
    }

    public String getText() {
        return realmGet$text();
    }

    /**
     * Put band biography JSON data into database, and into its festival band's bandBiographies
     * when that festival band is already stored.
     *
     * @param jsonObject json representation of a band biography from a collection
     * @param realm      opened realm for transaction
     */
    @SuppressWarnings("unchecked")
    public static void addOrUpdateBandBiography(JSONObject jsonObject, Realm realm) {
        BandBiography bandBiography = realm.createOrUpdateObjectFromJson(BandBiography.class, jsonObject);
        FestivalBand festivalBand = realm.where(FestivalBand.class).equalTo("id", bandBiography.getFestival_band_id()).findFirst();
        // Same duplicate guard as the other back-lists, for a biography imported again.
        if (festivalBand != null && !festivalBand.realmGet$bandBiographies().contains(bandBiography)) {
            festivalBand.realmGet$bandBiographies().add(bandBiography);
        }
    }

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$festival_band_id() {
        return festival_band_id;
    }

    public Long realmGet$language_id() {
        return language_id;
    }

    public String realmGet$text() {
        return text;
    }
}
