/*
 * Holds a reply's "done" integer and "error" text as Gson reads them; each is null when its key is
 * missing.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneErrorStatus {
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
