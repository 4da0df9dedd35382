/*
 * Gson target for an authentication reply: an integer auth field, a token and a list of account
 * groups, each an AccountGroup.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AuthResult implements Serializable {

    @Expose
    @SerializedName("auth")
    private Integer auth;

    @Expose
    @SerializedName("auth_token")
    private String authToken;

    /**
     * Starts empty, so an absent "accounts" key yields an empty list rather than null.
     */
    @Expose
    @SerializedName("accounts")
    private List<AccountGroup> accounts = new ArrayList<AccountGroup>();

    public Integer getAuth() {
        return auth;
    }

    public String getAuthToken() {
        return authToken;
    }

    public List<AccountGroup> getAccounts() {
        return accounts;
    }
}
