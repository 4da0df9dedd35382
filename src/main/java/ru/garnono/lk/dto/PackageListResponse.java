/*
 * Gson target for a reply that carries a "password" string, an "error" string and a list of
 * PackageLink entries under "packages".
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class PackageListResponse implements Serializable {

    @Expose
    @SerializedName("password")
    private String password;

    public String getPassword() {
        return password;
    }

    @Expose
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }

    /**
     * No initializer, so getPackages returns null when the "packages" key is missing.
     */
    @Expose
    @SerializedName("packages")
    private ArrayList<PackageLink> packages;

    public ArrayList<PackageLink> getPackages() {
        return packages;
    }

}
