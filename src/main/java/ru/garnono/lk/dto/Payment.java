/*
 * One payment as read by Gson, with amount, text and date all kept as strings; each is null when
 * its key is missing.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class Payment {

    @Expose
    @SerializedName("amount")
    private String amount;

    public String getAmount() {
        return amount;
    }

    @Expose
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }

    @Expose
    @SerializedName("date")
    private String date;

    public String getDate() {
        return date;
    }
}
