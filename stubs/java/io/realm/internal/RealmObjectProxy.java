package io.realm.internal;

/** Stand-in for Realm's RealmObjectProxy (io.realm.internal.m, as src/main/java/io/realm names it). */
public interface RealmObjectProxy {
}
