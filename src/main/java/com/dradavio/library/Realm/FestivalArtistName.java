package com.dradavio.library.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A festival band's name in one language. FestivalBand.getLocalizedName looks these up in its
 * names list by language_id, where 0 marks the fallback entry.
 */
public class FestivalArtistName extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_band_id;
    private Long language_id;
    private String name;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_band_id() {
        return realmGet$festival_band_id();
    }

    public Long getLanguage_id() {
        return realmGet$language_id();
    }

    public String getName() {
        return realmGet$name();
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

    public String realmGet$name() {
        return name;
    }
}
