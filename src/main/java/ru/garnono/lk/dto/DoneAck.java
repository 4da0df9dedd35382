/*
 * Gson reads the JSON key "done" into an Integer, which stays null if absent.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneAck {

    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getDone() {
        return done;
    }
}
