/*
 * Gson target whose single field takes the JSON "done" integer; a missing key leaves it null.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DonePayload {

    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getDone() {
        return done;
    }
}
