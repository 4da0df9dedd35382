/*
 * Gson target for a reply carrying an integer "done" and a string "error"; either stays null when
 * its key is absent.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneErrorAnswer {

    @Expose
    @SerializedName("done")
    private Integer done;

    @Expose
    @SerializedName("error")
    private String error;

    public Integer getDone() {
        return done;
    }

    public String getError() {
        return error;
    }
}
