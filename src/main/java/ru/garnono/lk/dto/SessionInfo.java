/*
 * Gson target for one session's "user_agent", "ip" and "last_active" strings.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class SessionInfo {

    @Expose
    @SerializedName("user_agent")
    private String userAgent;

    /**
     * Maps a null user agent to the empty string; ip and lastActive have no such guard and may
     * return null.
     */
    public String getUserAgent() {
        if (userAgent == null) return "";
        return userAgent;
    }

    @Expose
    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }

    @Expose
    @SerializedName("last_active")
    private String lastActive;

    public String getLastActive() {
        return lastActive;
    }
}
