/*
 * Gson-mapped pair of an account string and its group, read from the JSON keys "account" and
 * "grp"; AuthResult holds a list of them.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class AccountGroup implements Serializable {

    @Expose
    @SerializedName("account")
    private String account;

    public String getAccount() {
        return account;
    }

    @Expose
    @SerializedName("grp")
    private String group;

    public String getGroup() {
        return group;
    }
}
