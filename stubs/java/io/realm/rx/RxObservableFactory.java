package io.realm.rx;

/** Stand-in for Realm's Rx observable factory interface (io.realm.a.b_2, as src/main/java/io/realm names it). */
public interface RxObservableFactory {
}
