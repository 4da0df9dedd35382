/*
 * Holds one price string from a reply; it is null when the JSON has no price key.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class PriceInfo {

    @Expose
    @SerializedName("price")
    private String price;

    public String getPrice() {
        return price;
    }
}
