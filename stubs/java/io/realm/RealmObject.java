package io.realm;

/** Stand-in for Realm's model base class (see Realm): model classes extend it; no fields of its own. */
public abstract class RealmObject implements RealmModel {
}
