/*
 * Holds the login reply's user data: name, phone, secret, hash and an integer id and timestamp,
 * each read by Gson through its serialized name.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parsed from the "credentials" object of LoginResult. The JSON key "id" maps to orderId.
 */
@SuppressWarnings("WeakerAccess")
public class Credentials {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("secret")
    private String secret;

    @Expose
    @SerializedName("hash")
    private String hash;

    /**
     * Boxed Integer fields such as this one and timestamp stay null, not zero, when their key is
     * missing from the JSON.
     */
    @Expose
    @SerializedName("id")
    private Integer orderId;

    @Expose
    @SerializedName("timestamp")
    private Integer timestamp;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSecret() {
        return secret;
    }

    public String getHash() {
        return hash;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getTimestamp() {
        return timestamp;
    }
}
