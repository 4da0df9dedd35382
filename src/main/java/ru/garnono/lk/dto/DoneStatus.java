/*
 * Wraps the reply's "done" value as a boxed Integer, null when Gson finds no such key.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneStatus {

    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getDone() {
        return done;
    }
}
