/*
 * Reads a reply's integer "done" and text "error" fields through Gson; a missing key leaves the
 * matching field null.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneErrorReply {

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
