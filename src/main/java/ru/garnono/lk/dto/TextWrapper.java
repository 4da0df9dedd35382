/*
 * Mutable holder that carries a single string as an object.
 */
package ru.garnono.lk.dto;

public class TextWrapper {
    public String value;

    public TextWrapper(String value) {
        this.value = value;
    }
}
