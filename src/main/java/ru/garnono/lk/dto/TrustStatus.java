/*
 * Gson reads enable, reason and max_trust_period. The two numbers are boxed Integers, so an absent
 * key gives null, and callers must check for it before unboxing.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class TrustStatus implements Serializable {

    @Expose
    @SerializedName("enable")
    private Integer enable;

    public Integer getEnable() {
        return enable;
    }

    @Expose
    @SerializedName("reason")
    private String reason;

    public String getReason() {
        return reason;
    }

    @Expose
    @SerializedName("max_trust_period")
    private Integer maxTrustPeriod;

    public Integer getMaxTrustPeriod() {
        return maxTrustPeriod;
    }
}
