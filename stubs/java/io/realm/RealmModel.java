package io.realm;

/** Stand-in for RealmModel (see Realm): the interface of model classes. */
public interface RealmModel {
}
