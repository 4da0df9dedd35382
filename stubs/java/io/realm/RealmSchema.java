package io.realm;

/** Stand-in for RealmSchema (io.realm.w, the name src/main/java/io/realm uses; see Realm): named there only. */
public class RealmSchema {
}
