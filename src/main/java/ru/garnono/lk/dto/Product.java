/*
 * Product read from a reply by Gson; id, title and price are all strings, and each is null when
 * its key is absent.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class Product {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    @Expose
    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    @Expose
    @SerializedName("price")
    private String price;

    public String getPrice() {
        return price;
    }
}
