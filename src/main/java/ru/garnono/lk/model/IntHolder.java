/*
 * Wraps a single mutable Integer, which may be null, in an object.
 */
package ru.garnono.lk.model;

public class IntHolder {
    public Integer value;

    public IntHolder(Integer value){
        this.value = value;
    }
}
