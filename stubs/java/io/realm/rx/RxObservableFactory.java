package io.realm.rx;

/** Stand-in for Realm's RxObservableFactory (see io.realm.Realm): implemented by src/main/java/io/realm/rx only. */
public interface RxObservableFactory {
}
