/*
 * Stores one festival-band pairing as a Realm object that links a Band, a Festival and a
 * FestivalEdition, and holds localized names, biographies, performances and videos.
 * addOrUpdateFestivalBand upserts the pairing from JSON inside the caller's transaction, then
 * turns the stored id fields into object links and adds the pairing to the festival's and band's
 * festivalBands lists. The read helpers decide whether the act is still upcoming, pick an image
 * URL, sort pairings by band popularity, query one edition's pairings, and choose a localized name
 * or biography by matching the device's display language to a Language row. The public getters and
 * setters all go through the realmGet$/realmSet$ accessors at the end of the class, which read and
 * write the fields directly.
 */
package com.dradavio.library.Realm;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.com_dradavio_library_Realm_FestivalBandRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Represents a joint festival-band artists with others' information about them and a reference to entities of band and festival
 */
public class FestivalBand extends RealmObject implements com_dradavio_library_Realm_FestivalBandRealmProxyInterface {


    /**
     * Primary key; createOrUpdateObjectFromJson uses it to decide whether an incoming JSON object
     * updates an existing pairing or creates a new one.
     */
    @PrimaryKey
    private Long id;
    /**
     * These raw ids come in with the JSON; addOrUpdateFestivalBand uses festival_id, band_id and
     * festival_edition_id to set the festival, band and festivalEdition links.
     */
    private Long festival_id;
    private Long band_id;
    private String name;
    private String photo_url;
    private Long festival_edition_id;

    public Band band;
    public RealmList<BandBiography> bandBiographies;
    public RealmList<FestivalArtistName> names;
    public Festival festival;
    public FestivalEdition festivalEdition;
    public RealmList<Performance> performances;
    @SuppressWarnings("unused")
    public RealmList<Video> videos;

    /**
     * Only an instance that is a RealmObjectProxy takes the Realm object context here; a plain new
     * FestivalBand() skips this step and stays unmanaged.
     */
    public FestivalBand() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public void setFestival_id(Long festival_id) {
        realmSet$festival_id(festival_id);
    }

    public Long getBand_id() {
        return realmGet$band_id();
    }

