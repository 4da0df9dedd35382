package io.realm.internal;

/** Stand-in for Realm's ColumnInfo (io.realm.internal.c_2, as src/main/java/io/realm names it). */
public class ColumnInfo {
}
