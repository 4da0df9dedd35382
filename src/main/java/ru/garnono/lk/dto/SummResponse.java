/*
 * Reply holding a single sum, found under the JSON key summ and kept as a string.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class SummResponse {

    @Expose
    @SerializedName("summ")
    private String summ;

    public String getSumm() {
        return summ;
    }
}
