/*
 * One service as Gson parses it from the profile reply: the current and next tariff, address,
 * network data, dates and state flags. Every reply field is a string or a primitive boolean except
 * the two Tariff objects, and dates stay as text for the readers to interpret. The class is
 * Serializable, so Java serialization also walks both Tariff fields, which are Serializable as
 * well.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One service of the profile (a value of UserProfile.services); the tariff objects are Tariff.
 */
@SuppressWarnings("WeakerAccess")
public class ServiceDetails implements Serializable {

    @Expose
    @SerializedName("web_info")
    private String webInfo;

    public String getWebInfo() {
        return webInfo;
    }

    @Expose
    @SerializedName("svc_id")
    private String svcId;

    public String getSvcId() {
        return svcId;
    }

    @Expose
    @SerializedName("billing")
    private String billing;

    public String getBilling() {
        return billing;
    }

    /**
     * Null when the reply has no tariff object; the getter returns the reference as it is.
     */
    @Expose
    @SerializedName("tariff")
    private Tariff tariff;

    public Tariff getTariff() {
        return tariff;
    }

    /**
     * Separate object from tariff; null when the JSON leaves out next_tariff.
     */
    @Expose
    @SerializedName("next_tariff")
    private Tariff nextTariff;

    public Tariff getNextTariff() {
        return nextTariff;
    }

    @Expose
    @SerializedName("tariff_to")
    private String tariffTo;

    public String getTariffTo() {
        return tariffTo;
    }

    @Expose
    @SerializedName("addr_as_text")
    private String addrAsText;

    public String getAddrAsText() {
        return addrAsText;
    }

    @Expose
    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }

    @Expose
    @SerializedName("mac")
    private String mac;

    public String getMac() {
        return mac;
    }

    @Expose
    @SerializedName("login")
    private String login;

    public String getLogin() {
        return login;
    }

    /**
     * date_begin, date_end, paid_to and tariff_to keep the raw JSON text, and this class does no
     * date parsing.
     */
    @Expose
    @SerializedName("date_begin")
    private String dateBegin;

    public String getDateBegin() {
        return dateBegin;
    }

    @Expose
    @SerializedName("date_end")
    private String dateEnd;

    public String getDateEnd() {
        return dateEnd;
    }

    @Expose
    @SerializedName("paid_to")
    private String paidTo;

    public String getPaidTo() {
        return paidTo;
    }

    @Expose
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    @Expose
    @SerializedName("hw_type")
    private String hwType;

    public String getHwType() {
        return hwType;
    }

    @Expose
    @SerializedName("svc_type_name")
    private String svcTypeName;

    public String getSvcTypeName() {
        return svcTypeName;
    }

    @Expose
    @SerializedName("svc_type_descr")
    private String svcTypeDescr;

    public String getSvcTypeDescr() {
        return svcTypeDescr;
    }

    /**
     * suspended, frozen and traffic_filter are primitive booleans, so a missing key leaves them
     * false and a reply cannot tell absent apart from false.
     */
    @Expose
    @SerializedName("suspended")
    private boolean suspended;

    public boolean getSuspended() {
        return suspended;
    }

    @Expose
    @SerializedName("frozen")
    private boolean frozen;

    public boolean getFrozen() {
        return frozen;
    }

    @Expose
    @SerializedName("traffic_filter")
    private boolean trafficFilter;

    public boolean getTrafficFilter() {
        return trafficFilter;
    }

    /** Set on the device when an extra package is switched off; not part of the reply. */
    private boolean blocked;

    /**
     * A plain, non-transient field, so Java serialization keeps the value set on the device; Gson
     * leaves it false on a fresh parse unless the JSON happens to contain a key named blocked.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
