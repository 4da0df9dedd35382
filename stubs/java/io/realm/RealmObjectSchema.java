package io.realm;

/** Stand-in for RealmObjectSchema (see Realm): named by src/main/java/io/realm only. */
public class RealmObjectSchema {
}
