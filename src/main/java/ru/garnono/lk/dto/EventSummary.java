/*
 * Gson reads "event_name" and "summ" into two strings; summ stays text, not a number, and each
 * field is null when its key is absent.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class EventSummary implements Serializable {

    @Expose
    @SerializedName("event_name")
    private String eventName;

    @Expose
    @SerializedName("summ")
    private String summ;

    public String getEventName() {
        return eventName;
    }

    public String getSumm() {
        return summ;
    }
}
