// Stand-in for Realm (local object store, not served here): a plain in-memory store, one per
// RealmConfiguration, kept for the life of the process. Objects are stored as copies, keyed by their
// @PrimaryKey field; asynchronous queries and transactions run from the caller's looper, and every
// transaction refreshes the open results of the store and tells their listeners. Used from one
// looper thread, as the app does.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private final Handler handler;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Each call gives a new Realm that shares the store of its configuration path and is closed by
     * its own close() alone, unlike Realm, which keeps one reference-counted instance per thread
     * that stays open until each getInstance is matched by a close.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new Store();
            STORES.put(configuration.getPath(), store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction from this Realm's looper. The app passes no callback.
     */
    public RealmAsyncTask executeTransaction(final Transaction transaction, final Transaction.Callback callback) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                transaction.execute(Realm.this);
                store.changed();
            }
        };
        handler.post(runnable);
        return new RealmAsyncTask(handler, runnable);
    }

    /**
     * Stores copies of the objects; one that has the primary key of a stored object replaces it.
     */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            E copy = copy(object);
            Field key = primaryKey(object.getClass());
            // No write transaction is needed here, and an object whose class has no @PrimaryKey
            // field gets a fresh key, so it is always added; Realm throws IllegalStateException
            // outside a write transaction and IllegalArgumentException for a class without a
            // primary key.
            store.table(object.getClass()).put(key == null ? new Object() : get(key, copy), copy);
            copies.add(copy);
        }
        return copies;
    }

    public void close() {
        closed = true;
        handler.removeCallbacksAndMessages(null);
        for (RealmResults<?> results : new ArrayList<>(store.results)) {
            if (!results.isValid()) {
                store.results.remove(results);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    void register(final RealmResults<?> results) {
        store.results.add(results);
        handler.post(new Runnable() {
            @Override
            public void run() {
                store.refresh(results);
            }
        });
    }

    private static <E> E copy(E object) {
        try {
            @SuppressWarnings("unchecked")
            Class<E> clazz = (Class<E>) object.getClass();
            E copy = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass(), e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz);
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {

        void execute(Realm realm);

        class Callback {
        }
    }

    private static class Store {

        final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        final List<RealmResults<?>> results = new ArrayList<>();

        LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz, table);
            }
            return table;
        }

        void changed() {
            for (RealmResults<?> results : new ArrayList<>(this.results)) {
                refresh(results);
            }
        }

        @SuppressWarnings("unchecked")
        <E extends RealmObject> void refresh(RealmResults<E> results) {
            if (results.isValid()) {
                results.refresh(new ArrayList<>((Collection<E>) table(results.getObjectClass()).values()));
            }
        }
    }
}
