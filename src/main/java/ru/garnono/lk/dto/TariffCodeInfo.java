/*
 * Immutable record of an int code with a key, a description and an extra text, each fixed by the
 * constructor as passed in.
 */
package ru.garnono.lk.dto;

public class TariffCodeInfo {
    private int code;
    private String key;
    private String description;
    private String extra;

    public TariffCodeInfo(int code, String key, String description, String extra) {
        this.code = code;
        this.key = key;
        this.description = description;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }
}
