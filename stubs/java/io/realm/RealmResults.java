package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for RealmResults (see Realm): a query's records. */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> records) {
        super(records);
    }
}
