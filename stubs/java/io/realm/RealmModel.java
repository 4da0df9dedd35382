package io.realm;

/** Stand-in for RealmModel (io.realm.q, the name the Realm files use; see Realm). */
public interface RealmModel {
}
