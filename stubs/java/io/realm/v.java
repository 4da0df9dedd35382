package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for RealmResults (io.realm.v, the name the Realm files use; see Realm): a query's records. */
public class v<E> extends ArrayList<E> {

    v(Collection<E> records) {
        super(records);
    }
}
