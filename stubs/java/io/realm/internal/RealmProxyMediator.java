/*
 * Only abstract methods, with no bodies: a subclass must supply every table, copy, instance,
 * schema and naming operation.
 */
package io.realm.internal;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for Realm's RealmProxyMediator (see io.realm.Realm): extended by src/main/java/io/realm/internal/modules only. */
public abstract class RealmProxyMediator {

    public abstract ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns);

    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields);

    public abstract RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema);

    public abstract String getTableName(Class<? extends RealmModel> clazz);

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract boolean transformerApplied();
}
