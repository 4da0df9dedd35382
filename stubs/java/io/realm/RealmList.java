package io.realm;

/** Stand-in for RealmList (see Realm): named by src/main/java/io/realm only. */
public class RealmList {
}
