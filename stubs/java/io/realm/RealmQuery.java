package io.realm;

import java.util.List;

/** Stand-in for Realm's query (see Realm): over every record of one model class. */
public class RealmQuery<E> {

    private final List<E> records;

    RealmQuery(List<E> records) {
        this.records = records;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(records);
    }

    /** The largest value of a numeric field, null when there are no records. */
    public Number max(String fieldName) {
        Number max = null;
        for (E record : records) {
            try {
                Number value = (Number) Realm.field(record.getClass(), fieldName).get(record);
                if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                    max = value;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(fieldName, e);
            }
        }
        return max;
    }
}
