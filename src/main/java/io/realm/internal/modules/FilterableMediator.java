package io.realm.internal.modules;

import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.m;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.o;
import io.realm.Realm;
import io.realm.q;
import io.realm.t;
import io.realm.w;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Restricts the set of classes exposed by a delegate mediator to the given classes
 * that the delegate also knows.
 */
public class FilterableMediator extends RealmProxyMediator {

    private final RealmProxyMediator a;
    private final Set<Class<? extends q>> b;

    /**
     * Keeps only the allowed classes that mediator.a() also reports. A null mediator gives an
     * empty set. allowedClasses must be non-null when mediator is non-null.
     */
    public FilterableMediator(RealmProxyMediator mediator, Collection<Class<? extends q>> allowedClasses) {
        this.a = mediator;
        Set<Class<? extends q>> classes = new HashSet<Class<? extends q>>();
        if (mediator != null) {
            Set<Class<? extends q>> schemaClasses = mediator.a();
            for (Class<? extends q> clazz : allowedClasses) {
                if (schemaClasses.contains(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(classes);
    }

    /**
     * Runs before every delegated call, so classes outside the set never reach the delegate.
     */
    private void d(Class<? extends q> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public c_2 a(Class<? extends q> clazz, SharedRealm sharedRealm, boolean
            allowExtraColumns) {
        d(clazz);
        return a.a(clazz, sharedRealm, allowExtraColumns);
    }

    @Override
    public <E extends q> E a(Realm realm, E obj, boolean update, Map<q, m> cache) {
        Class<? extends q> clazz = Util.a(obj.getClass());
        d(clazz);
        return a.a(realm, obj, update, cache);
    }

    @Override
    public <E extends q> E a(Class<E> clazz, Object json, o row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        d(clazz);
        return a.a(clazz, json, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public t a(Class<? extends q> clazz, w schema) {
        d(clazz);
        return a.a(clazz, schema);
    }

    @Override
    public String a(Class<? extends q> clazz) {
        d(clazz);
        return a.a(clazz);
    }

    /**
     * Returns the filtered set, not the delegate's full set.
     */
    @Override
    public Set<Class<? extends q>> a() {
        return b;
    }

    @Override
    public boolean b() {
        // With no delegate this returns true.
        return a == null || a.b();
    }
}
