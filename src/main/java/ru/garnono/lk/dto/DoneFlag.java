/*
 * Gson reads the JSON "done" key into an Integer, null when absent.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DoneFlag {
    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getDone() {
        return done;

    }
}
