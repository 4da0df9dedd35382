/*
 * Mutable text paired with a Boolean flag that starts false.
 */
package ru.garnono.lk.dto;

public class FlaggedText {
    public String text;
    public Boolean flag = false;

    public FlaggedText(String text) {
        this.text = text;
    }
}