    public void setBand_id(Long band_id) {
        realmSet$band_id(band_id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPhoto_url() {
        return realmGet$photo_url();
    }

    public void setPhoto_url(String photo_url) {
        realmSet$photo_url(photo_url);
    }

    public Long getFestival_edition_id() {
        return realmGet$festival_edition_id();
    }

    public void setFestival_edition_id(Long festival_edition_id) {
        realmSet$festival_edition_id(festival_edition_id);
    }

    /**
     * Put festival-band pair JSON data into database
     *
     * @param jsonObject json representation of festival-band pair object from a collection
     * @param realm      opened realm for transaction
     */
    public static void addOrUpdateFestivalBand(JSONObject jsonObject, Realm realm) {
        // Must run inside a write transaction on the given realm; the returned object is managed,
        // so the links set below are written to the database.
        FestivalBand festivalBand = realm.createOrUpdateObjectFromJson(FestivalBand.class, jsonObject);
        // The festival link is set only when that Festival is already stored, so festivals should
        // be imported before their pairings or the link stays empty.
        Festival festival = realm.where(Festival.class).equalTo("id", festivalBand.getFestival_id()).findFirst();
        if (festival != null) {
            festivalBand.realmSet$festival(festival);
            // The contains check keeps repeated imports of the same pairing from adding it to the
            // festival's list more than once.
            if (!festivalBand.realmGet$festival().realmGet$festivalBands().contains(festivalBand))
                festivalBand.realmGet$festival().realmGet$festivalBands().add(festivalBand);
        }
        // Band is handled like Festival: the link is set only if the band row exists, and the
        // pairing is added to its list at most once.
        Band band = realm.where(Band.class).equalTo("id", festivalBand.getBand_id()).findFirst();
        if (band != null) {
            festivalBand.realmSet$band(band);
            if (!festivalBand.realmGet$band().realmGet$festivalBands().contains(festivalBand))
                festivalBand.realmGet$band().realmGet$festivalBands().add(festivalBand);
        }
        // Unlike festival and band, the edition gets only the forward link and no back-reference
        // list is updated.
        FestivalEdition festivalEdition = realm.where(FestivalEdition.class).equalTo("id", festivalBand.getFestival_edition_id()).findFirst();
        if (festivalEdition != null) {
            festivalBand.realmSet$festivalEdition(festivalEdition);
        }
    }

    /**
     * @return true if the day after the performance (or the festival's last date) is still in the future
     */
    public boolean isFuturePerformance() {
        // Takes the first performance's day date; with no performances it falls back to the
        // festival's last date.
        Date eventDate = (realmGet$performances().size() > 0 && realmGet$performances().get(0) != null)
                ? realmGet$performances().get(0).realmGet$day().getDate()
                : realmGet$festival().getLast_date();
        Calendar today = Calendar.getInstance();
        today.setTime(eventDate);
        // Adding one day keeps the act counted as future for the whole event day: an event stored
        // as midnight on the 10th compares as midnight on the 11th, so the result stays true until
        // then.
        today.add(Calendar.DATE, 1);
        return today.getTime().after(new Date());
    }

    /**
     * Misc: return best available image url for specific band festival
     */
    public static String getFestivalBandImageUrl(FestivalBand festivalBand) {
        // A non-empty pairing photo wins; an empty string counts as missing, so the band's own
        // photo is tried next, and null is returned when neither has one.
        if (festivalBand.getPhoto_url() != null && !festivalBand.getPhoto_url().equals("")) {
            return festivalBand.getPhoto_url();
        }
        if (festivalBand.realmGet$band() != null && festivalBand.realmGet$band().getPhoto_url() != null && !festivalBand.realmGet$band().getPhoto_url().equals("")) {
            return festivalBand.realmGet$band().getPhoto_url();
        }
        return null;
    }

    /**
     * Misc: Sort festival list by band popularity ratings
     */
    public static RealmList<FestivalBand> sortFestivalBandsByPopularity(RealmResults<FestivalBand> festivalBandsOriginal) {
        // Copies the query results into a new standalone RealmList so the order can be changed
        // without touching the live results.
        RealmList<FestivalBand> festivalBands = new RealmList<>();
        festivalBands.addAll(festivalBandsOriginal.subList(0, festivalBandsOriginal.size()));

        Collections.sort(festivalBands, new Comparator<FestivalBand>() {
            public int compare(FestivalBand fb1, FestivalBand fb2) {
                // A missing band or a null popularity counts as 0. The comparator sorts in
                // descending order, so popularities 5, null and 9 end up as 9, 5, then the null
                // one. Collections.sort is stable, so ties keep their query order.
                int p1 = fb1.realmGet$band() != null && fb1.realmGet$band().getPopularity() != null
                        ? fb1.realmGet$band().getPopularity()
                        : 0;
                int p2 = fb2.realmGet$band() != null && fb2.realmGet$band().getPopularity() != null
                        ? fb2.realmGet$band().getPopularity()
                        : 0;
                if (p1 > p2) return -1;
                else if (p1 < p2) return 1;
                else return 0;
            }
        });
        return festivalBands;
    }

    /**
     * Query band performance in specific edition of specific festival
     */
    public static RealmResults<FestivalBand> getEditionFestivalBands(Realm realm, long festivalId, long editionId) {
        // Pairs without a band are left out.
        return realm.where(FestivalBand.class)
                .equalTo("festival_id", festivalId)
                .equalTo("festival_edition_id", editionId)
                .isNotNull("band_id")
                .findAll();
    }


    /**
     * Return localized festival band name, if available
     *
     * @return localizedName
     */
    public String getLocalizedName() {
        // The stored name is the default; it is replaced only when a matching localized entry is
        // found.
        String localizedName = realmGet$name();

        if (realmGet$names() != null && realmGet$names().size() > 0) {
            // A default Realm is opened just to look up the Language row and is closed again at
            // the end of this branch, once per call.
            Realm realm = Realm.getDefaultInstance();

            // getDisplayLanguage gives the language name in the default locale itself, such as
            // "français"; upper-casing the first letter gives "Français", the form expected to
            // match Language.name.
            String language = Locale.getDefault().getDisplayLanguage();
            language = language.substring(0, 1).toUpperCase() + language.substring(1);
            // This logs at error level under the tag MY_LOGS on every call that has localized
            // names.
            Log.e("MY_LOGS", "locale.getDisplayLanguage: " + language);
            Language languageModel = realm.where(Language.class).equalTo("name", language).findFirst();
            if (languageModel != null) {
                // Tries an entry for the matched language first, then one with language_id 0. If
                // neither exists, or no Language row matches, the stored name is kept.
                FestivalArtistName localizedNameModel = (FestivalArtistName) realmGet$names().where().equalTo("language_id", languageModel.getId()).findFirst();
                if (localizedNameModel != null) {
                    localizedName = localizedNameModel.getName();
                } else {
                    localizedNameModel = (FestivalArtistName) realmGet$names().where().equalTo("language_id", 0).findFirst();
                    if (localizedNameModel != null) {
                        localizedName = localizedNameModel.getName();
                    }
                }
            }

            realm.close();
        }

        return localizedName;
    }

    /**
     * Return localized biography for festivalband by the user's locale
     *
     * @return bandbiography
     */
    public BandBiography getLocalizedBio() {
        // Stays null when there are no biographies, and also when the device language has no
        // Language row, even if biographies exist.
        BandBiography localizedBio = null;
        if (realmGet$bandBiographies() != null && realmGet$bandBiographies().size() > 0) {
            Realm realm = Realm.getDefaultInstance();

            String language = Locale.getDefault().getDisplayLanguage();
            language = language.substring(0, 1).toUpperCase() + language.substring(1);
            Language languageModel = realm.where(Language.class).equalTo("name", language).findFirst();
            if (languageModel != null) {
                // The fallback order is the exact language, then language_id 0, then the first
                // biography in the list.
                localizedBio = (BandBiography) realmGet$bandBiographies().where().equalTo("language_id", languageModel.getId()).findFirst();
                if (localizedBio == null) {
                    localizedBio = (BandBiography) realmGet$bandBiographies().where().equalTo("language_id", 0).findFirst();
                    if (localizedBio == null) {
                        localizedBio = (BandBiography) realmGet$bandBiographies().first();
                    }
                }
            }

            realm.close();
        }

        return localizedBio;
    }

    /**
     * Each realmGet$ accessor returns its field directly; the public getters above read values
     * only through these methods.
     */
    @Override
    public Band realmGet$band() {
        return band;
    }

    @Override
    public RealmList realmGet$bandBiographies() {
        return bandBiographies;
    }

    @Override
    public Long realmGet$band_id() {
        return band_id;
    }

    @Override
    public Festival realmGet$festival() {
        return festival;
    }

    @Override
    public FestivalEdition realmGet$festivalEdition() {
        return festivalEdition;
    }

    @Override
    public Long realmGet$festival_edition_id() {
        return festival_edition_id;
    }

    @Override
    public Long realmGet$festival_id() {
        return festival_id;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$names() {
        return names;
    }

    @Override
    public RealmList<Performance> realmGet$performances() {
        return performances;
    }

    @Override
    public String realmGet$photo_url() {
        return photo_url;
    }

    @Override
    public RealmList realmGet$videos() {
        return videos;
    }

    /**
     * Each realmSet$ accessor assigns its field directly; the public setters and
     * addOrUpdateFestivalBand write links only through these methods.
     */
    @Override
    public void realmSet$band(Band band) {
        this.band = band;
    }

    @Override
    public void realmSet$bandBiographies(RealmList bandBiographies) {
        this.bandBiographies = bandBiographies;
    }

    @Override
    public void realmSet$band_id(Long band_id) {
        this.band_id = band_id;
    }

    @Override
    public void realmSet$festival(Festival festival) {
        this.festival = festival;
    }

    @Override
    public void realmSet$festivalEdition(FestivalEdition festivalEdition) {
        this.festivalEdition = festivalEdition;
    }

    @Override
    public void realmSet$festival_edition_id(Long festival_edition_id) {
        this.festival_edition_id = festival_edition_id;
    }

    @Override
    public void realmSet$festival_id(Long festival_id) {
        this.festival_id = festival_id;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$names(RealmList names) {
        this.names = names;
    }

    @Override
    public void realmSet$performances(RealmList performances) {
        this.performances = performances;
    }

    @Override
    public void realmSet$photo_url(String photo_url) {
        this.photo_url = photo_url;
    }

    @Override
    public void realmSet$videos(RealmList videos) {
        this.videos = videos;
    }
}
