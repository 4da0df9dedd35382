/*
 * Immutable pair of a name and an int count, both set only by the constructor.
 */
package ru.garnono.lk.dto;

public class NamedValue {
    private String name;
    private int count;

    public NamedValue(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
