/*
 * Builds one mediator out of several by mapping every model class to the mediator that reported
 * it, then forwards each per-class call to that mediator. The map is filled once in the
 * constructor and never changes afterwards. A call for a class absent from the map fails with
 * IllegalArgumentException before any delegate is touched. Whole-schema queries, such as the model
 * class set and the transformer state, are answered from the merged map.
 */
package io.realm.internal.modules;

import io.realm.internal.SharedRealm;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Combines multiple mediators in a single one, dispatching each model class to the mediator that knows it.
 */
public class CompositeMediator extends RealmProxyMediator {

    /**
     * Each class maps to exactly one mediator, and several keys can share the same mediator.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    public CompositeMediator(RealmProxyMediator... mediators) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> mediatorMap = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        if (mediators != null) {
            // A null varargs array leaves the map empty. When two mediators report the same class,
            // put keeps the one passed later: (a, b) both knowing X routes X to b.
            for (RealmProxyMediator mediator : mediators) {
                for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                    mediatorMap.put(clazz, mediator);
                }
            }
        }

        this.mediators = Collections.unmodifiableMap(mediatorMap);
    }

    /**
     * Shared by every per-class method, so an unknown class gives the same error message instead
     * of a NullPointerException.
     */
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = mediators.get(clazz);
        if (mediator == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean
            allowExtraColumns) {
        return getMediator(clazz).validateTable(clazz, sharedRealm, allowExtraColumns);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The map key is the class Util.getOriginalModelClass returns for the object's runtime class.
        return getMediator(Util.getOriginalModelClass(obj.getClass())).copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        return getMediator(clazz).newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema) {
        return getMediator(clazz).createRealmObjectSchema(clazz, schema);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        return getMediator(clazz).getTableName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // A read-only view over the keys of the unmodifiable map.
        return mediators.keySet();
    }

    @Override
    public boolean transformerApplied() {
        // Asks once per class, so a mediator that owns several classes is asked several times.
        // With an empty map the loop is skipped and the result is true.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : mediators.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
