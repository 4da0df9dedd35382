/*
 * Gson target for an account profile reply: an auth flag, a map of services keyed by string, and
 * account-level strings such as client, group ("grp"), cash, username, account, avatar URL, dates
 * and the sms and postpone fields. Every scalar is kept as a string or boxed Integer exactly as
 * sent, with no parsing or validation here.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class UserProfile implements Serializable {

    @Expose
    @SerializedName("auth")
    private Integer auth;

    /**
     * Starts as an empty HashMap, so a reply without "services" gives an empty map rather than
     * null; entries are ServiceDetails, which PeriodTextFormatter reads for the period phrase.
     */
    @Expose
    @SerializedName("services")
    private Map<String, ServiceDetails> services = new HashMap<String, ServiceDetails>();

    public Integer getAuth() {
        return auth;
    }

    public Map<String, ServiceDetails> getServices() {
        return services;
    }

    @Expose
    @SerializedName("client")
    private String client;

    @Expose
    @SerializedName("grp")
    private String group;

    /**
     * Cash, like the date fields below, is a raw string; any numeric or date handling must parse
     * it.
     */
    @Expose
    @SerializedName("cash")
    private String cash;

    public String getClient() {
        return client;
    }

    public String getGroup() {
        return group;
    }

    public String getCash() {
        return cash;
    }

    @Expose
    @SerializedName("current_date")
    private String currentDate;

    public String getCurrentDate() {
        return currentDate;
    }

    @Expose
    @SerializedName("username")
    private String username;

    public String getUsername() {
        return username;
    }

    @Expose
    @SerializedName("current_date_time")
    private String currentDateTime;

    public String getCurrentDateTime() {
        return currentDateTime;
    }

    @Expose
    @SerializedName("sms_inform_req")
    private String smsInformReq;

    public String getSmsInformReq() {
        return smsInformReq;
    }

    @Expose
    @SerializedName("postpone_date")
    private String postponeDate;

    public String getPostponeDate() {
        return postponeDate;
    }

    @Expose
    @SerializedName("account")
    private String account;

    public String getAccount() {
        return account;
    }

    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
