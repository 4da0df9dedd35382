package io.realm;

/** Stand-in for RealmList (io.realm.o, the name src/main/java/io/realm uses; see Realm): named there only. */
public class RealmList {
}
