/*
 * Gson fills the integer "done" and string "error" from a reply; keys missing from the JSON leave
 * those fields null.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneErrorResult {
    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getDone() {
        return done;
    }

    @Expose
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }

}
