/*
 * Event pair of an int code and a text, posted by the auth steps.
 */
package ru.garnono.lk.dto;

public class IdName {
    public int code;
    public String label;

    public IdName(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
