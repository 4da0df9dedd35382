/*
 * Keeps three thread-local counters, one each for result sets, lists and single model objects, and
 * each wraps an IdentityHashMap from instance to count. Every thread lazily gets its own counters,
 * so no counter state is shared between threads. All instances of the factory compare equal and
 * share one hash code.
 */
package io.realm.rx;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds one identity map per thread for each kind of observed instance.
 */
public class RealmObservableFactory implements RxObservableFactory {

    /**
     * initialValue gives each thread its own StrongReferenceCounter on first get.
     */
    ThreadLocal<StrongReferenceCounter<RealmResults>> resultsRefs = new ThreadLocal<StrongReferenceCounter<RealmResults>>() {
        // Helper called only by initialValue below; it is a plain method on the anonymous
        // subclass, not an override.
        protected StrongReferenceCounter<RealmResults> newCounter() {
            return new StrongReferenceCounter<RealmResults>();
        }

        @Override protected StrongReferenceCounter<RealmResults> initialValue() {
            return newCounter();
        }
    };

    /**
     * Same per-thread lazy creation as resultsRefs, applied to lists.
     */
    ThreadLocal<StrongReferenceCounter<RealmList>> listRefs = new ThreadLocal<StrongReferenceCounter<RealmList>>() {
        protected StrongReferenceCounter<RealmList> newCounter() {
            return new StrongReferenceCounter<RealmList>();
        }

        @Override protected StrongReferenceCounter<RealmList> initialValue() {
            return newCounter();
        }
    };

    /**
     * Same per-thread lazy creation, applied to single model objects.
     */
    ThreadLocal<StrongReferenceCounter<RealmModel>> objectRefs = new ThreadLocal<StrongReferenceCounter<RealmModel>>() {
        protected StrongReferenceCounter<RealmModel> newCounter() {
            return new StrongReferenceCounter<RealmModel>();
        }

        @Override protected StrongReferenceCounter<RealmModel> initialValue() {
            return newCounter();
        }
    };

    @Override
    public boolean equals(Object o) {
        // Any two factories are equal regardless of their thread-local state.
        return o instanceof RealmObservableFactory;
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which treats all instances as equal.
        return 37;
    }

    private static class StrongReferenceCounter<K> {
        /**
         * IdentityHashMap compares keys with ==, so two distinct instances that are equal by
         * equals get separate entries.
         */
        private final Map<K, Integer> references = new IdentityHashMap<K, Integer>();
    }
}
