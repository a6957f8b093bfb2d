// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// The accessor interface Realm's code generator would make for the FestivalBand model; FestivalBand
// implements it over its own fields, which is all the in-memory store needs.
package io.realm;

import com.dradavio.library.Realm.Band;
import com.dradavio.library.Realm.Festival;
import com.dradavio.library.Realm.FestivalEdition;
import com.dradavio.library.Realm.Performance;

public interface com_dradavio_library_Realm_FestivalBandRealmProxyInterface {
    Band realmGet$band();
    RealmList realmGet$bandBiographies();
    Long realmGet$band_id();
    Festival realmGet$festival();
    FestivalEdition realmGet$festivalEdition();
    Long realmGet$festival_edition_id();
    Long realmGet$festival_id();
    Long realmGet$id();
    String realmGet$name();
    RealmList realmGet$names();
    RealmList<Performance> realmGet$performances();
    String realmGet$photo_url();
    RealmList realmGet$videos();
    void realmSet$band(Band band);
    void realmSet$bandBiographies(RealmList bandBiographies);
    void realmSet$band_id(Long band_id);
    void realmSet$festival(Festival festival);
    void realmSet$festivalEdition(FestivalEdition festivalEdition);
    void realmSet$festival_edition_id(Long festival_edition_id);
    void realmSet$festival_id(Long festival_id);
    void realmSet$id(Long id);
    void realmSet$name(String name);
    void realmSet$names(RealmList names);
    void realmSet$performances(RealmList performances);
    void realmSet$photo_url(String photo_url);
    void realmSet$videos(RealmList videos);
}
