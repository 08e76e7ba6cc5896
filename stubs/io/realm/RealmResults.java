// Stand-in for Realm's (local object store) RealmResults: a live, sorted list of the stored objects of
// one class in the in-memory io.realm stand-in; valid until its Realm is closed.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Field sortField;
    private final boolean sortAscending;
    private final List<RealmChangeListener> listeners = new ArrayList<>();
    private List<E> rows = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, String fieldName, boolean sortAscending) {
        this.realm = realm;
        this.clazz = clazz;
        this.sortField = Realm.field(clazz, fieldName);
        this.sortAscending = sortAscending;
    }

    @Override
    public E get(int location) {
        // Gives the stored object itself, so setting its fields changes the store at once, with no
        // transaction and no listener told; Realm throws IllegalStateException when a managed
        // object is changed outside a write transaction.
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public void addChangeListener(RealmChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        listeners.remove(listener);
    }

    public void removeChangeListeners() {
        listeners.clear();
    }

    /**
     * Reads the stored objects again and tells the listeners.
     */
    void refresh(List<E> stored) {
        Collections.sort(stored, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.get(sortField, a);
                Comparable<Object> y = (Comparable<Object>) Realm.get(sortField, b);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortAscending ? order : -order;
            }
        });
        rows = stored;
        for (RealmChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChange();
        }
    }

    Class<E> getObjectClass() {
        return clazz;
    }
}
