/*
 * Wraps a single mutable Boolean, which may be null, in an object.
 */
package ru.garnono.lk.model;

public class BoolHolder {
    public Boolean enabled;

    public BoolHolder(Boolean enabled){
        this.enabled = enabled;
    }
}
