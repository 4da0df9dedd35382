package io.realm.internal;

/** Stand-in for Realm's ColumnInfo (see io.realm.Realm): named by src/main/java/io/realm only. */
public class ColumnInfo {
}
