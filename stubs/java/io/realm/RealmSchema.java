package io.realm;

/** Stand-in for RealmSchema (see Realm): named by src/main/java/io/realm only. */
public class RealmSchema {
}
