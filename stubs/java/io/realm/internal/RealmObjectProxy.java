package io.realm.internal;

/** Stand-in for Realm's RealmObjectProxy (see io.realm.Realm): named by src/main/java/io/realm only. */
public interface RealmObjectProxy {
}
