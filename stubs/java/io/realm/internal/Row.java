package io.realm.internal;

/** Stand-in for Realm's Row (io.realm.internal.o, as src/main/java/io/realm names it). */
public interface Row {
}
