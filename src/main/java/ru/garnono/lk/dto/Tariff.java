/*
 * Gson maps a tariff object onto these fields. Every field is a string except channel_count, which
 * is boxed so it can be null, and multiroom, a primitive that reads false when its key is absent.
 * The class is Serializable because ServiceDetails holds two instances of it.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tariff, in a service and in the tariff lists. The screens read the one name, price, period code
 * and period sub-code under several getter names.
 */
@SuppressWarnings("WeakerAccess")
public class Tariff implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    /**
     * getName, getTitle and getTariffName all read the one name field, so a change to it shows
     * through every alias.
     */
    public String getTitle() {
        return name;
    }

    public String getTariffName() {
        return name;
    }

    @Expose
    @SerializedName("price")
    private String price;

    public String getPrice() {
        return price;
    }

    /**
     * Same field as getPrice; the two getters cannot differ.
     */
    public String getCost() {
        return price;
    }

    @Expose
    @SerializedName("date_from")
    private String dateFrom;

    public String getDateFrom() {
        return dateFrom;
    }

    /**
     * Filled from the JSON key tariff_measure_id and read through both getTariffMeasureId and
     * getPeriodCode.
     */
    @Expose
    @SerializedName("tariff_measure_id")
    private String measureId;

    public String getTariffMeasureId() {
        return measureId;
    }

    public String getPeriodCode() {
        return measureId;
    }

    /**
     * Filled from period_sub_code and returned by both getPeriodSubCode and getPeriodDetailCode.
     */
    @Expose
    @SerializedName("period_sub_code")
    private String subCode;

    public String getPeriodSubCode() {
        return subCode;
    }

    public String getPeriodDetailCode() {
        return subCode;
    }

    @Expose
    @SerializedName("ext_speed")
    private String extSpeed;

    public String getExtSpeed() {
        return extSpeed;
    }

    /**
     * Boxed Integer, so a missing channel_count reads as null and unboxing it without a check
     * would throw.
     */
    @Expose
    @SerializedName("channel_count")
    private Integer channelCount;

    public Integer getChannelCount() {
        return channelCount;
    }

    /**
     * A primitive, so a reply without multiroom leaves it false.
     */
    @Expose
    @SerializedName("multiroom")
    private boolean multiroom;

    public boolean isMultiroom() {
        return multiroom;
    }

    @Expose
    @SerializedName("address")
    private String address;

    public String getAddress() {
        return address;
    }
}
