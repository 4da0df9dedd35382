package io.realm;

/** Stand-in for RealmObjectSchema (io.realm.t, the name src/main/java/io/realm uses; see Realm): named there only. */
public class RealmObjectSchema {
}
