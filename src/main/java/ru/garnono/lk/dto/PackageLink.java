/*
 * One entry of PackageListResponse's package list, pairing an "os" string with a "url" string as
 * Gson reads them.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class PackageLink {
    @Expose
    @SerializedName("os")
    private String os;

    public String getOs() {
        return os;
    }

    @Expose
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
