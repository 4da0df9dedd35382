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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Combines multiple mediators in a single one, dispatching each model class to the mediator that knows it.
 */
public class CompositeMediator extends RealmProxyMediator {

    private final Map<Class<? extends q>, RealmProxyMediator> a;

    /**
     * A class reported by more than one argument goes to the last one listed. A null array gives
     * an empty map, and every lookup then throws.
     */
    public CompositeMediator(RealmProxyMediator... mediators) {
        Map<Class<? extends q>, RealmProxyMediator> mediatorMap = new HashMap<Class<? extends q>, RealmProxyMediator>();
        if (mediators != null) {
            for (RealmProxyMediator mediator : mediators) {
                for (Class<? extends q> clazz : mediator.a()) {
                    mediatorMap.put(clazz, mediator);
                }
            }
        }

        this.a = Collections.unmodifiableMap(mediatorMap);
    }

    /**
     * Throws IllegalArgumentException for any class no argument reported.
     */
    private RealmProxyMediator d(Class<? extends q> clazz) {
        RealmProxyMediator mediator = a.get(clazz);
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public c_2 a(Class<? extends q> clazz, SharedRealm sharedRealm, boolean
            allowExtraColumns) {
        return d(clazz).a(clazz, sharedRealm, allowExtraColumns);
    }

    @Override
    public <E extends q> E a(Realm realm, E obj, boolean update, Map<q, m> cache) {
        // The map key is the class Util.a returns for the object's runtime class.
        return d(Util.a(obj.getClass())).a(realm, obj, update, cache);
    }

    @Override
    public <E extends q> E a(Class<E> clazz, Object json, o row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        return d(clazz).a(clazz, json, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public t a(Class<? extends q> clazz, w schema) {
        return d(clazz).a(clazz, schema);
    }

    @Override
    public String a(Class<? extends q> clazz) {
        return d(clazz).a(clazz);
    }

    @Override
    public Set<Class<? extends q>> a() {
        return a.keySet();
    }

    /**
     * True only when every entry returns true; also true with no entries.
     */
    @Override
    public boolean b() {
        for (Map.Entry<Class<? extends q>, RealmProxyMediator> entry : a.entrySet()) {
            if (!entry.getValue().b()) {
                return false;
            }
        }
        return true;
    }
}
