package ru.garnono.lk.dto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A received push, kept in the realm "lk.pushes.realm": token holds the receipt time, note the text.
 */
public class RealmRecord extends RealmObject {
    @PrimaryKey
    private int id;
    private String token;
    private String note;

    public void assignToken(String token) {
        this.token = token;
    }

    public void assignNote(String note) {
        this.note = note;
    }
}
