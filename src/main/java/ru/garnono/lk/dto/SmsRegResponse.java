package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class SmsRegResponse {

    @Expose
    @SerializedName("sent")
    private Integer sent;

    public Integer getSent() {
        return sent;
    }

    @Expose
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
