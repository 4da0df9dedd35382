package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class DoneResponse {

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
