// Small working replacement for the Realm SDK: a keyed object store held in memory per process.
// Objects are stored by class, then by the value of their @PrimaryKey field, as copies, so later
// changes to the caller's object do not reach the store until it is copied again.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Realm {
    private static final Map<Class<?>, Map<Object, RealmObject>> store =
            new HashMap<Class<?>, Map<Object, RealmObject>>();

    private boolean inTransaction;

    /**
     * Always a new instance; Realm caches one per thread.
     */
    public static Realm getInstance(Context context) {
        return new Realm();
    }

    /**
     * Only sets a flag, where Realm throws if a write transaction is already open.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /** Ends the transaction; this store keeps what was copied in it. */
    public void cancelTransaction() {
        inTransaction = false;
    }

    /** Nothing to release in this store. */
    public void close() {
    }

    /** Stores a copy of object under its primary key, replacing what was stored under that key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("copyToRealmOrUpdate outside a transaction");
        }
        Class<?> type = object.getClass();
        Field key = primaryKey(type);
        if (key == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field");
        }
        try {
            E copy = copy(object);
            synchronized (store) {
                Map<Object, RealmObject> table = store.get(type);
                if (table == null) {
                    table = new HashMap<Object, RealmObject>();
                    store.put(type, table);
                }
                table.put(key.get(object), copy);
            }
            // The returned copy is the stored object itself, so writes to it change the store even
            // outside a transaction; Realm's managed objects throw there.
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot copy " + type.getName(), e);
        }
    }

    private static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> ctor = object.getClass().getDeclaredConstructor();
        ctor.setAccessible(true);
        Object copy = ctor.newInstance();
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                f.set(copy, f.get(object));
            }
        }
        return (E) copy;
    }
}
