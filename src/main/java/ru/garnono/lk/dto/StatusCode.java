/*
 * The one-argument constructor leaves message null; code is boxed even though both constructors
 * take an int.
 */
package ru.garnono.lk.dto;

public class StatusCode {
    public Integer code;
    public String message;

    public StatusCode(int code) {
        this.code = code;
    }

    public StatusCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
