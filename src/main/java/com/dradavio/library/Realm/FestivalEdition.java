package com.dradavio.library.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One yearly edition of a festival. The festival's active edition is the one with the greatest
 * year among those with its festival_id.
 */
public class FestivalEdition extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long festival_id;
    private Integer year;

    public Long getId() {
        return realmGet$id();
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public Integer getYear() {
        return realmGet$year();
    }

    public Long realmGet$id() {
        return id;
    }

    public Long realmGet$festival_id() {
        return festival_id;
    }

    public Integer realmGet$year() {
        return year;
    }
}
