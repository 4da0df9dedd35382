package io.realm.internal;

import io.realm.Realm;
import io.realm.q;
import io.realm.t;
import io.realm.w;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for Realm's RealmProxyMediator (io.realm.internal.n, as src/main/java/io/realm names it). */
public abstract class RealmProxyMediator {

    public abstract c_2 a(Class<? extends q> clazz, SharedRealm sharedRealm, boolean allowExtraColumns);

    public abstract <E extends q> E a(Realm realm, E obj, boolean update, Map<q, m> cache);

    public abstract <E extends q> E a(Class<E> clazz, Object baseRealm, o row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields);

    public abstract t a(Class<? extends q> clazz, w schema);

    public abstract String a(Class<? extends q> clazz);

    public abstract Set<Class<? extends q>> a();

    public abstract boolean b();
}
