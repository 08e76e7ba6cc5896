// Stand-in for Realm's (local object store) RealmQuery: all objects of one class, sorted on a field.
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * The results are empty at first and fill in from the caller's looper, then after each
     * transaction; their change listeners are told each time.
     */
    public RealmResults<E> findAllSortedAsync(String fieldName, boolean sortAscending) {
        RealmResults<E> results = new RealmResults<>(realm, clazz, fieldName, sortAscending);
        realm.register(results);
        return results;
    }
}
