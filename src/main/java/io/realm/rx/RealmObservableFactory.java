package io.realm.rx;

import io.realm.o;
import io.realm.q;
import io.realm.v;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds one identity map per thread for each kind of observed instance.
 */
public class RealmObservableFactory implements RxObservableFactory {

    /**
     * initialValue gives each thread its own a_3 on first get.
     */
    ThreadLocal<a_3<v>> a = new ThreadLocal<a_3<v>>() {
        protected a_3<v> a() {
            return new a_3<v>();
        }

        @Override protected a_3<v> initialValue() {
            return a();
        }
    };

    ThreadLocal<a_3<o>> b = new ThreadLocal<a_3<o>>() {
        protected a_3<o> a() {
            return new a_3<o>();
        }

        @Override protected a_3<o> initialValue() {
            return a();
        }
    };

    ThreadLocal<a_3<q>> c = new ThreadLocal<a_3<q>>() {
        protected a_3<q> a() {
            return new a_3<q>();
        }

        @Override protected a_3<q> initialValue() {
            return a();
        }
    };

    /**
     * Every instance counts as equal, so the constant hash code keeps equals and hashCode
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RealmObservableFactory;
    }

    @Override
    public int hashCode() {
        return 37;
    }

    private static class a_3<K> {
        /**
         * Keys compare by reference, not equals.
         */
        private final Map<K, Integer> a = new IdentityHashMap<K, Integer>();
    }
}
