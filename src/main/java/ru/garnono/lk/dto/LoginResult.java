/*
 * Gson target for a login reply: a Boolean "result" and a nested "credentials" object parsed into
 * Credentials; both stay null if their key is missing.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class LoginResult {

    @Expose
    @SerializedName("result")
    private Boolean result;

    public Boolean getResult() {
        return result;
    }

    @Expose
    @SerializedName("credentials")
    private Credentials credentials;

    public Credentials getCredentials() {
        return credentials;
    }

}
