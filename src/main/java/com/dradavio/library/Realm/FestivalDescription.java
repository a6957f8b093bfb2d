package com.dradavio.library.Realm;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Locale;

import org.json.JSONObject;

/**
 * A festival's description text in one language. language_id 0 marks the fallback text.
 */
public class FestivalDescription extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_id;
    private Long language_id;
    private String description;

    public Festival festival;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public Long getLanguage_id() {
        return realmGet$language_id();
    }

    public String getDescription() {
        return realmGet$description();
    }

    /**
     * Put festival description JSON data into database
     *
     * @param jsonObject json representation of a festival description from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateFestivalDescription(JSONObject jsonObject, Realm realm) {
        // Upserts by id, then links the festival and adds the description to its back-list when
        // the festival is already stored.
        FestivalDescription festivalDescription = realm.createOrUpdateObjectFromJson(FestivalDescription.class, jsonObject);
        Festival festival = realm.where(Festival.class).equalTo("id", festivalDescription.getFestival_id()).findFirst();
        if (festival != null) {
            festivalDescription.realmSet$festival(festival);
            // The contains check keeps the back-list free of duplicates when the same description
            // is imported again.
            if (!festival.realmGet$descriptions().contains(festivalDescription))
                festival.realmGet$descriptions().add(festivalDescription);
        }
    }

    /**
     * Return the festival's description in the user's language, if available
     *
     * Fallback order is the user's display language, then language_id 0, then the festival's
     * first description. The user's language is the Language row whose name equals the default
     * locale's display language with a capital first letter ("English"); with no such row the
     * fallbacks apply.
     *
     * @param festivalId the festival the description is about
     * @return the description text, or null when the festival has no description
     */
    public static String getLocalizedDescription(Long festivalId) {
        String localizedDescription = null;
        // Opens a Realm instance of its own, closed before returning. The text is read out while
        // it is still open.
        Realm realm = Realm.getDefaultInstance();

        RealmResults<FestivalDescription> descriptions = realm.where(FestivalDescription.class)
                .equalTo("festival_id", festivalId)
                .findAll();

        if (descriptions.size() > 0) {
            String language = Locale.getDefault().getDisplayLanguage();
            language = language.substring(0, 1).toUpperCase() + language.substring(1);
            Log.e("MY_LOGS", "locale.getDisplayLanguage: " + language);
            Language languageModel = realm.where(Language.class).equalTo("name", language).findFirst();

            FestivalDescription description = null;
            if (languageModel != null) {
                description = descriptions.where().equalTo("language_id", languageModel.getId()).findFirst();
            }
            if (description == null) {
                description = descriptions.where().equalTo("language_id", 0).findFirst();
            }
            if (description == null) {
                description = descriptions.first();
            }
            localizedDescription = description.getDescription();
        }

        realm.close();

        return localizedDescription;
    }

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$festival_id() {
        return festival_id;
    }

    public Long realmGet$language_id() {
        return language_id;
    }

    public String realmGet$description() {
        return description;
    }

    public Festival realmGet$festival() {
        return festival;
    }

    public void realmSet$festival(Festival festival) {
        this.festival = festival;
    }
}
