/*
 * Gson reads the "state" and "done" keys into boxed Integers, so a missing key gives null rather
 * than zero; the class is Serializable.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class OperationState implements Serializable {

    @Expose
    @SerializedName("state")
    private Integer state;

    @Expose
    @SerializedName("done")
    private Integer done;

    public Integer getState() {
        return state;
    }

    public Integer getDone() {
        return done;
    }
}
