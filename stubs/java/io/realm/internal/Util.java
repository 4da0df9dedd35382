package io.realm.internal;

import io.realm.RealmModel;

/** Stand-in for Realm's internal Util (see io.realm.Realm): with no proxy classes a model class is its own original. */
public class Util {

    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        return clazz;
    }
}
