/*
 * Holds the integer "done" from a reply as Gson reads it, or null if missing.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneMarker {

    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getDone() {
        return done;
    }
}
