/*
 * Wraps one delegate mediator and exposes only the intersection of a caller-given class list with
 * the delegate's own classes. The intersection is computed once in the constructor. Every
 * per-class method first checks the class against it and only then forwards the call to the
 * delegate with unchanged arguments. A null delegate yields an empty set, so each check fails with
 * IllegalArgumentException before the null delegate could be called.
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

    private final RealmProxyMediator originalMediator;
    /**
     * Read-only intersection that getModelClasses hands out directly.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    /**
     * Keeps only the allowed classes that mediator.getModelClasses() also reports. A null mediator gives an
     * empty set. allowedClasses must be non-null when mediator is non-null.
     */
    public FilterableMediator(RealmProxyMediator mediator, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.originalMediator = mediator;
        Set<Class<? extends RealmModel>> classes = new HashSet<Class<? extends RealmModel>>();
        if (mediator != null) {
            Set<Class<? extends RealmModel>> schemaClasses = mediator.getModelClasses();
            // Classes the delegate does not report are dropped silently rather than raising, and
            // duplicates in the collection collapse in the set. Example: allowed {A, B, C} with
            // delegate {A, C, D} gives {A, C}.
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                if (schemaClasses.contains(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(classes);
    }

    /**
     * Runs before every delegation, so a filtered-out class is rejected even though the delegate
     * itself knows it.
     */
    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean
            allowExtraColumns) {
        checkSchemaHasClass(clazz);
        return originalMediator.validateTable(clazz, sharedRealm, allowExtraColumns);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The check uses the class Util.getOriginalModelClass returns for the object's runtime
        // class, not obj.getClass() itself.
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(obj.getClass());
        checkSchemaHasClass(clazz);
        return originalMediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema) {
        checkSchemaHasClass(clazz);
        return originalMediator.createRealmObjectSchema(clazz, schema);
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        return originalMediator.getTableName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return allowedClasses;
    }

    @Override
    public boolean transformerApplied() {
        // A null delegate reports true; otherwise the delegate's own answer is passed through.
        return originalMediator == null || originalMediator.transformerApplied();
    }
}
