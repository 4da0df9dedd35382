package io.realm.internal;

/** Stand-in for Realm's Row (see io.realm.Realm): named by src/main/java/io/realm only. */
public interface Row {
}
