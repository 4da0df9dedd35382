/*
 * Mutable pair of a boxed Integer code and a text string.
 */
package ru.garnono.lk.dto;

public class IntStringPair {
    public Integer code;
    public String text;

    public IntStringPair(Integer code, String text) {
        this.code = code;
        this.text = text;
    }
}
