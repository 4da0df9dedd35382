package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** DoneErrorReply with the "wrong" flag of a password change. */
@SuppressWarnings("WeakerAccess")
public class ResponseStatus extends DoneErrorReply {

    @Expose
    @SerializedName("wrong")
    private String wrong;

    public String getWrong() {
        return wrong;
    }
}
