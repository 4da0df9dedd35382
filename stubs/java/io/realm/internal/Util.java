package io.realm.internal;

import io.realm.q;

/** Stand-in for Realm's internal Util (see io.realm.Realm): with no proxy classes a model class is its own original. */
public class Util {

    public static Class<? extends q> a(Class<? extends q> clazz) {
        return clazz;
    }
}
